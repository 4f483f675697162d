// Stand-in for NeoForge's LootModifierManager (not available here): reads data/neoforge/loot_modifiers/global_loot_modifiers.json and the modifier files it names, in order.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;

public class LootModifierManager implements PreparableReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation INDEX = ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");

    private volatile List<IGlobalLootModifier> modifiers = List.of();

    /** The loaded modifiers, in the order the index lists them. */
    public Collection<IGlobalLootModifier> getAllLootMods() {
        return modifiers;
    }

    /**
     * Reads the index of the top pack that has one ({"replace": ..., "entries": ["ns:name", ...]}) and each
     * data/ns/loot_modifiers/name.json; a file that fails to read or decode is logged and left out.
     */
    @Override
    public void reload(ResourceManager manager) {
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        List<ResourceLocation> names = new ArrayList<>();
        // Only the top pack's index is read, and its "replace" flag is ignored, while NeoForge
        // reads the index of every pack from the bottom up, appending entries unless one sets
        // "replace" to true.
        read(manager, INDEX).ifPresent(index -> {
            try {
                index.getAsJsonObject().getAsJsonArray("entries").forEach(entry -> names.add(ResourceLocation.parse(entry.getAsString())));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't read the entries of {}: {}", INDEX, e.toString());
            }
        });
        for (ResourceLocation name : names) {
            ResourceLocation file = name.withPath("loot_modifiers/" + name.getPath() + ".json");
            Optional<JsonElement> json = read(manager, file);
            if (json.isEmpty()) {
                LOGGER.warn("Global loot modifier {} is listed but {} is missing", name, file);
                continue;
            }
            IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json.get())
                    .resultOrPartial(error -> LOGGER.error("Couldn't parse loot modifier {}: {}", name, error))
                    .ifPresent(loaded::add);
        }
        modifiers = List.copyOf(loaded);
    }

    private static Optional<JsonElement> read(ResourceManager manager, ResourceLocation file) {
        Optional<Resource> resource = manager.getResource(file);
        if (resource.isEmpty()) return Optional.empty();
        try (Reader reader = resource.get().openAsReader()) {
            return Optional.of(JsonParser.parseReader(reader));
        } catch (Exception e) {
            LOGGER.error("Couldn't read {}: {}", file, e.toString());
            return Optional.empty();
        }
    }
}
