/*
 * Two support handlers each collect allies within a radius of the priest through
 * HeroTargets.allies and the context's expedition, apply effects with the priest as source, and
 * finish with particles and sounds. blessing grants regeneration and optional absorption.
 * divineIntervention first raises knocked-down allies through ExpeditionManager, then restores
 * full health and adds resistance. Both return true even when no ally is in range.
 */
package net.dorrarex.soulleveling.hero.ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.hero.AbilityContext;
import net.dorrarex.soulleveling.hero.HeroTargets;

/**
 * Priest (kněz): léčení, ochrana a oživení spojenců.
 */
public final class PriestAbilities {

    /** Délka efektu absorpce v ticích. */
    private static final int ABSORPTION_TICKS = 400;

    private PriestAbilities() {
    }

    /**
     * blessing: regenerace a absorpce pro spojence v dosahu.
     */
    public static boolean blessing(AbilityContext ctx) {
        ServerPlayer priest = ctx.player();
        ServerLevel level = ctx.level();
        // The regeneration length comes from the duration parameter, while absorption uses the
        // fixed ABSORPTION_TICKS instead.
        int duration = ctx.ticks("duration", 6.0);
        // Parametr absorpce v bodech zdraví; každá úroveň efektu dává 4 body.
        int absorptionLevel = (int) Math.round(ctx.param("absorption", 4.0) / 4.0) - 1;

        for (ServerPlayer ally : HeroTargets.allies(priest, ctx.expedition(),
                priest.position(), ctx.param("radius", 10.0))) {
            // Regeneration at amplifier 1 (level II), not ambient, with particles and icon shown.
            ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION,
                    duration, 1, false, true, true), priest);
            // absorptionLevel comes from rounding the point parameter to effect levels: 4 gives 0
            // and 8 gives 1, while 1 rounds to 0 and yields -1, which skips absorption entirely.
            if (absorptionLevel >= 0) {
                ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,
                        ABSORPTION_TICKS, absorptionLevel, false, true, true), priest);
            }
            level.sendParticles(ParticleTypes.HEART,
                    ally.getX(), ally.getY() + 2.0, ally.getZ(), 4, 0.4, 0.2, 0.4, 0.0);
            level.sendParticles(ParticleTypes.END_ROD,
                    ally.getX(), ally.getY() + 1.0, ally.getZ(), 12, 0.4, 0.6, 0.4, 0.03);
        }

        HeroTargets.ring(level, ParticleTypes.END_ROD, priest.position(), 2.5, 20);
        HeroTargets.sound(level, priest.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 1.2f);
        HeroTargets.sound(level, priest.position(), SoundEvents.BEACON_POWER_SELECT, 0.6f, 1.4f);
        return true;
    }

    /**
     * divine_intervention: zvedne všechny sražené spojence v dosahu, doplní
     * jim HP a dá odolnost.
     */
    public static boolean divineIntervention(AbilityContext ctx) {
        ServerPlayer priest = ctx.player();
        ServerLevel level = ctx.level();
        int resistance = ctx.ticks("resistance", 5.0);

        for (ServerPlayer ally : HeroTargets.allies(priest, ctx.expedition(),
                priest.position(), ctx.param("radius", 16.0))) {
            // Only knocked-down allies are raised; standing allies skip this but still get the
            // heal and resistance below.
            if (ExpeditionManager.isKnockedDown(ally)) {
                ExpeditionManager.raise(ally, priest);
            }
            // HP až po vstání.
            ally.setHealth(ally.getMaxHealth());
            // Resistance at amplifier 1 lasts for the tick count read from the resistance
            // parameter.
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                    resistance, 1, false, true, true), priest);
            Vec3 at = ally.position();
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                    at.x, at.y + 1.0, at.z, 40, 0.4, 0.8, 0.4, 0.3);
        }

        // Světelný sloupec nad knězem.
        level.sendParticles(ParticleTypes.END_ROD, priest.getX(), priest.getY() + 3.0,
                priest.getZ(), 60, 0.2, 3.0, 0.2, 0.02);
        // The light column and sounds play at the priest even when nobody was raised.
        HeroTargets.sound(level, priest.position(), SoundEvents.TOTEM_USE, 0.6f, 1.2f);
        HeroTargets.sound(level, priest.position(), SoundEvents.BEACON_ACTIVATE, 1f, 1.3f);
        return true;
    }
}
