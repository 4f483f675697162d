package net.dorrarex.soulleveling.run;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.dorrarex.soulleveling.expedition.RainCircle;
import net.dorrarex.soulleveling.layout.IntRange;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.util.SafePlacement;

import org.slf4j.Logger;

/**
 * Live state of one scene {@code <zones>} marker: which entities this zone owns and
 * whether it is currently alive.
 *
 * <p>A zone is an anchor, a radius and a population budget. It fills once per day;
 * after that it only refills holes on a timer, and only if a respawn interval is set.
 */
public final class SpawnZone {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Minimum horizontal distance between a new spawn and any party member. */
    private static final double PARTY_CLEARANCE = 12.0D;
    /** Minimum distance between a new spawn and a grace point. */
    private static final double GRACE_CLEARANCE = 6.0D;
    /** Distance from a trigger that belongs to something else. */
    private static final int LOCATION_MARGIN = 4;
    /**
     * Candidate points sampled per spawn before giving up for this second.
     */
    private static final int ATTEMPTS = 16;
    /** Seconds allowed to reach the target population the first time round. */
    private static final int FILL_SECONDS = 10;
    /** Prune checks an entity must be missing in before it counts as gone. */
    private static final int MISSING_CHECKS = 5;

    private final BlockPos center;
    private final int radius;
    private final ResourceLocation pool;
    private final int max;
    private final IntRange days;
    private final int respawnSeconds;

    /** UUIDs of entities currently alive that this zone spawned. */
    private final Set<UUID> alive = new HashSet<>();
    /**
     * Consecutive prune checks each unseen UUID has been absent for, while the anchor chunk was
     * loaded; cleared as soon as the entity is seen again.
     */
    private final Map<UUID, Integer> missing = new HashMap<>();

    /** Filled at least once; after that only trickle respawn runs. */
    private boolean filled;
    /**
     * Seconds spent in the initial fill; caps the fill at FILL_SECONDS even if spots keep failing.
     */
    private int fillSeconds;
    /** Seconds until the next trickle spawn; only counts while below target. */
    private int respawnIn;
    /**
     * Set after the first unknown-pool warning so the log is not flooded every second.
     */
    private boolean warned;

    public SpawnZone(BlockPos center, int radius, ResourceLocation pool, int max,
                     IntRange days, int respawnSeconds) {
        this.center = center.immutable();
        // A radius below LOCATION_MARGIN is raised to it, so the disc is never smaller than the
        // trigger margin.
        this.radius = Math.max(LOCATION_MARGIN, radius);
        this.pool = pool;
        // At least one entity, so a zone with max=0 still spawns something.
        this.max = Math.max(1, max);
        this.days = days;
        // Zero or negative means no trickle respawn after the first fill.
        this.respawnSeconds = Math.max(0, respawnSeconds);
    }

    /**
     * Build a zone from a {@code <zones>} marker, or empty if the marker names no pool.
     */
    public static Optional<SpawnZone> fromMarker(Marker marker, BlockPos pos,
                                                 Optional<ResourceLocation> fallbackPool) {
        // An unparsable pool= yields empty from tryParse and falls back to the default pool as if
        // the parameter were absent.
        Optional<ResourceLocation> resolved = marker.param("pool")
                .map(ResourceLocation::tryParse)
                .or(() -> fallbackPool);
        if (resolved.isEmpty()) {
            LOGGER.warn("SoulLeveling: zone marker without pool= at {}: '{}'", pos, marker);
            return Optional.empty();
        }
        // Radius, max and respawn take the upper end of their ranges; defaults are 24, 4 and 0,
        // and days defaults to 1..2.
        return Optional.of(new SpawnZone(
                pos,
                marker.range("radius", IntRange.exactly(24)).max(),
                resolved.get(),
                marker.range("max", IntRange.exactly(4)).max(),
                marker.range("days", new IntRange(1, 2)),
                marker.range("respawn", IntRange.exactly(0)).max()));
    }

    public BlockPos center() {
        return center;
    }

    public int radius() {
        return radius;
    }

    /** Advance one second of this zone. */
    void tick(Expedition expedition, ServerLevel level, SoulContent content, RunState run) {
        // Prune runs even when the zone is inactive, so dead entities free their slots regardless
        // of day, phase or party distance.
        prune(level);

        if (!SoulLevelConfig.SPAWN_ENEMIES.get() || !ZoneRules.activeOn(days, expedition.day(), expedition.phase())
                || !partyNear(expedition, level)) {
            return;
        }

        EnemyPoolDef def = content.pool(pool).orElse(null);
        if (def == null || def.entries().isEmpty()) {
            if (!warned) {
                warned = true;
                LOGGER.warn("SoulLeveling: zone at {} uses unknown or empty enemy pool '{}'",
                        center, pool);
            }
            return;
        }

        // Example: max 4 with a party of three gives a target of 6.
        int target = ZoneRules.population(max, expedition.participants().size());
        if (!filled) {
            // Every missing entity is attempted in the same second; failed spots just leave the
            // hole for the next second.
            for (int i = alive.size(); i < target; i++) {
                spawnOne(expedition, level, run, def);
            }
            // The fill ends once the target is met or after ten seconds of attempts, whichever
            // comes first.
            if (alive.size() >= target || ++fillSeconds >= FILL_SECONDS) {
                filled = true;
                respawnIn = respawnSeconds;
            }
            return;
        }

        // Trickle mode: only ever fill a hole, and only on a timer.
        if (respawnSeconds <= 0 || alive.size() >= target) {
            return;
        }
        // The timer only counts down while below target, so a full zone keeps its countdown where
        // it stopped.
        if (--respawnIn > 0) {
            return;
        }
        respawnIn = respawnSeconds;
        spawnOne(expedition, level, run, def);
    }

