/*
 * Turns a description of map points, locations, bosses and rules into one RunLayout. Every random
 * choice is drawn from a single Random seeded through scramble. plan calls the steps in a fixed
 * order and each step consumes values from that shared Random, so reordering steps or adding draws
 * changes the layout of every existing seed. Missing points are reported as -1 indices and missing
 * bosses as null ids, not as exceptions.
 */
package net.dorrarex.soulleveling.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/**
 * A pure deterministic planner: the same input and seed always give the same layout.<br>
 * <br>
 * Steps:<br>
 * 1. Pick a random spawn point.<br>
 * 2. Pick a fraction of the graces, always including the one nearest the spawn.<br>
 * 3. Fill each slot with a weighted location that fits it, preferring spaced-out duplicates.<br>
 * 4. Pick the night boss arenas: day 1 random, day 2 preferably far from day 1.<br>
 * 5. Pick the nightlord arena, falling back to the day 2 arena.<br>
 * 6. Pick the night bosses and the nightlord.<br>
 * 7. Place field bosses on field boss points.
 */
public final class LayoutPlanner {

    private LayoutPlanner() {}

    /**
     * Plans one run from the given input and seed.
     */
    public static RunLayout plan(PlannerInput.Input input, long seed) {
        // Scrambling first gives neighbouring seeds such as 41 and 42 unrelated starting states.
        Random random = new Random(scramble(seed));
        PlannerInput.Rules rules = input.rules();

        // With no spawn point the spawn is -1, which also turns off the nearest-grace rule in
        // pickGraces.
        int spawn = pickIndex(ofType(input, SPAWN), random);
        List<Integer> graces = pickGraces(input, rules, spawn, random);
        List<RunLayout.SlotFill> fills = fillSlots(input, rules, random);

        List<PlannerInput.MapPoint> arenas = ofType(input, ARENA);
        // With no arenas, both night arenas stay null and are reported as -1.
        PlannerInput.MapPoint dayOneArena = arenas.isEmpty() ? null : arenas.get(random.nextInt(arenas.size()));
        PlannerInput.MapPoint dayTwoArena = pickSecondArena(arenas, dayOneArena, rules, random);

        List<PlannerInput.MapPoint> lordArenas = ofType(input, NIGHTLORD_ARENA);
        // Without nightlord arenas the lord uses the day-two arena, or -1 when there are no arenas
        // at all.
        int lordArena = lordArenas.isEmpty()
                ? (dayTwoArena == null ? -1 : dayTwoArena.index())
                : lordArenas.get(random.nextInt(lordArenas.size())).index();

        String dayOneBoss = pickBoss(input.bosses(), ROLE_NIGHT_BOSS, 1, Set.of(), null, random);
        // Passing the day-one boss id as exclude prevents a repeat, unless that boss is the only
        // one that fits day 2.
        String dayTwoBoss = pickBoss(input.bosses(), ROLE_NIGHT_BOSS, 2, Set.of(), dayOneBoss, random);
        // Day 3 is used for the nightlord; none of the three picks filters by tag, since each
        // passes an empty set.
        String nightlord = pickBoss(input.bosses(), ROLE_NIGHTLORD, 3, Set.of(), null, random);

        return new RunLayout(seed, spawn, graces, fills,
                dayOneArena == null ? -1 : dayOneArena.index(),
                dayTwoArena == null ? -1 : dayTwoArena.index(),
                lordArena, dayOneBoss, dayTwoBoss, nightlord,
                placeFieldBosses(input, rules, random));
    }

