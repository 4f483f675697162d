// Stand-in for Minecraft's TickableSoundInstance (not available here): a sound ticked while it plays until it stops.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
