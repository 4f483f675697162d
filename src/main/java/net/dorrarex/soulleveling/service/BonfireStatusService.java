/*
 * Picks a translation key that explains why a player cannot use a bonfire and sends it to that
 * player's client. Sends are limited to once per 10 game ticks per player.
 */
package net.dorrarex.soulleveling.service;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.network.s2c.BonfireStatusPayload;

/** Deterministic, rate-limited feedback for bonfire interaction attempts. */
public final class BonfireStatusService {
    /**
     * Weak keys let an entry drop once its player object is no longer reachable.
     */
    private static final Map<ServerPlayer, Long> LAST = new WeakHashMap<>();
    private BonfireStatusService() {}

    /**
     * The first failing check decides: expedition, then combat, then bonfire access. The access
     * check also revokes a failed grant as a side effect.
     */
    public static String reason(ServerPlayer player) {
        if (!ExpeditionManager.isActiveParticipant(player)) return "gui.soulleveling.status.expedition";
        if (CombatService.isInCombat(player)) return "gui.soulleveling.status.combat";
        if (!BonfireAccessService.canLevelUp(player)) return "gui.soulleveling.status.bonfire";
        return "";
    }

    public static void reply(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        Long previous = LAST.get(player);
        // With previous 100, a reply at 105 is dropped and one at 110 is sent; if game time went
        // backwards, the limit is skipped.
        if (previous != null && now >= previous && now - previous < 10L) return;
        LAST.put(player, now);
        PacketDistributor.sendToPlayer(player, new BonfireStatusPayload(reason(player)), new CustomPacketPayload[0]);
    }
}
