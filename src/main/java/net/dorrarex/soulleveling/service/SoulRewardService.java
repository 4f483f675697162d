/*
 * Converts a victim's max health into a soul reward: the config base reward plus max health times
 * the per-health multiplier, rounded and clamped to the long range.
 */
package net.dorrarex.soulleveling.service;

import net.minecraft.world.entity.LivingEntity;
import net.dorrarex.soulleveling.config.SoulLevelConfig;

public final class SoulRewardService {
    private SoulRewardService() {
    }

    public static long calculateReward(LivingEntity victim) {
        if (victim == null) {
            return 0L;
        }
        long baseReward = SoulLevelConfig.BASE_SOUL_REWARD.get();
        double multiplier = SoulLevelConfig.SOULS_PER_MOB_HEALTH.get();
        // With base 5, multiplier 0.5 and victim max health 20: 5 + 20*0.5 = 15.
        double calculatedReward = baseReward + victim.getMaxHealth() * multiplier;
        // NaN, infinite or non-positive results give 0. Values at or beyond the long range
        // saturate at Long.MAX_VALUE before rounding.
        if (!Double.isFinite(calculatedReward) || calculatedReward <= 0.0D) {
            return 0L;
        }
        if (calculatedReward >= (double) Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return Math.round(calculatedReward);
    }
}
