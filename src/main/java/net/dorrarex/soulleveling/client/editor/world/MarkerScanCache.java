package net.dorrarex.soulleveling.client.editor.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.editor.spec.RegionMath;
import net.dorrarex.soulleveling.layout.Marker;

/**
 * Client cache of the data-mode structure blocks (markers) around the player,
 * plus a one-off scan of a whole region for its marker counts.
 *
 * <p>Only loaded chunks can be read, so an unloaded chunk contributes nothing
 * to the cache; the region scan reports how many columns it could not read.
 */
public final class MarkerScanCache {
    /** Rescan the player's surroundings every this many ticks. */
    private static final int INTERVAL_TICKS = 10;

    /**
     * @param parsed the marker when its record is readable, otherwise empty
     */
    public record MarkerView(BlockPos pos, String raw, Optional<Marker> parsed) {
        /** The marker's type tag, or "" when the record does not parse. */
        public String type() {
            return parsed.map(Marker::type).orElse("");
        }
    }

    /**
     * @param counts    marker type -> number of readable markers in the region
     * @param unreadable markers whose record does not parse
     * @param total     every marker inside the region
     * @param missingColumns chunk columns with no loaded world to scan
     */
    public record RegionSummary(
        Map<String, Integer> counts,
        List<MarkerView> unreadable,
        int total,
        int missingColumns
    ) {}

    /** The most recent surroundings scan: markers within render distance. */
    private static List<MarkerView> near = List.of();
    private static int ticks;

    private MarkerScanCache() {}

    /** Per-tick upkeep; clears the cache while not needed. */
    public static void tick(boolean needed) {
        if (!needed) {
            near = List.of();
            return;
        }
        // Rescans only every INTERVAL_TICKS ticks, but an empty cache rescans every tick so
        // markers show up as soon as they load; a region with no markers therefore scans each
        // tick.
        if (++ticks % INTERVAL_TICKS != 0 && !near.isEmpty()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            near = List.of();
            return;
        }
        // The chunk radius is the block distance over 16 plus one chunk of margin, e.g. 48 blocks
        // gives (48 >> 4) + 1 = 4, a 9 by 9 chunk square.
        int radius = (SoulClientConfig.MARKER_RENDER_DISTANCE.get() >> 4) + 1;
        int centerX = minecraft.player.blockPosition().getX() >> 4;
        int centerZ = minecraft.player.blockPosition().getZ() >> 4;
        List<MarkerView> found = new ArrayList<>();
        for (int chunkX = centerX - radius; chunkX <= centerX + radius; chunkX++) {
            for (int chunkZ = centerZ - radius; chunkZ <= centerZ + radius; chunkZ++) {
                collect(minecraft.level, chunkX, chunkZ, found);
            }
        }
        // The list is replaced whole, never mutated, so callers of near() always see a consistent
        // snapshot.
        near = List.copyOf(found);
    }

    /**
     * Reads every data-mode structure block in a loaded chunk. Returns whether
     * the chunk was loaded.
     */
    private static boolean collect(ClientLevel level, int chunkX, int chunkZ, List<MarkerView> into) {
        // The lookup passes false so it never loads or creates a chunk; anything not fully loaded
        // reports false and adds nothing.
        if (!(level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false) instanceof LevelChunk chunk)) {
            return false;
        }
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (blockEntity instanceof StructureBlockEntity structureBlock
                && structureBlock.getMode() == StructureMode.DATA) {
                String raw = structureBlock.getMetaData();
                // The position is made immutable because the cached view outlives this scan.
                into.add(new MarkerView(blockEntity.getBlockPos().immutable(), raw, Marker.parse(raw)));
            }
        }
        return true;
    }

    public static List<MarkerView> near() {
        return near;
    }

    /** Applies an authored change instantly instead of waiting for the rescan. */
    public static void put(BlockPos pos, String raw) {
        // Works on a copy and swaps it in, keeping the published list immutable; an empty raw
        // removes the marker at that position.
        List<MarkerView> updated = new ArrayList<>(near);
        updated.removeIf(view -> view.pos().equals(pos));
        if (!raw.isEmpty()) updated.add(new MarkerView(pos.immutable(), raw, Marker.parse(raw)));
        near = List.copyOf(updated);
    }

    /**
     * Counts the markers inside the region by type, lists the unreadable ones,
     * and reports how many of the region's chunk columns could not be read.
     */
    public static RegionSummary scanRegion(RegionMath region) {
        Minecraft minecraft = Minecraft.getInstance();
        Map<String, Integer> counts = new TreeMap<>();
        List<MarkerView> unreadable = new ArrayList<>();
        int total = 0;
        int missing = 0;
        // With no level, every column counts as missing and nothing is found.
        if (minecraft.level == null) return new RegionSummary(counts, unreadable, 0, region.chunkColumns());
        List<MarkerView> found = new ArrayList<>();
        // Chunk bounds use >> 4, which floors, so negative coordinates map to the right chunk,
        // e.g. -1 >> 4 is -1.
        for (int chunkX = region.minX() >> 4; chunkX <= region.maxX() >> 4; chunkX++) {
            for (int chunkZ = region.minZ() >> 4; chunkZ <= region.maxZ() >> 4; chunkZ++) {
                if (!collect(minecraft.level, chunkX, chunkZ, found)) missing++;
            }
        }
        for (MarkerView view : found) {
            // Chunks cover whole 16-block columns, so markers outside the region's exact bounds
            // are filtered here.
            if (!region.contains(view.pos().getX(), view.pos().getY(), view.pos().getZ())) continue;
            total++;
            if (view.parsed().isEmpty()) {
                unreadable.add(view);
            } else {
                // TreeMap keeps the counts sorted by type name.
                counts.merge(view.type(), 1, Integer::sum);
            }
        }
        return new RegionSummary(counts, unreadable, total, missing);
    }

    /** Drops everything. */
    public static void clear() {
        near = List.of();
    }
}