    /** Full repopulate on a new day. */
    void newDay() {
        // respawnIn is left as it is; the next fill resets it when it completes.
        filled = false;
        fillSeconds = 0;
    }

    private boolean partyNear(Expedition expedition, ServerLevel level) {
        // Activation reach is the zone radius plus the configured distance, measured horizontally
        // from the anchor centre.
        double radius = this.radius + SoulLevelConfig.ZONE_ACTIVATION_DISTANCE.get();
        for (Expedition.Participant participant : expedition.participants()) {
            ServerPlayer player = expedition.player(participant);
            if (player == null || player.level() != level
                    || !player.isAlive() || player.isSpectator()
                    || participant.isFallen()) {
                continue;
            }
            // Using the player's own Y makes this a horizontal distance check.
            if (player.distanceToSqr(center.getX() + 0.5D, player.getY(),
                    center.getZ() + 0.5D) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    private void spawnOne(Expedition expedition, ServerLevel level, RunState run, EnemyPoolDef def) {
        Optional<BlockPos> spot = findSpot(expedition, level, run);
        if (spot.isEmpty()) {
            return; // no valid spot this time; try again next second
        }

        RandomSource random = expedition.random();
        boolean elite = random.nextDouble() < ExpeditionSpawner.eliteChance(expedition, def);
        // Integer division: a leash radius of 33 adds 16 blocks to the zone radius.
        int leash = radius + SoulLevelConfig.LEASH_RADIUS.get() / 2;
        LivingEntity entity = ExpeditionSpawner.spawnEntry(expedition, level,
                ExpeditionSpawner.pickEntry(def, random), spot.get(), elite, -1, center, leash);
        // A null result means the spawn failed and takes no population slot.
        if (entity != null) {
            alive.add(entity.getUUID());
        }
    }

    private Optional<BlockPos> findSpot(Expedition expedition, ServerLevel level, RunState run) {
        RandomSource random = expedition.random();
        RainCircle circle = expedition.currentCircle();

        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // uniform over the disc, not the square
            double distance = Math.sqrt(random.nextDouble()) * radius;
            double x = center.getX() + 0.5D + Math.cos(angle) * distance;
            double z = center.getZ() + 0.5D + Math.sin(angle) * distance;

            // Inside the ring and clear of every trigger, grace point and party member.
            if (!circle.contains(x, z, LOCATION_MARGIN)
                    || run.insideLocation(x, z, LOCATION_MARGIN)
                    || run.nearGrace(x, z, GRACE_CLEARANCE)
                    || nearParty(expedition, level, x, z)) {
                continue;
            }

            int bx = Mth.floor(x);
            int bz = Mth.floor(z);
            // Never force-load a chunk just to sample the ground.
            if (!level.hasChunk(bx >> 4, bz >> 4)) {
                continue;
            }
            // The surface height ignores leaves, so spawns land beneath tree canopies instead of
            // on top of them.
            BlockPos ground = new BlockPos(bx,
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz), bz);
            // Stay within 24 blocks vertically of the anchor, on standable ground.
            if (Math.abs(ground.getY() - center.getY()) > 24
                    || !SafePlacement.isStandable(level, ground)) {
                continue;
            }
            return Optional.of(ground);
        }
        return Optional.empty();
    }

    private static boolean nearParty(Expedition expedition, ServerLevel level, double x, double z) {
        double limitSq = PARTY_CLEARANCE * PARTY_CLEARANCE;
        for (Expedition.Participant participant : expedition.participants()) {
            ServerPlayer player = expedition.player(participant);
            // Fallen or dead players still count for clearance here, unlike in partyNear.
            if (player == null || player.level() != level) {
                continue;
            }
            double dx = player.getX() - x;
            double dz = player.getZ() - z;
            if (dx * dx + dz * dz < limitSq) {
                return true;
            }
        }
        return false;
    }

    /**
     * Something we spawned is gone only once we are sure it left and did not merely
     * sit in an unloaded chunk: it must be missing for several checks while our anchor
     * is loaded.
     */
    private void prune(ServerLevel level) {
        // Checked once per prune so every UUID is judged against the same load state.
        boolean anchorLoaded = level.hasChunkAt(center);
        alive.removeIf(uuid -> {
            Entity entity = level.getEntity(uuid);
            if (entity != null) {
                missing.remove(uuid);
                // A visible entity that is dead or removed is dropped at once, with no grace
                // period.
                return !entity.isAlive() || entity.isRemoved();
            }
            if (!anchorLoaded) {
                return false; // cannot see it, but it may well still be there
            }
            // With MISSING_CHECKS at 5 and one prune per tick, an entity must be unseen for five
            // seconds in a row.
            boolean gone = missing.merge(uuid, 1, Integer::sum) >= MISSING_CHECKS;
            if (gone) {
                missing.remove(uuid);
            }
            return gone;
        });
    }
}
