/*
 * Holds the editor's client session in static fields: the marked corners and their dimension, the
 * server catalog and the view built from it, per-id caches of server payloads, screen carry-over
 * values and timed world highlights. Incoming payloads arrive through the package-private put and
 * apply methods. Each one stores its value and then calls notifyScreen with a Topic so an open
 * EditorScreenBase can refresh, and the public getters read the values back, mostly as Optional.
 * invalidateContent and reset empty the caches and release minimap textures through
 * EditorMinimaps. reset also forgets the corners and the catalog.
 */
package net.dorrarex.soulleveling.client.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.editor.spec.MarkerGroup;
import net.dorrarex.soulleveling.editor.spec.RegionMath;
import net.dorrarex.soulleveling.network.c2s.EditorCatalogRequestPayload;
import net.dorrarex.soulleveling.network.s2c.EditorCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.EditorExportPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLocationDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorMapDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPoolDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPreviewStatusPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStructureListPayload;
import net.dorrarex.soulleveling.network.s2c.EditorValidationPayload;

/**
 * All client-only editor knowledge: the cached catalog, fetched per-map details, both region
 * corners, screen carry-over and world highlights.
 *
 * Corners are kept as raw block positions ({@link #cornerA()}/{@link #cornerB()}), while
 * {@link #region()} is the cell-snapped {@link RegionMath} derived from them.
 */
public final class ClientEditorState {
    /** Minimum gap between catalog requests. */
    private static final long CATALOG_RETRY_MS = 2_000L;

    /**
     * Tells an open editor screen which kind of data just changed; corner edits and export
     * payloads both report EXPORT.
     */
    public enum Topic {
        CATALOG,
        MARKER,
        EXPORT,
        MAP_DETAIL,
        VALIDATION,
        LAYOUT,
        PREVIEW,
        LOCATION,
        POOL,
        STRUCTURES,
        STATUS
    }

    /**
     * A block to highlight until the wall-clock millisecond in until; highlights() drops the entry
     * once that time has passed.
     */
    public record Highlight(BlockPos pos, long until) {}

    private static BlockPos cornerA;
    private static BlockPos cornerB;
    /**
     * The dimension both corners belong to; it is cleared only when no corner is left or on reset.
     */
    private static ResourceKey<Level> cornerDimension;

    /**
     * The last full catalog payload, whose version is echoed back on the next request.
     */
    private static EditorCatalogPayload catalog;
    private static CatalogView catalogView = CatalogView.EMPTY;
    /**
     * Time of the last catalog request; 0 means the throttle is open and the next request goes out
     * at once.
     */
    private static long catalogRequested;

    private static MarkerGroup lastGroup = MarkerGroup.MAP;
    private static int lastTab;
    /**
     * Starts at 1 and only grows through nextRequestId().
     */
    private static int nextRequestId = 1;
    private static String lastMapId = "";
    /** The map last chosen in the Export panel, kept apart from {@link #lastMapId}. */
    private static String lastExportId = "";

    private static EditorExportPayload export;
    private static EditorLayoutPayload layout;
    private static EditorPreviewStatusPayload preview = EditorPreviewStatusPayload.IDLE;
    private static EditorStructureListPayload structures;

    /**
     * Full map details keyed by the payload's mapId as given; thumbnails live in THUMBS.
     */
    private static final Map<String, EditorMapDetailPayload> DETAILS = new HashMap<>();
    /** Thumbnails fetched for the grid, separate from {@link #DETAILS} so a thumb never masks
     *  the full detail of a map. */
    private static final Map<String, EditorMapDetailPayload> THUMBS = new HashMap<>();
    private static final Map<String, EditorValidationPayload> VALIDATIONS = new HashMap<>();
    private static final Map<String, EditorLocationDetailPayload> LOCATIONS = new HashMap<>();
    private static final Map<String, EditorPoolDetailPayload> POOLS = new HashMap<>();
    private static final List<Highlight> HIGHLIGHTS = new ArrayList<>();

    private ClientEditorState() {}

    // --- corners -----------------------------------------------------------------------

    /** Records one marked corner, dropping both corners if the dimension changed. */
    public static void setCorner(boolean second, BlockPos pos, ResourceKey<Level> dimension) {
        // Marking a corner in another dimension first discards both old corners, so a region never
        // spans two dimensions; the new corner is then stored alone.
        if (cornerDimension != null && !cornerDimension.equals(dimension)) {
            cornerA = null;
            cornerB = null;
        }
        cornerDimension = dimension;
        if (second) {
            // An immutable copy, so a mutable position reused by the caller cannot later move the
            // stored corner.
            cornerB = pos.immutable();
        } else {
            cornerA = pos.immutable();
        }
        notifyScreen(Topic.EXPORT);
    }

