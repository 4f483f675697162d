// Stand-in for Minecraft's StructureTemplate (not available here): blocks, block-entity data and entities of a box: filled from the world, placed (turned) into it, saved and loaded in the structure NBT format.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.core.Direction;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<CompoundTag> entities = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() {
        return size;
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos far = transform(settings, new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1));
        return BoundingBox.fromCorners(transform(settings, BlockPos.ZERO).offset(origin), far.offset(origin));
    }

    /** Every block of that type, at its placed position, with its state and block-entity data. */
    public List<StructureBlockInfo> filterBlocks(BlockPos origin, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.state().is(block)) {
                found.add(new StructureBlockInfo(transform(settings, info.pos()).offset(origin), info.state(), info.nbt()));
            }
        }
        return found;
    }

    /** Copies the blocks (air included, the ignored block left out), block-entity data and, if asked, entities of a box. */
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, Block toIgnore) {
        // The old content is always cleared and the new size kept here, even when a side is zero;
        // Minecraft leaves the template untouched when any side of the size is below one.
        blocks.clear();
        entities.clear();
        this.size = size;
        for (int y = 0; y < size.getY(); y++) {
            for (int z = 0; z < size.getZ(); z++) {
                for (int x = 0; x < size.getX(); x++) {
                    BlockPos world = origin.offset(x, y, z);
                    BlockState state = level.getBlockState(world);
                    if (toIgnore != null && state.is(toIgnore)) continue;
                    BlockEntity blockEntity = level.getBlockEntity(world);
                    blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state,
                            blockEntity == null ? null : blockEntity.saveWithoutMetadata(level.registryAccess())));
                }
            }
        }
        if (!withEntities) return;
        AABB box = new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + size.getX(),
                origin.getY() + size.getY(), origin.getZ() + size.getZ());
        for (Entity entity : level.getEntities(null, box, entity -> !(entity instanceof Player))) {
            CompoundTag nbt = new CompoundTag();
            if (!entity.save(nbt)) continue;
            CompoundTag entry = new CompoundTag();
            Vec3 relative = entity.position().subtract(origin.getX(), origin.getY(), origin.getZ());
            ListTag pos = new ListTag();
            pos.add(DoubleTag.valueOf(relative.x));
            pos.add(DoubleTag.valueOf(relative.y));
            pos.add(DoubleTag.valueOf(relative.z));
            // Only "pos" and "nbt" are written per entity here; Minecraft's entries also carry a
            // "blockPos".
            entry.put("pos", pos);
            entry.put("nbt", nbt);
            entities.add(entry);
        }
    }

    /** Places the blocks (turned by the settings) with their block-entity data, and the entities unless ignored. */
    public boolean placeInWorld(ServerLevel level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty() && entities.isEmpty()) return false;
        for (StructureBlockInfo info : blocks) {
            if (settings.getProcessors().stream().anyMatch(processor -> processor.ignores(info.state().getBlock()))) continue;
            BlockPos world = transform(settings, info.pos()).offset(origin);
            // Placement here only turns each state and skips the ignored blocks, with no mirror
            // and no neighbour or shape updates as Minecraft does.
            level.setBlock(world, rotate(info.state(), settings.getRotation()), flags);
            BlockEntity blockEntity = level.getBlockEntity(world);
            if (info.nbt() != null && blockEntity != null) blockEntity.loadWithComponents(info.nbt(), level.registryAccess());
        }
        if (settings.isIgnoreEntities()) return true;
        for (CompoundTag entry : entities) {
            ListTag pos = entry.getList("pos", Tag.TAG_DOUBLE);
            Entity entity = EntityType.loadEntityRecursive(entry.getCompound("nbt"), level, loaded -> loaded);
            if (entity == null || pos.size() != 3) continue;
            BlockPos block = transform(settings, BlockPos.containing(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)));
            double fx = pos.getDouble(0) - Math.floor(pos.getDouble(0));
            double fz = pos.getDouble(2) - Math.floor(pos.getDouble(2));
            entity.setUUID(java.util.UUID.randomUUID());
            // The entity keeps its own yaw here and only its block position is turned, not its
            // fractional offset; Minecraft turns both the exact position and the facing.
            entity.moveTo(origin.getX() + block.getX() + fx, origin.getY() + pos.getDouble(1), origin.getZ() + block.getZ() + fz,
                    entity.getYRot(), entity.getXRot());
            level.addFreshEntity(entity);
        }
        return true;
    }

    /** A block state turned about the vertical axis: its facing and axis properties follow. */
    private static BlockState rotate(BlockState state, Rotation rotation) {
        BlockState turned = state;
        for (Property<?> property : state.getValues().keySet()) {
            if (property instanceof DirectionProperty facing) {
                Direction rotated = rotation.rotate(state.getValue(facing));
                if (facing.getPossibleValues().contains(rotated)) turned = turned.setValue(facing, rotated);
            } else if (property == BlockStateProperties.AXIS && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
                Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
                if (axis != Direction.Axis.Y) {
                    turned = turned.setValue(BlockStateProperties.AXIS, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
                }
            }
        }
        return turned;
    }

    /** A template-local position turned by the settings' rotation about their pivot. */
    public static BlockPos transform(StructurePlaceSettings settings, BlockPos pos) {
        BlockPos pivot = settings.getRotationPivot();
        int dx = pos.getX() - pivot.getX();
        int dz = pos.getZ() - pivot.getZ();
        return switch (settings.getRotation()) {
            case NONE -> pos;
            case CLOCKWISE_90 -> new BlockPos(pivot.getX() - dz, pos.getY(), pivot.getZ() + dx);
            case CLOCKWISE_180 -> new BlockPos(pivot.getX() - dx, pos.getY(), pivot.getZ() - dz);
            case COUNTERCLOCKWISE_90 -> new BlockPos(pivot.getX() + dz, pos.getY(), pivot.getZ() - dx);
        };
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            if (info.nbt() != null) entry.put("nbt", info.nbt().copy());
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        palette.forEach(state -> paletteList.add(NbtUtils.writeBlockState(state)));
        ListTag entityList = new ListTag();
        entities.forEach(entity -> entityList.add(entity.copy()));
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        tag.put("palette", paletteList);
        tag.put("blocks", blockList);
        tag.put("entities", entityList);
        NbtUtils.addCurrentDataVersion(tag);
        return tag;
    }

    public void load(HolderGetter<Block> blockLookup, CompoundTag tag) {
        blocks.clear();
        entities.clear();
        ListTag sizeList = tag.getList("size", Tag.TAG_INT);
        size = sizeList.size() == 3 ? new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2)) : Vec3i.ZERO;
        // Only the single "palette" list is read here; Minecraft also reads a "palettes" list of
        // several palettes.
        ListTag paletteList = tag.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) palette.add(NbtUtils.readBlockState(blockLookup, paletteList.getCompound(i)));
        ListTag blockList = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.getCompound(i);
            ListTag pos = entry.getList("pos", Tag.TAG_INT);
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                    palette.get(entry.getInt("state")), entry.contains("nbt") ? entry.getCompound("nbt") : null));
        }
        ListTag entityList = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) entities.add(entityList.getCompound(i));
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.valueOf(value));
        return list;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
