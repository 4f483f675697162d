/*
 * Unit tests for the pure rule helpers behind expeditions: knockdown revive counts, party scaling,
 * watch permissions and following, rain circle geometry, and level cost. Each test calls static
 * methods or records with fixed numbers. No server is started and the tests share no state.
 */
package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dorrarex.soulleveling.service.LevelCostMath;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class ExpeditionRulesTest {

    @Test
    void reviveNeedsMoreHitsForEveryKnockdownAndHitsCountByDamage() {
        // Each knockdown after the first adds the step to the hits needed. With base 3 and step 2,
        // knockdown 1 needs 3 hits, knockdown 2 needs 5, and knockdown 0 is treated like the
        // first.
        assertEquals(3.0, KnockdownMath.hitsRequired(1, 3, 2));
        assertEquals(5.0, KnockdownMath.hitsRequired(2, 3, 2));
        assertEquals(3.0, KnockdownMath.hitsRequired(0, 3, 2));
        // Hits are weighted by damage: 1 damage counts as LIGHT_HIT, 5 counts as a full 1.0, and
        // 20 counts as HEAVY_HIT.
        assertEquals(KnockdownMath.LIGHT_HIT, KnockdownMath.hitValue(1f));
        assertEquals(1.0f, KnockdownMath.hitValue(5f));
        assertEquals(KnockdownMath.HEAVY_HIT, KnockdownMath.hitValue(20f));
    }

    @Test
    void partyScalingGrowsWithExtraPlayersOnly() {
        // The multiplier adds the per-player share for each player beyond the first: 3 players at
        // 0.25 give 1 + 2 × 0.25 = 1.5. One player leaves it at 1, and so does a negative share.
        assertEquals(1.0, PartyScaling.multiplier(1, 0.5));
        assertEquals(1.5, PartyScaling.multiplier(3, 0.25));
        assertEquals(1.0, PartyScaling.multiplier(4, -1.0));
        // Elite chance is capped at 1.0; a base of 0.9 raised for four players at 0.1 would
        // otherwise pass it.
        assertEquals(1.0, PartyScaling.eliteChance(0.9, 4, 0.1));
        // A squad of 5 for four players grows to 6 at 0.34 but stays at 5 at 0.1, so a small
        // factor adds no one.
        assertEquals(6, PartyScaling.squad(5, 4, 0.34));
        assertEquals(5, PartyScaling.squad(5, 4, 0.1 + 0.0));
    }

    @Test
    void watchRulesRefuseInOrderAndLetAdminsPastClosedAndFullRuns() {
        // This baseline request is allowed. Each request after it changes some flags or the
        // watcher counts and expects exactly one refusal, which shows the order in which check
        // tests them.
        WatchRules.Request open = new WatchRules.Request(true, true, false, false, false, false, false,
                false, false, false, false, true, 0, 3);
        assertEquals(WatchRules.Refusal.NONE, WatchRules.check(open));
        assertEquals(WatchRules.Refusal.DISABLED, WatchRules.check(new WatchRules.Request(false, false,
                false, true, false, false, false, false, false, false, false, true, 0, 3)));
        assertEquals(WatchRules.Refusal.IN_RUN, WatchRules.check(new WatchRules.Request(true, true,
                true, true, false, false, false, false, false, false, false, true, 0, 3)));
        assertEquals(WatchRules.Refusal.BUSY, WatchRules.check(new WatchRules.Request(true, true,
                false, false, false, true, false, false, false, false, false, true, 0, 3)));
        assertEquals(WatchRules.Refusal.NOT_STARTED, WatchRules.check(new WatchRules.Request(true, true,
                true, false, false, false, false, false, false, true, false, true, 0, 3)));
        assertEquals(WatchRules.Refusal.FULL, WatchRules.check(new WatchRules.Request(true, true,
                false, false, false, false, false, false, false, false, false, true, 3, 3)));
        assertEquals(WatchRules.Refusal.CLOSED, WatchRules.check(new WatchRules.Request(true, true,
                false, false, false, false, false, false, false, false, false, false, 0, 3)));
        // With the third flag set, a request gets past a run that is both closed and full (3 of
        // 3).
        assertEquals(WatchRules.Refusal.NONE, WatchRules.check(new WatchRules.Request(true, true,
                true, false, false, false, false, false, false, false, false, false, 3, 3)));
        assertEquals("message.soulleveling.watch.refused.full", WatchRules.Refusal.FULL.messageKey());

        List<String> members = List.of("a", "b", "c");
        // Cycling wraps around: forward from "c" gives "a", and backward from "a" by 5 gives "c".
        // A name not in the list, going back, also gives "c".
        assertEquals("a", WatchRules.cycle(members, "c", 1));
        assertEquals("c", WatchRules.cycle(members, "a", -5));
        assertEquals("c", WatchRules.cycle(members, "gone", -1));
        // follow gives NEXT when its first flag is false, ATTACH at exactly ATTACH_DISTANCE, and
        // MOVE at distance 30.
        assertEquals(WatchRules.Follow.NEXT, WatchRules.follow(false, true, 0, 0));
        assertEquals(WatchRules.Follow.ATTACH, WatchRules.follow(true, true, WatchRules.ATTACH_DISTANCE, 0));
        assertEquals(WatchRules.Follow.MOVE, WatchRules.follow(true, true, 30, 5));
        assertTrue(WatchRules.outside(0, 10, 0, 1, 5, -5, 5, 0));
        assertFalse(WatchRules.outside(5, 0, 5, 1, 5, -5, 5, 0));
    }

    @Test
    void rainCircleShrinksInsideItselfAndLerpsWithClampedProgress() {
        // Fifty draws from a seeded random all give radius-80 circles that lie wholly inside the
        // parent: center distance plus 80 never exceeds 200.
        RainCircle circle = new RainCircle(100, -50, 200);
        RandomSource random = RandomSource.create(42);
        for (int i = 0; i < 50; i++) {
            RainCircle next = circle.randomInside(random, 80);
            assertEquals(80, next.radius());
            assertTrue(circle.distanceToCenter(next.x(), next.z()) + next.radius() <= circle.radius());
        }
        // Asking for 500 keeps the parent's 200, so a child circle is never larger than its
        // parent.
        assertEquals(200, circle.randomInside(random, 500).radius());
        RainCircle target = new RainCircle(0, 0, 10);
        // Progress is clamped, so 3.0 lands exactly on the target. At 0.5 each value is halfway: x
        // (100+0)/2 = 50, z (-50+0)/2 = -25, radius (200+10)/2 = 105.
        assertEquals(target, circle.lerp(target, 3.0));
        assertEquals(new RainCircle(50, -25, 105), circle.lerp(target, 0.5));
        // A point at distance 8 is inside with 2 as the third argument, but 8.5 is not, which fits
        // distance plus that value having to stay within the radius of 10.
        assertTrue(target.contains(8, 0, 2));
        assertFalse(target.contains(8.5, 0, 2));
        // A negative radius such as -4 is raised to 1.0.
        assertEquals(1.0, new RainCircle(0, 0, -4).radius());
    }

    @Test
    void levelCostGrowsLinearlyAndSaturates() {
        // Cost grows by the step for each level after the first: level 3 costs 100 + 2 × 60 = 220,
        // and a level below 1 costs the base.
        assertEquals(100, LevelCostMath.cost(1, 100, 60));
        assertEquals(220, LevelCostMath.cost(3, 100, 60));
        assertEquals(100, LevelCostMath.cost(-2, 100, 60));
        // When the product would overflow a long, the cost saturates at Long.MAX_VALUE instead of
        // wrapping.
        assertEquals(Long.MAX_VALUE, LevelCostMath.cost(Integer.MAX_VALUE, Long.MAX_VALUE / 2, Long.MAX_VALUE / 4));
    }
}
