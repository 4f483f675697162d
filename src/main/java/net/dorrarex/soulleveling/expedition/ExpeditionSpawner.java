/*
 * Creates, scales, tags and leashes the creatures of an expedition. createLiving builds a living
 * entity from a registry id or an NBT snapshot, and spawnEntry and spawnBoss then scale its health
 * and damage, add its ownership tags and persistent data, anchor it to a post, add it to the level
 * and track it on the expedition. Ownership is the tag prefix plus the expedition UUID, which
 * expeditionOf, belongsTo and discardAll read back. tickLeash adds LEASH_INTERVAL to a recall
 * counter on each call, so it assumes it is called every LEASH_INTERVAL ticks. controlBoss and
 * aimAtParty steer a creature toward the nearest eligible participant.
 */
package net.dorrarex.soulleveling.expedition;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.AngerLevel;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.neoforge.event.EventHooks;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.layout.WeightedPicker;
import net.dorrarex.soulleveling.util.SafePlacement;

import org.slf4j.Logger;

/** Spawns expedition creatures and exposes the owned-entity queries. */
public final class ExpeditionSpawner {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The full ownership tag is this prefix followed by the expedition UUID string, which
     * expeditionOf parses back out.
     */
    private static final String TAG_EXPEDITION_PREFIX = "soulleveling.expedition.";
    private static final String TAG_ELITE = "soulleveling.elite";
    /**
     * spawnBoss adds TAG_BOSS only to night bosses; day bosses are tagged as guardians instead.
     */
    private static final String TAG_BOSS = "soulleveling.boss";
    /** Tags a creature tied to the node it guards. */
    private static final String TAG_GUARDIAN = "soulleveling.guardian";
    /**
     * tag() always writes this value, so every creature spawned here carries its own soul reward.
     */
    private static final String DATA_SOULS = "soulleveling.souls";
    /** PersistentData key holding the owning node's location id. */
    private static final String DATA_LOCATION = "soulleveling.location";
    /**
     * Present only while a leashed creature is walking back to its anchor; cleared on arrival or
     * timeout.
     */
    private static final String TAG_RETURNING = "soulleveling.returning";

    /**
     * Fixed modifier ids let addOrReplacePermanentModifier overwrite an earlier modifier instead
     * of stacking a second one.
     */
    private static final ResourceLocation HEALTH_ID = id("expedition_health");
    private static final ResourceLocation DAMAGE_ID = id("expedition_damage");
    private static final ResourceLocation KNOCKBACK_ID = id("expedition_knockback");

    /**
     * The anchor is a BlockPos packed with asLong, the leash is a radius in blocks, and the return
     * counter is ticks since the recall began.
     */
    private static final String DATA_ANCHOR = "soulleveling.anchor";
    private static final String DATA_LEASH = "soulleveling.leash";
    private static final String DATA_RETURN_TICKS = "soulleveling.return_ticks";
    /** How often the leash loop runs (ticks). */
    static final int LEASH_INTERVAL = 10;
    /** Within this distance the creature counts as home and resumes hunting. */
    private static final double HOME_REACHED = 4.0;
    /** A recall that takes longer than this teleports the creature home. */
    private static final int RETURN_TIMEOUT = 200;
    /** Bosses keep hunting this much farther than their guardians. */
    private static final int BOSS_EXTRA_AGGRO = 8;
    /**
     * Added to the configured leash radius for day bosses and their escorts.
     */
    private static final int BOSS_EXTRA_LEASH = 16;

    /**
     * Ids already warned about, so each bad id logs only once for as long as the class is loaded,
     * whether it is unknown or not living.
     */
    private static final Set<ResourceLocation> REPORTED_UNKNOWN = new HashSet<>();

    private ExpeditionSpawner() {}

    /** The expedition owning a creature, if any. */
    public static Optional<UUID> expeditionOf(Entity entity) {
        // Returns the first prefixed tag whose suffix parses as a UUID; a malformed suffix is
        // skipped and the search goes on.
        for (String tag : entity.getTags()) {
            if (tag.startsWith(TAG_EXPEDITION_PREFIX)) {
                try {
                    return Optional.of(UUID.fromString(tag.substring(TAG_EXPEDITION_PREFIX.length())));
                } catch (IllegalArgumentException ignored) {
                    // not one of ours
                }
            }
        }
        return Optional.empty();
    }