    /** Drops one corner; the dimension is forgotten once neither corner is left. */
    public static void clearCorner(boolean second) {
        if (second) {
            cornerB = null;
        } else {
            cornerA = null;
        }
        // For example, clearing B while A is still set keeps the dimension; clearing A afterwards
        // forgets it.
        if (cornerA == null && cornerB == null) {
            cornerDimension = null;
        }
        notifyScreen(Topic.EXPORT);
    }

    public static BlockPos cornerA() {
        return cornerA;
    }

    public static BlockPos cornerB() {
        return cornerB;
    }

    public static ResourceKey<Level> cornerDimension() {
        return cornerDimension;
    }

    /** Snapped region, once both corners exist. */
    public static Optional<RegionMath> region() {
        if (cornerA == null || cornerB == null) {
            return Optional.empty();
        }
        // The snap is recomputed on every call from the raw corners rather than cached, so it
        // always matches the current corners.
        return Optional.of(RegionMath.snap(
                cornerA.getX(), cornerA.getY(), cornerA.getZ(),
                cornerB.getX(), cornerB.getY(), cornerB.getZ()));
    }

    /** True when the marked corners live in the client's current dimension. */
    public static boolean cornersHere() {
        Minecraft minecraft = Minecraft.getInstance();
        // False when no level is loaded or no corner has been marked.
        return minecraft.level != null
                && cornerDimension != null
                && cornerDimension.equals(minecraft.level.dimension());
    }

    // --- catalog -----------------------------------------------------------------------

    /** Requests the catalog, sending the cached version (or -1), unless the throttle window is still open. */
    public static void requestCatalog() {
        long now = System.currentTimeMillis();
        // Throttle: with a last request at 10000 ms, a call at 11500 is skipped (1500 < 2000) and
        // a call at 12000 is sent.
        if (now - catalogRequested < CATALOG_RETRY_MS) {
            return;
        }
        catalogRequested = now;
        // Sends -1 while nothing is cached, otherwise the version of the cached payload.
        PacketDistributor.sendToServer(new EditorCatalogRequestPayload(
                catalog == null ? -1 : catalog.version()));
    }

    static void applyCatalog(EditorCatalogPayload payload) {
        // A reply reopens the throttle, so a further request is not held back by the 2-second
        // window.
        catalogRequested = 0;
        // An up-to-date reply keeps the cached catalog and view; only a fresh payload replaces
        // them, but the screen is notified either way.
        if (!payload.upToDate()) {
            catalog = payload;
            catalogView = new CatalogView(payload);
        }
        notifyScreen(Topic.CATALOG);
    }

    public static CatalogView catalog() {
        return catalogView;
    }

    public static Optional<EditorCatalogPayload> catalogPayload() {
        return Optional.ofNullable(catalog);
    }

