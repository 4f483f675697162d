package net.dorrarex.soulleveling.expedition.flight;

/**
 * The hawk's flight, computed once from its control spline.
 *
 * <p>Parameterised by <em>arc length</em> at {@link #STEP}-block resolution, so the
 * speed reads in blocks per tick. Bank and pitch are <em>derived</em> from the
 * geometry — pitch from the tangent, bank from heading change times speed, smoothed
 * so S-turns do not snap.
 *
 * <p><b>No Minecraft references</b> — the path must be testable without a server.
 */
public final class HawkPath {

    /** Sample spacing along the arc, blocks. */
    private static final double STEP = 1.0;

    /** The fewest samples a segment gets, whatever its length. */
    private static final int MIN_SAMPLES_PER_SEGMENT = 8;

    /** Limit on pitch either way, degrees. */
    private static final double MAX_PITCH = 35.0;

    /** A hawk does not roll onto its back: this caps the tilt of a hard S-turn. */
    private static final double MAX_BANK = 40.0;

    /** Blocks/tick^2: the bank law's g. */
    private static final double GRAVITY = 0.08;

    /** Samples each side of a sample to average the bank over. */
    private static final int BANK_SMOOTHING = 10;

    private final double[] controlX;
    private final double[] controlY;
    private final double[] controlZ;

    private final double speed;
    private final int dropControl;
    private final double carry;

    /** Sampled curve points. */
    private final double[] sampleX;
    private final double[] sampleY;
    private final double[] sampleZ;

    /** Running arc length, parallel to the samples. */
    private final double[] arc;

    /** Per-sample facing and attitude. */
    private final double[] yaw;
    private final double[] pitch;
    private final double[] bank;

    /** The first sample index of each control segment, plus a closing entry for the last control. */
    private final int[] controlSample;

    /**
     * The control arrays are cloned, so later changes to the caller's arrays do not reach the
     * path.
     */
    private HawkPath(double[] controlX, double[] controlY, double[] controlZ,
                     double speed, int dropControl, double carry) {
        this.controlX = controlX.clone();
        this.controlY = controlY.clone();
        this.controlZ = controlZ.clone();
        this.speed = speed;
        this.dropControl = dropControl;
        this.carry = carry;

        int controls = controlX.length;
        int segments = controls - 1;

        // Each segment gets about one sample per block of chord, never fewer than the minimum.
        int[] segmentSamples = new int[segments];
        // The count starts at 1 for the closing sample that holds the last control point.
        int total = 1;
        for (int segment = 0; segment < segments; segment++) {
            double chord = distance(controlX[segment], controlY[segment], controlZ[segment],
                    controlX[segment + 1], controlY[segment + 1], controlZ[segment + 1]);
            // A 20.3-block chord gets 21 samples, while a 3-block chord still gets 8. A short
            // segment always gets at least the minimum.
            segmentSamples[segment] = Math.max(MIN_SAMPLES_PER_SEGMENT, (int) StrictMath.ceil(chord / STEP));
            total += segmentSamples[segment];
        }

        sampleX = new double[total];
        sampleY = new double[total];
        sampleZ = new double[total];
        arc = new double[total];
        yaw = new double[total];
        pitch = new double[total];
        bank = new double[total];
        controlSample = new int[controls];

        int index = 0;
        double[] point = new double[3];
        for (int segment = 0; segment < segments; segment++) {
            controlSample[segment] = index;
            for (int step = 0; step < segmentSamples[segment]; step++) {
                // u runs over [0, 1) and never reaches 1. Each segment's end point is the next
                // segment's first sample, so no point is duplicated.
                evaluate(segment, (double) step / segmentSamples[segment], point);
                sampleX[index] = point[0];
                sampleY[index] = point[1];
                sampleZ[index] = point[2];
                index++;
            }
        }
        // The last control is the final sample exactly.
        controlSample[segments] = index;
        // The final control is written directly rather than evaluated at u = 1.
        sampleX[index] = controlX[segments];
        sampleY[index] = controlY[segments];
        sampleZ[index] = controlZ[segments];

        // arc[0] stays 0, and each entry adds the straight distance between neighbouring samples.
        // Arc length is therefore measured along the sampled polyline.
        for (int sample = 1; sample < total; sample++) {
            arc[sample] = arc[sample - 1] + distance(sampleX[sample - 1], sampleY[sample - 1], sampleZ[sample - 1],
                    sampleX[sample], sampleY[sample], sampleZ[sample]);
        }

        computeAngles();
    }

