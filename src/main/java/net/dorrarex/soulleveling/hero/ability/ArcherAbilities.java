/*
 * Two ability handlers read their tunables from the AbilityContext with defaults, spawn real
 * arrows that cannot be picked up, and always report success. volley fires every arrow in the same
 * call, as a horizontal fan around the player's yaw. arrowRain picks an aim point and draws its
 * ring and sound at once. It then hands the context a scheduled effect that drops arrows from
 * above over the duration, keeping its counters in one-element arrays that the effect's calls
 * share.
 */
package net.dorrarex.soulleveling.hero.ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.hero.AbilityContext;
import net.dorrarex.soulleveling.hero.HeroTargets;

/**
 * Archer (lukostřelec), tema vzdálenost. Projektily = skutečné šípy (Arrow).
 */
public final class ArcherAbilities {

    /** Výška nad cílem, ze které šípy deště padají. */
    private static final double RAIN_HEIGHT = 16.0;

    private ArcherAbilities() {
    }

    /** salva: N šípů rozsypaných vějířem ve směru pohledu hráče. */
    public static boolean volley(AbilityContext ctx) {
        ServerPlayer p = ctx.player();
        ServerLevel level = ctx.level();
        int count = Math.max(1, ctx.count("arrows", 5));
        double spread = ctx.param("spread", 30.0);
        float speed = (float) ctx.param("speed", 2.6);
        double damage = ctx.scaled("damage", 2.0);

        for (int i = 0; i < count; i++) {
            // The fan spreads evenly from -spread/2 to +spread/2 degrees of yaw. With 5 arrows and
            // 30 degrees the offsets are -15, -7.5, 0, 7.5 and 15. A lone arrow flies straight, so
            // the count - 1 divisor is never zero.
            float offset = count == 1 ? 0f
                    : (float) (-spread / 2.0 + spread * i / (count - 1));
            Arrow arrow = new Arrow(level, p, new ItemStack(Items.ARROW), null);
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            arrow.setBaseDamage(damage);
            arrow.shootFromRotation(p, p.getXRot(), p.getYRot() + offset, 0f, speed, 1f);
            level.addFreshEntity(arrow);
        }
        HeroTargets.sound(level, p.position(), SoundEvents.ARROW_SHOOT, 1f, 0.9f);
        HeroTargets.sound(level, p.position(), SoundEvents.CROSSBOW_SHOOT, 0.8f, 1.1f);
        return true;
    }

    /**
     * arrow_rain: déšť šípů na cílový bod. Šípy se nevystřelí všechny
     * v jednom ticku, ale rozloženě po dobu trvání.
     */
    public static boolean arrowRain(AbilityContext ctx) {
        ServerPlayer p = ctx.player();
        ServerLevel level = ctx.level();
        Vec3 center = HeroTargets.aimPoint(p, ctx.param("range", 32.0));
        int total = Math.max(1, ctx.count("arrows", 36));
        int duration = Math.max(1, ctx.ticks("duration", 3.0));
        double radius = ctx.param("radius", 5.0);
        double damage = ctx.scaled("damage", 2.5);
        // The fractional rate is paid out through owed. For example, 36 arrows over 60 ticks gives
        // 0.6 per tick, so owed runs 0.6, 1.2, 0.8, 1.4, 1.0 and arrows fire on three of every
        // five ticks.
        double perTick = (double) total / duration;

        double[] owed = {0};
        int[] fired = {0};

        HeroTargets.ring(level, ParticleTypes.CRIT, center, radius, 32);
        HeroTargets.sound(level, p.position(), SoundEvents.ARROW_SHOOT, 1f, 0.6f);

        ctx.schedule(() -> {
            // Ends the effect early once the caster dies or leaves the level the rain was cast in.
            if (!p.isAlive() || p.level() != level) {
                return false;
            }
            owed[0] += perTick;
            // The fired < total check keeps a leftover fraction in owed from ever producing more
            // than total arrows.
            while (owed[0] >= 1.0 && fired[0] < total) {
                owed[0] -= 1.0;
                fired[0]++;
                // Dopad náhodně v kruhu.
                double angle = level.random.nextDouble() * Math.PI * 2;
                // The square root of a uniform value spreads impacts evenly over the disk area
                // instead of crowding them at the center.
                double dist = Math.sqrt(level.random.nextDouble()) * radius;
                double x = center.x + Math.cos(angle) * dist;
                double z = center.z + Math.sin(angle) * dist;

                Arrow arrow = new Arrow(level, x, center.y + RAIN_HEIGHT, z,
                        new ItemStack(Items.ARROW), null);
                // The owner is set separately because this constructor takes a position, not the
                // shooter.
                arrow.setOwner(p);
                arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
                arrow.setBaseDamage(damage);
                // Skoro svisle s malým rozptylem — déšť, ne jednotný paprsek.
                arrow.setDeltaMovement(level.random.nextGaussian() * 0.03,
                        -1.6, level.random.nextGaussian() * 0.03);
                level.addFreshEntity(arrow);
            }
            // Zvuk občas, ne za každým šípem.
            if (fired[0] % 6 == 1) {
                HeroTargets.sound(level, center.add(0, 6.0, 0),
                        SoundEvents.ARROW_SHOOT, 0.5f, 1.2f + level.random.nextFloat() * 0.3f);
            }
            return fired[0] < total;
        });
        return true;
    }
}
