package net.dorrarex.soulleveling.run;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.layout.IntRange;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.util.SafePlacement;

import org.slf4j.Logger;

/**
 * Drops a structure into a run. With a {@link RunState} the data markers light
 * graces, place altars and merchants through it; without one (null) graces and
 * altars are set as raw blocks and merchants are skipped.
 */
public final class LocationPlacer {

    private static final org.slf4j.Logger LOGGER = LogUtils.getLogger();

    private static final Rotation[] ROTATIONS = {
            Rotation.NONE, Rotation.CLOCKWISE_90, Rotation.CLOCKWISE_180, Rotation.COUNTERCLOCKWISE_90};

    private LocationPlacer() {
    }

    public static Rotation rotation(int quarters) {
        // Masking with 3 keeps any int in range, negatives too: 5 gives CLOCKWISE_90 and -1 gives
        // COUNTERCLOCKWISE_90.
        return ROTATIONS[quarters & 3];
    }

    /**
     * One placed structure's record for its {@link LocationInstance}.
     * {@code gracesOnClear} holds the {@code when=cleared} grace positions, which
     * are collected here instead of being lit immediately.
     */
    public record Placed(List<LocationInstance.SpawnPoint> points, List<BlockPos> gracesOnClear,
                         BoundingBox bounds) {
    }

