/*
 * Checks the shipped resources in two ways. The first scans the Java sources for translation keys
 * that the English language file lacks. The second boots a host and asks the mod's loaders and the
 * server's registries for the data they read. The first test needs no game. The second starts its
 * own host in a temporary folder.
 */
package net.dorrarex.soulleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.expedition.ExpeditionDamage;
import net.dorrarex.soulleveling.instance.Limveld;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesTest {
    /**
     * Captures the first string literal passed to translatable or translatableWithFallback when a
     * comma or closing parenthesis follows it, so keys built from variables or concatenation are
     * not matched. For example translatable("item.soulleveling.arcane_staff.desc", (int)
     * MANA_COST) yields item.soulleveling.arcane_staff.desc.
     */
    private static final Pattern TRANSLATABLE = Pattern.compile("translatable(?:WithFallback)?\\(\\s*\"([^\"]+)\"\\s*[,)]");

    @Test
    void everyTranslationKeyTheCodeNamesIsInTheLanguageFile() throws IOException {
        JsonObject lang;
        // The language file comes from the test classpath; if it is absent the stream is null and
        // building the reader throws.
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("/assets/soulleveling/lang/en_us.json"),
                StandardCharsets.UTF_8)) {
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // A TreeSet keeps the missing keys sorted and without duplicates, so each one is reported
        // once.
        Set<String> missing = new TreeSet<>();
        // The sources are found by a path relative to the working directory, so the test expects
        // to run from the project root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher matcher = TRANSLATABLE.matcher(Files.readString(file));
                while (matcher.find()) {
                    if (!lang.has(matcher.group(1))) missing.add(matcher.group(1));
                }
            }
        }
        // Comparing with an empty set makes a failure print every missing key.
        assertEquals(Set.of(), missing);
    }

    @Test
    void theShippedDataLoadsThroughTheModsOwnLoaders(@TempDir Path run) {
        TestHost host = new TestHost(run);
        try {
            // The shipped data must define exactly five classes; adding or removing one changes
            // this count.
            assertEquals(5, ContentRegistry.get().allClasses().size());
            assertTrue(ContentRegistry.get().shop(ResourceLocation.parse("soulleveling:wandering")).isPresent());
            assertTrue(Limveld.level(host.server()) != null);
            assertTrue(host.server().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).containsKey(ExpeditionDamage.NIGHT_RAIN.location()));
            for (String role : new String[]{"night_boss", "field_boss", "location_boss"}) {
                ResourceKey<LootTable> table = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse("soulleveling:run/" + role));
                // A loot table that cannot be resolved comes back as LootTable.EMPTY, so
                // inequality shows each boss role's table loaded, and the role names the one that
                // failed.
                assertNotEquals(LootTable.EMPTY, host.server().reloadableRegistries().getLootTable(table), role);
            }
        } finally {
            // Stopping in finally releases the host even when an assertion above fails.
            host.stop();
        }
    }
}
