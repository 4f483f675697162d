/*
 * Two warrior handlers are centered on the player. warCry gives every ally from HeroTargets.allies
 * strength and resistance at amplifier 0 for the duration, then pushes away enemies within a
 * separate, smaller default radius. earthShatter damages, pushes and heavily slows every enemy in
 * its radius, and draws rings made from the block below the player. Both always return true.
 */
package net.dorrarex.soulleveling.hero.ability;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.hero.AbilityContext;
import net.dorrarex.soulleveling.hero.HeroTargets;

/**
 * Warrior (bojovník): bojový pokřik a úder do země.
 */
public final class WarriorAbilities {

    private WarriorAbilities() {
    }

    /**
     * war_cry: síla a odolnost pro každého spoluhráče v dosahu, blízcí
     * nepřátelé jsou odstrčeni.
     */
    public static boolean warCry(AbilityContext ctx) {
        ServerPlayer shouter = ctx.player();
        ServerLevel level = ctx.level();
        Vec3 center = shouter.position();
        // This duration in ticks is shared by both buffs for every ally.
        int duration = ctx.ticks("duration", 8.0);

        for (ServerPlayer ally : HeroTargets.allies(shouter, ctx.expedition(),
                center, ctx.param("radius", 8.0))) {
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,
                    duration, 0, false, true, true), shouter);
            ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                    duration, 0, false, true, true), shouter);
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    ally.getX(), ally.getY() + 2.1, ally.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }

        // Odstrčit nepřátele v bezprostředním okolí.
        double pushRadius = ctx.param("push_radius", 5.0);
        double push = ctx.param("push", 1.2);
        // The push radius is read separately from the ally radius, so buffing and knockback can
        // reach different distances. The last push argument is 0.35 here, against 0.6 in
        // earthShatter.
        for (LivingEntity enemy : HeroTargets.enemies(level, center, pushRadius)) {
            HeroTargets.push(enemy, center, push, 0.35);
        }

        HeroTargets.ring(level, ParticleTypes.SWEEP_ATTACK, center.add(0, 0.8, 0), 2.2, 12);
        HeroTargets.ring(level, ParticleTypes.CLOUD, center, 4.0, 28);
        HeroTargets.sound(level, center, SoundEvents.RAVAGER_ROAR, 1f, 1.25f);
        return true;
    }

    /**
     * earth_shatter: AoE dopad — damage + odstrk + pomalost v rámci poloměru.
     */
    public static boolean earthShatter(AbilityContext ctx) {
        ServerPlayer p = ctx.player();
        ServerLevel level = ctx.level();
        Vec3 center = p.position();
        double radius = ctx.param("radius", 5.0);
        float damage = ctx.scaled("damage", 12.0);
        int stun = ctx.ticks("stun", 3.0);

        for (LivingEntity enemy : HeroTargets.enemies(level, center, radius)) {
            enemy.hurt(p.damageSources().playerAttack(p), damage);
            // Uses fixed push values, unlike the configurable push in warCry.
            HeroTargets.push(enemy, center, 0.8, 0.6);
            // The stun is slowness at amplifier 3 (level IV) for the stun tick count.
            enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, stun, 3), p);
        }

        // Částice bloku, na kterém hráč stojí, v soustředných kruzích.
        var floor = new BlockParticleOption(ParticleTypes.BLOCK,
                level.getBlockState(HeroTargets.below(center)));
        // Draws one ring per block out to the radius, each with r*8 particles. A radius of 5 gives
        // 8, 16, 24, 32 and 40 particles.
        for (double r = 1.0; r <= radius; r += 1.0) {
            HeroTargets.ring(level, floor, center, r, (int) (r * 8));
        }
        // Only explosion particles are sent; no explosion is created, so no blocks are touched.
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 0.2, center.z,
                3, 1.0, 0.1, 1.0, 0.0);
        HeroTargets.sound(level, center, SoundEvents.MACE_SMASH_GROUND_HEAVY, 1.2f, 0.8f);
        HeroTargets.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(), 0.7f, 1.2f);
        return true;
    }
}
