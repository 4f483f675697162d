package net.dorrarex.soulleveling.event;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.death.LostSoulData;
import net.dorrarex.soulleveling.death.LostSoulManager;
import net.dorrarex.soulleveling.death.LostSoulSavedData;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;

/**
 * Decides what the respawned player inherits after a death: either the unchanged data, or the data
 * with the level penalty and the souls moved into a lost soul.
 */
public final class PlayerDeathEventHandler {

    private PlayerDeathEventHandler() {
    }

    /**
     * Copies persistent SoulLeveling data onto the respawned player object to
     * prevent data loss on death. Deaths of kind DAY cost the configured level
     * penalty and may leave the carried souls behind as a lost soul.
     */
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Returning from the End also clones the player; that case is not handled here.
        if (!event.isWasDeath()) {
            return;
        }
        if (!(event.getOriginal() instanceof ServerPlayer original)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer respawnedPlayer)) {
            return;
        }
        // The transient state of the dead player object is cleared, keyed by its UUID.
        PlayerDataEventHandler.clearTransient(original);

        SoulPlayerData oldData = original.getData(ModAttachments.SOUL_PLAYER_DATA);
        Expedition.DeathKind kind = ExpeditionManager.pendingDeath(original.getUUID());
        // Only DAY deaths are penalised; every other death keeps the data unchanged.
        if (kind != Expedition.DeathKind.DAY) {
            respawnedPlayer.setData(ModAttachments.SOUL_PLAYER_DATA, oldData);
            return;
        }
        // The penalty is subtracted from the level as is. For example, level 3 with a penalty of 5
        // gives -2, and this method applies no lower bound.
        int penalizedLevel = oldData.level() - SoulLevelConfig.DEATH_LEVEL_PENALTY.get();

        // Without soul drops, the death only costs the level penalty.
        if (!SoulLevelConfig.DROP_SOULS_ON_DEATH.get()) {
            respawnedPlayer.setData(ModAttachments.SOUL_PLAYER_DATA,
                    oldData.withLevel(penalizedLevel));
            return;
        }

        // Souls from an earlier, uncollected death vanish on this one.
        if (SoulLevelConfig.DELETE_OLD_SOULS_ON_SECOND_DEATH.get()) {
            if (!LostSoulSavedData.get(original.getServer()).getAllForOwner(original.getUUID()).isEmpty()) {
                SoulNotificationService.send(respawnedPlayer, SoulNotificationType.OLD_SOULS_LOST);
            }
            LostSoulManager.removeForOwner(original.getServer(), original.getUUID());
        }

        long soulsAtDeath = oldData.souls();
        // The carried souls move into the lost soul; the player respawns with 0 souls.
        SoulPlayerData newData = oldData.withSouls(0L);
        if (SoulLevelConfig.DELETE_OLD_SOULS_ON_SECOND_DEATH.get()) {
            // Detach now, since the old lost soul was removed above.
            newData = newData.withoutActiveLostSoulId();
        }
        // With no souls at death, no lost soul is created, but the old-souls detach and the level
        // penalty still apply.
        if (soulsAtDeath > 0) {
            java.util.Optional<LostSoulData> created = LostSoulManager.createLostSouls(
                    original.getServer(),
                    original.getUUID(),
                    soulsAtDeath,
                    original.serverLevel(),
                    original.blockPosition(),
                    original.getDirection().getOpposite()
            );
            if (created.isPresent()) {
                newData = newData.withActiveLostSoulId(created.get().id());
            } else {
                // Placement failed: the player keeps the souls.
                newData = SoulLevelConfig.DELETE_OLD_SOULS_ON_SECOND_DEATH.get()
                        ? oldData.withoutActiveLostSoulId() : oldData;
            }
        }
        respawnedPlayer.setData(
                ModAttachments.SOUL_PLAYER_DATA,
                newData.withLevel(penalizedLevel)
        );
    }

}
