// Stand-in for Minecraft's AbstractContainerMenu (not available here): an open container; the stand-in has nothing to resend.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
