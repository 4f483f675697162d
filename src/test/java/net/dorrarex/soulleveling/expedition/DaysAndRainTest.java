package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.instance.Limveld;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Day I without the hawks: its phases on short timers, the closing rain circle, night rain outside it, and /expedition skip. */
class DaysAndRainTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // exploreOneSeconds = 5 is 100 ticks, so the 120-tick wait for RAIN_CLOSING_ONE leaves a
        // margin.
        host = new TestHost(run, "[limveld]\nhawkFlight = false\n[classes]\nclassSelectSeconds = 5\n[expedition]\nexploreOneSeconds = 5\ncloseOneSeconds = 10\n");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void thePhasesAdvanceOnTheirTimersTheRainClosesAndHurtsThoseOutsideAndSkipMovesOn() {
        host.type("/expedition start");
        Expedition expedition = ExpeditionManager.of(host.player()).orElseThrow();
        assertTrue(host.tickUntil(1000, () -> !expedition.isPreparing()));
        ServerPlayer player = host.player();
        // Without the hawks the party is dropped straight over the landing spot, with Slow Falling.
        assertTrue(Limveld.is(player.level()) && player.hasEffect(MobEffects.SLOW_FALLING) && !player.onGround());
        // With five seconds of exploration, the time shown is under ten seconds, so the status
        // begins "0:0".
        assertTrue(host.type("/expedition status").startsWith("Day I, Exploration, 0:0"));

        assertTrue(host.tickUntil(120, () -> expedition.phase() == ExpeditionPhase.RAIN_CLOSING_ONE));
        // The radius is read before 20 ticks of closing and must be smaller after them.
        double radius = expedition.currentCircle().radius();
        host.type("tick 20");
        assertTrue(expedition.currentCircle().radius() < radius);
        assertTrue(host.type("/expedition status").startsWith("Day I, Rain Closing, 0:0"));

        RainCircle circle = expedition.currentCircle();
        // Moves Dev 30 blocks past the circle's edge along x, at height 100, so the next 20 ticks
        // must cost health and the hud must warn.
        host.type("tp " + (circle.x() + circle.radius() + 30) + " 100 " + circle.z());
        float health = player.getHealth();
        host.type("tick 20");
        assertTrue(player.getHealth() < health);
        assertTrue(host.type("hud").contains(" Outside the circle! "));

        // A skip ends rain closing; one tick later the phase is EXPLORATION_TWO, with 3:0x left.
        host.type("/expedition skip");
        host.type("tick");
        assertEquals(ExpeditionPhase.EXPLORATION_TWO, expedition.phase());
        assertTrue(host.type("/expedition status").startsWith("Day I, Exploration, 3:0"));
    }
}
