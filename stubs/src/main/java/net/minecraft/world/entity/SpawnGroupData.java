// Stand-in for Minecraft's SpawnGroupData (not available here): data shared by mobs spawned as a group; a marker only.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
