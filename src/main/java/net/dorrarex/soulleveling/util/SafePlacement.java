package net.dorrarex.soulleveling.util;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

/** Finding spots where a creature can stand or a block can go, nearest first. */
public final class SafePlacement {
    private SafePlacement() {
    }

    /** Makes sure the chunk holding the position is loaded before it is read or changed. */
    public static void ensureLoaded(ServerLevel level, BlockPos pos) {
        // >> 4 turns block into chunk coordinates and floors negatives: x = -1 is chunk -1, x = 17
        // is chunk 1. The true flag waits until the chunk is fully loaded.
        level.getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, true);
    }

    /** The nearest column to (x, z) within the radius whose surface a creature can stand on. */
    public static Optional<BlockPos> findSurfaceSpot(ServerLevel level, double x, double z, int radius) {
        int cx = (int) Math.floor(x);
        int cz = (int) Math.floor(z);
        // Searched ring by ring outward, ring 0 being the column itself. Radius 2 checks 1 + 8 +
        // 16 = 25 columns. Within a ring, the lowest dx, then the lowest dz, wins.
        for (int ring = 0; ring <= radius; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Only the ring's border is tested; inner cells were tested on earlier rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                    ensureLoaded(level, new BlockPos(cx + dx, 0, cz + dz));
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx + dx, cz + dz);
                    BlockPos feet = new BlockPos(cx + dx, y, cz + dz);
                    // A height at the minimum build height means a column with nothing in it, so
                    // it is rejected.
                    if (y > level.getMinBuildHeight() && isStandable(level, feet)) return Optional.of(feet);
                }
            }
        }
        return Optional.empty();
    }

    /** The standable feet position nearest to the given one within the radius (in every direction). */
    public static Optional<BlockPos> findStandingSpot(ServerLevel level, BlockPos near, int radius) {
        return nearest(near, radius, pos -> isStandable(level, pos));
    }

    /** Solid ground below and room for a creature's feet and head. */
    public static boolean isStandable(ServerLevel level, BlockPos feet) {
        // Water at the feet or head counts as not free, so spots in water are refused.
        return level.getBlockState(feet.below()).isSolid() && isFree(level.getBlockState(feet))
                && isFree(level.getBlockState(feet.above()));
    }

    private static boolean isFree(BlockState state) {
        return !state.isSolid() && !state.is(Blocks.WATER);
    }

    /** Inside the world and its border, on a spot that holds nothing a block could not replace. */
    public static boolean canPlaceBlockAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Both the build height and the world border must hold. Replaceable blocks such as grass
        // count as free.
        return level.isInWorldBounds(pos) && level.getWorldBorder().isWithinBounds(pos)
                && (state.isAir() || state.canBeReplaced());
    }

    /** The nearest spot, from the given one outwards, where a block can be placed. */
    public static Optional<BlockPos> findBlockPlacement(ServerLevel level, BlockPos pos) {
        // A fixed radius of 4: a 9×9×9 cube of 729 candidates.
        return nearest(pos, 4, candidate -> canPlaceBlockAt(level, candidate));
    }

    /**
     * Scans the whole cube and keeps the smallest squared distance. Ties keep the first found,
     * since the comparison is strict. A farther candidate skips the predicate. If nothing passes,
     * the result is empty.
     */
    private static Optional<BlockPos> nearest(BlockPos center, int radius, java.util.function.Predicate<BlockPos> test) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos candidate = center.offset(dx, dy, dz);
                    double distance = candidate.distSqr(center);
                    if (distance < bestDistance && test.test(candidate)) {
                        best = candidate;
                        bestDistance = distance;
                    }
                }
            }
        }
        return Optional.ofNullable(best);
    }
}