    /**
     * Authored content changed on the server: drops every detail/validation/location/pool
     * cache, the layout and structure list, and re-requests the catalog when an editor
     * screen is open.
     */
    static void invalidateContent() {
        DETAILS.clear();
        THUMBS.clear();
        VALIDATIONS.clear();
        LOCATIONS.clear();
        POOLS.clear();
        layout = null;
        structures = null;
        // Zeroing the throttle lets the request below go out immediately. The catalog itself is
        // not cleared here, so that request still carries the cached version.
        catalogRequested = 0;
        EditorMinimaps.releaseAll();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof net.dorrarex.soulleveling.client.editor.screen
                .EditorScreenBase) {
            requestCatalog();
        }
    }

    // --- caches ------------------------------------------------------------------------

    static void putDetail(EditorMapDetailPayload payload) {
        (payload.thumb() ? THUMBS : DETAILS).put(payload.mapId(), payload);
        // Full details and thumbnails are both uploaded; EditorMinimaps keys them apart by the
        // thumb flag.
        EditorMinimaps.upload(payload);
        notifyScreen(Topic.MAP_DETAIL);
    }

    public static Optional<EditorMapDetailPayload> detail(String mapId) {
        return Optional.ofNullable(DETAILS.get(mapId));
    }

    /** A grid thumbnail, when one has arrived. */
    public static Optional<EditorMapDetailPayload> thumb(String mapId) {
        return Optional.ofNullable(THUMBS.get(mapId));
    }

    static void putValidation(EditorValidationPayload payload) {
        VALIDATIONS.put(payload.mapId(), payload);
        notifyScreen(Topic.VALIDATION);
    }

    public static Optional<EditorValidationPayload> validation(String mapId) {
        return Optional.ofNullable(VALIDATIONS.get(mapId));
    }

    static void putLayout(EditorLayoutPayload payload) {
        layout = payload;
        notifyScreen(Topic.LAYOUT);
    }

    public static Optional<EditorLayoutPayload> layout() {
        return Optional.ofNullable(layout);
    }

    static void putExport(EditorExportPayload payload) {
        export = payload;
        notifyScreen(Topic.EXPORT);
    }

    public static Optional<EditorExportPayload> export() {
        return Optional.ofNullable(export);
    }

    static void putPreview(EditorPreviewStatusPayload payload) {
        preview = payload;
        notifyScreen(Topic.PREVIEW);
    }

    /**
     * Never null: it starts as IDLE and reset restores IDLE.
     */
    public static EditorPreviewStatusPayload preview() {
        return preview;
    }

    static void putLocation(EditorLocationDetailPayload payload) {
        LOCATIONS.put(payload.locationId(), payload);
        notifyScreen(Topic.LOCATION);
    }

    public static Optional<EditorLocationDetailPayload> location(String id) {
        return Optional.ofNullable(LOCATIONS.get(id));
    }

    static void putPool(EditorPoolDetailPayload payload) {
        POOLS.put(payload.poolId(), payload);
        notifyScreen(Topic.POOL);
    }

    public static Optional<EditorPoolDetailPayload> pool(String id) {
        return Optional.ofNullable(POOLS.get(id));
    }

    static void putStructures(EditorStructureListPayload payload) {
        structures = payload;
        notifyScreen(Topic.STRUCTURES);
    }

    public static Optional<EditorStructureListPayload> structures() {
        return Optional.ofNullable(structures);
    }

    // --- screen carry-over -------------------------------------------------------------

    public static MarkerGroup lastGroup() {
        return lastGroup;
    }

    public static void setLastGroup(MarkerGroup group) {
        lastGroup = group;
    }

    public static int lastTab() {
        return lastTab;
    }

    public static void setLastTab(int tab) {
        lastTab = tab;
    }

    public static String lastMapId() {
        return lastMapId;
    }

    public static void setLastMapId(String mapId) {
        lastMapId = mapId;
    }

    public static String lastExportId() {
        return lastExportId;
    }

    /** Remembers which map the Export panel works on. */
    public static void setLastExportId(String mapId) {
        lastExportId = mapId;
    }

    public static int nextRequestId() {
        // Post-increment, so successive calls return 1, 2, 3 and so on.
        return nextRequestId++;
    }

    // --- world highlights ---------------------------------------------------------------

    public static void highlight(BlockPos pos, long millis) {
        // The expiry is absolute: 3000 ms requested at time 5000 gives until 8000.
        HIGHLIGHTS.add(new Highlight(pos.immutable(), System.currentTimeMillis() + millis));
    }

    public static List<Highlight> highlights() {
        long now = System.currentTimeMillis();
        // Expired entries are pruned in place on each read, and the returned list is an
        // unmodifiable copy.
        HIGHLIGHTS.removeIf(highlight -> highlight.until() < now);
        return List.copyOf(HIGHLIGHTS);
    }

    // --- plumbing -----------------------------------------------------------------------

    static void notifyScreen(Topic topic) {
        // With no editor screen open this does nothing; the data stays cached for the next screen
        // to read.
        if (Minecraft.getInstance().screen instanceof EditorScreenBase screen) {
            screen.onEditorData(topic);
        }
    }

    /** Logout boundary: drop everything session-scoped. */
    public static void reset() {
        // Clears corners, catalog, payloads, caches, highlights and lastMapId; lastGroup, lastTab,
        // lastExportId and nextRequestId keep their values.
        cornerA = null;
        cornerB = null;
        cornerDimension = null;
        catalog = null;
        catalogView = CatalogView.EMPTY;
        catalogRequested = 0;
        export = null;
        layout = null;
        preview = EditorPreviewStatusPayload.IDLE;
        structures = null;
        DETAILS.clear();
        THUMBS.clear();
        VALIDATIONS.clear();
        LOCATIONS.clear();
        POOLS.clear();
        HIGHLIGHTS.clear();
        lastMapId = "";
        EditorMinimaps.releaseAll();
    }
}
