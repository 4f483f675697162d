package net.dorrarex.soulleveling.entity;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.expedition.GlideService;
import net.dorrarex.soulleveling.expedition.flight.GlideModel;
import net.dorrarex.soulleveling.expedition.flight.HawkPath;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.sound.ModSounds;

import org.joml.Vector3f;

/**
 * A spirit hawk that flies a fixed {@link HawkPath} and carries one player until the drop.
 *
 * <p>The <em>server</em> instance is authoritative over the flight tick, the drop and the
 * dissolve. The <em>client</em> instance computes its position every tick from the same
 * {@link HawkPath} and a synced flight tick, so {@code lerpTo} and {@code lerpMotion} are
 * no-ops.
 *
 * <p>{@code noPhysics} is set so the hawk follows the path exactly, and
 * {@code isIgnoringBlockTriggers} keeps it from triggering blocks it passes over.
 */
public final class SpiritHawk extends Entity implements IEntityWithComplexSpawn {

    /** Model scale of the hawk. */
    public static final float MODEL_SCALE = 2.5F;

    /** Height of the body centre above the entity origin. */
    public static final double BODY_Y = 0.5;

    // Grip point relative to the body centre, in blocks: right, up and forward.
    private static final double GRIP_RIGHT = 0.31;
    private static final double GRIP_UP = -1.15;
    private static final double GRIP_FORWARD = -0.66;

    /** How far below the grip point the carried rider hangs, in blocks. */
    public static final double HANG_DROP = 1.8;

    /** Sideways shift of the rider from the grip point. */
    private static final double HAND_RIGHT = 0.15;

    /** Fraction of the path's bank applied while carrying a rider. */
    public static final float CARRY_BANK = 0.6F;

    /** Head turn free within this arc, either side of the flight direction. */
    private static final float MAX_LOOK = 100.0F;

    // Synced-tick cadence: one update per half second. The client integrates forward between
    // updates and absorbs each correction.
    private static final int SYNC_INTERVAL = 10;

    // Ticks without a rider before dissolving, ticks the dissolve lasts, and ticks past the
    // path's end after which the hawk is discarded regardless.
    private static final int EMPTY_DISSOLVE_TICKS = 60;
    private static final int DISSOLVE_TICKS = 30;
    private static final int OVERRUN_TICKS = 200;

    /** Path distance ahead of the hawk whose chunk is kept loaded. */
    private static final double LOAD_AHEAD = 44.0;

    /** Half the wingspan, in blocks. */
    private static final double HALF_SPAN = 6.2;

    /** Pitch range a carried rider may look in. */
    private static final float MIN_RIDER_PITCH = -35.0F;
    private static final float MAX_RIDER_PITCH = 80.0F;

    /** Decode guard: a packet cannot make the client build an enormous path. */
    private static final int MAX_CONTROL_POINTS = 32;

    // Server-owned flight tick, synced every SYNC_INTERVAL ticks.
    private static final EntityDataAccessor<Integer> DATA_FLIGHT_TICK =
            SynchedEntityData.defineId(SpiritHawk.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_DISSOLVING =
            SynchedEntityData.defineId(SpiritHawk.class, EntityDataSerializers.BOOLEAN);

    // Pale blue dust for the wingtip trail.
    private static final ParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(0.55F, 0.82F, 1.0F), 1.4F);

    // Scratch buffers: sample and tangent write through these, so sampling the path
    // allocates nothing.
    private final double[] point = new double[3];
    private final double[] direction = new double[3];

    private HawkPath path;
    /** The expedition this hawk belongs to; the hawk dissolves once it ends. */
    private UUID expeditionId;

    // --- Server-owned flight state ---
    private int flightTick;
    private boolean dropped;
    private int emptyTicks;
    private int dissolveTicks;

    // --- Client clock: integrates forward, absorbs the synced tick at each update ---
    private double clientTick;
    /** Ticks advanced per client tick; tracked from the updates themselves, starting at 1. */
    private double rate = 1.0;
    private double drift;
    private int lastSyncValue = Integer.MIN_VALUE;
    private int lastSyncAge;

    // --- Client-only wingbeat ---
    private float flapPhase;
    private float flapPhaseO;
    /** 1 full flapping, 0 gliding. */
    private float flapIntensity = 1.0F;
    private float flapIntensityO = 1.0F;
    private float roll;
    private float rollO;
    private float alpha;
    private float alphaO;

