/*
 * Server-side player lifecycle handlers keep soul data, attributes, expedition state and the
 * lost-soul marker consistent across login, logout, respawn and dimension change. Each handler
 * acts only when the entity is a ServerPlayer and then runs a fixed sequence of service calls.
 * clearTransient is the shared step that drops per-UUID caches; logout, respawn, dimension change
 * and the death clone handler all call it. Within each handler, order matters: state is repaired
 * or recomputed first, and the sync to the client comes after it.
 */
package net.dorrarex.soulleveling.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.death.LostSoulManager;
import net.dorrarex.soulleveling.editor.EditorService;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.network.ExpeditionSyncService;
import net.dorrarex.soulleveling.network.LevelUpRequestGuard;
import net.dorrarex.soulleveling.network.PayloadThrottle;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;
import net.dorrarex.soulleveling.party.PartyManager;
import net.dorrarex.soulleveling.service.BonfireAccessService;
import net.dorrarex.soulleveling.service.PlayerAttributeService;

public final class PlayerDataEventHandler {

    /**
     * Holds only static handlers and is never instantiated.
     */
    private PlayerDataEventHandler() {
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Repair the expedition state first, so the sync below sends the
        // corrected state to the client.
        ExpeditionManager.ensureConsistent(player);
        // Level-based attributes are applied before the sync, so the client receives data sent
        // after the player's stats are in place.
        PlayerAttributeService.applyLevelAttributes(player);
        SoulDataSyncService.syncToPlayer(player);
        // The client is first reset to "no expedition" and only then does
        // ExpeditionManager.onLogin run, so whatever it sets up comes after the reset.
        ExpeditionSyncService.sendInactive(player);
        ExpeditionManager.onLogin(player);
        LostSoulManager.ensureMarkerForPlayer(player);
    }

    /**
     * Module cleanup (expedition, party, editor) runs first, and the per-UUID caches are dropped
     * last.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ExpeditionManager.onLogout(player);
            PartyManager.onLogout(player);
            EditorService.onLogout(player);
            clearTransient(player);
        }
    }

    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Caches tied to the pre-respawn state are cleared before the attributes are
            // recomputed.
            clearTransient(player);
            PlayerAttributeService.applyLevelAttributes(player);
            // The player is healed to the maximum only after the attributes are reapplied, so the
            // fill uses the level-based maximum health.
            player.setHealth(player.getMaxHealth());
            SoulDataSyncService.syncToPlayer(player);
            LostSoulManager.ensureMarkerForPlayer(player);
            SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
            // Tell the player how many souls are waiting at their lost soul.
            if (!event.isEndConquered() && data.activeLostSoulId().isPresent()) {
                // If the stored id no longer resolves to a lost soul, for example because it was
                // already collected, no notification is sent.
                LostSoulManager.getById(player.getServer(), data.activeLostSoulId().get())
                        .ifPresent(lostSoul -> SoulNotificationService.send(
                                player,
                                SoulNotificationType.SOULS_LOST,
                                lostSoul.storedSouls()));
            }
            // Leaving the End after conquering it is not a death respawn.
            if (!event.isEndConquered()) {
                ExpeditionManager.onPlayerRespawn(player);
            }
        }
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Proximity and throttle state from the old dimension is dropped so that it cannot
            // carry over.
            clearTransient(player);
            // Re-push the data so the client state is fresh in the new dimension.
            SoulDataSyncService.syncToPlayer(player);
            // The lost-soul marker is checked again because the player is now in a different
            // level.
            LostSoulManager.ensureMarkerForPlayer(player);
        }
    }

    /**
     * Drops the per-player transient state kept by the request guard,
     * payload throttle, campfire rest, bonfire access and notification
     * services.
     */
    public static void clearTransient(ServerPlayer player) {
        // Every clear is keyed only by the UUID, so it works on the pre-death player object passed
        // in by the clone handler.
        LevelUpRequestGuard.clear(player.getUUID());
        PayloadThrottle.clear(player.getUUID());
        CampfireRestProximityHandler.clear(player.getUUID());
        BonfireAccessService.clear(player.getUUID());
        SoulNotificationService.clear(player.getUUID());
    }

}
