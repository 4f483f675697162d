package net.dorrarex.soulleveling.flask;

/**
 * Pure flask arithmetic, free of Minecraft types.
 *
 * <p>
 * Inputs are clamped to their valid range so the arithmetic can never run backwards.
 */
public final class FlaskMath {

    /** Server ticks in one real-time second. */
    public static final int TICKS_PER_SECOND = 20;

    private FlaskMath() {
    }

    /**
     * Health mended by one full drink: a share of the wielder's maximum health.
     *
     * @param maxHealth wielder's maximum health
     * @param percent the healing fraction, clamped to {@code [0, 1]}
     * @return the hit points restored, never negative
     */
    public static float healAmount(float maxHealth, double percent) {
        // A negative maximum counts as zero, so the result is never below zero; e.g. 20 health at
        // 0.35 mends 7.
        return (float) (Math.max(0.0F, maxHealth) * clamp(percent, 0.0, 1.0));
    }

    /**
     * Server ticks a drink takes to resolve in real time.
     *
     * @param drinkSeconds the drink duration in seconds
     * @return at least one tick (a drink always takes some time), otherwise the duration in ticks
     */
    public static int drinkTicks(double drinkSeconds) {
        // Rounds to the nearest tick, then floors at one; e.g. 1.5 s is 30 ticks, while 0.01 s or
        // a negative value still gives 1.
        return Math.max(1, (int) Math.round(drinkSeconds * TICKS_PER_SECOND));
    }

    /**
     * Fraction of a drink already done.
     *
     * @param ticksLeft ticks still to go
     * @param total the drink's full length in ticks
     * @return a value in {@code [0, 1]}; zero when nothing is being drunk
     */
    public static float progress(int ticksLeft, int total) {
        // Guards the division below; a zero or negative total means no drink is running.
        if (total <= 0) {
            return 0.0F;
        }
        // With 40 total and 10 left this is 0.75; a ticksLeft above total clamps to 0 rather than
        // going negative.
        return (float) clamp(1.0 - (double) ticksLeft / total, 0.0, 1.0);
    }

    /**
     * Attribute modifier that slows the wielder while drinking.
     *
     * @param multiplier the speed while drinking, as a fraction of normal
     * @return an {@code ADD_MULTIPLIED_TOTAL} modifier: {@code 0} leaves speed untouched, {@code -1} roots
     */
    public static double slowdownModifier(double multiplier) {
        // Maps a speed fraction to a modifier amount; e.g. 0.4 gives -0.6, and anything above 1
        // clamps to 0 so drinking never speeds the wielder up.
        return clamp(multiplier, 0.0, 1.0) - 1.0;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