    // --- Client-only cries ---
    private float cry;
    private float cryO;
    private int nextCry = 50;

    // --- Client-only flap bursts between glides ---
    private int burstTicks;
    private int nextBurst = 160;

    // --- Client-only dissolve: one dispersal burst when the body has faded past half sight ---
    private boolean dissolveBurst;

    // --- Client-only ride / grip ---
    private boolean dropCried;
    /** Vertical component of the current flight direction. */
    private float climb;
    private float grip;
    private float gripO;

    public SpiritHawk(EntityType<? extends SpiritHawk> type, Level level) {
        super(type, level);
        // noPhysics stops movement code from pushing the hawk off its computed position.
        this.noPhysics = true;
        this.noCulling = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    /** Cast a hawk onto {@code path}, starting at flight tick {@code startTick}. */
    public static SpiritHawk create(ServerLevel level, HawkPath path, int startTick, UUID expeditionId) {
        SpiritHawk hawk = new SpiritHawk(ModEntities.SPIRIT_HAWK.get(), level);
        hawk.path = path;
        hawk.flightTick = startTick;
        hawk.expeditionId = expeditionId;
        // The synced tick is set at creation so it matches the flight tick from the start, rather
        // than the default 0.
        hawk.entityData.set(DATA_FLIGHT_TICK, startTick);
        // setOldPosAndRot stops the first rendered frame from interpolating from the world origin.
        hawk.place(startTick);
        hawk.setOldPosAndRot();
        return hawk;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_FLIGHT_TICK, 0);
        builder.define(DATA_DISSOLVING, false);
    }

    @Override
    public void tick() {
        super.tick();

        // A client hawk without a path only returns here. The server is the side that removes it.
        if (path == null) {
            // No path to fly: the server discards the hawk.
            if (!level().isClientSide) {
                discard();
            }
            return;
        }

        if (level().isClientSide) {
            advanceClock();
            place(clientTick);
            animate();
            return;
        }
        tickServer();
    }

    // ---- Server ----

    private void tickServer() {
        flightTick++;

        // Keep riders from crouching off the hawk.
        for (Entity passenger : getPassengers()) {
            // Shift is cleared every tick, before anything else, so a held crouch key cannot
            // dismount the rider.
            passenger.setShiftKeyDown(false);
        }

        // Sending only every SYNC_INTERVAL ticks keeps traffic low. The client bridges the gaps
        // with its own clock.
        if (flightTick % SYNC_INTERVAL == 0) {
            entityData.set(DATA_FLIGHT_TICK, flightTick);
        }
        place(flightTick);

        if (isDissolving()) {
            // A dissolving hawk carries no one.
            if (isVehicle()) {
                // Riders are ejected on every dissolving tick, not only the first, in case one
                // mounts in between.
                ejectPassengers();
            }
            dissolveTicks++;
            // The overrun bound discards the hawk even if the dissolve countdown is somehow not
            // reached.
            if (dissolveTicks >= DISSOLVE_TICKS || flightTick > path.endTick() + OVERRUN_TICKS) {
                discard();
            }
            return;
        }

        // The drop happens once. After it, canAddPassenger refuses everyone, so no rider can board
        // again.
        if (!dropped && flightTick >= path.dropTick()) {
            dropped = true;
            ejectPassengers();
        }

        // Keep the chunk ahead on the path loaded.
        if (flightTick % 20 == 0 && level() instanceof ServerLevel serverLevel) {
            path.sample(flightTick * path.speed() + LOAD_AHEAD, point);
            // Shifting by 4 converts block coordinates to chunk coordinates.
            ChunkPos chunk = new ChunkPos(Mth.floor(point[0]) >> 4, Mth.floor(point[2]) >> 4);
            // The ticket is refreshed every second at the point 44 blocks ahead, so terrain is
            // loaded before the hawk reaches it.
            serverLevel.getChunkSource().addRegionTicket(Limveld.BUILD_TICKET, chunk, 2, chunk);
        }

        // Any tick with a rider resets the empty count. Only a continuous stretch of more than
        // EMPTY_DISSOLVE_TICKS without one starts the dissolve.
        emptyTicks = isVehicle() ? 0 : emptyTicks + 1;
        // Dissolve once empty too long, past the path's end, or once the expedition is gone.
        boolean orphaned = expeditionId != null
                && ExpeditionManager.byId(expeditionId).isEmpty();
        if (emptyTicks > EMPTY_DISSOLVE_TICKS || flightTick > path.endTick() || orphaned) {
            entityData.set(DATA_DISSOLVING, true);
        }
    }

