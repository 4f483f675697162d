package net.dorrarex.soulleveling.client.hud;

import java.util.Locale;

/**
 * The arithmetic behind the interface — pure functions, no {@code GuiGraphics}, no
 * game surface.
 *
 * <p>Minecraft yaw is zero when facing south and grows heading west; {@code atan2}
 * grows heading east. {@link #heading} is the one place this flip is handled.
 */
public final class HudMath {

    private HudMath() {}

    // --- direction -------------------------------------------------------

    /** Minecraft yaw to compass heading (north = 0), in [0, 360). */
    public static double heading(double yaw) {
        // Yaw 0 faces south, so adding 180 maps it to compass 180; yaw 90 (west) becomes 270.
        return wrap360(yaw + 180.0);
    }

    /** Bearing (compass degrees, north = 0) of {@code to} as seen from {@code from}. */
    public static double bearing(double fromX, double fromZ, double toX, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // atan2(dx, -dz) measures from north (negative Z) towards east (positive X), e.g. a target
        // due east gives 90.
        return wrap360(Math.toDegrees(Math.atan2(dx, -dz)));
    }

    /** Offset of {@code bearing} from where {@code heading} points, in (-180, 180]. */
    public static double relative(double bearing, double heading) {
        double delta = wrap360(bearing - heading);
        // E.g. a bearing of 10 with a heading of 350 wraps to 20; a delta of 270 becomes -90.
        return delta > 180.0 ? delta - 360.0 : delta;
    }

    /** Wrap {@code degrees} into [0, 360). */
    public static double wrap360(double degrees) {
        double wrapped = degrees % 360.0;
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30 and needs 360 added to give
        // 330.
        return wrapped < 0.0 ? wrapped + 360.0 : wrapped;
    }

    // --- smoothed gauges -------------------------------------------------

    /**
     * Gauge width: {@code base} plus {@code perPoint} for each point of {@code maximum},
     * rounded and clamped to [{@code min}, {@code max}].
     */
    public static int gaugeWidth(double maximum, double base, double perPoint, int min, int max) {
        // A negative maximum counts as zero, so the width never drops below base before clamping.
        return (int) Math.round(Math.max(min, Math.min(max, base + Math.max(0.0, maximum) * perPoint)));
    }

    /**
     * One frame of a delayed-damage (chip/trail) bar: snap up to a higher current value,
     * hold after a hit, then drain at {@code perSecond}. Never draws below the
     * current value.
     */
    public static float chip(float chip, float current, long sinceHitMillis, long frameMillis,
                             long holdMillis, float perSecond) {
        if (current >= chip) {
            return current;
        }
        if (sinceHitMillis < holdMillis) {
            return chip;
        }
        // The drain is scaled by frame time, e.g. 50 per second over a 20 ms frame lowers the chip
        // by 1.
        return Math.max(current, chip - perSecond * frameMillis / 1000.0F);
    }

    /** 1 → 0 over {@code fadeMillis} after {@code showMillis} since the change. */
    public static float fadeAfter(long sinceChangeMillis, long showMillis, long fadeMillis) {
        // A negative elapsed time, such as a clock set back, reads as fully faded.
        if (sinceChangeMillis < 0) {
            return 0.0F;
        }
        if (sinceChangeMillis <= showMillis) {
            return 1.0F;
        }
        // A zero fade ends the readout at once and avoids dividing by zero.
        if (fadeMillis <= 0) {
            return 0.0F;
        }
        return Math.max(0.0F, 1.0F - (float) (sinceChangeMillis - showMillis) / fadeMillis);
    }

    // --- formatting ------------------------------------------------------

    /** Grouped integer, groups separated by spaces; negative values show as 0. */
    public static String souls(long souls) {
        // Locale.ROOT fixes the grouping mark to a comma, which is then swapped for a space, so
        // 1234567 becomes "1 234 567".
        return String.format(Locale.ROOT, "%,d", Math.max(0, souls)).replace(',', ' ');
    }

    /** {@code m:ss} from whole seconds. */
    public static String time(int seconds) {
        int safe = Math.max(0, seconds);
        return String.format(Locale.ROOT, "%d:%02d", safe / 60, safe % 60);
    }

    /** Short effect remaining-time: {@code "4"}, {@code "12"}, {@code "2m"}. */
    public static String effectTime(int ticks) {
        // Partial seconds are cut off, so 119 ticks shows "5" and 1200 ticks shows "1m".
        int seconds = Math.max(0, ticks) / 20;
        return seconds < 60 ? Integer.toString(seconds) : (seconds / 60) + "m";
    }
}
