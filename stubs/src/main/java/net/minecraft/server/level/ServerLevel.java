// Stand-in for Minecraft's ServerLevel (not available here): a level run by the integrated server: players, ticking, saved data and the join event.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private BlockPos sharedSpawn = BlockPos.ZERO;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldFolder().resolve("data"), server.registryAccess());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawn;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        // The angle is dropped here, while the game's level stores it with the spawn position.
        this.sharedSpawn = pos.immutable();
    }

    @Override
    public List<ServerPlayer> players() {
        return List.copyOf(players);
    }

    /** Puts a player into this level, through the join event like any entity. */
    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.setLevel(this);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this, false));
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    @Override
    public Entity getEntity(int id) {
        for (ServerPlayer player : players) {
            if (player.getId() == id) return player;
        }
        return super.getEntity(id);
    }

    @Override
    public Entity getEntity(java.util.UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return super.getEntity(uuid);
    }

    @Override
    protected boolean onEntityJoin(Entity entity, boolean loadedFromDisk) {
        return !NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk)).isCanceled();
    }

    /** Sends particles to the players near them; the stand-in draws nothing and answers how many it would. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        // Returns the particle count, while the game's method returns how many players received
        // the particles.
        return count;
    }

    /** Sends particles to one player; the stand-in draws nothing. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance, double x,
            double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Always true, while the game's method answers whether the player was within range of the
        // particles.
        return true;
    }

    /** One tick: the level tick events around the clocks and the entities. */
    public void tick() {
        // The time-left check always answers true here; the game's tick gets that check from the
        // server.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, this));
        tickTime();
        tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, this));
    }
}