    public static boolean belongsTo(Entity entity, UUID expeditionId) {
        // Exact tag match, so no parsing is needed when the expedition id is already known.
        return entity.getTags().contains(TAG_EXPEDITION_PREFIX + expeditionId);
    }

    public static boolean isBoss(Entity entity) {
        return entity.getTags().contains(TAG_BOSS);
    }

    /** The node a spawned guardian is tied to, if it is one. */
    public static OptionalInt locationOf(Entity entity) {
        if (!entity.getTags().contains(TAG_GUARDIAN)) {
            return OptionalInt.empty();
        }
        // getInt yields 0 if a guardian somehow lacks the stored location.
        return OptionalInt.of(entity.getPersistentData().getInt(DATA_LOCATION));
    }

    /** How many souls this creature is worth when slain. */
    public static double rewardMultiplier(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        // The stored value wins; the config multipliers only apply to creatures without one, such
        // as those brought in through tagOwned.
        if (data.contains(DATA_SOULS)) {
            return data.getDouble(DATA_SOULS);
        }
        if (isBoss(entity)) {
            return SoulLevelConfig.BOSS_SOUL_MULTIPLIER.get();
        }
        if (entity.getTags().contains(TAG_ELITE)) {
            return SoulLevelConfig.ELITE_SOUL_MULTIPLIER.get();
        }
        return 1.0;
    }

    /** Bring an already-world creature into an expedition. */
    public static void tagOwned(Entity entity, UUID expeditionId) {
        // Adds only the ownership tag: no souls, guardian or anchor data, so rewardMultiplier uses
        // its fallbacks and tickLeash skips the creature.
        entity.addTag(TAG_EXPEDITION_PREFIX + expeditionId);
    }

    /**
     * A negative location means the creature is not a guardian, and a null kindTag adds neither
     * the elite nor the boss tag.
     */
    private static void tag(LivingEntity entity, UUID expeditionId, String kindTag,
                            int location, double souls) {
        entity.addTag(TAG_EXPEDITION_PREFIX + expeditionId);
        if (kindTag != null) {
            entity.addTag(kindTag);
        }
        if (location >= 0) {
            entity.addTag(TAG_GUARDIAN);
            entity.getPersistentData().putInt(DATA_LOCATION, location);
        }
        entity.getPersistentData().putDouble(DATA_SOULS, souls);
    }

    /** Anchor a creature to its post and cap how far it can chase. */
    private static void keepHome(LivingEntity living, BlockPos anchor, int leash, double aggroRadius) {
        living.getPersistentData().putLong(DATA_ANCHOR, anchor.asLong());
        // Floored at 4 blocks to match HOME_REACHED; a smaller leash could recall a creature that
        // already counts as home.
        living.getPersistentData().putInt(DATA_LEASH, Math.max(4, leash));

        AttributeInstance follow = living.getAttribute(Attributes.FOLLOW_RANGE);
        if (follow != null) {
            // Only ever lowers follow range: a base of 35 with an aggro radius of 16 becomes 16,
            // while a base of 10 stays 10.
            follow.setBaseValue(Math.min(follow.getBaseValue(), aggroRadius));
        }

        // Keeps wandering and random re-targeting inside the leash.
        if (living instanceof PathfinderMob mob) {
            mob.restrictTo(anchor, Math.max(4, leash));
        }
    }

    public static boolean isReturning(Entity entity) {
        return entity.getTags().contains(TAG_RETURNING);
    }

