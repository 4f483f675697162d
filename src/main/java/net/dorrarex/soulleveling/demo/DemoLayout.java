package net.dorrarex.soulleveling.demo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The demo island's placement rules: every spot, in plain geometry, shared by the
 *  terrain builder and the map markers. */
final class DemoLayout {
    private DemoLayout() {
    }

    static final int SIZE = 320;
    static final int MIN_Y = 48;
    static final int HEIGHT = 64;
    static final int SEA_LEVEL = 62;
    /**
     * Spots are placed around this centre; 320 / 2.0 gives 160.0.
     */
    static final double CENTER = SIZE / 2.0;

    /** One placed thing. */
    record Spot(String type, double x, double z, int flatRadius, Map<String, String> params) {
    }

    /** A point at a compass angle (degrees, 0 = +x, turning toward +z) and a radius from
     *  the island center. */
    private static Spot at(String type, double deg, double radius, int flat, Map<String, String> params) {
        double rad = Math.toRadians(deg);
        // Angle 90 points to +z; e.g. 90 degrees at radius 52 gives (160.0, 212.0).
        return new Spot(type, CENTER + Math.cos(rad) * radius, CENTER + Math.sin(rad) * radius, flat, params);
    }

    /**
     * Built once at class load and immutable, so terrain and markers see the same spots in the
     * same order.
     */
    static final List<Spot> SPOTS = build();

    private static List<Spot> build() {
        List<Spot> spots = new ArrayList<>();
        // Center fort, inner ruins and graces.
        spots.add(at("slot", 0, 0, 15, Map.of("size", "large", "tags", "demo_fort")));
        for (int angle : new int[]{30, 150, 270}) {
            spots.add(at("slot", angle, 52, 11, Map.of("size", "medium", "tags", "demo_ruin")));
        }
        for (int angle : new int[]{90, 210, 330}) {
            spots.add(at("grace", angle, 72, 3, Map.of()));
        }
        // Camps and chapels.
        for (int angle = 0; angle < 360; angle += 60) {
            spots.add(at("slot", angle, 92, 9, Map.of("size", "small", "tags", "demo_camp")));
        }
        // Chapel slots as {angle, radius}.
        for (double[] chapel : new double[][]{{45, 72}, {165, 72}, {285, 72}, {45, 110}, {225, 110}}) {
            spots.add(at("slot", chapel[0], chapel[1], 8,
                    Map.of("size", "small", "tags", "demo_chapel")));
        }
        // Wandering enemy groups and roaming zones.
        for (int angle : new int[]{15, 105, 195, 285}) {
            spots.add(at("enemy", angle, 110, 0, Map.of("pool", "soulleveling:demo_wanderers", "count", "2-3")));
        }
        for (int angle : new int[]{0, 120, 240}) {
            spots.add(at("zone", angle, 70, 0, Map.of("pool", "soulleveling:demo_wanderers", "radius", "18", "max", "3")));
        }
        // Outer ring: the nightlord's slot, the two boss arenas, the two field bosses,
        // four spawns and three graces; then the two merchants further in.
        spots.add(at("nightlord", 0, 125, 20, Map.of()));
        spots.add(at("arena", 90, 125, 22, Map.of()));
        spots.add(at("arena", 270, 125, 22, Map.of()));
        spots.add(at("field_boss", 120, 125, 10, Map.of("tags", "demo_field")));
        spots.add(at("field_boss", 240, 125, 10, Map.of("tags", "demo_field")));
        for (int angle : new int[]{30, 150, 210, 330}) {
            spots.add(at("spawn", angle, 125, 4, Map.of()));
        }
        for (int angle : new int[]{60, 180, 300}) {
            spots.add(at("grace", angle, 125, 3, Map.of()));
        }
        for (int angle : new int[]{98, 218}) {
            spots.add(at("merchant", angle, 72, 2, Map.of("stock", "soulleveling:wandering")));
        }
        // The copy makes the shared list unmodifiable.
        return List.copyOf(spots);
    }
}
