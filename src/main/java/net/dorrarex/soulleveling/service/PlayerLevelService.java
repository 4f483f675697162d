/*
 * Spends souls to raise a player's level by one step. tryLevelUp checks, in order, that the player
 * is present, below the configured max, facing a valid cost from LevelCostService and holding
 * enough souls. Only then does it store the new data, reapply attributes through
 * PlayerAttributeService and play feedback. Each failure returns the matching LevelUpResult and
 * leaves the data unchanged.
 */
package net.dorrarex.soulleveling.service;

import net.minecraft.server.level.ServerPlayer;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;

public final class PlayerLevelService {
    private PlayerLevelService() {
    }

    public enum LevelUpResult {
        SUCCESS,
        NOT_ENOUGH_SOULS,
        MAX_LEVEL_REACHED,
        INVALID_COST,
        INVALID_PLAYER
    }

    public static LevelUpResult tryLevelUp(ServerPlayer player) {
        if (player == null) {
            return LevelUpResult.INVALID_PLAYER;
        }

        SoulPlayerData currentData = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        int currentLevel = currentData.level();
        if (currentLevel >= getMaxLevel()) {
            return LevelUpResult.MAX_LEVEL_REACHED;
        }

        long cost = LevelCostService.getCostForNextLevel(currentLevel);
        // A cost of zero or less, or exactly Long.MAX_VALUE, is rejected as INVALID_COST, so no
        // level is granted for nothing.
        if (cost <= 0L || cost == Long.MAX_VALUE) {
            return LevelUpResult.INVALID_COST;
        }

        if (currentData.souls() < cost) {
            return LevelUpResult.NOT_ENOUGH_SOULS;
        }

        // The data is stored before attributes are reapplied because applyLevelAttributes reads
        // the level back from the attachment.
        SoulPlayerData updatedData = currentData.removeSouls(cost).withLevel(currentLevel + 1);
        player.setData(ModAttachments.SOUL_PLAYER_DATA, updatedData);
        PlayerAttributeService.applyLevelAttributes(player);
        FeedbackService.playLevelUpFeedback(player);
        return LevelUpResult.SUCCESS;
    }

    public static long getNextLevelCost(ServerPlayer player) {
        if (player == null) {
            // A null player gives Long.MAX_VALUE and a player at max level gives 0, so callers
            // must handle both values.
            return Long.MAX_VALUE;
        }
        SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        if (data.level() >= getMaxLevel()) {
            return 0L;
        }
        return LevelCostService.getCostForNextLevel(data.level());
    }

    public static int getMaxLevel() {
        return SoulLevelConfig.MAX_LEVEL.get();
    }
}
