/*
 * Builds a small planner input by hand (a spawn, four graces, six slots, two arenas, four
 * locations and three bosses) and checks LayoutPlanner.plan against it for twenty seeds. For the
 * same input and seed, plan must return an equal layout. It must also place only locations that
 * fit their slot, use "fort" at most once and "never" not at all, keep the grace nearest the
 * spawn, use two different arenas and choose "lord" as the nightlord. A second test checks
 * WeightedPicker on empty and zero-weight lists, on repeatability per seed and on its odds. Each
 * test builds its own data, so no state is shared.
 */
package net.dorrarex.soulleveling.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LayoutPlannerTest {

    /**
     * Marker ids equal their list indices from 0 to 12, which the test relies on when it looks up
     * a slot with points().get(fill.marker()).
     */
    private static PlannerInput.Input input() {
        List<PlannerInput.MapPoint> points = new ArrayList<>();
        points.add(new PlannerInput.MapPoint(0, "spawn", 0, 64, 0, "", Set.of(), -1));
        // Graces sit 40 blocks apart along x, so grace 1 at x=40 is the one nearest the spawn at
        // the origin.
        for (int i = 1; i <= 4; i++) {
            points.add(new PlannerInput.MapPoint(i, "grace", i * 40, 64, 0, "", Set.of(), -1));
        }
        // Even indices 6, 8 and 10 become small slots, and odd indices 5, 7 and 9 become large
        // ones; only slot 9 carries the "ruin" tag. Positions are (i*30, 64, i*30), so slot 5 sits
        // at (150, 64, 150).
        for (int i = 5; i <= 10; i++) {
            String size = i % 2 == 0 ? "small" : "large";
            points.add(new PlannerInput.MapPoint(i, "slot", i * 30, 64, i * 30, size,
                    i == 9 ? Set.of("ruin") : Set.of(), -1));
        }
        // With exactly two arenas, day one and day two must split them between them.
        points.add(new PlannerInput.MapPoint(11, "arena", 300, 64, 0, "", Set.of(), -1));
        points.add(new PlannerInput.MapPoint(12, "arena", 0, 64, 300, "", Set.of(), -1));
        // Gives one small location, two large ones and "never", which the test expects the planner
        // never to place.
        List<PlannerInput.Location> locations = List.of(
                new PlannerInput.Location("camp", "small", Set.of("camp"), 5, 0, true),
                new PlannerInput.Location("fort", "large", Set.of("fort"), 3, 1, false),
                new PlannerInput.Location("ruin", "large", Set.of("ruin"), 2, 0, false),
                new PlannerInput.Location("never", "small", Set.of(), 0, 0, false));
        // Only "lord" carries the nightlord tag, so every seed must pick it as the nightlord.
        List<PlannerInput.Boss> bosses = List.of(
                new PlannerInput.Boss("ogre", Set.of("night_boss"), Set.of(), Set.of(), 1),
                new PlannerInput.Boss("wolf", Set.of("night_boss"), Set.of(2), Set.of(), 1),
                new PlannerInput.Boss("lord", Set.of("nightlord"), Set.of(), Set.of(), 1));
        return new PlannerInput.Input(points, locations, bosses, PlannerInput.Rules.DEFAULT);
    }

    @Test
    void sameInputAndSeedGiveSameLayoutAndSlotsGetOnlyFittingLocations() {
        PlannerInput.Input input = input();
        Map<String, PlannerInput.Location> byId = input.locations().stream()
                .collect(Collectors.toMap(PlannerInput.Location::id, Function.identity()));
        // Each seed is planned twice, so any difference between the two results shows
        // non-determinism through RunLayout's equality.
        for (long seed = 0; seed < 20; seed++) {
            RunLayout layout = LayoutPlanner.plan(input, seed);
            assertEquals(layout, LayoutPlanner.plan(input, seed));
            assertEquals(0, layout.spawn());
            for (RunLayout.SlotFill fill : layout.slots()) {
                PlannerInput.MapPoint slot = input.points().get(fill.marker());
                // fits is the planner's own check, so this confirms that plan never places a
                // location in a slot that fits rejects.
                assertTrue(LayoutPlanner.fits(slot, byId.get(fill.location())), fill + " in " + slot);
            }
            assertTrue(layout.slots().stream().filter(fill -> fill.location().equals("fort")).count() <= 1);
            assertTrue(layout.slots().stream().noneMatch(fill -> fill.location().equals("never")));
            // The grace nearest the spawn is always kept.
            assertTrue(layout.graces().contains(1));
            // With two arenas, both must be used on different days.
            assertTrue(layout.arenaDayOne() != layout.arenaDayTwo());
            assertEquals("lord", layout.nightlord());
        }
    }

    @Test
    void weightedPickerSkipsUnweightedItemsAndRepeatsPerSeed() {
        // An empty list and a list whose weights are all zero both give null instead of a pick.
        assertNull(WeightedPicker.pick(List.<String>of(), String::length, new Random(1)));
        assertNull(WeightedPicker.pick(List.of("a", "b"), item -> 0, new Random(1)));
        List<String> items = List.of("zero", "one", "two");
        Map<String, Integer> weights = Map.of("zero", 0, "one", 1, "two", 3);
        // Two Randoms built with the same seed must yield the same pick.
        assertEquals(WeightedPicker.pick(items, weights::get, new Random(9)),
                WeightedPicker.pick(items, weights::get, new Random(9)));
        Random random = new Random(7);
        int two = 0;
        // With weights 0, 1 and 3, "zero" must never come up and "two" should come up about 300
        // times in 400. The window from 250 to 350 allows for the fixed seed 7.
        for (int i = 0; i < 400; i++) {
            String picked = WeightedPicker.pick(items, weights::get, random);
            assertTrue(!picked.equals("zero"));
            if (picked.equals("two")) two++;
        }
        assertTrue(two > 250 && two < 350, "three to one odds, got " + two + " of 400");
    }
}
