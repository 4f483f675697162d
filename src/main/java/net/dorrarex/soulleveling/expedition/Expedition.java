/*
 * Runs one Limveld expedition from enrolment to teardown, one server tick at a time through
 * tick(). Each tick routes to a single stage: the world build and class selection while preparing,
 * the hawk landing, or the outcome pause. Only when none of these applies does the day loop run,
 * where phase timers step through two exploration and closing-rain cycles, each ending in a night
 * boss, then the preparation and the Nightlord. Participant records, keyed by uuid in join order,
 * hold each traveller's counters and their landing, death, idle and reconnect state; watchers only
 * receive syncs. Outside callers report deaths, respawns, dismounts and disconnects through the
 * package-private hooks, which change the same state the tick reads.
 */
package net.dorrarex.soulleveling.expedition;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.content.ClassDef;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.KitDef;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.death.LostSoulManager;
import net.dorrarex.soulleveling.entity.SpiritHawk;
import net.dorrarex.soulleveling.event.PlayerDataEventHandler;
import net.dorrarex.soulleveling.expedition.flight.GlideModel;
import net.dorrarex.soulleveling.expedition.flight.HawkPath;
import net.dorrarex.soulleveling.expedition.flight.HawkRoutes;
import net.dorrarex.soulleveling.flask.FlaskService;
import net.dorrarex.soulleveling.flask.FlaskState;
import net.dorrarex.soulleveling.hero.ClassCatalog;
import net.dorrarex.soulleveling.hero.ClassSelection;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.instance.InstanceManager;
import net.dorrarex.soulleveling.instance.JobScheduler;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.dorrarex.soulleveling.layout.CirclePlanner;
import net.dorrarex.soulleveling.layout.LayoutPlanner;
import net.dorrarex.soulleveling.layout.RunLayout;
import net.dorrarex.soulleveling.network.ExpeditionSyncService;
import net.dorrarex.soulleveling.network.MapSyncService;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;
import net.dorrarex.soulleveling.network.s2c.ClassSelectStatePayload;
import net.dorrarex.soulleveling.network.s2c.FlightCuePayload;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;
import net.dorrarex.soulleveling.network.s2c.RunSummaryPayload;
import net.dorrarex.soulleveling.perk.RunPerks;
import net.dorrarex.soulleveling.run.LocationInstance;
import net.dorrarex.soulleveling.run.RunBuilder;
import net.dorrarex.soulleveling.run.RunState;
import net.dorrarex.soulleveling.service.PlayerAttributeService;
import net.dorrarex.soulleveling.util.SafePlacement;

import org.slf4j.Logger;

/**
 * One expedition run in a Limveld instance: class selection while the run world is built,
 * the hawk landing, two days of exploration and closing rain with a night boss each,
 * a preparation phase and the Nightlord fight.
 */
public final class Expedition {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Ticks per second. Every seconds-based config value, deadline and HUD countdown is converted
     * through this, so 30 configured seconds become 600 ticks.
     */
    private static final int SECOND = 20;
    /** Horizontal distance past the arena edge beyond which a fallen spectator is carried back. */
    private static final double FALLEN_LEASH = 32.0D;

    /** Hawk flight: ticks after the landing starts before everyone boards. */
    private static final int BOARD_DELAY = 12;

    /** Limveld's clock: the day time set for morning and for midnight. */
    private static final long MORNING = 1000L;
    /**
     * Both are offsets within the 24000-tick Minecraft day. setTime always moves the clock forward
     * to the next time it reaches one of them.
     */
    private static final long MIDNIGHT = 18000L;

    /**
     * The ordinal is sent in the run summary payload, so reordering these constants changes what
     * clients receive.
     */
    public enum Outcome {
        VICTORY, DEFEAT, ABANDONED, CANCELLED;

