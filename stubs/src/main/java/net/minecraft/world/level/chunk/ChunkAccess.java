// Stand-in for Minecraft's ChunkAccess (not available here): what a chunk lookup answers; a loaded chunk is a LevelChunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public interface ChunkAccess {
    ChunkPos getPos();
}
