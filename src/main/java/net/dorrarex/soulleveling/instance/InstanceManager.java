package net.dorrarex.soulleveling.instance;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.demo.DemoTerrain;
import net.dorrarex.soulleveling.entity.SpiritHawk;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.slf4j.Logger;

/**
 * The pool of map copies in Limveld, side by side along X. Each copy is built in the background
 * as soon as it is free, so a party usually finds a spare ready; a copy is handed to one owner
 * at a time and rebuilt after it is released.
 */
public final class InstanceManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Blocks between copy origins: room for a large map plus the hawk routes, which start ~110 blocks beyond its edge. */
    static final int SPACING = 2048;
    private static final Random RANDOM = new Random();

    private static final List<MapInstance> INSTANCES = new ArrayList<>();
    private static ServerLevel level;

    private InstanceManager() {
    }

    /** Lays out the pool and starts building every copy. */
    public static void onServerStarted(MinecraftServer server) {
        // Clears the jobs and copies left from an earlier start first.
        onServerStopped();
        level = Limveld.level(server);
        if (level == null) {
            LOGGER.warn("SoulLeveling: the Limveld dimension is missing; expeditions cannot start");
            return;
        }
        for (int index = 0; index < SoulLevelConfig.INSTANCE_POOL.get(); index++) {
            // Copy n starts at x = n * SPACING. Copy 2 starts at 4096.
            MapInstance instance = new MapInstance(index, index * SPACING);
            INSTANCES.add(instance);
            // When no map can be picked, the copy stays IDLE.
            pickMap().ifPresent(map -> build(instance, map));
        }
    }

    /** First thing each server tick: the world jobs get their slice. */
    public static void tick() {
        JobScheduler.tick();
    }

    public static void onServerStopped() {
        JobScheduler.drop(job -> true);
        INSTANCES.clear();
        level = null;
    }

    public static List<MapInstance> instances() {
        return List.copyOf(INSTANCES);
    }

    /**
     * Hands a free copy to the owner, for the requested map, else the configured preferred map,
     * else one picked by weight. A spare already built with that map is taken first; any other
     * free copy is rebuilt for it. Empty when every copy is held.
     */
    public static Optional<MapInstance> reserve(UUID owner, Optional<ResourceLocation> requested) {
        // An unknown requested id falls back to a picked map.
        Optional<MapDef> map = requested.flatMap(id -> ContentRegistry.get().map(id)).or(() -> pickMap());
        if (map.isEmpty()) {
            return Optional.empty();
        }
        // Order of preference: a free copy of the same map that is built, then one still building,
        // then any other free copy.
        Optional<MapInstance> free = INSTANCES.stream()
                .filter(instance -> instance.owner() == null)
                .min(Comparator.comparingInt((MapInstance instance) -> instance.map() == map.get() ? 0 : 1)
                        .thenComparingInt(instance -> instance.isBuilt() ? 0 : 1));
        free.ifPresent(instance -> {
            // An idle copy has nothing built and nothing building.
            boolean needsBuild = instance.map() != map.get() || instance.state() == MapInstance.State.IDLE;
            // Reserve before building. startBuild keeps a RESERVED copy reserved instead of
            // turning it BUILDING.
            instance.reserve(owner);
            if (needsBuild) {
                build(instance, map.get());
            }
        });
        return free;
    }

    /** Frees the copy, stops whatever is still placing into it and rebuilds it clean. */
    public static void release(MapInstance instance) {
        if (!INSTANCES.contains(instance)) {
            return;
        }
        // Free before building, so startBuild moves the copy to BUILDING.
        instance.free();
        pickMap().ifPresent(map -> build(instance, map));
    }

    /** Rebuilds a free copy; false when it is held or already building. */
    public static boolean rebuild(int index) {
        // An index outside the pool throws.
        MapInstance instance = INSTANCES.get(index);
        if (instance.owner() != null || instance.state() == MapInstance.State.BUILDING) {
            return false;
        }
        // Uses the registry's current definition of the same map id. If that id is gone, another
        // map is picked.
        Optional<MapDef> map = instance.map() != null ? ContentRegistry.get().map(instance.map().id()) : Optional.empty();
        map.or(() -> pickMap()).ifPresent(found -> build(instance, found));
        return true;
    }

    /** The copy whose stretch of X holds x. */
    public static Optional<MapInstance> at(double x) {
        return INSTANCES.stream()
                .filter(instance -> Math.abs(x - instance.centerX()) < SPACING / 2.0)
                .findFirst();
    }

    /**
     * Whether an entity joining Limveld is left over from an idle or rebuilt copy (or from before a
     * restart). Hawks, what a running build places and the creatures of a live run are never left over.
     */
    public static boolean isLeftover(Entity entity, boolean loadedFromDisk) {
        if (entity instanceof SpiritHawk) {
            return false;
        }
        Optional<UUID> expedition = ExpeditionSpawner.expeditionOf(entity);
        if (expedition.isPresent() && ExpeditionManager.byId(expedition.get()).isPresent()) {
            return false;
        }
        // Copies are never kept across a restart, so anything else read from disk is left over.
        if (loadedFromDisk) {
            return true;
        }
        Optional<MapInstance> copy = at(entity.getX());
        // Outside every copy's stretch, nothing is left over. While a copy builds, what the build
        // places is kept.
        return copy.isPresent() && copy.get().owner() == null && copy.get().state() != MapInstance.State.BUILDING;
    }

    private static Optional<MapDef> pickMap() {
        // An empty or unparseable preferred map means no preference.
        String preferred = SoulLevelConfig.PREFERRED_MAP.get();
        return ContentRegistry.get().pickMap(RANDOM,
                Optional.ofNullable(preferred.isEmpty() ? null : ResourceLocation.tryParse(preferred)));
    }

    private static String jobName(MapInstance instance) {
        return "Limveld #" + instance.index();
    }

    /** Drops what still works on the copy and queues a fresh build of the map there. */
    private static void build(MapInstance instance, MapDef map) {
        // The old job must be dropped before startBuild. Its onFinished(false) would otherwise
        // turn the new build's BUILDING state into IDLE.
        JobScheduler.drop(job -> job.name().endsWith(jobName(instance)));
        instance.startBuild(map);
        // Background, so unpacks and run placement go first.
        JobScheduler.submit(new CopyBuild(level, instance, map), false);
    }

    /** Builds one copy column by column: the demo island's terrain, or a pack map's cell templates. */
    private static final class CopyBuild implements WorldJob {
        private final ServerLevel level;
        private final MapInstance instance;
        private final MapDef map;
        private final BlockPos origin;
        private final int columns;
        private int next;

        private CopyBuild(ServerLevel level, MapInstance instance, MapDef map) {
            this.level = level;
            this.instance = instance;
            this.map = map;
            this.origin = instance.origin();
            // The demo island is built a column at a time, a pack map a 16x16 column of cells at a time.
            this.columns = map.demo() ? map.size().getX() * map.size().getZ() : map.cellsX() * map.cellsZ();
        }

        @Override
        public boolean step(long deadlineNanos) {
            while (next < columns && System.nanoTime() < deadlineNanos) {
                if (map.demo()) {
                    demoColumn(next % map.size().getX(), next / map.size().getX());
                } else {
                    cellColumn(next % map.cellsX(), next / map.cellsX());
                }
                next++;
                // Progress is updated after every column, so waiting parties can see it.
                instance.setProgress((float) next / columns);
            }
            return next >= columns;
        }

        private void demoColumn(int x, int z) {
            for (int y = 0; y < map.size().getY(); y++) {
                BlockPos pos = origin.offset(x, y, z);
                BlockState state = DemoTerrain.blockAt(x, pos.getY(), z);
                // Only blocks that differ are set, which keeps rebuilds of the same island cheap.
                if (!level.getBlockState(pos).equals(state)) {
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                }
            }
        }

        private void cellColumn(int cx, int cz) {
            for (int cy = 0; cy < map.cellsY(); cy++) {
                BlockPos corner = origin.offset(cx << 4, cy << 4, cz << 4);
                // Every cell of the grid is cleared to air first, present or not, so none of the
                // copy's previous blocks stay inside the grid.
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                            level.setBlock(corner.offset(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
                if (!map.hasCell(cx, cy, cz)) {
                    continue;
                }
                Optional<StructureTemplate> cell = ContentRegistry.template(level, map.cellId(cx, cy, cz));
                if (cell.isEmpty()) {
                    // A missing template is logged and its cell is left as air.
                    LOGGER.warn("SoulLeveling: map {} is missing its cell {}", map.id(), map.cellId(cx, cy, cz));
                    continue;
                }
                cell.get().placeInWorld(level, corner, corner, new StructurePlaceSettings(), level.random, Block.UPDATE_CLIENTS);
            }
        }

        @Override
        public float progress() {
            return columns == 0 ? 1f : (float) next / columns;
        }

        @Override
        public void onFinished(boolean complete) {
            // The copy learns the outcome whether the build finished or was dropped.
            instance.finishBuild(complete);
            if (complete) {
                LOGGER.info("SoulLeveling: built {} on {}", map.id(), jobName(instance));
            }
        }

        @Override
        public String name() {
            return "build " + map.id() + " on " + jobName(instance);
        }
    }
}