        /** Lang key of the outcome's name. */
        public String translationKey() {
            // The key is built from the lower-cased constant name, so DEFEAT gives
            // "expedition.soulleveling.outcome.defeat".
            return "expedition.soulleveling.outcome." + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /** How a departed traveller died, decided once they respawn. */
    public enum DeathKind {
        /**
         * No death is pending. It is the start value, it is restored each time a respawn consumes
         * the kind, and it is set for deaths during the landing.
         */
        NONE,
        /** Died outside a boss fight. */
        DAY,
        /** Died during a boss fight: spends a revive, or they fall. */
        BOSS
    }

    /** Where this traveller is in the hawk landing. */
    public enum Airborne {
        /** Not part of a landing yet. */
        NONE,
        /** Riding a spirit hawk. */
        RIDING,
        /** Dismounted and gliding down. */
        GLIDING,
        /** Finished the landing. */
        LANDED
    }

    /** One traveller's place within the expedition. */
    public static final class Participant {
        private final UUID id;
        /** Id of the game mode they had on entry, restored on release. */
        private final int returnGameMode;
        /**
         * Set once the traveller has been placed in Limveld by walking in, boarding a hawk or
         * gliding. It gates rain damage, map state and reconnect holds. On respawn, a traveller
         * who has not departed is sent in rather than revived.
         */
        private boolean departed;
        /** Hawk-flight state. */
        private Airborne airborne = Airborne.NONE;
        /** The ground this traveller's hawk flies to; where a glide puts them down. */
        private net.minecraft.core.BlockPos plannedLanding;
        /**
         * Set when a boss-fight death finds no revives left, and cleared for everyone when a boss
         * dies. While every participant is fallen during a boss fight, the run is lost.
         */
        private boolean fallen;
        /** Outside the circle this second: {@link SoulNotificationType#OUTSIDE_CIRCLE} fires on the rising edge only. */
        private boolean outsideCircle;
        /**
         * Reset at each night boss and at the Nightlord. Only a solo party gets the configured
         * count; larger parties get 0, so any boss-fight death makes them fall.
         */
        private int revivesLeft;
        private int kills;
        /** Damage dealt this expedition; feeds the run summary. */
        private double damage;
        /** Times knocked down this expedition; feeds the run summary. */
        private int downs;
        /** Deaths this expedition; feeds the run summary. */
        private int deaths;
        /** Souls earned this expedition; feeds the run summary. */
        private long soulsEarned;
        /** Highest level this traveller reached; recorded every second. */
        private int maxLevel = 1;
        /** The last Site of Grace they rested at, or the one lit after a boss. */
        private net.minecraft.core.BlockPos lastGrace;
        /** Cause of this traveller's death, decided in {@code onPlayerDeath}, consumed on respawn. */
        private DeathKind pendingDeath = DeathKind.NONE;
        /** The class picked during preparation, or null. */
        private ResourceLocation chosenClass;
        /** Hero state for the chosen class, set by the hero service. */
        private net.dorrarex.soulleveling.hero.HeroState hero;
        /** Flask charges for this expedition. */
        private final FlaskState flask = new FlaskState(SoulLevelConfig.FLASK_CHARGES.get());
        /** Perks gained this run. */
        private final RunPerks perks = new RunPerks();
        /** Expedition tick at which the reconnect hold runs out, or -1 while connected. */
        private int offlineUntil = -1;
        /** Where they stood and looked last second, for the idle check. */
        private double idleX, idleY, idleZ;
        private float idleYaw, idlePitch;
        /**
         * Consecutive once-per-second checks without movement. Any movement, falling, death,
         * knockdown or reconnect resets it to 0.
         */
        private int idleSeconds;

        /**
         * Records are only created by addParticipant, which stores the game mode the player had
         * before anything changed.
         */
        private Participant(UUID id, int returnGameMode) {
            this.id = id;
            this.returnGameMode = returnGameMode;
        }

        public UUID id() { return id; }

        /**
         * offlineUntil is -1 while the traveller is connected, so any non-negative value means a
         * reconnect hold is running.
         */
        public boolean isOffline() { return offlineUntil >= 0; }
        public boolean isFallen() { return fallen; }

        /** Riding a hawk or gliding down. */
        public boolean isAirborne() {
            // NONE and LANDED both count as grounded. NONE means the traveller was never part of a
            // landing.
            return airborne == Airborne.RIDING || airborne == Airborne.GLIDING;
        }

        public int revivesLeft() { return revivesLeft; }
        public int kills() { return kills; }
        public double damage() { return damage; }
        public int downs() { return downs; }
        public int deaths() { return deaths; }
        public long soulsEarned() { return soulsEarned; }
        public int maxLevel() { return maxLevel; }
        public boolean departed() { return departed; }
        /** The class they picked, or empty. */
        public java.util.Optional<ResourceLocation> chosenClass() {
            return java.util.Optional.ofNullable(chosenClass);
        }

        /** Hero state for the chosen class, or null. */
        public net.dorrarex.soulleveling.hero.HeroState hero() { return hero; }

        public void setHero(net.dorrarex.soulleveling.hero.HeroState hero) {
            this.hero = hero;
        }

        /** Flask charges this run. */
        public FlaskState flask() { return flask; }

        /** Perks gained this expedition. */
        public RunPerks perks() { return perks; }

        GameType returnGameType() {
            // A negative stored id falls back to survival; any other id is resolved through
            // GameType.byId.
            return returnGameMode >= 0 ? GameType.byId(returnGameMode) : GameType.SURVIVAL;
        }
    }

    private final UUID id;
    private final MinecraftServer server;
    private final MapInstance instance;
    /**
     * Feeds the layout plan and is shown in the run summary next to the map id, so a run can be
     * identified.
     */
    private final long seed;
    /**
     * Derived from the scrambled complement of the seed rather than the seed itself. Every random
     * choice of the run draws from it, so the same seed and the same order of calls give the same
     * picks.
     */
    private final RandomSource random;

    /**
     * Insertion order matters: it fixes departure spots, which hawk leg each rider takes, and the
     * order of every audience list.
     */
    private final Map<UUID, Participant> participants = new LinkedHashMap<>();
    /**
     * Spectators by uuid. They get syncs, the boss bar, the clock and the map, but never take
     * part. Offline watchers stay in the set and are skipped when players are looked up.
     */
    private final Set<UUID> watchers = new LinkedHashSet<>();
    /** Entities this expedition spawned, by uuid. */
    private final Set<UUID> creatures = new HashSet<>();

    /**
     * map, content and layout stay null until startRunBuild runs. Everything after preparation
     * reads them.
     */
    private MapDef map;
    private SoulContent content;
    private RunLayout layout;
    /**
     * Replaced by the built state in onRunBuilt. Until then the empty state answers syncs and map
     * queries during preparation.
     */
    private RunState run = new RunState();
    private RunBuilder builder;
    /**
     * True until the world is built and every class is locked. While it is set, tick runs only
     * tickPreparing.
     */
    private boolean preparing = true;
    /**
     * Ranges from 0 to 1 for the waiting screen. The first 85% tracks instance generation and the
     * last 15% the run builder.
     */
    private float progress;

    /** Classes on offer and the selection in progress; the selection stays null until classes are offered. */
    private List<ClassDef> offeredClasses = List.of();
    /**
     * Stays null when no classes are registered. Preparation then ends as soon as the run is
     * ready, without waiting for picks.
     */
    private ClassSelection selection;
    /** Set once the run world has been built. */
    private boolean runReady;

    /** Hawk flight: whether the landing runs, its tick count and its deadline. */
    private boolean landing;
    private int landingTicks;
    /**
     * Set in boardAll once the longest flight is known. tickLanding compares landingTicks against
     * it.
     */
    private int landingDeadline;
    /** The planned hawk routes, one leg per rider. */
    private List<HawkRoutes.Leg> legs = List.of();

    /**
     * Incremented at the start of each tick, after the abandon check. Class-selection deadlines,
     * reconnect holds, per-second work and the summary's elapsed time all read it.
     */
    private int ticks;
    /** -1 until the expedition first sets the time of day. */
    private long clock = -1L;
    /**
     * Stays 0 until the first beginDay. It is 1 and 2 for the two nights and 3 for the preparation
     * and the Nightlord.
     */
    private int day;
    private ExpeditionPhase phase = ExpeditionPhase.EXPLORATION_ONE;
    private int phaseTicks;
    /**
     * Kept at least 1 by enterPhase, so currentCircle never divides by zero.
     */
    private int phaseDuration = 1;
    /**
     * A unit circle at the origin until startRunBuild places the real one. The other circles share
     * this object until their phase is planned.
     */
    private RainCircle outerCircle = new RainCircle(0.0D, 0.0D, 1.0D);
    private RainCircle phaseFrom = outerCircle;
    private RainCircle phaseTo = outerCircle;
    private RainCircle midCircle = outerCircle;
    private RainCircle finalCircle = outerCircle;
    /** The Nightlord's arena. */
    private RainCircle nightlordCircle = outerCircle;

    /**
     * Only the night boss or the Nightlord. Guardian bosses spawned through spawnGuardianBoss are
     * not tracked here.
     */
    private UUID bossId;
    private BossDef bossDef;
    private Component bossName = Component.empty();
    private ServerBossEvent bossBar;
    /**
     * Refreshed every tick while the boss lives, so a boss that vanishes can be respawned with the
     * health it had.
     */
    private float lastBossHealth;
    /** Consecutive ticks the boss entity could not be found; it is respawned after 100. */
    private int bossMissingTicks;
    /**
     * A flag rather than a direct call. onBossDeath, skipPhase and a failed spawn set it, and the
     * next tick handles the defeat before any phase timer moves.
     */
    private boolean bossDefeated;
    /** Where the current boss died, used for its grace and reward. */
    private BlockPos bossDeathPos;

    private boolean ended;
    /** The outcome being shown before the expedition ends, or null. */
    private Outcome concluded;
    /**
     * Counts down one per tick during the outcome pause. When it reaches 0, the expedition ends
     * with the concluded outcome.
     */
    private int concludeTicks;

    /** Knocked-down players and their raises. */
    private final Knockdowns knockdowns;

    /**
     * Nothing is planned here. The map, content and layout are read only once the instance is
     * ready for this expedition.
     */
    Expedition(MinecraftServer server, UUID id, MapInstance instance, long seed) {
        this.server = server;
        this.id = id;
        this.instance = instance;
        this.seed = seed;
        // The random source is seeded from the bit-flipped seed; see the field comment.
        this.random = RandomSource.create(LayoutPlanner.scramble(~seed));
        this.knockdowns = new Knockdowns(server);
    }

    public UUID id() { return id; }
    /**
     * Always the one Limveld dimension. Separate runs differ by instance placement, not by level.
     */
    public ResourceKey<Level> dimension() { return Limveld.DIMENSION; }
    public MapInstance instance() { return instance; }
    public MapDef map() { return map; }
    public long seed() { return seed; }
    public RunState run() { return run; }
    public boolean isPreparing() { return preparing; }
    public float preparationProgress() { return progress; }

    /** Whether the hawk landing is in progress. */
    public boolean isLanding() { return landing; }

    /** Participants who finished the landing. */
    public int landedCount() {
        // Travellers placed without a hawk are set to LANDED by depart, so they count here too.
        int landed = 0;
        for (Participant participant : participants.values()) {
            if (participant.airborne == Airborne.LANDED) landed++;
        }
        return landed;
    }

    /** The current day number. */
    public int day() { return day; }

    public ExpeditionPhase phase() { return phase; }
    public int phaseTicks() { return phaseTicks; }
    public int phaseDuration() { return phaseDuration; }
    public RainCircle phaseFrom() { return phaseFrom; }
    /** Boss phases hold this circle; its centre is the arena for that night. */
    public RainCircle phaseTo() { return phaseTo; }

    /** An outcome is decided and being shown. */
    public boolean isConcluding() { return concluded != null; }

    public Outcome concludedOutcome() { return concluded; }

    /** Remaining result pause, rounded up for the HUD. */
    public int conclusionSeconds() {
        // concludeTicks is rounded up to whole seconds, so 41 ticks show as 3 and 40 ticks as 2.
        return concluded == null ? 0 : Mth.positiveCeilDiv(Math.max(0, concludeTicks), SECOND);
    }
    public boolean isEnded() { return ended; }
    /**
     * A null bossId matches nothing, so no entity counts as the boss between nights.
     */
    public boolean isBoss(UUID entityId) { return bossId != null && bossId.equals(entityId); }

    /**
     * A read-only view of the live map, so it reflects later joins and removals.
     */
    public Collection<Participant> participants() { return Collections.unmodifiableCollection(participants.values()); }
    public Optional<Participant> participant(UUID player) { return Optional.ofNullable(participants.get(player)); }

    /**
     * Counts every record that has not fallen, including offline and knocked-down travellers.
     */
    public int standingCount() {
        int standing = 0;
        for (Participant participant : participants.values()) {
            if (!participant.fallen) {
                standing++;
            }
        }
        return standing;
    }

    /** The safe circle at this instant, interpolated while the rain closes in. */
    public RainCircle currentCircle() {
        if (!phase.isShrinking()) {
            return phaseTo;
        }
        // Interpolates by the share of the phase elapsed, so at 300 of 600 ticks the circle is
        // halfway from phaseFrom to phaseTo.
        return phaseFrom.lerp(phaseTo, (double) phaseTicks / (double) phaseDuration);
    }

    /** Whole seconds left in a timed phase, for the HUD; 0 otherwise. */
    public int remainingSeconds() {
        // Rounded up, so 10 ticks left in a 600-tick phase still show 1 second. Untimed phases
        // show 0.
        return phase.isTimed() ? Mth.positiveCeilDiv(Math.max(0, phaseDuration - phaseTicks), SECOND) : 0;
    }

    ServerLevel level() {
        // May return null when Limveld is not loaded; tick treats that as an abandoned run.
        return Limveld.level(server);
    }

    MinecraftServer server() { return server; }

    public ServerPlayer player(Participant participant) {
        // Null while the traveller is offline. Most loops here skip such participants rather than
        // drop them.
        return server.getPlayerList().getPlayer(participant.id);
    }

    public RandomSource random() { return random; }

    /** Mark an entity as spawned by this expedition. */
    void track(Entity entity) {
        creatures.add(entity.getUUID());
    }

    /**
     * The live set, not a copy, so callers can add and remove uuids directly.
     */
    Set<UUID> creatures() { return creatures; }

    public int watcherCount() { return watchers.size(); }

    /** Online spectators, in the order they joined. */
    public List<ServerPlayer> watcherPlayers() {
        // Watchers who are offline are left out of the list but kept in the set, so they are
        // served again when they come back.
        List<ServerPlayer> players = new ArrayList<>(watchers.size());
        for (UUID watcher : watchers) {
            ServerPlayer player = server.getPlayerList().getPlayer(watcher);
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    /** Spectators get the boss bar, the clock and the map. */
    void addWatcher(ServerPlayer player) {
        // The uuid is recorded first, so the sync below includes the new watcher and sends them
        // their first expedition state.
        this.watchers.add(player.getUUID());
        if (this.bossBar != null) {
            this.bossBar.addPlayer(player);
        }
        final ServerLevel level = this.level();
        // The clock is sent only when the level is loaded and the expedition controls the time of
        // day.
        if (level != null) {
            this.sendClock(level);
        }
        // The map is sent only once the instance has a map. A null participant asks for the shared
        // view that every spectator gets.
        if (this.instance.map() != null) {
            MapSyncService.sendLayout(player, this.instance);
            MapSyncService.sendState(player,
                    MapSyncService.stateFor(MapSyncService.points(this.run), MapSyncService.party(this), this.run, null));
        }
        this.sync();
    }

    /** Undo {@link #addWatcher}; does nothing for a player who isn't watching. */
    void removeWatcher(ServerPlayer player) {
        // A player who was not watching is left untouched, so nothing is cleared on their client.
        if (!this.watchers.remove(player.getUUID())) {
            return;
        }
        if (this.bossBar != null) {
            this.bossBar.removePlayer(player);
        }
        // Clears what the run's viewer tracking and the client-side expedition and map screens
        // hold for this spectator.
        this.run.removeViewer(player);
        ExpeditionSyncService.sendInactive(player);
        MapSyncService.clear(player);
        // After the end there is nothing left to sync.
        if (!this.ended) {
            this.sync();
        }
    }

    /** Everyone who should see a notification: travellers first, then spectators. */
    private List<ServerPlayer> audience() {
        // Travellers come first, then spectators. Offline travellers are left out.
        final List<ServerPlayer> all = new ArrayList<>(this.participants.size() + this.watchers.size());
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player != null) {
                all.add(player);
            }
        }
        all.addAll(this.watcherPlayers());
        return all;
    }

    /**
     * Enrol a player: record their game mode, start the expedition on their data, restore them
     * and offer them the classes.
     */
    void addParticipant(ServerPlayer player) {
        // Read before anything else changes the game mode, so release can hand back the mode the
        // player really had.
        final int returnMode = player.gameMode.getGameModeForPlayer().getId();
        final Participant participant = new Participant(player.getUUID(), returnMode);
        this.participants.put(participant.id, participant);

        // Clears any lost souls the player left before enrolling.
        LostSoulManager.removeForOwner(this.server, player.getUUID());
        // The player's persistent data records the expedition id and the return mode.
        player.setData(ModAttachments.SOUL_PLAYER_DATA,
                player.getData(ModAttachments.SOUL_PLAYER_DATA).startExpedition(this.id, returnMode));
        PlayerDataEventHandler.clearTransient(player);

        // Level attributes are applied before restore, so full health is set against the new
        // maximum.
        PlayerAttributeService.applyLevelAttributes(player);
        restore(player);
        net.dorrarex.soulleveling.network.SoulDataSyncService.syncToPlayer(player);

        // Classes are offered last, once the player's data and attributes are in place.
        this.offerClasses(player);
    }

    /**
     * The first entrant opens the class selection; everyone who arrives later joins it.
     * Once everyone has locked in, the wait ends.
     */
    private void offerClasses(ServerPlayer player) {
        // The first entrant opens the selection and fixes its deadline; later entrants join the
        // same countdown.
        if (this.selection == null) {
            this.offeredClasses = ContentRegistry.get().classes();
            if (this.offeredClasses.isEmpty()) {
                // The selection stays null in this case, so preparation does not wait for picks.
                return; // no classes loaded
            }
            // The deadline is an absolute expedition tick: entering at tick 40 with 30 configured
            // seconds gives 40 + 600 = 640.
            this.selection = new ClassSelection(this.ticks
                    + SoulLevelConfig.CLASS_SELECT_SECONDS.get() * SECOND);
        }
        this.selection.add(player.getUUID());

        final String last = player.getData(ModAttachments.PREFERRED_CLASS);
        // The last class the player used is highlighted only while it is still on offer; otherwise
        // nothing is highlighted.
        final String highlight = this.offeredClass(last).isPresent() ? last : "";
        PacketDistributor.sendToPlayer(player, ClassCatalog.payload(this.offeredClasses, ContentRegistry.get(), highlight));
        // Every party member receives the roster, which now includes the newcomer.
        this.syncSelection();
    }

    private Optional<ClassDef> offeredClass(String id) {
        // Matches on the string form of the class id, the same form clients send and
        // PREFERRED_CLASS stores.
        return this.offeredClasses.stream().filter(def -> def.id().toString().equals(id)).findFirst();
    }

    /** Lock in this player's class. Everyone in the party sees the pick. */
    public boolean chooseClass(ServerPlayer player, String classId) {
        final Participant participant = this.participants.get(player.getUUID());
        final Optional<ClassDef> def = this.offeredClass(classId);
        // A pick is refused for unknown players, after preparation, without an open selection, for
        // a class not on offer, or when the selection refuses the lock.
        if (participant == null || !this.preparing || this.selection == null || def.isEmpty()
                || !this.selection.lock(player.getUUID(), classId)) {
            return false;
        }
        participant.chosenClass = def.get().id();
        // Saved as the player's preferred class, so the next expedition highlights it and an
        // expired countdown can fall back to it.
        player.setData(ModAttachments.PREFERRED_CLASS, classId);
        this.syncSelection();
        return true;
    }

    /** Force a class on a player; applied at once if they have already departed. */
    public void setClass(ServerPlayer player, ClassDef def) {
        // Unlike chooseClass, this works in any stage and accepts classes outside the registry
        // list.
        final Participant participant = this.participants.get(player.getUUID());
        if (participant == null) {
            return;
        }
        participant.chosenClass = def.id();
        // The offer list is widened so classOf and offeredClass accept the forced class. It is
        // rebuilt as a new immutable list rather than changed in place.
        if (!this.offeredClasses.contains(def)) {
            final List<ClassDef> widened = new ArrayList<>(this.offeredClasses);
            widened.add(def);
            this.offeredClasses = List.copyOf(widened);
        }
        if (this.preparing) {
            if (this.selection == null) {
                // Created with its deadline at the current tick, so the countdown counts as
                // expired at once.
                this.selection = new ClassSelection(this.ticks);
            }
            this.selection.force(player.getUUID(), def.id().toString());
            this.syncSelection();
        } else if (participant.departed) {
            HeroService.apply(player, participant, def);
        }
    }

    /** The countdown ran out: everyone who didn't choose gets a class assigned. */
    private void resolveSelection() {
        // Nothing to do when there is no selection or everyone has already locked in.
        if (this.selection == null || this.selection.allLocked()) {
            return;
        }
        final List<String> ids = this.offeredClasses.stream()
                .map(def -> def.id().toString())
                .toList();
        // Offline players give no preference. The fallback draws from a Random seeded by the run's
        // random, so the assignment depends on the expedition seed.
        final Map<UUID, String> assigned = this.selection.resolveMissing(
                id -> {
                    final ServerPlayer player = this.server.getPlayerList().getPlayer(id);
                    return player == null ? java.util.Optional.empty() : java.util.Optional.of(player.getData(ModAttachments.PREFERRED_CLASS));
                },
                ids, new java.util.Random(this.random.nextLong()));
        assigned.forEach((playerId, classId) -> {
            final Participant participant = this.participants.get(playerId);
            final ServerPlayer player = this.server.getPlayerList().getPlayer(playerId);
            final Optional<ClassDef> def = this.offeredClass(classId);
            // The participant and the player are checked apart, so an offline participant still
            // gets their class recorded even though no message can reach them.
            if (participant != null) {
                def.ifPresent(chosen -> participant.chosenClass = chosen.id());
            }
            if (player != null && def.isPresent()) {
                player.setData(ModAttachments.PREFERRED_CLASS, classId);
                player.displayClientMessage(
                        Component.translatable("message.soulleveling.class.assigned", def.get().displayName()), true);
            }
        });
        this.syncSelection();
    }

    /** Push the roster and remaining time to the whole party; closed once everyone has locked. */
    private void syncSelection() {
        if (this.selection == null) {
            return;
        }
        // The screen stays open only while preparing and while someone is still unlocked. The
        // final sync after setting out sends it closed.
        final boolean open = this.preparing && !this.selection.allLocked();
        final List<ClassSelectStatePayload.Pick> picks = new ArrayList<>();
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            // Offline members appear as "?", and members without a pick show an empty string.
            final String name = player != null ? player.getGameProfile().getName() : "?";
            picks.add(new ClassSelectStatePayload.Pick(participant.id, name, this.selection.pick(participant.id).orElse("")));
        }
        // The remaining time is computed from the current expedition tick at send time.
        final ClassSelectStatePayload payload = new ClassSelectStatePayload(open, this.selection.secondsLeft(this.ticks, SECOND), picks);
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player != null) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /** Locked-of-total, for the waiting screen. */
    public int[] classPicks() {
        // Returns null outside an open preparation, which the waiting screen can take as nothing
        // to show.
        return this.selection == null || !this.preparing ? null : new int[] {this.selection.lockedCount(), this.selection.size()};
    }

