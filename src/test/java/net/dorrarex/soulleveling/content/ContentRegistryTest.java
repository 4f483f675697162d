/*
 * Datapack content files are written into a world's datapacks folder, a test host is started over
 * that world, and the loaded registry is checked. Each file's id comes from its namespace folder
 * plus its path below the content type folder. The checks cover each content type's fields, a pack
 * file replacing a built-in entry of the same id, and unparsable files being left out. A pack map
 * also hides the built-in demo map.
 */
package net.dorrarex.soulleveling.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.demo.DemoContent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentRegistryTest {

    /**
     * Files land under the pack's data folder, so a path that starts "mypack/soulleveling/boss/"
     * becomes data/mypack/soulleveling/boss/ and yields ids in the mypack namespace.
     */
    private static void write(Path pack, String path, String json) throws IOException {
        Path file = pack.resolve("data").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private static ResourceLocation id(String text) {
        return ResourceLocation.parse(text);
    }

    @Test
    void packFilesLoadUnderTheirPathIdsOverrideBuiltInsAndBadFilesAreSkipped(@TempDir Path run) throws IOException {
        // The host's game directory is the temp folder, so the pack sits in the datapacks folder
        // of the world named "world".
        Path pack = run.resolve("world/datapacks/mypack");
        write(pack, "mypack/soulleveling/location/camps/big_camp.json",
                "{\"structure\": \"mypack:camps/big\", \"size\": \"large\", \"tags\": \"camp,fort\", \"weight\": 4}");
        // Same id as a built-in demo location: the pack's file wins.
        write(pack, "soulleveling/soulleveling/location/demo/camp.json", "{\"size\": \"large\", \"weight\": 1}");
        // The nbt value is SNBT inside a JSON string; once the escapes are read, CustomName holds
        // "Bob" in quotes, which the check strips.
        write(pack, "mypack/soulleveling/enemy_pool/undead.json",
                "{\"entries\": [{\"entity\": \"minecraft:zombie\", \"weight\": 3, \"nbt\": \"{CustomName:'\\\"Bob\\\"'}\"}],"
                        + " \"elite_chance\": 0.5}");
        write(pack, "mypack/soulleveling/boss/ogre.json",
                "{\"entity\": \"minecraft:ravager\", \"health\": 300, \"roles\": \"night_boss\", \"days\": [1, 2]}");
        write(pack, "mypack/soulleveling/kit/knight.json",
                "{\"items\": [{\"id\": \"minecraft:iron_sword\"}, {\"id\": \"minecraft:arrow\", \"count\": 16}]}");
        write(pack, "mypack/soulleveling/shop/wares.json",
                "{\"offers\": [{\"item\": {\"id\": \"minecraft:golden_apple\"}, \"price\": 200, \"stock\": 2}]}");
        // The class file names no icon, yet the test expects an iron sword, which is the first
        // item of the kit that shares the id mypack:knight.
        write(pack, "mypack/soulleveling/class/knight.json", "{\"name\": {\"translate\": \"class.mypack.knight\"},"
                + " \"attributes\": [{\"attribute\": \"minecraft:generic.max_health\", \"amount\": 4}],"
                + " \"skill\": {\"ability\": \"soulleveling:war_cry\", \"cooldown\": 12},"
                + " \"ultimate\": {\"ability\": \"soulleveling:earth_shatter\", \"params\": {\"radius\": 6}}}");
        write(pack, "mypack/soulleveling/map/isle.json",
                "{\"size\": [32, 16, 48], \"min_y\": 40, \"cells\": \"mypack:maps/isle\","
                        + " \"markers\": [{\"type\": \"spawn\", \"pos\": [3, 1, 4]}]}");
        // Only the file name matters for this check: although the template is empty, the map is
        // expected to list cell key (0, 0, 1) from its name under the cells prefix
        // mypack:maps/isle.
        write(pack, "mypack/structure/maps/isle/c_0_0_1.nbt", "");
        // "lots" is not a number, so this boss must fail to load while the other files still load.
        write(pack, "mypack/soulleveling/boss/broken.json", "{\"entity\": \"minecraft:ravager\", \"health\": \"lots\"}");
        write(pack, "mypack/soulleveling/kit/not_json.json", "{\"items\": [");

        // Every file is in place before the host is created, and the registry is read only after
        // that.
        TestHost host = new TestHost(run);
        SoulContent content = ContentRegistry.get();

        LocationDef camp = content.location(id("mypack:camps/big_camp")).orElseThrow();
        assertEquals(id("mypack:camps/big_camp"), camp.id());
        assertEquals(Set.of("camp", "fort"), camp.tags());
        assertEquals(4, camp.weight());
        // The built-in demo camp now has the pack's size; the demo fort, which the pack does not
        // touch, is still present.
        assertEquals("large", content.location(id("soulleveling:demo/camp")).orElseThrow().size());
        assertTrue(content.location(id("soulleveling:demo/fort")).isPresent());

        EnemyPoolDef pool = content.pool(id("mypack:undead")).orElseThrow();
        assertEquals(0.5, pool.eliteChance());
        assertEquals("Bob", pool.entries().get(0).nbt().orElseThrow().getString("CustomName").replace("\"", ""));
        BossDef ogre = content.boss(id("mypack:ogre")).orElseThrow();
        assertEquals(300.0, ogre.health());
        assertEquals(Set.of(1, 2), ogre.days());
        assertTrue(content.boss(id("mypack:broken")).isEmpty());
        assertTrue(content.kit(id("mypack:not_json")).isEmpty());
        // Index 1 is the arrow entry, whose count of 16 is kept; the sword entry has no count.
        assertEquals(16, content.kit(id("mypack:knight")).orElseThrow().items().get(1).getCount());
        assertEquals(Items.GOLDEN_APPLE, content.shop(id("mypack:wares")).orElseThrow().offers().get(0).item().orElseThrow().getItem());

        ClassDef knight = content.playerClass(id("mypack:knight")).orElseThrow();
        assertEquals(id("soulleveling:war_cry"), knight.skill().ability());
        // The attribute is given by its older "generic.max_health" name and still resolves to the
        // max health attribute.
        assertEquals(Attributes.MAX_HEALTH, knight.attributes().get(0).attribute());
        assertEquals(Items.IRON_SWORD, knight.icon());

        MapDef isle = content.map(id("mypack:isle")).orElseThrow();
        assertEquals(48, isle.size().getZ());
        assertEquals(Set.of(MapDef.cellKey(0, 0, 1)), isle.cellKeys());
        // A pack map hides the built-in demo map.
        assertTrue(content.map(DemoContent.DEMO_MAP_ID).isEmpty());
        // The host is stopped inside the test because both the host and the temp folder belong to
        // this one method.
        host.stop();
    }
}
