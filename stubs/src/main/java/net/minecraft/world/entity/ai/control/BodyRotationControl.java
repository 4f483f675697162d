// Stand-in for Minecraft's BodyRotationControl (not available here): turns a mob's body after its head.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    public BodyRotationControl(Mob mob) {
    }

    public void clientTick() {
    }
}
