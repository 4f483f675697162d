/*
 * Checks arrival on the spirit hawks and the operator's hawk flight test. Dev glides down until he
 * lands, while Bob is left mid-glide until the ten-second glide timeout sets him on the ground.
 * Only after that does the run read day 1. The flight test is refused while Dev is on the run and
 * works once he leaves, landing him near world spawn.
 */
package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.entity.SpiritHawk;
import net.dorrarex.soulleveling.instance.Limveld;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Arriving on the spirit hawks: Dev's client glides him down, Bob (no client) is set down when his glide times out. */
class ArrivalTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // A glide timeout of ten seconds is 200 ticks, which is why the wait for Bob below allows
        // 220.
        host = new TestHost(run, "[limveld]\nglideTimeoutSeconds = 10\n[classes]\nclassSelectSeconds = 5\n");
        host.type("join Bob");
        host.type("/party create 2");
        host.type("/party invite Bob");
        host.type("as Bob /party accept Dev");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void thePartyRidesTheHawksInAndGlidesDownAndAnOperatorMayTryAFreeRide() {
        host.type("/expedition start");
        ServerPlayer bob = host.player("Bob");
        // Both party members must be mounted on hawks within 600 ticks of the start.
        assertTrue(host.tickUntil(600, () -> host.player().getVehicle() instanceof SpiritHawk && bob.getVehicle() instanceof SpiritHawk));
        assertTrue(host.tickUntil(1200, () -> GlideService.isGliding(host.player())));
        Expedition expedition = ExpeditionManager.of(host.player()).orElseThrow();
        assertTrue(expedition.isLanding());
        // Dev's height when his glide begins; his landing must put him more than 20 blocks lower.
        double dropped = host.player().getY();
        assertTrue(host.tickUntil(400, () -> !GlideService.isGliding(host.player())));
        assertTrue(host.player().onGround() && host.player().getY() < dropped - 20);
        // Bob hangs where his hawk let him go until the glide times out and sets him down.
        assertTrue(GlideService.isGliding(bob) && !bob.onGround());
        assertTrue(host.tickUntil(220, () -> !GlideService.isGliding(bob)));
        assertTrue(bob.onGround() && Limveld.is(bob.level()));
        host.type("tick");
        assertEquals(1, expedition.day());

        // While Dev is on a run the flight test is refused. After he leaves, it mounts him on a
        // hawk and brings him down within 10 blocks of 0.5 -60 0.5, since a squared distance under
        // 100 means under 10 blocks.
        assertEquals("You cannot try the hawk flight right now.\n", host.type("/expedition flighttest"));
        host.type("/expedition leave");
        host.type("/expedition flighttest");
        assertTrue(host.player().getVehicle() instanceof SpiritHawk);
        assertTrue(host.tickUntil(1200, () -> host.player().getVehicle() == null && !GlideService.isGliding(host.player())));
        assertTrue(host.player().onGround() && host.player().distanceToSqr(0.5, -60, 0.5) < 100);
    }
}
