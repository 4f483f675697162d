// Stand-in for Minecraft's SoundInstance (not available here): what a playing sound reports (id, source, volume, pitch, looping).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() { return RandomSource.create(); }

    ResourceLocation getLocation();
    SoundSource getSource();
    float getVolume();
    float getPitch();
    boolean isLooping();
    boolean isRelative();
    int getDelay();
    Attenuation getAttenuation();
    double getX();
    double getY();
    double getZ();
    default boolean canStartSilent() { return false; }
    default boolean canPlaySound() { return true; }

    enum Attenuation { NONE, LINEAR }
}