    /** The class a participant chose, if it is on offer. */
    private Optional<ClassDef> classOf(Participant participant) {
        // A class that is no longer offered gives empty, so no hero is applied for it.
        return participant.chosenClass == null ? Optional.empty() : this.offeredClass(participant.chosenClass.toString());
    }

    private Optional<KitDef> kitFor(Participant participant) {
        final Optional<ClassDef> def = this.classOf(participant);
        // A chosen class names its equipment; a missing class-linked kit degrades to a draw so
        // a content typo cannot leave a party weaponless.
        if (def.isPresent() && def.get().kit().isPresent()) {
            final Optional<KitDef> pinned = this.content.kit(def.get().kit().get());
            if (pinned.isPresent()) {
                return pinned;
            }
            LOGGER.warn("SoulLeveling: class {} names a missing kit {}", def.get().id(), def.get().kit().get());
        }
        // Each draw takes one value from the run's random to seed a fresh Random, so the kit
        // sequence follows the seed and the order of departures.
        return this.content.pickKit(new Random(this.random.nextLong()));
    }

    /** Apply a traveller's class at departure, if they have one. */
    private void applyClass(ServerPlayer player, Participant participant) {
        // Travellers without a class, or whose class is no longer offered, depart without hero
        // state.
        this.classOf(participant).ifPresent(def -> HeroService.apply(player, participant, def));
    }

    /**
     * Runs each tick while preparing: build the run once the instance is ready, track progress,
     * expire the class countdown, and set out once the world is built and every class is locked.
     */
    private void tickPreparing() {
        if (this.builder == null) {
            // The run build starts only once the instance is ready for this expedition; until then
            // the instance is still generating.
            if (this.instance.isReadyFor(this.id)) {
                this.startRunBuild();
            } else if (!this.id.equals(this.instance.owner())) {
                // The instance belongs to someone else; this expedition cannot start.
                ExpeditionManager.end(this, Outcome.CANCELLED);
                return;
            }
        }
        // Worked values: instance progress 0.5 before the build gives 0.425, and builder progress
        // 0.4 gives 0.85 + 0.06 = 0.91.
        if (!this.runReady) {
            this.progress = this.builder == null
                    ? this.instance.progress() * 0.85F
                    : 0.85F + this.builder.progress() * 0.15F;
        }
        // Players who never picked get a class when the countdown runs out, which lets the check
        // below pass.
        if (this.selection != null && !this.selection.allLocked() && this.selection.expired(this.ticks)) {
            this.resolveSelection();
        }
        // Both conditions are needed: a built world with unlocked players keeps waiting, and
        // locked players keep waiting for the world.
        if (this.runReady && (this.selection == null || this.selection.allLocked())) {
            this.preparing = false;
            // Sent after preparing is cleared, so clients get the screen in its closed state.
            this.syncSelection();
            this.setOut(this.level());
            return;
        }
        // Sent once a second rather than every tick, to keep the waiting screen live at low cost.
        if (this.ticks % SECOND == 0) {
            this.sync();
            this.syncSelection();      // keep the waiting screen live
        }
    }

    /**
     * Reads the map and content, plans the layout from the seed, places the outer rain circle, and
     * hands the world build to the job scheduler with onRunBuilt as its callback.
     */
    private void startRunBuild() {
        this.map = this.instance.map();
        this.content = ContentRegistry.get();
        // The layout depends only on the planner input for this map and the seed, so the same seed
        // and map plan the same layout.
        this.layout = LayoutPlanner.plan(this.content.plannerInput(this.map), this.seed);
        LOGGER.info("SoulLeveling: expedition {} on {} (Limveld #{}): {}",
                this.id, this.map.id(), this.instance.index(), this.layout.describe());

        // The rain starts at the map's outer radius.
        this.outerCircle = new RainCircle(this.instance.centerX(), this.instance.centerZ(), this.map.outerRadius());
        // Both ends of the first phase are the outer circle, so the first exploration does not
        // shrink.
        this.phaseFrom = this.outerCircle;
        this.phaseTo = this.outerCircle;

        this.builder = new RunBuilder(this.level(), this.instance, this.layout, this.content, this::onRunBuilt);
        JobScheduler.submit(this.builder, true);
    }

    /**
     * Called when the run builder finishes, with the built state and whether the build succeeded.
     */
    private void onRunBuilt(RunState built, boolean success) {
        // A build that finishes after the expedition ended is ignored.
        if (this.ended) {
            return;
        }
        if (!success) {
            ExpeditionManager.end(this, Outcome.CANCELLED);
            return;
        }
        this.run = built;
        this.runReady = true;
        this.progress = 1.0F;
        // The preparation tick notices runReady and sets out once the class selection allows.
        this.sync();
    }

    /**
     * Departure happens either as a hawk landing, which starts the day when every rider is down,
     * or by placing everyone at once and starting the day at once.
     */
    private void setOut(ServerLevel level) {
        if (SoulLevelConfig.HAWK_FLIGHT.get()) {
            this.startLanding(level);
            return; // begin() runs when the landing finishes
        }
        int index = 0;
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            // Offline or dead travellers are skipped. They are sent in later when they respawn,
            // because they have not departed.
            if (player == null || !player.isAlive()) {
                continue;
            }
            // The index only advances for players who actually depart, so the spots fill the grid
            // without gaps.
            this.depart(player, participant, level, index++);
        }
        this.begin(level);
    }

    /**
     * Walks a traveller straight in: a grid spot next to the landing mark, their kit, their class,
     * and the map layout.
     */
    private void depart(ServerPlayer player, Participant participant, ServerLevel level, int index) {
        final BlockPos mark = this.landingPos(level);
        // A grid three wide with 2-block spacing: index 0 gives (-2,0,0), 1 gives (0,0,0), 2 gives
        // (2,0,0), and 3 starts the next row at (-2,0,2).
        final BlockPos spot = mark.offset(index % 3 * 2 - 2, 0, index / 3 * 2);
        PartyTransfer.depart(player, level, spot, this.kitFor(participant));
        participant.departed = true;
        this.applyClass(player, participant);
        // Without a hawk, they count as landed at once.
        participant.airborne = Airborne.LANDED;
        MapSyncService.sendLayout(player, this.instance);
    }

