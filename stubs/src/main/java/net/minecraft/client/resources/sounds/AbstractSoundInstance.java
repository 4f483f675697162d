// Stand-in for Minecraft's AbstractSoundInstance (not available here): a sound's settings in protected fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) { this.location = location; this.source = source; this.random = random; }
    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this(sound.getLocation(), source, random); }

    public ResourceLocation getLocation() { return location; }
    public SoundSource getSource() { return source; }
    /**
     * Returns the stored volume as set; Minecraft's version multiplies it by a value sampled from
     * the resolved sound's own volume, and getPitch does the same for pitch.
     */
    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public boolean isLooping() { return looping; }
    public boolean isRelative() { return relative; }
    public int getDelay() { return delay; }
    public SoundInstance.Attenuation getAttenuation() { return attenuation; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    @Override
    public String toString() { return "SoundInstance[" + location + "]"; }
}