    // ---- Position: a function of the flight tick along the path ----

    private void place(double tick) {
        // The path is sampled by distance, so the tick is converted to distance at the path's
        // constant speed.
        double s = tick * path.speed();
        path.sample(s, point);
        setPos(point[0], point[1], point[2]);
        setYRot((float) Mth.wrapDegrees(path.yaw(s)));
        setXRot((float) path.pitch(s));
    }

    private void advanceClock() {
        // Move toward the synced tick: each tick takes 5% of the remaining error, and the
        // step stays within a clamped range around the tracked rate.
        double correction = drift * 0.05;
        drift -= correction;
        // The clamp keeps the clock moving forward, between a quarter and one and a half ticks per
        // tick, so the hawk never stops or runs backwards.
        clientTick += Mth.clamp(rate + correction, 0.25, 1.5);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Updates that arrive before the first client tick are ignored, so the flight tick from
        // the spawn packet stays as the clock's starting point.
        if (!level().isClientSide || !DATA_FLIGHT_TICK.equals(key) || tickCount == 0) {
            return;
        }
        int value = entityData.get(DATA_FLIGHT_TICK);
        if (lastSyncValue != Integer.MIN_VALUE && tickCount > lastSyncAge) {
            // The rate is estimated from two consecutive updates. For example, a value that rose
            // by 10 over 10 client ticks gives 1.0, and one that rose by 10 over 8 ticks gives
            // 1.25.
            double observed = (double) (value - lastSyncValue) / (tickCount - lastSyncAge);
            // Each update moves the rate only a fifth of the way toward the clamped observation,
            // so a single late packet barely changes it.
            rate = rate * 0.8 + Mth.clamp(observed, 0.25, 1.5) * 0.2;
        }
        lastSyncValue = value;
        lastSyncAge = tickCount;

        double error = value - clientTick;
        // Twenty ticks is two sync intervals. Beyond that the clock snaps to the synced value
        // instead of drifting toward it.
        if (Math.abs(error) > 20.0) {
            // Too far off to catch up smoothly: jump to the synced tick.
            clientTick = value;
            drift = 0.0;
        } else {
            drift = error;
        }
    }

    // ---- Queries, both sides ----

    public boolean isDissolving() {
        return entityData.get(DATA_DISSOLVING);
    }

    public UUID expeditionId() {
        return expeditionId;
    }

    /** World-space velocity along the path at the current tick. */
    public Vec3 pathVelocity() {
        double tick = level().isClientSide ? clientTick : flightTick;
        path.tangent(tick * path.speed(), direction);
        return new Vec3(direction[0], direction[1], direction[2]).scale(path.speed());
    }

    /** Starting velocity for a glide, inherited from the path. */
    public GlideModel.Velocity glideStart() {
        Vec3 velocity = pathVelocity();
        return GlideModel.inherit(new GlideModel.Velocity(velocity.x, velocity.y, velocity.z));
    }

    /** Ticks until the drop, for the HUD's countdown; negative once it has passed, {@code 0} without a path. */
    public int ticksToDrop() {
        if (path == null) {
            return 0;
        }
        double tick = level().isClientSide ? clientTick : flightTick;
        // Example: with the drop at tick 100 and the clock at 97.5, the countdown shows 3.
        return (int) Math.ceil(path.dropTick() - tick);
    }

