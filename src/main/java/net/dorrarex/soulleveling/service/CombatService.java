/*
 * Tracks combat through a last-combat game tick stored in the player's SoulPlayerData attachment.
 * A player stays in combat until the configured cooldown in ticks has passed since that tick.
 * Marking combat also cancels campfire-rest proximity and any bonfire access grant.
 */
package net.dorrarex.soulleveling.service;

import net.minecraft.server.level.ServerPlayer;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.event.CampfireRestProximityHandler;

public final class CombatService {
    private static final long TICKS_PER_SECOND = 20L;
    private CombatService() {}

    public static void markInCombat(ServerPlayer player) {
        if (player == null) return;
        long gameTime = player.serverLevel().getGameTime();
        SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        CampfireRestProximityHandler.clear(player.getUUID());
        BonfireAccessService.clear(player.getUUID());
        // Repeats within the same tick skip rewriting the attachment, but the two clears above
        // still run on every call.
        if (data.lastCombatTime() == gameTime) return;
        data = data.withLastCombatTime(gameTime);
        player.setData(ModAttachments.SOUL_PLAYER_DATA, data);
    }

    public static boolean isInCombat(ServerPlayer player) {
        if (player == null) return false;
        SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        long lastCombatTime = data.lastCombatTime();
        // A tick of zero or less means no combat was ever recorded.
        if (lastCombatTime <= 0L) return false;
        long gameTime = player.serverLevel().getGameTime();
        // A stored tick later than the current game time counts as out of combat instead of giving
        // a negative delta.
        if (gameTime < lastCombatTime) return false;
        long delta = gameTime - lastCombatTime;
        return delta < getCombatCooldownTicks();
    }

    public static long getRemainingCombatTicks(ServerPlayer player) {
        if (player == null) return 0L;
        SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        long lastCombatTime = data.lastCombatTime();
        if (lastCombatTime <= 0L) return 0L;
        long gameTime = player.serverLevel().getGameTime();
        if (gameTime < lastCombatTime) return 0L;
        long delta = gameTime - lastCombatTime;
        // With a cooldown of 10 s (200 ticks), last combat at 1000 and now 1150, this gives 50
        // ticks, or 2.5 s.
        long remaining = getCombatCooldownTicks() - delta;
        return Math.max(0L, remaining);
    }

    public static double getRemainingCombatSeconds(ServerPlayer player) {
        return (double) getRemainingCombatTicks(player) / TICKS_PER_SECOND;
    }

    public static long getCombatCooldownTicks() {
        // The cast to long happens before multiplying.
        return (long) getCombatCooldownSeconds() * TICKS_PER_SECOND;
    }

    public static int getCombatCooldownSeconds() {
        return SoulLevelConfig.COMBAT_COOLDOWN_SECONDS.get();
    }
}
