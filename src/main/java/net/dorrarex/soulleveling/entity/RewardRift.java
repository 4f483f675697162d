/*
 * Marks a claimable reward as a tall, rarity-coloured column that players right-click to open
 * through RewardService. The server polls RewardService with the rift's UUID and removes the rift
 * with a burst and a sound once the reward is no longer open. Clients only draw sparks. Rarity
 * travels to clients as a synced ordinal and is saved as the rarity's id string. Damage,
 * projectiles, attacks and pistons all leave it untouched.
 */
package net.dorrarex.soulleveling.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.loot.RewardService;
import net.dorrarex.soulleveling.loot.RunRarity;

import org.joml.Vector3f;

/**
 * A column of light that opens a reward when used. It is a world interaction marker, not a mob, and
 * closes itself once {@code RewardService} no longer reports its reward as open.
 */
public class RewardRift extends Entity {
    /**
     * Also stretches the culling box, so the beam keeps rendering while the base is off screen.
     */
    public static final int BEAM_HEIGHT = 96;

    /**
     * Holds the enum ordinal, defaulting to RARE until setRarity or a save overrides it.
     */
    private static final EntityDataAccessor<Integer> RARITY =
            SynchedEntityData.defineId(RewardRift.class, EntityDataSerializers.INT);
    private static final String DATA_RARITY = "Rarity";
    private static final int CHECK_INTERVAL = 20;
    private static final int HUM_INTERVAL = 100;

    public RewardRift(EntityType<? extends RewardRift> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
        setInvulnerable(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(RARITY, RunRarity.RARE.ordinal());
    }

    public RunRarity rarity() {
        RunRarity[] values = RunRarity.values();
        // The clamp maps a bad ordinal to the nearest valid one, so for example -1 gives the first
        // rarity and any value past the end gives the last.
        return values[Mth.clamp(entityData.get(RARITY), 0, values.length - 1)];
    }

    public void setRarity(RunRarity rarity) {
        entityData.set(RARITY, rarity.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            sparks();
            return;
        }
        // Poll the claim state and close once the reward is no longer open.
        if (tickCount % CHECK_INTERVAL == 0 && !RewardService.isOpen(getUUID())) {
            close();
            return;
        }
        // Hum ticks are 1, 101, 201 and so on, and these odd counts never fall on a check tick.
        if (tickCount % HUM_INTERVAL == 1) {
            level().playSound(null, getX(), getY() + 1d, getZ(), SoundEvents.BEACON_AMBIENT,
                    SoundSource.NEUTRAL, 0.8f, 1.4f);
        }
    }

    private void sparks() {
        // Converts the rarity's packed RGB value into the float colour that dust particles take.
        Vector3f color = Vec3.fromRGB24(rarity().color()).toVector3f();
        for (int i = 0; i < 2; i++) {
            double angle = random.nextDouble() * Math.PI * 2d;
            // Spawns in a ring 0.25 to 0.85 blocks out, at heights up to 2.4, which matches the
            // entity's height.
            double radius = 0.25 + random.nextDouble() * 0.6;
            level().addParticle(new DustParticleOptions(color, 0.6f + random.nextFloat() * 0.6f),
                    getX() + Math.cos(angle) * radius,
                    getY() + random.nextDouble() * 2.4,
                    getZ() + Math.sin(angle) * radius, 0, 0.02, 0);
        }
        // Adds a rising end-rod spark on about one tick in five.
        if (random.nextInt(5) == 0) {
            level().addParticle(ParticleTypes.END_ROD,
                    getX() + (random.nextDouble() - 0.5) * 0.6,
                    getY() + 0.2 + random.nextDouble() * 2.0,
                    getZ() + (random.nextDouble() - 0.5) * 0.6, 0, 0.03, 0);
        }
    }

    private void close() {
        if (level() instanceof ServerLevel serverLevel) {
            // Sent from the server so every nearby client sees the 30-particle burst.
            serverLevel.sendParticles(new DustParticleOptions(Vec3.fromRGB24(rarity().color()).toVector3f(), 1.5f),
                    getX(), getY() + 1.2, getZ(), 30, 0.3, 0.8, 0.3, 0);
            serverLevel.playSound(null, getX(), getY() + 1d, getZ(), SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.NEUTRAL, 0.8f, 1.4f);
        }
        discard();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // The reward service decides what opening means; the client result is success and the
            // server result is consume.
            RewardService.open(serverPlayer, this);
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public boolean isPickable() {
        // Lets the crosshair target the rift for interaction even though it has no physics.
        return true;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Compared squared, so the rift stays visible out to 160 blocks.
        return distance < 160d * 160d;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        return getBoundingBox().expandTowards(0, BEAM_HEIGHT, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // An absent or unknown id leaves the current rarity in place.
        RunRarity.byId(tag.getString(DATA_RARITY)).ifPresent(this::setRarity);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Stored by id rather than ordinal, so the saved value does not depend on enum order.
        tag.putString(DATA_RARITY, rarity().id());
    }
}
