// Stand-in for Minecraft's Enemy (not available here): marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
