package net.dorrarex.soulleveling.run;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.dorrarex.soulleveling.layout.IntRange;
import net.dorrarex.soulleveling.layout.WeightedPicker;
import net.dorrarex.soulleveling.loot.RewardService;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;
import net.dorrarex.soulleveling.util.SafePlacement;

import org.slf4j.Logger;

/**
 * One placed hunting location within a run. Squad sizes and elite chances come from
 * {@link ExpeditionSpawner}.
 */
public final class LocationInstance {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Vertical reach of the activation test. */
    private static final int VERTICAL_REACH = 48;

    /** The kind of place this instance was taken from - decides how it is told when cleared. */
    public enum Kind { LOCATION, FIELD_BOSS, CAMP }

    /** Where an instance stands in its life. */
    public enum State {
        /** Not yet entered. Holds no entities. */
        DORMANT,
        /** The party has stepped in and the guards stand. */
        ACTIVE,
        /** No guards remain. */
        CLEARED
    }

    /** One spawn point of the location. */
    public record SpawnPoint(BlockPos pos, boolean boss, ResourceLocation reference,
                             Set<String> tags, IntRange count) {
    }

    private final int index;
    private final Kind kind;
    private final String name;
    private final String icon;
    private final String size;
    private final BlockPos center;
    private final int activationRadius;
    private final long clearSouls;
    private final List<SpawnPoint> points;
    private final List<BlockPos> gracesOnClear;

    /** UUIDs of the creatures currently standing. Empty while dormant; filled on activation. */
    private final Set<UUID> alive = new HashSet<>();

    /** Consecutive prunes a tracked creature was missing while the area was loaded, by id. */
    private final Map<UUID, Integer> missing = new HashMap<>();

    private State state = State.DORMANT;
    private ServerBossEvent bossBar;
    private UUID barEntity;

    /** The boss whose reward is offered on clear, its name, id and where it fell. */
    private BossDef rewardBoss;
    private Component rewardName;
    private UUID rewardBossId;
    private BlockPos rewardBossFell;

    public LocationInstance(
            int index,
            Kind kind,
            String name,
            String icon,
            String size,
            BlockPos center,
            int activationRadius,
            long clearSouls,
            List<SpawnPoint> points,
            List<BlockPos> gracesOnClear
    ) {
        this.index = index;
        this.kind = kind;
        this.name = name;
        this.icon = icon;
        this.size = size;
        // Kept immutable so a mutable position passed in cannot move the centre later.
        this.center = center.immutable();
        this.activationRadius = activationRadius;
        this.clearSouls = clearSouls;
        this.points = List.copyOf(points);
        this.gracesOnClear = List.copyOf(gracesOnClear);

        // A location with no spawn points starts cleared and never activates.
        if (this.points.isEmpty()) {
            this.state = State.CLEARED;
        }
    }

    public int index() {
        return index;
    }

    public Kind kind() {
        return kind;
    }

    public String name() {
        return name;
    }

    public String icon() {
        return icon;
    }

    public String size() {
        return size;
    }

    public BlockPos center() {
        return center;
    }

    public State state() {
        return state;
    }

    /** Radius of the location's footprint, by kind and, for locations, size. */
    public int footprint() {
        // Sizes other than small and large fall back to 18.
        return switch (kind) {
            case FIELD_BOSS -> 16;
            case CAMP -> 8;
            case LOCATION -> switch (size) {
                case "small" -> 12;
                case "large" -> 28;
                default -> 18;
            };
        };
    }

    /**
     * Tests activation and clear. The caller decides how often.
     *
     * @return true on the tick the location activates or clears
     */
    boolean tick(Expedition expedition, ServerLevel level, SoulContent content, RunState run) {
        return switch (state) {
            case DORMANT -> {
                if (partyNearby(expedition, level)) {
                    activate(expedition, level, content);
                    yield true;
                }

                yield false;
            }
            case ACTIVE -> {
                prune(level);
                updateBossBar(expedition, level);

                if (alive.isEmpty()) {
                    clear(expedition, level, run);
                    yield true;
                }

                yield false;
            }
            case CLEARED -> false;
        };
    }

    /**
     * Whether any standing participant is within the activation radius and vertical reach.
     */
    private boolean partyNearby(Expedition expedition, ServerLevel level) {
        for (Expedition.Participant participant : expedition.participants()) {
            ServerPlayer player = expedition.player(participant);

            if (player == null || participant.isFallen() || !player.isAlive() || player.isSpectator()
                    || player.level() != level) {
                continue;
            }

            // Vertical distance is checked separately, so a player deep below still does not
            // activate within the radius.
            if (Math.abs(player.getY() - center.getY()) > VERTICAL_REACH) {
                continue;
            }

            // Distance is measured from the block's centre, on the horizontal plane only.
            double dx = player.getX() - (center.getX() + 0.5D);
            double dz = player.getZ() - (center.getZ() + 0.5D);

            // Squared distances avoid a root; the cast keeps a large radius from overflowing as
            // int.
            if (dx * dx + dz * dz <= (double) activationRadius * activationRadius) {
                return true;
            }
        }

        return false;
    }

