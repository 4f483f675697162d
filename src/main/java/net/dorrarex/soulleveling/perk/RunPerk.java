package net.dorrarex.soulleveling.perk;

import java.util.Locale;
import java.util.Optional;

import net.dorrarex.soulleveling.loot.RunRarity;

/**
 * A blessing taken during an expedition. Rarity scales the value of every taking, and each perk's
 * summed value is clamped to its cap.
 */
public enum RunPerk {

    /** Maximum health. */
    VITALITY(Group.SURVIVAL, 4.0D,  40.0D,  false),
    /** Reduces incoming damage. */
    WARD(Group.SURVIVAL, 0.05D, 0.5D, true),
    FLASK_POTENCY(Group.SURVIVAL, 0.1D, 1.0D, true),
    /** Extra flask charges. */
    FLASK_CHARGE(Group.SURVIVAL, 1.0D, 6.0D, false),

    /** Damage dealt to non-player foes. */
    MIGHT(Group.OFFENCE, 0.06D, 1.0D, true),
    /** Extra damage against foes at or below {@link #EXECUTE_THRESHOLD} of their health. */
    EXECUTIONER(Group.OFFENCE, 0.2D, 2.0D, true),
    /** Healing from damage dealt. */
    VAMPIRISM(Group.OFFENCE, 0.03D, 0.3D, true),

    SWIFTNESS(Group.UTILITY, 0.05D, 0.5D, true),
    SOUL_HUNGER(Group.UTILITY, 0.1D, 2.0D, true),
    /** Only offered to a participant with a hero. */
    QUICK_SKILL(Group.UTILITY, 0.08D, 0.6D, true),
    /** Only offered to a participant with a hero. */
    SURGE(Group.UTILITY, 0.12D, 2.0D, true);

    /** The health fraction under which EXECUTIONER starts to bite. */
    public static final double EXECUTE_THRESHOLD = 0.35D;

    /** Broad category of a perk. */
    public enum Group { SURVIVAL, OFFENCE, UTILITY }

    private final Group group;
    /** The value of one taking before rarity scales it. */
    private final double base;
    /** Upper limit of the summed value. */
    private final double cap;
    /** Whether to read the value back as a percentage rather than a flat number. */
    private final boolean percent;

    RunPerk(Group group, double base, double cap, boolean percent) {
        this.group = group;
        this.base = base;
        this.cap = cap;
        this.percent = percent;
    }

    public Group group() {
        return group;
    }

    /**
     * What this perk contributes from a single taking at this rarity. Rarity never scales it below
     * the base value.
     */
    public double value(RunRarity rarity) {
        // Rarity scales below 1 are lifted to 1, so a perk never gives less than its base.
        double value = base * Math.max(1.0D, rarity.passiveScale());

        // Flask charges come in whole numbers.
        return this == FLASK_CHARGE ? Math.floor(value) : value;
    }

    /** The most this perk will ever contribute, whatever the player has rolled. */
    public double cap() {
        return cap;
    }

    /** Clamps a summed total to this perk's cap. */
    public double total(double summed) {
        // Also floors at zero; e.g. VITALITY summed to 48 returns 40.
        return Math.max(0.0D, Math.min(cap, summed));
    }

    public boolean isPercent() {
        return percent;
    }

    /** Formats a value for display, as a percentage for percent perks, with at most one decimal. */
    public String format(double value) {
        if (percent) {
            double scaled = value * 100.0D;
            // Whole percentages print without decimals: 0.05 becomes "5%", 0.125 becomes "12.5%".
            String number = scaled == Math.rint(scaled)
                    ? Long.toString(Math.round(scaled))
                    : String.format(Locale.ROOT, "%.1f", scaled);
            return number + "%";
        }

        return value == Math.rint(value)
                ? Long.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }

    public String id() {
        // The id is the lower-cased constant name, so renaming a constant breaks stored and
        // encoded ids.
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "perk.soulleveling." + id();
    }

    public static Optional<RunPerk> byId(String id) {
        for (RunPerk perk : values()) {
            if (perk.id().equals(id)) {
                return Optional.of(perk);
            }
        }

        return Optional.empty();
    }

    /** A perk at random, from a uniform roll in [0, 1) - the caller owns the random source. */
    public static RunPerk pick(double unit) {
        RunPerk[] all = values();
        // Clamping guards against a roll of exactly 1.0 or outside [0, 1) indexing past the array.
        return all[Math.max(0, Math.min(all.length - 1, (int) (unit * all.length)))];
    }
}
