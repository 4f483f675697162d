package net.dorrarex.soulleveling.hero.ability;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.entity.ArcaneBolt;
import net.dorrarex.soulleveling.hero.AbilityContext;
import net.dorrarex.soulleveling.hero.HeroTargets;

/**
 * Mage (mág): teleport a meteory padající z nebe.
 */
public final class MageAbilities {

    private static final int STAR_INTERVAL = 4;
    /** Z jaké výšky nad dopadem meteory padají. */
    private static final double STAR_HEIGHT = 18.0;

    private MageAbilities() {
    }

    /** teleport: raycast k cíli, s kontrolou dopadu (nepadat do zdi). */
    public static boolean blink(AbilityContext ctx) {
        ServerPlayer p = ctx.player();
        ServerLevel level = ctx.level();
        Vec3 look = p.getLookAngle();
        Vec3 eye = p.getEyePosition();
        double distance = ctx.param("distance", 8.0);

        // Raycast k bloku — při zásahu ustup kousek zpět před překážku.
        BlockHitResult hit = level.clip(new ClipContext(eye,
                eye.add(look.scale(distance)), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // On a block hit, the point steps back 0.7 along the look direction, so the player does
        // not end up inside the wall.
        Vec3 stop = hit.getType() == HitResult.Type.MISS
                ? hit.getLocation() : hit.getLocation().subtract(look.scale(0.7));
        // Z koncového bodu pohledu dolů k nohám, pak hledej volné místo směrem nahoru.
        Vec3 wantedFeet = stop.subtract(0, p.getEyeHeight(), 0);
        Optional<Vec3> dest = standingSpot(p, wantedFeet);
        // The blink fails when no free spot exists, or when the move would be under one block. It
        // then returns false and plays no effects.
        if (dest.isEmpty() || dest.get().distanceToSqr(p.position()) < 1.0) {
            return false;
        }

        Vec3 origin = p.position();
        level.sendParticles(ParticleTypes.PORTAL, origin.x, origin.y + 1, origin.z,
                40, 0.3, 0.6, 0.3, 0.4);
        HeroTargets.sound(level, origin, SoundEvents.ENDERMAN_TELEPORT, 0.8f, 1.3f);

        Vec3 target = dest.get();
        p.teleportTo(level, target.x, target.y, target.z, p.getYRot(), p.getXRot());
        // Fall distance is cleared so a blink down from a height does not deal fall damage on
        // landing.
        p.resetFallDistance();

        level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.x, target.y + 1, target.z,
                40, 0.3, 0.6, 0.3, 0.2);
        HeroTargets.sound(level, target, SoundEvents.ENDERMAN_TELEPORT, 0.8f, 1.5f);
        return true;
    }

    /**
     * Hledá pozici, na které se AABB hráče vejde: {@code feet} nebo až dva
     * bloky nad ním.
     */
    private static Optional<Vec3> standingSpot(ServerPlayer p, Vec3 feet) {
        // The search tries the wanted spot and up to two blocks above it. The first position where
        // the player's box does not collide wins.
        for (int rise = 0; rise <= 2; rise++) {
            Vec3 candidate = feet.add(0, rise, 0);
            AABB box = p.getBoundingBox().move(candidate.subtract(p.position()));
            if (p.level().noCollision(p, box)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * starfall: meteory padají z výšky na náhodná místa kolem zaměřeného bodu,
     * jeden každých několik ticků.
     */
    public static boolean starfall(AbilityContext ctx) {
        ServerPlayer p = ctx.player();
        ServerLevel level = ctx.level();
        Vec3 target = HeroTargets.aimPoint(p, ctx.param("range", 32.0));
        int total = Math.max(1, ctx.count("meteors", 10));
        double radius = ctx.param("radius", 6.0);
        float damage = ctx.scaled("damage", 6.0);
        float blast = (float) ctx.param("blast", 2.5);

        int[] schedTicks = {0};
        int[] fired = {0};

        // Varování na zemi před prvními dopady.
        level.sendParticles(ParticleTypes.END_ROD, target.x, target.y + 0.2, target.z,
                30, radius * 0.4, 0.1, radius * 0.4, 0.02);
        HeroTargets.sound(level, p.position(), SoundEvents.EVOKER_CAST_SPELL, 1f, 0.8f);

        ctx.schedule(() -> {
            if (!p.isAlive() || p.level() != level) {
                return false;
            }
            // A meteor launches only on ticks 0, 4, 8, and so on. With 10 meteors, the last one
            // launches on tick 36.
            if (schedTicks[0]++ % STAR_INTERVAL != 0) {
                return true;
            }
            // Náhodný dopad v kruhu okolo cíle.
            double angle = level.random.nextDouble() * Math.PI * 2;
            double dist = Math.sqrt(level.random.nextDouble()) * radius;
            Vec3 landing = target.add(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
            Vec3 start = landing.add(level.random.nextGaussian() * 2, STAR_HEIGHT,
                    level.random.nextGaussian() * 2);
            // Mírně nakloněná trajektorie, ne čistě svislá tyč.
            Vec3 velocity = landing.subtract(start).normalize().scale(1.5);
            level.addFreshEntity(ArcaneBolt.meteor(level, p, start, velocity,
                    damage, blast));

            HeroTargets.sound(level, start, SoundEvents.BLAZE_SHOOT, 0.6f, 0.7f);
            fired[0]++;
            // The effect ends after the last meteor, or earlier if the caster dies or leaves the
            // level.
            return fired[0] < total;
        });
        return true;
    }
}