    private void activate(Expedition expedition, ServerLevel level, SoulContent content) {
        // State goes active before spawning so a re-entrant tick cannot activate twice.
        state = State.ACTIVE;
        // Seeded from the expedition's random, so spawns follow the run's seed.
        Random random = new Random(expedition.random().nextLong());

        for (SpawnPoint point : points) {
            if (point.boss()) {
                spawnBoss(expedition, level, content, point, random);
            } else {
                spawnSquad(expedition, level, content, point, random);
            }
        }

        // Nothing spawned means the location could never clear.
        if (alive.isEmpty()) {
            LOGGER.warn("SoulLeveling: location '{}' spawned no creatures; check its pools and bosses", name);
            state = State.CLEARED;
        }
    }

    private void spawnSquad(Expedition expedition, ServerLevel level, SoulContent content, SpawnPoint point, Random random) {
        EnemyPoolDef pool = content.pool(point.reference()).orElse(null);

        if (pool == null || pool.entries().isEmpty()) {
            LOGGER.warn("SoulLeveling: unknown enemy pool '{}' in location '{}'", point.reference(), name);
            return;
        }

        int count = ExpeditionSpawner.squadSize(expedition, point.count().pick(random));

        for (int slot = 0; slot < count; slot++) {
            // Each squad member tries a spot within one block of the point, falling back to the
            // point itself.
            BlockPos spot = SafePlacement.findStandingSpot(level, point.pos().offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1), 2)
                    .orElse(point.pos());

            // The elite roll uses the location's seeded random, while the entry is picked from the
            // expedition's random.
            boolean elite = random.nextDouble() < ExpeditionSpawner.eliteChance(expedition, pool);
            LivingEntity living = ExpeditionSpawner.spawnEntry(expedition, level,
                    ExpeditionSpawner.pickEntry(pool, expedition.random()), spot, elite, index, point.pos(),
                    SoulLevelConfig.LEASH_RADIUS.get());

            // The spawn can fail; only creatures that exist are tracked.
            if (living != null) {
                alive.add(living.getUUID());
            }
        }
    }

    private void spawnBoss(Expedition expedition, ServerLevel level, SoulContent content, SpawnPoint point, Random random) {
        // A named reference wins; only a point without one is filled from its tags.
        BossDef boss = point.reference() != null
                ? content.boss(point.reference()).orElse(null)
                : pickBossByTags(content, point.tags(), random);

        if (boss == null) {
            LOGGER.warn("SoulLeveling: no boss for {} in location '{}'",
                    point.reference() != null ? point.reference() : "tags " + point.tags(), name);
            return;
        }

        Component displayName = boss.name().map(Component::translatable)
                .orElseGet(() -> Component.translatable("boss.soulleveling.field_boss",
                        BuiltInRegistries.ENTITY_TYPE.get(boss.entity()).getDescription()));

        LivingEntity spawned = expedition.spawnGuardianBoss(level, boss, point.pos(), displayName, index);

        if (spawned == null) {
            return;
        }

        alive.add(spawned.getUUID());

        // The first boss spawned decides the reward; later bosses add no reward of their own.
        if (rewardBoss == null) {
            rewardBoss = boss;
            rewardName = displayName;
            rewardBossId = spawned.getUUID();
        }

        // Only one boss bar per location, following the first boss whose definition asks for it.
        if (boss.bossBar() && bossBar == null) {
            bossBar = new ServerBossEvent(displayName, BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_6);
            barEntity = spawned.getUUID();
        }
    }

    /**
     * A boss drawn from tags rather than named. Bosses with the location or field_boss role are
     * preferred; any matching boss is the fallback.
     */
    private static BossDef pickBossByTags(SoulContent content, Set<String> tags, Random random) {
        List<BossDef> guardians = new ArrayList<>();
        List<BossDef> any = new ArrayList<>();

        for (BossDef candidate : content.bosses()) {
            // Empty tags match every boss; otherwise one shared tag is enough.
            if (!tags.isEmpty() && candidate.tags().stream().noneMatch(tags::contains)) {
                continue;
            }

            any.add(candidate);

            if (candidate.roles().contains("location") || candidate.roles().contains("field_boss")) {
                guardians.add(candidate);
            }
        }

        // Guardian-role bosses are preferred, with any matching boss as the fallback.
        return WeightedPicker.pick(guardians.isEmpty() ? any : guardians, BossDef::weight, random);
    }

    /**
     * Drops guards that died, were removed, or stayed missing for several prunes while the area was
     * loaded. A guard in an unloaded area is kept.
     */
    private void prune(ServerLevel level) {
        // Loaded is judged by the centre's chunk, not each guard's.
        boolean loaded = level.hasChunkAt(center);

        alive.removeIf(id -> {
            Entity entity = level.getEntity(id);

            if (entity != null) {
                missing.remove(id);
                // A guard that is present resets its missing count, and is dropped once dead or
                // removed.
                return !entity.isAlive() || entity.isRemoved();
            }

            if (!loaded) {
                return false;
            }

            // While loaded, a guard absent on five consecutive prunes is dropped, so a vanished
            // creature cannot hold the location open forever.
            return missing.merge(id, 1, Integer::sum) >= 5;
        });
    }

    /**
     * Stops tracking a fallen guard and records where the reward boss fell.
     */
    void onGuardianDeath(LivingEntity entity) {
        // Removing it here lets the next tick clear without waiting for prune.
        alive.remove(entity.getUUID());

        if (entity.getUUID().equals(rewardBossId)) {
            // Only the reward boss's death spot is recorded, where the reward is later offered.
            rewardBossFell = entity.blockPosition();
        }
    }

    private void clear(Expedition expedition, ServerLevel level, RunState run) {
        // State is set first so the location cannot clear twice.
        state = State.CLEARED;
        removeBossBar();

        // Graces light even for camps, before the camp return.
        for (BlockPos position : gracesOnClear) {
            run.lightGrace(level, position);
        }

        // Camps give no souls, notifications or rewards.
        if (kind == Kind.CAMP) {
            return;
        }

        // Souls are paid to each participant directly.
        for (Expedition.Participant participant : expedition.participants()) {
            ServerPlayer player = expedition.player(participant);

            // Offline participants get neither souls nor notification.
            if (player == null) {
                continue;
            }

            // Souls are recorded on the expedition and added to the player's data, then synced so
            // the client shows them.
            if (clearSouls > 0L) {
                expedition.recordSouls(participant.id(), clearSouls);
                player.setData(ModAttachments.SOUL_PLAYER_DATA,
                        player.getData(ModAttachments.SOUL_PLAYER_DATA).addSouls(clearSouls));
                SoulDataSyncService.syncToPlayer(player);
            }

            // The notification goes out even when clearSouls is zero.
            SoulNotificationService.send(player,
                    kind == Kind.FIELD_BOSS
                            ? SoulNotificationType.FIELD_BOSS_DEFEATED
                            : SoulNotificationType.LOCATION_CLEARED,
                    clearSouls);
        }

        // The reward is offered where the boss fell, or at the centre if that is unknown.
        if (rewardBoss != null) {
            RewardService.offer(expedition, level, rewardBoss,
                    kind == Kind.FIELD_BOSS ? "field_boss" : "location_boss",
                    rewardBossFell != null ? rewardBossFell : center,
                    "location:" + index, rewardName);
        }
    }

    private void updateBossBar(Expedition expedition, ServerLevel level) {
        if (bossBar == null) {
            return;
        }

        // The bar tracks the boss it was made for; once that one is gone, every viewer is removed.
        Entity boss = barEntity == null ? null : level.getEntity(barEntity);

        if (boss instanceof LivingEntity living && living.isAlive()) {
            // Clamped to [0, 1], since health can be over maximum or the ratio otherwise out of
            // range.
            bossBar.setProgress(Math.max(0.0F, Math.min(1.0F, living.getHealth() / living.getMaxHealth())));
        }

        // Watchers and participants see the bar while within 64 blocks of the boss.
        List<ServerPlayer> viewers = new ArrayList<>(expedition.watcherPlayers());

        for (Expedition.Participant participant : expedition.participants()) {
            ServerPlayer player = expedition.player(participant);

            if (player != null) {
                viewers.add(player);
            }
        }

        for (ServerPlayer viewer : viewers) {
            // 64 blocks compared squared; viewers in another level are always removed.
            boolean close = boss != null && viewer.level() == level && viewer.distanceToSqr(boss) < 64.0D * 64.0D;

            if (close) {
                bossBar.addPlayer(viewer);
            } else {
                bossBar.removePlayer(viewer);
            }
        }
    }

    /** Removes one player from the boss bar. */
    void removeViewer(ServerPlayer player) {
        if (bossBar != null) {
            bossBar.removePlayer(player);
        }
    }

    void removeBossBar() {
        if (bossBar != null) {
            // Players are removed before the bar is dropped, so none keeps a stale bar.
            bossBar.removeAllPlayers();
            bossBar = null;
        }
    }
}
