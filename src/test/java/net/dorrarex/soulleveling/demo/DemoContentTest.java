/*
 * Checks the built-in demo content once the game has started. Each map marker is matched in order
 * to a DemoLayout spot and must sit one block above that spot's pad, relative to the layout's
 * minimum y. The minimap must have one pixel per cell, with sea at its corner and grass in its
 * middle. Every demo template must hold data-mode structure blocks with exactly one anchor and at
 * least one enemy, and the fort's boss marker sits at its centre.
 */
package net.dorrarex.soulleveling.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.layout.Marker;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The demo map and templates as the started game holds them. */
class DemoContentTest {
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
    void demoMapPutsEveryMarkerOnItsPadAndTheMinimapMatchesTheIsland() {
        MapDef map = ContentRegistry.get().map(DemoContent.DEMO_MAP_ID).orElseThrow();
        // Markers and spots are paired by index, so the map keeps the layout's order.
        assertEquals(DemoLayout.SPOTS.size(), map.markers().size());
        for (int i = 0; i < map.markers().size(); i++) {
            DemoLayout.Spot spot = DemoLayout.SPOTS.get(i);
            BlockPos pos = map.markers().get(i).pos();
            int padTop = DemoTerrain.padHeight(spot);
            // Marker y is stored relative to the map's minimum y; with a pad top at 70 and MIN_Y
            // 60 the marker's y is 11.
            assertEquals(padTop + 1 - DemoLayout.MIN_Y, pos.getY(), spot.toString());
            // Spots with a flat radius of 0 get only the height check.
            if (spot.flatRadius() > 0) {
                // The ground under the marker is the pad, and the marker stands on it in the open.
                assertEquals(padTop, DemoTerrain.heightAt(pos.getX(), pos.getZ()), spot.toString());
                assertTrue(DemoTerrain.blockAt(pos.getX(), padTop + 1, pos.getZ()).isAir());
                assertTrue(!DemoTerrain.blockAt(pos.getX(), padTop, pos.getZ()).isAir());
            }
        }
        MapDef.Minimap minimap = map.minimap().orElseThrow();
        // Pixels are row-major, one byte per cell.
        assertEquals(minimap.width() * minimap.height(), minimap.pixels().length);
        // The rim is sea and the middle is land.
        assertEquals(Blocks.WATER.defaultBlockState().getMapColor().id, (minimap.pixels()[0] & 0xFF) >> 2);
        // With a 128 by 128 minimap, integer division gives 64 * 128 + 64 = 8256.
        int middle = minimap.height() / 2 * minimap.width() + minimap.width() / 2;
        assertEquals(Blocks.GRASS_BLOCK.defaultBlockState().getMapColor().id, (minimap.pixels()[middle] & 0xFF) >> 2);
    }

    @Test
    void theFiveTemplatesCarryTheirDataMarkers() {
        ServerLevel level = host.server().overworld();
        assertEquals(5, DemoContent.templateIds().size());
        for (ResourceLocation id : DemoContent.templateIds()) {
            StructureTemplate template = ContentRegistry.template(level, id).orElseThrow();
            List<StructureTemplate.StructureBlockInfo> markers =
                    template.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), Blocks.STRUCTURE_BLOCK);
            // The peek fails the test on any structure block not in DATA mode; the rest parses
            // each metadata string and counts markers by type.
            Map<String, Long> types = markers.stream()
                    .peek(info -> assertEquals("DATA", info.nbt().getString("mode")))
                    .map(info -> Marker.parse(info.nbt().getString("metadata")).orElseThrow().type())
                    .collect(Collectors.groupingBy(type -> type, Collectors.counting()));
            assertEquals(1L, types.get("anchor"), id.toString());
            assertTrue(types.containsKey("enemy"), id.toString());
        }
        StructureTemplate fort = ContentRegistry.template(level, ResourceLocation.parse("soulleveling:demo/fort")).orElseThrow();
        // A fort 25 wide spans x 0 to 24, so 12 is its centre column, where the boss marker
        // stands.
        assertEquals(25, fort.getSize().getX());
        assertTrue(fort.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), Blocks.STRUCTURE_BLOCK).stream()
                .anyMatch(info -> info.pos().equals(new BlockPos(12, 1, 12))
                        && info.nbt().getString("metadata").equals("boss tags=demo_captain")));
        // An unknown template id gives an empty result.
        assertTrue(ContentRegistry.template(level, ResourceLocation.parse("soulleveling:nothing")).isEmpty());
    }
}
