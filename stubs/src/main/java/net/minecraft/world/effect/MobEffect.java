// Stand-in for Minecraft's MobEffect (not available here): a status effect kind; the ticking effects (poison, regeneration, wither) act on health.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public int getColor() {
        return color;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.MOB_EFFECT.getKey(this).toLanguageKey("effect");
    }

    /** Whether the effect acts on this tick, for effects that act at intervals. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Acts on the entity; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    /** The effects that change health over time: poison, wither, regeneration. */
    static final class Periodic extends MobEffect {
        private final int interval;
        private final float change;

        Periodic(MobEffectCategory category, int color, int interval, float change) {
            super(category, color);
            this.interval = interval;
            this.change = change;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = interval >> amplifier;
            return every <= 0 || duration % every == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            if (change > 0) {
                entity.heal(change);
            } else if (entity.getHealth() > 1.0f || this == MobEffects.WITHER.value()) {
                // Wither hurts with magic damage here; the game uses the wither damage type.
                entity.hurt(entity.damageSources().magic(), -change);
            }
            return true;
        }
    }
}
