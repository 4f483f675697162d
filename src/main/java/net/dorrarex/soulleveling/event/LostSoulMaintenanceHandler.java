/*
 * Every 40 game ticks, each server player asks LostSoulManager to ensure their marker exists;
 * because the check uses global game time, all players run on the same tick rather than staggered.
 */
package net.dorrarex.soulleveling.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.dorrarex.soulleveling.death.LostSoulManager;

public final class LostSoulMaintenanceHandler {
    private static final long CHECK_INTERVAL_TICKS = 40L;

    private LostSoulMaintenanceHandler() {
    }

    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (player.serverLevel().getGameTime() % CHECK_INTERVAL_TICKS != 0L) return;

        LostSoulManager.ensureMarkerForPlayer(player);
    }
}
