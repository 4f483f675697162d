package net.dorrarex.soulleveling.layout;

import java.util.List;
import java.util.Set;

/**
 * Planner inputs as pure data.
 */
public final class PlannerInput {

    private PlannerInput() {
    }

    /**
     * One scaffold marker. {@code size} is the requested size (empty = any),
     * and {@code rotation} a forced quarter-turn count from the {@code rotation}
     * param (degrees / 90, normalized to [0..3]; -1 = any/free).
     */
    public record MapPoint(int index, String type, int x, int y, int z,
                           String size, Set<String> tags, int rotation) {

        public MapPoint {
            // Set.copyOf rejects null elements, and tags from Marker.tags() never contain null.
            tags = Set.copyOf(tags);
        }

        public double distance(MapPoint other) {
            // Horizontal distance only; y is ignored, so points stacked vertically are at distance
            // 0.
            return Math.hypot(x - other.x, z - other.z);
        }

        /** Build a point from a parsed marker. */
        public static MapPoint of(int index, Marker marker, int x, int y, int z) {
            int rotation = -1;
            try {
                // A missing or empty rotation reads as "any", which fails to parse and leaves -1
                // (free).
                int deg = Integer.parseInt(marker.param("rotation", "any"));
                // Integer division truncates toward zero before floorMod: 270 gives 3, -90 gives
                // 3, and 45 gives 0.
                rotation = Math.floorMod(deg / 90, 4);
            } catch (NumberFormatException ignored) {
                rotation = -1;
            }
            return new MapPoint(index, marker.type(), x, y, z,
                    marker.param("size", ""), marker.tags(), rotation);
        }
    }

    /** A location-pool entry: size/tag matching plus planner inputs. */
    public record Location(String id, String size, Set<String> tags, int weight,
                           int maxPerRun, boolean rotate) {

        public Location {
            tags = Set.copyOf(tags);
        }
    }

    /** A boss entry in planner terms: eligibility plus tag matching. */
    public record Boss(String id, Set<String> roles, Set<Integer> days,
                       Set<String> tags, int weight) {

        public Boss {
            roles = Set.copyOf(roles);
            days = Set.copyOf(days);
            tags = Set.copyOf(tags);
        }

        public boolean fits(String role, int day) {
            // An empty day set, or a day of 0 or less, matches any day; the role must still match.
            return roles.contains(role)
                    && (days.isEmpty() || day <= 0 || days.contains(day));
        }
    }

    /** The shared picker rules. */
    public record Rules(double graceFraction, int maxFieldBosses,
                        double duplicateSpacing, double arenaSeparation) {

        /**
         * -1 for maxFieldBosses is read by the picker; the record itself gives it no meaning.
         */
        public static final Rules DEFAULT = new Rules(0.60, -1, 64.0, 96.0);
    }

    public record Input(List<MapPoint> points, List<Location> locations,
                        List<Boss> bosses, Rules rules) {

        public Input {
            points = List.copyOf(points);
            locations = List.copyOf(locations);
            bosses = List.copyOf(bosses);
        }
    }
}
