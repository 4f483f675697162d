package net.dorrarex.soulleveling.expedition;

import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Random;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.dorrarex.soulleveling.SoulPermissions;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.death.LostSoulManager;
import net.dorrarex.soulleveling.editor.PreviewManager;
import net.dorrarex.soulleveling.entity.SpiritHawk;
import net.dorrarex.soulleveling.instance.InstanceManager;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.dorrarex.soulleveling.party.PartyManager;
import net.dorrarex.soulleveling.service.CombatService;
import net.dorrarex.soulleveling.service.PlayerAttributeService;

import org.slf4j.Logger;

/**
 * Server-wide registry of the current expeditions, and the seam for every lifecycle hook an
 * {@link Expedition}'s participants generate.
 */
public final class ExpeditionManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Keyed by expedition id; insertion order keeps all(), endAll() and tick() visiting
     * expeditions in the order they set out.
     */
    private static final Map<UUID, Expedition> EXPEDITIONS = new LinkedHashMap<>();
    /**
     * Reverse index from participant to expedition; each player maps to at most one expedition,
     * which of(), leave() and the routing hooks rely on.
     */
    private static final Map<UUID, Expedition> BY_PLAYER = new HashMap<>();
    private static final Random SEEDS = new Random();
    /** Server tick of each player's last Set Out, for the start cooldown. */
    private static final Map<UUID, Integer> LAST_START = new HashMap<>();

    private ExpeditionManager() {
    }

    /** The expedition {@code playerId} is venturing in, if any. */
    public static Optional<Expedition> of(UUID playerId) {
        return Optional.ofNullable(BY_PLAYER.get(playerId));
    }

    public static Optional<Expedition> of(ServerPlayer player) {
        return player == null ? Optional.empty() : of(player.getUUID());
    }

    /** Is this player a participant of any expedition? */
    public static boolean isParticipant(ServerPlayer player) {
        return of(player).isPresent();
    }

    /** Is this player not fallen, and in an expedition that is past preparation? */
    public static boolean isActiveParticipant(ServerPlayer player) {
        return of(player)
                .filter(expedition -> !expedition.isPreparing())
                .flatMap(expedition -> expedition.participant(player.getUUID()))
                .map(participant -> !participant.isFallen())
                .orElse(false);
    }

    /** A specific expedition, by id. */
    public static Optional<Expedition> byId(UUID expeditionId) {
        return Optional.ofNullable(EXPEDITIONS.get(expeditionId));
    }

    /** Every live expedition (snapshot). */
    public static Collection<Expedition> all() {
        // A copy, so callers may end expeditions while iterating without disturbing EXPEDITIONS.
        return List.copyOf(EXPEDITIONS.values());
    }

    /**
     * Why Set Out would fail for {@code player}, or {@link StartResult#SUCCESS}. Includes the
     * combat lock and the per-player cooldown between runs.
     */
    public static StartResult canSetOut(ServerPlayer player) {
        if (isParticipant(player)) {
            return StartResult.ALREADY_IN_EXPEDITION;
        }
        if (player.serverLevel().getDifficulty() == Difficulty.PEACEFUL) {
            return StartResult.PEACEFUL;
        }
        if (!player.isAlive() || player.isSpectator() || player.hasDisconnected() || Limveld.is(player.level())) {
            return StartResult.UNAVAILABLE;
        }
        if (CombatService.isInCombat(player)) {
            return StartResult.IN_COMBAT;
        }
        Integer last = LAST_START.get(player.getUUID());
        // Config is in seconds, tick count at 20 per second: a 30 second cooldown becomes 600
        // ticks.
        int cooldown = SoulLevelConfig.START_COOLDOWN_SECONDS.get() * 20;
        // Checked last, so a player who is also in combat or unavailable sees that reason rather
        // than the cooldown.
        if (last != null && player.server.getTickCount() - last < cooldown
                // Players with the start-now permission skip the cooldown.
                && !SoulPermissions.has(player, SoulPermissions.START_NOW)) {
            return StartResult.COOLDOWN;
        }
        return StartResult.SUCCESS;
    }

    /**
     * Send {@code party} into a fresh expedition.
     *
     * @param seed a fixed Limveld seed, or empty for a random one
     */
    public static StartResult start(List<ServerPlayer> party, OptionalLong seed) {
        if (party.isEmpty()) {
            return StartResult.UNAVAILABLE;
        }
        // Every member is checked before anything is registered; the first failing member's reason
        // is returned and no state changes.
        for (ServerPlayer player : party) {
            StartResult can = canSetOut(player);
            if (can != StartResult.SUCCESS) {
                return can;
            }
        }
        MinecraftServer server = party.get(0).getServer();
        if (server == null || Limveld.level(server) == null) {
            return StartResult.NO_LIMVELD;
        }
        UUID id = UUID.randomUUID();
        // The new expedition id is reserved against an instance before the expedition exists, so a
        // BUSY result leaves no entry behind.
        Optional<MapInstance> claimed = InstanceManager.reserve(id, Optional.empty());
        if (claimed.isEmpty()) {
            return StartResult.BUSY;
        }
        Expedition expedition = new Expedition(
                server, id, claimed.get(), seed.isPresent() ? seed.getAsLong() : SEEDS.nextLong());
        EXPEDITIONS.put(id, expedition);
        for (ServerPlayer player : party) {
            BY_PLAYER.put(player.getUUID(), expedition);
            // The cooldown starts at Set Out for every member, not at the end of the run.
            LAST_START.put(player.getUUID(), server.getTickCount());
            expedition.addParticipant(player);
        }
        LOGGER.info("SoulLeveling: expedition {} sets out on Limveld #{} with {}",
                id, claimed.get().index(), party.stream().map(player -> player.getGameProfile().getName()).toList());
        expedition.sync();
        return StartResult.SUCCESS;
    }

    /** Tear down an expedition with the given outcome. */
    public static void end(Expedition expedition, Expedition.Outcome outcome) {
        // Removing first makes end() idempotent: a second call, or a call on an unregistered
        // expedition, returns at once.
        if (expedition == null || EXPEDITIONS.remove(expedition.id()) == null) {
            return;
        }
        LOGGER.info("SoulLeveling: expedition {} ends ({}) on day {}", expedition.id(), outcome, expedition.day());
        // Participants who are not online get their party forgotten below.
        List<UUID> offline = expedition.participants().stream()
                .filter(participant -> expedition.player(participant) == null)
                .map(Expedition.Participant::id)
                .toList();
        // Cleared by value because some participants may already have been dropped from BY_PLAYER
        // by leave() or dropOffline().
        BY_PLAYER.values().removeIf(mapped -> mapped == expedition);
        expedition.finish(outcome);
        // Parties are notified only after finish(), then offline members' parties are forgotten
        // since they cannot be told now.
        PartyManager.onRunEnded(expedition.id());
        offline.forEach(PartyManager::forget);
    }

    /**
     * Remove a player from their expedition. Co-participants keep venturing, and the last
     * participant out ends the run.
     *
     * @param returnHome whether the player is sent home on release
     * @return {@code true} if the player was a participant of an expedition
     */
    public static boolean leave(ServerPlayer player, boolean returnHome) {
        // Removed before release so that, if release or end re-enter the manager, this player is
        // no longer seen as a participant.
        Expedition expedition = BY_PLAYER.remove(player.getUUID());
        if (expedition == null) {
            return false;
        }
        expedition.release(player, Expedition.Outcome.ABANDONED, returnHome);
        // The last participant leaving ends the run as abandoned; otherwise the remaining players
        // are resynced.
        if (expedition.participants().isEmpty()) {
            end(expedition, Expedition.Outcome.ABANDONED);
        } else {
            expedition.sync();
        }
        return true;
    }

    /** End every live expedition. */
    public static void endAll(Expedition.Outcome outcome) {
        // Iterates the snapshot because end() removes from EXPEDITIONS.
        for (Expedition expedition : all()) {
            end(expedition, outcome);
        }
    }

    /**
     * Drop an offline participant who did not reconnect in time; their party is forgotten.
     */
    static void dropOffline(Expedition expedition, UUID playerId) {
        // Ignores stale calls: the player may already have left or joined another expedition.
        if (BY_PLAYER.get(playerId) != expedition) {
            return;
        }
        BY_PLAYER.remove(playerId);
        expedition.forget(playerId);
        PartyManager.forget(playerId);
        LOGGER.info("SoulLeveling: {} did not reconnect to expedition {} in time", playerId, expedition.id());
        if (expedition.participants().isEmpty()) {
            end(expedition, Expedition.Outcome.ABANDONED);
        } else {
            expedition.sync();
        }
    }

    /** Forget every expedition. */
    public static void clearAll() {
        EXPEDITIONS.clear();
        BY_PLAYER.clear();
        LAST_START.clear();
    }

    // --- Ticking ---------------------------------------------------------

    /** Tick every live expedition. */
    public static void tick(MinecraftServer server) {
        // Snapshot iteration lets a tick end its own expedition without a concurrent modification.
        for (Expedition expedition : all()) {
            expedition.tick();
        }
    }

    // --- Death & danger routing --------------------------------------------

    /** Route {@code player}'s death to their expedition, if any. */
    public static void onPlayerDeath(ServerPlayer player) {
        of(player).ifPresent(expedition -> expedition.onPlayerDeath(player));
    }

    /**
     * Let the player's expedition intercept a death; true if it was intercepted.
     */
    public static boolean interceptDeath(ServerPlayer player, DamageSource cause) {
        return of(player)
                .map(expedition -> expedition.interceptDeath(player, cause))
                .orElse(false);
    }

    /** Is this player knocked down in their expedition? */
    public static boolean isKnockedDown(ServerPlayer player) {
        return of(player).map(expedition -> expedition.isKnockedDown(player)).orElse(false);
    }

    /** Is this player protected after being raised in their expedition? */
    public static boolean isRaiseProtected(ServerPlayer player) {
        return of(player).map(expedition -> expedition.isRaiseProtected(player)).orElse(false);
    }

    /**
     * Strike a downed {@code victim} by an {@code attacker} — only when both are in the same
     * expedition and the attacker is not knocked down.
     */
    public static void strikeDowned(ServerPlayer victim, ServerPlayer attacker, float damage) {
        Optional<Expedition> expedition = of(victim);
        // Optional equality compares the contained expeditions, so both players must map to the
        // very same run.
        if (expedition.isPresent() && expedition.equals(of(attacker)) && !expedition.get().isKnockedDown(attacker)) {
            expedition.get().strikeDowned(victim, attacker, damage);
        }
    }

    /** Raise a downed player by a fellow participant of the same expedition. */
    public static void raise(ServerPlayer downed, ServerPlayer by) {
        Optional<Expedition> expedition = of(downed);
        if (expedition.isPresent() && expedition.equals(of(by)) && expedition.get().isKnockedDown(downed)) {
            expedition.get().raiseDowned(downed, by);
        }
    }

    /** The pending death kind of a participant, or {@code NONE}. */
    public static Expedition.DeathKind pendingDeath(UUID playerId) {
        return of(playerId).map(expedition -> expedition.pendingDeath(playerId)).orElse(Expedition.DeathKind.NONE);
    }

    /** Hand a respawning participant to their expedition, or otherwise return them home. */
    public static void onPlayerRespawn(ServerPlayer player) {
        Optional<Expedition> expedition = of(player);
        if (expedition.isPresent()) {
            expedition.get().onPlayerRespawn(player);
            return;
        }
        // A player with no expedition still respawns home, covering runs that ended while they
        // were dead.
        PartyTransfer.returnHome(player);
    }

    /** Route a dying living entity to its expedition's guardian/boss handling. */
    public static void onLivingDeath(LivingEntity entity) {
        // Every live expedition gets a chance to claim the death as its boss first.
        for (Expedition candidate : EXPEDITIONS.values()) {
            if (candidate.onBossDeath(entity)) {
                return;
            }
        }
        // Not a boss of any run: fall back to the entity's tagged expedition id, which may already
        // be gone.
        ExpeditionSpawner.expeditionOf(entity)
                .flatMap(ExpeditionManager::byId)
                .ifPresent(expedition -> expedition.onGuardianDeath(entity));
    }

    /** Hold a logging-out participant for reconnect, or otherwise let them leave. */
    public static void onLogout(ServerPlayer player) {
        // If the expedition declines to hold the player, they leave without being sent home, since
        // they are logging out.
        boolean held = of(player).filter(expedition -> expedition.holdForReconnect(player)).isPresent();
        if (!held) {
            leave(player, false);
        }
        // Glide, preview and watch state is cleared for every logout, participant or not.
        GlideService.forget(player.getUUID());
        PreviewManager.onLogout(player);
        WatchManager.onLogout(player);
    }

    /** Hand a reconnecting participant back to their expedition. */
    public static void onLogin(ServerPlayer player) {
        of(player).ifPresent(expedition -> expedition.onReconnect(player));
    }

    // --- Hawk / glide ---------------------------------------------------

    /** Forward a hawk dismount to its owner's expedition, if the hawk belongs to it. */
    static void onHawkDismount(ServerPlayer player, SpiritHawk hawk) {
        of(player)
                .filter(expedition -> expedition.id().equals(hawk.expeditionId()))
                .ifPresent(expedition -> expedition.onHawkDismount(player, hawk));
    }

    /** Forward a glide landing to the player's expedition. */
    static void onGlideLanded(ServerPlayer player) {
        of(player).ifPresent(expedition -> expedition.onGlideLanded(player));
    }

    // --- Safety net -----------------------------------------------------

    /**
     * If the player is outside an expedition yet their data still holds one, restore their
     * game mode, data and attributes, then bring a living player home — or to world spawn if
     * they are still in a limveld.
     */
    public static void ensureConsistent(ServerPlayer player) {
        if (isParticipant(player)) {
            return;
        }
        SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        if (!data.isPristine()) {
            // A negative stored game mode means none was saved, and the current mode is kept.
            GameType returnType = data.returnGameMode() >= 0
                    ? GameType.byId(data.returnGameMode())
                    : null;
            if (returnType != null && player.gameMode.getGameModeForPlayer() != returnType) {
                player.setGameMode(returnType);
            }
            // Lost souls are cleared before the data is reset, as part of restoring the
            // pre-expedition state.
            LostSoulManager.removeForOwner(player.getServer(), player.getUUID());
            player.setData(ModAttachments.SOUL_PLAYER_DATA, data.finishExpedition());
            PlayerAttributeService.applyLevelAttributes(player);
        }
        // Dead players are left where they are; respawn routing brings them home later.
        if (!player.isAlive()) {
            return;
        }
        // World spawn is only the fallback when returning home fails and the player is still in a
        // Limveld.
        if (!PartyTransfer.returnHome(player) && Limveld.is(player.level())) {
            PartyTransfer.sendToWorldSpawn(player);
        }
    }

    /** Wipe leftover Limveld saves before the server starts. */
    public static void onServerAboutToStart(MinecraftServer server) {
        Limveld.wipeSaveFolder(server);
    }

    /** Result of a Set Out attempt. */
    public enum StartResult {
        /** The expedition was created. */
        SUCCESS(""),
        /** The player is already in an expedition. */
        ALREADY_IN_EXPEDITION("message.soulleveling.expedition.already"),
        /** The difficulty is peaceful. */
        PEACEFUL("message.soulleveling.expedition.peaceful"),
        /** The player cannot go out right now (dead, spectating, disconnected, already in a limveld). */
        UNAVAILABLE("message.soulleveling.expedition.unavailable"),
        /** The player is in combat. */
        IN_COMBAT("message.soulleveling.in_combat"),
        /** No server or no Limveld level is available. */
        NO_LIMVELD("message.soulleveling.expedition.no_limveld"),
        /** No free Limveld instance could be reserved. */
        BUSY("message.soulleveling.expedition.busy"),
        /** The start was queued. */
        QUEUED("message.soulleveling.expedition.queued"),
        /** Set Out is still on cooldown. */
        COOLDOWN("message.soulleveling.expedition.cooldown");

        private final String messageKey;

        StartResult(String messageKey) {
            this.messageKey = messageKey;
        }

        public String messageKey() {
            return messageKey;
        }
    }
}
