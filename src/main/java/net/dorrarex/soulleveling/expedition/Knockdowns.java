/*
 * Holds, per server, which players are downed, how many times each went down since the last reset,
 * a post-raise protection countdown, and which player is being killed. knockDown() records a Down
 * with its cause and the hits needed, lays the player flat with slow and no-jump modifiers, clears
 * mob targets and syncs the client. strike() fills the revive bar and raises the victim when it is
 * full, while tick() decays the bar after a pause, keeps the pose, syncs every few ticks and
 * returns players whose time ran out. Expired players stay in the map until finish(), raise(),
 * clear() or forget() removes them, and each of these four stands the player up and sends an off
 * payload.
 */
package net.dorrarex.soulleveling.expedition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.network.s2c.KnockdownPayload;

/**
 * Tracks downed players. Hits on a downed player fill a revive bar, which
 * decays after a pause without hits; at full the player is raised. When the
 * time limit runs out the player is reported as expired so they can be
 * finished with the preserved damage cause.
 */
final class Knockdowns {
    /**
     * Per-knockdown state: the cause kept for finish(), the hits fixed when the player went down,
     * the revive progress, ticks since going down and ticks since the last hit; sinceHit starts at
     * the delay, so only a hit begins a decay pause.
     */
    private static final class Down {
        private final DamageSource cause;
        private final double required;
        private double progress;
        private int ticks;
        private int sinceHit = DECAY_DELAY_TICKS;
        private Down(DamageSource cause, double required) {
            this.cause = cause;
            this.required = required;
        }
    }

    /**
     * The fixed ids let the same modifier be added again or removed without stacking.
     */
    private static final ResourceLocation SLOW =
            ResourceLocation.fromNamespaceAndPath("soulleveling", "knockdown_slow");
    private static final ResourceLocation NO_JUMP =
            ResourceLocation.fromNamespaceAndPath("soulleveling", "knockdown_no_jump");
    private static final int SYNC_INTERVAL = 5;
    /**
     * After 30 ticks without a hit, progress falls by 0.02 per tick, so a lone 0.5 hit drains 25
     * ticks after the pause.
     */
    private static final int DECAY_DELAY_TICKS = 30;
    private static final double DECAY_PER_TICK = 0.02;
    // Length of the protection window after a raise.
    private static final int PROTECTION_TICKS = 60;
    private static final double TARGET_CLEAR_RANGE = 48.0;

    private final MinecraftServer server;
    private final Map<UUID, Down> downed = new HashMap<>();
    /**
     * Only resetCounts() clears it, so raising or dying does not lower the next knockdown's cost.
     */
    private final Map<UUID, Integer> knockdownsToday = new HashMap<>();
    private final Map<UUID, Integer> protection = new HashMap<>();
    /**
     * Filled only during finish()'s try block.
     */
    private final Set<UUID> dying = new HashSet<>();

    Knockdowns(MinecraftServer server) {
        this.server = server;
    }

    boolean isDowned(UUID player) {
        return downed.containsKey(player);
    }

    boolean isEmpty() {
        return downed.isEmpty();
    }

    /** Inside the post-raise window. */
    boolean isProtected(UUID player) {
        return protection.containsKey(player);
    }

    /** Mid-kill: set while finish() runs the player's death. */
    boolean isDying(UUID player) {
        return dying.contains(player);
    }

    void resetCounts() {
        knockdownsToday.clear();
    }