    /**
     * Builds a path from control points.
     *
     * @param controlX    control x coordinates (at least two)
     * @param controlY    control y coordinates
     * @param controlZ    control z coordinates
     * @param speed       march along the arc, blocks per tick
     * @param dropControl the control at which the rider is dropped (clamped into range)
     * @param carry       how far short of the drop control the drop happens, blocks (never negative)
     */
    public static HawkPath build(double[] controlX, double[] controlY, double[] controlZ,
                                 double speed, int dropControl, double carry) {
        if (controlX.length < 2 || controlX.length != controlY.length || controlX.length != controlZ.length) {
            throw new IllegalArgumentException("A hawk path needs at least two control points");
        }
        if (!(speed > 0.0) || Double.isInfinite(speed)) {
            throw new IllegalArgumentException("Bad hawk speed " + speed);
        }
        for (int i = 0; i < controlX.length; i++) {
            if (!Double.isFinite(controlX[i]) || !Double.isFinite(controlY[i]) || !Double.isFinite(controlZ[i])) {
                throw new IllegalArgumentException("Non-finite control point " + i);
            }
        }
        return new HawkPath(controlX, controlY, controlZ, speed,
                Math.max(0, Math.min(controlX.length - 1, dropControl)), Math.max(0.0, carry));
    }

    /** Evaluates the centripetal Catmull-Rom curve for one segment at local parameter u. */
    private void evaluate(int segment, double u, double[] out) {
        int last = controlX.length - 1;
        // The four controls around the segment come from control(). At the ends, the missing
        // neighbours are mirrored points.
        double[] p0 = control(segment - 1, last);
        double[] p1 = control(segment, last);
        double[] p2 = control(segment + 1, last);
        double[] p3 = control(segment + 2, last);

        double t0 = 0.0;
        // Each knot interval is the square root of the chord. The segment lies between t1 and t2,
        // and u maps linearly into that range.
        double t1 = t0 + knot(p0, p1);
        double t2 = t1 + knot(p1, p2);
        double t3 = t2 + knot(p2, p3);
        double t = t1 + u * (t2 - t1);

        for (int axis = 0; axis < 3; axis++) {
            // This is a three-level pyramid of linear blends that yields the point on the curve at
            // t.
            double a1 = mix(p0[axis], p1[axis], t0, t1, t);
            double a2 = mix(p1[axis], p2[axis], t1, t2, t);
            double a3 = mix(p2[axis], p3[axis], t2, t3, t);
            double b1 = mix(a1, a2, t0, t2, t);
            double b2 = mix(a2, a3, t1, t3, t);
            out[axis] = mix(b1, b2, t1, t2, t);
        }
    }

    /** A control point; past either end, the neighbour is mirrored through the end point. */
    private double[] control(int i, int last) {
        if (i < 0) {
            // The first control is mirrored through the second. With controls at x = 10 and x =
            // 14, the phantom point sits at x = 6.
            return new double[]{2.0 * controlX[0] - controlX[1], 2.0 * controlY[0] - controlY[1],
                    2.0 * controlZ[0] - controlZ[1]};
        }
        if (i > last) {
            // Mirror the second-to-last point through the last.
            return new double[]{2.0 * controlX[last] - controlX[last - 1], 2.0 * controlY[last] - controlY[last - 1],
                    2.0 * controlZ[last] - controlZ[last - 1]};
        }
        return new double[]{controlX[i], controlY[i], controlZ[i]};
    }

    /** Centripetal parameterisation: knot interval is sqrt of the chord, never below a floor. */
    private static double knot(double[] a, double[] b) {
        // The floor keeps knot intervals non-zero when neighbouring controls coincide.
        return Math.max(1.0E-4, StrictMath.sqrt(distance(a[0], a[1], a[2], b[0], b[1], b[2])));
    }

    private static double mix(double value0, double value1, double t0, double t1, double t) {
        double span = t1 - t0;
        // A zero-width span returns the first value instead of dividing by zero.
        if (span <= 1.0E-9) {
            return value0;
        }
        return value0 * (t1 - t) / span + value1 * (t - t0) / span;
    }

