/*
 * Draws lost-soul markers as particles sent only to individual nearby players. Every 10 ticks,
 * each server player has the unclaimed lost souls in their dimension within 48 blocks looked up,
 * and each one gets a marker. Owners see a denser soul cloud on every pass plus a flame on every
 * other pass. Other players see a single faint soul particle on every other pass.
 */
package net.dorrarex.soulleveling.event;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.dorrarex.soulleveling.death.LostSoulData;
import net.dorrarex.soulleveling.death.LostSoulSavedData;

public final class LostSoulVisualHandler {
    private static final long PARTICLE_INTERVAL_TICKS = 10L;
    /**
     * This is compared in squared form against distanceToSqr, which avoids a square root; 48
     * squared is 2304.
     */
    private static final double MAX_RENDER_DISTANCE = 48.0D;

    private LostSoulVisualHandler() {
    }

    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.serverLevel().getGameTime() % PARTICLE_INTERVAL_TICKS != 0L) return;

        ServerLevel level = player.serverLevel();
        UUID playerUUID = player.getUUID();

        for (LostSoulData lostSoulData : LostSoulSavedData.get(player.getServer()).getInDimension(level.dimension())) {
            if (lostSoulData.claimed()) continue;
            if (!lostSoulData.dimension().equals(level.dimension())) continue;

            double soulX = lostSoulData.position().getX() + 0.5D;
            // The marker point sits at the block's horizontal centre, 0.65 above its base.
            double soulY = lostSoulData.position().getY() + 0.65D;
            double soulZ = lostSoulData.position().getZ() + 0.5D;
            double distanceSq = player.distanceToSqr(soulX, soulY, soulZ);
            if (distanceSq > MAX_RENDER_DISTANCE * MAX_RENDER_DISTANCE) continue;

            boolean isOwnerView = lostSoulData.ownerUUID().equals(playerUUID);
            renderMarkerParticles(level, player, soulX, soulY, soulZ, isOwnerView);
        }
    }

    private static void renderMarkerParticles(
            ServerLevel level,
            ServerPlayer viewer,
            double soulX,
            double soulY,
            double soulZ,
            boolean isOwnerView
    ) {
        if (isOwnerView) {
            // The particles go to this viewer alone with the long-distance flag set, as 2
            // particles spread about 0.22 by 0.30 by 0.22.
            level.sendParticles(viewer, ParticleTypes.SOUL, true,
                    soulX, soulY + 0.25D, soulZ,
                    2, 0.22D, 0.30D, 0.22D, 0.015D);

            // Game time is already a multiple of 10 here, so this is true only on multiples of 20:
            // at tick 40 yes, at tick 50 no.
            if (level.getGameTime() % (PARTICLE_INTERVAL_TICKS * 2L) == 0L) {
                level.sendParticles(viewer, ParticleTypes.SOUL_FIRE_FLAME, true,
                        soulX, soulY + 0.10D, soulZ,
                        1, 0.16D, 0.18D, 0.16D, 0.005D);
            }

            return;
        }

        if (level.getGameTime() % (PARTICLE_INTERVAL_TICKS * 2L) == 0L) {
            level.sendParticles(viewer, ParticleTypes.SOUL, true,
                    soulX, soulY + 0.15D, soulZ,
                    1, 0.15D, 0.20D, 0.15D, 0.005D);
        }
    }
}
