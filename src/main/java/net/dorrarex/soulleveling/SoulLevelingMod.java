/*
 * Wires the mod into NeoForge when the loader constructs it: registers a server and a common
 * config, hands each deferred registry to the mod bus, and subscribes static handler methods to
 * the mod bus and the game bus. It holds no state of its own beyond the logger. Listeners added
 * without a priority run at NORMAL, so ordering between subsystems is set only where LOWEST or
 * HIGH is passed explicitly.
 */
package net.dorrarex.soulleveling;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrarex.soulleveling.block.ModBlocks;
import net.dorrarex.soulleveling.config.SoulCommonConfig;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.entity.ModEntities;
import net.dorrarex.soulleveling.event.CampfireEventHandler;
import net.dorrarex.soulleveling.event.CampfireRestProximityHandler;
import net.dorrarex.soulleveling.event.CombatEventHandler;
import net.dorrarex.soulleveling.event.KeepItemsHandler;
import net.dorrarex.soulleveling.event.LostSoulInteractionHandler;
import net.dorrarex.soulleveling.event.LostSoulMaintenanceHandler;
import net.dorrarex.soulleveling.event.LostSoulProtectionHandler;
import net.dorrarex.soulleveling.event.LostSoulVisualHandler;
import net.dorrarex.soulleveling.event.MobDeathEventHandler;
import net.dorrarex.soulleveling.event.PlayerDataEventHandler;
import net.dorrarex.soulleveling.event.PlayerDeathEventHandler;
import net.dorrarex.soulleveling.expedition.ExpeditionCommands;
import net.dorrarex.soulleveling.expedition.ExpeditionEventHandler;
import net.dorrarex.soulleveling.expedition.LimveldBorder;
import net.dorrarex.soulleveling.expedition.WatchManager;
import net.dorrarex.soulleveling.hero.HeroEventHandler;
import net.dorrarex.soulleveling.item.ModItems;
import net.dorrarex.soulleveling.loot.GearEventHandler;
import net.dorrarex.soulleveling.loot.ModLoot;
import net.dorrarex.soulleveling.network.ModNetworking;
import net.dorrarex.soulleveling.party.PartyCommands;
import net.dorrarex.soulleveling.perk.PerkEventHandler;
import net.dorrarex.soulleveling.sound.ModSounds;

import org.slf4j.Logger;

/**
 * Mod entry point — wires up every subsystem's registries and event listeners.
 *
 * <p>This class contains <b>no gameplay logic</b>. It only registers deferred objects (via the
 * {@code Mod*} classes) on the mod bus and subscribes the static {@code *EventHandler}s to the
 * game event bus. Gameplay lives in the handlers.
 */
@Mod(SoulLevelingMod.MOD_ID)
public final class SoulLevelingMod {

    /** NeoForge mod id. */
    public static final String MOD_ID = "soulleveling";
    private static final Logger LOGGER = LogUtils.getLogger();

