/*
 * Drives the operator's /expedition admin subcommands on one shared host. A single setup starts
 * Bob's run on one of two Limveld copies and makes Eve a watcher. The one test then checks, in
 * order, listing, rebuild refusal and success, stash inspection and restore, and stopping the run.
 * The order matters because every step acts on that same run: the stop comes last, and after it
 * Bob is home with his apples and no stash.
 */
package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.instance.InstanceManager;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The operator's admin commands, with Bob on a run (three golden apples stashed at home) and Eve watching it. */
class AdminCommandsTest {
    /**
     * JUnit fills this static directory once for the class, so the host and the test share one run
     * folder.
     */
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() throws Exception {
        // With hawk flight off, /party start takes the party straight into Limveld, and class
        // selection is cut to five seconds.
        host = new TestHost(run, """
                [limveld]
                hawkFlight = false
                [classes]
                classSelectSeconds = 5
                """);
        // Bob takes three golden apples before setting out, so they end up in his home stash; the
        // stop at the end checks that they come back.
        for (String line : new String[] {"join Bob", "join Eve", "as Bob give minecraft:golden_apple 3",
                "as Bob /party create 3 open", "as Bob /party ready", "as Bob /party start"}) {
            host.type(line);
        }
        // Waits up to 1000 ticks for Bob to be an active participant in Limveld and for no copy to
        // still be building, so the listing below sees settled copy states.
        assertTrue(host.tickUntil(1000, () -> ExpeditionManager.isActiveParticipant(host.player("Bob"))
                && Limveld.is(host.player("Bob").level())
                && InstanceManager.instances().stream().allMatch(copy -> copy.state() != MapInstance.State.BUILDING)));
        // Eve starts watching only once the run is under way, which is why the listing counts one
        // watcher.
        host.type("as Eve /expedition watch Bob");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void adminsListStopRebuildAndRestoreAndPlayersAreRefused() {
        ServerPlayer bob = host.player("Bob");
        Expedition expedition = ExpeditionManager.of(bob).orElseThrow();
        // Admin output names a run by the first eight characters of its id, and stop takes and
        // suggests the same prefix.
        String id = expedition.id().toString().substring(0, 8);
        int busy = expedition.instance().index();
        // With two copies indexed 0 and 1, the idle copy is the other index: busy 0 gives idle 1,
        // and busy 1 gives idle 0.
        int idle = 1 - busy;

        // Typed by Bob, a player, the admin subcommand is rejected as an incorrect argument.
        assertTrue(host.type("as Bob /expedition admin runs").startsWith("[Bob] Incorrect argument for command"));
        // Copies are listed in index order, so the lower index comes first, and its state word
        // depends on whether it is the busy copy.
        assertEquals("1 expeditions running on 2 copies of Limveld\n"
                + "Copy " + Math.min(busy, idle) + ": " + (busy < idle ? "reserved" : "ready") + " (soulleveling:demo_island)\n"
                + "Copy " + Math.max(busy, idle) + ": " + (busy < idle ? "ready" : "reserved") + " (soulleveling:demo_island)\n"
                + "Run " + id + " on copy " + busy + ": day I, Exploration, party Bob, 1 watchers\n",
                host.type("/expedition admin runs"));
        // A copy in use refuses a rebuild; the idle copy accepts, and its state turns to BUILDING
        // at once.
        assertEquals("Copy " + busy + " is busy.\n", host.type("/expedition admin rebuild " + busy));
        assertTrue(host.type("/expedition admin rebuild " + idle).endsWith("Rebuilding copy " + idle + ".\n"));
        assertEquals(MapInstance.State.BUILDING, InstanceManager.instances().get(idle).state());

        // Bob's stash holds one stack, the apples, and his home position.
        assertEquals("Stash of Bob: 1 stacks, curios -, level 0, at minecraft:overworld 1 -60 1\n",
                host.type("/expedition admin stash Bob"));
        // A stash is not restored while its owner is still on the expedition; Eve, who is only
        // watching, can be restored, and that puts her back at 0.5 -60 0.5.
        assertEquals("Bob is on an expedition; the stash stays.\n", host.type("/expedition admin stash Bob restore"));
        assertTrue(host.type("/expedition admin stash Eve restore").endsWith("Restored the stash of Eve.\n"));
        assertEquals("minecraft:overworld 0.5 -60.0 0.5 health 20.0/20.0 survival\n", host.type("as Eve where"));

        // Completion for stop offers the one running id, and an unknown prefix gets a message
        // instead of stopping anything.
        assertEquals(id + "\n", host.type("suggest /expedition admin stop "));
        assertEquals("No expedition id starts with zzzz.\n", host.type("/expedition admin stop zzzz"));
        // Stopping sends Bob home with his three apples back, leaves no run listed and removes his
        // stash.
        assertTrue(host.type("/expedition admin stop " + id).contains("Stopped expedition " + id + "."));
        assertFalse(Limveld.is(bob.level()));
        assertTrue(bob.getInventory().hasAnyMatching(stack -> stack.is(Items.GOLDEN_APPLE) && stack.getCount() == 3));
        assertTrue(host.type("/expedition admin runs").startsWith("0 expeditions running on 2 copies of Limveld\n"));
        assertEquals("Bob has no stash.\n", host.type("/expedition admin stash Bob"));
    }
}