    private static List<Integer> pickGraces(PlannerInput.Input input, PlannerInput.Rules rules, int spawn, Random random) {
        List<PlannerInput.MapPoint> candidates = new ArrayList<>(ofType(input, GRACE));
        if (candidates.isEmpty()) return List.of();
        Collections.shuffle(candidates, random);
        // The count is rounded up and is at least one: 10 graces at fraction 0.35 give ceil(3.5) =
        // 4, and a fraction of 0 still gives 1. Clamping keeps the count within the list size.
        int count = Math.max(1, (int) Math.ceil(candidates.size() * clamp01(rules.graceFraction())));
        List<Integer> chosen = new ArrayList<>();
        for (PlannerInput.MapPoint candidate : candidates.subList(0, Math.min(count, candidates.size())))
            chosen.add(candidate.index());

        // Always include the grace nearest to the spawn.
        if (spawn >= 0) {
            // The spawn index is looked up as a position in points(), so a point's index must
            // equal its list position.
            PlannerInput.MapPoint start = input.points().get(spawn);
            // The nearest grace may lie outside the shuffled prefix, so the result can hold one
            // more than count, for example 5 instead of 4.
            candidates.stream()
                    .min(Comparator.comparingDouble(candidate -> candidate.distance(start)))
                    .filter(nearest -> !chosen.contains(nearest.index()))
                    .ifPresent(nearest -> chosen.add(nearest.index()));
        }
        // Sorting makes the returned order independent of the shuffle.
        Collections.sort(chosen);
        return chosen;
    }

    private static List<RunLayout.SlotFill> fillSlots(PlannerInput.Input input, PlannerInput.Rules rules, Random random) {
        List<PlannerInput.MapPoint> slots = new ArrayList<>(ofType(input, SLOT));
        Collections.shuffle(slots, random); // fill order is random but seed-deterministic

        Map<String, Integer> usedPerId = new HashMap<>();
        Map<String, List<PlannerInput.MapPoint>> placedPerId = new HashMap<>();
        List<RunLayout.SlotFill> fills = new ArrayList<>();

        for (PlannerInput.MapPoint slot : slots) {
            List<PlannerInput.Location> fitting = new ArrayList<>();
            for (PlannerInput.Location location : input.locations()) {
                if (!fits(slot, location)) continue;
                // A maxPerRun of zero or less means no limit; otherwise a location already used
                // that many times is dropped for the remaining slots.
                if (location.maxPerRun() > 0
                        && usedPerId.getOrDefault(location.id(), 0) >= location.maxPerRun()) continue;
                fitting.add(location);
            }
            if (fitting.isEmpty()) continue; // no fit = empty slot, never an exception

            // Prefer locations whose earlier placements are at least duplicateSpacing away;
            // if none qualify, any fitting location may be picked.
            List<PlannerInput.Location> spaced = fitting.stream()
                    .filter(candidate -> placedPerId.getOrDefault(candidate.id(), List.of()).stream()
                            .allMatch(other -> other.distance(slot) >= rules.duplicateSpacing()))
                    .toList();
            // A location never placed before always passes the spacing filter, because allMatch on
            // an empty list is true. With a spacing of 32, a location placed at distance 20 is
            // left out while any other location qualifies.
            PlannerInput.Location picked = WeightedPicker.pick(
                    spaced.isEmpty() ? fitting : spaced, PlannerInput.Location::weight, random);
            // A null pick leaves the slot empty, just like a slot with no fitting location.
            if (picked == null) continue;

            // A slot rotation of 0 or more wins. Otherwise a rotatable location draws 0 to 3, and
            // only in that case is the Random consulted.
            int rotation = slot.rotation() >= 0 ? slot.rotation()
                    : (picked.rotate() ? random.nextInt(4) : 0);
            usedPerId.merge(picked.id(), 1, Integer::sum);
            placedPerId.computeIfAbsent(picked.id(), id -> new ArrayList<>()).add(slot);
            fills.add(new RunLayout.SlotFill(slot.index(), picked.id(), rotation));
        }
        // Sorting by marker keeps the output order independent of the shuffled fill order.
        fills.sort(Comparator.comparingInt(RunLayout.SlotFill::marker));
        return fills;
    }

    public static boolean fits(PlannerInput.MapPoint slot, PlannerInput.Location location) {
        // An empty slot size or an empty tag set accepts anything. Sizes match ignoring case, and
        // one shared tag is enough, so a slot tagged ruin fits a location tagged ruin and cave. A
        // weight of zero or less never fits.
        boolean sizeOk = slot.size().isEmpty() || slot.size().equalsIgnoreCase(location.size());
        boolean tagOk = slot.tags().isEmpty()
                || location.tags().stream().anyMatch(slot.tags()::contains);
        return sizeOk && tagOk && location.weight() > 0;
    }