    /**
     * Leash one expedition's creatures: drop anything that wandered too far,
     * walk it home, and let it hunt again once it arrives.
     */
    static void tickLeash(Expedition expedition, ServerLevel level) {
        // An explicit iterator lets dead creatures be removed from the tracked set while it is
        // walked.
        Iterator<UUID> iterator = expedition.creatures().iterator();
        while (iterator.hasNext()) {
            Entity entity = level.getEntity(iterator.next());
            // A null lookup can just mean the entity is not loaded in this level, so it stays
            // tracked.
            if (entity == null) {
                continue;
            }
            if (!entity.isAlive() || entity.isRemoved()) {
                iterator.remove();
                continue;
            }
            CompoundTag data = entity.getPersistentData();
            // Only mobs with an anchor are leashed; night bosses and creatures added through
            // tagOwned never get one.
            if (!(entity instanceof Mob mob) || !data.contains(DATA_ANCHOR)) {
                continue;
            }
            BlockPos anchor = BlockPos.of(data.getLong(DATA_ANCHOR));
            // Real distance, not squared, because it is compared with the leash radius in blocks,
            // measured to the centre of the anchor block.
            double distance = Math.sqrt(mob.distanceToSqr(
                    anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5));

            if (isReturning(mob)) {
                // With LEASH_INTERVAL 10 and RETURN_TIMEOUT 200, the walk is given up on the 20th
                // call after the recall started.
                int returnTicks = data.getInt(DATA_RETURN_TICKS) + LEASH_INTERVAL;
                data.putInt(DATA_RETURN_TICKS, returnTicks);
                forgetTarget(mob); // do not fight on the walk home
                boolean arrived = distance <= HOME_REACHED || returnTicks >= RETURN_TIMEOUT;
                if (!arrived) {
                    // A new path is issued only once the current one has finished, so a walk
                    // already in progress is not restarted on every call.
                    if (mob.getNavigation().isDone()) {
                        mob.getNavigation().moveTo(anchor.getX() + 0.5, anchor.getY(),
                                anchor.getZ() + 0.5, 1.2);
                    }
                    continue;
                }
                // Arrived, or stuck for too long: the walk is over.
                if (distance > HOME_REACHED) {
                    // A creature still out of range after the timeout is teleported to a standing
                    // spot within 3 blocks of the anchor, or onto the anchor itself.
                    BlockPos spot = SafePlacement.findStandingSpot(level, anchor, 3).orElse(anchor);
                    mob.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                }
                mob.removeTag(TAG_RETURNING);
                data.remove(DATA_RETURN_TICKS);
                mob.getNavigation().stop();
                // Full health on return undoes any damage taken during the chase.
                mob.setHealth(mob.getMaxHealth()); // home and healed
            } else if (distance > data.getInt(DATA_LEASH)) {
                // Crossing the leash starts a recall: the target is dropped, the counter reset,
                // and a walk home begins at speed 1.2.
                mob.addTag(TAG_RETURNING);
                data.putInt(DATA_RETURN_TICKS, 0);
                forgetTarget(mob);
                mob.getNavigation().moveTo(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5, 1.2);
            }
        }
    }

    /** Drop every notion of a target so a returning creature stops fighting. */
    private static void forgetTarget(Mob mob) {
        mob.setTarget(null);
        // Brain-driven mobs keep their target in memory, so clearing only setTarget would not stop
        // them.
        if (mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)) {
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
    }

    /** Pick a weighted creature from the pool, falling back to its first entry. */
    public static EnemyPoolDef.Entry pickEntry(EnemyPoolDef pool, RandomSource random) {
        // WeightedPicker takes a java.util.Random, seeded from the Minecraft random source.
        java.util.Random jdkRandom = new java.util.Random(random.nextLong());
        EnemyPoolDef.Entry picked = WeightedPicker.pick(pool.entries(), EnemyPoolDef.Entry::weight, jdkRandom);
        // The fallback reads the first entry, so callers must pass a non-empty pool, as spawnBoss
        // checks for escorts.
        return picked != null ? picked : pool.entries().get(0);
    }

    /** The party scales every creature's toughness and numbers. */
    public static int partySize(Expedition expedition) {
        // At least 1, so an expedition with no participants scales like a solo one.
        return Math.max(1, expedition.participants().size());
    }

    public static double eliteChance(Expedition expedition, EnemyPoolDef pool) {
        return PartyScaling.eliteChance(pool.eliteChance(), partySize(expedition),
                SoulLevelConfig.ELITE_CHANCE_PER_EXTRA_PLAYER.get());
    }

    public static int squadSize(Expedition expedition, int packCount) {
        return PartyScaling.squad(packCount, partySize(expedition),
                SoulLevelConfig.SQUAD_PER_EXTRA_PLAYER.get());
    }

