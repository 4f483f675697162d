// Stand-in for Minecraft's ServerChunkCache (not available here): chunk loading and tickets do nothing; every chunk is there.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    /**
     * Status and load are ignored and a new chunk is always built; the real cache can give null
     * when load is false.
     */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return new LevelChunk(level, new ChunkPos(x, z));
    }
}
