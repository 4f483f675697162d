/*
 * Enum of weapon passives whose id is the constant name lowercased under the ROOT locale, so
 * SOUL_GAIN becomes soul_gain.
 */
package net.dorrarex.soulleveling.loot;

import java.util.Locale;
import java.util.Optional;

/** 武器被动枚举（id 与翻译键 passive.soulleveling.<id> 一一对应）。 */
public enum WeaponPassive {
    LIFESTEAL, SOUL_GAIN, ULTIMATE_CHARGE, EXECUTIONER;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "passive.soulleveling." + id();
    }

    /**
     * Case-sensitive scan of all constants; an unknown, uppercase or null id yields empty.
     */
    public static Optional<WeaponPassive> byId(String id) {
        for (WeaponPassive p : values()) {
            if (p.id().equals(id)) {
                return Optional.of(p);
            }
        }
        return Optional.empty();
    }
}
