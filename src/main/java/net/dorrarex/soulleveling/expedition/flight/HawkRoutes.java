package net.dorrarex.soulleveling.expedition.flight;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Deployment's hawk plan: one hawk per player, flying in formation to the landing
 * point.
 *
 * <p><b>No Minecraft references</b> — plain values only.
 */
public final class HawkRoutes {

    public record Leg(
            double[] xs,
            double[] ys,
            double[] zs,
            int dropControl,
            /* Where this hawk drops its rider. */
            double landX,
            double landZ,
            int startTick
    ) {
    }

    /** The control at which the rider is dropped. */
    public static final int DROP_CONTROL = 4;

    /** The formation: a loose <b>V</b> behind the leader, this many blocks apart across the track. */
    public static final double WEDGE_SPACING = 12.0;
    /** How far behind the leader the followers fly, blocks. */
    public static final double WEDGE_TRAIL = 14.0;
    /** How far above the leader the followers fly, blocks. */
    public static final double WEDGE_RISE = 3.0;

    /** How far beyond the field's edge a route starts, blocks. */
    private static final double START_BEYOND_EDGE = 110.0;

    /** The longest approach, in ticks at the hawk's speed. */
    private static final int MAX_APPROACH_TICKS = 1200;

    private HawkRoutes() {
    }

    /**
     * Plans one leg per player.
     *
     * @param centreX  the field centre, x
     * @param centreZ  the field centre, z
     * @param halfSize half the field's size, blocks
     * @param landX    the landing point, x
     * @param landZ    the landing point, z
     * @param cruise   cruising height
     * @param dropY    height at the drop
     * @param speed    hawk speed, blocks per tick
     * @param players  number of legs
     * @param seed     seed for the random choices
     */
    public static List<Leg> plan(double centreX, double centreZ,
                                 double halfSize,
                                 double landX, double landZ,
                                 double cruise, double dropY, double speed,
                                 int players, long seed) {
        // The same seed always produces the same direction choice and side, so the plan can be
        // reproduced.
        Random random = new Random(seed);

        // The route runs along the line from the centre through the landing point.
        double dx = landX - centreX;
        double dz = landZ - centreZ;
        double length = Math.sqrt(dx * dx + dz * dz);
        // Below 16 blocks, the centre-to-landing direction is too short to trust, so a random unit
        // direction is used. In that case length keeps its short value.
        if (length < 16.0) {
            // Landing close to the centre: pick a random direction instead.
            double angle = random.nextDouble() * Math.PI * 2.0;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
        } else {
            dx /= length;
            dz /= length;
        }

        // The route curves out to a randomly chosen side.
        double side = random.nextBoolean() ? 1.0 : -1.0;
        // This is the travel direction turned 90°, with side choosing left or right.
        double perpX = -dz * side;
        double perpZ = dx * side;

        // Distance along the direction of travel from the centre; the start lies behind it.
        double radius = Math.max(32.0, halfSize);
        // For halfSize 100, the start sits 210 blocks behind the centre along the travel
        // direction. The radius is never below 32.
        double outside = -(radius + START_BEYOND_EDGE);
        // Never farther out than the hawk covers in the longest approach.
        outside = Math.max(outside, length - MAX_APPROACH_TICKS * speed);
        double span = length - outside;

        // Stations along the route; sideways offsets are blocks scaled by the radius;
        // heights are absolute.
        double[] forward = {outside, outside + span * 0.30, outside + span * 0.60,
                outside + span * 0.85, length, length + 60.0, length + 150.0};
        double[] sideways = {radius * 0.30, radius * 0.22, -radius * 0.12, -radius * 0.04, 0.0,
                radius * 0.10, 0.0};
        // The heights run from cruise + 14 down to dropY at station 4, then climb away to cruise +
        // 30.
        double[] rising = {cruise + 14.0, cruise + 6.0, cruise, cruise + (dropY - cruise) * 0.6,
                dropY, dropY + 10.0, cruise + 30.0};

        List<Leg> legs = new ArrayList<>(players);
        for (int i = 0; i < players; i++) {
            // The wedge offset moves the whole route sideways, drop control included. Each
            // follower's landing point is therefore offset from the leader's by the same amount.
            double displacement = wedgeOffset(i);
            // Followers fly a little above the leader.
            double altitude = i == 0 ? 0.0 : WEDGE_RISE;

            double[] xs = new double[forward.length];
            double[] ys = new double[forward.length];
            double[] zs = new double[forward.length];
            for (int k = 0; k < forward.length; k++) {
                double lateral = sideways[k] + displacement;
                xs[k] = centreX + dx * forward[k] + perpX * lateral;
                zs[k] = centreZ + dz * forward[k] + perpZ * lateral;
                ys[k] = rising[k] + altitude;
            }

            // Followers start WEDGE_TRAIL blocks behind the leader, as a delay in ticks.
            int startTick = i == 0 ? 0
                    : -(int) Math.round(WEDGE_TRAIL / speed);
            // The landing point is read from the drop control itself, so it always matches where
            // this leg drops its rider.
            legs.add(new Leg(xs, ys, zs, DROP_CONTROL,
                    xs[DROP_CONTROL], zs[DROP_CONTROL], startTick));
        }
        return legs;
    }

    /**
     * Where hawk {@code index} sits across the leader's track, in blocks: 0, +T, -T,
     * +2T, -2T, … with T = {@link #WEDGE_SPACING}.
     */
    static double wedgeOffset(int index) {
        if (index == 0) {
            return 0.0;
        }
        // Indices 1 and 2 get rank 1, and indices 3 and 4 get rank 2. Each rank fills both sides
        // before moving one spacing further out.
        int rank = (index + 1) / 2;
        // Odd slots on one side, even slots on the other.
        return (index % 2 == 1 ? 1.0 : -1.0) * WEDGE_SPACING * rank;
    }

}
