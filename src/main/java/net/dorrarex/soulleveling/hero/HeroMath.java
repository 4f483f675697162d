package net.dorrarex.soulleveling.hero;

/** Tick-based, clamped formulas used by every class ability and resource pool. */
public final class HeroMath {
    public static final int TICKS_PER_SECOND = 20;

    private HeroMath() {}

    /** Linear scaling from the first level; scaling zero keeps the source value exactly. */
    public static double scaled(double base, int level, double scaling) {
        // Level 1 and below use the base value and negative scaling is treated as zero; base 10
        // with scaling 0.1 at level 5 gives 14.
        return base * (1D + Math.max(0D, scaling) * Math.max(0, level - 1));
    }

    public static double maxMana(double base, double perLevel, int level) {
        // Never negative; base 100 with 5 per level at level 3 gives 110.
        return Math.max(0D, base + perLevel * Math.max(0, level - 1));
    }

    public static double regenerate(double current, double max, double perSecond, int ticks) {
        // A pool with no capacity always reads zero.
        if (max <= 0D) return 0D;
        // The regeneration rate is per second and applied over the given ticks; 5 per second over
        // 4 ticks adds 1.
        return clamp(current + Math.max(0D, perSecond) * ticks / TICKS_PER_SECOND, 0D, max);
    }

    public static double charge(double current, double gain, double max) {
        return clamp(current + gain, 0D, Math.max(0D, max));
    }

    public static int cooldownTicks(double seconds) {
        // Negative or tiny durations become 0 ticks, meaning no cooldown.
        return Math.max(0, (int) Math.round(seconds * TICKS_PER_SECOND));
    }

    public static int secondsLeft(int cooldownTicks) {
        // Rounded up so any remaining tick shows at least 1 second; 1 tick gives 1 and 40 ticks
        // give 2.
        return Math.max(0, (cooldownTicks + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND);
    }

    /**
     * True when the attacker is outside the target's forward arc on the horizontal
     * plane. Near-zero vectors never count as behind.
     */
    public static boolean isBehind(double lookX, double lookZ, double toAttackerX, double toAttackerZ) {
        double lookLength = Math.sqrt(lookX * lookX + lookZ * lookZ);
        double toLength = Math.sqrt(toAttackerX * toAttackerX + toAttackerZ * toAttackerZ);
        if (lookLength < 1.0E-6D || toLength < 1.0E-6D) return false;
        double cosine = (lookX * toAttackerX + lookZ * toAttackerZ) / (lookLength * toLength);
        // A cosine below -0.35 puts the attacker more than about 110 degrees from where the target
        // is facing.
        return cosine < -0.35D;
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
