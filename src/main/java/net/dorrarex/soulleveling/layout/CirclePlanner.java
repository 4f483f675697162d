package net.dorrarex.soulleveling.layout;

import java.util.Random;

/** 2D circle containment helpers. */
public final class CirclePlanner {
    public record Circle(double x, double z, double radius) {
        public boolean containsCircle(Circle child, double epsilon) {
            // Epsilon lets a child touching the parent's edge still count as contained despite
            // rounding.
            return Math.hypot(child.x - x, child.z - z) + child.radius <= radius + epsilon;
        }
    }

    private CirclePlanner() {
    }

    /**
     * Picks a random circle of {@code desiredRadius} (clamped between the child's and the parent's
     * radius) that contains {@code child} and lies inside {@code parent}, with uniform area density.
     * If 64 samples all fail, the centre is instead moved from the child's centre toward the parent's.
     */
    public static Circle randomContaining(Circle parent, Circle child, double desiredRadius, Random random) {
        // Radius is clamped to be at least the child's and at most the parent's; if the child is
        // larger than the parent, the child's radius wins.
        double radius = Math.max(child.radius(), Math.min(parent.radius(), desiredRadius));
        // The centre may move at most this far from the child's centre while still containing it.
        double travel = radius - child.radius();
        double maxDistance = parent.radius() - radius;
        for (int i = 0; i < 64; i++) {
            // The square root of a uniform sample gives uniform area density; without it, picks
            // crowd toward the child's centre.
            double distance = travel * Math.sqrt(random.nextDouble());
            double angle = random.nextDouble() * Math.PI * 2;
            double x = child.x() + Math.cos(angle) * distance;
            double z = child.z() + Math.sin(angle) * distance;
            if (Math.hypot(x - parent.x(), z - parent.z()) <= maxDistance)
                return new Circle(x, z, radius);
        }
        double distance = Math.hypot(parent.x() - child.x(), parent.z() - child.z());
        // With coincident centres there is no direction to step, so the circle is centred on the
        // child.
        if (distance < 1.0E-6)
            return new Circle(child.x(), child.z(), radius);
        // Step just far enough to bring the centre within maxDistance of the parent, capped by
        // travel so the child stays inside.
        double stepOut = Math.min(travel, Math.max(0, distance - maxDistance));
        return new Circle(child.x() + (parent.x() - child.x()) / distance * stepOut,
                child.z() + (parent.z() - child.z()) / distance * stepOut, radius);
    }
}
