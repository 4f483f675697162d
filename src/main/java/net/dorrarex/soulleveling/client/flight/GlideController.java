package net.dorrarex.soulleveling.client.flight;

import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.expedition.RainCircle;
import net.dorrarex.soulleveling.expedition.flight.GlideModel;
import net.dorrarex.soulleveling.network.s2c.GlideStatePayload;

import org.joml.Vector3f;

/**
 * Owns the local player's glide: on every player tick it steps {@link GlideModel}
 * from the local input impulses, overrides the motion vector and clears the fall
 * distance. It also tracks which entities the server reports as gliding and draws
 * their trails.
 */
public final class GlideController {
    /** Height reported when no ground is found under a glider. */
    private static final double UNKNOWN_HEIGHT = 64.0;
    /** A pale blue dust puff for the glide trail. */
    private static final ParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(0.62F, 0.86F, 1.0F), 0.9F);

    /**
     * Network entity ids, valid only within the current level; followLevel clears them on every
     * level change.
     */
    private static final IntSet GLIDERS = new IntOpenHashSet();

    private static boolean gliding;
    private static GlideModel.Velocity velocity = new GlideModel.Velocity(0.0D, 0.0D, 0.0D);
    private static int glideTicks;
    private static ClientLevel lastLevel;

    private GlideController() {
    }

    /** A glide toggled on or off, for anyone near us. */
    public static void onGlideState(GlideStatePayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        followLevel(minecraft);
        if (payload.gliding()) {
            GLIDERS.add(payload.entityId());
        } else {
            GLIDERS.remove(payload.entityId());
        }
        if (minecraft.player != null && payload.entityId() == minecraft.player.getId()) {
            gliding = payload.gliding();
            if (gliding) {
                // Seeds the model with the server's launch velocity, so the glide carries on from
                // the launch.
                velocity = new GlideModel.Velocity(payload.vx(), payload.vy(), payload.vz());
                glideTicks = 0;
            }
        }
    }

    public static boolean isGliding() {
        return gliding;
    }

    public static int glideTicks() {
        return glideTicks;
    }

    /** Current glide speed. */
    public static double speed() {
        return Math.sqrt(velocity.horizontal() * velocity.horizontal()
                + velocity.y() * velocity.y());
    }

    /**
     * Fly the local player. Runs before movement is resolved each tick, so the
     * vector we set here is what gets applied.
     */
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!gliding || !(event.getEntity() instanceof LocalPlayer player)) {
            return;
        }
        if (player != minecraft.player || player.isPassenger()) {
            return;
        }
        // The first 2 ticks are exempt from landing checks, so a glide that starts near the ground
        // or in contact with it is not ended at once.
        if (glideTicks > 2 && (player.onGround() || player.isInWater()
                || player.isInLava() || player.onClimbable() || player.isFallFlying()
                || player.getAbilities().flying)) {
            gliding = false;
            return;
        }

        double circleDistance = 0.0D;
        double toCircleX = 0.0D;
        double toCircleZ = 0.0D;
        // Circle pull stays at zero outside an active expedition.
        if (ClientExpeditionData.isActive() && ClientExpeditionData.isInExpeditionDimension(minecraft)) {
            RainCircle circle = ClientExpeditionData.circle();
            circleDistance = circle.distanceOutside(player.getX(), player.getZ());
            toCircleX = circle.x() - player.getX();
            toCircleZ = circle.z() - player.getZ();
        }

        // Sideways speed is halved on hitting a wall; vertical speed is kept.
        if (player.horizontalCollision) {
            velocity = new GlideModel.Velocity(velocity.x() * 0.5D, velocity.y(), velocity.z() * 0.5D);
        }

        velocity = GlideModel.step(
                velocity,
                player.input.forwardImpulse,
                player.input.leftImpulse,
                player.getYRot(),
                player.getXRot(),
                player.input.shiftKeyDown,
                heightAboveGround(player),
                circleDistance,
                toCircleX,
                toCircleZ);

        // Set in the Pre tick so this vector is the one movement applies. Fall distance is cleared
        // each tick, so a long glide deals no fall damage.
        player.setDeltaMovement(velocity.x(), velocity.y(), velocity.z());
        player.resetFallDistance();
    }

    /**
     * The player's height above the ground under them, or a neutral guess when
     * the column has no ground above the bottom of the world.
     */
    private static double heightAboveGround(LocalPlayer player) {
        int ground = player.level().getHeight(
                Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(player.getX()),
                Mth.floor(player.getZ()));
        // A column at or below the bottom of the world has no ground, as over the void. A fixed
        // guess is used then instead of a huge height.
        if (ground <= player.level().getMinBuildHeight()) {
            return UNKNOWN_HEIGHT;
        }
        return Math.max(0.0D, player.getY() - ground);
    }

    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        followLevel(minecraft);
        if (player == null || minecraft.level == null) {
            return;
        }
        if (gliding) {
            glideTicks++;
        }
        // Trails are skipped while paused, so particles do not pile up on a frozen frame.
        if (!minecraft.isPaused()) {
            trails(minecraft, minecraft.level);
        }
    }

    /** Forget every glider on a level change. */
    private static void followLevel(Minecraft minecraft) {
        if (minecraft.level != lastLevel) {
            lastLevel = minecraft.level;
            GLIDERS.clear();
            gliding = false;
        }
    }

    private static void trails(Minecraft minecraft, ClientLevel level) {
        for (IntIterator iterator = GLIDERS.iterator(); iterator.hasNext(); ) {
            Entity glider = level.getEntity(iterator.nextInt());
            // First-person players see their own glide from the inside.
            if (glider == null || glider.isPassenger()
                    || (glider == minecraft.player && minecraft.options.getCameraType().isFirstPerson())) {
                continue;
            }
            double yaw = Math.toRadians(glider.getYRot());
            // This is the sideways axis for the given yaw, giving puffs 0.45 blocks to either
            // side, like wingtips.
            double sideX = Math.cos(yaw) * 0.45D;
            double sideZ = Math.sin(yaw) * 0.45D;
            double y = glider.getY() + glider.getBbHeight() * 0.7D;
            for (int side = -1; side <= 1; side += 2) {
                level.addParticle(
                        TRAIL,
                        glider.getX() + sideX * side, y, glider.getZ() + sideZ * side,
                        0.0D, 0.0D, 0.0D);
            }
            // An END_ROD spark every 4th tick of the entity, drifting up at 0.02 blocks per tick.
            if (glider.tickCount % 4 == 0) {
                level.addParticle(
                        ParticleTypes.END_ROD,
                        glider.getX(), y - 0.3D, glider.getZ(),
                        0.0D, 0.02D, 0.0D);
            }
        }
    }

    public static void reset() {
        GLIDERS.clear();
        gliding = false;
        glideTicks = 0;
        // With lastLevel cleared, the next followLevel call treats whatever level is present as
        // new.
        lastLevel = null;
    }
}
