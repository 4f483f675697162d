package net.dorrarex.soulleveling.client.util;

/**
 * Easing, timing and colour helpers shared by the screens, widgets and HUD layers — pure
 * functions, no game surface.
 *
 * <p>Colours go in as RGB; any alpha byte already in the input is ignored and replaced.
 */
public final class AnimationUtil {

    private AnimationUtil() {}

    // --- colour ----------------------------------------------------------

    /** {@code rgb} with an alpha byte of {@code alpha} (clamped to [0, 1]); 0.5 gives 0x80. */
    public static int withAlpha(int rgb, float alpha) {
        int a = Math.round(clamp01(alpha) * 255.0F);
        // Any alpha byte in the input is masked off; the clamped alpha gives 0..255, so shifting
        // it into the top byte cannot spill.
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Like {@link #withAlpha}, for text: the alpha byte never drops under 4, because the font
     * renderer treats an alpha byte of 0..3 as "no alpha given" and draws the text fully opaque.
     */
    public static int withTextAlpha(int rgb, float alpha) {
        // At alpha 0 the text is still drawn, just at 4/255, which reads as invisible.
        int a = Math.max(4, Math.round(clamp01(alpha) * 255.0F));
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    // --- easing ----------------------------------------------------------

    /** Clamps {@code value} to [0, 1]; NaN gives 0. */
    public static float clamp01(float value) {
        // NaN fails both comparisons below and would pass through, so it is caught first.
        if (!(value > 0.0F)) {
            return 0.0F;
        }
        return Math.min(1.0F, value);
    }

    /** Fast start, gentle stop; input clamped to [0, 1]. 0.5 gives 0.875. */
    public static float easeOutCubic(float t) {
        float inv = 1.0F - clamp01(t);
        return 1.0F - inv * inv * inv;
    }

    /** Gentle start, fast stop; input clamped to [0, 1]. 0.5 gives 0.125. */
    public static float easeInCubic(float t) {
        float c = clamp01(t);
        return c * c * c;
    }

    /**
     * Ease-out that overshoots past 1 (peaking near 1.1 around t = 0.6) and settles back to
     * exactly 1; input clamped to [0, 1].
     */
    public static float easeOutBack(float t) {
        final float c1 = 1.70158F;
        final float c3 = c1 + 1.0F;
        float x = clamp01(t) - 1.0F;
        // At t = 0, x is -1 and the result is 1 - 2.70158 + 1.70158 = 0. At t = 1, x is 0 and the
        // result is exactly 1.
        return 1.0F + c3 * x * x * x + c1 * x * x;
    }

    // --- timing ----------------------------------------------------------

    /**
     * Share of {@code durationMs} elapsed since {@code startNanos} ({@link System#nanoTime}),
     * clamped to [0, 1]; a non-positive duration is finished at once.
     */
    public static float progress(long startNanos, long durationMs) {
        if (durationMs <= 0L) {
            return 1.0F;
        }
        // Elapsed time is divided as a double, so sub-millisecond time still counts. The nanoTime
        // difference stays correct even if the counter wraps.
        double elapsedMs = (System.nanoTime() - startNanos) / 1_000_000.0;
        return clamp01((float) (elapsedMs / durationMs));
    }

    // --- interpolation ---------------------------------------------------

    /** {@code from + (to - from) * t}, rounded; {@code t} is not clamped, so overshoot passes through. */
    public static int lerpInt(int from, int to, float t) {
        // Math.round rounds halves up. For example, from 0 to 10 at t = 0.25 gives 2.5, which
        // becomes 3.
        return Math.round(from + (to - from) * t);
    }

    /** {@code from + (to - from) * t}; {@code t} is not clamped. */
    public static double lerp(double from, double to, float t) {
        return from + (to - from) * t;
    }
}
