package net.dorrarex.soulleveling.expedition;

/**
 * Pure knockdown rules. A hit's value scales with its damage, clamped
 * between a light and a heavy hit.
 */
public final class KnockdownMath {
    public static final float LIGHT_HIT = 0.5f;
    public static final float HEAVY_HIT = 1.5f;
    private static final float DAMAGE_PER_HIT = 5f;

    private KnockdownMath() {
    }

    /** Hits needed to raise; each further knockdown today adds perDropExtra. */
    public static double hitsRequired(int knockdownsToday, int baseHits, int perDropExtra) {
        return baseHits + perDropExtra * (Math.max(1, knockdownsToday) - 1.0);
    }

    /** Hits-equivalent delivered by one hit of the given damage. */
    public static float hitValue(float damage) {
        // For example: damage 1 gives 0.2, clamped up to 0.5. Damage 5 gives 1.0. Damage 20 gives
        // 4, clamped down to 1.5.
        return Math.min(HEAVY_HIT, Math.max(LIGHT_HIT, damage / DAMAGE_PER_HIT));
    }
}