    /**
     * Places {@code template} with its anchor marker landing on {@code slot}. Returns
     * spawn points (world positions), the deferred grace positions, and the placed
     * bounding box.
     */
    public static Placed place(ServerLevel level, StructureTemplate template, BlockPos slot, Rotation rotation,
                               RunState run, RandomSource random) {
        BlockPos anchor = anchorOf(template);
        // The anchor is also the rotation pivot, so the anchor marker stays at the same local spot
        // under any rotation and lands exactly on the slot.
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation)
                .setRotationPivot(anchor).setKnownShape(true).setIgnoreEntities(false)
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK);
        // Shifting the origin back by the anchor puts the anchor on the slot: an anchor at (3,1,3)
        // and slot (100,64,200) give origin (97,63,197).
        BlockPos origin = slot.subtract(anchor);
        BoundingBox bounds = template.getBoundingBox(settings, origin);
        // A build ticket per covered chunk so the chunks stay loaded while placing.
        for (int cx = bounds.minX() >> 4; cx <= bounds.maxX() >> 4; cx++) {
            for (int cz = bounds.minZ() >> 4; cz <= bounds.maxZ() >> 4; cz++) {
                ChunkPos chunk = new ChunkPos(cx, cz);
                level.getChunkSource().addRegionTicket(Limveld.BUILD_TICKET, chunk, 1, chunk);
            }
        }
        // Flag 50 is used for both the block updates and the placement; structure blocks are
        // stripped by the processor, so the markers are read back from the template afterwards.
        template.placeInWorld(level, origin, origin, settings, random, 50);

        List<LocationInstance.SpawnPoint> points = new ArrayList<>();
        List<BlockPos> gracesOnClear = new ArrayList<>();
        // Passing the same origin and settings yields the rotated world positions of the markers,
        // matching the placed blocks.
        for (var data : template.filterBlocks(origin, settings, Blocks.STRUCTURE_BLOCK)) {
            Optional<Marker> marker = dataMarker(data.nbt());
            if (marker.isEmpty()) {
                continue;
            }
            BlockPos pos = data.pos();
            switch (marker.get().type()) {
                // The anchor only sets the placement position and gives no content.
                case "anchor" -> {
                }
                case "enemy" -> spawnPoint(marker.get(), pos, false).ifPresent(points::add);
                case "boss" -> spawnPoint(marker.get(), pos, true).ifPresent(points::add);
                case "loot" -> placeLoot(level, marker.get(), pos, rotation);
                case "grace" -> {
                    // A cleared grace is only recorded here; it is neither lit nor set as a block
                    // now, whether or not a run is given.
                    if (marker.get().param("when", "always").equals("cleared")) {
                        gracesOnClear.add(pos);
                    } else if (run != null) {
                        run.lightGrace(level, pos);
                    } else {
                        level.setBlock(pos, Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
                case "altar" -> {
                    if (run != null) {
                        run.placeAltar(level, pos);
                    } else {
                        level.setBlock(pos, altarState(), Block.UPDATE_ALL);
                    }
                }
                case "merchant" -> {
                    if (run != null) {
                        run.placeMerchant(level, marker.get(), pos, rotation);
                    }
                }
                default -> LOGGER.warn("SoulLeveling: unknown marker '{}' at {}", marker.get(), pos);
            }
        }
        return new Placed(points, gracesOnClear, bounds);
    }

    /**
     * Reads one spawn marker: a boss takes an entity id, anything else a pool. The
     * pool is mandatory; an enemy marker without one is dropped with a warning.
     */
    public static Optional<LocationInstance.SpawnPoint> spawnPoint(Marker marker, BlockPos pos, boolean boss) {
        // Either id is parsed with tryParse, so a malformed value becomes null. A boss may keep a
        // null reference; only a pool-less enemy is rejected.
        ResourceLocation reference = boss
                ? marker.param("id").map(ResourceLocation::tryParse).orElse(null)
                : marker.param("pool").map(ResourceLocation::tryParse).orElse(null);
        if (!boss && reference == null) {
            LOGGER.warn("SoulLeveling: enemy marker without pool= at {}: '{}'", pos, marker);
            return Optional.empty();
        }
        // Without a count, a boss spawns exactly one and an enemy between 1 and 2.
        IntRange count = marker.range("count", boss ? IntRange.exactly(1) : new IntRange(1, 2));
        return Optional.of(new LocationInstance.SpawnPoint(pos.immutable(), boss, reference, marker.tags(), count));
    }

    /**
     * One container with an optional loot table. {@code block} defaults to a chest;
     * {@code facing} defaults to NORTH (also for non-horizontal values) and turns
     * with the placement rotation.
     */
    public static void placeLoot(ServerLevel level, Marker marker, BlockPos pos, Rotation rotation) {
        // The chunk is loaded before setBlock, since this is also called for map markers outside
        // any ticketed structure.
        SafePlacement.ensureLoaded(level, pos);
        Block block = marker.param("block").map(ResourceLocation::tryParse)
                .flatMap(BuiltInRegistries.BLOCK::getOptional).orElse(Blocks.CHEST);
        // An unknown name makes Direction.byName return null, which Optional.map turns into empty,
        // so it falls back to NORTH.
        Direction facing = marker.param("facing").map(Direction::byName).orElse(Direction.NORTH);
        facing = rotation.rotate(facing.getAxis().isHorizontal() ? facing : Direction.NORTH);
        BlockState state = block.defaultBlockState();
        // Horizontal facing is tried first; for a block with full FACING the same horizontal
        // direction is used.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        } else if (state.hasProperty(BlockStateProperties.FACING)) {
            state = state.setValue(BlockStateProperties.FACING, facing);
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // The loot table is only set once the container block exists at pos; a malformed table id
        // is skipped.
        marker.param("table").map(ResourceLocation::tryParse).ifPresent(table ->
                RandomizableContainer.setBlockEntityLootTable(level, level.random, pos,
                        ResourceKey.create(Registries.LOOT_TABLE, table)));
    }

    /** The altar block the server config names; an invalid, unknown or air id falls back to the enchanting table. */
    public static BlockState altarState() {
        return Optional.ofNullable(ResourceLocation.tryParse(
                        SoulLevelConfig.FLASK_ALTAR_BLOCK.get()))
                .flatMap(BuiltInRegistries.BLOCK::getOptional)
                .filter(block -> block != Blocks.AIR)
                .orElse(Blocks.ENCHANTING_TABLE).defaultBlockState();
    }

    /**
     * The anchor marker's position (its local coordinate); without one, the
     * horizontal center at height one (or the top layer of a flat template).
     */
    public static BlockPos anchorOf(StructureTemplate template) {
        // Read at the zero origin with default settings, so the result is the marker's local,
        // unrotated position.
        for (var data : template.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), Blocks.STRUCTURE_BLOCK)) {
            if (dataMarker(data.nbt()).filter(marker -> marker.type().equals("anchor")).isPresent()) {
                return data.pos();
            }
        }
        Vec3i size = template.getSize();
        // Height 1 keeps the anchor one layer above the template floor; min with size-1 gives 0
        // for a one-layer template.
        return new BlockPos(size.getX() / 2, Math.min(1, size.getY() - 1), size.getZ() / 2);
    }

    public static Optional<Marker> dataMarker(CompoundTag nbt) {
        // Only structure blocks in DATA mode carry markers; save, load and corner blocks are
        // ignored.
        if (nbt == null || !"DATA".equals(nbt.getString("mode"))) {
            return Optional.empty();
        }
        return Marker.parse(nbt.getString("metadata"));
    }
}
