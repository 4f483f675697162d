// Stand-in for Minecraft's ClientLevel (not available here): the client's view of a level: blocks, block entities, time and entities read from the source (server) level, with the client's own player objects standing in for theirs.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Entities come back as the source level's own instances, with players swapped for the client
 * object that has the same UUID. Minecraft's client level instead holds separate copies built from
 * network packets. Block states and times are likewise read live from the source here, with no
 * delay from syncing.
 */
public class ClientLevel extends Level {
    private final Level source;
    private final ClientChunkCache chunkSource;
    private final Map<UUID, AbstractClientPlayer> clientPlayers = new LinkedHashMap<>();

    public ClientLevel(Level source) {
        super(source.dimension(), source.registryAccess(), true);
        this.source = source;
        this.chunkSource = new ClientChunkCache(source);
    }

    /** The level this view reads. */
    public Level source() { return source; }

    public ClientChunkCache getChunkSource() { return chunkSource; }

    /** Makes the client's player object stand in for the source's player with the same UUID (the host adds its LocalPlayer). */
    public void addPlayer(AbstractClientPlayer player) { clientPlayers.put(player.getUUID(), player); }
    public void removePlayer(UUID id) { clientPlayers.remove(id); }

    private Entity view(Entity entity) {
        AbstractClientPlayer own = entity instanceof Player ? clientPlayers.get(entity.getUUID()) : null;
        return own != null ? own : entity;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return source.getBlockEntity(pos); }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) { return source.getHeight(type, x, z); }

    @Override
    public long getGameTime() { return source.getGameTime(); }

    @Override
    public long getDayTime() { return source.getDayTime(); }

    @Override
    public GameRules getGameRules() { return source.getGameRules(); }

    @Override
    public WorldBorder getWorldBorder() { return source.getWorldBorder(); }

    @Override
    public Entity getEntity(int id) {
        for (AbstractClientPlayer player : clientPlayers.values()) if (player.getId() == id) return player;
        Entity entity = source.getEntity(id);
        return entity == null ? null : view(entity);
    }

    @Override
    public Entity getEntity(UUID id) {
        AbstractClientPlayer own = clientPlayers.get(id);
        return own != null ? own : source.getEntity(id);
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : source.getAllEntities()) all.add(view(entity));
        return all;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : source.getEntities(null, box, entity -> true)) {
            Entity seen = view(entity);
            if (seen != except && entity != except && filter.test(seen)) found.add(seen);
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, box, entity -> true)) {
            if (type.isInstance(entity) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    @Override
    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Player player : source.players()) players.add((Player) view(player));
        return players;
    }
}
