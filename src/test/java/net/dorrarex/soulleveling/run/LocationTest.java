/*
 * Starts an expedition with a fixed seed and waits until preparation ends, then checks two things
 * in the same run. The first is a location whose guards appear only after the player teleports to
 * it; attacking them until the location is cleared must add graces, pay souls and show a HUD
 * message. The second is a roaming spawn zone that stays empty until the player comes near and
 * holds monsters 100 ticks later. Both parts share the one host and expedition.
 */
package net.dorrarex.soulleveling.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A location woken by the party and cleared by hand; a roaming zone filled by coming near. */
class LocationTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Turning off the hawk flight and using a 5-second class choice let the run leave
        // preparation within the 1000-tick wait below.
        host = new TestHost(run, "[limveld]\nhawkFlight = false\n[classes]\nclassSelectSeconds = 5\n");
        host.type("/expedition start seed 42");
        // The expedition must exist and must no longer be preparing within 1000 ticks.
        assertTrue(host.tickUntil(1000, () -> ExpeditionManager.of(host.player()).filter(run -> !run.isPreparing()).isPresent()));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Grows the box by the radius in every direction from the center block.
     */
    private static List<Monster> monstersNear(BlockPos center, int radius) {
        return host.player().serverLevel().getEntitiesOfClass(Monster.class, new AABB(center).inflate(radius));
    }

    @Test
    void comingNearWakesTheGuardsAndClearingLightsGracesAndPaysSoulsAndZonesFill() {
        ServerPlayer player = host.player();
        Expedition expedition = ExpeditionManager.of(player).orElseThrow();
        // Takes the first entry of the LOCATION kind, skipping all other kinds.
        LocationInstance location = expedition.run().locations().stream()
                .filter(place -> place.kind() == LocationInstance.Kind.LOCATION).findFirst().orElseThrow();
        BlockPos center = location.center();
        // Before the player arrives there are no monsters within the footprint, so any guards
        // found later were brought in by the arrival.
        assertTrue(monstersNear(center, location.footprint()).isEmpty());
        // Teleports the player to one block above the center.
        host.type("tp " + center.getX() + " " + (center.getY() + 1) + " " + center.getZ());
        host.type("tick 20");
        assertEquals(LocationInstance.State.ACTIVE, location.state());
        List<Monster> guards = monstersNear(center, location.footprint());
        // There must be more than one guard, and at least one with more than 20 maximum health.
        assertTrue(guards.size() > 1 && guards.stream().anyMatch(guard -> guard.getMaxHealth() > 20));

        int graces = expedition.run().graces().size();
        long souls = player.getData(ModAttachments.SOUL_PLAYER_DATA).souls();
        // Runs up to 400 rounds. Each round attacks every guard still alive and then ticks once,
        // and the loop stops as soon as the location is cleared.
        for (int round = 0; round < 400 && location.state() != LocationInstance.State.CLEARED; round++) {
            for (Monster guard : guards) {
                if (guard.isAlive()) host.type("attack " + guard.getId());
            }
            host.type("tick");
        }
        assertEquals(LocationInstance.State.CLEARED, location.state());
        // Graces and souls are compared with the counts taken before the fight.
        assertTrue(expedition.run().graces().size() > graces);
        assertTrue(player.getData(ModAttachments.SOUL_PLAYER_DATA).souls() > souls);
        assertTrue(host.type("hud").contains(" Location cleared: +"));

        // The first zone is still untouched, since the player only visited the location.
        SpawnZone zone = expedition.run().zones().get(0);
        assertTrue(monstersNear(zone.center(), zone.radius()).isEmpty());
        host.type("tp " + zone.center().getX() + " " + (zone.center().getY() + 1) + " " + zone.center().getZ());
        // Gives the zone 100 ticks to fill after the player arrives.
        host.type("tick 100");
        assertFalse(monstersNear(zone.center(), zone.radius()).isEmpty());
    }
}
