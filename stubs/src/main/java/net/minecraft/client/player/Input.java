// Stand-in for Minecraft's Input (not available here): the movement impulses and key flags of the local player, set by the host.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick(boolean slowDown, float slowDownFactor) {}
}
