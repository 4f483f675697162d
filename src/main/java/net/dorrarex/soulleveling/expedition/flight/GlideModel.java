package net.dorrarex.soulleveling.expedition.flight;

/**
 * Gliding flight, as a pure function over numbers.
 *
 * <p>Horizontal motion is <em>air-like</em>: each tick the glide eases toward the
 * wanted direction rather than snapping to it, which gives the glider weight and the
 * player a turning circle.
 *
 * <p><b>No Minecraft references</b> — the feel is tunable, and unit-testable, without
 * a server running.
 */
public final class GlideModel {

    /** Horizontal speed in level flight, blocks/tick. */
    public static final double MAX_HORIZONTAL = 0.62;

    /** Horizontal speed in a dive. */
    public static final double DIVE_HORIZONTAL = 0.80;

    /**
     * Velocity correction rate: how hard the model pulls your glide toward where you
     * are heading each tick. This IS the turning circle — higher turns tighter.
     */
    public static final double ACCELERATION = 0.075;

    /** Fraction of horizontal speed lost per tick while there is no input. */
    public static final double IDLE_DRAG = 0.08;

    /** Horizontal speed cap on momentum inherited from a released hawk. */
    public static final double INHERIT_CAP = 0.80;

    public static final double CARRY = 10.0;

    /** Sink close to the ground, blocks/tick. */
    public static final double DESCENT_NEAR = 0.20;

    /** Sink at moderate height, and the most allowed while past the edge. */
    public static final double DESCENT_BASE = 0.30;

    /** Sink high above the ground. */
    public static final double DESCENT_HIGH = 0.85;

    /** Extra sink while diving: losing height is what buys speed. */
    public static final double DIVE_EXTRA = 0.35;

    /** Hard floor on sink — a glide never gains altitude. */
    public static final double MIN_DESCENT = 0.12;

    /** How hard you are pulled back toward the centre once well past the edge. */
    public static final double EDGE_PULL = 0.035;

    /** Blocks past the edge before the pull back starts. */
    private static final double EDGE_MARGIN = 8.0;

    private static final double DIVE_PITCH = 35.0;

    /** Velocity, blocks/tick. */
    public record Velocity(double x, double y, double z) {

        public double horizontal() {
            return Math.sqrt(x * x + z * z);
        }
    }

    private GlideModel() {
    }

