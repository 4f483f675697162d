/*
 * Turns a right-click on a lit campfire into a rest that opens a bonfire and then shows either the
 * party screen or the soul-level screen. The click is consumed on both sides once the block, sneak
 * and dimension-or-config checks pass, so the campfire's normal use is skipped. Only a living,
 * non-spectator server player using the main hand and standing in range goes on to
 * CampfireRestService.tryRest. On SUCCESS, players outside an expedition get a party sync and
 * notice, while expedition participants have this position remembered as grace, get their soul
 * data synced and are sent the grace screen.
 */
package net.dorrarex.soulleveling.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;
import net.dorrarex.soulleveling.network.s2c.OpenSoulLevelScreenPayload;
import net.dorrarex.soulleveling.network.s2c.PartyNoticePayload;
import net.dorrarex.soulleveling.party.PartyManager;
import net.dorrarex.soulleveling.service.BonfireAccessService;
import net.dorrarex.soulleveling.service.CampfireRestService;

public final class CampfireEventHandler {
    private CampfireEventHandler() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        BlockState state = event.getLevel().getBlockState(event.getPos());
        // Unlit campfires and any other block fall through to normal handling.
        if (!state.is(Blocks.CAMPFIRE) || !CampfireBlock.isLitCampfire(state)) return;
        // Sneaking players keep the campfire's ordinary interaction.
        if (event.getEntity().isShiftKeyDown()) return;
        // Inside Limveld the menu always applies; elsewhere it applies only when the
        // CAMPFIRE_MENUS option is on.
        if (!Limveld.is(event.getLevel()) && !SoulLevelConfig.CAMPFIRE_MENUS.get()) return;

        // Cancelling before the client-side return makes both client and server treat the click as
        // handled.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Right-click fires once per hand, so the main-hand filter keeps one click from resting
        // twice.
        if (event.getHand() != InteractionHand.MAIN_HAND || !player.isAlive() || player.isSpectator()) return;

        // An out-of-range click is still consumed but does nothing.
        if (!BonfireAccessService.inRange(player, event.getPos())) return;

        // Results other than SUCCESS and IN_COMBAT are ignored without any message.
        switch (CampfireRestService.tryRest(player)) {
            case SUCCESS -> {
                BonfireAccessService.open(player, event.getPos());
                if (!ExpeditionManager.isParticipant(player)) {
                    PartyManager.sync(player);
                    PacketDistributor.sendToPlayer(player, PartyNoticePayload.OPEN);
                } else {
                    ExpeditionManager.of(player).ifPresent(expedition -> expedition.rememberGrace(player, event.getPos()));
                    SoulDataSyncService.syncToPlayer(player);
                    PacketDistributor.sendToPlayer(player, OpenSoulLevelScreenPayload.GRACE);
                }
            }
            case IN_COMBAT -> SoulNotificationService.send(player, SoulNotificationType.IN_COMBAT);
            default -> {
            }
        }
    }
}
