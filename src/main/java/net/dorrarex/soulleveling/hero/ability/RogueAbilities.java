/*
 * Two rogue handlers work from the player's own position. shadowStep throws the player
 * horizontally along the view and makes them invisible and fast for the stealth time. It also
 * records the stealth with HeroService and makes nearby mobs that were chasing the player drop
 * them. bladeFan hits every enemy in a radius, optionally poisons and slows them, and draws
 * expanding sweep rings. Both always return true.
 */
package net.dorrarex.soulleveling.hero.ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.hero.AbilityContext;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.hero.HeroTargets;

/**
 * Rogue (zloděj): stealth, úskok a plošný útok čepelemi.
 */
public final class RogueAbilities {

    private RogueAbilities() {
    }

    /** shadow_step: úhybný úskok + stealth + zmatení moblů kolem. */
    public static boolean shadowStep(AbilityContext ctx) {
        ServerPlayer p = ctx.player();
        ServerLevel level = ctx.level();
        Vec3 look = p.getLookAngle();
        // Úskok jen vodorovně ve směru pohledu.
        Vec3 horizontal = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves a near-zero horizontal vector with no usable
        // direction. It becomes zero instead, and the step is then only the 0.25 vertical lift.
        horizontal = horizontal.lengthSqr() < 1.0E-4 ? Vec3.ZERO : horizontal.normalize();
        double distance = ctx.param("distance", 6.0);
        int stealth = ctx.ticks("invisibility", 4.0);

        Vec3 from = p.position();
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                from.x, from.y + 0.8, from.z, 30, 0.4, 0.6, 0.4, 0.02);
        // The horizontal speed is distance * 0.3 along the view, so the default distance of 6
        // gives 1.8.
        HeroTargets.launch(p, new Vec3(horizontal.x * distance * 0.3, 0.25,
                horizontal.z * distance * 0.3));

        // Both effects last the stealth tick count, with particles hidden and the icon shown.
        p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, stealth,
                0, false, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, stealth,
                0, false, false, true));
        // Passes the same tick count as the invisibility and speed effects above.
        HeroService.stealth(p, stealth);

        // Moby v okolí, které cílí na hráče, ztratí cíl a zastaví se.
        double radius = ctx.param("radius", 16.0);
        AABB area = p.getBoundingBox().inflate(radius);
        // The search area is a cube around the player's box, and the filter leaves mobs that
        // target anyone else untouched.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, area,
                m -> m.getTarget() == p)) {
            mob.setTarget(null);
            // Stopping navigation keeps the mob from walking the rest of the path it already had.
            mob.getNavigation().stop();
        }
        HeroTargets.sound(level, p.position(), SoundEvents.ILLUSIONER_MIRROR_MOVE, 1f, 1.2f);
        return true;
    }

    /** blade_fan: AoE kruhový s rozšiřujícím se partikulovým polem. */
    public static boolean bladeFan(AbilityContext ctx) {
        ServerPlayer p = ctx.player();
        ServerLevel level = ctx.level();
        Vec3 center = p.position();
        double radius = ctx.param("radius", 6.0);
        float damage = ctx.scaled("damage", 10.0);
        int poison = ctx.ticks("poison", 5.0);
        int slow = ctx.ticks("slow", 4.0);

        for (LivingEntity enemy : HeroTargets.enemies(level, center, radius)) {
            enemy.hurt(p.damageSources().playerAttack(p), damage);
            // A zero duration skips the effect; both effects apply at amplifier 1.
            if (poison > 0) {
                enemy.addEffect(new MobEffectInstance(MobEffects.POISON, poison, 1), p);
            }
            if (slow > 0) {
                enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, slow, 1), p);
            }
            level.sendParticles(ParticleTypes.CRIT, enemy.getX(),
                    enemy.getY() + enemy.getBbHeight() * 0.6, enemy.getZ(),
                    8, 0.3, 0.3, 0.3, 0.2);
        }

        // Soustředné kruhy částic až do poloměru.
        for (double r = 1.5; r <= radius; r += 1.5) {
            // Rings are drawn every 1.5 blocks with r*5 particles each. A radius of 6 gives rings
            // at 1.5, 3, 4.5 and 6 with 7, 15, 22 and 30 particles, and a radius below 1.5 draws
            // none.
            HeroTargets.ring(level, ParticleTypes.SWEEP_ATTACK, center.add(0, 1.0, 0),
                    r, (int) (r * 5));
        }
        HeroTargets.sound(level, center, SoundEvents.PLAYER_ATTACK_SWEEP, 1f, 0.7f);
        HeroTargets.sound(level, center, SoundEvents.TRIDENT_THROW.value(), 1f, 1.4f);
        return true;
    }
}
