/*
 * Lets a player take back the souls stored at a lost-soul position by right-clicking that block on
 * the server. A click on a stored position is consumed whoever makes it, and a player who is not
 * the owner gets a NOT_YOUR_SOULS notice instead. For the owner of an unclaimed entry, the new
 * player data is built first and LostSoulManager.claim is then asked to mark the entry. The data
 * is stored, synced and announced only if that claim reports success.
 */
package net.dorrarex.soulleveling.event;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.death.LostSoulData;
import net.dorrarex.soulleveling.death.LostSoulManager;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;
import net.dorrarex.soulleveling.service.FeedbackService;

public final class LostSoulInteractionHandler {
    private LostSoulInteractionHandler() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        Optional<LostSoulData> found = LostSoulManager.getAt(level.getServer(), level, event.getPos());
        if (found.isEmpty()) return;

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        LostSoulData lostSoulData = found.get();

        if (!lostSoulData.ownerUUID().equals(player.getUUID())) {
            SoulNotificationService.send(player, SoulNotificationType.NOT_YOUR_SOULS);
            return;
        }
        // An already claimed entry is ignored silently, even for its owner.
        if (lostSoulData.claimed()) return;

        SoulPlayerData current = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        SoulPlayerData updated = current.addSouls(lostSoulData.storedSouls());
        // The active lost-soul id is cleared only when it points at this entry; an active id for a
        // different soul is kept.
        if (current.activeLostSoulId().isPresent()
                && current.activeLostSoulId().get().equals(lostSoulData.id())) {
            updated = updated.withoutActiveLostSoulId();
        }

        // If claiming fails nothing is written, so souls are never added without the entry also
        // being marked claimed.
        if (!LostSoulManager.claim(player.getServer(), lostSoulData)) return;
        player.setData(ModAttachments.SOUL_PLAYER_DATA, updated);
        FeedbackService.playSoulRecoveryFeedback(player);
        SoulDataSyncService.syncToPlayer(player);
        SoulNotificationService.send(player, SoulNotificationType.SOULS_RECOVERED, lostSoulData.storedSouls());
    }
}