    public SoulLevelingMod(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("SoulLeveling is loading.");

        // The SERVER config's values are loaded with a world, whereas the COMMON config is loaded
        // at startup, so code reading SoulLevelConfig must not do so before a server is running.
        modContainer.registerConfig(ModConfig.Type.SERVER, SoulLevelConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.COMMON, SoulCommonConfig.SPEC);

        // Deferred registers must be attached to the mod bus during construction; the registry
        // events fire later, and holders such as ModBlocks.SOUL_GRAVE resolve only after that.
        ModAttachments.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModLoot.register(modEventBus);
        ModEntities.register(modEventBus);
        ModSounds.register(modEventBus);

        // Mod-bus listener that adds this mod's items to creative tabs while the tabs are being
        // built.
        modEventBus.addListener(ModItems::onBuildCreativeTabs);
        // Networking payloads are registered on the mod bus.
        modEventBus.addListener(ModNetworking::register);

        // --- Game bus: Lost Soul + systems ---
        NeoForge.EVENT_BUS.addListener(LostSoulMaintenanceHandler::onPlayerTickPost);
        // Two handlers react to the player clone on respawn, this one and KeepItemsHandler below,
        // both at NORMAL priority.
        NeoForge.EVENT_BUS.addListener(PlayerDeathEventHandler::onPlayerClone);
        // LOWEST priority makes this death listener run after every death listener registered at a
        // higher priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, KeepItemsHandler::onPlayerDeath);
        NeoForge.EVENT_BUS.addListener(KeepItemsHandler::onPlayerClone);
        // Goes on the mod bus, not the game bus; LOWEST lets it see that event after other
        // listeners at higher priorities have acted.
        modEventBus.addListener(EventPriority.LOWEST, ModItems::makeDurableItemsUnbreakable);
        // Login, logout, respawn and dimension change give PlayerDataEventHandler a hook at each
        // point where a player's state enters or moves between levels.
        NeoForge.EVENT_BUS.addListener(PlayerDataEventHandler::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(PlayerDataEventHandler::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(PlayerDataEventHandler::onPlayerRespawn);
        NeoForge.EVENT_BUS.addListener(PlayerDataEventHandler::onPlayerChangedDimension);
        // MobDeathEventHandler and ExpeditionEventHandler.onLivingDeath both listen to living
        // deaths at the same priority.
        NeoForge.EVENT_BUS.addListener(MobDeathEventHandler::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(CombatEventHandler::onLivingDamagePost);
        // Three right-click-block listeners share this event: campfire, Lost Soul and expedition
        // handlers.
        NeoForge.EVENT_BUS.addListener(CampfireEventHandler::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(LostSoulInteractionHandler::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(LostSoulProtectionHandler::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(CampfireRestProximityHandler::onPlayerTickPost);
        NeoForge.EVENT_BUS.addListener(LostSoulVisualHandler::onPlayerTickPost);

        // --- Game bus: expedition ---
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onServerAboutToStart);
        // Server lifecycle hooks for the expedition system, from about-to-start through per-tick
        // updates to stopped.
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onServerStarted);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onServerTick);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onServerStopping);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onServerStopped);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onSetSpawn);
        // Expedition content (mob pools / loot / drop items) loaded through a reload listener.
        NeoForge.EVENT_BUS.addListener(ContentRegistry::onAddReloadListeners);
        // Expedition death, drop and experience listeners let the expedition system alter what a
        // dying entity leaves behind.
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onExperienceDrop);
        // Downed-state gate runs at HIGH.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, ExpeditionEventHandler::onPlayerLethalBlow);
        // HeroEventHandler also listens to target changes at the same priority.
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onChangeTarget);
        // These seven listeners intercept each kind of player action (attacking, using items,
        // blocks and entities, hitting blocks, starting to use an item) so a downed player can be
        // held back from acting.
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onDownedAttack);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onDownedUseItem);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onDownedUseBlock);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onDownedHitBlock);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onDownedUseEntity);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onDownedUseEntityAt);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onDownedStartUsing);
        // Expedition, hero, gear and perk handlers all listen to incoming damage and post-damage
        // at NORMAL priority, so no priority is set among them.
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onDamagePost);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onLivingFall);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onMobGriefing);
        NeoForge.EVENT_BUS.addListener(ExpeditionEventHandler::onEntityJoinLevel);
        // Border checks hook both movement and typed commands.
        NeoForge.EVENT_BUS.addListener(LimveldBorder::onTravel);
        NeoForge.EVENT_BUS.addListener(LimveldBorder::onCommand);
        NeoForge.EVENT_BUS.addListener(WatchManager::onChat);
        // Command trees for expeditions and parties are added when the server builds its command
        // dispatcher.
        NeoForge.EVENT_BUS.addListener(ExpeditionCommands::register);
        // Declares the mod's ADMIN, START_NOW, BORDER and WATCH nodes so the permission system can
        // answer SoulPermissions.has queries for them.
        NeoForge.EVENT_BUS.addListener(SoulPermissions::onGatherNodes);
        NeoForge.EVENT_BUS.addListener(PartyCommands::register);
        NeoForge.EVENT_BUS.addListener(HeroEventHandler::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(HeroEventHandler::onDamagePost);
        NeoForge.EVENT_BUS.addListener(GearEventHandler::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(GearEventHandler::onDamagePost);
        NeoForge.EVENT_BUS.addListener(PerkEventHandler::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(PerkEventHandler::onDamagePost);
        NeoForge.EVENT_BUS.addListener(HeroEventHandler::onChangeTarget);
    }
}
