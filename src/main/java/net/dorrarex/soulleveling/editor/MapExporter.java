/*
 * Exports the selection as a time-sliced world job: `submit` claims the id in the static `RUNNING`
 * set and queues the job, and `onFinished` releases it. The scheduler calls `step` repeatedly. The
 * first step deletes the map's old cell files. Each step then scans cells in x-then-y-then-z order
 * until the deadline, collecting DATA markers and saving each non-empty cell. The step that
 * finishes the last cell also builds the minimap, writes the map JSON and reloads the packs. The
 * listener gets a stage update at each phase and a summary at the end.
 */
package net.dorrarex.soulleveling.editor;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.editor.spec.MarkerGroup;
import net.dorrarex.soulleveling.editor.spec.MarkerSpecs;
import net.dorrarex.soulleveling.editor.spec.RegionMath;
import net.dorrarex.soulleveling.instance.JobScheduler;
import net.dorrarex.soulleveling.instance.WorldJob;
import net.dorrarex.soulleveling.layout.Marker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.material.MapColor;

import org.slf4j.Logger;

/**
 * Exports a region of the world, grown to whole cells, as a map into the content pack: one
 * structure file per 16x16x16 cell that holds anything ({@code data/<ns>/structure/<path>/c_X_Y_Z.nbt}), the DATA markers as
 * map markers, a minimap seen from above, and the map JSON; then the packs are reloaded.
 */
public final class MapExporter implements WorldJob {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Ids being exported right now; one export per id at a time. */
    private static final Set<ResourceLocation> RUNNING = new HashSet<>();
    /** The minimap's longer side is kept within this many pixels. */
    private static final int MINIMAP_MAX = 256;

    private final ServerLevel level;
    private final ResourceLocation id;
    private final BlockPos min;
    private final Vec3i size;
    private final ExportListener listener;
    private final int cellsX;
    private final int cellsY;
    private final int cellsZ;
    /**
     * Filled across steps by `collectMarker`, then sorted in place when the map is written.
     */
    private final List<MapDef.MapMarker> markers = new ArrayList<>();
    /**
     * Holds the metadata of markers that could not be used and the message of any failure; the
     * list is handed to the summary as is.
     */
    private final List<String> problems = new ArrayList<>();
    /**
     * Keys of the cells actually written; all-air cells never get a key.
     */
    private final Set<Long> cellKeys = new HashSet<>();
    /**
     * Linear index of the next cell to export; 0 also means no cell has been written yet.
     */
    private int nextCell;
    /**
     * Set only after the pack reload returns, so a caught failure leaves it false.
     */
    private boolean done;

