/*
 * Prices the next level as base + increase × (level − 1), clamping to Long.MAX_VALUE when the
 * arithmetic overflows.
 */
package net.dorrarex.soulleveling.service;

/** Safe exact-progression arithmetic independent of the Minecraft runtime. */
public final class LevelCostMath {
    private LevelCostMath() {}
    public static long cost(int currentLevel, long base, long increasePerLevel) {
        // Levels below 1 are priced as level 1; base 100, increase 10 and level 3 give 120.
        long levelOffset = (long) Math.max(1, currentLevel) - 1L;
        try {
            return Math.addExact(base, Math.multiplyExact(increasePerLevel, levelOffset));
        } catch (ArithmeticException exception) {
            return Long.MAX_VALUE;
        }
    }
}
