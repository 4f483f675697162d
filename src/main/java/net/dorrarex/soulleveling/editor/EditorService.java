/*
 * Answers the editor's client requests on the server. Each on* handler checks its request, calls
 * the catalogue builder, marker writer, map exporter, preview manager or location and pool tools,
 * and replies to the same player. Failures and notices go through status(), which puts the shared
 * translation-key prefix in front of a short key. Per-player state lives in EditorSessions:
 * onExport sets the exporting flag once a job is accepted, and onPreview sets the preview-watch
 * flag that tick() then polls. clearAll() resets sessions, the catalogue cache, the exporter state
 * and the tick counter together.
 */
package net.dorrarex.soulleveling.editor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.content.LocationDef;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.editor.spec.IdRules;
import net.dorrarex.soulleveling.editor.spec.RegionMath;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.layout.LayoutPlanner;
import net.dorrarex.soulleveling.network.c2s.EditorCatalogRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorExportRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorLocationRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorMapRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorMarkerEditPayload;
import net.dorrarex.soulleveling.network.c2s.EditorPoolRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorPreviewRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorSaveLocationPayload;
import net.dorrarex.soulleveling.network.c2s.EditorSavePoolPayload;
import net.dorrarex.soulleveling.network.s2c.EditorCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLocationDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorMapDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorMarkerResultPayload;
import net.dorrarex.soulleveling.network.s2c.EditorOpenPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPreviewStatusPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStructureListPayload;
import net.dorrarex.soulleveling.network.s2c.EditorValidationPayload;

/**
 * Server-side dispatcher for Editor C2S packets.
 */
public final class EditorService {
    /**
     * Longest side a thumbnail aims for. detail() picks step = ceil(longest side / 64), so a
     * 200×100 minimap gets step 4 and becomes 50×25.
     */
    private static final int THUMB_SIZE = 64;
    /**
     * tick() only does work on every fifth call.
     */
    private static final int PREVIEW_TICK_INTERVAL = 5;

    /**
     * Static-only holder, never instantiated.
     */
    private EditorService() {
    }

    // --- catalogue ------------------------------------------------------------------------

    public static void onCatalogRequest(ServerPlayer player, EditorCatalogRequestPayload payload) {
        var catalog = EditorCatalogBuilder.build(player.getServer());
        // When the client already holds this catalogue version, only a small up-to-date reply is
        // sent instead of the full catalogue.
        send(player, payload.knownVersion() == catalog.version()
                ? EditorCatalogPayload.upToDate(catalog.version()) : catalog);
    }

    // --- markers ----------------------------------------------------------------------------

    public static void onMarkerEdit(ServerPlayer player, EditorMarkerEditPayload payload) {
        var pos = payload.pos();
        // The reach check comes before any world access. The rejection echoes requestId and pos so
        // the client can match it to its pending edit.
        if (!EditorAccess.inReach(player, pos)) {
            send(player, new EditorMarkerResultPayload(payload.requestId(), pos, false,
                    "gui.soulleveling.editor.status.too_far", ""));
            return;
        }
        // The delete flag decides the operation, and metadata is ignored for deletes.
        var result = payload.delete()
                ? MarkerWriter.delete(player.serverLevel(), pos)
                : MarkerWriter.write(player.serverLevel(), pos, payload.metadata());
        // The trimmed metadata is echoed only for a successful write. Deletes and failures send an
        // empty string.
        send(player, new EditorMarkerResultPayload(payload.requestId(), pos,
                result.success(), result.translationKey(),
                result.success() && !payload.delete() ? payload.metadata().trim() : ""));
    }

    // --- export -----------------------------------------------------------------------------

