package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dev and Bob through both nights and the Nightlord, the days skipped; Bob goes down on Night I and falls on Night II. */
class NightBossTest {
    @TempDir
    static Path run;
    static TestHost host;
    static Expedition expedition;

    @BeforeAll
    static void start() throws Exception {
        // The 1-second knockdown is 20 ticks and is outlasted by "tick 25". The 1-second outcome
        // means "tick 20" shows it.
        host = new TestHost(run, "[limveld]\nhawkFlight = false\n[classes]\nclassSelectSeconds = 5\n[expedition]\nknockdownSeconds = 1\noutcomeSeconds = 1\n");
        host.type("join Bob");
        host.type("/party create 2");
        host.type("/party invite Bob");
        host.type("as Bob /party accept Dev");
        host.type("/expedition start");
        assertTrue(host.tickUntil(1000, () -> ExpeditionManager.of(host.player()).filter(run -> !run.isPreparing()).isPresent()));
        expedition = ExpeditionManager.of(host.player()).orElseThrow();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** Skips the day's four timed phases; the night's boss comes on the last tick. */
    private static void skipToNight() {
        // Each skip takes effect on the tick that follows it.
        for (int phase = 0; phase < 4; phase++) {
            host.type("/expedition skip");
            host.type("tick");
        }
    }

    /** Dev goes to the boss and hits it until it dies (the stand-in's mobs do not fight back). */
    private static void killBoss() {
        // The boss is found by the run's boss ids within 400 blocks of Dev; get(0) throws if there
        // is none.
        LivingEntity boss = host.player().serverLevel().getEntitiesOfClass(LivingEntity.class,
                host.player().getBoundingBox().inflate(400), entity -> expedition.isBoss(entity.getUUID())).get(0);
        host.type("tp " + boss.getX() + " " + boss.getY() + " " + (boss.getZ() + 2));
        // The cap of 3000 hits bounds the loop if the boss never dies.
        for (int hit = 0; hit < 3000 && boss.isAlive(); hit++) host.type("attack " + boss.getId());
    }

    /** Bob hits himself until the lethal blow (the stand-in's mobs do not attack by themselves). */
    private static void strikeDownBob() {
        ServerPlayer bob = host.player("Bob");
        for (int hit = 0; hit < 100 && !ExpeditionManager.isKnockedDown(bob); hit++) host.type("as Bob attack " + bob.getId());
    }

    @Test
    void eachBossComesWithItsBarAndItsDeathRaisesTheDownedLightsAGraceAndMovesOnTillTheNightlordsFallIsAVictory() {
        skipToNight();
        assertEquals(ExpeditionPhase.NIGHT_BOSS, expedition.phase());
        assertTrue(host.type("hud").contains(" Night Boss: "));
        strikeDownBob();
        assertTrue(ExpeditionManager.isKnockedDown(host.player("Bob")));
        // Counted now so that the boss's death can be shown to add exactly one.
        int graces = expedition.run().graces().size();
        killBoss();
        host.type("tick");
        assertFalse(ExpeditionManager.isKnockedDown(host.player("Bob")));
        // The boss's death raises Bob, adds one grace and starts Day II.
        assertEquals(graces + 1, expedition.run().graces().size());
        assertEquals(2, expedition.day());
        assertFalse(host.type("hud").contains(" Night Boss: "));

        // Night II: Bob's knockdown runs out and, with no revives in a party, he falls until the boss dies.
        skipToNight();
        // (A raised player is spared all hits for three seconds.)
        host.type("tick 60");
        strikeDownBob();
        // 25 ticks outlasts the 1-second knockdown.
        host.type("tick 25");
        assertTrue(expedition.participant(host.player("Bob").getUUID()).orElseThrow().isFallen());
        assertEquals(GameType.SPECTATOR, host.player("Bob").gameMode.getGameModeForPlayer());
        // Bob has fallen, so the status shows 1 of 2 standing.
        assertTrue(host.type("/expedition status").startsWith("Day II, Night Boss, 0:00 left, 1 of 2 standing"));
        killBoss();
        host.type("tick");
        assertFalse(expedition.participant(host.player("Bob").getUUID()).orElseThrow().isFallen());
        // The boss's death brings Bob back from spectator to adventure mode.
        assertEquals(GameType.ADVENTURE, host.player("Bob").gameMode.getGameModeForPlayer());
        assertEquals(ExpeditionPhase.PREPARATION, expedition.phase());

        // After Night II comes preparation, and a skip from there leads to the Nightlord.
        host.type("/expedition skip");
        host.type("tick");
        assertEquals(ExpeditionPhase.NIGHTLORD, expedition.phase());
        assertTrue(host.type("hud").contains(" Nightlord: "));
        // Skipping a boss fight kills the boss.
        host.type("/expedition skip");
        assertTrue(host.type("tick").contains("[title] Victory"));
        assertTrue(host.type("tick 20").contains("Outcome: Victory"));
        assertTrue(expedition.isEnded());
    }
}
