/*
 * Checks knockdowns in a two-player run. Bob strikes himself until a lethal blow leaves him
 * knocked down at 1 health, and Dev's hits raise him to 6 health. After 60 ticks Bob is knocked
 * down again and the 2-second timer is left to run out. He then respawns as a new player object at
 * full health, with one death recorded by the run.
 */
package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Knockdowns in a run of two: Bob goes down instead of dying, Dev's hits raise him, and a second time the timer runs out. */
class KnockdownTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // knockdownSeconds = 2 is 40 ticks, so the 45 ticks waited after the second knockdown are
        // enough for the timer to run out.
        host = new TestHost(run, "[limveld]\nhawkFlight = false\n[classes]\nclassSelectSeconds = 5\n[expedition]\nknockdownSeconds = 2\n");
        host.type("join Bob");
        host.type("/party create 2");
        host.type("/party invite Bob");
        host.type("as Bob /party accept Dev");
        host.type("/expedition start");
        // Setup waits until Dev's run exists and has left preparation, so the test starts in a
        // live phase.
        assertTrue(host.tickUntil(1000, () -> ExpeditionManager.of(host.player()).filter(run -> !run.isPreparing()).isPresent()));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** Bob hits himself until the lethal blow (the stand-in's mobs do not attack by themselves); what that printed. */
    private static String strikeDownBob() {
        ServerPlayer bob = host.player("Bob");
        String printed = "";
        // Stops at the first knockdown, or after 100 hits if none comes, and collects everything
        // printed along the way.
        for (int hit = 0; hit < 100 && !ExpeditionManager.isKnockedDown(bob); hit++) printed += host.type("as Bob attack " + bob.getId());
        return printed;
    }

    @Test
    void aLethalBlowDownsBobTheOthersHitsRaiseHimAndTheTimerRunningOutKills() {
        ServerPlayer bob = host.player("Bob");
        // Dev moves to 2 blocks from Bob, the distance the hud then reports for the downed player.
        host.type("tp " + bob.getX() + " " + bob.getY() + " " + (bob.getZ() + 2));
        assertEquals("[action bar] Bob is down!\n", strikeDownBob());
        assertTrue(bob.isAlive() && ExpeditionManager.isKnockedDown(bob));
        assertEquals(1.0F, bob.getHealth());
        String hud = host.type("hud");
        assertTrue(hud.contains(" Bob is down, 2 m away\n"), hud);

        String raised = "";
        // Dev hits up to 10 times and stops as soon as Bob is raised; both players get a message.
        for (int hit = 0; hit < 10 && ExpeditionManager.isKnockedDown(bob); hit++) raised += host.type("attack " + bob.getId());
        assertEquals("[action bar] You raised Bob.\n[Bob] [action bar] Dev raised you.\n", raised);
        assertEquals(6.0F, bob.getHealth());

        // Sixty ticks (three seconds) pass first, so that Bob, just raised, can be hit again.
        host.type("tick 60");
        strikeDownBob();
        assertTrue(ExpeditionManager.isKnockedDown(bob));
        host.type("tick 45");
        // Death replaces the player object, so Bob is looked up again; the run still finds him by
        // his old UUID and counts one death.
        ServerPlayer respawned = host.player("Bob");
        assertTrue(respawned != bob && respawned.isAlive() && respawned.getHealth() == respawned.getMaxHealth());
        assertFalse(ExpeditionManager.isKnockedDown(respawned));
        assertEquals(1, ExpeditionManager.of(respawned).orElseThrow().participant(bob.getUUID()).orElseThrow().deaths());
    }
}