    public MapExporter(ServerLevel level, ResourceLocation id, BlockPos a, BlockPos b, ExportListener listener) {
        this.level = level;
        this.id = id;
        this.listener = listener;
        // The selection grows to the whole cells it touches, so a map is always whole cells.
        RegionMath region = RegionMath.snap(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
        this.min = new BlockPos(region.minX(), region.minY(), region.minZ());
        this.size = new Vec3i(region.sizeX(), region.sizeY(), region.sizeZ());
        this.cellsX = region.cellsX();
        this.cellsY = region.cellsY();
        this.cellsZ = region.cellsZ();
    }

    public static boolean isRunning(ResourceLocation id) {
        return RUNNING.contains(id);
    }

    /**
     * Forgets every running id, so a new `submit` for any id is accepted even while an earlier
     * export of it is still queued.
     */
    public static void clearAll() {
        RUNNING.clear();
    }

    /** Queues the export; false when this id is already being exported. */
    public boolean submit() {
        // A duplicate submit returns here before the STARTED stage is sent or the job is queued,
        // leaving the running export untouched.
        if (!RUNNING.add(id)) {
            return false;
        }
        listener.stage(ExportListener.Stage.STARTED, 0f, size);
        JobScheduler.submit(this, true);
        return true;
    }

    public Vec3i size() {
        return size;
    }

    public BlockPos min() {
        return min;
    }

    /**
     * Returns false to be stepped again and true once finished. On an exception it also returns
     * true, with `done` still false, so `onFinished` reports failure.
     */
    @Override
    public boolean step(long deadlineNanos) {
        try {
            if (nextCell == 0) {
                deleteOldCells();
            }
            int total = cellsX * cellsY * cellsZ;
            // The deadline is checked only between cells, so the last cell of a step can run past
            // it.
            while (nextCell < total && System.nanoTime() < deadlineNanos) {
                // Decodes the index with x fastest: with cellsX = 3 and cellsY = 2, index 7 gives
                // x = 7 % 3 = 1, y = 7 / 3 % 2 = 0, z = 7 / 6 = 1.
                exportCell(nextCell % cellsX, nextCell / cellsX % cellsY, nextCell / (cellsX * cellsY));
                nextCell++;
                listener.stage(ExportListener.Stage.CELLS, (float) nextCell / total, size);
            }
            if (nextCell < total) {
                return false;
            }
            // The minimap, the JSON and the reload all run in this one step, whatever time is
            // left.
            listener.stage(ExportListener.Stage.MINIMAP, 1f, size);
            MapDef.Minimap minimap = minimap();
            listener.stage(ExportListener.Stage.WRITING, 1f, size);
            writeMap(minimap);
            listener.stage(ExportListener.Stage.RELOADING, 1f, size);
            ContentPack.reload(level.getServer(), listener.reloadFeedback());
            done = true;
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("SoulLeveling: exporting map {} failed", id, exception);
            // `String.valueOf` records the text "null" when the exception has no message.
            problems.add(String.valueOf(exception.getMessage()));
        }
        return true;
    }

    /** A re-export replaces the map's old cells. */
    private void deleteOldCells() throws IOException {
        // Cell files sit under the map id's own path, so resolving the id with no suffix gives
        // their folder.
        Path folder = ContentPack.resolveData(level.getServer(), id, "structure", "");
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.list(folder)) {
            // Only `.nbt` files directly in the folder are removed; other files and subfolders
            // stay.
            for (Path file : files.filter(file -> file.getFileName().toString().endsWith(".nbt")).toList()) {
                Files.delete(file);
            }
        }
    }

