/*
 * RunRarity lists the four gear tiers in ordinal order, which RunGear's network codec depends on.
 * Each tier carries a display colour and three scale values, its lowercase name serves as both
 * storage id and translation suffix, and byId maps an id back to its tier.
 */
package net.dorrarex.soulleveling.loot;

import java.util.Locale;
import java.util.Optional;

/** 副本装备的稀有度：颜色、伤害加成、防护与被动强度 */
public enum RunRarity {
    /**
     * Constructor order is colour as RGB, damage bonus, protection and passive scale. The zero
     * passive scale makes hasPassive false for COMMON only.
     */
    COMMON(0xE7DFD0, 0.00, 0.00, 0.0),
    RARE(0x5AA0E6, 0.08, 0.02, 1.0),
    EPIC(0xB06AE0, 0.16, 0.04, 1.5),
    LEGENDARY(0xF0B040, 0.25, 0.06, 2.0);

    private final int color;
    private final double damageBonus;
    private final double protection;
    private final double passiveScale;

    RunRarity(int color, double damageBonus, double protection, double passiveScale) {
        this.color = color;
        this.damageBonus = damageBonus;
        this.protection = protection;
        this.passiveScale = passiveScale;
    }

    public int color() {
        return color;
    }

    public double damageBonus() {
        return damageBonus;
    }

    public double protection() {
        return protection;
    }

    public double passiveScale() {
        return passiveScale;
    }

    public boolean hasPassive() {
        return passiveScale > 0.0;
    }

    public String id() {
        // For example, LEGENDARY gives "legendary" and the translation key
        // "rarity.soulleveling.legendary".
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "rarity.soulleveling." + id();
    }

    /**
     * Matching is exact and case-sensitive, so "Rare" returns empty.
     */
    public static Optional<RunRarity> byId(String id) {
        for (RunRarity value : values()) {
            if (value.id().equals(id)) return Optional.of(value);
        }
        return Optional.empty();
    }
}