    /** Spawn one pack member at a node, already anchored to its post. */
    public static LivingEntity spawnEntry(Expedition expedition, ServerLevel level,
                                          EnemyPoolDef.Entry entry, BlockPos spot,
                                          boolean elite, int location, BlockPos anchor, int leash) {
        // Null when the type id is unknown or is not a living creature; nothing has been added to
        // the level yet.
        LivingEntity living = createLiving(level, entry.entity(), entry.nbt(), spot);
        if (living == null) {
            return null;
        }

        // Day 1 adds no growth. For example, at day 3 with ENEMY_HEALTH_PER_DAY 0.1 and entry
        // health 1.0, the health factor is 1.0 × 1.2 = 1.2 before the party factor.
        int extraDays = Math.max(0, expedition.day() - 1);
        int size = partySize(expedition);
        double healthMultiplier = entry.health() * (1.0 + SoulLevelConfig.ENEMY_HEALTH_PER_DAY.get() * extraDays)
                * PartyScaling.multiplier(size, SoulLevelConfig.ENEMY_HEALTH_PER_EXTRA_PLAYER.get());
        double damageMultiplier = entry.damage() * (1.0 + SoulLevelConfig.ENEMY_DAMAGE_PER_DAY.get() * extraDays)
                * PartyScaling.multiplier(size, SoulLevelConfig.ENEMY_DAMAGE_PER_EXTRA_PLAYER.get());
        double souls = entry.souls();

        // Elites get triple health and 1.5× damage (1.2 becomes 3.6), the elite soul multiplier, a
        // glow and a gold name.
        if (elite) {
            healthMultiplier *= 3.0;
            damageMultiplier *= 1.5;
            souls *= SoulLevelConfig.ELITE_SOUL_MULTIPLIER.get();
            living.setGlowingTag(true);
            living.setCustomName(Component.translatable("entity.soulleveling.elite",
                    living.getType().getDescription()).withStyle(ChatFormatting.GOLD));
            living.setCustomNameVisible(true);
        }
        scale(living, healthMultiplier, damageMultiplier);
        protectFromSun(living);

        // Never despawns on its own; the expedition discards it.
        if (living instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        // The creature appears at spot but is anchored at anchor; escorts, for example, spawn
        // scattered around the boss and are all anchored to the boss's spot.
        tag(living, expedition.id(), elite ? TAG_ELITE : null, location, souls);
        keepHome(living, anchor, leash, SoulLevelConfig.AGGRO_RADIUS.get());

        // Added to the level before being tracked, so the tracked id belongs to a live entity.
        level.addFreshEntityWithPassengers(living);
        expedition.track(living);
        return living;
    }

    /**
     * Summon a node's boss: its body, custom name, and escort.
     * Returns null when the body cannot be created.
     */
    static LivingEntity spawnBoss(ServerLevel level, Expedition expedition, BossDef def,
                                  BlockPos spot, Component customName, boolean night, int location) {
        LivingEntity boss = createLiving(level, def.entity(), def.nbt(), spot);
        if (boss == null) {
            return null;
        }
        int size = partySize(expedition);
        AttributeInstance maxHealth = boss.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            // A positive def health replaces the base health, otherwise the type's own base is
            // used; e.g. 300 with a party factor of 1.5 gives 450, and the result is capped at
            // 1024.
            double base = def.health() > 0.0 ? def.health() : maxHealth.getBaseValue();
            maxHealth.setBaseValue(Math.min(1024.0, base * PartyScaling.multiplier(size,
                    SoulLevelConfig.BOSS_HEALTH_PER_EXTRA_PLAYER.get())));
        }
        // A health factor of 1.0 makes applyMultiplier skip health, so the max health set above is
        // left alone while damage is scaled.
        scale(boss, 1.0, def.damage() * PartyScaling.multiplier(size,
                SoulLevelConfig.BOSS_DAMAGE_PER_EXTRA_PLAYER.get()));
        AttributeInstance knockback = boss.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (knockback != null) {
            // A flat +0.5 knockback resistance under a fixed id, so applying it again replaces it.
            knockback.addOrReplacePermanentModifier(new AttributeModifier(
                    KNOCKBACK_ID, 0.5, AttributeModifier.Operation.ADD_VALUE));
        }
        boss.setHealth(boss.getMaxHealth());
        if (boss instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        boss.setCustomName(customName);
        boss.setCustomNameVisible(true);
        protectFromSun(boss);
        // Night bosses get TAG_BOSS and no location, and later no anchor, so tickLeash never pulls
        // them home; day bosses are guardians of the node with a wider leash and aggro radius.
        tag(boss, expedition.id(), night ? TAG_BOSS : null, night ? -1 : location, def.soulMultiplier());
        if (!night) {
            keepHome(boss, spot, SoulLevelConfig.LEASH_RADIUS.get() + BOSS_EXTRA_LEASH,
                    SoulLevelConfig.AGGRO_RADIUS.get() + BOSS_EXTRA_AGGRO);
        }

        level.addFreshEntityWithPassengers(boss);
        expedition.track(boss);

        // Announce the boss with a horn and a burst of soul particles.
        level.playSound(null, spot, SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 4.0f, 0.8f);
        // 40 soul particles spread around the boss's body, starting one block above its feet.
        level.sendParticles(ParticleTypes.SOUL, boss.getX(), boss.getY() + 1.0, boss.getZ(),
                40, 0.8, 1.2, 0.8, 0.04);

        // Escorts spawn only if the def names a pool the registry knows and that pool has entries,
        // since pickEntry needs at least one.
        def.escorts().ifPresent(escort -> ContentRegistry.get().pool(escort.pool()).ifPresent(pool -> {
            if (pool.entries().isEmpty()) {
                return;
            }
            // The count is picked with a Random seeded from the expedition's random, then scaled
            // by party size.
            int escortCount = escort.count().pick(new Random(expedition.random().nextLong()));
            escortCount = squadSize(expedition, escortCount);
            for (int index = 0; index < escortCount; index++) {
                // Each escort aims for an offset of −3 to 3 blocks on x and z, then takes a
                // standing spot within 3 blocks of it, or the boss spot.
                BlockPos escortSpot = SafePlacement.findStandingSpot(level, spot.offset(
                        expedition.random().nextInt(7) - 3, 0,
                        expedition.random().nextInt(7) - 3), 3).orElse(spot);
                // Escorts are never elite and guard the boss's node with the boss leash but normal
                // aggro radius; a null result from spawnEntry is ignored.
                spawnEntry(expedition, level, pickEntry(pool, expedition.random()), escortSpot,
                        false, location, spot,
                        SoulLevelConfig.LEASH_RADIUS.get() + BOSS_EXTRA_LEASH);
            }
        }));
        return boss;
    }

    /** Keep a boss doing its job: inside the rain and visibly in the party's face. */
    static void controlBoss(Expedition expedition, ServerLevel level, LivingEntity boss, RainCircle arena) {
        // A boss more than 6 blocks outside the circle is moved to a surface spot within 8 of the
        // arena centre; if none is found it stays where it is.
        if (arena.distanceOutside(boss.getX(), boss.getZ()) > 6.0) {
            SafePlacement.findSurfaceSpot(level, arena.x(), arena.z(), 8)
                    .ifPresent(spot -> boss.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5));
        }
        aimAtParty(expedition, level, boss);
    }