    private static double distance(double ax, double ay, double az, double bx, double by, double bz) {
        double dx = bx - ax;
        double dy = by - ay;
        double dz = bz - az;
        return StrictMath.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private void computeAngles() {
        int count = sampleX.length;

        // Yaw is a heading: the tangent projected onto the horizontal plane. The bank
        // is derived from heading change, so the heading must unwind its own turns —
        // atan2 hands back (-180, 180], and a heading passing through +-180 would
        // jump by a full turn in the derivative.
        double[] heading = new double[count];
        double previous = 0.0;
        for (int sample = 0; sample < count; sample++) {
            // The last sample has no successor, so it reuses the final chord's direction.
            int from = Math.min(sample, count - 2);
            double dx = sampleX[from + 1] - sampleX[from];
            double dy = sampleY[from + 1] - sampleY[from];
            double dz = sampleZ[from + 1] - sampleZ[from];
            double horizontal = StrictMath.sqrt(dx * dx + dz * dz);
            // Minecraft yaw: 0 = looking down +Z, positive yaw turns toward -X. The -90
            // converts this derivation's clockwise-from-+X convention into it.
            double angle = StrictMath.toDegrees(StrictMath.atan2(dz, dx)) - 90.0;
            // The heading is unwrapped to stay within 180° of the previous one. With a previous
            // heading of 170 and a raw angle of -175, it becomes 185.
            if (sample > 0) {
                while (angle - previous > 180.0) {
                    angle -= 360.0;
                }
                while (angle - previous < -180.0) {
                    angle += 360.0;
                }
            }
            heading[sample] = angle;
            previous = angle;

            yaw[sample] = angle;
            // A falling tangent (dy < 0) gives positive pitch. The 1e-6 floor keeps a vertical
            // step from dividing by zero. The result is limited to ±35°.
            pitch[sample] = clamp(StrictMath.toDegrees(StrictMath.atan2(-dy, Math.max(1.0E-6, horizontal))), MAX_PITCH);
        }

        // Bank law tan(phi) = v^2 * turnRate / g, averaged over a window so S-bends
        // roll rather than flicker.
        double[] raw = new double[count];
        for (int sample = 0; sample < count; sample++) {
            // The turn rate uses a central difference over the neighbouring samples. At the ends
            // it falls back to a one-sided difference.
            int a = Math.max(0, sample - 1);
            int b = Math.min(count - 1, sample + 1);
            double ds = arc[b] - arc[a];
            double turnRate = ds <= 1.0E-9 ? 0.0 : StrictMath.toRadians(heading[b] - heading[a]) / ds;
            // At speed 1 with a turn of 0.02 rad/block: atan(1 × 0.02 / 0.08) = atan(0.25) ≈ 14°.
            // The result is clamped to ±40°.
            raw[sample] = clamp(StrictMath.toDegrees(StrictMath.atan(speed * speed * turnRate / GRAVITY)), MAX_BANK);
        }
        for (int sample = 0; sample < count; sample++) {
            double sum = 0.0;
            int n = 0;
            // The window spans up to 21 samples. Near the ends it is truncated, and n counts only
            // the samples actually used.
            for (int j = Math.max(0, sample - BANK_SMOOTHING); j <= Math.min(count - 1, sample + BANK_SMOOTHING); j++) {
                sum += raw[j];
                n++;
            }
            bank[sample] = sum / n;
        }
    }

    private static double clamp(double value, double limit) {
        return Math.max(-limit, Math.min(limit, value));
    }

    // ------------------------------------------------------------------
    //  Queries
    // ------------------------------------------------------------------

    /** Total flight length, blocks. */
    public double length() {
        return arc[arc.length - 1];
    }

    public double speed() {
        return speed;
    }

    public int dropControl() {
        return dropControl;
    }

    public double carry() {
        return carry;
    }

    public int controlCount() {
        return controlX.length;
    }

    public double controlX(int i) {
        return controlX[i];
    }

    public double controlY(int i) {
        return controlY[i];
    }

    public double controlZ(int i) {
        return controlZ[i];
    }

    /** The arc length at which a control point is reached. */
    public double arcAtControl(int control) {
        // This returns the arc length at the control's first sample. The last control maps to the
        // final sample.
        return arc[controlSample[control]];
    }

    /** The tick (from launch) of the drop: {@code carry} blocks short of the drop control. */
    public int dropTick() {
        // For example, with the drop control at arc 300, carry 10 and speed 1.5: 290 / 1.5 ≈
        // 193.3, which rounds up to tick 194. The result never drops below tick 0.
        return (int) StrictMath.ceil(Math.max(0.0, arcAtControl(dropControl) - carry) / speed);
    }

    /** The tick (from launch) at which the final control is reached. */
    public int endTick() {
        // This rounds up, so the end tick is the first tick at or past the final control.
        return (int) StrictMath.ceil(length() / speed);
    }

    /**
     * The position at arc length {@code s}; beyond either end it continues along the
     * end's tangent.
     *
     * @param out three slots, x/y/z
     */
    public void sample(double s, double[] out) {
        int last = sampleX.length - 1;
        if (s <= 0.0) {
            // Before the start: keep flying along the opening tangent rather than parking.
            double[] t = new double[3];
            tangent(0.0, t);
            // s is negative here, so the point lies behind the start along the opening tangent.
            out[0] = sampleX[0] + t[0] * s;
            out[1] = sampleY[0] + t[1] * s;
            out[2] = sampleZ[0] + t[2] * s;
            return;
        }
        if (s >= arc[last]) {
            // Past the end: the closing tangent holds — the hawk flies on and away.
            double[] t = new double[3];
            tangent(arc[last], t);
            double beyond = s - arc[last];
            out[0] = sampleX[last] + t[0] * beyond;
            out[1] = sampleY[last] + t[1] * beyond;
            out[2] = sampleZ[last] + t[2] * beyond;
            return;
        }
        int i = index(s);
        double f = fraction(i, s);
        out[0] = sampleX[i] + (sampleX[i + 1] - sampleX[i]) * f;
        out[1] = sampleY[i] + (sampleY[i + 1] - sampleY[i]) * f;
        out[2] = sampleZ[i] + (sampleZ[i + 1] - sampleZ[i]) * f;
    }

    /**
     * The unit direction of travel at arc length {@code s}.
     *
     * @param out three slots, x/y/z
     */
    public void tangent(double s, double[] out) {
        int last = sampleX.length - 1;
        // The index is clamped to at most last - 1, so i + 1 is always a valid sample.
        int i = s <= 0.0 ? 0 : s >= arc[last] ? last - 1 : index(s);
        double dx = sampleX[i + 1] - sampleX[i];
        double dy = sampleY[i + 1] - sampleY[i];
        double dz = sampleZ[i + 1] - sampleZ[i];
        // The floor keeps coincident samples from dividing by zero. In that case the direction
        // comes out near zero rather than NaN.
        double length = Math.max(1.0E-9, StrictMath.sqrt(dx * dx + dy * dy + dz * dz));
        out[0] = dx / length;
        out[1] = dy / length;
        out[2] = dz / length;
    }

    /** Yaw (clockwise heading, degrees) at arc length {@code s}. */
    public double yaw(double s) {
        return interpolate(yaw, s);
    }

    /** Pitch (Minecraft convention: negative while climbing, degrees) at arc length {@code s}. */
    public double pitch(double s) {
        return interpolate(pitch, s);
    }

    /** Bank (degrees) at arc length {@code s}. */
    public double bank(double s) {
        return interpolate(bank, s);
    }

    private double interpolate(double[] values, double s) {
        int last = values.length - 1;
        if (s <= 0.0) {
            return values[0];
        }
        if (s >= arc[last]) {
            return values[last];
        }
        int i = index(s);
        return values[i] + (values[i + 1] - values[i]) * fraction(i, s);
    }

    /** Binary search: the last sample index at or before arc length s. */
    private int index(double s) {
        int low = 0;
        // The search tops out at the second-to-last sample, so callers can always read i + 1.
        int high = arc.length - 2;
        while (low < high) {
            // The midpoint rounds up. Otherwise low = mid could repeat forever when high = low +
            // 1.
            int mid = (low + high + 1) >>> 1;
            if (arc[mid] <= s) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    private double fraction(int i, double s) {
        double span = arc[i + 1] - arc[i];
        // A zero-length span gives fraction 0, keeping sample i's value.
        return span <= 1.0E-9 ? 0.0 : (s - arc[i]) / span;
    }
}
