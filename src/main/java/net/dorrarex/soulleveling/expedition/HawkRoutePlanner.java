package net.dorrarex.soulleveling.expedition;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.expedition.flight.HawkRoutes;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.dorrarex.soulleveling.util.SafePlacement;

/**
 * Converts map geometry and config into the inputs HawkRoutes needs.
 */
final class HawkRoutePlanner {
    // Minimum height of the drop point above the map's top.
    private static final int MIN_CLEARANCE = 6;

    private HawkRoutePlanner() {}

    static List<HawkRoutes.Leg> plan(MapInstance instance, MapDef map, BlockPos landing, int players, long seed) {
        // The half-extent comes from the larger horizontal side. For example, a 64×40 map gives
        // 32.0.
        double halfSize = Math.max(map.size().getX(), map.size().getZ()) / 2.0;
        // The landing point is converted to the centre of its block before it is passed on.
        return HawkRoutes.plan(instance.centerX(), instance.centerZ(), halfSize,
                landing.getX() + 0.5, landing.getZ() + 0.5,
                cruise(map), dropY(map, landing),
                SoulLevelConfig.HAWK_SPEED.get(), players, seed);
    }

    static double speed() {
        return SoulLevelConfig.HAWK_SPEED.get();
    }

    static double cruise(MapDef map) {
        return mapTop(map) + SoulLevelConfig.HAWK_CRUISE_HEIGHT.get();
    }

    /** The wanted drop height, kept at least MIN_CLEARANCE above the map's top and at most at cruise height. */
    static double dropY(MapDef map, BlockPos landing) {
        double wanted = landing.getY() + SoulLevelConfig.DROP_IN_HEIGHT.get();
        return Math.max(mapTop(map) + MIN_CLEARANCE, Math.min(cruise(map), wanted));
    }

    private static int mapTop(MapDef map) {
        // The top of the map is the first Y above its height range, counted as minY plus its
        // height.
        return map.minY() + map.size().getY();
    }

    /** Loads the chunk at the start point of every leg. */
    static void preload(ServerLevel level, List<HawkRoutes.Leg> legs) {
        for (HawkRoutes.Leg leg : legs) {
            // Each leg's first sample is used as its start point, which assumes every leg has at
            // least one sample.
            SafePlacement.ensureLoaded(level, BlockPos.containing(leg.xs()[0], leg.ys()[0], leg.zs()[0]));
        }
    }
}