    /**
     * Start the hawk landing: plan one route per rider, load the terrain under it and cue the
     * clients; boarding follows {@link #BOARD_DELAY} ticks later.
     */
    private void startLanding(ServerLevel level) {
        this.landing = true;
        this.landingTicks = 0;
        // Only living, online travellers get a route.
        int riders = 0;
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player != null && player.isAlive()) {
                riders++;
            }
        }
        // At least one leg is planned even with no riders, so later boarding and departGliding
        // have a route to fall back on.
        this.legs = HawkRoutePlanner.plan(this.instance, this.map, this.landingPos(level),
                Math.max(1, riders), this.random.nextLong());

        // Load the terrain under the routes before anyone boards.
        HawkRoutePlanner.preload(level, this.legs);
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player == null || !player.isAlive()) {
                continue;
            }
            // The BOARD cue lets clients prepare during the BOARD_DELAY ticks before boarding.
            PacketDistributor.sendToPlayer(player, new FlightCuePayload(FlightCuePayload.BOARD));
        }
        this.sync();
    }

    /**
     * Ticks 1 to 11 only wait, tick 12 boards everyone, and from then on riders who left their
     * hawk are turned into gliders until all have landed or the deadline passes.
     */
    private void tickLanding(ServerLevel level) {
        this.landingTicks++;
        if (this.landingTicks == BOARD_DELAY) {
            this.boardAll(level);
        } else if (this.landingTicks > BOARD_DELAY) {
            // A rider who is no longer on their hawk glides down instead.
            for (Participant participant : this.participants.values()) {
                final ServerPlayer player = this.player(participant);
                // Catches riders who lost their hawk without a dismount event; they get a gentle
                // downward start of -0.2 per tick.
                if (participant.airborne == Airborne.RIDING && player != null && player.isAlive()
                        && !(player.getVehicle() instanceof SpiritHawk)) {
                    this.startGlide(player, participant, new GlideModel.Velocity(0.0D, -0.2D, 0.0D));
                }
            }
            // The deadline check ensures one stuck glider cannot hold the whole party in the air.
            if (this.allLanded() || this.landingTicks >= this.landingDeadline) {
                this.finishLanding(level);
                return;
            }
        }
        if (this.ticks % SECOND == 0) {
            this.sync();
        }
    }

    /**
     * Builds one flight path per living rider from the planned legs, spawns and seats their hawks,
     * and sets the landing deadline from the longest flight.
     */
    private void boardAll(ServerLevel level) {
        int index = 0;
        int longest = 0;
        final double speed = HawkRoutePlanner.speed();
        final BlockPos mark = this.landingPos(level);
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            // With no legs, nobody boards. Those travellers stay undeparted and are sent in when
            // they next respawn.
            if (player == null || !player.isAlive() || this.legs.isEmpty()) {
                continue;
            }
            // Riders share legs once they run out: with 3 legs and 5 riders, riders 4 and 5 both
            // take leg 3.
            final HawkRoutes.Leg leg = this.legs.get(Math.min(index++, this.legs.size() - 1));
            final HawkPath path = HawkPath.build(leg.xs(), leg.ys(), leg.zs(), speed, leg.dropControl(), GlideModel.CARRY);
            // Measures the flight from the leg's start tick to the tick the path drops its rider.
            longest = Math.max(longest, path.dropTick() - leg.startTick());
            // The spot this hawk drops its rider over is where any later glide puts them down.
            participant.plannedLanding = BlockPos.containing(leg.landX(), mark.getY(), leg.landZ());
            this.boardHawk(player, participant, level, SpiritHawk.create(level, path, leg.startTick(), this.id));
        }
        // The landing ends at the latest once the longest flight is over plus the configured timeout.
        final int walking = seconds(SoulLevelConfig.LANDING_TIMEOUT_SECONDS.get());
        // Worked value: a longest flight of 200 ticks and a 30-second timeout give 12 + 200 + 600
        // = 812 ticks.
        this.landingDeadline = BOARD_DELAY + longest + walking;
        this.sync();
    }

    /** Spawn the hawk and seat the rider on it; if seating fails, the rider glides down instead. */
    private void boardHawk(ServerPlayer player, Participant participant, ServerLevel level, SpiritHawk hawk) {
        // The hawk is tagged with the expedition id, and its chunk is loaded before it is added,
        // so the hawk enters a loaded chunk.
        ExpeditionSpawner.tagOwned(hawk, this.id);
        SafePlacement.ensureLoaded(level, hawk.blockPosition());
        level.addFreshEntity(hawk);
        // The kit, the class and the map layout are handed out whether or not seating works, so a
        // failed seat still leaves a departed, equipped traveller.
        final boolean seated = PartyTransfer.departOnto(player, level, hawk, this.kitFor(participant));
        participant.departed = true;
        this.applyClass(player, participant);
        MapSyncService.sendLayout(player, this.instance);
        if (seated) {
            participant.airborne = Airborne.RIDING;
            return;
        }
        // Not seated: the hawk has no one to carry, so the rider glides down.
        hawk.discard();
        // The ABORT cue tells the client the flight is off before the glide starts.
        PacketDistributor.sendToPlayer(player, new FlightCuePayload(FlightCuePayload.ABORT));
        this.startGlide(player, participant, new GlideModel.Velocity(0.0D, -0.2D, 0.0D));
    }

    /** A traveller who missed boarding: drop them into the air above their landing spot to glide down. */
    private void departGliding(ServerPlayer player, Participant participant, ServerLevel level) {
        // Falls back to the map's landing position when this traveller never got a planned leg.
        final BlockPos plot = participant.plannedLanding != null ? participant.plannedLanding
                : this.landingPos(level);
        final net.minecraft.world.phys.Vec3 spot = new net.minecraft.world.phys.Vec3(plot.getX() + 0.5D,
                HawkRoutePlanner.dropY(this.map, plot), plot.getZ() + 0.5D);
        PartyTransfer.departAirborne(player, level, spot, this.kitFor(participant));
        participant.departed = true;
        this.applyClass(player, participant);
        // Stored so startGlide and any later glide aim at the same spot.
        participant.plannedLanding = plot;
        MapSyncService.sendLayout(player, this.instance);
        this.startGlide(player, participant, new GlideModel.Velocity(0.0D, -0.2D, 0.0D));
    }

    /**
     * Marks the traveller as gliding and hands the glide, with its start velocity, to
     * GlideService, aimed at their planned landing spot.
     */
    private void startGlide(ServerPlayer player, Participant participant, GlideModel.Velocity velocity) {
        participant.airborne = Airborne.GLIDING;
        // The planned landing spot, or the map's landing position as a fallback.
        final BlockPos spot = participant.plannedLanding != null ? participant.plannedLanding
                : this.landingPos(this.level());
        GlideService.start(player, velocity, spot);
    }

    /** A rider left their hawk: they glide the rest of the way. */
    void onHawkDismount(ServerPlayer player, SpiritHawk hawk) {
        final Participant participant = this.participants.get(player.getUUID());
        // Only a living rider still marked RIDING inside Limveld starts a glide. Dismounts after
        // the landing, or by dead or departed players, are ignored.
        if (participant == null || participant.airborne != Airborne.RIDING
                || !player.isAlive() || !Limveld.is(player.level())) {
            return;
        }
        // The glide continues from the hawk's own motion rather than the fixed -0.2 start used
        // elsewhere.
        this.startGlide(player, participant, hawk.glideStart());
    }

    /** A glider reached the ground: they have landed. */
    void onGlideLanded(ServerPlayer player) {
        final Participant participant = this.participants.get(player.getUUID());
        // Only gliders count. A glide that ends for a traveller already marked landed changes
        // nothing.
        if (participant == null || participant.airborne != Airborne.GLIDING) {
            return;
        }
        participant.airborne = Airborne.LANDED;
        this.sync();
    }

    private boolean allLanded() {
        // A traveller still in NONE, one who never boarded, does not hold up the landing either.
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player == null || !player.isAlive()) {
                continue; // offline or dead riders don't hold up the landing
            }
            if (participant.isAirborne()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the landing whether everyone is down, the deadline passed, or skipPhase forced it, and
     * starts day one.
     */
    private void finishLanding(ServerLevel level) {
        this.landing = false;
        // A rider still seated when the landing ends is set loose.
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player != null && player.getVehicle() instanceof SpiritHawk) {
                player.stopRiding();
            }
        }
        this.begin(level);
    }

    /**
     * Prefers the layout's spawn marker. Otherwise it searches within 24 blocks of the instance
     * centre, and as a last resort uses the top of the map's box at the centre.
     */
    private BlockPos landingPos(ServerLevel level) {
        if (this.layout.spawn() >= 0) {
            return this.markerPos(this.layout.spawn());
        }
        return SafePlacement.findSurfaceSpot(level, this.instance.centerX(), this.instance.centerZ(), 24)
                .orElseGet(() -> BlockPos.containing(this.instance.centerX(),
                        this.map.minY() + this.map.size().getY(), this.instance.centerZ()));
    }

    private BlockPos markerPos(int markerIndex) {
        // Markers are stored in map coordinates and converted to world coordinates through the
        // instance.
        return this.instance.toWorld(this.map.markers().get(markerIndex).pos());
    }

    private void begin(ServerLevel level) {
        // The broadcast value is the party size.
        this.broadcast(SoulNotificationType.EXPEDITION_STARTED, this.participants.size());
        this.playSoundAll(SoundEvents.RAID_HORN.value(), 0.8F, 1.0F);
        this.beginDay(level, 1);
    }

    /**
     * Advances the expedition by one server tick. Preparation, the landing and the outcome pause
     * each take the whole tick; otherwise the day loop runs.
     */
    void tick() {
        if (this.ended) {
            return;
        }
        ServerLevel level = this.level();
        // A missing level or an empty party ends the run as ABANDONED, even during preparation.
        if (level == null || this.participants.isEmpty()) {
            ExpeditionManager.end(this, Outcome.ABANDONED);
            return;
        }
        this.ticks++;

        if (this.preparing) {
            this.tickPreparing();
            return;
        }
        if (this.landing) {
            this.tickLanding(level);
            return;
        }
        if (this.concluded != null) {
            this.tickConclusion();
            return;
        }

        HeroService.tick(this, this.ticks);
        FlaskService.tick(this, this.ticks);
        // Handled before the phase timer moves, so the defeat's next day or preparation starts
        // from a clean phase.
        if (this.bossDefeated) {
            this.bossDefeated = false;
            this.onBossDefeated(level);
            // A victory with no outcome pause ends the expedition inside onBossDefeated, so
            // nothing below may run.
            if (this.ended) {
                return;
            }
        }
        this.phaseTicks++;
        // Only timed phases advance on the clock; boss phases wait for the boss to die.
        if (this.phase.isTimed() && this.phaseTicks >= this.phaseDuration) {
            this.advancePhase(level);
        }
        this.tickKnockdowns();
        if (this.ticks % ExpeditionSpawner.LEASH_INTERVAL == 0) {
            ExpeditionSpawner.tickLeash(this, level);
        }

        // The fallen check follows the boss tick, so a boss killed this tick still leaves a defeat
        // possible only after onBossDefeated clears the flags next tick.
        if (this.phase.isBossFight()) {
            this.tickBoss(level);
            if (this.allFallen()) {
                this.conclude(level, Outcome.DEFEAT);
                return;
            }
        }

        // Once a second: connection and idle drops, then the clock, rain, spectator leash, level
        // tracking, run logic and syncs.
        if (this.ticks % SECOND == 0) {
            this.dropLostConnections();
            this.removeIdle();
            // Stops here if the drops above ended the expedition, so nothing below runs on a
            // torn-down run.
            if (this.ended) {
                return;
            }
            this.tickClock(level);
            this.applyRain(level);
            this.keepFallenAtArena(level);
            this.trackLevels();
            this.run.tick(this, level, this.content);
            this.sync();
            this.syncMap();
        }
    }

    /** Push the run on to its next step. */
    void skipPhase() {
        if (this.concluded != null) {
            // The next tickConclusion decrements this to 0 and ends the expedition.
            this.concludeTicks = 1;
            return;
        }
        if (this.preparing) {
            // While preparing, only the class countdown can be cut short, and only once the world
            // is built; tickPreparing then sets out.
            if (this.runReady) {
                this.resolveSelection();
            }
            return;
        }
        ServerLevel level = this.level();
        if (this.landing) {
            // Everyone is assumed landed: the hawks are freed and the world begins.
            if (level != null) {
                this.finishLanding(level);
            }
            return;
        }
        if (this.phase.isBossFight()) {
            Entity boss = level == null || this.bossId == null ? null : level.getEntity(this.bossId);
            if (boss instanceof LivingEntity living && living.isAlive()) {
                // Killing the boss sends it through onBossDeath, so its death position, grace and
                // reward follow the normal path.
                living.kill();
            } else {
                this.bossId = null;
                // Without a living boss, the night is marked defeated directly.
                this.bossDefeated = true;
            }
            return;
        }
        // The next tick increments phaseTicks past the duration, which advances any timed phase.
        this.phaseTicks = this.phaseDuration;
    }

    /** Tear the expedition down, releasing every online participant and the instance. */
    void finish(Outcome outcome) {
        // Runs at most once; later calls return at once.
        if (this.ended) {
            return;
        }
        this.ended = true;
        WatchManager.onRunEnded(this, outcome);
        this.removeBossBar();
        if (this.builder != null) {
            this.builder.cancel();
        }
        // Iterates a copy because release removes each participant from the map.
        for (Participant participant : List.copyOf(this.participants.values())) {
            ServerPlayer player = this.player(participant);
            if (player != null) {
                this.release(player, outcome, true);
            }
        }
        // Clears offline travellers too; they are not released here.
        this.participants.clear();
        net.dorrarex.soulleveling.loot.RewardService.forgetRun(this.id);
        net.dorrarex.soulleveling.shop.MerchantService.forgetRun(this.id);
        this.run.finish();
        ServerLevel level = this.level();
        if (level != null) {
            ExpeditionSpawner.discardAll(level, this.id);
        }
        // The instance is released last, after the run's entities have been discarded.
        InstanceManager.release(this.instance);
    }

    /**
     * Give one traveller back to the world, leaving the others in: their run state is cleared,
     * their game mode and data restored, and, if asked, they get the summary and are sent home.
     */
    void release(ServerPlayer player, Outcome outcome, boolean returnHome) {
        // Removed first, so every later sync and roster leaves this traveller out. A player who is
        // not a participant is ignored.
        final Participant participant = this.participants.remove(player.getUUID());
        if (participant == null) {
            return;
        }
        if (player.getVehicle() instanceof SpiritHawk) {
            player.stopRiding();
        }
        GlideService.stop(player);
        this.knockdowns.clear(player);
        HeroService.clear(player);
        FlaskService.clear(player);
        net.dorrarex.soulleveling.perk.PerkService.clear(player);
        net.dorrarex.soulleveling.loot.RewardService.forget(player);
        if (this.selection != null) {
            this.selection.remove(player.getUUID());
            this.syncSelection();
        }
        if (this.bossBar != null) {
            this.bossBar.removePlayer(player);
        }
        // The recorded entry mode is restored only when it differs from the current one.
        GameType mode = participant.returnGameType();
        if (player.gameMode.getGameModeForPlayer() != mode) {
            player.setGameMode(mode);
        }

        LostSoulManager.removeForOwner(this.server, player.getUUID());
        player.setData(ModAttachments.SOUL_PLAYER_DATA,
                player.getData(ModAttachments.SOUL_PLAYER_DATA).finishExpedition());
        PlayerDataEventHandler.clearTransient(player);
        PlayerAttributeService.applyLevelAttributes(player);
        // Dead players are not healed; they keep their death and respawn normally.
        if (player.isAlive()) {
            restore(player);
        }
        net.dorrarex.soulleveling.network.SoulDataSyncService.syncToPlayer(player);
        ExpeditionSyncService.sendInactive(player);
        MapSyncService.clear(player);

        // Without returnHome the traveller stays where they are and gets neither the summary nor
        // the outcome title.
        if (!returnHome) {
            return;
        }
        this.sendSummary(player, participant, outcome);
        PacketDistributor.sendToPlayer(player, this.summaryFor(participant, outcome));
        // A concluded outcome already showed its title to everyone.
        if (outcome != this.concluded) {
            this.sendOutcomeTitle(player, outcome);
        }
        // Dead players are not moved home.
        if (!player.isAlive()) {
            return;
        }
        PartyTransfer.returnHome(player);
    }

    /**
     * Plans the day's circles and resets it to the first exploration at morning. The final circle
     * is set on the arena marker, and the middle circle is placed between the outer and final
     * circles.
     */
    private void beginDay(ServerLevel level, int newDay) {
        this.day = newDay;
        // Knockdown counts start fresh each day.
        this.knockdowns.resetCounts();
        // The map's arena radius wins when it is positive; otherwise the configured radius is
        // used.
        final double ringSize = (double) (this.map.rules().arenaRadius() > 0
                ? this.map.rules().arenaRadius()
                : SoulLevelConfig.ARENA_RADIUS.get());
        // The final circle sits on the layout's arena for this day, or somewhere random inside.
        final int arenaMark = this.layout.arenaFor(newDay);
        this.finalCircle = arenaMark >= 0
                ? this.circleAt(arenaMark, ringSize)
                : this.outerCircle.randomInside(this.random, ringSize);
        // The middle circle lies inside the outer one and contains the final one.
        final double midRadius = this.map.rules().midRadius() > 0
                ? this.map.rules().midRadius()
                : this.outerCircle.radius() * 0.45D;
        // Asks the planner for a circle of midRadius that lies inside the outer circle and
        // contains the final one, drawing from a Random seeded by the run's random.
        final CirclePlanner.Circle mid = CirclePlanner.randomContaining(
                new CirclePlanner.Circle(this.outerCircle.x(), this.outerCircle.z(), this.outerCircle.radius()),
                new CirclePlanner.Circle(this.finalCircle.x(), this.finalCircle.z(), this.finalCircle.radius()),
                midRadius, new java.util.Random(this.random.nextLong()));
        this.midCircle = new RainCircle(mid.x(), mid.z(), mid.radius());

        this.run.newDay();
        // The first exploration holds the outer circle; the rain only starts closing in the next
        // phase.
        this.enterPhase(ExpeditionPhase.EXPLORATION_ONE,
                seconds(SoulLevelConfig.EXPLORE_ONE_SECONDS.get()), this.outerCircle, this.outerCircle);
        this.setTime(level, MORNING);
        this.titleAll(Component.translatable("title.soulleveling.day", ExpeditionPhase.roman(day)),
                Component.translatable("title.soulleveling.day.subtitle"));
    }

    /**
     * Centres the circle on the marker's block centre.
     */
    private RainCircle circleAt(int markerIndex, double radius) {
        final BlockPos pos = this.markerPos(markerIndex);
        return new RainCircle(pos.getX() + 0.5D, pos.getZ() + 0.5D, radius);
    }

    /**
     * Day order: first exploration, rain closing to the middle circle, second exploration, rain
     * closing to the final circle, then the night boss. After the second night, the timed
     * preparation leads to the Nightlord.
     */
    private void advancePhase(ServerLevel level) {
        switch (this.phase) {
            case EXPLORATION_ONE -> {
                // Closes from the circle the phase held, the outer one, to the middle circle.
                this.enterPhase(ExpeditionPhase.RAIN_CLOSING_ONE,
                        seconds(SoulLevelConfig.CLOSE_ONE_SECONDS.get()), this.phaseTo, this.midCircle);
                this.announceRain();
            }
            case RAIN_CLOSING_ONE -> this.enterPhase(ExpeditionPhase.EXPLORATION_TWO,
                    seconds(SoulLevelConfig.EXPLORE_TWO_SECONDS.get()), this.midCircle, this.midCircle);
            case EXPLORATION_TWO -> {
                this.enterPhase(ExpeditionPhase.RAIN_CLOSING_TWO,
                        seconds(SoulLevelConfig.CLOSE_TWO_SECONDS.get()), this.midCircle, this.finalCircle);
                this.announceRain();
            }
            case RAIN_CLOSING_TWO -> this.beginNight(level);
            case PREPARATION -> this.beginNightlord(level);
            // Other phases do not advance here; boss phases move on through onBossDefeated.
            default -> { }
        }
    }

    private void announceRain() {
        this.broadcast(SoulNotificationType.RAIN_CLOSING, 0L);
        this.playSoundAll(SoundEvents.ELDER_GUARDIAN_CURSE, 0.35F, 0.6F);
    }

    private void beginNight(ServerLevel level) {
        // The duration of 0 is clamped to 1. Boss phases end on the boss's death, not on the
        // timer.
        this.enterPhase(ExpeditionPhase.NIGHT_BOSS, 0, this.finalCircle, this.finalCircle);
        this.setTime(level, MIDNIGHT);
        // Revives are reset before the boss spawns, so deaths this night draw from a fresh count.
        this.resetRevives();
        // The layout's boss for this day comes first; each day's config list is the fallback.
        this.spawnNightBoss(level, this.layout.nightBossFor(this.day),
                this.day == 1 ? (List<? extends String>) SoulLevelConfig.DAY_ONE_BOSSES.get()
                        : (List<? extends String>) SoulLevelConfig.DAY_TWO_BOSSES.get(),
                "boss.soulleveling.night_boss");
        // Sent after spawnNightBoss, because the subtitle is the bossName it sets.
        this.titleAll(Component.translatable("title.soulleveling.night", ExpeditionPhase.roman(day)), this.bossName);
        this.broadcast(SoulNotificationType.NIGHT_FALLS, 0L);
    }

    private void beginPreparation() {
        // Day 3 names the preparation and Nightlord on titles and in the summary.
        this.day = 3;
        // The Nightlord's arena is on the layout's marker when there is one, otherwise centred on
        // the final circle, always with the configured arena radius.
        this.nightlordCircle = this.layout.nightlordArena() >= 0
                ? this.circleAt(this.layout.nightlordArena(), SoulLevelConfig.NIGHTLORD_ARENA_RADIUS.get())
                : new RainCircle(this.finalCircle.x(), this.finalCircle.z(), SoulLevelConfig.NIGHTLORD_ARENA_RADIUS.get());
        final int duration = seconds(SoulLevelConfig.PREPARATION_SECONDS.get());
        this.enterPhase(ExpeditionPhase.PREPARATION, duration, this.finalCircle, this.finalCircle);
        this.titleAll(Component.translatable("title.soulleveling.day", ExpeditionPhase.roman(this.day)),
                Component.translatable("title.soulleveling.preparation.subtitle"));
        // Broadcast in whole seconds, so a 1200-tick preparation shows 60.
        this.broadcast(SoulNotificationType.PREPARATION, duration / SECOND);
    }

    private void beginNightlord(ServerLevel level) {
        this.enterPhase(ExpeditionPhase.NIGHTLORD, 0, this.nightlordCircle, this.nightlordCircle);
        this.setTime(level, MIDNIGHT);
        this.resetRevives();
        // The party is gathered before the spawn, so the Nightlord appears with everyone already
        // in its arena.
        this.gatherAtNightlord(level);
        this.spawnNightBoss(level, this.layout.nightlord(), (List<? extends String>) SoulLevelConfig.NIGHTLORDS.get(),
                "boss.soulleveling.nightlord");
        this.titleAll(Component.translatable("title.soulleveling.nightlord"), this.bossName);
        this.broadcast(SoulNotificationType.NIGHT_FALLS, 0L);
    }

    /** Gather every living traveller in Limveld in a ring inside the Nightlord's arena, facing its centre. */
    private void gatherAtNightlord(ServerLevel level) {
        // Only living travellers already in Limveld are moved; the dead are placed when they
        // respawn.
        final List<ServerPlayer> alive = new ArrayList<>();
        for (ServerPlayer player : this.onlinePlayers()) {
            if (player.isAlive() && Limveld.is(player.level())) {
                alive.add(player);
            }
        }
        // A random start angle keeps the ring from always opening on the same side.
        final double startAngle = this.random.nextDouble() * Math.PI * 2.0D;
        // The ring sits at 60% of the arena radius, so a 30-block arena puts players 18 blocks
        // from the centre.
        final double ringRadius = this.nightlordCircle.radius() * 0.6D;
        for (int index = 0; index < alive.size(); index++) {
            final ServerPlayer player = alive.get(index);
            final Participant participant = this.participants.get(player.getUUID());
            // Players are spread evenly: four players stand 90 degrees apart.
            final double angle = startAngle + Math.PI * 2.0D * index / alive.size();
            final BlockPos spot = SafePlacement.findSurfaceSpot(level,
                            this.nightlordCircle.x() + Math.cos(angle) * ringRadius,
                            this.nightlordCircle.z() + Math.sin(angle) * ringRadius, 6)
                    .orElseGet(() -> participant != null ? this.respawnSpot(level, participant) : this.landingPos(level));
            final double dx = this.nightlordCircle.x() - (spot.getX() + 0.5D);
            final double dz = this.nightlordCircle.z() - (spot.getZ() + 0.5D);
            // Minecraft yaw is 0 facing +Z and -90 facing +X. A centre due east of the spot (dx >
            // 0, dz = 0) gives atan2(-dx, 0) = -90, facing the centre.
            final float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Dismounts first, since a mounted player would otherwise move with the mount.
            player.stopRiding();
            LimveldBorder.teleport(player, level, spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, yaw, 0.0F);
            player.resetFallDistance();
            // Darkness for 50 ticks, 2.5 seconds, without particles or icon.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0, false, false));
            level.sendParticles(ParticleTypes.SOUL, spot.getX() + 0.5D, spot.getY() + 1.0D, spot.getZ() + 0.5D,
                    20, 0.4D, 0.8D, 0.4D, 0.02D);
        }
        this.playSoundAll(SoundEvents.WITHER_SPAWN, 0.5F, 0.6F);
    }

    /**
     * Every phase change resets the timer and the circle ends and syncs at once, so HUDs see the
     * new phase the same tick.
     */
    private void enterPhase(ExpeditionPhase next, int durationTicks, RainCircle from, RainCircle to) {
        this.phase = next;
        this.phaseTicks = 0;
        this.phaseDuration = Math.max(1, durationTicks);
        this.phaseFrom = from;
        this.phaseTo = to;
        this.sync();
    }

    private void resetRevives() {
        // The party size counts offline travellers too, so a pair with one offline still gets 0
        // revives.
        final int revives = this.participants.size() == 1 ? SoulLevelConfig.SOLO_REVIVES_PER_NIGHT.get() : 0;
        for (Participant participant : this.participants.values()) {
            participant.revivesLeft = revives;
        }
    }

    private boolean allFallen() {
        // An empty party never counts as fallen; tick already ends an empty run as ABANDONED.
        if (this.participants.isEmpty()) {
            return false;
        }
        for (Participant participant : this.participants.values()) {
            if (!participant.fallen) {
                return false;
            }
        }
        return true;
    }

    /**
     * Spawn the night's boss: the layout's choice when the content has it, otherwise one picked
     * from the config list. If it cannot be spawned, the night is skipped.
     */
    private void spawnNightBoss(ServerLevel level, String layoutBoss, List<? extends String> configBosses, String nameKey) {
        // The layout's boss is looked up in content. If it is missing, a boss is picked from the
        // config list with the run's random and turned into a definition.
        this.bossDef = this.content.boss(layoutBoss).orElseGet(() -> fromConfig(BossSpec.pick(configBosses, this.random)));
        // The definition's own name key wins; otherwise nameKey is filled with the entity type's
        // description.
        this.bossName = this.bossDef.name()
                .<Component>map(Component::translatable)
                .orElseGet(() -> Component.translatable(nameKey,
                        net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(this.bossDef.entity()).getDescription()));
        // Spawned near the centre of phaseTo, which enterPhase has already set to this night's
        // arena.
        final LivingEntity boss = ExpeditionSpawner.spawnBoss(level, this, this.bossDef,
                bossSpot(level, this.phaseTo), this.bossName, true, -1);
        // A failed spawn marks the night defeated, so the next tick moves on as if the boss had
        // died, without a death position.
        if (boss == null) {
            LOGGER.warn("SoulLeveling could not spawn boss {}; the night is skipped.", this.bossDef.entity());
            this.bossId = null;
            this.bossDeathPos = null;
            this.bossDefeated = true;
            return;
        }
        this.bossId = boss.getUUID();
        this.lastBossHealth = boss.getHealth();
        this.bossMissingTicks = 0;
        // Any bar left over is removed before a new one replaces it.
        this.removeBossBar();
        if (this.bossDef.bossBar()) {
            this.bossBar = new ServerBossEvent(this.bossName, BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.NOTCHED_10);
            this.bossBar.setDarkenScreen(true);
            // Spectators get the bar too.
            for (ServerPlayer player : this.audience()) {
                this.bossBar.addPlayer(player);
            }
        }
    }

    /**
     * Builds a boss definition for a config entry. Its id is "soulleveling:config/" plus the
     * entity's path, so minecraft:zombie becomes soulleveling:config/zombie. It has the spec's
     * health and damage multiplier, the configured soul multiplier, and a boss bar.
     */
    private static BossDef fromConfig(BossSpec spec) {
        final ResourceLocation entity = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(spec.type());
        return new BossDef(ResourceLocation.fromNamespaceAndPath("soulleveling", "config/" + entity.getPath()),
                entity, Optional.empty(), spec.health(), spec.damageMultiplier(), Set.of(), Set.of(), Set.of(), 1,
                SoulLevelConfig.BOSS_SOUL_MULTIPLIER.get(), true, Optional.empty(), Optional.empty(), Optional.empty());
    }

    /** A reachable point near the centre of the arena. */
    private static BlockPos bossSpot(ServerLevel level, RainCircle arena) {
        // Searches a radius of 60% of the arena, at least 4: a 30-block arena searches 18 blocks,
        // a 5-block arena 4.
        return SafePlacement.findSurfaceSpot(level, arena.x(), arena.z(), (int) Math.max(4.0D, arena.radius() * 0.6D))
                .orElseGet(() -> {
                    final int x = Mth.floor(arena.x());
                    final int z = Mth.floor(arena.z());
                    // The fallback stands on the highest motion-blocking block at the floored
                    // centre.
                    return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
                });
    }

    /** Spawn a content boss for a location encounter, sharing the night-boss wiring. */
    public LivingEntity spawnGuardianBoss(ServerLevel level, BossDef def, BlockPos pos, Component name, int location) {
        // Unlike night bosses, these take a location index and are not shown on the bar or tracked
        // as the night's boss.
        return ExpeditionSpawner.spawnBoss(level, this, def, pos, name, false, location);
    }

    /**
     * Keeps the night boss's bar and control running, and respawns the boss if it goes missing
     * from the level.
     */
    private void tickBoss(ServerLevel level) {
        if (this.bossId == null) {
            return;
        }
        Entity entity = level.getEntity(this.bossId);
        // A present but dead boss is left alone; its death reaches onBossDeath.
        if (entity instanceof LivingEntity boss && !boss.isRemoved()) {
            this.bossMissingTicks = 0;
            if (boss.isAlive()) {
                this.lastBossHealth = boss.getHealth();
                if (this.bossBar != null) {
                    this.bossBar.setProgress(Mth.clamp(boss.getHealth() / boss.getMaxHealth(), 0.0F, 1.0F));
                }
                // Control runs every 10 ticks, half a second, rather than every tick.
                if (this.ticks % 10 == 0) {
                    ExpeditionSpawner.controlBoss(this, level, boss, this.phaseTo);
                }
            }
            return;
        }
        // The boss has been missing for 100 ticks: spawn it again with the health it had.
        if (++this.bossMissingTicks < 100 || this.bossDef == null) {
            return;
        }
        LivingEntity replacement = ExpeditionSpawner.spawnBoss(level, this, this.bossDef,
                bossSpot(level, this.phaseTo), this.bossName, true, -1);
        if (replacement != null) {
            // Health is kept within 1 and the new maximum: a last health of 35 with a maximum of
            // 40 gives 35, and a last health of 0 gives 1.
            replacement.setHealth(Math.max(1.0F, Math.min(this.lastBossHealth, replacement.getMaxHealth())));
            this.bossId = replacement.getUUID();
        }
        // Reset even when the respawn fails, so the next attempt comes 100 ticks later.
        this.bossMissingTicks = 0;
    }

    /**
     * Returns whether the entity was this night's boss. The defeat itself is handled on the next
     * tick.
     */
    boolean onBossDeath(LivingEntity entity) {
        if (!this.isBoss(entity.getUUID())) {
            return false;
        }
        this.bossId = null;
        this.bossDeathPos = entity.blockPosition();
        this.bossDefeated = true;
        return true;
    }

    /**
     * Clears the boss, lights a grace, raises and revives the party, refills flasks, offers the
     * reward, then moves on to the next day, the preparation or the victory.
     */
    private void onBossDefeated(ServerLevel level) {
        this.removeBossBar();
        // Light a grace where the boss died, or near the arena centre if that is unknown.
        BlockPos anchor = this.bossDeathPos != null ? this.bossDeathPos
                : SafePlacement.findSurfaceSpot(level, this.phaseTo.x(), this.phaseTo.z(), 12).orElse(bossSpot(level, this.phaseTo));
        this.bossDeathPos = null;
        // If no grace can be lit at the anchor, a second try uses the surface above it.
        Optional<BlockPos> grace = this.run.lightGrace(level, anchor);
        if (grace.isEmpty()) {
            grace = this.run.lightGrace(level,
                    level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, anchor));
        }
        // Every participant's last grace moves to the new one, so respawns favour it.
        grace.ifPresent(pos -> this.participants.values().forEach(participant -> participant.lastGrace = pos));

        // The boss's death raises the downed and brings back the fallen.
        this.knockdowns.raiseAll();
        this.knockdowns.resetCounts();
        this.reviveFallen(level, grace.orElse(null));
        // Night two's boss adds bonus flask charges.
        FlaskService.refillAll(this, this.day == 2 && this.phase != ExpeditionPhase.NIGHTLORD
                ? SoulLevelConfig.FLASK_NIGHT_TWO_BONUS.get() : 0);

        this.broadcast(SoulNotificationType.BOSS_DEFEATED, 0L);
        this.playSoundAll(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.9F, 1.0F);
        // The Nightlord gives no night reward, since its defeat ends the run.
        if (this.phase != ExpeditionPhase.NIGHTLORD) {
            net.dorrarex.soulleveling.loot.RewardService.offer(this, level, this.bossDef,
                    "night_boss", anchor, "night:" + this.day, this.bossName);
        }

        if (this.phase == ExpeditionPhase.NIGHTLORD) {
            this.conclude(level, Outcome.VICTORY);
        } else if (this.day <= 1) {
            this.beginDay(level, 2);
        } else {
            // After the second night comes the preparation for the Nightlord.
            this.beginPreparation();
        }
    }

    /**
     * Ends at once when no outcome pause is configured; otherwise holds the outcome on screen for
     * the pause.
     */
    private void conclude(ServerLevel level, Outcome outcome) {
        final int delay = seconds(SoulLevelConfig.OUTCOME_SECONDS.get());
        if (delay <= 0) {
            ExpeditionManager.end(this, outcome);
            return;
        }
        this.concluded = outcome;
        this.concludeTicks = delay;
        this.removeBossBar();
        // A victory sets the clock to morning; any other outcome plays a dark sound instead.
        if (outcome == Outcome.VICTORY) {
            this.setTime(level, MORNING);
        } else {
            this.playSoundAll(SoundEvents.WITHER_DEATH, 0.45F, 0.5F);
        }
        // Every viewer sees the title now; release later skips repeating it for this outcome.
        for (ServerPlayer player : this.audience()) {
            this.sendOutcomeTitle(player, outcome);
        }
        this.sync();
    }

    /**
     * With a 100-tick pause, syncs go out at 80, 60, 40 and 20 ticks left, and the end comes at 0.
     */
    private void tickConclusion() {
        if (--this.concludeTicks <= 0) {
            ExpeditionManager.end(this, this.concluded);
            return;
        }
        if (this.concludeTicks % SECOND == 0) {
            this.sync();
        }
    }

    private void removeBossBar() {
        if (this.bossBar != null) {
            this.bossBar.removeAllPlayers();
            this.bossBar = null;
        }
    }

    /** Remember the grace a traveller rested at in Limveld. */
    public void rememberGrace(ServerPlayer player, BlockPos position) {
        final Participant participant = this.participants.get(player.getUUID());
        if (participant != null && Limveld.is(player.level())) {
            // Stored as an immutable copy, so later changes to a mutable position do not move the
            // grace.
            participant.lastGrace = position.immutable();
        }
    }

    /** Pass a guardian's death on to the run. */
    void onGuardianDeath(LivingEntity entity) {
        // Guardian deaths go to the run state, which owns locations; only the night boss is
        // handled here.
        this.run.onEntityDeath(entity);
    }

    /** Record a traveller's death and decide how they come back on respawn. */
    void onPlayerDeath(ServerPlayer player) {
        // Knockdown state is dropped for any dead player, even one who is not a participant.
        final Participant participant = this.participants.get(player.getUUID());
        this.knockdowns.forget(player);
        // Deaths during preparation are not counted.
        if (participant == null || this.preparing) {
            return;
        }
        participant.deaths++;
        // A death during the landing only ends that traveller's flight. They respawn as departed,
        // without a pending death.
        if (this.landing) {
            // A death during the landing ends their flight.
            participant.airborne = Airborne.LANDED;
            participant.pendingDeath = DeathKind.NONE;
            GlideService.stop(player);
            return;
        }
        // The player leaves the boss bar while dead; onPlayerRespawn adds them back.
        if (this.bossBar != null) {
            this.bossBar.removePlayer(player);
        }
        if (!this.phase.isBossFight()) {
            participant.pendingDeath = DeathKind.DAY;
            return;
        }
        // A boss-fight death spends a revive, or the traveller falls.
        participant.pendingDeath = DeathKind.BOSS;
        if (participant.revivesLeft > 0) {
            participant.revivesLeft--;
        } else {
            participant.fallen = true;
        }
    }

    /**
     * Turn a lethal hit into a knockdown while someone else in the party is still standing;
     * true means the death was intercepted.
     */
    boolean interceptDeath(ServerPlayer player, net.minecraft.world.damagesource.DamageSource cause) {
        // Interception never applies outside the fight proper: during preparation or the landing,
        // for fallen or airborne travellers, with knockdowns off, for players already downed or
        // dying, against damage that bypasses invulnerability, or outside Limveld.
        final Participant participant = this.participants.get(player.getUUID());
        if (participant == null || this.preparing || this.landing || participant.fallen
                || participant.isAirborne() || !SoulLevelConfig.KNOCKDOWNS.get()
                || this.knockdowns.isDowned(player.getUUID()) || this.knockdowns.isDying(player.getUUID())
                || cause.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                || !Limveld.is(player.level())) {
            return false;
        }
        // During the day, knockdowns also need their own config switch.
        final boolean nightBoss = this.phase.isBossFight();
        if (!nightBoss && !SoulLevelConfig.KNOCKDOWN_DURING_DAY.get()) {
            return false;
        }
        if (this.anyoneStanding(player)) {
            this.knockdowns.knockDown(player, cause, this.onlinePlayers());
            participant.downs++;
            return true;
        }
        // No one is left to raise them: every downed player dies.
        this.wipeKnockedDown();
        return false;
    }

    /** At least one standing party member besides {@code except}. */
    private boolean anyoneStanding(ServerPlayer except) {
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player == null || player == except || !player.isAlive() || player.isSpectator()
                    || participant.fallen || participant.isAirborne() || !Limveld.is(player.level())) {
                continue;
            }
            if (!this.knockdowns.isDowned(player.getUUID())) {
                return true;
            }
        }
        return false;
    }

    /** Finish knockdowns that ran out, and wipe the downed when no one is standing. */
    private void tickKnockdowns() {
        // Knockdowns whose timer ran out are finished.
        for (ServerPlayer expired : this.knockdowns.tick()) {
            this.knockdowns.finish(expired);
        }
        // A wipe can also happen without a new hit, e.g. when the last standing member left.
        if (!this.knockdowns.isEmpty() && !this.anyoneStanding(null)) {
            this.wipeKnockedDown();
        }
    }

    private void wipeKnockedDown() {
        // Finishing a knockdown ends it for the downed player.
        for (ServerPlayer downed : this.knockdowns.downedPlayers()) {
            this.knockdowns.finish(downed);
        }
    }

    /** Connected travellers now. */
    private List<ServerPlayer> onlinePlayers() {
        // Same order as participants; offline travellers are left out.
        final List<ServerPlayer> players = new ArrayList<>();
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player != null) {
                players.add(player);
            }
        }
        return players;
    }

    boolean isKnockedDown(ServerPlayer player) { return this.knockdowns.isDowned(player.getUUID()); }

    /** True while {@code player} must not take the hit at all. */
    boolean isRaiseProtected(ServerPlayer player) { return this.knockdowns.isProtected(player.getUUID()); }

    /** A hit on a downed player. */
    void strikeDowned(ServerPlayer victim, ServerPlayer striker, float damage) {
        this.knockdowns.strike(victim, striker, damage);
    }

    /** Another player raises a downed one. */
    void raiseDowned(ServerPlayer downed, ServerPlayer kin) {
        this.knockdowns.raise(downed, kin);
    }

    /** How this traveller last died, or {@link DeathKind#NONE}. */
    DeathKind pendingDeath(UUID player) {
        final Participant participant = this.participants.get(player);
        return participant == null ? DeathKind.NONE : participant.pendingDeath;
    }

    /** Place a respawning traveller: their first departure, a fallen spectator, a revive at the arena edge, or a grace. */
    void onPlayerRespawn(ServerPlayer player) {
        final Participant participant = this.participants.get(player.getUUID());
        final ServerLevel level = this.level();
        if (participant == null || level == null || this.preparing) {
            return;
        }
        // Someone who missed departure, by being offline or dead at setting out, goes in now by
        // the current mode.
        if (!participant.departed) {
            // Not in Limveld yet: send them in now.
            if (SoulLevelConfig.HAWK_FLIGHT.get()) {
                this.departGliding(player, participant, level);
            } else {
                this.depart(player, participant, level, 0);
            }
            this.sync();
            return;
        }
        final DeathKind death = participant.pendingDeath;
        // Consumed once, so a second respawn without a new death takes the ordinary path.
        participant.pendingDeath = DeathKind.NONE;
        // Hero resources and flask charges are refilled on every respawn.
        HeroService.refill(player);
        FlaskService.refill(player);
        if (this.bossBar != null) {
            this.bossBar.addPlayer(player);
        }
        // Fallen travellers spectate 8 blocks above the boss spot until a boss death revives them.
        if (death == DeathKind.BOSS && participant.fallen) {
            // Out of revives: spectate above the arena until the boss dies.
            player.setGameMode(GameType.SPECTATOR);
            this.teleport(player, level, bossSpot(level, this.phaseTo).above(8));
            SoulNotificationService.send(player, SoulNotificationType.FALLEN);
        } else if (death == DeathKind.BOSS && this.phase.isBossFight()) {
            final double angle = this.random.nextDouble() * Math.PI * 2.0D;
            final double ringRadius = this.phaseTo.radius() * 0.6D;
            final BlockPos edge = SafePlacement.findSurfaceSpot(level,
                            this.phaseTo.x() + Math.cos(angle) * ringRadius,
                            this.phaseTo.z() + Math.sin(angle) * ringRadius, 6)
                    .orElseGet(() -> this.respawnSpot(level, participant));
            this.teleport(player, level, edge);
            SoulNotificationService.send(player, SoulNotificationType.REVIVED, participant.revivesLeft);
        } else {
            this.teleport(player, level, this.respawnSpot(level, participant));
            if (death == DeathKind.DAY) {
                // The notification carries the level the player has after respawning.
                SoulNotificationService.send(player, SoulNotificationType.LEVEL_LOST,
                        player.getData(ModAttachments.SOUL_PLAYER_DATA).level());
            }
        }
        MapSyncService.sendLayout(player, this.instance);
        this.sync();
    }

    /**
     * Clears fallen for every participant, offline or dead included. Online living ones are
     * healed; fallen ones also get their game mode back and are moved to the grace.
     */
    private void reviveFallen(ServerLevel level, BlockPos grace) {
        for (Participant participant : this.participants.values()) {
            final boolean wasFallen = participant.fallen;
            participant.fallen = false;
            final ServerPlayer player = this.player(participant);
            if (player == null || !player.isAlive()) {
                continue; // handled when they respawn
            }
            if (wasFallen) {
                player.setGameMode(adventureOr(participant.returnGameType()));
                this.teleport(player, level, grace != null
                        ? SafePlacement.findStandingSpot(level, grace, 3).orElse(grace.above())
                        : this.respawnSpot(level, participant));
                SoulNotificationService.send(player, SoulNotificationType.REVIVED, 0);
            }
            restore(player);
        }
    }

    private static GameType adventureOr(GameType original) {
        // Survival becomes adventure when the config asks for it; any other mode is kept.
        return SoulLevelConfig.ADVENTURE_MODE.get() && original == GameType.SURVIVAL
                ? GameType.ADVENTURE
                : original;
    }

    /**
     * Place a rising traveller: their own grace when it lies in the safe circle, otherwise the
     * grace inside the circle nearest its centre, then a surface spot near the centre, and
     * finally the landing position.
     */
    private BlockPos respawnSpot(ServerLevel level, Participant participant) {
        // Always the circle the phase closes to, so a respawn never lands in a spot the rain is
        // about to cover.
        final RainCircle safe = this.phaseTo;
        if (participant.lastGrace != null && safe.contains(participant.lastGrace.getX() + 0.5D, participant.lastGrace.getZ() + 0.5D, 1.0D)) {
            final Optional<BlockPos> kept = SafePlacement.findStandingSpot(level, participant.lastGrace, 3);
            if (kept.isPresent()) {
                return kept.get();
            }
        }
        final Optional<BlockPos> nearest = this.run.graces().stream()
                .filter(grace -> safe.contains(grace.getX() + 0.5D, grace.getZ() + 0.5D, 1.0D))
                .min(Comparator.comparingDouble(grace -> safe.distanceToCenter(grace.getX(), grace.getZ())))
                .flatMap(grace -> SafePlacement.findStandingSpot(level, grace, 3));
        if (nearest.isPresent()) {
            return nearest.get();
        }
        // Searches a radius of half the circle, at most 24: a 30-block circle searches 15 blocks.
        return SafePlacement.findSurfaceSpot(level, safe.x(), safe.z(), (int) Math.min(24.0D, safe.radius() * 0.5D))
                .orElseGet(() -> this.landingPos(level));
    }

    private static void teleport(ServerPlayer player, ServerLevel level, BlockPos position) {
        // Centred on the block, keeping the player's current facing; fall distance is reset so the
        // move does not hurt.
        LimveldBorder.teleport(player, level, position.getX() + 0.5D, position.getY(),
                position.getZ() + 0.5D, player.getYRot(), player.getXRot());
        player.resetFallDistance();
    }

    private static void restore(ServerPlayer player) {
        // Full health, a full food bar, 5 saturation and no fire.
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(5.0F);
        player.clearFire();
    }

    /**
     * Hold a disconnecting traveller's place for the configured reconnect time. Returns false,
     * changing nothing, while preparing, landing or concluding, or for a traveller who hasn't
     * departed, is airborne or is knocked down.
     */
    boolean holdForReconnect(ServerPlayer player) {
        final Participant participant = this.participants.get(player.getUUID());
        final int seconds = SoulLevelConfig.RECONNECT_SECONDS.get();
        if (participant == null || seconds <= 0 || this.preparing || this.landing
                || this.concluded != null || !participant.departed || participant.isAirborne()
                || this.isKnockedDown(player)) {
            return false;
        }
        // The hold ends at an absolute tick: at tick 1000 with 60 seconds, 1000 + 1200 = 2200.
        participant.offlineUntil = this.ticks + seconds * SECOND;
        // The traveller is taken off any hawk, their glide is stopped and they leave the boss bar
        // before they go.
        if (player.getVehicle() instanceof SpiritHawk) {
            player.stopRiding();
        }
        GlideService.stop(player);
        if (this.bossBar != null) {
            this.bossBar.removePlayer(player);
        }
        this.tellOthers(player.getUUID(), Component.translatable("message.soulleveling.expedition.disconnected",
                player.getDisplayName(), seconds));
        return true;
    }

    /** A held traveller came back in time: restore their state and resend everything. */
    void onReconnect(ServerPlayer player) {
        // Clears the hold and resends everything a fresh client lacks: clock, attributes, data,
        // hero, flask, perks, rewards and map.
        final Participant participant = this.participants.get(player.getUUID());
        if (participant == null) {
            return;
        }
        participant.offlineUntil = -1;
        participant.idleSeconds = 0;
        final ServerLevel level = this.level();
        // A traveller left in spectator without having fallen goes back to play mode at a respawn
        // spot; fallen ones stay spectating.
        if (!participant.fallen && player.isSpectator() && level != null) {
            player.setGameMode(adventureOr(participant.returnGameType()));
            this.teleport(player, level, this.respawnSpot(level, participant));
        }
        if (this.bossBar != null) {
            this.bossBar.addPlayer(player);
        }
        if (level != null) {
            this.sendClock(level);
        }
        PlayerAttributeService.applyLevelAttributes(player);
        SoulDataSyncService.syncToPlayer(player);
        if (participant.hero != null) {
            HeroService.sync(player, participant.hero);
        }
        FlaskService.sync(player, participant.flask);
        net.dorrarex.soulleveling.perk.PerkService.sync(player, participant.perks);
        net.dorrarex.soulleveling.loot.RewardService.resend(player);
        MapSyncService.sendLayout(player, this.instance);
        this.refreshMap(player);
        this.sync();
        this.tellOthers(player.getUUID(), Component.translatable("message.soulleveling.expedition.reconnected", player.getDisplayName()));
    }

    /** Drop a traveller who won't come back and tell the others. */
    void forget(UUID playerId) {
        // Only a participant still on the roster is announced. The name comes from the profile
        // cache when there is one, otherwise "?".
        if (this.participants.remove(playerId) != null) {
            net.dorrarex.soulleveling.loot.RewardService.forget(playerId);
            final String name = this.server.getProfileCache() == null ? "?"
                    : this.server.getProfileCache().get(playerId).map(GameProfile::getName).orElse("?");
            this.tellOthers(playerId, Component.translatable("message.soulleveling.expedition.lost", name));
        }
    }

    /** Drop travellers whose reconnect hold ran out while they stayed offline. */
    private void dropLostConnections() {
        // Collected first, so participants is not iterated while ExpeditionManager handles each
        // drop.
        List<UUID> expired = new ArrayList<>();
        for (Participant participant : this.participants.values()) {
            if (participant.offlineUntil >= 0 && this.ticks >= participant.offlineUntil
                    && this.player(participant) == null) {
                expired.add(participant.id);
            }
        }
        for (UUID uuid : expired) {
            ExpeditionManager.dropOffline(this, uuid);
        }
    }

    /**
     * Remove travellers who stood still for the configured time. Fallen, dead and knocked-down
     * travellers don't count as idle.
     */
    private void removeIdle() {
        // A limit of 0 or less turns the idle check off.
        final int limit = SoulLevelConfig.AFK_SECONDS.get();
        if (limit <= 0) {
            return;
        }
        final List<ServerPlayer> dropped = new ArrayList<>();
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player == null) {
                continue;
            }
            // Moving more than 0.1 blocks on any axis, or turning more than 1 degree, counts as
            // movement.
            final boolean moved = Math.abs(player.getX() - participant.idleX) > 0.1D
                    || Math.abs(player.getY() - participant.idleY) > 0.1D
                    || Math.abs(player.getZ() - participant.idleZ) > 0.1D
                    || Math.abs(player.getYRot() - participant.idleYaw) > 1.0F
                    || Math.abs(player.getXRot() - participant.idlePitch) > 1.0F;
            // Movement, falling, death and knockdown all reset the baseline to the current spot
            // and the count to 0.
            if (moved || participant.fallen || !player.isAlive() || this.isKnockedDown(player)) {
                participant.idleX = player.getX();
                participant.idleY = player.getY();
                participant.idleZ = player.getZ();
                participant.idleYaw = player.getYRot();
                participant.idlePitch = player.getXRot();
                participant.idleSeconds = 0;
                continue;
            }
            // Checks run once a second, so a limit of 300 drops a traveller after five minutes
            // without moving.
            if (++participant.idleSeconds >= limit) {
                dropped.add(player);
            }
        }
        // Removed after the loop, because leaving changes participants.
        for (ServerPlayer player : dropped) {
            LOGGER.info("SoulLeveling: {} idled for {} s and leaves expedition {}",
                    player.getGameProfile().getName(), limit, this.id);
            ExpeditionManager.leave(player, true);
            player.sendSystemMessage(Component.translatable("message.soulleveling.expedition.idle", limit));
        }
    }

    /** Send a message to every online traveller except {@code subject}. */
    private void tellOthers(UUID subject, Component message) {
        for (Participant participant : this.participants.values()) {
            if (participant.id.equals(subject)) {
                continue;
            }
            final ServerPlayer ally = this.player(participant);
            if (ally != null) {
                ally.sendSystemMessage(message);
            }
        }
    }

    /** During boss fights, carry fallen spectators back above the arena when they drift too far or leave the level. */
    private void keepFallenAtArena(ServerLevel level) {
        // Only during boss fights: outside them, fallen travellers do not stay spectating.
        if (!this.phase.isBossFight()) {
            return;
        }
        // The leash is compared squared: an arena radius of 30 gives 62 blocks, that is 3844.
        final double leashSq = (this.phaseTo.radius() + FALLEN_LEASH) * (this.phaseTo.radius() + FALLEN_LEASH);
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player == null || !participant.fallen || !player.isSpectator()) {
                continue;
            }
            final double dx = player.getX() - this.phaseTo.x();
            final double dz = player.getZ() - this.phaseTo.z();
            if (player.level() != level || dx * dx + dz * dz > leashSq) {
                this.teleport(player, level, bossSpot(level, this.phaseTo).above(8));
            }
        }
    }

    /** Outside the circle the rain hurts for a share of max health, at least 1 per second. */
    private void applyRain(ServerLevel level) {
        // Runs once a second: each traveller in play who is outside the current circle takes rain
        // damage.
        final RainCircle circle = this.currentCircle();
        final double percent = SoulLevelConfig.RAIN_DAMAGE_PERCENT.get();
        DamageSource burning = null;
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            // Travellers not in play are skipped, and their flag is reset, so coming back outside
            // raises the notice again.
            if (player == null || !player.isAlive() || player.isSpectator() || participant.fallen
                    || !participant.departed || participant.isAirborne()) {
                participant.outsideCircle = false;
                continue;
            }
            // A player in another level counts as outside.
            final boolean outside = player.level() != level
                    || circle.distanceOutside(player.getX(), player.getZ()) > 0.0D;
            // The notice fires only on the rising edge, not every second.
            if (outside && !participant.outsideCircle) {
                SoulNotificationService.send(player, SoulNotificationType.OUTSIDE_CIRCLE);
            }
            participant.outsideCircle = outside;
            if (!outside || percent <= 0.0D) {
                continue;
            }
            // The damage source is built once per pass and only when someone is hurt.
            if (burning == null) {
                burning = ExpeditionDamage.nightRain(level);
            }
            // The config value is a fraction of max health: 40 max health at 0.05 deals 2, and 20
            // at 0.02 would deal 0.4, raised to the minimum of 1.
            player.hurt(burning, (float) Math.max(1.0D, player.getMaxHealth() * percent));
        }
    }

    /** Count a kill for a traveller. */
    public void recordKill(UUID killer) {
        final Participant participant = this.participants.get(killer);
        if (participant != null) {
            participant.kills++;
        }
    }

    /** Count dealt damage for the summary. */
    public void recordDamage(UUID playerId, float amount) {
        final Participant participant = this.participants.get(playerId);
        // Zero or negative amounts are ignored.
        if (participant != null && amount > 0.0F) {
            participant.damage += amount;
        }
    }

    /** Count earned souls for the summary. */
    public void recordSouls(UUID playerId, long amount) {
        final Participant participant = this.participants.get(playerId);
        if (participant != null && amount > 0L) {
            participant.soulsEarned += amount;
        }
    }

    /** Locations cleared this run, camps excluded. */
    private int clearedLocations() {
        int cleared = 0;
        for (LocationInstance location : this.run.locations()) {
            if (location.kind() != LocationInstance.Kind.CAMP
                    && location.state() == LocationInstance.State.CLEARED) {
                cleared++;
            }
        }
        return cleared;
    }

    private RunSummaryPayload summaryFor(Participant participant, Outcome outcome) {
        // The day is at least 1, time is whole seconds, and damage is rounded to an integer.
        // Without a map the map id is empty.
        return new RunSummaryPayload(outcome.ordinal(), Math.max(1, this.day), this.ticks / SECOND,
                participant.kills, (int) Math.round(participant.damage), participant.downs, participant.deaths,
                this.clearedLocations(), participant.soulsEarned, participant.maxLevel,
                this.map == null ? "" : this.map.id().toString(), this.seed);
    }

    /** Highest level each online traveller reached this run. */
    private void trackLevels() {
        // Polled once a second, so the maximum is the highest level seen at a check.
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player != null) {
                participant.maxLevel = Math.max(participant.maxLevel,
                        player.getData(ModAttachments.SOUL_PLAYER_DATA).level());
            }
        }
    }

    /**
     * Each traveller gets the state with their own record; spectators get it without one.
     */
    void sync() {
        for (Participant participant : this.participants.values()) {
            final ServerPlayer player = this.player(participant);
            if (player != null) {
                ExpeditionSyncService.send(player, this, participant);
            }
        }
        for (ServerPlayer spectator : this.watcherPlayers()) {
            ExpeditionSyncService.send(spectator, this, null);
        }
    }

    /** Send the map state to departed travellers and to spectators. */
    private void syncMap() {
        this.run.consumeMapDirty();
        // Points and party are built once and shared; each departed traveller gets their own view,
        // and all spectators share one.
        java.util.List<MapStatePayload.Point> points = MapSyncService.points(this.run);
        java.util.List<MapStatePayload.Member> members = MapSyncService.party(this);
        for (Participant participant : this.participants.values()) {
            ServerPlayer player = this.player(participant);
            if (player == null || !participant.departed) continue;
            MapSyncService.sendState(player, MapSyncService.stateFor(points, members, this.run, participant));
        }
        if (!this.watchers.isEmpty()) {
            MapStatePayload shared = MapSyncService.stateFor(points, members, this.run, null);
            for (ServerPlayer spectator : this.watcherPlayers()) {
                MapSyncService.sendState(spectator, shared);
            }
        }
    }

    /** Re-deliver the map to one departed traveller. */
    public void refreshMap(ServerPlayer player) {
        // Travellers who have not departed get nothing.
        final Participant participant = this.participants.get(player.getUUID());
        if (participant != null && participant.departed) {
            MapSyncService.sendState(player, MapSyncService.stateFor(
                    MapSyncService.points(this.run), MapSyncService.party(this), this.run, participant));
        }
    }

    /**
     * Moves the expedition clock forward to the next time it reaches timeOfDay and sends it.
     * Nothing happens when time control is off.
     */
    private void setTime(ServerLevel level, long timeOfDay) {
        if (!SoulLevelConfig.CONTROL_TIME_OF_DAY.get()) {
            return;
        }
        // The expedition's own clock wins once set; the first call starts from the level's day
        // time.
        final long now = this.clock >= 0L ? this.clock : level.getDayTime();
        // Worked value: at 30500 the day began at 24000, so midnight is 42000, while morning at
        // 25000 is already past and becomes 49000.
        long target = now - Math.floorMod(now, 24000L) + timeOfDay;
        if (target < now) {
            target += 24000L;
        }
        this.clock = target;
        this.sendClock(level);
    }

    boolean hasClock() {
        // True only after setTime has run once with time control on.
        return this.clock >= 0L && SoulLevelConfig.CONTROL_TIME_OF_DAY.get();
    }

    /** Send the expedition's time of day to everyone in the audience who is in Limveld. */
    private void sendClock(ServerLevel level) {
        // Only players in the Limveld level get the packet; spectators watching from elsewhere are
        // left out.
        if (!this.hasClock()) {
            return;
        }
        net.minecraft.network.protocol.game.ClientboundSetTimePacket packet = LimveldTime.packet(level, this.clock);
        for (ServerPlayer player : this.audience()) {
            if (player.level() == level) {
                player.connection.send(packet);
            }
        }
    }

    private void tickClock(ServerLevel level) {
        // Advances 20 ticks per second while the level's daylight cycle runs; the clock is sent
        // every second either way.
        if (this.hasClock() && LimveldTime.daylightCycle(level)) {
            this.clock += SECOND;
        }
        this.sendClock(level);
    }

    private void broadcast(SoulNotificationType type, long value) {
        for (ServerPlayer player : this.audience()) {
            SoulNotificationService.send(player, type, value);
        }
    }

    private void titleAll(Component title, Component subtitle) {
        for (ServerPlayer player : this.audience()) {
            sendTitle(player, title, subtitle);
        }
    }

    private static void sendTitle(ServerPlayer player, Component title, Component subtitle) {
        // Fade-in 10, stay 60 and fade-out 20 ticks. Subtitle before title, since the title packet
        // is what shows both.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 20));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    private void playSoundAll(SoundEvent sound, float volume, float pitch) {
        for (ServerPlayer player : this.audience()) {
            player.playNotifySound(sound, SoundSource.MASTER, volume, pitch);
        }
    }

    private void sendOutcomeTitle(ServerPlayer player, Outcome outcome) {
        // The key follows the lower-cased outcome, for example
        // "title.soulleveling.outcome.victory" plus ".subtitle" for its second line.
        final String prefix = "title.soulleveling.outcome." + outcome.name().toLowerCase(java.util.Locale.ROOT);
        // Shown longer than day titles: fade-in 20, stay 110 and fade-out 40 ticks.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(20, 110, 40));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable(prefix + ".subtitle")));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable(prefix)));
        if (outcome == Outcome.VICTORY) {
            player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    private void sendSummary(ServerPlayer player, Participant participant, Outcome outcome) {
        final int elapsed = this.ticks / SECOND;
        // Minutes and zero-padded seconds, so 754 seconds read "12:34".
        final String time = String.format(java.util.Locale.ROOT, "%d:%02d", elapsed / 60, elapsed % 60);
        player.sendSystemMessage(Component.translatable("expedition.soulleveling.summary.header")
                .withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.translatable("expedition.soulleveling.summary.outcome",
                        Component.translatable(outcome.translationKey())
                                .withStyle(outcome == Outcome.VICTORY ? ChatFormatting.GREEN : ChatFormatting.RED)));
        player.sendSystemMessage(Component.translatable("expedition.soulleveling.summary.stats",
                        ExpeditionPhase.roman(Math.max(1, this.day)), time, participant.kills, participant.maxLevel)
                .withStyle(ChatFormatting.GRAY));
        // Map id and seed identify this run.
        if (this.map != null) {
            player.sendSystemMessage(Component.translatable("expedition.soulleveling.summary.map",
                            this.map.id().toString(), Long.toString(this.seed))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    private static int seconds(int value) {
        // Converts seconds to ticks; 45 becomes 900.
        return value * SECOND;
    }
}
