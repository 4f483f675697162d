package net.dorrarex.soulleveling.run;

import net.dorrarex.soulleveling.expedition.ExpeditionPhase;
import net.dorrarex.soulleveling.layout.IntRange;

/**
 * The rules a scene zone spawns by, free of any live world.
 *
 * <p>Zones are the scene's budget: an anchor, a radius, a day range, and how many
 * entities it owns at once.
 */
public final class ZoneRules {

    private ZoneRules() {
    }

    /**
     * Whether a zone may spawn on this day and phase. Boss fights and preparation get
     * nothing.
     */
    public static boolean activeOn(IntRange days, int day, ExpeditionPhase phase) {
        // Both ends of the day range are inclusive.
        if (day < days.min() || day > days.max()) {
            return false;
        }
        return !phase.isBossFight() && phase != ExpeditionPhase.PREPARATION;
    }

    /**
     * How many entities a zone may own at once for a given party size: {@code max}
     * plus one for every party member beyond the first.
     */
    public static int population(int max, int partySize) {
        // A party of one or an empty party both give exactly max.
        return max + Math.max(0, partySize - 1);
    }

    /**
     * Whether a point lies inside the zone's footprint.
     *
     * @param footprint the zone's radius
     * @param margin    extra distance added to the footprint
     */
    public static boolean within(double x, double z, int centerX, int centerZ,
                                 int footprint, int margin) {
        // Measure from the centre of the anchor block.
        double dx = (x - (centerX + 0.5D));
        double dz = (z - (centerZ + 0.5D));
        double reach = footprint + margin;
        // Compared as squared distances, so no square root is needed; the boundary itself counts
        // as inside.
        return dx * dx + dz * dz <= reach * reach;
    }
}
