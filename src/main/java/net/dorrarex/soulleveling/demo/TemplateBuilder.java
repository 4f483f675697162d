package net.dorrarex.soulleveling.demo;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Builds a demo structure template in code. Positions never set keep the terrain they are placed
 * on; AIR set explicitly carves it. Markers are DATA structure blocks whose metadata
 * {@code run/LocationPlacer.dataMarker} reads.
 */
final class TemplateBuilder {
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    /** Insertion order is kept so the same calls always save the same template. */
    private final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    private final Map<BlockPos, String> markers = new LinkedHashMap<>();

    TemplateBuilder(int sizeX, int sizeY, int sizeZ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
    }

    TemplateBuilder set(int x, int y, int z, Block block) {
        return set(x, y, z, block.defaultBlockState());
    }

    TemplateBuilder set(int x, int y, int z, BlockState state) {
        // Coordinates are not checked against the template size.
        BlockPos pos = new BlockPos(x, y, z);
        // A later block replaces a marker at the same spot, as it would in the world.
        markers.remove(pos);
        states.put(pos, state);
        return this;
    }

    TemplateBuilder fill(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
        return fill(x1, y1, z1, x2, y2, z2, block.defaultBlockState());
    }

    /** Inclusive on both corners, in any order. */
    TemplateBuilder fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    set(x, y, z, state);
                }
            }
        }
        return this;
    }

    TemplateBuilder marker(int x, int y, int z, String metadata) {
        set(x, y, z, Blocks.STRUCTURE_BLOCK.defaultBlockState().setValue(StructureBlock.MODE, StructureMode.DATA));
        markers.put(new BlockPos(x, y, z), metadata);
        return this;
    }

    /** Writes the blocks in the structure NBT format and loads them as a template. */
    StructureTemplate build(HolderGetter<Block> blocks) {
        ListTag palette = new ListTag();
        Map<BlockState, Integer> paletteIndex = new LinkedHashMap<>();
        ListTag blockList = new ListTag();
        // Only positions in states are written. marker() always sets a state, so every marker has
        // an entry.
        states.forEach((pos, state) -> {
            Integer index = paletteIndex.get(state);
            if (index == null) {
                // Palette indices follow the order of first use, which keeps them in step with the
                // palette list.
                index = paletteIndex.size();
                paletteIndex.put(state, index);
                palette.add(NbtUtils.writeBlockState(state));
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", ints(pos.getX(), pos.getY(), pos.getZ()));
            entry.putInt("state", index);
            String metadata = markers.get(pos);
            if (metadata != null) {
                CompoundTag data = new CompoundTag();
                // The mode and metadata keys are what a structure block entity reads from its NBT.
                data.putString("mode", StructureMode.DATA.name());
                data.putString("metadata", metadata);
                entry.put("nbt", data);
            }
            blockList.add(entry);
        });
        CompoundTag tag = new CompoundTag();
        // The size is written as given, not worked out from the blocks set.
        tag.put("size", ints(sizeX, sizeY, sizeZ));
        tag.put("palette", palette);
        tag.put("blocks", blockList);
        tag.put("entities", new ListTag());
        StructureTemplate template = new StructureTemplate();
        template.load(blocks, tag);
        return template;
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }
}
