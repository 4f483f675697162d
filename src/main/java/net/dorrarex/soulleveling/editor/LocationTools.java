/*
 * Server-side editor tools for locations: placing a random structure of a location at the player
 * and spawning test creatures, inspecting each structure's data markers, listing structure
 * templates, and saving an editor form into the content pack. place looks up the location in
 * ContentRegistry, hands a template to LocationPlacer, then passes each resulting spawn point to
 * spawnTestCreatures. save normalizes and validates the form, checks which source owns the id,
 * optionally copies generated structure files, encodes with LocationDef.CODEC, writes JSON and
 * then reloads. generatedFile is shared by inspect, listStructures and copyGenerated to find a
 * structure's .nbt under the world's generated directory.
 */
package net.dorrarex.soulleveling.editor;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.LevelResource;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.content.LocationDef;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.demo.DemoContent;
import net.dorrarex.soulleveling.editor.spec.IdRules;
import net.dorrarex.soulleveling.editor.spec.MarkerSpecs;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.layout.WeightedPicker;
import net.dorrarex.soulleveling.network.c2s.EditorSaveLocationPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLocationDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStructureListPayload;
import net.dorrarex.soulleveling.run.LocationInstance;
import net.dorrarex.soulleveling.run.LocationPlacer;

import org.slf4j.Logger;

/**
 * 編輯器的location工具:於玩家位置佈置並刷測試生物、結構檢視(標記統計與問題)、
 * 內容包存檔、結構清單(demo#templateIds ∪ 伺服器結構)。
 */
final class LocationTools {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** 內容包中location定義的資料夾。 */
    private static final String FOLDER = "soulleveling/location";
    /**
     * Caps only the server-scanned template ids in listStructures; demo ids are always added
     * before the cap applies.
     */
    private static final int MAX_STRUCTURE_LIST = 4096;

    /**
     * Both results carry a translation key plus its arguments, so the client can render the
     * message.
     */
    record PlaceResult(boolean ok, String key, List<String> args) {}
    record SaveResult(boolean ok, String key, List<String> args) {}

    private LocationTools() {}

    /** 隨機取一個結構佈置於玩家當前位置,並於各生成點刷測試生物。 */
    static PlaceResult place(ServerPlayer player, ResourceLocation id, int rotationDegrees) {
        ServerLevel level = player.serverLevel();
        SoulContent content = ContentRegistry.get();
        var location = content.location(id);
        // A missing location and a location with no structures both report unknown_location.
        if (location.isEmpty() || location.get().structures().isEmpty()) {
            return new PlaceResult(false, "message.soulleveling.editor.unknown_location", List.of(id.toString()));
        }
        ResourceLocation structure = location.get().structures()
                .get(level.random.nextInt(location.get().structures().size()));
        Optional<StructureTemplate> template = ContentRegistry.template(level, structure);
        if (template.isEmpty()) {
            return new PlaceResult(false, "message.soulleveling.validate.missing_structure",
                    List.of(id.toString(), structure.toString()));
        }
        // Integer division truncates before floorMod maps the result into 0..3, e.g. 270 gives 3,
        // -90 gives -1 and then 3, and 45 gives 0.
        LocationPlacer.Placed placed = LocationPlacer.place(level, template.get(), player.blockPosition(),
                LocationPlacer.rotation(Math.floorMod(rotationDegrees / 90, 4)), null, level.random);
        // Creature choice uses a fresh java.util.Random, while structure choice and placement use
        // the level's random.
        Random random = new Random();
        int spawned = 0;
        for (LocationInstance.SpawnPoint point : placed.points()) {
            spawned += spawnTestCreatures(level, content, point, random);
        }
        // The arguments are, in order: location id, spawn point count, creatures actually added,
        // and graces granted on clear.
        return new PlaceResult(true, "message.soulleveling.editor.location_placed",
                List.of(id.toString(), Integer.toString(placed.points().size()), Integer.toString(spawned),
                        Integer.toString(placed.gracesOnClear().size())));
    }

