/*
 * Unpacks a map into the level as an urgent world job, so it runs ahead of background copy builds.
 * start refuses inside Limveld, or when the map's height range falls outside the build limits, and
 * otherwise queues the job. The scheduler then calls step until it returns true, and calls
 * onFinished once. The next counter is shared by step and progress, and markers and the selection
 * are only sent after a complete run.
 */
package net.dorrarex.soulleveling.editor;

import java.util.Optional;

import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.demo.DemoTerrain;
import net.dorrarex.soulleveling.instance.JobScheduler;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.WorldJob;
import net.dorrarex.soulleveling.network.s2c.EditorRegionPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StructureBlock;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Places a map back into the world so it can be edited: its cells (or the demo island's terrain)
 * with the map's min corner at the origin's x and z and at the map's own minY, then its markers as
 * DATA structure blocks; then the player's selection is set to the unpacked area.
 */
public final class MapUnpacker implements WorldJob {
    private final ServerLevel level;
    private final MapDef map;
    private final BlockPos min;
    private final ServerPlayer player;
    private final int columns;
    /**
     * Index of the next column to place; step advances it and progress reads it.
     */
    private int next;

    private MapUnpacker(ServerLevel level, MapDef map, BlockPos min, ServerPlayer player) {
        this.level = level;
        this.map = map;
        this.min = min;
        this.player = player;
        // For example, a 64x64 demo island gives 4096 one-block columns, while a map of 3x2 cells
        // gives 6 columns, each 16x16 blocks wide and spanning every cell layer.
        this.columns = map.demo() ? map.size().getX() * map.size().getZ() : map.cellsX() * map.cellsZ();
    }

    /** Empty when the unpack started, else the status-key suffix of the refusal. */
    public static Optional<String> start(ServerLevel level, Vec3 origin, ServerPlayer player, MapDef map) {
        if (Limveld.is(level)) {
            return Optional.of("in_limveld");
        }
        // The x and z are floored from the origin, so -3.5 gives -4, but y always comes from the
        // map's minY.
        BlockPos min = BlockPos.containing(origin.x, map.minY(), origin.z);
        // The maximum build height is exclusive, so minY plus the height may equal it.
        if (map.minY() < level.getMinBuildHeight() || map.minY() + map.size().getY() > level.getMaxBuildHeight()) {
            return Optional.of("out_of_world");
        }
        JobScheduler.submit(new MapUnpacker(level, map, min, player), true);
        return Optional.empty();
    }

    @Override
    public boolean step(long deadlineNanos) {
        // A column is never split, so the last one may run past the deadline; if the deadline has
        // already passed, nothing is placed.
        while (next < columns && System.nanoTime() < deadlineNanos) {
            if (map.demo()) {
                // With a width of 10, next = 23 gives x = 3 and z = 2.
                int x = next % map.size().getX();
                int z = next / map.size().getX();
                for (int y = 0; y < map.size().getY(); y++) {
                    BlockPos pos = min.offset(x, y, z);
                    // DemoTerrain gets the world y, not the column-local one.
                    level.setBlock(pos, DemoTerrain.blockAt(x, pos.getY(), z), Block.UPDATE_CLIENTS);
                }
            } else {
                placeCells(next % map.cellsX(), next / map.cellsX());
            }
            next++;
        }
        return next >= columns;
    }

    private void placeCells(int cx, int cz) {
        for (int cy = 0; cy < map.cellsY(); cy++) {
            // Empty cells and cells with no template are skipped without clearing, so whatever
            // stood there stays.
            if (!map.hasCell(cx, cy, cz)) {
                continue;
            }
            // Shifting by 4 multiplies by 16, so cell (1,0,2) has its corner at min + (16,0,32).
            BlockPos corner = min.offset(cx << 4, cy << 4, cz << 4);
            ContentRegistry.template(level, map.cellId(cx, cy, cz)).ifPresent(cell ->
                    cell.placeInWorld(level, corner, corner, new StructurePlaceSettings(), level.random, Block.UPDATE_CLIENTS));
        }
    }

    @Override
    public float progress() {
        return columns == 0 ? 1f : (float) next / columns;
    }

    @Override
    public void onFinished(boolean complete) {
        // A dropped or failed job places no markers and sends no selection.
        if (!complete) {
            return;
        }
        for (MapDef.MapMarker marker : map.markers()) {
            BlockPos pos = min.offset(marker.pos());
            level.setBlock(pos, Blocks.STRUCTURE_BLOCK.defaultBlockState().setValue(StructureBlock.MODE, StructureMode.DATA),
                    Block.UPDATE_ALL);
            // The block entity's mode and metadata are set too, and setChanged lets them be saved.
            if (level.getBlockEntity(pos) instanceof StructureBlockEntity block) {
                block.setMode(StructureMode.DATA);
                block.setMetaData(marker.marker().toString());
                block.setChanged();
            }
        }
        if (player != null) {
            // The corner is inclusive: a size of 32 gives min + 31.
            BlockPos max = min.offset(map.size().getX() - 1, map.size().getY() - 1, map.size().getZ() - 1);
            PacketDistributor.sendToPlayer(player, new EditorRegionPayload(min, max,
                    level.dimension().location().toString(), map.id().toString()));
        }
    }

    @Override
    public String name() {
        return "unpack map " + map.id();
    }
}
