package net.dorrarex.soulleveling.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.dorrarex.soulleveling.demo.DemoContent;

import org.slf4j.Logger;

/**
 * Loads the data packs into one immutable {@link SoulContent}.
 *
 * <p>Loading walks {@code data/<namespace>/soulleveling/<folder>/*.json} per record type, decodes
 * each file through its codec, and attaches the path as the id - a definition knows nothing about
 * itself until it is loaded. A broken file is logged with its path and skipped; one bad file does
 * not take the rest down with it.
 */
public final class ContentRegistry {

    /**
     * The logger reports files that could not be read or decoded, and gives counts after each
     * reload.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * This prefix goes in front of each record folder, for example soulleveling/boss, under every
     * namespace's data directory.
     */
    private static final String ROOT = "soulleveling/";

    /**
     * The field is volatile because apply publishes new content while other threads call get. Each
     * SoulContent is replaced as a whole, never mutated.
     */
    private static volatile SoulContent current;
    /**
     * This is only incremented in prepare. Each reload gets the next number, while the built-in
     * fallback uses 0.
     */
    private static int versions;

    private ContentRegistry() {
    }

    /**
     * The current content. Before the first data reload this is the built-in content alone;
     * afterwards it is the content of the latest reload.
     */
    public static SoulContent get() {
        // This reads the volatile field once so the null check and the return see the same
        // instance.
        SoulContent content = current;
        if (content == null) {
            // Two callers racing here may each build the fallback. Either result is equivalent, so
            // the last write is harmless.
            SoulContent.Builder builder = DemoContent.withBuiltIns(new SoulContent.Builder());
            builder.maps.put(DemoContent.DEMO_MAP_ID, DemoContent.demoMap());
            content = builder.build(0);
            current = content;
        }
        return content;
    }

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The listener captures this reload's registry access, so codecs that resolve registry
        // entries see the current registries.
        event.addListener(new Listener(event.getRegistryAccess()));
    }

    /**
     * Resolves a structure id to a template - built-in demo templates first, then the level's
     * structure manager.
     */
    public static Optional<StructureTemplate> template(ServerLevel level, ResourceLocation id) {
        // Built-in demo ids are checked first, so they take priority over a structure of the same
        // id in the level.
        Optional<StructureTemplate> builtIn = DemoContent.template(level, id);
        if (builtIn.isPresent()) {
            return builtIn;
        }
        return level.getStructureManager().get(id);
    }

    private static final class Listener extends SimplePreparableReloadListener<SoulContent> {

        private final RegistryAccess registryAccess;

        private Listener(RegistryAccess registryAccess) {
            this.registryAccess = registryAccess;
        }

        @Override
        protected SoulContent prepare(ResourceManager resources, ProfilerFiller profiler) {
            // RegistryOps are needed for codecs such as Attribute.CODEC, which look up registry
            // holders.
            DynamicOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registryAccess);
            SoulContent.Builder builder = new SoulContent.Builder();
            // Built-ins first: a datapack file with the same id overrides them.
            DemoContent.withBuiltIns(builder);

            // putAll runs after the built-ins, so a pack file with the same id replaces a built-in
            // entry.
            builder.locations.putAll(load(resources, "location", LocationDef.CODEC, ops, LocationDef::withId));
            builder.pools.putAll(load(resources, "enemy_pool", EnemyPoolDef.CODEC, ops, EnemyPoolDef::withId));
            builder.bosses.putAll(load(resources, "boss", BossDef.CODEC, ops, BossDef::withId));
            builder.kits.putAll(load(resources, "kit", KitDef.CODEC, ops, KitDef::withId));
            builder.classes.putAll(load(resources, "class", ClassDef.CODEC, ops, ClassDef::withId));
            builder.shops.putAll(load(resources, "shop", ShopDef.CODEC, ops, ShopDef::withId));

            Map<ResourceLocation, MapDef> maps = load(resources, "map", MapDef.CODEC, ops, MapDef::withId);
            for (MapDef map : maps.values()) {
                // Each map's cell keys come from scanning the structure files that actually exist,
                // not from the map file itself.
                builder.maps.put(map.id(), map.withCells(scanCells(resources, map.cells())));
            }
            // The demo map is added only when no pack defines any map. One pack map is enough to
            // hide it.
            if (maps.isEmpty()) {
                builder.maps.put(DemoContent.DEMO_MAP_ID, DemoContent.demoMap());
            }
            // prepare may run off the main thread, so the content is only built here and gets
            // published in apply.
            return builder.build(++versions);
        }

        @Override
        protected void apply(SoulContent content, ResourceManager resources, ProfilerFiller profiler) {
            // Swapping the reference makes the whole new content set visible at once.
            current = content;
            LOGGER.info("SoulLeveling content: {} maps, {} locations, {} enemy pools, {} bosses, {} kits, {} classes, {} shops.",
                    content.maps().size(), content.locations().size(), content.pools().size(),
                    content.bosses().size(), content.kits().size(), content.classes().size(),
                    content.shops().size());
        }
    }

    private static <T> Map<ResourceLocation, T> load(ResourceManager resources, String folder,
                                                     Codec<T> codec, DynamicOps<JsonElement> ops,
                                                     java.util.function.BiFunction<T, ResourceLocation, T> withId) {
        // The converter maps data/<ns>/soulleveling/<folder>/<path>.json to the id <ns>:<path>.
        FileToIdConverter converter = FileToIdConverter.json(ROOT + folder);
        // A LinkedHashMap keeps the listing order of the resource manager.
        Map<ResourceLocation, T> result = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> entry : converter.listMatchingResources(resources).entrySet()) {
            ResourceLocation id = converter.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                // resultOrPartial logs the error. With a partial result, a repaired value is still
                // stored, while with no result the file is skipped. The id always comes from the
                // path.
                codec.parse(ops, json)
                        .resultOrPartial(error -> LOGGER.error("SoulLeveling: bad {} '{}': {}", folder, id, error))
                        .ifPresent(value -> result.put(id, withId.apply(value, id)));
            } catch (Exception exception) {
                // Any I/O or JSON syntax failure skips only this file. The loop continues with the
                // rest.
                LOGGER.error("SoulLeveling: could not read {} '{}'", folder, id, exception);
            }
        }
        return result;
    }

    /**
     * Every cell template packed for a map, by grid key.
     *
     * <p>Only templates in the namespace of {@code cells} count; files from other namespaces
     * under the same folder are ignored.
     */
    private static Set<Long> scanCells(ResourceManager resources, ResourceLocation cells) {
        Set<Long> keys = new HashSet<>();
        String folder = "structure/" + cells.getPath();
        // The .nbt filter is applied to the path. Namespaces are filtered below because
        // listResources covers every namespace.
        resources.listResources(folder, file -> file.getPath().endsWith(".nbt")).keySet().forEach(file -> {
            if (!file.getNamespace().equals(cells.getNamespace())) {
                return;
            }
            String path = file.getPath();
            // This strips the folders and the .nbt suffix. For example, structure/maps/a/3_4.nbt
            // gives the name 3_4.
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".nbt".length());
            // Names that MapDef.parseCellName rejects are silently left out of the key set.
            MapDef.parseCellName(name).ifPresent(keys::add);
        });
        return keys;
    }
}
