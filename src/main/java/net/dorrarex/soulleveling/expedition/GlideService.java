/*
 * Tracks which players are gliding and which are in a short grace window after landing, in two
 * static maps keyed by player UUID. start() records a glide with its rescue point and tells the
 * player and their trackers that it began. tick() counts grace down, drops glides for players who
 * are offline, dead, spectating or riding, and ends a glide on touchdown or when it is lost. A
 * glide that is lost without a touchdown first moves the player back near the rescue point, then
 * land() grants grace, plays effects and notifies ExpeditionManager. isFallProtected() reads both
 * maps, so protection runs from start through the end of grace.
 */
package net.dorrarex.soulleveling.expedition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.entity.SpiritHawk;
import net.dorrarex.soulleveling.expedition.flight.GlideModel;
import net.dorrarex.soulleveling.network.s2c.GlideStatePayload;
import net.dorrarex.soulleveling.sound.ModSounds;
import net.dorrarex.soulleveling.util.SafePlacement;

/**
 * Gliding players are fall-protected. Any touchdown (ground, water, lava,
 * climbable or elytra) ends the glide and starts a 20-tick grace window of
 * fall protection. Auto-stop (timeout / far below the rescue point) moves the
 * player to a surface spot near the rescue point and grants the grace too.
 */
public final class GlideService {
    /**
     * One active glide: the rescue point fixed at start, and the number of tick() calls since
     * then.
     */
    private static final class Glide {
        private final BlockPos rescue;
        private int ticks;
        private Glide(BlockPos rescue) { this.rescue = rescue; }
    }

    /**
     * Length of the fall protection after landing, counted in tick() calls.
     */
    private static final int GRACE_TICKS = 20;
    /**
     * Blocks below the rescue point's Y at which a glide counts as lost; a rescue point at Y 70
     * makes anything below Y 30 lost.
     */
    private static final int LOST_DEPTH = 40;

    /**
     * Presence of a key is what makes a player gliding; start() overwrites, and every ending path
     * removes the key.
     */
    private static final Map<UUID, Glide> GLIDES = new HashMap<>();
    private static final Map<UUID, Integer> GRACE = new HashMap<>();

    private GlideService() {
    }

    /** Free hawks start a glide; expedition hawks hand the dismount to the expedition. */
    public static void onHawkDismount(ServerPlayer player, SpiritHawk hawk) {
        // A player who is dead, removed or gone gets neither a glide nor the expedition hand-off.
        if (!player.isAlive() || player.isRemoved() || player.hasDisconnected()) return;
        if (hawk.expeditionId() == null) {
            // Free-hawk glides put the rescue point 30 blocks under the dismount, so with
            // LOST_DEPTH a dismount at Y 100 counts as lost below Y 30.
            start(player, hawk.glideStart(), player.blockPosition().below(30));
            return;
        }
        ExpeditionManager.onHawkDismount(player, hawk);
    }

