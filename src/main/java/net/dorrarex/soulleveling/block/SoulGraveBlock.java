package net.dorrarex.soulleveling.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The Lost Soul marker: placed and removed by {@code LostSoulManager} only, so it has no item and
 * no loot. It faces the way the ender chest it may replace faced.
 */
public class SoulGraveBlock extends Block {
    /**
     * Registering FACING in createBlockStateDefinition below is what lets states carry it;
     * setValue with a property the block never registered throws.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public SoulGraveBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only property, so every state of this block differs only in its horizontal
        // direction.
        builder.add(FACING);
    }
}