    private static PlannerInput.MapPoint pickSecondArena(List<PlannerInput.MapPoint> arenas,
                                                        PlannerInput.MapPoint first,
                                                        PlannerInput.Rules rules, Random random) {
        if (first == null) return null;
        List<PlannerInput.MapPoint> others = arenas.stream().filter(arena -> arena != first).toList();
        if (others.isEmpty()) return first; // only one arena: reuse it
        List<PlannerInput.MapPoint> far = others.stream()
                .filter(arena -> arena.distance(first) >= rules.arenaSeparation()).toList();
        // With a separation of 100 and candidates at 80 and 120, only the one at 120 qualifies.
        if (!far.isEmpty()) return far.get(random.nextInt(far.size()));
        // no arena clears the separation bar: take the farthest
        return others.stream().max(Comparator.comparingDouble(arena -> arena.distance(first))).orElse(first);
    }

    static String pickBoss(List<PlannerInput.Boss> bosses, String role, int day,
                           Set<String> callTags, String exclude, Random random) {
        // An empty callTags accepts every boss; otherwise a boss needs at least one matching tag.
        List<PlannerInput.Boss> fitting = bosses.stream()
                .filter(boss -> boss.fits(role, day))
                .filter(boss -> callTags.isEmpty() || boss.tags().stream().anyMatch(callTags::contains))
                .toList();
        // If excluding leaves no boss, the excluded boss may be chosen again.
        List<PlannerInput.Boss> fresh = fitting.stream()
                .filter(boss -> !Objects.equals(boss.id(), exclude)).toList();
        PlannerInput.Boss chosen = WeightedPicker.pick(
                fresh.isEmpty() ? fitting : fresh, PlannerInput.Boss::weight, random);
        return chosen == null ? null : chosen.id();
    }

    private static List<RunLayout.FieldBoss> placeFieldBosses(PlannerInput.Input input,
                                                            PlannerInput.Rules rules, Random random) {
        List<PlannerInput.MapPoint> points = new ArrayList<>(ofType(input, FIELD_BOSS));
        Collections.shuffle(points, random);
        // A negative maxFieldBosses means no cap. Otherwise the shuffle decides which points are
        // kept: 5 points with a cap of 2 keep the first 2 after shuffling.
        if (rules.maxFieldBosses() >= 0 && points.size() > rules.maxFieldBosses())
            points = points.subList(0, rules.maxFieldBosses());

        List<RunLayout.FieldBoss> fills = new ArrayList<>();
        for (PlannerInput.MapPoint slot : points) {
            // Day 0 and the point's own tags are passed, so those tags limit which bosses may
            // appear there; a point with no fitting boss gets no entry.
            String id = pickBoss(input.bosses(), ROLE_FIELD_BOSS, 0, slot.tags(), null, random);
            if (id != null) fills.add(new RunLayout.FieldBoss(slot.index(), id));
        }
        fills.sort(Comparator.comparingInt(RunLayout.FieldBoss::marker));
        return fills;
    }

    private static List<PlannerInput.MapPoint> ofType(PlannerInput.Input input, String type) {
        // Types match exactly and case-sensitively, and the input's point order is kept, which the
        // seeded shuffles and picks depend on for repeatable results.
        return input.points().stream().filter(point -> point.type().equals(type)).toList();
    }

    private static int pickIndex(List<PlannerInput.MapPoint> points, Random random) {
        return points.isEmpty() ? -1 : points.get(random.nextInt(points.size())).index();
    }

    /** SplitMix64 finalizer — consecutive seeds must not produce consecutive layouts. */
    public static long scramble(long seed) {
        long x = seed + 0x9E3779B97F4A7C15L;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        return x ^ (x >>> 31);
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /** Map point types and boss roles. */
    public static final String SPAWN = "spawn", GRACE = "grace", SLOT = "slot",
            ARENA = "arena", NIGHTLORD_ARENA = "nightlord", FIELD_BOSS = "field_boss";
    /**
     * Role strings are passed to Boss.fits and are never compared with point types, so "nightlord"
     * appearing in both does not clash.
     */
    public static final String ROLE_NIGHT_BOSS = "night_boss", ROLE_NIGHTLORD = "nightlord",
            ROLE_FIELD_BOSS = "field_boss";
}
