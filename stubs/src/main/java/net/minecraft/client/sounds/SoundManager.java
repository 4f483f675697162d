// Stand-in for Minecraft's SoundManager (not available here): plays nothing; keeps the sounds started (tickable ones tick until stopped).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> active = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    /**
     * Plays nothing, unlike Minecraft, which hands the sound to the sound engine; it only records
     * it.
     */
    public void play(SoundInstance sound) {
        played.add(sound);
        if (played.size() > 64) played.remove(0);
        if (sound instanceof TickableSoundInstance) active.add(sound);
    }

    public void stop(SoundInstance sound) { active.remove(sound); }
    public void stop() { active.clear(); }
    public boolean isActive(SoundInstance sound) { return active.contains(sound); }

    /** One client tick: tickable sounds tick, stopped ones are dropped. */
    public void tick(boolean paused) {
        for (SoundInstance sound : List.copyOf(active)) {
            TickableSoundInstance tickable = (TickableSoundInstance) sound;
            if (!tickable.isStopped()) tickable.tick();
            if (tickable.isStopped()) active.remove(sound);
        }
    }

    /** The last 64 sounds played, oldest first (for the host to report). */
    public List<SoundInstance> played() { return played; }
}
