/*
 * Connects NeoForge game events to the Limveld expedition services, holding no state of its own.
 * Lifecycle handlers prepare, tick and tear down the static managers. Combat handlers ask
 * ExpeditionManager, FlaskService and WatchManager whether a player is downed, drinking, watching
 * or raise-protected, then cancel attacks, interactions, targeting or damage. Join, drop, griefing
 * and right-click handlers keep expedition mobs tied to a live expedition and keep
 * Limveld-specific rules (no drops, no sleeping, no ender chests, no spawn points) inside that
 * dimension. Each handler cancels or adjusts the event it receives and otherwise delegates to the
 * services.
 */
package net.dorrarex.soulleveling.expedition;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.editor.EditorService;
import net.dorrarex.soulleveling.editor.PreviewManager;
import net.dorrarex.soulleveling.flask.FlaskService;
import net.dorrarex.soulleveling.instance.InstanceManager;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.dorrarex.soulleveling.loot.RewardService;
import net.dorrarex.soulleveling.party.PartyManager;
import net.dorrarex.soulleveling.shop.MerchantService;

/**
 * Game event handlers for Limveld expeditions.
 */
public final class ExpeditionEventHandler {

    /**
     * Only static handlers live here, so the class is never instantiated.
     */
    private ExpeditionEventHandler() {}

