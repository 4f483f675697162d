/*
 * Bundles everything one ability use needs: the player, the level, the expedition, the hero state,
 * the ability spec and the player's level. Its helpers read the spec's parameters with fallbacks
 * and turn them into counts, into values scaled by level, or into ticks through HeroMath.
 */
package net.dorrarex.soulleveling.hero;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.dorrarex.soulleveling.content.ClassDef;
import net.dorrarex.soulleveling.expedition.Expedition;

/** Server-side execution context shared by built-in and data-driven abilities. */
public record AbilityContext(ServerPlayer player, ServerLevel level, Expedition expedition,
                             HeroState hero, ClassDef.AbilitySpec spec, int playerLevel) {
    public double param(String key, double fallback) {
        return spec.param(key, fallback);
    }

    public int count(String key, int fallback) {
        // The parameter is rounded and clamped, so a value of -2.4 becomes 0 and 2.5 becomes 3.
        return Math.max(0, (int) Math.round(param(key, fallback)));
    }

    public float scaled(String key, double fallback) {
        // The spec's own "scaling" parameter sets the growth per level and defaults to 0.10. For
        // example, a base of 4 at level 6 gives 4 × (1 + 0.10 × 5) = 6.
        return (float) HeroMath.scaled(param(key, fallback), playerLevel, param("scaling", 0.10D));
    }

    public int ticks(String key, double fallbackSeconds) {
        return HeroMath.cooldownTicks(param(key, fallbackSeconds));
    }

    public void schedule(HeroState.TimedEffect effect) {
        hero.schedule(effect);
    }
}
