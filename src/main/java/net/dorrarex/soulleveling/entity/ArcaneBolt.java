package net.dorrarex.soulleveling.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.hero.HeroTargets;

/**
 * A small arcane projectile that drifts without gravity and lands at what it strikes. Normally a
 * twinkling shard that hits for {@link #damage}; when {@link #blast} is set it is a <em>meteor</em>
 * that detonates into an explosion hurting only enemies.
 */
public class ArcaneBolt extends ThrowableProjectile {
    /**
     * Synced so the client-side trail can tell a meteor from a shard; blast itself is server-only
     * state.
     */
    private static final EntityDataAccessor<Boolean> METEOR = SynchedEntityData.defineId(ArcaneBolt.class, EntityDataSerializers.BOOLEAN);

    /** A bolt shard streaks in for about two and a half seconds. */
    private static final int BOLT_LIFE = 50;
    /** A meteor lives longer than a bolt shard. */
    private static final int METEOR_LIFE = 120;

    /**
     * Used by both kinds: the single-target hit of a shard and each enemy hit by a meteor's blast.
     */
    private float damage = 5f;
    /** Detonation radius — {@code <= 0} is a plain bolt shard; {@code > 0} is a meteor. */
    private float blast;
    /**
     * Server-side tick count since spawn; the client never advances it.
     */
    private int life;

    public ArcaneBolt(EntityType<? extends ArcaneBolt> type, Level level) {
        super(type, level);
    }

    /** Launches a bolt shard from just below the shooter's eye. */
    public static ArcaneBolt bolt(ServerLevel level, ServerPlayer owner, float damage, float speed) {
        ArcaneBolt bolt = new ArcaneBolt(ModEntities.ARCANE_BOLT.get(), level);
        bolt.setOwner(owner);
        // Spawns 0.15 below eye height, so the shard starts just under the crosshair line.
        bolt.setPos(owner.getX(), owner.getEyeY() - 0.15, owner.getZ());
        bolt.damage = damage;
        // The 0.3 inaccuracy adds a small random spread; a roll of 0 means no sideways tilt.
        bolt.shootFromRotation(owner, owner.getXRot(), owner.getYRot(), 0f, speed, 0.3f);
        return bolt;
    }

    /**
     * A meteor entering at {@code from} with {@code motion}. Not launched with {@code shootFromRotation}
     * — the caller supplies the whole trajectory.
     */
    public static ArcaneBolt meteor(ServerLevel level, ServerPlayer owner, Vec3 from, Vec3 motion, float damage, float blast) {
        // Built but not added to the level; the caller must add it.
        ArcaneBolt meteor = new ArcaneBolt(ModEntities.ARCANE_BOLT.get(), level);
        meteor.setOwner(owner);
        meteor.setPos(from.x, from.y, from.z);
        meteor.setDeltaMovement(motion);
        meteor.damage = damage;
        // Clamped to at least 0.5 so a meteor always has blast > 0 and never falls back to the
        // shard path, even if given 0 or a negative radius.
        meteor.blast = Math.max(0.5f, blast);
        // Marks the meteor look for clients; blast decides behaviour on the server.
        meteor.entityData.set(METEOR, true);
        return meteor;
    }

    public boolean isMeteor() {
        return entityData.get(METEOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(METEOR, false);
    }

    @Override
    protected double getDefaultGravity() {
        // Both overrides keep the flight straight: a meteor follows its given motion exactly.
        return 0d;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Particles are drawn only on the client; lifetime is counted only on the server, which
        // owns removal.
        if (level().isClientSide()) {
            trail();
            return;
        }
        // A meteor lives far longer than a quick bolt shard.
        if (++life > (isMeteor() ? METEOR_LIFE : BOLT_LIFE)) {
            discard();
        }
    }

    /** Streams the flight path: twinkling shards for a bolt, heavy fire and smoke for a meteor. */
    private void trail() {
        Vec3 motion = getDeltaMovement();
        for (int i = 0; i < 3; i++) {
            // Three samples at 0, 1/3 and 2/3 of this tick's motion behind the bolt, so the trail
            // stays unbroken at high speed.
            double back = i / 3.0;
            double x = getX() - motion.x * back;
            double y = getY() - motion.y * back;
            double z = getZ() - motion.z * back;
            if (isMeteor()) {
                level().addParticle(ParticleTypes.FLAME, x, y, z, 0, 0.02, 0);
                level().addParticle(ParticleTypes.LARGE_SMOKE, x, y, z, 0, 0.01, 0);
            } else {
                level().addParticle(ParticleTypes.WITCH, x, y, z, 0, 0, 0);
                level().addParticle(ParticleTypes.END_ROD, x, y, z, 0, 0, 0);
            }
        }
    }

    /**
     * Players and the spirit hawk are skipped by collision, so shots pass through them instead of
     * stopping.
     */
    @Override
    protected boolean canHitEntity(Entity target) {
        // Never players and never the spirit Hawk.
        return super.canHitEntity(target) && !(target instanceof Player) && !(target instanceof SpiritHawk);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // A meteor skips single-target damage here so an enemy it strikes is hurt once, by the
        // blast.
        if (level().isClientSide() || blast > 0f) {
            return; // a meteor detonates in onHit, wherever it lands — entity or ground
        }
        if (result.getEntity() instanceof LivingEntity target) {
            // Non-living targets are struck without damage but still end the shard through onHit.
            target.hurt(damageSources().indirectMagic(this, getOwner()), damage);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // Runs for block and entity hits alike, so every landing ends with discard.
        super.onHit(result);
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 at = result.getLocation();
        if (blast > 0f) {
            // The meteor detonates — hurts every enemy in the blast
            for (LivingEntity target : HeroTargets.enemies(level, at, blast)) {
                target.hurt(damageSources().indirectMagic(this, getOwner()), damage);
                HeroTargets.push(target, at, 0.4, 0.3);
            }
            // Particles and sound are sent from the server so every nearby client sees the
            // detonation.
            level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.3, at.z, 2, 0.4, 0.2, 0.4, 0.0);
            // Flame spread grows with the radius: a blast of 3 scatters about 1.2 blocks sideways.
            level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z, 24, blast * 0.4, 0.3, blast * 0.4, 0.04);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6f, 1.4f + random.nextFloat() * 0.3f);
        } else {
            level.sendParticles(ParticleTypes.WITCH, at.x, at.y, at.z, 12, 0.2, 0.2, 0.2, 0.05);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.8f, 1.3f);
        }
        discard();
    }
}
