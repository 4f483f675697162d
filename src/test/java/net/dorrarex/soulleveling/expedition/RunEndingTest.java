package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ways a run ends: leaving, every traveller fallen, an admin's stop, a lost connection and idling. */
class RunEndingTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Reconnect 5 s is 100 ticks and idle 10 s is 200 ticks, at 20 ticks a second; the waits
        // below sit on either side of these. Outcome 1 s is the 20 ticks before a defeated run
        // ends. A zero start cooldown lets the same player set out again straight away.
        host = new TestHost(run, "[limveld]\nhawkFlight = false\n[classes]\nclassSelectSeconds = 5\n"
                + "[expedition]\noutcomeSeconds = 1\nrainDamagePercent = 1.0\nreconnectSeconds = 5\nafkSeconds = 10\nstartCooldownSeconds = 0\n");
        host.type("join Bob");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** Starts a run as the given player and ticks until it has left preparation. */
    private static Expedition setOut(String name) {
        // Dev is the host's own player, so his commands go without the "as" prefix.
        host.type((name.equals("Dev") ? "" : "as " + name + " ") + "/expedition start");
        assertTrue(host.tickUntil(1000, () -> ExpeditionManager.of(host.player(name)).filter(run -> !run.isPreparing()).isPresent()));
        return ExpeditionManager.of(host.player(name)).orElseThrow();
    }

    private static int swords() {
        int count = 0;
        for (int slot = 0; slot < host.player().getInventory().getContainerSize(); slot++) {
            if (host.player().getInventory().getItem(slot).is(Items.IRON_SWORD)) count++;
        }
        return count;
    }

    private static boolean home(ServerPlayer player) {
        return !Limveld.is(player.level()) && player.gameMode.getGameModeForPlayer() == GameType.SURVIVAL;
    }

    @Test
    void everyEndingSummarisesGivesTheStashBackAndFreesTheCopy() throws InterruptedException {
        // Leaving: the summary in chat and on screen, the stash back, the copy rebuilt.
        host.type("give minecraft:iron_sword");
        MapInstance copy = setOut("Dev").instance();
        // Setting out moves the sword into the stash, and leaving must return exactly one.
        assertEquals(0, swords());
        // The class screen fades out in real time before it closes.
        Thread.sleep(250);
        String left = host.type("/expedition leave");
        assertTrue(left.contains("--- Expedition over ---\nOutcome: Abandoned\n"), left);
        assertTrue(home(host.player()) && swords() == 1);
        host.type("tick");
        assertTrue(host.type("screen").startsWith("Screen: RunSummaryScreen\n"));
        assertEquals(MapInstance.State.BUILDING, copy.state());
        // A released copy rebuilds on its own, and the next setOut needs it ready again.
        assertTrue(host.tickUntil(600, () -> copy.state() == MapInstance.State.READY));

        // Every traveller fallen: Dev spends his one revive in the night rain, then falls.
        Expedition expedition = setOut("Dev");
        // Four phase skips bring the run to the night rain.
        for (int phase = 0; phase < 4; phase++) {
            host.type("/expedition skip");
            host.type("tick");
        }
        String told = "";
        for (int death = 0; death < 2; death++) {
            // Standing 20 blocks outside the circle puts Dev in the rain, which deals 1.0 percent
            // damage.
            host.type("tp " + (expedition.currentCircle().x() + expedition.currentCircle().radius() + 20) + " 100 " + expedition.currentCircle().z());
            told += host.type("tick 20");
            Expedition.Participant dev = expedition.participant(host.player().getUUID()).orElseThrow();
            // The first death spends the one revive; only the second leaves him fallen.
            assertTrue(dev.revivesLeft() == 0 && dev.isFallen() == (death == 1));
        }
        assertTrue(told.contains("[title] Defeat") && host.type("/expedition status").endsWith("0 of 1 standing\n"));
        assertTrue(host.type("tick 20").contains("Outcome: Defeat"));
        assertTrue(expedition.isEnded() && home(host.player()));

        // Bob logs out and back in within the hold, then an admin stops his run.
        setOut("Bob");
        host.type("logout Bob");
        // 40 ticks is 2 s, inside the 5 s hold, so Bob stays in the run.
        host.type("tick 40");
        host.type("join Bob");
        assertTrue(ExpeditionManager.isActiveParticipant(host.player("Bob")) && Limveld.is(host.player("Bob").level()));
        assertTrue(host.type("/expedition stop Bob").contains("[Bob] Outcome: Cancelled\n"));
        assertTrue(home(host.player("Bob")));

        // Staying away past the hold drops Bob; standing still too long removes Dev.
        setOut("Bob");
        host.type("logout Bob");
        // 120 ticks is 6 s, past the 5 s hold, so Bob is dropped while away.
        host.type("tick 120");
        host.type("join Bob");
        assertTrue(!ExpeditionManager.isParticipant(host.player("Bob")) && home(host.player("Bob")));
        setOut("Dev");
        // 220 ticks is 11 s, just past the 10 s idle limit.
        assertTrue(host.type("tick 220").contains("You were idle for 10 seconds and left the expedition."));
        assertTrue(!ExpeditionManager.isParticipant(host.player()) && home(host.player()));
    }
}
