// Stand-in for Minecraft's ClientChunkCache (not available here): every chunk is loaded, read from the source level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final Level source;

    public ClientChunkCache(Level source) { this.source = source; }

    /** The chunk (always a loaded LevelChunk of the source level). */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) { return new Loaded(source, new ChunkPos(x, z)); }

    private static final class Loaded extends LevelChunk implements ChunkAccess {
        Loaded(Level level, ChunkPos pos) { super(level, pos); }
    }
}
