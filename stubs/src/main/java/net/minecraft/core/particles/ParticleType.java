// Stand-in for Minecraft's ParticleType (not available here): a kind of particle.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
