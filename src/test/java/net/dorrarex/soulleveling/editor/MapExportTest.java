/*
 * Builds a small scene in the overworld, exports it with the map export command, and waits for the
 * exporter to finish. It then checks the saved map: bounds grown to whole cells, the number of
 * cells, and which markers it kept. Finally it unpacks the map at another spot and compares the
 * copy with the original block for block. The exporter and the unpacker both run over ticks, so
 * each step polls until its work is done.
 */
package net.dorrarex.soulleveling.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.MapDef;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapExportTest {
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

    /**
     * Puts a structure block in DATA mode with the given metadata, which is how the exporter finds
     * markers; the cast relies on setBlock having created the block entity.
     */
    private static void marker(ServerLevel level, BlockPos pos, String metadata) {
        level.setBlock(pos, Blocks.STRUCTURE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        StructureBlockEntity block = (StructureBlockEntity) level.getBlockEntity(pos);
        block.setMode(StructureMode.DATA);
        block.setMetaData(metadata);
    }

    @Test
    void anExportedRegionLoadsBackAsAMapAndUnpacksToTheSameBlocks() {
        ServerLevel level = host.server().overworld();
        // The floor covers x 10 to 29 and z 10 to 27 at y -61; the tower stands at x 27, z 13,
        // from y -60 to -57.
        BlockPos from = new BlockPos(10, -61, 10);
        // A stone floor over four cells, a log tower, two markers and an unknown one.
        for (int x = 0; x < 20; x++) {
            for (int z = 0; z < 18; z++) {
                level.setBlock(from.offset(x, 0, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (int y = 1; y < 5; y++) level.setBlock(from.offset(17, y, 3), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        marker(level, from.offset(2, 1, 2), "spawn");
        marker(level, from.offset(12, 1, 9), "grace");
        marker(level, from.offset(5, 1, 5), "no_such_marker");
        // The export's far corner is (29, -56, 27).
        BlockPos to = from.offset(19, 5, 17);

        String started = host.type("/expedition map export mypack:isle 10 -61 10 " + to.getX() + " " + to.getY() + " " + to.getZ());
        assertTrue(started.contains("mypack:isle"), started);
        ResourceLocation id = ResourceLocation.parse("mypack:isle");
        // Export runs in the background; the test allows it 100 ticks.
        assertTrue(host.tickUntil(100, () -> !MapExporter.isRunning(id)));

        // The region grows to whole cells: x and z 0..31, y -64..-49, the flat ground included.
        MapDef map = ContentRegistry.get().map(id).orElseThrow();
        assertEquals(new net.minecraft.core.Vec3i(32, 16, 32), map.size());
        assertEquals(-64, map.minY());
        // With 16-block cells, x 10 to 29 and z 10 to 27 each reach two cells and y -61 to -56
        // one, so 2 x 1 x 2 = 4 cells.
        assertEquals(4, map.cellKeys().size());
        // The markers are map markers, the unknown one is left out.
        assertEquals(Map.of("spawn", new BlockPos(12, 4, 12), "grace", new BlockPos(22, 4, 19)),
                Map.of(map.markers().get(0).type(), map.markers().get(0).pos(), map.markers().get(1).type(), map.markers().get(1).pos()));
        assertTrue(host.type("/expedition map list").contains("mypack:isle"));

        // The test expects the copy's minimum corner at the player's x and z and at the map's
        // minY.
        host.type("tp 40 -60 -40");
        assertTrue(host.type("/expedition map unpack mypack:isle confirm").contains("mypack:isle"));
        BlockPos min = new BlockPos(0, -64, 0);
        BlockPos placed = new BlockPos(40, -64, -40);
        // The markers go in last, once every cell is placed.
        assertTrue(host.tickUntil(40, () -> level.getBlockEntity(placed.offset(22, 4, 19)) instanceof StructureBlockEntity));
        // Every block of the 32 by 16 by 32 map is compared with its copy.
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 32; z++) {
                    BlockPos original = min.offset(x, y, z);
                    // The unknown marker is not part of the map.
                    if (original.equals(from.offset(5, 1, 5))) continue;
                    BlockPos copy = placed.offset(x, y, z);
                    assertEquals(level.getBlockState(original).getBlock(), level.getBlockState(copy).getBlock(), copy.toString());
                }
            }
        }
        // The copied marker keeps its metadata and DATA mode, not just its block.
        StructureBlockEntity grace = (StructureBlockEntity) level.getBlockEntity(placed.offset(22, 4, 19));
        assertEquals("grace", grace.getMetaData());
        assertEquals(StructureMode.DATA, grace.getMode());
    }
}
