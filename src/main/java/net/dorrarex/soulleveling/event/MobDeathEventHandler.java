/*
 * Hands out souls when a non-player mob dies during an expedition. The expedition comes from the
 * mob itself when it is a linked boss. Otherwise it comes from the player, or the owner of a pet,
 * who killed a hostile mob, and expeditions still preparing are skipped. The base reward is scaled
 * by the spawner multiplier and adjusted by gear, then given to the killer alone or to every
 * online participant, with each share multiplied by that recipient's SOUL_HUNGER perk. A
 * persistent tag on the mob marks it as paid, so another death event for it pays nothing.
 */
package net.dorrarex.soulleveling.event;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.dorrarex.soulleveling.loot.GearEventHandler;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.dorrarex.soulleveling.perk.PerkService;
import net.dorrarex.soulleveling.perk.RunPerk;
import net.dorrarex.soulleveling.service.SoulRewardService;

public final class MobDeathEventHandler {
    private static final String REWARD_PROCESSED_TAG = "soulleveling.reward_processed";

    private MobDeathEventHandler() {
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide() || entity instanceof Player || entity.getPersistentData().getBoolean(REWARD_PROCESSED_TAG)) {
            return;
        }
        Optional<Expedition> expedition = findExpedition(entity, event.getSource().getEntity());
        if (expedition.isEmpty()) {
            return;
        }

        // Example: a calculated reward of 12 with a multiplier of 1.5 rounds to 18 before gear
        // adjusts it.
        long baseReward = Math.round(SoulRewardService.calculateReward(entity) * ExpeditionSpawner.rewardMultiplier(entity));
        baseReward = GearEventHandler.soulReward(event.getSource(), baseReward);
        // A zero or negative reward returns before the tag is set, so that death is not marked as
        // processed.
        if (baseReward <= 0) {
            return;
        }

        entity.getPersistentData().putBoolean(REWARD_PROCESSED_TAG, true);
        // A linked boss can pay out with no player killer, and in that case no kill is recorded.
        ServerPlayer killer = killerOf(event.getSource().getEntity());
        if (killer != null) {
            expedition.get().recordKill(killer.getUUID());
        }
        // With sharing off but no player killer, the reward still goes to all online participants.
        List<ServerPlayer> recipients = !SoulLevelConfig.SHARE_SOULS.get() && killer != null
                ? List.of(killer) : onlineMembers(entity, expedition.get());
        for (ServerPlayer recipient : recipients) {
            // Example: a base of 18 and a SOUL_HUNGER value of 0.25 give round(22.5) = 23 for that
            // recipient.
            long amount = Math.round(baseReward * (1.0D + PerkService.get(recipient, RunPerk.SOUL_HUNGER)));
            expedition.get().recordSouls(recipient.getUUID(), amount);
            recipient.setData(ModAttachments.SOUL_PLAYER_DATA,
                    recipient.getData(ModAttachments.SOUL_PLAYER_DATA).addSouls(amount));
            SoulDataSyncService.syncToPlayer(recipient);
        }
    }

    /**
     * A linked boss returns its expedition even while it is preparing, because the isPreparing
     * filter applies only on the killer path.
     */
    private static Optional<Expedition> findExpedition(LivingEntity entity, Entity directAttacker) {
        Optional<UUID> linked = ExpeditionSpawner.expeditionOf(entity);
        if (linked.isPresent() && ExpeditionSpawner.isBoss(entity)) {
            return ExpeditionManager.byId(linked.get());
        }
        if (!(entity instanceof Enemy)) {
            return Optional.empty();
        }
        ServerPlayer killer = killerOf(directAttacker);
        if (killer == null) {
            return Optional.empty();
        }
        return ExpeditionManager.of(killer).filter(value -> !value.isPreparing());
    }

    private static ServerPlayer killerOf(Entity directAttacker) {
        if (directAttacker instanceof ServerPlayer player) {
            return player;
        }
        // An owned mob credits its owner only when that owner resolves to a ServerPlayer.
        if (directAttacker instanceof OwnableEntity ownable && ownable.getOwner() instanceof ServerPlayer player) {
            return player;
        }
        return null;
    }

    private static List<ServerPlayer> onlineMembers(LivingEntity entity, Expedition expedition) {
        // Participants who are not online are dropped, so offline members get no share.
        if (entity.getServer() == null) return List.of();
        return expedition.participants().stream()
                .map(participant -> entity.getServer().getPlayerList().getPlayer(participant.id()))
                .filter(player -> player != null)
                .toList();
    }
}