    public static void onExport(ServerPlayer player, EditorExportRequestPayload payload) {
        // The normalized id is used for parsing and for the writability check, but the error
        // reports the id exactly as the client sent it.
        String id = IdRules.normalizeId(payload.mapId());
        var resource = ResourceLocation.tryParse(id);
        if (resource == null || !IdRules.isWritableId(id)) {
            status(player, EditorStatusPayload.EXPORT, EditorStatusPayload.ERROR, "bad_id", payload.mapId());
            return;
        }
        var level = player.serverLevel();
        if (Limveld.is(level)) {
            status(player, EditorStatusPayload.EXPORT, EditorStatusPayload.ERROR, "in_limveld");
            return;
        }
        // The client's stated dimension must equal the full string id of the dimension the player
        // is actually in.
        if (!level.dimension().location().toString().equals(payload.dimension())) {
            status(player, EditorStatusPayload.EXPORT, EditorStatusPayload.ERROR, "other_dimension");
            return;
        }
        // The region is derived from the client's selection corners and checked here.
        var a = payload.a();
        var b = payload.b();
        // The snapped region is used only for the size and height checks. The exporter below
        // receives the raw corners a and b.
        var region = RegionMath.snap(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
        if (region.exceeds()) {
            status(player, EditorStatusPayload.EXPORT, EditorStatusPayload.ERROR, "region_too_big", Integer.toString(RegionMath.MAX_HORIZONTAL));
            return;
        }
        // maxY is rejected at maxBuildHeight itself because that bound is exclusive, while
        // minBuildHeight is the lowest valid y.
        if (region.minY() < level.getMinBuildHeight() || region.maxY() >= level.getMaxBuildHeight()) {
            status(player, EditorStatusPayload.EXPORT, EditorStatusPayload.ERROR, "out_of_world");
            return;
        }
        // Demo maps may be overwritten without asking; others need the overwrite flag.
        var existing = ContentRegistry.get().map(resource);
        // If the map is absent, is a demo, or overwrite is set, the export goes ahead. Otherwise
        // the client gets a warning naming the existing id.
        if (existing.isPresent() && !existing.get().demo() && !payload.overwrite()) {
            status(player, EditorStatusPayload.EXPORT, EditorStatusPayload.WARNING, "export_exists", resource.toString());
            return;
        }

        var session = EditorSessions.get(player);
        // Two exports are blocked: a second one from the same player, and a second one of the same
        // map id from anyone.
        if (session.exporting() || MapExporter.isRunning(resource)) {
            status(player, EditorStatusPayload.EXPORT, EditorStatusPayload.WARNING, "export_busy", resource.toString());
            return;
        }
        var exporter = new MapExporter(level, resource, a, b,
                new PlayerExportListener(player.getServer(), player.getUUID(), resource));
        // The exporting flag is set only when submit() accepts the job. A refusal from the
        // exporter itself reports as busy.
        if (exporter.submit()) {
            session.setExporting(true);
        } else {
            status(player, EditorStatusPayload.EXPORT, EditorStatusPayload.WARNING, "export_busy", resource.toString());
        }
    }

    // --- maps -------------------------------------------------------------------------------

    public static void onMapRequest(ServerPlayer player, EditorMapRequestPayload payload) {
        var content = ContentRegistry.get();
        var resource = ResourceLocation.tryParse(payload.mapId());
        // An unparsable id becomes an empty Optional, so malformed and unregistered ids both end
        // in unknown_map.
        var map = resource == null ? java.util.Optional.<MapDef>empty() : content.map(resource);
        if (map.isEmpty()) {
            status(player, EditorStatusPayload.GENERAL, EditorStatusPayload.ERROR, "unknown_map", payload.mapId());
            return;
        }
        // The kinds are full detail, thumbnail, validation, layout and unpack; any other kind
        // is ignored silently.
        switch (payload.kind()) {
            case EditorMapRequestPayload.DETAIL -> send(player, detail(map.get(), false));
            case EditorMapRequestPayload.THUMB -> send(player, detail(map.get(), true));
            case EditorMapRequestPayload.VALIDATE ->
                    send(player, validation(player.serverLevel(), content, map.get()));
            case EditorMapRequestPayload.LAYOUT ->
                    send(player, layout(content, map.get(), payload.seed()));
            case EditorMapRequestPayload.UNPACK -> unpack(player, map.get());
            default -> {
            }
        }
    }

    /** Starts unpacking the map at the player's position and reports the outcome. */
    public static void unpack(ServerPlayer player, MapDef map) {
        // An empty result means unpacking started. Otherwise the result holds the short status key
        // explaining the refusal.
        var refused = MapUnpacker.start(player.serverLevel(), player.position(), player, map);
        if (refused.isPresent()) {
            status(player, EditorStatusPayload.GENERAL, EditorStatusPayload.ERROR, refused.get(), map.id().toString());
        } else {
            // The info message carries the map id and its footprint as X×Z, without the height.
            status(player, EditorStatusPayload.GENERAL, EditorStatusPayload.INFO, "map_unpacking", map.id().toString(),
                    map.size().getX() + "×" + map.size().getZ());
        }
    }

    /**
     * Copies every step-th pixel in each direction into a new array, one byte per pixel and
     * row-major. step is 1 for full detail and the THUMB_SIZE-derived value for thumbnails. The
     * size fields always come from the map definition, even when no pixels are sent.
     */
    private static EditorMapDetailPayload detail(MapDef map, boolean thumbnailOnly) {
        int width = 0;
        int height = 0;
        byte[] pixels = new byte[0];
        if (map.minimap().isPresent()) {
            var minimap = map.minimap().get();
            int step = thumbnailOnly
                    ? Math.max(1, (int) Math.ceil(Math.max(minimap.width(), minimap.height()) / (double) THUMB_SIZE))
                    : 1;
            width = minimap.width() / step;
            height = minimap.height() / step;
            // Gives up on pixels when the output would exceed 1024×1024 entries, or when the
            // stored pixel array is shorter than width × height claims.
            if (width * height > 1048576
                    || minimap.pixels().length < minimap.width() * minimap.height()) {
                // Oversized or incomplete minimaps are sent without pixels; markers are still sent.
                width = 0;
                height = 0;
            } else {
                pixels = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Source index = (y·step)·sourceWidth + x·step. With step 4 and source
                        // width 200, output pixel (2,1) reads source index 808.
                        pixels[y * width + x] = minimap.pixels()[y * step * minimap.width() + x * step];
                    }
                }
            }
        }
        var markers = new ArrayList<EditorMapDetailPayload.MarkerPoint>();
        if (!thumbnailOnly) {// thumbnails carry no markers
            for (var marker : map.markers()) {
                markers.add(new EditorMapDetailPayload.MarkerPoint(marker.pos().getX(), marker.pos().getY(),
                        marker.pos().getZ(), marker.marker().toString()));
            }
        }
        return new EditorMapDetailPayload(map.id().toString(), thumbnailOnly,
                map.size().getX(), map.size().getY(), map.size().getZ(), map.minY(),
                width, height, pixels, markers);
    }

    /**
     * Severity and category travel as enum ordinals, so the client has to decode them with the
     * same enum order.
     */
    private static EditorValidationPayload validation(ServerLevel level, SoulContent content, MapDef map) {
        var report = MapValidator.report(level, content, map);
        var entries = new ArrayList<EditorValidationPayload.Entry>();
        for (var entry : report.entries()) {
            entries.add(new EditorValidationPayload.Entry(entry.severity().ordinal(),
                    entry.category().ordinal(), entry.key(), entry.args(), entry.markerIndex()));
        }
        return new EditorValidationPayload(map.id().toString(), report.problems(), entries);
    }

    /**
     * Runs the layout planner for the given seed and converts its result for display. Each filled
     * slot takes its display name and size from the registered location. If the location is
     * missing, it falls back to the raw location id and "medium".
     */
    private static EditorLayoutPayload layout(SoulContent content, MapDef map, long seed) {
        var layout = LayoutPlanner.plan(content.plannerInput(map), seed);
        var slots = new ArrayList<EditorLayoutPayload.Slot>();
        // Collects the marker indices the planner filled, so the unfilled slot markers can be
        // found below.
        var used = new HashSet<Integer>();
        for (var fill : layout.slots()) {
            used.add(fill.marker());
            var location = content.location(fill.location());
            slots.add(new EditorLayoutPayload.Slot(fill.marker(), fill.location(),
                    location.map(l -> l.displayName()).orElse(fill.location()),
                    location.map(l -> l.size()).orElse("medium"), fill.rotation()));
        }
        // Slot markers the planner left without a location.
        var unfilled = new ArrayList<Integer>();
        // Marker numbers are treated as indices into map.markers(). Only markers of type "slot"
        // that the planner did not use are listed as unfilled.
        for (int i = 0; i < map.markers().size(); i++) {
            if (map.markers().get(i).type().equals("slot") && !used.contains(i)) {
                unfilled.add(i);
            }
        }
        var bosses = new ArrayList<EditorLayoutPayload.BossPick>();
        // Event codes: 0 is the day-one night boss, 1 the day-two night boss, 2 the nightlord, and
        // 3 each field boss.
        addBoss(bosses, content, 0, layout.arenaDayOne(), layout.nightBossDayOne());
        addBoss(bosses, content, 1, layout.arenaDayTwo(), layout.nightBossDayTwo());
        addBoss(bosses, content, 2, layout.nightlordArena(), layout.nightlord());
        for (var field : layout.fieldBosses()) {
            addBoss(bosses, content, 3, field.marker(), field.boss());
        }
        return new EditorLayoutPayload(map.id().toString(), seed, layout.spawn(), layout.graces(), slots,
                unfilled, layout.arenaDayOne(), layout.arenaDayTwo(), layout.nightlordArena(), bosses);
    }

    private static void addBoss(List<EditorLayoutPayload.BossPick> bosses, SoulContent content,
                                int event, int marker, String id) {
        // A null boss id is sent as an empty string, but bossName still receives the original
        // null.
        bosses.add(new EditorLayoutPayload.BossPick(event, marker, id == null ? "" : id,
                EditorCatalogBuilder.bossName(content, id)));
    }

    // --- preview ----------------------------------------------------------------------------

    public static void onPreview(ServerPlayer player, EditorPreviewRequestPayload payload) {
        // This creates the session if it does not exist yet, including for a stop request.
        var session = EditorSessions.get(player);
        if (!payload.start()) {
            // Stopping with no preview running still clears the watch flag and sends IDLE after
            // the warning, so the client always returns to idle.
            if (!PreviewManager.cancel(player.createCommandSourceStack(), true)) {
                status(player, EditorStatusPayload.PREVIEW, EditorStatusPayload.WARNING, "no_preview");
            }
            session.setWatchPreview(false);
            send(player, EditorPreviewStatusPayload.IDLE);
            return;
        }
        var resource = ResourceLocation.tryParse(payload.mapId());
        if (resource == null || ContentRegistry.get().map(resource).isEmpty()) {
            status(player, EditorStatusPayload.PREVIEW, EditorStatusPayload.ERROR, "unknown_map", payload.mapId());
            return;
        }
        // Watching starts only after the preview manager accepts the start. From then on tick()
        // reports the preview's progress.
        if (!PreviewManager.start(player.createCommandSourceStack(), resource, payload.seed())) {
            status(player, EditorStatusPayload.PREVIEW, EditorStatusPayload.ERROR, "preview_busy");
            return;
        }
        session.setWatchPreview(true);
    }

    /** Polls watched previews every {@code PREVIEW_TICK_INTERVAL} ticks and reports changes. */
    public static void tick(MinecraftServer server) {
        // The counter is shared by all players, so every watched preview is polled on the same
        // ticks.
        if (++ticks % PREVIEW_TICK_INTERVAL != 0) {
            return;
        }
        // all() returns a snapshot, so changing a session's flags inside the loop does not disturb
        // the iteration.
        for (EditorSessions.Session session : EditorSessions.all()) {
            if (!session.watchPreview()) {
                continue;
            }
            var player = server.getPlayerList().getPlayer(session.owner());
            // Offline owners are skipped but keep watching, so polling resumes if the player comes
            // back while the session still exists.
            if (player == null) {
                continue;
            }
            var status = PreviewManager.status(session.owner());
            // When the preview has ended, the flag is cleared first so IDLE is sent only once.
            if (status.isEmpty()) {
                // The preview is gone: stop watching and tell the editor once.
                session.setWatchPreview(false);
                send(player, EditorPreviewStatusPayload.IDLE);
                continue;
            }
            // Stages are sent as numbers: reserving 1, building 2, ready 3.
            int stage = switch (status.get().stage()) {
                case RESERVING -> 1;
                case BUILDING -> 2;
                case READY -> 3;
            };
            // An update is sent only when the stage changes or progress moves by at least 0.01.
            if (session.previewChanged(stage, status.get().progress())) {
                send(player, new EditorPreviewStatusPayload(stage, status.get().mapId().toString(),
                        status.get().seed(), status.get().progress(),
                        status.get().instance(), status.get().landing()));
            }
        }
    }

    /**
     * Reset to zero by clearAll().
     */
    private static int ticks;

    // --- locations & pools --------------------------------------------------------------------

    public static void onLocationRequest(ServerPlayer player, EditorLocationRequestPayload payload) {
        // The structure list needs no location id, so it is answered before the id is parsed.
        if (payload.kind() == EditorLocationRequestPayload.STRUCTURES) {
            send(player, new EditorStructureListPayload(LocationTools.listStructures(player.getServer())));
            return;
        }
        var resource = ResourceLocation.tryParse(payload.locationId());
        var location = resource == null ? java.util.Optional.<LocationDef>empty()
                : ContentRegistry.get().location(resource);
        if (location.isEmpty()) {
            status(player, EditorStatusPayload.LOCATION, EditorStatusPayload.ERROR, "unknown_location", payload.locationId());
            return;
        }
        // Only the detail and place kinds act on a found location. Any other kind does nothing
        // after the lookup succeeds.
        if (payload.kind() == EditorLocationRequestPayload.DETAIL) {
            send(player, new EditorLocationDetailPayload(resource.toString(),
                    LocationTools.inspect(player.serverLevel(), location.get())));
        } else if (payload.kind() == EditorLocationRequestPayload.PLACE) {
            // Placement receives the parsed id, not the looked-up definition, along with the
            // client's rotation.
            var result = LocationTools.place(player, resource, payload.rotation());
            // The last argument is -1 here. broadcastContentReloaded puts the content version in
            // that position.
            send(player, new EditorStatusPayload(EditorStatusPayload.LOCATION,
                    result.ok() ? EditorStatusPayload.SUCCESS : EditorStatusPayload.ERROR,
                    result.key(), result.args(), -1));
        }
    }

    public static void onSaveLocation(ServerPlayer player, EditorSaveLocationPayload payload) {
        var result = LocationTools.save(player.getServer(), payload);
        send(player, new EditorStatusPayload(EditorStatusPayload.LOCATION,
                result.ok() ? EditorStatusPayload.SUCCESS : EditorStatusPayload.ERROR,
                result.key(), result.args(), -1));
    }

    public static void onPoolRequest(ServerPlayer player, EditorPoolRequestPayload payload) {
        var resource = ResourceLocation.tryParse(payload.poolId());
        var pool = resource == null ? java.util.Optional.<EnemyPoolDef>empty() : ContentRegistry.get().pool(resource);
        // Delete is handled before the existence check, so any parsable id can be deleted even
        // when no pool is registered under it. An unparsable delete falls through to unknown_pool.
        if (payload.kind() == EditorPoolRequestPayload.DELETE && resource != null) {
            poolResult(player, PoolTools.delete(player.getServer(), resource));
            return;
        }
        if (pool.isEmpty()) {
            status(player, EditorStatusPayload.POOL, EditorStatusPayload.ERROR, "unknown_pool", payload.poolId());
            return;
        }
        // Every kind other than DELETE returns the pool's detail.
        send(player, PoolTools.detail(player.getServer(), pool.get()));
    }

    public static void onSavePool(ServerPlayer player, EditorSavePoolPayload payload) {
        poolResult(player, PoolTools.save(player.getServer(), payload));
    }

    private static void poolResult(ServerPlayer player, PoolTools.Result result) {
        send(player, new EditorStatusPayload(EditorStatusPayload.POOL,
                result.ok() ? EditorStatusPayload.SUCCESS : EditorStatusPayload.ERROR,
                result.key(), result.args(), -1));
    }

    // --- workshop -------------------------------------------------------------------------------

    /** Creates the player's editor session and asks the client to open the given tab. */
    public static void openWorkshop(ServerPlayer player, int tab) {
        // The call is made only for its side effect of creating the session before the client
        // opens the tab.
        EditorSessions.get(player);
        send(player, new EditorOpenPayload(tab));
    }

    // --- lifecycle ------------------------------------------------------------------------------

    /** Clears the catalogue cache and tells every online session owner that content was reloaded. */
    public static void broadcastContentReloaded(MinecraftServer server) {
        // The cache is cleared before anyone is notified, so the next catalogue request is built
        // from the reloaded content.
        EditorCatalogBuilder.clearCache();
        int version = ContentRegistry.get().version();
        for (EditorSessions.Session session : EditorSessions.all()) {
            var player = server.getPlayerList().getPlayer(session.owner());
            if (player != null) {
                send(player, new EditorStatusPayload(EditorStatusPayload.CONTENT, EditorStatusPayload.INFO,
                        "gui.soulleveling.editor.status.content_reloaded", List.<String>of(), version));
            }
        }
    }

    public static void onLogout(ServerPlayer player) {
        // This drops the player's watch and exporting flags, but any export job already started is
        // left running.
        EditorSessions.remove(player.getUUID());
    }

    public static void clearAll() {
        // Sessions, catalogue cache and exporter state are cleared together, and ticks restarts so
        // the poll cadence starts from zero.
        EditorSessions.clearAll();
        EditorCatalogBuilder.clearCache();
        MapExporter.clearAll();
        ticks = 0;
    }

    // --- plumbing ---------------------------------------------------------------------------------

    private static void status(ServerPlayer player, int topic, int severity, String key, String... args) {
        // Callers pass only the key suffix. The common prefix is added here.
        send(player, EditorStatusPayload.of(topic, severity, "gui.soulleveling.editor.status." + key, args));
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }
}
