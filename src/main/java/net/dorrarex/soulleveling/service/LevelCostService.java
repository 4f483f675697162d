/*
 * Reads the base cost and per-level increase from config, widens both to long through Number, and
 * delegates the arithmetic to LevelCostMath.
 */
package net.dorrarex.soulleveling.service;

import net.dorrarex.soulleveling.config.SoulLevelConfig;

public final class LevelCostService {
    private LevelCostService() {}
    public static long getCostForNextLevel(int currentLevel) {
        return LevelCostMath.cost(currentLevel, ((Number) SoulLevelConfig.BASE_LEVEL_COST.get()).longValue(),
                ((Number) SoulLevelConfig.LEVEL_COST_INCREASE.get()).longValue());
    }
}
