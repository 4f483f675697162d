// Stand-in for Minecraft's Level (not available here): a dimension's blocks in 16x16x16 sections (air by default), block entities, entities, time, rules and border.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps one dimension's blocks, block entities, entities, clocks and rules in memory maps; unlike
 * Minecraft's Level, nothing is loaded, saved or sent to clients.
 */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /**
     * Every dimension spans y -64 to 319 here, while Minecraft takes the range from the dimension
     * type, such as 0 to 255 in the Nether.
     */
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    public final boolean isClientSide;
    private final DamageSources damageSources;
    private final Map<Long, BlockState[]> sections = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.damageSources = new DamageSources(registryAccess);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public <T> HolderGetter<T> holderLookup(ResourceKey<? extends Registry<? extends T>> registry) {
        return registryAccess.lookupOrThrow(registry);
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /**
     * Fixed at normal here; Minecraft reads it from the world's settings.
     */
    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Ignores the position and the time, which Minecraft's regional difficulty uses.
        return new DifficultyInstance(getDifficulty());
    }

    // --- time ---

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** One tick of the clocks: game time always, the time of day when the daylight cycle runs. */
    protected void tickTime() {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    // --- blocks ---

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    public int getMaxBuildHeight() {
        return MIN_Y + HEIGHT;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    public boolean isInWorldBounds(BlockPos pos) {
        // The bound is open on both sides here, so x = -30,000,000 is rejected, which Minecraft
        // accepts.
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** Chunks are always there in the stand-in. */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    private static long sectionKey(BlockPos pos) {
        return BlockPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    private static int indexIn(BlockPos pos) {
        return (pos.getY() & 15) << 8 | (pos.getZ() & 15) << 4 | (pos.getX() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState[] section = sections.get(sectionKey(pos));
        BlockState state = section == null ? null : section[indexIn(pos)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the block; a block that keeps data gets a fresh block entity, others lose theirs. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are never read here, and unlike Minecraft no neighbour updates, client updates
        // or block placement callbacks happen.
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old.equals(state)) return false;
        sections.computeIfAbsent(sectionKey(at), key -> new BlockState[4096])[indexIn(at)] = state;
        long column = BlockPos.asLong(at.getX(), 0, at.getZ());
        int top = columnTops.getOrDefault(column, Integer.MIN_VALUE);
        if (!state.isAir() && at.getY() > top) {
            columnTops.put(column, at.getY());
        } else if (state.isAir() && at.getY() == top) {
            int y = top - 1;
            while (y >= getMinBuildHeight() && getBlockState(new BlockPos(at.getX(), y, at.getZ())).isAir()) y--;
            if (y < getMinBuildHeight()) columnTops.remove(column);
            else columnTops.put(column, y);
        }
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(at);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(at, state);
                if (blockEntity != null) setBlockEntity(blockEntity);
            }
        } else if (blockEntities.get(at) != null) {
            blockEntities.get(at).setBlockState(state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air here, where Minecraft leaves the block's fluid, so a waterlogged block
        // becomes water; isMoving is ignored.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The block entities of one chunk column. */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(net.minecraft.world.level.ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new HashMap<>();
        blockEntities.forEach((pos, blockEntity) -> {
            if (pos.getX() >> 4 == chunk.x() && pos.getZ() >> 4 == chunk.z()) found.put(pos, blockEntity);
        });
        return found;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /** The y just above the highest non-air block of the column (the bottom of the world when there is none). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored here, unlike Minecraft, where types such as
        // motion-blocking and world-surface give different heights.
        Integer top = columnTops.get(BlockPos.asLong(x, 0, z));
        return top == null ? getMinBuildHeight() : top + 1;
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Whether the box touches no solid block. */
    public boolean noCollision(AABB box) {
        // A solid state fills its whole cell here, where Minecraft tests each block's collision
        // shape.
        for (int x = Mth.floor(box.minX); x < Mth.ceil(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y < Mth.ceil(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z < Mth.ceil(box.maxZ); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).isSolid()) return false;
                }
            }
        }
        return true;
    }

    /**
     * The entity is ignored here; Minecraft also counts hard-colliding entities and the world
     * border.
     */
    public boolean noCollision(Entity entity, AABB box) {
        return noCollision(box);
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity.getBoundingBox());
    }

    /** The first solid block along the ray, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        // Samples 8 points per block rather than tracing shapes as Minecraft does, and ignores the
        // block and fluid modes: a 2-block ray checks 17 points, hits at the first sample in a
        // solid cell, and faces the previous cell, or UP when that cell is not adjacent.
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to) * 8));
        BlockPos last = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (getBlockState(pos).isSolid()) {
                Direction face = Direction.UP;
                for (Direction direction : Direction.values()) {
                    if (pos.relative(direction).equals(last)) face = direction;
                }
                return new BlockHitResult(point, face, pos, false);
            }
            last = pos;
        }
        Vec3 delta = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to.x, to.y, to.z));
    }

    // --- entities ---

    /** Adds an entity through NeoForge's join event, which may refuse it. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) return false;
        if (!onEntityJoin(entity, false)) return false;
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Fires the join event; false when a listener cancels it. */
    protected boolean onEntityJoin(Entity entity, boolean loadedFromDisk) {
        return true;
    }

    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        entity.getPassengers().forEach(this::addFreshEntityWithPassengers);
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) entitiesByUuid.remove(entity.getUUID());
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public Entity getEntity(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            double d = player.distanceToSqr(entity);
            if (player != entity && !player.isSpectator() && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** Ticks every entity that is not riding another; riders tick after their vehicle and move with it (players tick with the server). */
    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && !entity.isPassenger() && !(entity instanceof Player)) {
                entity.tick();
                tickPassengers(entity);
            }
        }
    }

    private static void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (!(passenger instanceof Player)) passenger.tick();
            vehicle.positionRider(passenger);
            tickPassengers(passenger);
        }
    }

    // --- effects the stand-in does not show ---

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx,
            double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
