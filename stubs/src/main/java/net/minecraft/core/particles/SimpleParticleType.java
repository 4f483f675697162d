// Stand-in for Minecraft's SimpleParticleType (not available here): a particle kind with no settings, itself its options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @Override
    public SimpleParticleType getType() {
        return this;
    }
}
