// Stand-in for Minecraft's MobSpawnType (not available here): why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, COMMAND, EVENT, MOB_SUMMONED, SPAWN_EGG
}
