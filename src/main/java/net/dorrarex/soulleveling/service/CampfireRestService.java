/*
 * Decides whether a player may rest: a null player is invalid, combat blocks it, and anything else
 * succeeds, with no campfire or position checked here.
 */
package net.dorrarex.soulleveling.service;

import net.minecraft.server.level.ServerPlayer;

public final class CampfireRestService {
    private CampfireRestService() {}
    public static RestResult tryRest(ServerPlayer player) {
        if (player == null) return RestResult.INVALID_PLAYER;
        if (CombatService.isInCombat(player)) return RestResult.IN_COMBAT;
        return RestResult.SUCCESS;
    }
    public enum RestResult { SUCCESS, IN_COMBAT, INVALID_PLAYER }
}
