package net.dorrarex.soulleveling.editor.spec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.dorrarex.soulleveling.layout.LayoutPlanner;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.layout.PlannerInput;

/**
 * Advisory hints for a marker draft: which locations or bosses its tags match, and which named pools, tables or
 * bosses do not resolve. This returns hints only; it never rewrites a draft.
 *
 * <p>Silent while the content is not loaded yet ({@link ContentView#loaded}).
 */
public final class MarkerHints {
    /** The "it will match" hint lists at most this many names. */
    private static final int LISTED = 3;

    private MarkerHints() {
    }

    /** Read-only view of the content the hints are checked against. */
    public interface ContentView {
        /** True once the content is loaded; no hints are produced before that. */
        boolean loaded();

        Collection<PlannerInput.Location> locations();

        Collection<PlannerInput.Boss> bosses();

        boolean hasPool(String id);

        boolean hasBoss(String id);

        boolean hasLootTable(String id);
    }

    /**
     * Hints for one draft: fit hints ("it will match N of …") for the markers that match by tags, and reference
     * hints ("this pool/table/boss id does not resolve") for the marker types that name their target. Empty for a
     * draft that does not parse.
     */
    public static List<Issue> check(MarkerDraft draft, ContentView view) {
        List<Issue> hints = new ArrayList<>();
        Optional<Marker> parsed = draft.toMarker();
        // A draft that fails to parse or content not yet loaded yields the empty list, so callers
        // cannot tell "no problems" from "not checked".
        if (!view.loaded() || parsed.isEmpty()) {
            return hints;
        }
        Marker marker = parsed.get();
        // Switch cases are the MarkerSpecs constants, so a renamed type string falls through to
        // the silent default instead of failing to compile.
        switch (marker.type()) {
            case MarkerSpecs.SLOT -> {
                List<String> locations = fittingLocations(marker, view);
                hints.add(locations.isEmpty()
                        ? Issue.warning("no_location_fits")
                        : Issue.info("fits_locations", Integer.toString(locations.size()), list(locations)));
            }
            case MarkerSpecs.FIELD_BOSS -> {
                List<String> bosses = fittingBosses(MarkerSpecs.FIELD_BOSS, marker.tags(), view);
                hints.add(bosses.isEmpty()
                        ? Issue.warning("no_field_boss")
                        : Issue.info("fits_bosses", Integer.toString(bosses.size()), list(bosses)));
            }
            case MarkerSpecs.BOSS -> {
                // A boss names either an id or tags (the two are exclusive in its spec); with an
                // id only resolution is checked, never a tag fit.
                Optional<String> id = marker.param("id");
                if (id.isPresent()) {
                    // Ids are normalized before lookup, but the hint shows the id as typed so the
                    // author recognizes it.
                    if (!view.hasBoss(IdRules.normalizeId(id.get()))) {
                        hints.add(Issue.warning("unknown_boss", id.get()));
                    }
                } else {
                    // A null role means any role, unlike the field boss case which requires the
                    // field boss role.
                    List<String> bosses = fittingBosses(null, marker.tags(), view);
                    hints.add(bosses.isEmpty()
                            ? Issue.warning("no_boss_tags")
                            : Issue.info("fits_bosses", Integer.toString(bosses.size()), list(bosses)));
                }
            }
            // Pool is required for both types, but a missing pool is left to other validation;
            // only an unresolved one is hinted here.
            case MarkerSpecs.ENEMY, MarkerSpecs.ZONE -> marker.param("pool").ifPresent(pool -> {
                if (!view.hasPool(IdRules.normalizeId(pool))) {
                    hints.add(Issue.warning("unknown_pool", pool));
                }
            });
            case MarkerSpecs.LOOT -> {
                Optional<String> table = marker.param("table");
                // A loot marker may omit its table, so the absence is worth a warning here even
                // though the spec does not require it.
                if (table.isEmpty()) {
                    hints.add(Issue.warning("no_table"));
                } else if (!view.hasLootTable(IdRules.normalizeId(table.get()))) {
                    hints.add(Issue.warning("unknown_table", table.get()));
                }
            }
            default -> {
                // other types get no hints
            }
        }
        return hints;
    }

    /** Ids of the locations that fit the given slot marker, sorted. */
    public static List<String> fittingLocations(Marker slot, ContentView view) {
        // A throwaway map point at the origin wraps the slot so the planner's own fit test
        // decides, keeping hints in step with layout.
        PlannerInput.MapPoint probe = PlannerInput.MapPoint.of(0, slot, 0, 0, 0);
        return view.locations().stream()
                .filter(location -> LayoutPlanner.fits(probe, location))
                .map(PlannerInput.Location::id)
                .sorted()
                .toList();
    }

    /**
     * Ids of the bosses filling the role (any role when null) that carry any of the requested tags (all bosses when
     * no tags are requested), sorted.
     */
    public static List<String> fittingBosses(String role, Set<String> tags, ContentView view) {
        // With no tags requested every boss in the role matches; with tags a boss needs only one
        // in common, not all.
        return view.bosses().stream()
                .filter(boss -> role == null || boss.fits(role, 0))
                .filter(boss -> tags.isEmpty() || boss.tags().stream().anyMatch(tags::contains))
                .map(PlannerInput.Boss::id)
                .sorted()
                .toList();
    }

    private static String list(List<String> ids) {
        // Example: five ids a, b, c, d, e give "a, b, c, …"; an empty list gives an empty string.
        String shown = String.join(", ", ids.subList(0, Math.min(LISTED, ids.size())));
        return ids.size() > LISTED ? shown + ", …" : shown;
    }
}
