/*
 * Drives one shared host through a party run of Bob and Carol and checks watching it from outside.
 * The BeforeAll step forms and starts the party, records Eve's watch attempt made while the run is
 * still preparing, then ticks until both members stand in Limveld. The single test then goes
 * through the refusals, the one-watcher cap, the operator watching from the party screen,
 * switching the camera, watcher chat, closing the run to watchers and unwatching. Each step relies
 * on the state the step before it left, so their order matters.
 */
package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.instance.Limveld;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Watching a run: Bob and Carol set out, Eve and Fay (players) and Dev (the operator) watch. */
class WatchingTest {
    @TempDir
    static Path run;
    static TestHost host;
    /**
     * Eve's reply is captured during setup, while the run still exists only in preparation, and is
     * checked later in the test.
     */
    static String notStarted;

    @BeforeAll
    static void setOut() throws Exception {
        // One watcher per run means Eve's successful watch fills the run, so Fay is refused, while
        // Dev still gets in as an admin.
        host = new TestHost(run, """
                [expedition]
                maxWatchersPerRun = 1
                [limveld]
                hawkFlight = false
                [classes]
                classSelectSeconds = 5
                """);
        for (String line : new String[] {"join Bob", "join Carol", "join Eve", "join Fay",
                "as Bob /party create 3 open", "as Carol /party join Bob", "as Bob /party ready",
                "as Carol /party ready", "as Bob /party start"}) {
            host.type(line);
        }
        // Waits up to 400 ticks for Bob to have a run at all, so the watch typed next hits the
        // "not started yet" branch.
        assertTrue(host.tickUntil(400, () -> ExpeditionManager.of(host.player("Bob")).isPresent()));
        notStarted = host.type("as Eve /expedition watch Bob");
        // The run counts as started only once Carol is an active participant and both members are
        // in the Limveld level, within 1000 ticks.
        assertTrue(host.tickUntil(1000, () -> ExpeditionManager.isActiveParticipant(host.player("Carol"))
                && Limveld.is(host.player("Bob").level()) && Limveld.is(host.player("Carol").level())));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void watchersFollowMembersTalkAmongThemselvesAndGoHomeAsTheyWere() throws InterruptedException {
        assertEquals("[Eve] That expedition has not started yet.\n", notStarted);
        assertEquals("You cannot watch yourself.\n", host.type("/expedition watch Dev"));
        assertEquals("[Bob] You cannot watch while on an expedition.\n", host.type("as Bob /expedition watch Carol"));
        assertTrue(host.type("as Eve /expedition watch Bob").contains("[Eve] Watching the expedition of Bob."));
        assertEquals("[Fay] That expedition has no room for more watchers.\n", host.type("as Fay /expedition watch Bob"));

        // Dev, an admin, watches from the party screen's Runs tab, past the full run.
        host.type("key key.soulleveling.party");
        host.type("click 330 27");
        // Each line of the screen dump carries a position before its text, so this checks that
        // Bob's run is listed in the tab.
        assertTrue(host.type("screen").contains("52,68 Bob"));
        host.type("click 60 70");
        assertTrue(host.type("click 130 186").contains("Watching the expedition of Bob."));
        host.type("press escape");
        Thread.sleep(200); // the screen fades out in real time, then closes on a client tick
        host.type("tick");
        assertNull(Minecraft.getInstance().screen);
        // host.player() with no name is Dev; watching puts him in Limveld as a spectator instead
        // of in survival.
        ServerPlayer dev = host.player();
        assertTrue(Limveld.is(dev.level()) && dev.isSpectator());
        host.type("tick 10");
        // The follow counter runs over the two members, Bob first as 1/2; watch_next moves to
        // Carol as 2/2 and watch_free drops to a free camera.
        assertTrue(host.type("hud").contains("Following Bob (1/2)"));
        host.type("key key.soulleveling.watch_next");
        host.type("tick 5");
        assertTrue(host.type("hud").contains("Following Carol (2/2)"));
        host.type("key key.soulleveling.watch_free");
        host.type("tick 5");
        assertTrue(host.type("hud").contains("Free camera"));

        // Watcher chat reaches only watchers: the output holds Dev's own line and Eve's copy, and
        // nothing for Bob or Carol.
        assertEquals("[Watcher] Dev: hello\n[Eve] [Watcher] Dev: hello\n", host.type("say hello"));

        // Closing the run sends Eve, a player, straight home to the overworld in survival and
        // refuses her next try, yet Dev stays a watcher.
        String closed = host.type("as Bob /party watchers closed");
        assertTrue(closed.contains("[Eve] The party closed its expedition to watchers."));
        assertEquals("minecraft:overworld 0.5 -60.0 0.5 health 20.0/20.0 survival\n", host.type("as Eve where"));
        assertEquals("[Eve] That party does not allow watchers.\n", host.type("as Eve /expedition watch Bob"));
        assertTrue(WatchManager.isWatching(dev));

        // Unwatching takes Dev out of Limveld and back to survival; a second unwatch is refused
        // because he no longer watches anything.
        assertEquals("You stopped watching.\n", host.type("/expedition unwatch"));
        assertFalse(Limveld.is(dev.level()));
        assertEquals(GameType.SURVIVAL, dev.gameMode.getGameModeForPlayer());
        assertEquals("You are not watching an expedition.\n", host.type("/expedition unwatch"));
    }
}
