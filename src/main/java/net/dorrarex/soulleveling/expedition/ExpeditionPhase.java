package net.dorrarex.soulleveling.expedition;

import java.util.Locale;

/**
 * The seven phases of an expedition's day.
 */
public enum ExpeditionPhase {
    /**
     * Declaration order is the day's sequence and ordinals are the ids used by fromId, so
     * reordering changes stored ids.
     */
    EXPLORATION_ONE(false, false),
    RAIN_CLOSING_ONE(true, false),
    EXPLORATION_TWO(false, false),
    RAIN_CLOSING_TWO(true, false),
    NIGHT_BOSS(false, true),
    PREPARATION(false, false),
    NIGHTLORD(false, true);

    private final boolean shrinking;
    private final boolean bossFight;

    ExpeditionPhase(boolean shrinking, boolean bossFight) {
        this.shrinking = shrinking;
        this.bossFight = bossFight;
    }

    /** Whether the barrier is closing during this phase. */
    public boolean isShrinking() {
        return shrinking;
    }

    /** Whether this phase is a boss fight. */
    public boolean isBossFight() {
        return bossFight;
    }

    /** Whether this phase runs on a timer — every phase that is not a boss fight. */
    public boolean isTimed() {
        return !bossFight;
    }

    /** Translation key of this phase's name. */
    public String translationKey() {
        return "expedition.soulleveling.phase." + name().toLowerCase(Locale.ROOT);
    }

    /** Phase by ordinal, falling back to the first phase. */
    public static ExpeditionPhase fromId(int id) {
        ExpeditionPhase[] all = values();
        // Out-of-range ids, such as negative or saved from a longer list, fall back to the first
        // phase instead of throwing.
        return id >= 0 && id < all.length ? all[id] : EXPLORATION_ONE;
    }

    /** Roman numeral for days 1 to 3, otherwise the plain number. */
    public static String roman(int day) {
        return switch (day) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            // Day 0, negatives and days above 3 print as plain numbers, e.g. 4 gives "4".
            default -> Integer.toString(day);
        };
    }
}