    void knockDown(ServerPlayer player, DamageSource cause, Collection<ServerPlayer> party) {
        // The first knockdown counts 1 and needs the base hits; with a base of 4 and an extra of
        // 2, the third needs 4 + 2 × 2 = 8.
        int count = knockdownsToday.merge(player.getUUID(), 1, Integer::sum);
        double required = KnockdownMath.hitsRequired(count,
                SoulLevelConfig.KNOCKDOWN_HITS.get(),
                SoulLevelConfig.KNOCKDOWN_EXTRA_HITS.get());
        Down down = new Down(cause, required);
        downed.put(player.getUUID(), down);

        // Health is held at 1, so the player stays alive while downed.
        player.setHealth(1f);
        player.stopUsingItem();
        player.setSprinting(false);
        player.stopRiding();
        // SWIMMING lays the player flat.
        player.setForcedPose(Pose.SWIMMING);
        // ADD_MULTIPLIED_TOTAL scales the total by one plus the amount: movement drops to 0.4 of
        // normal and jump strength to zero.
        addModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), SLOW, -0.6);
        addModifier(player.getAttribute(Attributes.JUMP_STRENGTH), NO_JUMP, -1.0);

        forgetAsTarget(player);

        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_BIG_FALL, SoundSource.PLAYERS, 1f, 0.7f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.2f, 0.6f);
        level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 0.3, player.getZ(),
                12, 0.4, 0.2, 0.4, 0.02);

        // Compared by reference because the party may include the victim.
        for (ServerPlayer ally : party) {
            if (ally != player) {
                ally.displayClientMessage(Component.translatable(
                        "message.soulleveling.knockdown.ally_down", player.getDisplayName()), true);
            }
        }
        sync(player, down);
    }

    /** A hit on a downed player fills the revive bar; at full the victim is raised by the striker. */
    void strike(ServerPlayer victim, ServerPlayer ally, float damage) {
        Down down = downed.get(victim.getUUID());
        if (down == null) return;

        // One hit is worth damage / 5, kept between 0.5 and 1.5, so 4 damage adds 0.8; resetting
        // sinceHit starts a new decay pause.
        down.progress += KnockdownMath.hitValue(damage);
        down.sinceHit = 0;

        // Fill fraction from 0 to 1, which raises the hit sound's pitch from 0.7 to 1.6.
        float filled = (float) Math.min(1.0, down.progress / down.required);
        ServerLevel level = victim.serverLevel();
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 1.2f, 0.7f + 0.9f * filled);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, victim.getX(), victim.getY() + 0.4,
                victim.getZ(), 6, 0.3, 0.2, 0.3, 0.03);

        if (down.progress >= down.required) {
            raise(victim, ally);
        } else {
            sync(victim, down);
        }
    }

    /** Per-tick upkeep and timeout detection; returns the players whose knockdown ran out. */
    List<ServerPlayer> tick() {
        protection.replaceAll((id, left) -> left - 1);
        protection.values().removeIf(left -> left <= 0);

        List<ServerPlayer> expired = new ArrayList<>();
        // A limit of zero or less turns off expiry, and sync then sends -1 for the remaining time.
        int limit = SoulLevelConfig.KNOCKDOWN_SECONDS.get() * 20;

        Iterator<Map.Entry<UUID, Down>> iterator = downed.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Down> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Down down = entry.getValue();
            // Offline or dead players are dropped without standUp or a sync.
            if (player == null || !player.isAlive()) {
                iterator.remove();
                continue;
            }

            down.ticks++;
            down.sinceHit++;
            // The forced pose is set again whenever something else changed it.
            if (player.getForcedPose() != Pose.SWIMMING) {
                player.setForcedPose(Pose.SWIMMING);
            }
            player.setSprinting(false);

            if (down.sinceHit > DECAY_DELAY_TICKS && down.progress > 0) {
                down.progress = Math.max(0, down.progress - DECAY_PER_TICK);
            }

            // Expired players are not removed and skip the sync, so they come back in every
            // tick()'s list until a caller removes them.
            if (limit > 0 && down.ticks >= limit) {
                expired.add(player);
                continue;
            }
            if (down.ticks % SYNC_INTERVAL == 0) {
                sync(player, down);
            }
        }
        return expired;
    }

    void raise(ServerPlayer player, ServerPlayer by) {
        // Does nothing for a player not downed, so a second raise has no effect.
        if (downed.remove(player.getUUID()) == null) return;
        standUp(player);
        // Revive health is a share of max health but never below 1; a max of 20 at 0.5 gives 10.
        player.setHealth(Math.max(1f,
                player.getMaxHealth() * SoulLevelConfig.REVIVE_HEALTH_PERCENT.get().floatValue()));
        protection.put(player.getUUID(), PROTECTION_TICKS);

        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.5f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.2f, 1.3f);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 0.6,
                player.getZ(), 30, 0.5, 0.6, 0.5, 0.05);
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0,
                player.getZ(), 16, 0.4, 0.5, 0.4, 0.08);

        if (by != null) {
            player.displayClientMessage(Component.translatable(
                    "message.soulleveling.knockdown.raised", by.getDisplayName()), true);
            by.displayClientMessage(Component.translatable(
                    "message.soulleveling.knockdown.raised_ally", player.getDisplayName()), true);
        } else {
            player.displayClientMessage(Component.translatable(
                    "message.soulleveling.knockdown.got_up"), true);
        }
        sync(player, null);
    }

    /** Raises every downed player who is online and drops the rest. */
    void raiseAll() {
        // Iterates a copy because raise() removes entries from downed.
        for (UUID id : List.copyOf(downed.keySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                raise(player, null);
            } else {
                downed.remove(id);
            }
        }
    }

    /** Terminal: the preserved cause finishes them properly. */
    void finish(ServerPlayer player) {
        // A player not downed is not killed here.
        Down down = downed.remove(player.getUUID());
        if (down == null) return;
        standUp(player);
        sync(player, null);

        // Flag the player so isDying() reports this kill.
        dying.add(player.getUUID());
        // The finally clears the flag even if die() throws.
        try {
            player.setHealth(0f);
            player.die(down.cause);
        } finally {
            dying.remove(player.getUUID());
        }
    }

    /** Stands the player up with no kill and no sound, healing to at least the revive health. */
    void clear(ServerPlayer player) {
        // Unlike raise(), this also ends protection and only ever raises health, never lowers it.
        protection.remove(player.getUUID());
        if (downed.remove(player.getUUID()) != null) {
            standUp(player);
            if (player.isAlive()) {
                player.setHealth(Math.max(player.getHealth(),
                        player.getMaxHealth() * SoulLevelConfig.REVIVE_HEALTH_PERCENT.get().floatValue()));
            }
            sync(player, null);
        }
    }

    /** Quietly drops the player's knockdown and stands them up. */
    void forget(ServerPlayer player) {
        // Like clear() but leaves health as it is.
        protection.remove(player.getUUID());
        if (downed.remove(player.getUUID()) != null) {
            standUp(player);
            sync(player, null);
        }
    }

    /**
     * Offline downed players are left out.
     */
    List<ServerPlayer> downedPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID id : downed.keySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) players.add(player);
        }
        return players;
    }

    private static void standUp(ServerPlayer player) {
        // Clearing the forced pose lets the game pick the pose again.
        player.setForcedPose(null);
        removeModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), SLOW);
        removeModifier(player.getAttribute(Attributes.JUMP_STRENGTH), NO_JUMP);
    }

    private static void addModifier(AttributeInstance attribute, ResourceLocation id, double amount) {
        if (attribute != null) {
            // addOrUpdate replaces a modifier with the same id rather than adding a second one.
            attribute.addOrUpdateTransientModifier(new AttributeModifier(
                    id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void removeModifier(AttributeInstance attribute, ResourceLocation id) {
        if (attribute != null) attribute.removeModifier(id);
    }

    // Nearby mobs drop the downed player as their target and attack memory.
    private static void forgetAsTarget(ServerPlayer player) {
        AABB area = player.getBoundingBox().inflate(TARGET_CLEAR_RANGE);
        for (Mob mob : player.serverLevel().getEntitiesOfClass(Mob.class, area)) {
            if (mob.getTarget() == player) mob.setTarget(null);
            // Brain-driven mobs keep their target in ATTACK_TARGET memory, so that is erased as
            // well as the plain target.
            if (mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                    && mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) == player) {
                mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
        }
    }

    /**
     * Sends the downed flag, the bar fill from 0 to 1, the ticks left and the limit; with a limit
     * of 600 and 150 ticks gone, 450 is left, never below 0, and -1 when there is no limit.
     */
    private void sync(ServerPlayer player, Down down) {
        KnockdownPayload payload;
        if (down == null) {
            payload = new KnockdownPayload(player.getId(), false, 0f, 0, 0);
        } else {
            int limit = SoulLevelConfig.KNOCKDOWN_SECONDS.get() * 20;
            payload = new KnockdownPayload(player.getId(), true,
                    (float) Math.min(1.0, down.progress / down.required),
                    limit > 0 ? Math.max(0, limit - down.ticks) : -1, limit);
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, payload);
    }
}
