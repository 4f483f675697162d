package net.dorrarex.soulleveling.run;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A small camp of vanilla blocks around a placed merchant: stacked barrels, a
 * log, a lantern post and carpet.
 */
final class MerchantCamp {

    private MerchantCamp() {
    }

    /** @param front direction the trader faces; the camp is laid out around it. */
    static void build(ServerLevel level, BlockPos pos, Direction front) {
        // Every offset below is relative to front, so the camp turns with the trader.
        Direction back = front.getOpposite();
        Direction side = front.getClockWise();
        Direction side2 = side.getOpposite();
        BlockPos behind = pos.relative(back);

        // Two stacked barrels behind the trader, on the counter-clockwise side.
        BlockPos barrels = behind.relative(side2);
        // The upper barrel is only tried when the lower one was placed, so it never floats.
        if (place(level, barrels, Blocks.BARREL.defaultBlockState())) {
            place(level, barrels.above(), Blocks.BARREL.defaultBlockState());
        }
        // A stripped spruce log behind on the clockwise side, lying along that axis.
        place(level, behind.relative(side),
                Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, side.getAxis()));

        // Fence post with a soul lantern, one step ahead and two to the side.
        BlockPos lamp = pos.relative(front).relative(side, 2);
        // The lantern needs the fence below it and is skipped when the fence fails.
        if (place(level, lamp, Blocks.SPRUCE_FENCE.defaultBlockState())) {
            place(level, lamp.above(), Blocks.SOUL_LANTERN.defaultBlockState());
        }

        // Brown carpet under the trader, on both flanks and behind.
        for (BlockPos floor : new BlockPos[]{pos, pos.relative(side2), pos.relative(side), behind}) {
            place(level, floor, Blocks.BROWN_CARPET.defaultBlockState());
        }
    }

    /**
     * Places {@code state} only where the spot is replaceable, the state can survive,
     * and the block below is sturdy on top or is a barrel or spruce fence.
     */
    private static boolean place(ServerLevel level, BlockPos pos, BlockState state) {
        BlockPos below = pos.below();
        // Barrels and spruce fences count as support so the stacked barrel and the lantern can sit
        // on the camp's own blocks. Existing solid blocks are never overwritten.
        if (!level.getBlockState(pos).canBeReplaced()
                || !state.canSurvive(level, pos)
                || (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && !level.getBlockState(below).is(Blocks.BARREL)
                && !level.getBlockState(below).is(Blocks.SPRUCE_FENCE))) {
            return false;
        }
        return level.setBlock(pos, state, Block.UPDATE_ALL);
    }
}
