package net.dorrarex.soulleveling.editor;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.editor.spec.IdRules;
import net.dorrarex.soulleveling.network.c2s.EditorSavePoolPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPoolDetailPayload;

import org.slf4j.Logger;

/**
 * Enemy-pool authoring: reading a pool for the detail screen and persisting one
 * from the GUI. Turns a parsed {@link EditorSavePoolPayload} into a
 * {@link EnemyPoolDef} and writes it where {@link ContentPack} says to.
 */
final class PoolTools {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FOLDER = "soulleveling/enemy_pool";
    /** NBT previews are capped at this many characters. */
    private static final int NBT_PREVIEW = 1000;
    /** Editable weight range. */
    static final int MIN_WEIGHT = 1;
    static final int MAX_WEIGHT = 1000;
    /** Per-entry multiplier range. */
    static final double MIN_MULTIPLIER = 0.05;
    static final double MAX_MULTIPLIER = 100.0;

    /** Outcome of a save/delete. */
    record Result(boolean ok, String key, List<String> args) {}

    private PoolTools() {}

    /** {@code true} when the pool has a file in the content pack's enemy pool folder. */
    static boolean inContentPack(MinecraftServer server, ResourceLocation id) {
        return ContentPack.exists(server, id, FOLDER, ".json");
    }

    /** The detail payload for one pool. */
    static EditorPoolDetailPayload detail(MinecraftServer server, EnemyPoolDef pool) {
        List<EditorPoolDetailPayload.Entry> entries = new ArrayList<>();
        for (EnemyPoolDef.Entry entry : pool.entries()) {
            String nbt = entry.nbt().map(CompoundTag::toString).orElse("");
            if (nbt.length() > NBT_PREVIEW) {
                // Previews over 1000 characters are cut to the first 1000 plus an ellipsis. This
                // is for display only and never affects saved data.
                nbt = nbt.substring(0, NBT_PREVIEW) + "…";
            }
            entries.add(new EditorPoolDetailPayload.Entry(entry.entity().toString(), entry.weight(),
                    entry.health(), entry.damage(), entry.souls(), nbt));
        }
        return new EditorPoolDetailPayload(pool.id().toString(), inContentPack(server, pool.id()),
                pool.eliteChance(), entries);
    }

    /** Whether {@code id} is a registered entity type with default attributes. */
    static boolean isLiving(ResourceLocation id) {
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id);
        return type.isPresent() && DefaultAttributes.hasSupplier(type.get());
    }

    /**
     * Validates and persists the form: id syntax, a non-empty pool, registered
     * living entities and weight/multiplier/elite ranges.
     */
    static Result save(MinecraftServer server, EditorSavePoolPayload form) {
        String idText = IdRules.normalizeId(form.id());
        ResourceLocation id = ResourceLocation.tryParse(idText);
        // The id must both parse and pass IdRules.isWritableId, or nothing is written.
        if (id == null || !IdRules.isWritableId(idText)) {
            return fail("bad_id", form.id());
        }
        if (form.entries().isEmpty()) {
            return fail("pool_empty", id.toString());
        }
        if (form.eliteChance() < 0.0 || form.eliteChance() > 1.0) {
            return fail("bad_field", "elite_chance");
        }
        boolean inPack = inContentPack(server, id);
        // Refuses to shadow a pool loaded from elsewhere, such as another datapack, with a new
        // pack file.
        if (!inPack && ContentRegistry.get().pool(id).isPresent()) {
            return fail("pool_elsewhere", id.toString());
        }
        // Overwriting an existing pack file needs explicit consent from the form.
        if (inPack && !form.overwrite()) {
            return fail("pool_exists", id.toString());
        }
        // NBT is carried over only from the source pool's entry nbtFrom, and only
        // while that entry still has the same entity.
        Optional<EnemyPoolDef> source = Optional.ofNullable(
                ResourceLocation.tryParse(IdRules.normalizeId(form.source()))).flatMap(ContentRegistry.get()::pool);
        List<EnemyPoolDef.Entry> entries = new ArrayList<>();
        for (EditorSavePoolPayload.Entry row : form.entries()) {
            ResourceLocation entity = ResourceLocation.tryParse(IdRules.normalizeId(row.entity()));
            // Each row is checked in order, and the first failure aborts the whole save before any
            // file is touched.
            if (entity == null || !IdRules.isValidId(entity.toString())) {
                return fail("bad_id", row.entity());
            }
            if (!BuiltInRegistries.ENTITY_TYPE.containsKey(entity)) {
                return fail("unknown_entity", entity.toString());
            }
            if (!isLiving(entity)) {
                return fail("not_living", entity.toString());
            }
            if (row.weight() < MIN_WEIGHT || row.weight() > MAX_WEIGHT) {
                return fail("bad_field", "weight");
            }
            if (!multiplier(row.health()) || !multiplier(row.damage()) || !multiplier(row.souls())) {
                return fail("bad_field", "multiplier");
            }
            Optional<CompoundTag> nbt = source
                    .filter(pool -> row.nbtFrom() >= 0 && row.nbtFrom() < pool.entries().size())
                    .map(pool -> pool.entries().get(row.nbtFrom()))
                    .filter(copied -> copied.entity().equals(entity))
                    .flatMap(EnemyPoolDef.Entry::nbt);
            entries.add(new EnemyPoolDef.Entry(entity, row.weight(), nbt,
                    round(row.health()), round(row.damage()), round(row.souls())));
        }
        EnemyPoolDef pool = new EnemyPoolDef(id, List.copyOf(entries), round(form.eliteChance()));
        try {
            ContentPack.ensurePackMeta(server);
            JsonElement json = EnemyPoolDef.CODEC.encodeStart(JsonOps.INSTANCE, pool)
                    .getOrThrow();
            ContentPack.writeJson(ContentPack.resolveData(server, id, FOLDER, ".json"), json);
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("SoulLeveling: could not save enemy pool {}", id, exception);
            return fail("save_failed", id.toString());
        }
        // Reload runs only after a successful write, so the registry picks up the new file.
        ContentPack.reload(server, null);
        return new Result(true, "gui.soulleveling.editor.status.pool_saved",
                List.of(id.toString(), Integer.toString(entries.size())));
    }

    /** Deletes the pack file for {@code id} — refused for pools outside the content pack. */
    static Result delete(MinecraftServer server, ResourceLocation id) {
        if (!inContentPack(server, id)) {
            return fail("pool_not_in_pack", id.toString());
        }
        try {
            // deleteIfExists does not fail if the file vanished after the inContentPack check.
            Files.deleteIfExists(ContentPack.resolveData(server, id, FOLDER, ".json"));
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("SoulLeveling: could not delete enemy pool {}", id, exception);
            return fail("save_failed", id.toString());
        }
        ContentPack.reload(server, null);
        return new Result(true, "gui.soulleveling.editor.status.pool_deleted", List.of(id.toString()));
    }

    private static boolean multiplier(double value) {
        return value >= MIN_MULTIPLIER && value <= MAX_MULTIPLIER;
    }

    /** Rounds to two decimals — no binary-float noise in saved files. */
    private static double round(double value) {
        // For example, 1.234 becomes round(123.4) = 123, which is then 1.23.
        return Math.round(value * 100.0) / 100.0;
    }

    private static Result fail(String key, String arg) {
        return new Result(false, "gui.soulleveling.editor.status." + key, List.of(arg));
    }
}
