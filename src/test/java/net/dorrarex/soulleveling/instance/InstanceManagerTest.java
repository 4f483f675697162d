/*
 * Checks the pool of map copies that runs are placed in, on a host with default settings. One test
 * reserves both copies, looks a copy up by an x coordinate, then releases one, reserves it again
 * and waits for it to be rebuilt for the new owner. The other waits for the demo island to finish
 * building and checks its markers, the block at its centre and the search for a standing spot.
 * Both tests share the same two copies, so the first releases every copy it took.
 */
package net.dorrarex.soulleveling.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.demo.DemoContent;
import net.dorrarex.soulleveling.demo.DemoTerrain;
import net.dorrarex.soulleveling.util.SafePlacement;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstanceManagerTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() {
        host = new TestHost(run);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void copiesAreReservedUntilNoneIsFreeAndAReleasedCopyIsRebuiltForTheNext() {
        List<MapInstance> copies = InstanceManager.instances();
        // With two copies, two reservations take them all, so a third fails even when it asks for
        // the demo map.
        assertEquals(2, copies.size());
        UUID first = UUID.randomUUID();
        MapInstance taken = InstanceManager.reserve(first, Optional.empty()).orElseThrow();
        MapInstance other = InstanceManager.reserve(UUID.randomUUID(), Optional.empty()).orElseThrow();
        assertTrue(taken != other);
        assertTrue(InstanceManager.reserve(UUID.randomUUID(), Optional.of(DemoContent.DEMO_MAP_ID)).isEmpty());

        // The copy holding an x is found by x alone.
        assertEquals(Optional.of(other), InstanceManager.at(other.centerX() + 100));
        // An x a whole SPACING past the copy's centre lies in no copy.
        assertEquals(Optional.empty(), InstanceManager.at(other.centerX() + InstanceManager.SPACING));

        // A released copy drops back to BUILDING and can be reserved again at once, but it is
        // ready only for the new owner's UUID, and only after rebuilding within 400 ticks.
        InstanceManager.release(taken);
        assertEquals(MapInstance.State.BUILDING, taken.state());
        UUID next = UUID.randomUUID();
        assertEquals(Optional.of(taken), InstanceManager.reserve(next, Optional.empty()));
        assertFalse(taken.isReadyFor(first));
        assertTrue(host.tickUntil(400, () -> taken.isReadyFor(next)));
        InstanceManager.release(taken);
        InstanceManager.release(other);
    }

    @Test
    void theDemoIslandIsBuiltThroughTheSchedulerWithItsPadsAndStandingSpots() {
        // The second copy may still be rebuilding after the other test, so the wait for READY
        // comes first.
        MapInstance copy = InstanceManager.instances().get(1);
        assertTrue(host.tickUntil(400, () -> copy.state() == MapInstance.State.READY));
        MapDef map = copy.map();
        assertTrue(map.demo());
        ServerLevel level = Limveld.level(host.server());
        for (MapDef.MapMarker marker : map.markers()) {
            BlockPos feet = copy.toWorld(marker.pos());
            // Every marker stands in the open on the island's ground.
            assertTrue(level.getBlockState(feet.below()).isSolid(), marker.toString());
            assertTrue(level.getBlockState(feet).isAir(), marker.toString());
        }
        // The island's centre is offset 160 blocks on X and Z from the copy's origin, at
        // DemoTerrain's height for that point shifted by the map's minY.
        BlockPos center = copy.origin().offset(160, DemoTerrain.heightAt(160, 160) - map.minY(), 160);
        assertTrue(level.getBlockState(center).is(Blocks.GRASS_BLOCK));

        // Searching from 3 blocks above the grass finds a spot with solid ground below it and air
        // at feet and head.
        BlockPos spot = SafePlacement.findStandingSpot(level, center.above(3), 4).orElseThrow();
        assertTrue(level.getBlockState(spot.below()).isSolid());
        assertTrue(level.getBlockState(spot).isAir() && level.getBlockState(spot.above()).isAir());
        // Far out over the void there is nothing to stand on.
        assertTrue(SafePlacement.findStandingSpot(level, new BlockPos(-5000, 64, -5000), 4).isEmpty());
    }
}
