package net.dorrarex.soulleveling.expedition;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.dorrarex.soulleveling.SoulPermissions;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.editor.PreviewManager;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.dorrarex.soulleveling.network.ExpeditionSyncService;
import net.dorrarex.soulleveling.network.MapSyncService;
import net.dorrarex.soulleveling.network.s2c.RunningRunsPayload;
import net.dorrarex.soulleveling.party.PartyManager;
import net.dorrarex.soulleveling.service.CombatService;
import net.dorrarex.soulleveling.util.SafePlacement;

import org.slf4j.Logger;

/**
 * Server-side state of every spectator watching a running expedition.
 *
 * A watcher is put into spectator mode inside the run's instance and follows one run member
 * at a time with its camera, or roams freely. Each tick the camera is kept on its target or
 * pulled back inside the run's area. While chat isolation is on, a watcher's chat only reaches
 * the other watchers of the same run and is logged.
 */
public final class WatchManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Ticks to wait before the camera is attached to the target member. */
    private static final int ATTACH_DELAY = 5;
    /** Ticks after attaching before the camera packet is sent once more. */
    private static final int RESEND_DELAY = 20;
    /** Horizontal slack beyond the run's area before a watcher is pulled back. */
    private static final double MARGIN = 32.0;
    /** How far below the map's lowest layer a watcher may sink. */
    private static final double DEPTH = 16.0;

    private static final class Watcher {
        private final UUID player;
        /** The watched expedition. */
        private UUID expedition;
        /** The run member whose camera the watcher is on; null when free-roaming. */
        private UUID target;
        /** False once the player chose free-roam. */
        private boolean wantsFollow = true;
        /** The entity currently carrying the camera, or null when free-roaming. */
        private Entity attached;
        /** Ticks left before the camera may attach to the target. */
        private int attachDelay;
        /** Ticks until the camera packet is re-sent; non-positive when nothing is pending. */
        private int resendIn = -1;

        private Watcher(UUID player, UUID expedition) {
            this.player = player;
            this.expedition = expedition;
        }
    }

    /**
     * Keyed by the watcher's player UUID, so a player holds at most one watcher entry. Insertion
     * order keeps iteration stable across ticks and chat fan-out.
     */
    private static final Map<UUID, Watcher> WATCHERS = new LinkedHashMap<>();

    private WatchManager() {
    }

    public static boolean isWatching(UUID player) {
        return WATCHERS.containsKey(player);
    }

    public static boolean isWatching(ServerPlayer player) {
        return player != null && isWatching(player.getUUID());
    }

    /** The run a player watches, empty when not a watcher. */
    public static Optional<Expedition> watchedRun(ServerPlayer player) {
        // A null player, or a player without an entry, yields empty. A watcher whose run is gone
        // also yields empty, because the run is looked up by id.
        Watcher watcher = player == null ? null : WATCHERS.get(player.getUUID());
        return watcher == null ? Optional.empty() : ExpeditionManager.byId(watcher.expedition);
    }

    /** The cheap intake gate; everything else is checked against the actual target run. */
    public static boolean mayWatch(ServerPlayer player) {
        return SoulLevelConfig.ALLOW_WATCHING.get()
                && SoulPermissions.has(player, SoulPermissions.WATCH);
    }

    // === menu ===

    public static net.dorrarex.soulleveling.network.s2c.RunningRunsPayload runsFor(ServerPlayer player) {
        List<net.dorrarex.soulleveling.network.s2c.RunningRunsPayload.Entry> entries = new ArrayList<>();
        Watcher own = WATCHERS.get(player.getUUID());
        Optional<Expedition> ownRun = ExpeditionManager.of(player);
        for (Expedition run : ExpeditionManager.all()) {
            // Ended runs and the caller's own run are left out, so a participant never sees their
            // own run offered for watching.
            if (run.isEnded() || ownRun.filter(mine -> mine == run).isPresent()) {
                continue;
            }
            List<String> names = new ArrayList<>();
            for (Expedition.Participant p : run.participants()) {
                names.add(name(player.server, p.id()));
            }
            // Phase byte sent to the client: 0 preparing, 1 landing, 2 running and 3 concluding.
            // The checks run in that order, so a run that is both landing and concluding reports
            // 1.
            byte phase = run.isPreparing() ? (byte) 0
                    : run.isLanding() ? (byte) 1 : run.isConcluding() ? (byte) 3 : (byte) 2;
            // Falls back to the first participant's name, and to "?" when the run has no
            // participants.
            String leader = PartyManager.leaderOfRun(run.id())
                    .map(id -> name(player.server, id))
                    .orElse(names.isEmpty() ? "?" : names.get(0));
            entries.add(new net.dorrarex.soulleveling.network.s2c.RunningRunsPayload.Entry(
                    run.id(), leader, names, run.day(), run.phase().ordinal(), phase,
                    run.watcherCount(), SoulLevelConfig.MAX_WATCHERS_PER_RUN.get(),
                    PartyManager.isRunWatchable(run.id()),
                    own != null && own.expedition.equals(run.id())));
        }
        return new net.dorrarex.soulleveling.network.s2c.RunningRunsPayload(entries, mayWatch(player));
    }

    // === lifecycle ===

    /** Watch the chosen run, following its first present member. */
    public static Optional<Component> watchRun(ServerPlayer player, UUID expeditionId) {
        Optional<Expedition> run = ExpeditionManager.byId(expeditionId);
        if (run.isEmpty() || run.get().isEnded()) {
            return Optional.of(Component.translatable("message.soulleveling.watch.no_run"));
        }
        return watch(player, run.get(), null);
    }

    /** Watch the run the target is in, following the target. */
    public static Optional<Component> watchPlayer(ServerPlayer player, ServerPlayer target) {
        Optional<Expedition> run = ExpeditionManager.of(target);
        if (run.isEmpty()) {
            return Optional.of(Component.translatable(
                    "message.soulleveling.watch.not_in_run", target.getDisplayName()));
        }
        return watch(player, run.get(), target.getUUID());
    }

    private static Optional<Component> watch(ServerPlayer player, Expedition run, UUID follow) {
        // The gate needs to know whether the player already watches this run, or another one.
        // Re-selecting the same run skips the busy, stash, open and capacity checks.
        Watcher current = WATCHERS.get(player.getUUID());
        boolean sameRun = current != null && current.expedition.equals(run.id());
        WatchRules.Refusal refusal = WatchRules.check(new WatchRules.Request(
                SoulLevelConfig.ALLOW_WATCHING.get(),
                SoulPermissions.has(player, SoulPermissions.WATCH),
                SoulPermissions.has(player, SoulPermissions.ADMIN),
                ExpeditionManager.isParticipant(player),
                PreviewManager.isPreviewing(player.getUUID()),
                !player.isAlive() || CombatService.isInCombat(player)
                        || player.isSpectator() || Limveld.is(player.level()),
                PartyTransfer.hasStash(player),
                sameRun,
                current != null && !sameRun,
                run.isPreparing(),
                run.isConcluding() || run.isEnded(),
                PartyManager.isRunWatchable(run.id()),
                run.watcherCount(),
                SoulLevelConfig.MAX_WATCHERS_PER_RUN.get()));
        if (refusal != WatchRules.Refusal.NONE) {
            return Optional.of(Component.translatable(refusal.messageKey()));
        }
        // This check comes after the refusal check, so a run without a loaded level reports no_run
        // rather than a rule refusal.
        ServerLevel level = run.level();
        if (level == null) {
            return Optional.of(Component.translatable("message.soulleveling.watch.no_run"));
        }
        // Picking the same run again only retargets the camera. Without a new target it is a
        // no-op, and nothing is stashed or teleported twice.
        if (sameRun) {
            if (follow != null) {
                follow(player, current, follow);
            }
            return Optional.empty();
        }
        if (current != null) {
            // The entry is removed only after leaveRun has updated the old run's watcher list. The
            // stash taken on the first watch stays in place so it can be restored later.
            leaveRun(player, current, null);
            WATCHERS.remove(player.getUUID());
        } else {
            // First watch: stash the player's state; switching runs keeps the existing stash.
            PartyTransfer.stashForWatching(player);
        }
        Watcher watcher = new Watcher(player.getUUID(), run.id());
        // With no explicit target the watcher follows the first present member. The result may be
        // null when no member is in the run's level, and the tick retries in that case.
        watcher.target = follow != null ? follow : firstMember(run);
        WATCHERS.put(player.getUUID(), watcher);
        // The player is dismounted before switching to spectator mode and teleporting, so no
        // vehicle is carried into the instance.
        player.stopRiding();
        player.setGameMode(GameType.SPECTATOR);
        Vec3 spot = startSpot(run, level, watcher.target);
        LimveldBorder.teleport(player, level, spot.x, spot.y, spot.z, player.getYRot(), 30.0F);
        // The camera is attached only after the full delay, giving the client time to load the
        // teleport destination before the target entity is expected.
        watcher.attachDelay = ATTACH_DELAY;
        run.addWatcher(player);
        String leader = PartyManager.leaderOfRun(run.id())
                .map(id -> name(player.server, id)).orElse("?");
        player.sendSystemMessage(Component.translatable("message.soulleveling.watch.started", leader)
                .withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.translatable("message.soulleveling.watch.help")
                .withStyle(ChatFormatting.GRAY));
        LOGGER.info("SoulLeveling: {} watches expedition {}", player.getGameProfile().getName(), run.id());
        return Optional.empty();
    }

    /** Stops watching and sends the player home. */
    public static Optional<Component> unwatch(ServerPlayer player) {
        // Returns false when the player has no watcher entry, which is reported back as
        // not_watching.
        if (!stop(player, null, true)) {
            return Optional.of(Component.translatable("message.soulleveling.watch.not_watching"));
        }
        player.sendSystemMessage(Component.translatable("message.soulleveling.watch.stopped"));
        return Optional.empty();
    }

    /** Stops watching, if the player watches, with a departure message. */
    public static void stopForDeparture(ServerPlayer player) {
        if (stop(player, null, true)) {
            player.sendSystemMessage(Component.translatable("message.soulleveling.watch.departing"));
        }
    }

    /** Stops watching; {@code returnHome} false leaves the player where they are. */
    private static boolean stop(ServerPlayer player, Expedition ending, boolean returnHome) {
        // The entry is removed first, so a re-entrant call during leaveRun or returnHome finds
        // nothing and returns false.
        Watcher watcher = WATCHERS.remove(player.getUUID());
        if (watcher == null) {
            return false;
        }
        leaveRun(player, watcher, ending);
        LOGGER.info("SoulLeveling: {} stops watching expedition {}",
                player.getGameProfile().getName(), watcher.expedition);
        // Dead players are skipped; onDeath and onLogout pass false anyway. If returnHome fails,
        // the player is still moved out so they are not left as a spectator.
        if (returnHome && player.isAlive() && !PartyTransfer.returnHome(player)) {
            // Fallback: hand them to the world spawn with the default game mode rather than
            // leaving a spectator in the Limveld dimension.
            player.setGameMode(player.server.getDefaultGameType());
            PartyTransfer.sendToWorldSpawn(player);
        }
        return true;
    }

    private static void leaveRun(ServerPlayer player, Watcher watcher, Expedition known) {
        // The camera is reset before leaving, so the client does not stay on a member's view after
        // the watcher is gone.
        if (player.getCamera() != player) {
            player.setCamera(player);
        }
        Expedition run = known != null ? known
                : ExpeditionManager.byId(watcher.expedition).orElse(null);
        // The id comparison covers callers that pass a different run than the watched one. Without
        // a matching run, the client state is cleared directly, because removeWatcher cannot do
        // it.
        if (run == null || !run.id().equals(watcher.expedition)) {
            // The run is not known: clear the client's run and map state directly.
            ExpeditionSyncService.sendInactive(player);
            MapSyncService.clear(player);
        } else {
            run.removeWatcher(player);
        }
    }

    // === camera ===

    /** Steps through the followable members; direction 0 frees the camera. */
    public static Optional<Component> cycle(ServerPlayer player, int direction) {
        Watcher watcher = WATCHERS.get(player.getUUID());
        Optional<Expedition> run = watchedRun(player);
        if (watcher == null || run.isEmpty()) {
            return Optional.of(Component.translatable("message.soulleveling.watch.not_watching"));
        }
        if (direction == 0) {
            free(player, watcher);
            return Optional.empty();
        }
        // Cycling starts from the current target. A null or no-longer-present target starts at the
        // first member, or at the last one for a negative direction.
        UUID next = WatchRules.cycle(followable(run.get()), watcher.target, direction);
        if (next == null) {
            free(player, watcher);
            watcher.wantsFollow = true; // free-roam by necessity; the tick picks a member once one is present
            return Optional.of(Component.translatable("message.soulleveling.watch.alone"));
        }
        follow(player, watcher, next);
        return Optional.empty();
    }

    private static void follow(ServerPlayer player, Watcher watcher, UUID target) {
        // Re-following the same entity that already holds the camera returns early, which avoids a
        // camera reset and re-attach flicker.
        if (target.equals(watcher.target) && watcher.attached != null
                && player.getCamera() == watcher.attached) {
            return; // already attached to that exact entity object
        }
        watcher.target = target;
        watcher.wantsFollow = true;
        // The camera is not set here. Detaching lets the next tick attach through
        // WatchRules.follow, where the distance and move checks apply.
        watcher.attached = null;
        watcher.attachDelay = 0; // attach without waiting
        if (player.getCamera() != player) {
            player.setCamera(player);
        }
    }

    private static void free(ServerPlayer player, Watcher watcher) {
        watcher.target = null;
        watcher.wantsFollow = false;
        watcher.attached = null;
        if (player.getCamera() != player) {
            player.setCamera(player);
        }
    }

    // === per-tick maintenance ===

    public static void tick(MinecraftServer server) {
        if (WATCHERS.isEmpty()) {
            return;
        }
        // The loop iterates over a copy because stop and the player==null branch remove entries
        // from WATCHERS during iteration.
        for (Watcher watcher : List.copyOf(WATCHERS.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(watcher.player);
            Optional<Expedition> run = ExpeditionManager.byId(watcher.expedition);
            // An offline player is dropped without stop(), since there is no player to restore.
            // Their stash handling belongs to onLogout.
            if (player == null) {
                WATCHERS.remove(watcher.player);
                continue;
            }
            if (run.isEmpty() || run.get().isEnded()) {
                stop(player, run.orElse(null), true);
                continue;
            }
            tickCamera(player, watcher, run.get());
        }
    }

    private static void tickCamera(ServerPlayer player, Watcher watcher, Expedition run) {
        ServerLevel level = run.level();
        // Nothing is maintained while the run's level is missing or the watcher is dead. The entry
        // stays and is re-checked on the next tick.
        if (level == null || !player.isAlive()) {
            return;
        }
        // The watcher left the Limveld dimension: stop watching.
        if (!Limveld.is(player.level())) {
            stop(player, run, true);
            return;
        }
        Entity camera = player.getCamera();
        // The camera is no longer on the attached entity: decide why.
        if (watcher.attached != null && camera != watcher.attached) {
            Entity lost = watcher.attached;
            // An entity counts as still available only if it is alive, not removed and in the
            // watcher's level. Otherwise the move is treated as a loss and retried after
            // ATTACH_DELAY.
            boolean attachedAlive = lost.isAlive() && !lost.isRemoved()
                    && lost.level() == player.level();
            watcher.attached = null;
            switch (WatchRules.cameraLeft(attachedAlive, camera == player)) {
                case LOST -> watcher.attachDelay = ATTACH_DELAY;
                case FREED -> {
                    watcher.target = null;
                    watcher.wantsFollow = false;
                }
                case CHOSEN -> watcher.target = null;
            }
        }
        // An entity other than our own body carries the camera: adopt it.
        if (camera != player && watcher.attached == null) {
            watcher.attached = camera;
            watcher.target = camera instanceof ServerPlayer p && run.participant(p.getUUID()).isPresent()
                    ? p.getUUID() : null;
        }
        // No target but following wanted: pick the first present member.
        if (watcher.target == null && watcher.wantsFollow && watcher.attached == null) {
            watcher.target = firstMember(run);
            watcher.attachDelay = ATTACH_DELAY;
        }
        if (watcher.target != null && watcher.attached == null) {
            ServerPlayer followed = player.server.getPlayerList().getPlayer(watcher.target);
            boolean participant = run.participant(watcher.target).isPresent();
            // Eligible means online, alive, in the run's level and inside the instance bounds. An
            // ineligible target gets distance MAX_VALUE but still yields WAIT, because eligibility
            // is checked first.
            boolean eligible = followed != null && followed.isAlive() && followed.level() == level
                    && run.instance().contains(followed.getX(), followed.getZ());
            double distance = !eligible || player.level() != level
                    ? Double.MAX_VALUE : player.distanceTo(followed);
            switch (WatchRules.follow(participant, eligible, distance, watcher.attachDelay)) {
                case ATTACH -> {
                    player.setCamera(followed);
                    watcher.attached = followed;
                    watcher.resendIn = RESEND_DELAY;
                }
                // The countdown only runs while waiting. An ineligible target also lands here, so
                // the delay drains while the target is unavailable.
                case WAIT -> watcher.attachDelay = Math.max(0, watcher.attachDelay - 1);
                // Placed two blocks above the target. The delay is restarted so the client can
                // load the area before the camera attaches.
                case MOVE -> { // too far away: move the watcher to them first
                    LimveldBorder.teleport(player, level, followed.getX(), followed.getY() + 2.0,
                            followed.getZ(), followed.getYRot(), followed.getXRot());
                    watcher.attachDelay = ATTACH_DELAY;
                }
                case NEXT -> { // left the run: take the next followable member instead
                    // The next member after the departed one is chosen. The result may be null
                    // when none is present, and free-roam then takes over on the next tick.
                    watcher.target = WatchRules.cycle(followable(run), watcher.target, 1);
                    watcher.attachDelay = ATTACH_DELAY;
                }
            }
        }
        // The decrement happens only while resendIn is positive, so -1 means nothing is pending.
        // After RESEND_DELAY ticks the camera packet is re-sent once, covering a client that
        // missed the first one while loading.
        if (watcher.resendIn > 0 && --watcher.resendIn == 0) {
            if (watcher.attached != null && player.getCamera() == watcher.attached) {
                // Send the camera packet once more after attaching.
                player.connection.send(new ClientboundSetCameraPacket(watcher.attached));
            }
        }
        // Unless the camera rides a run member, keep the watcher inside the run's area.
        boolean onMemberCamera = watcher.attached instanceof ServerPlayer p
                && (player.getCamera() == p && run.participant(p.getUUID()).isPresent());
        if (!onMemberCamera) {
            leash(player, run, level);
        }
    }

    private static void leash(ServerPlayer player, Expedition run, ServerLevel level) {
        MapInstance instance = run.instance();
        if (instance.map() == null) {
            return;
        }
        // Example: with origin x=1000, a map width of 200 and a margin of 32, the allowed x range
        // is 968 to 1232. Crossing it clamps the watcher back into 1000 to 1200.
        double minX = instance.origin().getX() - MARGIN;
        double maxX = instance.origin().getX() + instance.map().size().getX() + MARGIN;
        double minZ = instance.origin().getZ() - MARGIN;
        double maxZ = instance.origin().getZ() + instance.map().size().getZ() + MARGIN;
        double minY = instance.map().minY() - DEPTH;
        if (WatchRules.outside(player.getX(), player.getY(), player.getZ(), minX, maxX, minZ, maxZ, minY)) {
            // The camera is detached before the teleport, because the body is moved and is no
            // longer meant to be viewed through another entity.
            if (player.getCamera() != player) {
                player.setCamera(player);
            }
            LimveldBorder.teleport(player, level,
                    WatchRules.clamp(player.getX(), minX + MARGIN, maxX - MARGIN),
                    Math.max(player.getY(), instance.map().minY() + 8.0),
                    WatchRules.clamp(player.getZ(), minZ + MARGIN, maxZ - MARGIN),
                    player.getYRot(), player.getXRot());
        }
    }

    private static List<UUID> followable(Expedition run) {
        List<UUID> ids = new ArrayList<>();
        for (Expedition.Participant participant : run.participants()) {
            ServerPlayer p = run.player(participant);
            // A member counts only while online and in the run's level, so dead-dimension or
            // offline members are never cycled to.
            if (p != null && p.level() == run.level()) {
                ids.add(participant.id());
            }
        }
        return ids;
    }

    private static UUID firstMember(Expedition run) {
        List<UUID> members = followable(run);
        return members.isEmpty() ? null : members.get(0);
    }

    /** Where a new watcher is set down: just above the followed member, or otherwise above the
     *  surface at the current circle (or the instance center when the circle lies outside). */
    private static Vec3 startSpot(Expedition run, ServerLevel level, UUID target) {
        ServerPlayer partner = target == null ? null
                : level.getServer().getPlayerList().getPlayer(target);
        if (partner != null && partner.level() == level
                && run.instance().contains(partner.getX(), partner.getZ())) {
            return new Vec3(partner.getX(), partner.getY() + 2.0, partner.getZ());
        }
        RainCircle ring = run.currentCircle();
        // The current circle's center is used only when it lies inside the instance. Otherwise the
        // instance center is used for both coordinates together.
        double x = run.instance().contains(ring.x(), ring.z()) ? ring.x() : run.instance().centerX();
        double z = run.instance().contains(ring.x(), ring.z()) ? ring.z() : run.instance().centerZ();
        // With no surface found within a radius of 16, the fallback height is minY+64, or 100 when
        // the run has no map. The watcher is then set down 12 blocks above that spot.
        BlockPos ground = SafePlacement.findSurfaceSpot(level, x, z, 16)
                .orElse(BlockPos.containing(x, run.map() == null ? 100.0 : run.map().minY() + 64, z));
        return new Vec3(ground.getX() + 0.5, ground.getY() + 12.0, ground.getZ() + 0.5);
    }

    // === run event integration ===

    static void onRunEnded(Expedition run, Expedition.Outcome outcome) {
        for (Watcher watcher : List.copyOf(WATCHERS.values())) {
            if (!watcher.expedition.equals(run.id())) {
                continue;
            }
            ServerPlayer player = run.server().getPlayerList().getPlayer(watcher.player);
            if (player == null) {
                WATCHERS.remove(watcher.player);
                continue;
            }
            // stop receives the ending run directly, because ExpeditionManager may no longer
            // resolve it by id.
            stop(player, run, true);
            player.sendSystemMessage(Component.translatable(
                    "message.soulleveling.watch.run_ended",
                    Component.translatable(outcome.translationKey())));
        }
    }

    /** The run was closed for watching: evict every watcher except admins. */
    public static void onRunClosed(MinecraftServer server, UUID expeditionId) {
        for (Watcher watcher : List.copyOf(WATCHERS.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(watcher.player);
            // Offline watchers are skipped here and not removed; the next tick removes them.
            // Admins keep watching a closed run, matching the admin bypass in WatchRules.check.
            if (player == null || !watcher.expedition.equals(expeditionId)
                    || SoulPermissions.has(player, SoulPermissions.ADMIN)) {
                continue;
            }
            stop(player, null, true);
            player.sendSystemMessage(Component.translatable("message.soulleveling.watch.closed"));
        }
    }

    /** A followed player leaves the dimension: put the cameras of their watchers back on themselves. */
    static void onLeavingDimension(ServerPlayer player) {
        if (WATCHERS.isEmpty()) {
            return;
        }
        // This iterates the live map without a copy. That is safe only because the loop body only
        // resets cameras and never adds or removes entries.
        for (Watcher watcher : WATCHERS.values()) {
            if (watcher.attached != player) {
                continue;
            }
            ServerPlayer watch = player.server.getPlayerList().getPlayer(watcher.player);
            if (watch != null && watch.getCamera() == player) {
                watch.setCamera(watch); // back onto their own body; the tick re-attaches
            }
        }
    }

    // === player events ===

    public static void onLogout(ServerPlayer player) {
        // Logout and death stop watching without returning home, so no teleport is attempted on a
        // player who is leaving or dead.
        stop(player, null, false);
    }

    public static void onDeath(ServerPlayer player) {
        stop(player, null, false);
    }

    /** True, with an actionbar note, when the teleport target lies outside the player's
     *  watched or own run. */
    public static boolean refusesTeleport(ServerPlayer player, Entity destination) {
        // A watched run takes precedence over the player's own run. Players in neither are never
        // refused.
        Optional<Expedition> run = watchedRun(player).or(() -> ExpeditionManager.of(player));
        if (run.isEmpty()) {
            return false;
        }
        // Destination missing, in another level or outside the run's instance.
        boolean same = destination != null && destination.level() == player.level()
                && run.get().instance().contains(destination.getX(), destination.getZ());
        if (!same) {
            player.displayClientMessage(Component.translatable(
                    "message.soulleveling.watch.no_teleport"), true);
        }
        return !same;
    }

    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        Watcher watcher = WATCHERS.get(player.getUUID());
        if (watcher == null || !SoulLevelConfig.WATCHER_CHAT_ISOLATED.get()) {
            return;
        }
        // The event is cancelled only while isolation is on and the sender is a watcher. The
        // sender also receives their own line, because they are in WATCHERS.
        event.setCanceled(true);
        Component line = Component.translatable("chat.soulleveling.watcher",
                player.getDisplayName(), event.getMessage()).withStyle(ChatFormatting.GRAY);
        for (Watcher w : WATCHERS.values()) {
            ServerPlayer ear = w.expedition.equals(watcher.expedition)
                    ? player.server.getPlayerList().getPlayer(w.player) : null;
            if (ear != null) {
                ear.sendSystemMessage(line);
            }
        }
        // The raw text is logged because isolated watcher chat does not reach the normal chat log.
        LOGGER.info("[watchers of {}] <{}> {}", watcher.expedition,
                player.getGameProfile().getName(), event.getRawText());
    }

    public static void clearAll() {
        WATCHERS.clear();
    }

    private static String name(MinecraftServer server, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        // An offline player with no profile cache, or with no cached entry, is shown as "?".
        return server.getProfileCache() == null ? "?"
                : server.getProfileCache().get(id).map(GameProfile::getName).orElse("?");
    }
}
