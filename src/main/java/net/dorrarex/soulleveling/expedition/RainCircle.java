/*
 * Models a horizontal circle on the x/z plane, with a radius of at least 1. It can blend toward a
 * target circle, measure distances and pick a smaller circle placed inside.
 */
package net.dorrarex.soulleveling.expedition;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public record RainCircle(double x, double z, double radius) {
    public RainCircle {
        radius = Math.max(1.0D, radius);
    }

    public RainCircle lerp(RainCircle target, double progress) {
        // Progress is clamped to 0..1, so 0.5 gives the halfway circle.
        double t = Mth.clamp(progress, 0.0D, 1.0D);
        return new RainCircle(Mth.lerp(t, x, target.x), Mth.lerp(t, z, target.z),
                Mth.lerp(t, radius, target.radius));
    }

    public double distanceToCenter(double px, double pz) {
        return Math.sqrt(Mth.square(px - x) + Mth.square(pz - z));
    }

    public double distanceOutside(double px, double pz) {
        return Math.max(0.0D, distanceToCenter(px, pz) - radius);
    }

    public boolean contains(double px, double pz, double margin) {
        // A positive margin shrinks the circle that counts as inside.
        return distanceToCenter(px, pz) <= radius - margin;
    }

    public RainCircle randomInside(RandomSource random, double newRadius) {
        double smaller = Math.min(radius, newRadius);
        // The 0.9 keeps the new edge inside: a radius of 100 shrinking to 40 allows offsets up to
        // 54.
        double maxOffset = Math.max(0.0D, (radius - smaller) * 0.9D);
        // The square root spreads centres evenly over the area.
        double distance = maxOffset * Math.sqrt(random.nextDouble());
        double angle = random.nextDouble() * Math.PI * 2.0D;
        return new RainCircle(x + Math.cos(angle) * distance, z + Math.sin(angle) * distance, smaller);
    }
}
