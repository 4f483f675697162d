package net.dorrarex.soulleveling.hero;

import java.util.ArrayList;
import java.util.List;

import net.dorrarex.soulleveling.entity.Merchant;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Who an ability reaches, and the shared effects of abilities, the staffs and the arcane bolt. */
public final class HeroTargets {

    private HeroTargets() {
    }

    /** The run's members around a point: online, alive, in the same level, downed ones and the caster included. */
    public static List<ServerPlayer> allies(ServerPlayer self, Expedition expedition, Vec3 center, double radius) {
        List<ServerPlayer> allies = new ArrayList<>();
        for (Expedition.Participant participant : expedition.participants()) {
            ServerPlayer member = expedition.player(participant);
            // Distance is compared squared, so the area is a sphere of the given radius.
            if (member != null && member.isAlive() && member.level() == self.level()
                    && member.position().distanceToSqr(center) <= radius * radius) {
                allies.add(member);
            }
        }
        return allies;
    }

    /** Living hostile creatures around a point: never players, merchants or players' pets. */
    public static List<LivingEntity> enemies(ServerLevel level, Vec3 center, double radius) {
        // The inflated box is a cube. The final distance check trims it to a sphere. Pets without
        // an owner still count as enemies.
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius), entity ->
                entity.isAlive() && entity instanceof Enemy && !(entity instanceof Player) && !(entity instanceof Merchant)
                        && !(entity instanceof OwnableEntity pet && pet.getOwnerUUID() != null)
                        && entity.position().distanceToSqr(center) <= radius * radius);
    }

    /** Knocks an entity away from a point, less so the more knockback it resists. */
    public static void push(LivingEntity target, Vec3 from, double strength, double lift) {
        // The push is horizontal only. When the target stands exactly at the point, normalize
        // gives zero, so only the lift applies.
        Vec3 away = new Vec3(target.getX() - from.x, 0, target.getZ() - from.z).normalize();
        // Resistance 1 cancels the push entirely. Resistance 0.4 leaves 60% of it.
        double resist = 1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        target.setDeltaMovement(target.getDeltaMovement().add(away.x * strength * resist, lift * resist, away.z * strength * resist));
        // Without this flag, the server does not send the new motion to the client.
        target.hurtMarked = true;
    }

    /** Particles on a horizontal circle. */
    public static void ring(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Evenly spaced: 8 points fall 45 degrees apart. Zero points draws nothing.
            double angle = Math.PI * 2 * i / points;
            level.sendParticles(particle, center.x + Math.cos(angle) * radius, center.y + 0.1,
                    center.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    public static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // With no excluded player, everyone in range hears it, the caster included.
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    /** The block a point stands on. */
    public static BlockPos below(Vec3 point) {
        // Half a block down, so y 64.0 on a block's top face maps to block 63.
        return BlockPos.containing(point.x, point.y - 0.5, point.z);
    }

    /** Where the player looks: the first block along the look within range, else the end of the range. */
    public static Vec3 aimPoint(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        // Only collision shapes stop the ray. Fluids are looked through.
        return player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
    }

    /** Throws the player along a motion (a dash or a leap). */
    public static void launch(ServerPlayer player, Vec3 motion) {
        // This replaces the current motion rather than adding to it.
        player.setDeltaMovement(motion);
        player.hurtMarked = true;
    }
}
