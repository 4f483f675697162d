package net.dorrarex.soulleveling.client.editor.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.editor.MapExporter;
import net.dorrarex.soulleveling.instance.Limveld;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workshop's tabs as one operator uses them in a session: the demo island's layout and preview (while it is the
 * only map), locations, enemy pools, then a region exported as a map and that map in the Maps tab.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorkshopTabsTest {
    /**
     * Shared by all ordered tests. Each test builds on the world and content pack left by the ones
     * before it.
     */
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() {
        host = new TestHost(run);
        // The editor asks for a creative operator.
        host.type("/gamemode creative");
    }

    @AfterAll
    static void stop() {
        // The one client outlives this host: no editor screen is left open for the next.
        Minecraft.getInstance().setScreen(null);
        host.stop();
    }

    /** Opens the workshop with its key on the tab at the given strip position. */
    private static void openTab(int tabX) {
        Minecraft.getInstance().setScreen(null);
        host.type("key key.soulleveling.workshop");
        // y 37 is the tab strip. Tabs are at x 83 Region, 149 Maps, 207 Layout, 263 Locations and
        // 329 Enemies.
        host.type("click " + tabX + " 37");
        // One tick passes before the caller reads the screen.
        host.type("tick");
    }

    /**
     * Waits a second before a heavy request, as a user's pace: the editor's server refuses more than 20 edit points a
     * second (EditorAccess, a save or placement costs 10) with "slow down".
     */
    private static void pace() {
        try {
            // Real time, since the limit counts per wall-clock second. The interrupt flag is
            // restored, not swallowed.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Empties the focused text field. */
    private static void clearField() {
        host.type("press end");
        // 32 backspaces clear fields of up to 32 characters; longer text would remain.
        for (int i = 0; i < 32; i++) host.type("press backspace");
    }

    /** Ticks until the condition holds and returns what was printed meanwhile. */
    private static String ticksUntil(int max, BooleanSupplier condition) {
        StringBuilder printed = new StringBuilder();
        // Checked before each tick. On failure, the message is everything printed while waiting.
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) printed.append(host.type("tick"));
        assertTrue(condition.getAsBoolean(), printed.toString());
        return printed.toString();
    }

    private static Path contentPack() {
        // The pack lives under the world's datapacks, so it is fresh for each run folder.
        return run.resolve("world/datapacks/soulleveling_content/data");
    }

    @Test
    @Order(1)
    void theLayoutTabRollsTheMapForASeedAndPreviewsItInACopyUntilReturn() {
        openTab(207);
        host.type("click 260 80"); // the seed field
        clearField();
        host.type("type 42");
        host.type("tick 20");
        String tab = host.type("screen");
        assertTrue(tab.contains("227,56 soulleveling:demo_island\n227,78 42\n"), tab);
        // The command plans a map it picks itself: here the demo island, the only map yet.
        long slots = host.type("/expedition layout 42").lines().filter(line -> line.startsWith("  slot #")).count();
        assertTrue(tab.contains("Locations: " + slots + " placed"), tab);

        pace();
        host.type("click 259 202"); // Preview
        // The preview is built in the Limveld level; the test waits up to 1000 ticks for the
        // player to arrive there.
        String building = ticksUntil(1000, () -> Limveld.is(host.player().level()));
        assertTrue(building.contains("Preview of soulleveling:demo_island (seed 42) is ready."), building);

        host.type("/expedition map return");
        String where = host.type("where");
        // Return brings the player back to the overworld start at 0.5 -60 0.5.
        assertTrue(where.startsWith("minecraft:overworld 0.5 -60.0 0.5 "), where);
    }

    @Test
    @Order(2)
    void theLocationsTabShowsAStructureSavesACopyIntoTheContentPackAndPlacesIt() {
        openTab(263);
        host.type("click 100 68"); // soulleveling:demo/camp
        String form = host.type("screen");
        assertTrue(form.contains("170,127 soulleveling:demo/camp\n170,134 anchor=1, enemy=2, loot=1\n"), form);

        pace();
        // demo/camp belongs to another pack, so saving writes camp_copy instead.
        host.type("click 338 202"); // Save: another pack's location is saved as a copy
        assertTrue(host.type("screen").contains("Saved location soulleveling:demo/camp_copy"));
        assertTrue(ContentRegistry.get().location(ResourceLocation.parse("soulleveling:demo/camp_copy")).isPresent());
        assertTrue(Files.isRegularFile(contentPack().resolve("soulleveling/soulleveling/location/demo/camp_copy.json")));

        // The placement and the entity count below both happen at this spot.
        host.type("tp -40 -60 -40");
        host.type("tick");
        pace();
        host.type("click 184 202"); // Place, then once more to confirm
        host.type("click 184 202");
        // The toast wraps over two lines; its creature count is rolled by the enemy markers.
        String placed = host.type("screen").replaceAll("\n\\d+,\\d+ ", " ");
        Matcher toast = Pattern.compile("Placed soulleveling:demo/camp_copy: 2 spawn points, (\\d+) creatures, 0 graces.").matcher(placed);
        assertTrue(toast.find(), placed);
        // One more entity than the toast's creatures: the player.
        assertEquals(1 + Integer.parseInt(toast.group(1)), host.type("entities 8").lines().count()); // with the player
        host.type("tp 0.5 -60 0.5");
    }

    @Test
    @Order(3)
    void theEnemiesTabRefusesANonLivingMemberSavesTheEditedPoolAndDeletesItsFile() {
        openTab(329);
        host.type("click 100 68"); // soulleveling:demo_raiders
        String pool = host.type("screen");
        assertTrue(pool.contains("Members (2)") && pool.contains("Pillager") && pool.contains("Vindicator"), pool);

        host.type("click 200 161"); // the member field
        // Stone is refused and the pool stays at two members.
        host.type("type minecraft:stone");
        host.type("click 310 161"); // Add
        String refused = host.type("screen");
        assertTrue(refused.contains("That is not a living entity.") && refused.contains("Members (2)"), refused);
        host.type("click 200 161");
        clearField();
        host.type("type minecraft:zombie");
        host.type("click 310 161");
        pace();
        // Saved as demo_raiders_copy, the file that Delete removes below.
        host.type("click 333 202"); // Save, as a copy
        String saved = host.type("screen");
        assertTrue(saved.contains("Saved pool soulleveling:demo_raiders_copy (3 members).")
                && saved.contains("Members (3)") && saved.contains("Zombie"), saved);
        Path file = contentPack().resolve("soulleveling/soulleveling/enemy_pool/demo_raiders_copy.json");
        assertTrue(Files.isRegularFile(file));

        pace();
        // The first click arms deletion, the second confirms it.
        host.type("click 180 202"); // Delete, then once more to confirm
        host.type("click 180 202");
        assertTrue(host.type("screen").contains("Deleted pool soulleveling:demo_raiders_copy."));
        assertFalse(Files.exists(file));
        // Deleting also drops the pool from the registry, not only the file.
        assertTrue(ContentRegistry.get().pool(ResourceLocation.parse("soulleveling:demo_raiders_copy")).isEmpty());
    }

    @Test
    @Order(4)
    void theRegionTabExportsTheCornersAsAMapThatTheMapsTabAndTheMapListShow() {
        // The log lies inside the exported region and is looked for again after the unpack.
        host.type("setblock 5 -60 5 minecraft:oak_log");
        host.type("tp 2 -60 2");
        openTab(83);
        host.type("click 173 65"); // corner A here
        // Corners (2, -60, 2) and (20, -55, 20) export as 32×16×32, 2×2 cells of 16 blocks, with x
        // and z from 0 to 31 and y from -64 to -49.
        host.type("tp 20 -55 20");
        host.type("tick");
        host.type("click 173 77"); // corner B here
        host.type("click 126 161"); // the map id field
        clearField();
        host.type("type mypack:isle");
        pace();
        host.type("click 328 161"); // Export
        String exporting = host.type("screen");
        // The export runs over ticks; right after the click it reads 0%.
        assertTrue(exporting.contains("Exporting mypack:isle... 0%"), exporting);
        ticksUntil(100, () -> !MapExporter.isRunning(ResourceLocation.parse("mypack:isle")));
        String done = host.type("screen");
        assertTrue(done.contains("Exported mypack:isle (100%)\n58,184 32×16×32, 4 cells, 0 markers\n"), done);

        host.type("click 149 37"); // the Maps tab
        assertTrue(host.type("screen").contains("83,66 mypack:isle\n83,74 32×32 · 0\n"));
        assertTrue(host.type("/expedition map list").contains("mypack:isle: 32×32, 0 markers, cells 4"));
        host.type("tp 0.5 -60 0.5");
    }

    @Test
    @Order(5)
    void theMapsTabShowsTheExportedMapValidatesItAndUnpacksItAroundThePlayer() {
        openTab(149);
        host.type("click 100 68"); // mypack:isle
        String detail = host.type("screen");
        assertTrue(detail.contains("258,50 mypack:isle\n258,58 Size: 32 × 16 × 32\n258,65 Cells: 4, weight 1\n"), detail);
        assertTrue(ClientEditorState.thumb("mypack:isle").orElseThrow().width() > 0);

        host.type("click 280 130"); // Validate
        String report = host.type("screen");
        // With 0 markers, the missing spawn marker is one of the three problems.
        assertTrue(report.contains("3 problems") && report.contains("The map has no spawn marker."), report);
        assertTrue(host.type("/expedition map validate mypack:isle").contains("3 problems found."));

        // The map unpacks with its low corner at (40, -64, -40). The log at (5, -60, 5) is offset
        // (5, 4, 5) from (0, -64, 0), so it lands at (45, -60, -35).
        host.type("tp 40 -60 -40");
        host.type("tick");
        pace();
        host.type("click 102 202"); // Unpack, then once more to confirm
        host.type("click 102 202");
        BlockPos log = new BlockPos(45, -60, -35);
        // Corner A is set only once the unpack has finished.
        ticksUntil(100, () -> new BlockPos(40, -64, -40).equals(ClientEditorState.cornerA()));
        assertTrue(host.player().level().getBlockState(log).is(Blocks.OAK_LOG));
        openTab(83);
        String region = host.type("screen");
        // 40..71, -64..-49 and -40..-9: the same 32×16×32 as the export.
        assertTrue(region.contains("73,63 40  -64  -40\n73,75 71  -49  -9\n"), region);
        host.type("tp 0.5 -60 0.5");
    }
}
