// Stand-in for Minecraft's Goal (not available here): a mob behaviour; the stand-in runs no AI.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
