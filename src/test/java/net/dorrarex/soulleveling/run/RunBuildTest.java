/*
 * Starts an expedition with seed 7 and follows its build. The reserved map copy must be owned by
 * the expedition, the HUD must show preparation from 0% up to 100%, and the run must still be
 * preparing after the build. The test then inspects the run's dimension. All locations must be
 * dormant and graces present, every altar must be an enchanting table, and each merchant position
 * must have a single merchant. At least one block entity in the copy's chunks must still carry a
 * loot table.
 */
package net.dorrarex.soulleveling.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.entity.Merchant;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Building a run: the reserved copy, the preparation banner and the placed layout. */
class RunBuildTest {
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
    void theReservedCopyIsBuiltWithItsProgressShownAndTheLayoutPlaced() {
        host.type("/expedition start seed 7");
        Expedition expedition = ExpeditionManager.of(host.player()).orElseThrow();
        MapInstance copy = expedition.instance();
        // The copy records the expedition's id as its owner.
        assertEquals(expedition.id(), copy.owner());
        host.type("tick");
        // After one tick, the HUD line drawn at 144,6 shows 0%.
        assertTrue(host.type("hud").startsWith("144,6 Preparing Limveld... 0%\n"));
        // The class choice holds the party in preparation once the build is done.
        assertTrue(host.tickUntil(1000, () -> expedition.preparationProgress() >= 1.0F));
        // preparationProgress is a fraction, so 1.0 is shown as 100%.
        assertTrue(host.type("hud").contains("Preparing Limveld... 100%\n"));
        assertTrue(expedition.isPreparing());

        // The placed layout lives in the expedition's own dimension, not the overworld.
        ServerLevel level = host.player().server.getLevel(expedition.dimension());
        RunState state = expedition.run();
        assertFalse(state.locations().isEmpty() || state.graces().isEmpty());
        assertTrue(state.locations().stream().allMatch(location -> location.state() == LocationInstance.State.DORMANT));
        assertFalse(state.altars().isEmpty());
        for (BlockPos altar : state.altars()) assertTrue(level.getBlockState(altar).is(Blocks.ENCHANTING_TABLE));
        for (BlockPos merchant : state.merchants()) {
            // Exactly one Merchant must be within 2 blocks of each merchant position.
            assertEquals(1, level.getEntitiesOfClass(Merchant.class, new AABB(merchant).inflate(2)).size());
        }
        int lootChests = 0;
        BlockPos from = copy.origin();
        // Shifting right by 4 turns block coordinates into chunk coordinates. Adding the map size
        // to the origin takes in the chunk holding the far edge.
        for (int x = from.getX() >> 4; x <= (from.getX() + expedition.map().size().getX()) >> 4; x++) {
            for (int z = from.getZ() >> 4; z <= (from.getZ() + expedition.map().size().getZ()) >> 4; z++) {
                // A container whose loot has not been rolled yet saves a "LootTable" key, so this
                // counts the chests that the layout filled with tables.
                lootChests += (int) level.blockEntitiesIn(new ChunkPos(x, z)).values().stream()
                        .filter(chest -> chest.saveWithoutMetadata(level.registryAccess()).contains("LootTable")).count();
            }
        }
        assertTrue(lootChests > 0);
    }
}