    // ---- Riding: one player, and only before the drop ----

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // The hawk takes at most one passenger, and only a player, only before the drop and only
        // while not dissolving.
        return passenger instanceof Player && getPassengers().isEmpty() && !dropped && !isDissolving();
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        if (!level().isClientSide && passenger instanceof ServerPlayer player) {
            // The glide service is told about every server-side dismount of a player, whether by
            // drop, dissolve or discard.
            GlideService.onHawkDismount(player, this);
        }
    }

    /** No vanilla sit-pose on the hawk — the rider is carried, hanging. */
    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        Vec3 hang = hangPosition();
        callback.accept(passenger, hang.x, hang.y, hang.z);

        if (level().isClientSide) {
            // On the client the rider is turned by the same amount the hawk turned this tick, so
            // their look stays fixed relative to the hawk.
            float turn = Mth.wrapDegrees(getYRot() - yRotO);
            if (turn != 0.0F) {
                passenger.setYRot(passenger.getYRot() + turn);
                passenger.setYHeadRot(passenger.getYHeadRot() + turn);
            }
        }
        clampLook(passenger);
    }

    /**
     * Where a carried rider's origin goes: the grip point turned by the body's bank, pitch and
     * yaw, then {@link #HANG_DROP} below it.
     */
    public Vec3 hangPosition() {
        double yaw = Math.toRadians(getYRot());
        double pitch = Math.toRadians(getXRot());
        double bank = Math.toRadians(carryBank());

        // Bank rotates the grip offset in the right/up plane. Pitch then rotates it in the
        // up/forward plane, and yaw turns it into world x/z.
        double gripRight = GRIP_RIGHT * Math.cos(bank) + GRIP_UP * Math.sin(bank);
        double up = GRIP_UP * Math.cos(bank) - GRIP_RIGHT * Math.sin(bank);
        double lifted = up * Math.cos(pitch) - GRIP_FORWARD * Math.sin(pitch);
        double forward = GRIP_FORWARD * Math.cos(pitch) + up * Math.sin(pitch);
        double right = gripRight - HAND_RIGHT;

        // Example: at yaw, pitch and bank all 0, forward is -0.66 and right is 0.16. That gives x
        // = getX() - 0.16, z = getZ() - 0.66 and y = getY() - 2.45.
        double x = getX() - Math.sin(yaw) * forward - Math.cos(yaw) * right;
        double z = getZ() + Math.cos(yaw) * forward - Math.sin(yaw) * right;
        return new Vec3(x, getY() + BODY_Y + lifted - HANG_DROP, z);
    }

    /** The path's bank scaled for carrying. Zero without a path. */
    private double carryBank() {
        if (path == null) {
            return 0.0;
        }
        double tick = level().isClientSide ? clientTick : flightTick;
        return path.bank(tick * path.speed()) * CARRY_BANK;
    }

    /** Clamp a carried rider's pitch and look. */
    public void onPassengerTurned(Entity passenger) {
        passenger.setXRot(Mth.clamp(passenger.getXRot(), MIN_RIDER_PITCH, MAX_RIDER_PITCH));
        clampLook(passenger);
    }

    private void clampLook(Entity passenger) {
        // Keep the rider's body facing the hawk and their look within MAX_LOOK of it.
        passenger.setYBodyRot(getYRot());

        float away = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float allowed = Mth.clamp(away, -MAX_LOOK, MAX_LOOK);
        if (allowed != away) {
            // The previous rotation is shifted by the same amount, so interpolation does not swing
            // the camera back across the clamp.
            passenger.yRotO += allowed - away;
            passenger.setYRot(passenger.getYRot() + allowed - away);
        }
        passenger.setYHeadRot(passenger.getYRot());
    }

    /** Dismount in place, wherever the rider is. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // The rider is released exactly where they hang, so a drop starts the glide from the hang
        // point.
        return passenger.position();
    }

    // ---- Client-only presentation ----

    private void animate() {
        flapPhaseO = flapPhase;
        flapIntensityO = flapIntensity;
        rollO = roll;
        alphaO = alpha;
        cryO = cry;
        gripO = grip;

        double s = clientTick * path.speed();
        path.tangent(s, direction);
        climb = (float) direction[1];
        // The target is 0 at a climb of 0.02 or less and reaches 1 at about 0.103. Level or
        // descending flight glides, and climbing flaps.
        float target = Mth.clamp((climb - 0.02F) * 12.0F, 0.0F, 1.0F);

        // Flap fully just after spawning and near the path's end.
        if (tickCount < 60 || s > path.length() - 40.0) {
            target = 1.0F;
        }

        // Every so often, a burst of full flaps.
        if (burstTicks > 0) {
            burstTicks--;
            target = 1.0F;
        } else if (--nextBurst <= 0) {
            burstTicks = 55;
            nextBurst = 140 + random.nextInt(100);
        }

        flapIntensity += (target - flapIntensity) * 0.06F;
        float before = flapPhase;
        // Each tick advances the phase by 0.07π when gliding and 0.12π at full flap. One wingbeat
        // therefore takes about 28.6 or 16.7 ticks.
        flapPhase += (float) (Math.PI * 0.1) * (0.7F + 0.5F * flapIntensity);
        // The flap sound plays once per beat, when the phase passes π/2, and only while the
        // flapping is strong enough to hear.
        if (flapIntensity > 0.35F && crossed(before, flapPhase, Math.PI / 2)) {
            level().playLocalSound(getX(), getY(), getZ(), ModSounds.SPIRIT_HAWK_FLAP.get(),
                    SoundSource.NEUTRAL, 1.6F * flapIntensity, 0.9F + random.nextFloat() * 0.2F,
                    false);
        }

        // A carried hawk banks at CARRY_BANK of the path's bank, the same factor hangPosition
        // uses, so the rendered body and the rider agree.
        roll = (float) path.bank(s) * (isVehicle() ? CARRY_BANK : 1.0F);
        // The grip eases toward 1 with a rider and toward 0 without, closing 15% of the gap per
        // tick.
        grip += ((isVehicle() ? 1.0F : 0.0F) - grip) * 0.15F;

        // Occasional cries, and one at the drop.
        cry *= 0.9F;
        boolean drop = !dropCried
                && clientTick >= path.dropTick() - 1.0 && clientTick < path.dropTick() + 5.0;
        dropCried |= drop;
        if (--nextCry <= 0 || drop) {
            cry = 1.0F;
            nextCry = 160 + random.nextInt(140);
            level().playLocalSound(getX(), getY(), getZ(), ModSounds.SPIRIT_HAWK_CRY.get(),
                    SoundSource.NEUTRAL, 3.0F, 0.95F + random.nextFloat() * 0.1F, false);
        }

        if (isDissolving()) {
            // The fade takes DISSOLVE_TICKS, matching the server's countdown to discard. The
            // dispersal burst lands roughly halfway through it.
            alpha = Math.max(0.0F, alpha - 1.0F / DISSOLVE_TICKS);
            if (!dissolveBurst && alpha < 0.5F) {
                dissolveBurst = true;
                burst(40);
                level().playLocalSound(getX(), getY(), getZ(),
                        ModSounds.SPIRIT_HAWK_DISSOLVE.get(), SoundSource.NEUTRAL, 2.0F, 1.0F,
                        false);
            }
        } else {
            if (tickCount == 1) {
                burst(24);
            }
            // The hawk fades in over 30 ticks, starting from alpha 0.
            alpha = Math.min(1.0F, alpha + 1.0F / 30.0F);
        }

        trail();
    }

    /** Whether the phase passed {@code mark} (modulo a full turn) between {@code before} and {@code after}. */
    private static boolean crossed(float before, float after, double mark) {
        double period = Math.PI * 2;
        // Comparing the period index of both ends works for any phase size, including when the
        // step wraps past 2π.
        return Math.floor((before - mark) / period) != Math.floor((after - mark) / period);
    }

    private void trail() {
        // The trail is skipped when the hawk is nearly invisible or no player is within 96 blocks.
        if (alpha < 0.1F || level().getNearestPlayer(this, 96.0) == null) {
            return;
        }
        double yaw = Math.toRadians(getYRot());
        // Entity-frame right is (-cos, 0, -sin) at yaw.
        double rightX = -Math.cos(yaw);
        double rightZ = -Math.sin(yaw);
        double bank = Math.toRadians(roll);
        double flap = Math.sin(flapPhase) * flapIntensity * 0.5;
        double centreY = getY() + BODY_Y;

        for (int side = -1; side <= 1; side += 2) {
            // Banking raises one wingtip and lowers the other. The flap adds up to half a span of
            // motion to both.
            double lift = HALF_SPAN * (-side * Math.sin(bank) + flap);
            double reach = HALF_SPAN * Math.cos(bank);
            double x = getX() + rightX * reach * side;
            double y = centreY + lift;
            double z = getZ() + rightZ * reach * side;
            level().addParticle(TRAIL, x, y, z, 0, 0, 0);
            if (tickCount % 3 == 0) {
                level().addParticle(ParticleTypes.END_ROD, x, y, z, 0, -0.01, 0);
            }
        }
        if (tickCount % 4 == 0) {
            // The soul flame is emitted 3.6 blocks behind the body centre, opposite the flight
            // direction.
            double back = 3.6;
            level().addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                    getX() + Math.sin(yaw) * back, centreY, getZ() - Math.cos(yaw) * back,
                    0, 0, 0);
        }
    }

    private void burst(int count) {
        double centreY = getY() + BODY_Y;
        for (int i = 0; i < count; i++) {
            double spread = HALF_SPAN * 0.8;
            double x = getX() + (random.nextDouble() - 0.5) * spread * 2;
            double y = centreY + (random.nextDouble() - 0.5) * 2;
            double z = getZ() + (random.nextDouble() - 0.5) * spread * 2;
            level().addParticle(i % 2 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.END_ROD,
                    x, y, z, (random.nextDouble() - 0.5) * 0.1, 0.05, (random.nextDouble() - 0.5) * 0.1);
        }
    }

    // ---- Render state accessors ----

    public float flapPhase(float partialTick) {
        return Mth.lerp(partialTick, flapPhaseO, flapPhase);
    }

    public float flapIntensity(float partialTick) {
        return Mth.lerp(partialTick, flapIntensityO, flapIntensity);
    }

    public float roll(float partialTick) {
        return Mth.lerp(partialTick, rollO, roll);
    }

    public float alpha(float partialTick) {
        return Mth.lerp(partialTick, alphaO, alpha);
    }

    public float grip(float partialTick) {
        return Mth.lerp(partialTick, gripO, grip);
    }

    public float cry(float partialTick) {
        return Mth.lerp(partialTick, cryO, cry);
    }

    public float climb() {
        return climb;
    }

    // ---- Spawn data: the whole path rides in the spawn packet ----

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        if (path == null) {
            // No path, no flight: ship the bare minimum for readSpawnData's guard to catch.
            buffer.writeVarInt(0);
            return;
        }
        buffer.writeVarInt(path.controlCount());
        for (int i = 0; i < path.controlCount(); i++) {
            buffer.writeDouble(path.controlX(i));
            buffer.writeDouble(path.controlY(i));
            buffer.writeDouble(path.controlZ(i));
        }
        buffer.writeDouble(path.speed());
        buffer.writeVarInt(path.dropControl());
        buffer.writeDouble(path.carry());
        buffer.writeInt(flightTick);
        buffer.writeBoolean(isDissolving());
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        try {
            int count = buffer.readVarInt();
            // Fewer than two control points cannot form a path. Too many are rejected before any
            // array is allocated.
            if (count < 2 || count > MAX_CONTROL_POINTS) {
                hover();
                return;
            }
            double[] x = new double[count];
            double[] y = new double[count];
            double[] z = new double[count];
            for (int i = 0; i < count; i++) {
                x[i] = buffer.readDouble();
                y[i] = buffer.readDouble();
                z[i] = buffer.readDouble();
            }
            double speed = buffer.readDouble();
            int drop = buffer.readVarInt();
            double carry = buffer.readDouble();
            int tick = buffer.readInt();
            // The dissolving flag is read only to keep the buffer in step with writeSpawnData. The
            // synced data supplies the actual value.
            buffer.readBoolean();

            path = HawkPath.build(x, y, z, speed, drop, carry);
            clientTick = tick;
        } catch (RuntimeException malformed) {
            hover();
        }
        // This runs after a good decode and after the fallback, so the hawk is always placed on
        // some path before its first frame.
        place(clientTick);
        setOldPosAndRot();
    }

    /** A near-stationary fallback path at the current position, for bad spawn data. */
    private void hover() {
        // Two points one block apart at speed 0.001 keep the hawk practically in place.
        path = HawkPath.build(new double[] { getX(), getX() }, new double[] { getY(), getY() },
                new double[] { getZ(), getZ() + 1.0 }, 0.001, 1, 0.0);
        clientTick = 0.0;
    }

    // ---- Not interpolated, not hurt, not pushed, not collided with ----

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {}

    @Override
    public void lerpMotion(double x, double y, double z) {}

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;
    }

    @Override
    public boolean canChangeDimensions(Level oldLevel, Level newLevel) {
        return false;
    }

    @Override
    public boolean dampensVibrations() {
        return true;
    }

    @Override
    public boolean displayFireAnimation() {
        return false;
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widen the box to cover the wings and the hanging rider.
        return getBoundingBox().inflate(HALF_SPAN + 2.0, 4.0, HALF_SPAN + 2.0);
    }

    /** Rendered up to 320 blocks away. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so it is compared against 320 squared.
        return distance < 320.0 * 320.0;
    }

    /**
     * Nothing is saved. A hawk loaded from disk has no path and is discarded on its first server
     * tick.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {}
}
