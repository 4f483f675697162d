/*
 * Finds and writes the world-local datapack that editor exports go into, and reloads the server's
 * packs so the new files take effect. `resolveData` maps a resource id to a file inside the pack
 * and rejects any id whose path would escape the pack root; `exists` builds on it.
 * `ensurePackMeta` and `writeJson` create the needed directories before writing pretty-printed
 * UTF-8 JSON. `reload` rescans, adds this pack to the selection if it is missing, reloads, then
 * tells `EditorService` the content changed.
 */
package net.dorrarex.soulleveling.editor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.SharedConstants;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.ReloadCommand;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.level.storage.LevelResource;
import net.dorrarex.soulleveling.editor.spec.IdRules;

/**
 * The writable datapack the editor exports into: {@code <world>/datapacks/soulleveling_content},
 * with a generated {@code pack.mcmeta}.
 */
public final class ContentPack {
    public static final String FOLDER = "soulleveling_content";
    /**
     * HTML escaping is off so characters such as < > & and = are written literally in the exported
     * JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private ContentPack() {
    }

    public static Path root(MinecraftServer server) {
        // Normalised to an absolute path so the `startsWith` containment check in `resolveData`
        // compares like with like.
        return server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(FOLDER).toAbsolutePath().normalize();
    }

    /** Where data/<ns>/<folder>/<path><extension> would live, with safety checks on the ids. */
    public static Path resolveData(MinecraftServer server, ResourceLocation id,
            String folder, String extension) {
        // First check: both id parts must pass `IdRules` before any path is built.
        if (!IdRules.isSafePath(id.getPath()) || !IdRules.isSafePath(id.getNamespace())) {
            throw new IllegalArgumentException("Unsafe id " + id);
        }
        Path root = root(server);
        // Example: id soulleveling:maps/a, folder soulleveling/map, extension .json resolves to
        // <root>/data/soulleveling/soulleveling/map/maps/a.json.
        Path target = root.resolve("data").resolve(id.getNamespace()).resolve(folder)
                .resolve(id.getPath().replace('/', File.separatorChar) + extension)
                .toAbsolutePath().normalize();
        // Second check, after normalisation: a target that `..` segments or separators move
        // outside the pack root is refused.
        if (!target.startsWith(root)) {
            throw new IllegalArgumentException("Id " + id + " leaves the content pack");
        }
        return target;
    }

    public static boolean exists(MinecraftServer server, ResourceLocation id,
            String folder, String extension) {
        try {
            return Files.exists(resolveData(server, id, folder, extension));
        } catch (IllegalArgumentException invalid) {
            // An unsafe id is reported as "not present" instead of throwing, so callers building
            // catalogs never fail on it.
            return false;
        }
    }

    /** Writes pack.mcmeta if it is missing. */
    public static void ensurePackMeta(MinecraftServer server) throws IOException {
        Path meta = root(server).resolve("pack.mcmeta");
        // An existing pack.mcmeta is left untouched, so its pack_format and description are never
        // updated here.
        if (Files.exists(meta)) {
            return;
        }
        JsonObject pack = new JsonObject();
        // The format number comes from the running game version's server-data pack version.
        pack.addProperty("pack_format",
                SharedConstants.getCurrentVersion().getPackVersion(PackType.SERVER_DATA));
        pack.addProperty("description", "SoulLeveling: Limveld maps and content");
        JsonObject root = new JsonObject();
        root.add("pack", pack);
        Files.createDirectories(meta.getParent());
        Files.writeString(meta, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    public static void writeJson(Path file, JsonElement json) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
    }

    /**
     * Rescans packs, selects the content pack if it is available, and reloads the selected packs.
     */
    public static void reload(MinecraftServer server, CommandSourceStack feedback) {
        PackRepository repository = server.getPackRepository();
        // Rescanning first makes a freshly created pack folder visible in the available ids before
        // the selection check.
        repository.reload();
        List<String> ids = new ArrayList<>(repository.getSelectedIds());
        String own = "file/" + FOLDER;
        // The pack is added only when it is unselected and also actually available, so a missing
        // folder does not put an unknown id in the list.
        if (!ids.contains(own) && repository.getAvailableIds().contains(own)) {
            ids.add(own);
        }
        // With no feedback source, reload messages go to the server's own command source.
        ReloadCommand.reloadPacks(ids, feedback != null ? feedback : server.createCommandSourceStack());
        EditorService.broadcastContentReloaded(server);
    }
}