    /** One cell: its DATA markers become map markers; the rest, if not all air, is saved as a template. */
    private void exportCell(int cx, int cy, int cz) {
        // Shifting by 4 multiplies by 16: cell (1, 0, 2) starts at min + (16, 0, 32).
        BlockPos corner = min.offset(cx << 4, cy << 4, cz << 4);
        boolean anyBlock = false;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    BlockPos pos = corner.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // Structure blocks do not count as content, so a cell holding only markers and
                    // air is not saved.
                    if (state.is(Blocks.STRUCTURE_BLOCK)) {
                        collectMarker(pos);
                    } else if (!state.isAir()) {
                        anyBlock = true;
                    }
                }
            }
        }
        if (!anyBlock) {
            return;
        }
        StructureTemplate template = new StructureTemplate();
        // No entities are captured, and structure blocks are ignored, so markers stay out of the
        // saved template.
        template.fillFromWorld(level, corner, new Vec3i(16, 16, 16), false, Blocks.STRUCTURE_BLOCK);
        try {
            Path file = ContentPack.resolveData(level.getServer(),
                    ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/" + MapDef.cellName(cx, cy, cz)),
                    "structure", ".nbt");
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(template.save(new CompoundTag()), file);
        } catch (IOException exception) {
            // Rethrown unchecked so it reaches the `RuntimeException` branch of `step`'s catch.
            throw new IllegalStateException("Could not write cell " + MapDef.cellName(cx, cy, cz), exception);
        }
        cellKeys.add(MapDef.cellKey(cx, cy, cz));
    }

    private void collectMarker(BlockPos pos) {
        // A missing or non-structure block entity, or any mode other than DATA, is skipped without
        // a problem entry.
        if (!(level.getBlockEntity(pos) instanceof StructureBlockEntity block) || block.getMode() != StructureMode.DATA) {
            return;
        }
        // Marker positions are relative to `min`, the same origin as the cells.
        BlockPos local = pos.subtract(min);
        Optional<Marker> marker = Marker.parse(block.getMetaData());
        // Unparseable metadata and marker types unknown to the map group are both reported as the
        // raw metadata plus the local position.
        if (marker.isEmpty() || !MarkerSpecs.isKnown(marker.get().type(), MarkerGroup.MAP)) {
            problems.add("'" + block.getMetaData() + "' @ " + local.toShortString());
            return;
        }
        markers.add(new MapDef.MapMarker(marker.get().type(), local, marker.get().params()));
    }

    /** The region from above: the top block of each sampled column, shaded by the slope to the north. */
    private MapDef.Minimap minimap() {
        // Ceiling division keeps the longer side within `MINIMAP_MAX`. For example, 400 x 160
        // blocks gives scale (400 + 255) / 256 = 2, a width of 200 and a height of 80 pixels.
        int scale = Math.max(1, (Math.max(size.getX(), size.getZ()) + MINIMAP_MAX - 1) / MINIMAP_MAX);
        int width = (size.getX() + scale - 1) / scale;
        int height = (size.getZ() + scale - 1) / scale;
        byte[] pixels = new byte[width * height];
        for (int pz = 0; pz < height; pz++) {
            for (int px = 0; px < width; px++) {
                int top = topY(px * scale, pz * scale);
                // All-air columns leave their pixel at byte 0.
                if (top < 0) {
                    continue;
                }
                // The top row compares with itself and shades NORMAL. If the northern column is
                // all air (-1), the pixel shades HIGH.
                int north = pz == 0 ? top : topY(px * scale, (pz - 1) * scale);
                MapColor.Brightness shade = top > north ? MapColor.Brightness.HIGH
                        : top < north ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL;
                // Only the first column of each scale-by-scale block is sampled.
                BlockState state = level.getBlockState(min.offset(px * scale, top, pz * scale));
                pixels[pz * width + px] = state.getMapColor().getPackedId(shade);
            }
        }
        return new MapDef.Minimap(width, height, scale, pixels);
    }

    /** Map-local height of the highest non-air block in a column, -1 when it is all air. */
    private int topY(int x, int z) {
        // Scans downward from the region's top, so an all-air column costs one read per layer.
        for (int y = size.getY() - 1; y >= 0; y--) {
            if (!level.getBlockState(min.offset(x, y, z)).isAir()) {
                return y;
            }
        }
        return -1;
    }

    private void writeMap(MapDef.Minimap minimap) throws IOException {
        // Sorting by position makes the JSON order independent of the order the cells were
        // scanned.
        markers.sort(Comparator.comparing((MapDef.MapMarker marker) -> marker.pos()));
        // A re-export keeps the map's own rules and weight.
        Optional<MapDef> previous = ContentRegistry.get().map(id).filter(map -> !map.demo());
        MapDef map = new MapDef(id, size, min.getY(), id, List.copyOf(markers), Optional.of(minimap),
                previous.map(MapDef::rules).orElse(MapDef.Rules.DEFAULT), previous.map(MapDef::weight).orElse(1),
                false, Set.copyOf(cellKeys));
        // An encoding error throws here and is caught in `step`, so nothing is written.
        JsonElement json = MapDef.CODEC.encodeStart(JsonOps.INSTANCE, map).getOrThrow();
        ContentPack.ensurePackMeta(level.getServer());
        ContentPack.writeJson(ContentPack.resolveData(level.getServer(), id, "soulleveling/map", ".json"), json);
    }

    @Override
    public float progress() {
        int total = cellsX * cellsY * cellsZ;
        // A region with no cells counts as fully done.
        return total == 0 ? 1f : (float) nextCell / total;
    }

    @Override
    public void onFinished(boolean complete) {
        RUNNING.remove(id);
        // Success needs the scheduler to report completion and `step` to have reached the reload.
        boolean success = complete && done;
        if (success) {
            listener.stage(ExportListener.Stage.DONE, 1f, size);
        } else {
            // Reports how far the cells got when the export stopped.
            listener.stage(ExportListener.Stage.FAILED, progress(), size);
        }
        listener.finished(new ExportListener.Summary(id, success, size, min, cellKeys.size(), markers.size(), problems));
    }

    @Override
    public String name() {
        return "export map " + id;
    }
}
