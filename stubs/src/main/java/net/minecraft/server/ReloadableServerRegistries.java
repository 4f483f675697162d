// Stand-in for Minecraft's ReloadableServerRegistries (not available here): the data-pack loot tables (and NeoForge's global loot modifiers), reloaded from a ResourceManager.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import org.slf4j.Logger;

public final class ReloadableServerRegistries {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final FileToIdConverter LOOT_TABLES = FileToIdConverter.json("loot_table");

    private ReloadableServerRegistries() {
    }

    /** What the server holds: the loot tables by id. Empty until the first {@link #reload}. */
    public static class Holder {
        private volatile Map<ResourceLocation, LootTable> lootTables = Map.of();
        private final LootModifierManager lootModifiers = new LootModifierManager();

        /** LootTable.EMPTY for an unknown id. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }

        /** The ids in a reloadable registry (only LOOT_TABLE is kept; others are empty). */
        public Collection<ResourceLocation> getKeys(ResourceKey<? extends Registry<?>> registry) {
            return registry.equals(Registries.LOOT_TABLE) ? lootTables.keySet() : Set.of();
        }

        /**
         * Reads every data/<ns>/loot_table/**.json and then the global loot modifiers; a table that fails to
         * read is logged and left out. Call on every data (re)load, after the registries are filled.
         */
        public void reload(ResourceManager manager) {
            LootItemFunctions.bootstrap();
            Map<ResourceLocation, LootTable> loaded = new TreeMap<>();
            for (Map.Entry<ResourceLocation, Resource> file : LOOT_TABLES.listMatchingResources(manager).entrySet()) {
                ResourceLocation id = LOOT_TABLES.fileToId(file.getKey());
                try (Reader reader = file.getValue().openAsReader()) {
                    JsonElement json = JsonParser.parseReader(reader);
                    loaded.put(id, LootTable.fromJson(id, json, this::lookup, lootModifiers));
                } catch (Exception e) {
                    LOGGER.error("Couldn't parse loot table {}: {}", id, e.toString());
                }
            }
            lootTables = Collections.unmodifiableMap(loaded);
            lootModifiers.reload(manager);
            LOGGER.info("Loaded {} loot tables and {} global loot modifiers", loaded.size(), lootModifiers.getAllLootMods().size());
        }

        private LootTable lookup(ResourceLocation id) {
            return getLootTable(ResourceKey.create(Registries.LOOT_TABLE, id));
        }
    }
}