    /**
     * Returns how many entities were actually added at one spawn point, which can be fewer than
     * requested when createLiving yields null.
     */
    private static int spawnTestCreatures(ServerLevel level, SoulContent content, LocationInstance.SpawnPoint point,
                                          Random random) {
        // A boss point with a reference uses that boss directly; otherwise it makes a weighted
        // pick among bosses sharing any tag with the point, or among all bosses when the point has
        // no tags.
        if (point.boss()) {
            Optional<BossDef> boss = point.reference() != null ? content.boss(point.reference())
                    : Optional.ofNullable(WeightedPicker.pick(content.bosses().stream()
                    .filter(candidate -> point.tags().isEmpty()
                            || candidate.tags().stream().anyMatch(point.tags()::contains)).toList(),
                    BossDef::weight, random));
            // An unknown referenced boss or an empty pick adds nothing and counts 0.
            return boss.map(def -> add(level, ExpeditionSpawner.createLiving(level, def.entity(), def.nbt(), point.pos())))
                    .orElse(0);
        }
        // Non-boss points treat the reference as an enemy pool id; an unknown or empty pool spawns
        // nothing.
        Optional<EnemyPoolDef> pool = content.pool(point.reference());
        if (pool.isEmpty() || pool.get().entries().isEmpty()) {
            return 0;
        }
        // The count is drawn once per point, and each creature then gets its own weighted entry
        // pick, so one point can mix entity types.
        int count = point.count().pick(random);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            EnemyPoolDef.Entry entry = WeightedPicker.pick(pool.get().entries(), EnemyPoolDef.Entry::weight, random);
            spawned += add(level, ExpeditionSpawner.createLiving(level, entry.entity(), entry.nbt(), point.pos()));
        }
        return spawned;
    }

    /**
     * Adds the entity together with its passengers; a null entity counts 0 so callers can sum
     * results directly.
     */
    private static int add(ServerLevel level, LivingEntity living) {
        if (living == null) {
            return 0;
        }
        level.addFreshEntityWithPassengers(living);
        return 1;
    }

    /**
     * Builds one StructureInfo per structure of the location, in list order. The generated flag
     * reflects a file in the world's generated directory, independent of whether the template
     * itself loads.
     */
    static List<EditorLocationDetailPayload.StructureInfo> inspect(ServerLevel level, LocationDef location) {
        SoulContent content = ContentRegistry.get();
        List<EditorLocationDetailPayload.StructureInfo> result = new ArrayList<>();
        for (ResourceLocation structure : location.structures()) {
            boolean generated = generatedFile(level.getServer(), structure)
                    .map(Files::exists).orElse(false);
            Optional<StructureTemplate> template = ContentRegistry.template(level, structure);
            if (template.isEmpty()) {
                // An unloadable template still gets an entry, marked not found, with zero size and
                // empty counts and problems.
                result.add(new EditorLocationDetailPayload.StructureInfo(structure.toString(),
                        false, generated, 0, 0, 0, List.of(), List.of()));
                continue;
            }
            // A TreeMap keeps the per-type counts sorted alphabetically in the output.
            Map<String, Integer> counts = new TreeMap<>();
            List<String> problems = new ArrayList<>();
            // Only structure blocks are scanned, with default settings at the origin, so reported
            // positions are relative to the template.
            for (var info : template.get().filterBlocks(
                    BlockPos.ZERO, new StructurePlaceSettings(), Blocks.STRUCTURE_BLOCK)) {
                Optional<Marker> marker = LocationPlacer.dataMarker(info.nbt());
                if (marker.isEmpty()) {
                    continue;
                }
                // Every recognized data marker is counted, including unknown types, before its
                // references are checked.
                counts.merge(marker.get().type(), 1, Integer::sum);
                String where = info.pos().toShortString();
                switch (marker.get().type()) {
                    case "enemy" -> {
                        Optional<ResourceLocation> pool = marker.get().param("pool").map(ResourceLocation::tryParse);
                        // A problem is recorded when the pool parameter is absent, cannot be
                        // parsed, or names no registered pool.
                        if (pool.isEmpty() || content.pool(pool.get()).isEmpty()) {
                            problems.add("pool " + marker.get().param("pool", "?") + " @ " + where);
                        }
                    }
                    case "boss" -> {
                        Optional<ResourceLocation> id = marker.get().param("id").map(ResourceLocation::tryParse);
                        Set<String> tags = marker.get().tags();
                        // This mirrors the boss choice in spawnTestCreatures: a tag-only marker
                        // resolves if any boss shares a tag, or if any boss exists at all when the
                        // marker has no tags, so an empty boss list always fails.
                        boolean resolved = id.isPresent() ? content.boss(id.get()).isPresent()
                                : content.bosses().stream().anyMatch(boss -> tags.isEmpty()
                                || boss.tags().stream().anyMatch(tags::contains));
                        if (!resolved) {
                            problems.add("boss " + id.map(ResourceLocation::toString).orElse("tags=" + tags) + " @ " + where);
                        }
                    }
                    case "merchant" -> {
                        Optional<ResourceLocation> shop = marker.get().param("stock").map(ResourceLocation::tryParse);
                        if (shop.isEmpty() || content.shop(shop.get()).isEmpty()) {
                            problems.add("shop " + marker.get().param("stock", "?") + " @ " + where);
                        }
                    }
                    // These marker types carry no references to check.
                    case "loot", "grace", "altar", "anchor" -> {
                    }
                    // Unrecognized marker types are listed as problems together with their full
                    // text.
                    default -> problems.add("? '" + marker.get() + "' @ " + where);
                }
            }
            List<String> countText = new ArrayList<>();
            counts.forEach((type, count) -> countText.add(type + "=" + count));
            Vec3i size = template.get().getSize();
            result.add(new EditorLocationDetailPayload.StructureInfo(structure.toString(), true, generated,
                    size.getX(), size.getY(), size.getZ(), countText, problems));
        }
        return result;
    }

    /** demo#templateIds ∪ 伺服器結構掃描(後者排除格圖鍵)。 */
    static List<EditorStructureListPayload.StructureRef> listStructures(MinecraftServer server) {
        Set<ResourceLocation> ids = new LinkedHashSet<>(DemoContent.templateIds());
        server.getStructureManager().listTemplates()
                .filter(id -> MapDef.parseCellName(id.getPath().substring(id.getPath().lastIndexOf('/') + 1)).isEmpty())
                .sorted().limit(MAX_STRUCTURE_LIST).forEach(ids::add);
        List<EditorStructureListPayload.StructureRef> refs = new ArrayList<>();
        for (ResourceLocation id : ids) {
            boolean generated = generatedFile(server, id).map(Files::exists).orElse(false);
            refs.add(new EditorStructureListPayload.StructureRef(id.toString(), generated));
        }
        return refs;
    }

    static boolean inContentPack(MinecraftServer server, ResourceLocation id) {
        return ContentPack.exists(server, id, FOLDER, ".json");
    }

    /**
     * Checks run in a fixed order (id, fields, owning source, overwrite flag, structure ids), and
     * the first failure is returned before any file is touched.
     */
    static SaveResult save(MinecraftServer server, EditorSaveLocationPayload form) {
        ResourceLocation id;
        {
            // The id is normalized before parsing, and the writability rule is applied to the
            // normalized text rather than to the raw input.
            String idText = IdRules.normalizeId(form.id());
            id = ResourceLocation.tryParse(idText);
            if (id == null || !IdRules.isWritableId(idText)) {
                return fail("bad_id", form.id());
            }
        }
        Optional<String> invalid = validate(form);
        if (invalid.isPresent()) {
            return fail("bad_field", invalid.get());
        }
        boolean inPack = inContentPack(server, id);
        // A location registered while absent from the pack belongs to another source, so it is not
        // shadowed.
        if (!inPack && ContentRegistry.get().location(id).isPresent()) {
            // 已由內容包以外的來源登錄:不寫入。
            return fail("location_elsewhere", id.toString());
        }
        // Replacing an existing pack file requires the form's overwrite flag.
        if (inPack && !form.overwrite()) {
            return fail("location_exists", id.toString());
        }
        List<ResourceLocation> structures = new ArrayList<>();
        for (String structure : form.structures()) {
            // Structures pass validate as raw strings but are normalized again here, so a parse
            // failure still aborts the save.
            ResourceLocation parsed = ResourceLocation.tryParse(IdRules.normalizeId(structure));
            if (parsed == null) {
                return fail("bad_id", structure);
            }
            structures.add(parsed);
        }
        // Duplicate tags collapse while their form order is kept.
        Set<String> tags = new LinkedHashSet<>(form.tags());
        LocationDef location = new LocationDef(id, List.copyOf(structures), form.size(), tags, form.weight(),
                form.maxPerRun(), form.rotate(), form.yOffset(), form.activationRadius(), form.clearSouls(),
                form.icon(), form.name().isBlank() ? Optional.empty() : Optional.of(form.name().trim()));
        int copied = 0;
        // Pack metadata is ensured before anything is written, and generated structures are copied
        // before the JSON. Any failure logs the error, skips the reload and returns save_failed,
        // leaving files already copied in place.
        try {
            ContentPack.ensurePackMeta(server);
            if (form.copyGenerated()) {
                copied = copyGenerated(server, structures);
            }
            JsonElement json = LocationDef.CODEC
                    .encodeStart(JsonOps.INSTANCE, location).getOrThrow();
            ContentPack.writeJson(ContentPack.resolveData(server, id, FOLDER, ".json"), json);
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("SoulLeveling: could not save location {}", id, exception);
            return fail("save_failed", id.toString());
        }
        // The reload happens only after a successful write, so the registry picks up the new
        // definition.
        ContentPack.reload(server, null);
        return new SaveResult(true, "gui.soulleveling.editor.status.location_saved",
                List.of(id.toString(), Integer.toString(copied)));
    }

    /**
     * Returns the name of the first failing field in check order, or empty when every check
     * passes; all bounds are inclusive.
     */
    private static Optional<String> validate(EditorSaveLocationPayload form) {
        if (!MarkerSpecs.SIZES.contains(form.size())) {
            return Optional.of("size");
        }
        if (!MarkerSpecs.LOCATION_ICONS.contains(form.icon())) {
            return Optional.of("icon");
        }
        // An empty structure list is rejected, so every saved location has at least one structure
        // to place.
        if (form.structures().isEmpty() || form.structures().stream().anyMatch(s -> !IdRules.isValidId(s))) {
            return Optional.of("structures");
        }
        if (form.tags().stream().anyMatch(tag -> !IdRules.isValidTag(tag))) {
            return Optional.of("tags");
        }
        if (form.weight() < 0 || form.weight() > 1000) {
            return Optional.of("weight");
        }
        if (form.maxPerRun() < 0 || form.maxPerRun() > 64) {
            return Optional.of("max_per_run");
        }
        if (form.yOffset() < -64 || form.yOffset() > 64) {
            return Optional.of("y_offset");
        }
        if (form.activationRadius() < 4 || form.activationRadius() > 256) {
            return Optional.of("activation_radius");
        }
        // The lower bound of -1 is accepted alongside zero and positive values.
        if (form.clearSouls() < -1 || form.clearSouls() > 10_000_000) {
            return Optional.of("clear_souls");
        }
        // Names longer than 128 characters, or containing the section sign that Minecraft uses for
        // formatting codes, are rejected.
        return form.name().length() > 128 || form.name().indexOf('\u00a7') >= 0
                ? Optional.of("name") : Optional.empty();
    }

    /**
     * Copies each structure's existing generated file into the pack's structure folder, replacing
     * earlier copies; structures without a generated file are skipped. An IOException stops the
     * loop, leaving earlier copies in place.
     */
    private static int copyGenerated(MinecraftServer server, List<ResourceLocation> structures)
            throws IOException {
        int copied = 0;
        for (ResourceLocation structure : structures) {
            Optional<Path> source = generatedFile(server, structure)
                    .filter(Files::exists);
            if (source.isEmpty()) {
                continue;
            }
            Path target = ContentPack.resolveData(server, structure, "structure", ".nbt");
            Files.createDirectories(target.getParent());
            Files.copy(source.get(), target, StandardCopyOption.REPLACE_EXISTING);
            copied++;
        }
        return copied;
    }

    /**
     * Maps an id such as demo:rooms/hall to root/demo/structures/rooms/hall.nbt under the world's
     * generated directory. The path is returned whether or not the file exists, so callers check
     * Files.exists themselves.
     */
    private static Optional<Path> generatedFile(MinecraftServer server, ResourceLocation id) {
        if (!IdRules.isSafePath(id.getPath())) {
            return Optional.empty();
        }
        Path root = server.getWorldPath(LevelResource.GENERATED_DIR).toAbsolutePath().normalize();
        Path file = root.resolve(id.getNamespace()).resolve("structures")
                .resolve(id.getPath().replace('/', File.separatorChar) + ".nbt").normalize();
        // After normalization, any path that would leave the root is refused, on top of the
        // isSafePath check.
        return file.startsWith(root) ? Optional.of(file) : Optional.empty();
    }

    /**
     * Prefixes the short key into the editor status namespace and carries one argument for
     * display.
     */
    private static SaveResult fail(String key, String arg) {
        return new SaveResult(false, "gui.soulleveling.editor.status." + key, List.of(arg));
    }
}
