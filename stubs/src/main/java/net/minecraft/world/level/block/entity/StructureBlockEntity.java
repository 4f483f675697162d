// Stand-in for Minecraft's StructureBlockEntity (not available here): a structure block's mode and metadata text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;

public class StructureBlockEntity extends BlockEntity {
    private StructureMode mode;
    private String metaData = "";

    public StructureBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        this.mode = state.getValue(StructureBlock.MODE);
    }

    public StructureMode getMode() {
        return mode;
    }

    public void setMode(StructureMode mode) {
        this.mode = mode;
        if (level != null) level.setBlock(worldPosition, getBlockState().setValue(StructureBlock.MODE, mode), 2);
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Only mode and metadata are stored, where Minecraft's structure block entity also saves
        // its name, offset, size and other settings.
        tag.putString("mode", mode.name());
        tag.putString("metadata", metaData);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            mode = StructureMode.valueOf(tag.getString("mode"));
        } catch (IllegalArgumentException e) {
            mode = StructureMode.DATA;
        }
        metaData = tag.getString("metadata");
    }
}
