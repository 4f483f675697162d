package net.dorrarex.soulleveling.loot;

import java.util.Map;

/**
 * The pure core of the gear system - rolls, damage scaling, passives.
 * Deterministic given its inputs.
 *
 * <h2>Armour</h2>
 * Worn pieces' protection is summed and capped - a flat reduction.
 *
 * <h2>Weapons</h2>
 * One passive per weapon, chosen uniformly from a roll. The rarity adds flat
 * bonus damage and scales the passive's base value.
 */
public final class GearMath {

    /** Base fraction of the landed hit healed back. */
    public static final double LIFESTEAL = 0.04;
    /** Base bonus on the soul payout. */
    public static final double SOUL_GAIN = 0.10;
    /** Base multiplier on the ultimate charge gained per point of damage. */
    public static final double ULTIMATE_CHARGE = 0.20;
    /** Base bonus damage against targets under the execute line. */
    public static final double EXECUTIONER = 0.15;

    /** Target fraction of max health at or under which the executioner fires. */
    public static final double EXECUTE_BELOW = 0.35;

    /** Cap on the summed armour protection. */
    public static final double MAX_PROTECTION = 0.30;

    private GearMath() {
    }

    /** One weighted rarity pick from a roll in {@code [0, 1)}. */
    public static RunRarity pick(Map<RunRarity, Integer> weights, double roll) {
        int total = 0;
        for (RunRarity rarity : RunRarity.values()) {
            // Negative weights are clamped to 0, so they neither add to nor subtract from the
            // total.
            total += Math.max(0, weights.getOrDefault(rarity, 0));
        }
        if (total <= 0) {
            // All-zero weights, such as JSON with every field omitted, fall back to COMMON.
            return RunRarity.COMMON;
        }
        // With 60/28/10/2 (total 100), a roll of 0.95 gives a mark of 95, which lands in EPIC (88
        // to 98).
        double mark = roll * total;
        int accumulated = 0;
        for (RunRarity rarity : RunRarity.values()) {
            accumulated += Math.max(0, weights.getOrDefault(rarity, 0));
            if (mark < accumulated) {
                return rarity;
            }
        }
        // This is reached only when the roll is at or above 1.0 from floating-point edge cases.
        return RunRarity.LEGENDARY;
    }

    /** The passive drawn from a roll in {@code [0, 1)} - uniform across the set. */
    public static WeaponPassive pickPassive(double roll) {
        WeaponPassive[] all = WeaponPassive.values();
        // The index is clamped, so a roll of 1.0 or a negative roll still picks a valid passive.
        int index = (int) Math.floor(roll * all.length);
        return all[Math.max(0, Math.min(all.length - 1, index))];
    }

    /** Outgoing damage with the rarity's flat bonus applied. */
    public static double weaponDamage(double base, RunRarity rarity) {
        return base * (1.0 + rarity.damageBonus());
    }

    /** Incoming damage after the worn pieces' summed protection (capped). */
    public static double armouredDamage(double base, Iterable<RunRarity> worn) {
        double protection = 0;
        for (RunRarity rarity : worn) {
            protection += rarity.protection();
        }
        // Protection is capped at 0.30, so incoming damage is never cut below 70%, however many
        // pieces are worn.
        return base * (1.0 - Math.min(MAX_PROTECTION, protection));
    }

    /**
     * The effective value of {@code passive} on a weapon of {@code rarity} -
     * the base value scaled by the rarity's passive scale.
     */
    public static double passiveAmount(WeaponPassive passive, RunRarity rarity) {
        double base = switch (passive) {
            case LIFESTEAL -> LIFESTEAL;
            case SOUL_GAIN -> SOUL_GAIN;
            case ULTIMATE_CHARGE -> ULTIMATE_CHARGE;
            case EXECUTIONER -> EXECUTIONER;
        };
        return base * rarity.passiveScale();
    }

    /**
     * The executioner: boosted damage on a hit against a target under the
     * execute line.
     */
    public static double executed(double base, double health, double maxHealth, RunRarity rarity) {
        // At exactly 35% health the boost still applies, and a max health of zero or less never
        // triggers it.
        if (maxHealth <= 0 || health / maxHealth > EXECUTE_BELOW) {
            return base;
        }
        return base * (1.0 + passiveAmount(WeaponPassive.EXECUTIONER, rarity));
    }

    /** Percentage label - {@code 0.25 -> 25}. */
    public static int percent(double fraction) {
        // Rounding half up gives 0.125 -> 13, not 12.
        return (int) Math.round(fraction * 100.0);
    }
}