    /**
     * Turn a creature on the nearest living traveler: Warden anger rises toward them,
     * other mobs are given a target. Mobs still hunting a valid target are left alone.
     */
    public static void aimAtParty(Expedition expedition, ServerLevel level, LivingEntity creature) {
        ServerPlayer target = nearestTarget(expedition, level, creature);
        if (target == null) {
            return;
        }
        if (creature instanceof Warden warden) {
            // Raises anger 20 past the minimum for ANGRY toward the chosen player.
            warden.increaseAngerAt(target, AngerLevel.ANGRY.getMinimumAnger() + 20, false);
            return;
        }
        if (creature instanceof Mob mob) {
            LivingEntity current = mob.getTarget();
            // Retargets only when the current target is gone, dead, or a spectator or creative
            // player; a living non-player target is kept.
            if (current == null || !current.isAlive()
                    || (current instanceof Player player && (player.isSpectator() || player.isCreative()))) {
                mob.setTarget(target);
            }
        }
    }

    /**
     * Picks the closest participant by squared distance, skipping those offline, fallen, dead,
     * spectating, in creative or in another level; null if none qualify.
     */
    private static ServerPlayer nearestTarget(Expedition expedition, ServerLevel level, LivingEntity creature) {
        ServerPlayer best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Expedition.Participant participant : expedition.participants()) {
            ServerPlayer player = expedition.player(participant);
            if (player == null || participant.isFallen() || !player.isAlive()
                    || player.isSpectator() || player.isCreative() || player.level() != level) {
                continue;
            }
            double distance = player.distanceToSqr(creature);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = player;
            }
        }
        return best;
    }

    static void discardAll(ServerLevel level, UUID expeditionId) {
        // Collected first and discarded afterwards, so the level's entity collection is not
        // changed while it is being walked; only loaded entities are found.
        List<Entity> doomed = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (belongsTo(entity, expeditionId)) {
                doomed.add(entity);
            }
        }
        doomed.forEach(Entity::discard);
    }

    public static LivingEntity createLiving(ServerLevel level, ResourceLocation typeId,
                                            Optional<CompoundTag> nbt, BlockPos spot) {
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(typeId);
        if (type.isEmpty()) {
            // Packs can name mods that are not installed here; say so once, then skip quietly.
            if (REPORTED_UNKNOWN.add(typeId)) {
                LOGGER.warn("SoulLeveling: unknown entity '{}' (is its mod installed?)", typeId);
            }
            return null;
        }
        Entity entity;
        if (nbt.isPresent()) {
            // The snapshot is copied before the id is forced to typeId, so the stored tag is not
            // modified and any id it held is ignored.
            CompoundTag tag = nbt.get().copy();
            tag.putString("id", typeId.toString());
            // loadEntityRecursive also loads any passengers in the tag; the identity callback
            // leaves each loaded entity unchanged.
            entity = EntityType.loadEntityRecursive(tag, level, loaded -> loaded);
        } else {
            entity = type.get().create(level);
        }
        if (entity instanceof LivingEntity living) {
            // Centred on the block with a random yaw and level pitch.
            living.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                    level.random.nextFloat() * 360.0f, 0.0f);
            // Only fresh bodies equip themselves; snapshots must keep their exact state.
            if (nbt.isEmpty() && living instanceof Mob mob) {
                // Fresh mobs get the normal spawn finalisation, which can equip them, as an EVENT
                // spawn with no group data.
                EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(spot), MobSpawnType.EVENT, null);
            }
            return living;
        }
        if (entity != null) {
            // A non-living entity is discarded before ever joining the level.
            entity.discard();
        }
        if (REPORTED_UNKNOWN.add(typeId)) {
            LOGGER.warn("SoulLeveling: '{}' is not a living creature and cannot be spawned", typeId);
        }
        return null;
    }

    private static void scale(LivingEntity living, double healthMultiplier, double damageMultiplier) {
        applyMultiplier(living.getAttribute(Attributes.MAX_HEALTH), HEALTH_ID, healthMultiplier);
        applyMultiplier(living.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE_ID, damageMultiplier);
        // Refilled after the modifiers change, so the creature starts at its new maximum.
        living.setHealth(living.getMaxHealth());
    }

    private static void applyMultiplier(AttributeInstance attribute, ResourceLocation modifierId, double multiplier) {
        // A factor within 1e-4 of 1 leaves the attribute untouched.
        if (attribute == null || Math.abs(multiplier - 1.0) < 1.0e-4) {
            return;
        }
        // Replaced, not accumulated: the same creature may be scaled again later.
        attribute.addOrReplacePermanentModifier(new AttributeModifier(modifierId,
                multiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    private static void protectFromSun(LivingEntity living) {
        // Only undead mobs are covered: an empty head slot gets an unbreakable leather helmet that
        // never drops, an existing damageable helmet becomes unbreakable, and anything else is
        // left as is.
        if (living instanceof Mob mob && mob.getType().is(EntityTypeTags.UNDEAD)) {
            ItemStack head = mob.getItemBySlot(EquipmentSlot.HEAD);
            if (head.isEmpty()) {
                head = new ItemStack(Items.LEATHER_HELMET);
                head.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
                mob.setItemSlot(EquipmentSlot.HEAD, head);
                mob.setDropChance(EquipmentSlot.HEAD, 0.0f);
            } else if (head.isDamageableItem()) {
                head.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
            }
        }
    }

    private static ResourceLocation id(String path) {
        // Every modifier id used here lives in the soulleveling namespace.
        return ResourceLocation.fromNamespaceAndPath("soulleveling", path);
    }
}
