// Stand-in for Minecraft's Entity (not available here): anything that exists in a level.
package net.minecraft.world.entity;

public abstract class Entity {
}