    public static void start(ServerPlayer player, GlideModel.Velocity start, BlockPos rescue) {
        // Replaces any glide already running, restarting its tick count; immutable() keeps the
        // stored point from following a mutable position the caller reuses.
        GLIDES.put(player.getUUID(), new Glide(rescue.immutable()));
        // Pending grace is dropped because the glide entry now gives the protection.
        GRACE.remove(player.getUUID());
        // Fall distance gathered before the glide would otherwise still hurt on landing.
        player.resetFallDistance();
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new GlideStatePayload(
                player.getId(), true, (float) start.x(), (float) start.y(), (float) start.z()));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.GLIDE_JUMP.get(), SoundSource.PLAYERS, 1f, 1f);
    }

    /** Quiet teardown -- no sound, no landing accounting. */
    public static void stop(ServerPlayer player) {
        // Grace goes even when no glide was active, so protection ends at once; the off payload is
        // sent only if a glide was removed.
        GRACE.remove(player.getUUID());
        if (GLIDES.remove(player.getUUID()) != null) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new GlideStatePayload(player.getId(), false, 0f, 0f, 0f));
        }
    }

    public static boolean isGliding(ServerPlayer player) {
        return GLIDES.containsKey(player.getUUID());
    }

    public static boolean isFallProtected(ServerPlayer player) {
        return GLIDES.containsKey(player.getUUID()) || GRACE.containsKey(player.getUUID());
    }

    public static void tick(MinecraftServer server) {
        // Decrement first, then drop entries at zero: a fresh 20 lasts through 19 more calls and
        // is removed on the 20th.
        GRACE.replaceAll((id, left) -> left - 1);
        GRACE.values().removeIf(left -> left <= 0);

        // Returns only after the grace upkeep, so grace still runs out when nobody is gliding.
        if (GLIDES.isEmpty()) return;

        // Config seconds at 20 ticks each, for example 30 seconds gives 600 ticks.
        int timeout = SoulLevelConfig.GLIDE_TIMEOUT_SECONDS.get() * 20;
        Iterator<Map.Entry<UUID, Glide>> iterator = GLIDES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Glide> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Glide glide = entry.getValue();
            // An offline player's glide is dropped with no packet and no grace.
            if (player == null) {
                iterator.remove();
                continue;
            }

            glide.ticks++;
            // Cleared on every tick, so the game never builds fall damage during the glide.
            player.resetFallDistance();

            // These cases end the glide with an off payload but without grace, landing effects or
            // expedition notice.
            if (!player.isAlive() || player.isSpectator() || player.isPassenger()) {
                iterator.remove();
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new GlideStatePayload(player.getId(), false, 0f, 0f, 0f));
                continue;
            }

            // The first two ticks ignore contact, so a player still on ground or in water as the
            // glide starts is not landed at once; opening an elytra also counts as touchdown.
            boolean touched = glide.ticks > 2 && (player.onGround() || player.isInWater()
                    || player.isInLava() || player.onClimbable() || player.isFallFlying());
            boolean lost = glide.ticks > timeout || player.getY() < glide.rescue.getY() - LOST_DEPTH;
            if (!touched && !lost) continue;

            iterator.remove();
            // Touchdown wins: a player both lost and touching lands in place without being moved.
            if (lost && !touched) rescue(player, glide.rescue);
            // Runs after rescue(), so effects and grace happen at the rescued position.
            land(player);
        }
    }

    /**
     * Looks for a surface spot within 16 of the rescue block's centre, falling back to the rescue
     * point itself, and teleports there keeping the player's rotation.
     */
    private static void rescue(ServerPlayer player, BlockPos near) {
        ServerLevel level = player.serverLevel();
        Optional<BlockPos> spot = SafePlacement.findSurfaceSpot(level,
                near.getX() + 0.5, near.getZ() + 0.5, 16);
        BlockPos target = spot.orElse(near);
        player.teleportTo(level, target.getX() + 0.5, target.getY(),
                target.getZ() + 0.5, player.getYRot(), player.getXRot());
        player.resetFallDistance();
    }

    private static void land(ServerPlayer player) {
        // Grace starts here, and its first decrement comes on the next tick() call.
        GRACE.put(player.getUUID(), GRACE_TICKS);

        ServerLevel level = player.serverLevel();
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();

        // The block under the player's feet gives the dust its texture; air shows no dust.
        BlockState ground =
                level.getBlockState(player.blockPosition().below());
        if (!ground.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.DUST_PILLAR, ground),
                    x, y + 0.1, z, 30, 0.8, 0.05, 0.8, 0.15);
        }
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.2, z, 24, 0.8, 0.1, 0.8, 0.04);
        level.sendParticles(ParticleTypes.END_ROD, x, y + 0.5, z, 16, 0.5, 0.4, 0.5, 0.05);
        level.playSound(null, x, y, z, ModSounds.GLIDE_LAND.get(), SoundSource.PLAYERS, 1f, 0.9f);
        level.playSound(null, x, y, z, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.2f, 0.8f);

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new GlideStatePayload(player.getId(), false, 0f, 0f, 0f));

        ExpeditionManager.onGlideLanded(player);
    }

    /**
     * Drops both maps' entries without sending any payload.
     */
    public static void forget(UUID playerId) {
        GLIDES.remove(playerId);
        GRACE.remove(playerId);
    }

    public static void clearAll() {
        GLIDES.clear();
        GRACE.clear();
    }
}
