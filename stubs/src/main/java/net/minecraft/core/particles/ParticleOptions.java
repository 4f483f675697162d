// Stand-in for Minecraft's ParticleOptions (not available here): a particle with its settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
