package net.dorrarex.soulleveling.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.dorrarex.soulleveling.expedition.RainCircle;

import org.joml.Vector3f;

/**
 * The wall of rain.
 *
 * The ring is placed on the client, straight off the synced circle, as always-visible
 * particles along the arc nearest the viewer.
 */
public final class ExpeditionClientEffects {
    /** Only draw the wall when the viewer is this close to it. */
    private static final double WALL_VIEW_DISTANCE = 96.0;

    private static final int CURTAIN_PARTICLES = 40;
    private static final int GROUND_PARTICLES = 14;

    private static final double CURTAIN_HEIGHT = 26.0;

    private static final ParticleOptions RAIN_DUST = new DustParticleOptions(new Vector3f(0.46f, 0.30f, 0.92f), 2.6f);
    private static final ParticleOptions RAIN_GLOW = new DustParticleOptions(new Vector3f(0.78f, 0.62f, 1.0f), 1.4f);

    private ExpeditionClientEffects() {
    }

    public static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        Entity viewer = minecraft.player == null ? null : ClientExpeditionData.viewer(minecraft);
        if (level == null || viewer == null || minecraft.isPaused() || !ClientExpeditionData.isActive()
                || !ClientExpeditionData.isInExpeditionDimension(minecraft)) {
            return;
        }

        RandomSource random = level.random;
        RainCircle circle = ClientExpeditionData.circle();

        // Only the arc of the ring facing the viewer is drawn.
        double distanceToWall = Math.abs(circle.distanceToCenter(viewer.getX(), viewer.getZ()) - circle.radius());
        // Skips the wall unless the viewer is within WALL_VIEW_DISTANCE of the ring; a radius of 1
        // or less draws nothing.
        if (distanceToWall < WALL_VIEW_DISTANCE && circle.radius() > 1.0) {
            double playerAngle = Math.atan2(viewer.getZ() - circle.z(), viewer.getX() - circle.x());
            // Half-angle of the drawn arc, giving about WALL_VIEW_DISTANCE blocks of arc each
            // side; e.g. radius 192 gives 0.5 rad. It is capped at PI so a small ring is drawn all
            // the way round.
            double span = Math.min(Math.PI, WALL_VIEW_DISTANCE / circle.radius());

            for (int index = 0; index < CURTAIN_PARTICLES; index++) {
                double[] xz = edgePoint(circle, playerAngle, span, random);
                double floor = wallBase(level, viewer, xz[0], xz[1]);

                double y = floor + random.nextDouble() * CURTAIN_HEIGHT;
                // Mix of portal and tear particles with the two purple dust tints.
                ParticleOptions particle = switch (random.nextInt(5)) {
                    case 0 -> ParticleTypes.REVERSE_PORTAL;
                    case 1 -> ParticleTypes.FALLING_OBSIDIAN_TEAR;
                    case 2 -> RAIN_GLOW;
                    default -> RAIN_DUST;
                };
                // Always-visible particles keep the wall showing at distances where normal
                // particles would be culled.
                level.addAlwaysVisibleParticle(particle, xz[0], y, xz[1], 0, 0, 0);
            }

            // A drifting base at the foot of the wall.
            for (int index = 0; index < GROUND_PARTICLES; index++) {
                double[] xz = edgePoint(circle, playerAngle, span, random);
                double floor = wallBase(level, viewer, xz[0], xz[1]);

                level.addAlwaysVisibleParticle(ParticleTypes.DRAGON_BREATH,
                        xz[0], floor + 0.15 + random.nextDouble() * 0.4, xz[1],
                        0, 0.01 + random.nextDouble() * 0.02, 0);
            }
        }

        // Tears fall 3-9 blocks above a viewer standing outside the circle, except while landing.
        if (!ClientExpeditionData.isLanding() && circle.distanceOutside(viewer.getX(), viewer.getZ()) > 0.0) {
            for (int index = 0; index < 10; index++) {
                level.addParticle(ParticleTypes.FALLING_OBSIDIAN_TEAR,
                        viewer.getX() + (random.nextDouble() - 0.5) * 12,
                        viewer.getY() + 3 + random.nextDouble() * 6,
                        viewer.getZ() + (random.nextDouble() - 0.5) * 12,
                        0, 0, 0);
            }
        }
    }

    private static double[] edgePoint(RainCircle circle, double around, double span, RandomSource random) {
        // Uniform angle within plus or minus span of the viewer's bearing.
        double angle = around + (random.nextDouble() * 2.0 - 1.0) * span;
        return new double[]{
                circle.x() + Math.cos(angle) * circle.radius(),
                circle.z() + Math.sin(angle) * circle.radius()
        };
    }

    /** Ground level under a point, so the wall does not float over caves and cliffs. */
    private static double wallBase(ClientLevel level, Entity viewer, double x, double z) {
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(x), Mth.floor(z));

        // Distant chunks may not be loaded yet, or the ground is far from the viewer:
        // use the viewer's own height then.
        if (ground <= level.getMinBuildHeight() || Math.abs(ground - viewer.getY()) > 24.0) {
            return viewer.getY() - 2.0;
        }
        return ground;
    }
}