    // ---------------------------------------------------------------------------------
    // server lifecycle
    // ---------------------------------------------------------------------------------

    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        ExpeditionManager.onServerAboutToStart(event.getServer());
    }

    public static void onServerStarted(ServerStartedEvent event) {
        InstanceManager.onServerStarted(event.getServer());
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Every service is ticked once per server tick, after that tick's own work, in this fixed
        // order with InstanceManager first.
        InstanceManager.tick();
        PreviewManager.tick(event.getServer());
        EditorService.tick(event.getServer());
        GlideService.tick(event.getServer());
        ExpeditionManager.tick(event.getServer());
        PartyManager.tick(event.getServer());
        WatchManager.tick(event.getServer());
        LimveldBorder.tick(event.getServer());
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        // Stopping fires while the server is still running, so expeditions can end as CANCELLED
        // before onServerStopped wipes the services' static state.
        ExpeditionManager.endAll(Expedition.Outcome.CANCELLED);
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        // Static service state is dropped once the server has stopped, so a later server started
        // in the same process begins with none of it.
        InstanceManager.onServerStopped();
        PreviewManager.clearAll();
        EditorService.clearAll();
        GlideService.clearAll();
        PartyManager.clearAll();
        WatchManager.clearAll();
        RewardService.clearAll();
        MerchantService.clearAll();
    }

    // ---------------------------------------------------------------------------------
    // combat & deaths
    // ---------------------------------------------------------------------------------

    public static void onDamagePost(LivingDamageEvent.Post event) {
        // Records damage dealt by an expedition player to a non-player target.
        if (!(event.getEntity() instanceof Player) && event.getNewDamage() > 0f
                && event.getSource().getEntity() instanceof ServerPlayer player) {
            // Only the final, post-reduction amount is recorded, and hits reduced to zero are
            // skipped; the source entity is the responsible player, so a player's projectile also
            // counts, while players outside an expedition record nothing.
            ExpeditionManager.of(player).ifPresent(d -> d.recordDamage(player.getUUID(), event.getNewDamage()));
        }
    }

    public static void onLivingFall(LivingFallEvent event) {
        // The glide touchdown grace: the arriving player takes no fall damage.
        if (event.getEntity() instanceof ServerPlayer player && GlideService.isFallProtected(player)) {
            // Cancelling the fall event skips fall damage entirely; onIncomingDamage repeats the
            // same check for fall-tagged damage.
            event.setCanceled(true);
        }
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        // Server side only.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Player deaths feed both the expedition and any watch session, while any other entity's
        // death goes to the expedition's kill handling.
        if (event.getEntity() instanceof ServerPlayer player) {
            ExpeditionManager.onPlayerDeath(player);
            WatchManager.onDeath(player);
        } else {
            ExpeditionManager.onLivingDeath(event.getEntity());
        }
    }

    /**
     * Lets the expedition intercept a player's lethal blow; the death is cancelled when it does.
     */
    public static void onPlayerLethalBlow(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && ExpeditionManager.interceptDeath(player, event.getSource())) {
            // Cancelling the death leaves the player alive, for example in a downed state that
            // ExpeditionManager tracks.
            event.setCanceled(true);
        }
    }

    /** Mobs cannot target a downed player. */
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // The two checks are independent, and either one cancels the change, so the mob keeps its
        // current target.
        if (event.getNewAboutToBeSetTarget() instanceof ServerPlayer player
                && ExpeditionManager.isKnockedDown(player)) {
            event.setCanceled(true);
        }
        // Returning mobs never pick targets.
        if (event.getNewAboutToBeSetTarget() != null
                && ExpeditionSpawner.isReturning(event.getEntity())) {
            // A null new target is let through, so a returning mob can still drop the target it
            // has.
            event.setCanceled(true);
        }
    }

    /** A player who cannot act attacks nothing. */
    public static void onDownedAttack(AttackEntityEvent event) {
        // Uses the same cannotAct test as the right-click and item-use handlers, so melee and
        // interaction are blocked under identical conditions.
        if (event.getEntity() instanceof ServerPlayer player
                && cannotAct(player)) {
            event.setCanceled(true);
        }
    }

    /** A player who cannot act interacts with nothing. */
    public static void onDownedUseItem(PlayerInteractEvent.RightClickItem event) {
        cancelIfDowned(event);
    }

    public static void onDownedUseBlock(PlayerInteractEvent.RightClickBlock event) {
        cancelIfDowned(event);
    }

    public static void onDownedHitBlock(PlayerInteractEvent.LeftClickBlock event) {
        cancelIfDowned(event);
    }

    public static void onDownedUseEntity(PlayerInteractEvent.EntityInteract event) {
        cancelIfDowned(event);
    }

    public static void onDownedUseEntityAt(PlayerInteractEvent.EntityInteractSpecific event) {
        cancelIfDowned(event);
    }

    /** Item use cannot start while the player cannot act. */
    public static void onDownedStartUsing(LivingEntityUseItemEvent.Start event) {
        if (event.getEntity() instanceof ServerPlayer player && cannotAct(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * The intersection bound accepts any player-interact event that can also be cancelled, letting
     * one body serve the five interact handlers above.
     */
    private static <T extends PlayerInteractEvent
            & ICancellableEvent> void cancelIfDowned(T event) {
        if (event.getEntity() instanceof ServerPlayer player
                && cannotAct(player)) {
            event.setCanceled(true);
        }
    }

    /** Downed, drinking or watching players cannot act. */
    private static boolean cannotAct(ServerPlayer player) {
        // Any one of the three states is enough to block the player.
        return ExpeditionManager.isKnockedDown(player)
                || FlaskService.isDrinking(player)
                || WatchManager.isWatching(player);
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        if (dropsNothing(event.getEntity())) event.setCanceled(true);
    }

    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (dropsNothing(event.getEntity())) event.setCanceled(true);
    }

    private static boolean dropsNothing(LivingEntity entity) {
        // For example, a zombie killed in Limveld with VANILLA_DROPS off loses both its loot and
        // its experience; with the option on, or for any player, or outside Limveld, drops stay
        // normal.
        return !(entity instanceof Player)
                && !entity.level().isClientSide()
                && Limveld.is(entity.level())
                && !SoulLevelConfig.VANILLA_DROPS.get();
    }

    // ---------------------------------------------------------------------------------
    // incoming damage
    // ---------------------------------------------------------------------------------

    /**
     * Damage guards for expedition players: glide fall protection, concluding runs, downed and
     * raise-protected players, downed attackers and friendly fire within one expedition.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Glide touchdown: no fall damage.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getSource().is(DamageTypeTags.IS_FALL)
                && GlideService.isFallProtected(player)) {
            // This runs before the bypass flag is read, so glide protection holds regardless of
            // that tag, and the return skips every later guard.
            event.setCanceled(true);
            return;
        }
        // Damage that bypasses invulnerability skips the protection guards.
        boolean bypassesInvulnerability = event.getSource()
                .is(DamageTypeTags.BYPASSES_INVULNERABILITY);

        // Players in a concluding expedition take no damage.
        if (!bypassesInvulnerability
                && event.getEntity() instanceof ServerPlayer target
                && ExpeditionManager.of(target)
                        .map(Expedition::isConcluding)
                        .orElse(false)) {
            // Concluding runs make their players immune, so nothing can knock them down or kill
            // them as the run ends.
            event.setCanceled(true);
            return;
        }

        // A downed player takes no damage; strikes from other players are reported.
        if (event.getEntity() instanceof ServerPlayer downedPlayer
                && ExpeditionManager.isKnockedDown(downedPlayer)) {
            // The strike is reported even for bypassing damage, for example an ally hitting a
            // downed teammate for 4 reports strikeDowned(downed, ally, 4.0) and the hit is then
            // cancelled.
            if (event.getSource().getEntity() instanceof ServerPlayer ally
                    && ally != downedPlayer) {
                ExpeditionManager.strikeDowned(downedPlayer, ally, event.getAmount());
            }
            // Bypassing damage still lands on a downed player, but the return still skips the
            // later guards.
            if (!bypassesInvulnerability) event.setCanceled(true);
            return;
        }

        if (!bypassesInvulnerability
                && event.getEntity() instanceof ServerPlayer raisedPlayer
                && ExpeditionManager.isRaiseProtected(raisedPlayer)) {
            // A player under raise protection is immune to ordinary damage just as a downed one
            // is, but strikes against them are not reported.
            event.setCanceled(true);
            return;
        }

        // A downed player deals no damage.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker
                && ExpeditionManager.isKnockedDown(attacker)) {
            // Applies to any target, players and mobs alike, and ignores the bypass flag.
            event.setCanceled(true);
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer target)
                || !(event.getSource().getEntity() instanceof ServerPlayer attacker)
                || attacker == target) {
            // Past this point only player-versus-player hits between two different players remain.
            return;
        }

        // No friendly fire within the same expedition.
        Optional<Expedition> ownExpedition = ExpeditionManager.of(target);
        // The isPresent check stops two players who are both outside any expedition from counting
        // as allies; Optional.equals compares the contained expeditions.
        if (ownExpedition.isPresent() && ownExpedition.equals(ExpeditionManager.of(attacker))) {
            event.setCanceled(true);
        }
    }

    // ---------------------------------------------------------------------------------
    // instance-scoped worldplay
    // ---------------------------------------------------------------------------------

    /**
     * Expedition mobs, and projectiles they own, never grief.
     */
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        // The event entity may be null, which is why source is checked before the expedition
        // lookup.
        Entity source = event.getEntity();
        if (source instanceof Projectile projectile
                && projectile.getOwner() != null) {
            // Resolving a projectile to its owner lets, for example, a tagged ghast's fireball be
            // treated as the ghast itself.
            source = projectile.getOwner();
        }
        if (source != null
                && ExpeditionSpawner.expeditionOf(source).isPresent()) {
            event.setCanGrief(false);
        }
    }

    /**
     * Isolation: Limveld leftovers are vetoed, and so is any expedition mob whose expedition
     * is no longer known.
     *
     * <p>Boss singularity: a boss loaded from disk that is not its expedition's current boss
     * is vetoed.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // All isolation decisions run on the server only.
        if (event.getLevel().isClientSide()) return;

        // Players are never vetoed here, only leftover non-player entities in Limveld.
        if (!(event.getEntity() instanceof Player)
                && Limveld.is(event.getLevel())
                && InstanceManager.isLeftover(event.getEntity(), event.loadedFromDisk())) {
            event.setCanceled(true);
            return;
        }

        // Freshly spawned untagged hostile mobs belong to the expedition owning the instance.
        if (!event.loadedFromDisk()
                && event.getEntity()
                        instanceof Mob mob
                && mob instanceof Enemy
                && Limveld.is(event.getLevel())
                && ExpeditionSpawner.expeditionOf(mob).isEmpty()) {
            // The instance is found from the mob's X coordinate alone; if no instance, owner or
            // live expedition matches, the mob stays untagged and passes the checks below.
            InstanceManager.at(mob.getX())
                    .map(MapInstance::owner)
                    .flatMap(ExpeditionManager::byId)
                    .ifPresent(owner ->
                            ExpeditionSpawner.tagOwned(mob, owner.id()));
        }

        // A mob tagged just above now has an expedition id, so it goes through the same existence
        // check as older ones.
        Optional<UUID> expeditionId = ExpeditionSpawner.expeditionOf(event.getEntity());
        if (expeditionId.isEmpty()) return;

        Optional<Expedition> expedition = ExpeditionManager.byId(expeditionId.get());
        // A tagged entity whose expedition is unknown, for example one saved before its run ended,
        // is refused.
        if (expedition.isEmpty()) {
            // Its expedition is gone.
            event.setCanceled(true);
            return;
        }
        // Only bosses read from disk are compared, so a freshly spawned boss always joins; a saved
        // one joins only if its UUID is the expedition's current boss.
        if (event.loadedFromDisk()
                && ExpeditionSpawner.isBoss(event.getEntity())
                && !expedition.get().isBoss(event.getEntity().getUUID())) {
            // A saved boss that is not the expedition's current boss.
            event.setCanceled(true);
        }
    }

    /**
     * Handles the expedition altar in Limveld, and blocks beds, respawn anchors and (outside
     * creative) ender chests there.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Outside Limveld this handler changes nothing.
        if (!Limveld.is(event.getLevel())) return;

        if (event.getEntity() instanceof ServerPlayer player) {
            // The altar check needs a ServerPlayer, so it runs on the server only, and only for a
            // player whose own run has an altar at the clicked position.
            Optional<Expedition> expedition = ExpeditionManager.of(player)
                    .filter(run -> run.run().isAltar(event.getPos()));
            if (expedition.isPresent()) {
                event.setCanceled(true);
                // Both hands are cancelled with SUCCESS, so the off-hand click cannot reach the
                // block after the main hand used the altar.
                event.setCancellationResult(InteractionResult.SUCCESS);
                // The event fires once per hand; the altar is used only for the main hand.
                if (event.getHand() == InteractionHand.MAIN_HAND) {
                    FlaskService.useAltar(player, expedition.get(), event.getPos());
                }
                return;
            }
        }

        // These checks run on both logical sides, so the client does not attempt the interaction
        // either.
        Block block = event.getLevel().getBlockState(event.getPos()).getBlock();
        if (block instanceof BedBlock || block instanceof RespawnAnchorBlock) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            if (!event.getLevel().isClientSide()) {
                // The message is sent only on the server, and the true flag shows it in the action
                // bar.
                event.getEntity().displayClientMessage(
                        Component.translatable("message.soulleveling.limveld.no_sleep"), true);
            }
            return;
        }
        // Creative players may still open ender chests in Limveld.
        if (block instanceof EnderChestBlock && !event.getEntity().isCreative()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            if (!event.getLevel().isClientSide()) {
                event.getEntity().displayClientMessage(
                        Component.translatable("message.soulleveling.limveld.no_ender_chest"), true);
            }
        }
    }

    /**
     * A respawn point cannot be set in Limveld.
     */
    public static void onSetSpawn(PlayerSetSpawnEvent event) {
        // Compares the spawn's dimension key, so any respawn point in the Limveld dimension is
        // refused regardless of its source.
        if (event.getSpawnLevel().equals(Limveld.DIMENSION)) {
            event.setCanceled(true);
        }
    }
}