    /**
     * Advances a glide by one tick.
     *
     * @param v           the current velocity
     * @param forward     forward input, {@code [-1, 1]}
     * @param strafe      sideways input, {@code [-1, 1]}
     * @param yawDeg      the player's yaw, degrees (Minecraft convention: 0 = south, 90 = west)
     * @param pitchDeg    the player's pitch, degrees
     * @param dive        whether the player asks to dive
     * @param aboveGround height above the ground, blocks
     * @param outside     blocks beyond the field's edge
     * @param toCentreX   x of the direction back toward the centre
     * @param toCentreZ   z of the direction back toward the centre
     * @return the next velocity
     */
    public static Velocity step(Velocity v, double forward, double strafe,
                                double yawDeg, double pitchDeg, boolean dive,
                                double aboveGround, double outside, double toCentreX, double toCentreZ) {
        // The yaw arrives in degrees, but the trigonometry below needs radians.
        double radiansYaw = Math.toRadians(yawDeg);
        // Input as a horizontal direction. Minecraft yaw 0 looks +Z (south),
        // 90 looks -X (west): forward is (-sin, cos), strafe runs along (cos, sin).
        double wishX = -Math.sin(radiansYaw) * forward + Math.cos(radiansYaw) * strafe;
        double wishZ = Math.cos(radiansYaw) * forward + Math.sin(radiansYaw) * strafe;

        // This is the input's magnitude. Forward plus strafe together reach about 1.414, so the
        // length can exceed 1.
        double wish = Math.sqrt(wishX * wishX + wishZ * wishZ);
        // Pushing forward while looking steeply down is a dive too.
        boolean pitchedDive = forward > 0.0 && pitchDeg > DIVE_PITCH;
        // The dive cap and the extra sink apply whether the dive comes from the flag or from
        // forward input with pitch above DIVE_PITCH.
        boolean diving = dive || pitchedDive;

        double velX = v.x();
        double velZ = v.z();
        if (wish > 1.0E-4) {
            double cap = diving ? DIVE_HORIZONTAL : MAX_HORIZONTAL;
            // Inputs up to length 1 scale the target speed, so half input aims at half of cap.
            // Longer inputs are normalised, so a diagonal of 1.414 still aims at exactly cap
            // instead of 1.414 × cap.
            double ease = cap / Math.max(1.0, wish);
            // Each tick closes 7.5% of the gap to the target. From rest at full forward, the first
            // tick adds 0.62 × 0.075 ≈ 0.047.
            velX += (wishX * ease - velX) * ACCELERATION;
            velZ += (wishZ * ease - velZ) * ACCELERATION;
        } else {
            // No input: coast and slowly lose speed.
            velX *= 0.92;
            velZ *= 0.92;
        }

        // The sink rate is the height-based rate, plus DIVE_EXTRA while diving. For example, 0.30
        // at 20 blocks becomes 0.65 in a dive.
        double descent = descent(aboveGround) + (diving ? DIVE_EXTRA : 0.0);

        // Well past the edge: pull back toward the centre and sink no faster than the base rate.
        if (outside > EDGE_MARGIN) {
            // This normalises the centre direction so EDGE_PULL is a fixed 0.035 blocks/tick
            // whatever length the caller passes. A zero vector is skipped, not divided by.
            double length = Math.sqrt(toCentreX * toCentreX + toCentreZ * toCentreZ);
            if (length > 1.0E-6) {
                velX += toCentreX / length * EDGE_PULL;
                velZ += toCentreZ / length * EDGE_PULL;
            }
            descent = Math.min(descent, DESCENT_BASE);
        }

        // Cap horizontal speed.
        double horizontal = Math.sqrt(velX * velX + velZ * velZ);
        // The final cap is the larger of the dive and inherit caps, both 0.80. Momentum up to 0.80
        // survives, including from a hawk release outside a dive.
        double cap = Math.max(DIVE_HORIZONTAL, INHERIT_CAP);
        if (horizontal > cap) {
            velX *= cap / horizontal;
            velZ *= cap / horizontal;
        }

        // Vertical velocity eases toward the sink rate. `descent` is positive here but
        // vertical velocity is negative when losing height, so the target is `-descent`.
        double velY = v.y() + ((-descent) - v.y()) * 0.15;
        // Always sink at least the minimum.
        velY = Math.min(velY, -MIN_DESCENT);
        // The result always has y of at most -MIN_DESCENT, so the glider never rises.
        return new Velocity(velX, velY, velZ);
    }

    /**
     * Sink rate for a height above the ground, blocks/tick: gentle near the ground,
     * rising through the base rate to the high rate from 60 blocks up.
     */
    public static double descent(double aboveGround) {
        // The bands meet at 6, 20 and 60 blocks, so the sink rate is continuous. At 13 blocks it
        // is 0.20 + 0.10 × 7/14 = 0.25.
        if (aboveGround <= 6.0) {
            return DESCENT_NEAR;
        }
        if (aboveGround <= 20.0) {
            return DESCENT_NEAR + (DESCENT_BASE - DESCENT_NEAR) * (aboveGround - 6.0) / 14.0;
        }
        if (aboveGround < 60.0) {
            return DESCENT_BASE + (DESCENT_HIGH - DESCENT_BASE) * (aboveGround - 20.0) / 40.0;
        }
        return DESCENT_HIGH;
    }

    /**
     * Inherits a released hawk's momentum: three quarters of its horizontal speed,
     * capped, and a start that is never upward.
     */
    public static Velocity inherit(Velocity hawk) {
        // For a hawk at 1.2 horizontal: 0.75 × 1.2 = 0.9, which is then scaled down to 0.80 with
        // its direction kept.
        double x = hawk.x() * 0.75;
        double z = hawk.z() * 0.75;
        double horizontal = Math.sqrt(x * x + z * z);
        if (horizontal > INHERIT_CAP) {
            x *= INHERIT_CAP / horizontal;
            z *= INHERIT_CAP / horizontal;
        }
        // A climbing hawk (y = 0.3) hands over -0.05. A sinking one (y = -0.2) hands over -0.25.
        double y = Math.min(hawk.y(), 0.0) - 0.05;
        return new Velocity(x, y, z);
    }
}
