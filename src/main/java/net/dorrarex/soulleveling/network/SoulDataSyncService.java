/*
 * Builds a player's soul-leveling snapshot and sends it to that player's client as one
 * SyncSoulDataPayload. It combines the stored souls and level, the level cap and next-level cost,
 * and live max health and attack damage. It adds a one-level-ahead preview from the active hero
 * class's per-level gains, and keeps no state between calls.
 */
package net.dorrarex.soulleveling.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.network.s2c.SyncSoulDataPayload;
import net.dorrarex.soulleveling.service.LevelCostService;
import net.dorrarex.soulleveling.service.PlayerAttributeService;
import net.dorrarex.soulleveling.service.PlayerLevelService;

public final class SoulDataSyncService {
    private SoulDataSyncService() {
    }

    public static void syncToPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }

        SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        // A stored level of zero or below is sent and priced as level 1.
        int level = Math.max(1, data.level());
        boolean atMaxLevel = level >= PlayerLevelService.getMaxLevel();
        // At or past the cap the cost is sent as 0, since there is no next level.
        long nextLevelCost = atMaxLevel ? 0L : LevelCostService.getCostForNextLevel(level);
        double currentMaxHealth = player.getAttributeValue(Attributes.MAX_HEALTH);
        double currentAttackDamage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        double nextMaxHealth;
        double nextAttackDamage;
        // At the cap the preview equals the current values, so no gain is shown.
        if (atMaxLevel) {
            nextMaxHealth = currentMaxHealth;
            nextAttackDamage = currentAttackDamage;
        } else {
            var heroClass = HeroService.activeClass(player);
            // Example: with 20 current max health and a per-level gain of 2 for the active class,
            // the preview is 22.
            nextMaxHealth = currentMaxHealth + PlayerAttributeService.getHealthPerLevel(heroClass);
            nextAttackDamage = currentAttackDamage + PlayerAttributeService.getAttackDamagePerLevel(heroClass);
        }
        SyncSoulDataPayload payload = new SyncSoulDataPayload(
                data.souls(),
                level,
                nextLevelCost,
                PlayerLevelService.getMaxLevel(),
                currentMaxHealth,
                nextMaxHealth,
                currentAttackDamage,
                nextAttackDamage
        );

        PacketDistributor.sendToPlayer(player, payload);
    }
}
