/*
 * Client-only mod entry point that registers the client config, its config screen, key and GUI
 * listeners and the feature modules. It also sets the handlers that route each clientbound payload
 * into the client caches and screens. The constructor only installs callbacks; the work happens
 * later, on mod bus events, game bus events and payload arrival. The per-tick listener advances
 * the expedition clock, spawns the rain effects, updates the minimap, opens the map on a key press
 * and clears notifications when the client level changes.
 */
package net.dorrarex.soulleveling.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrarex.soulleveling.client.compat.EpicFightCompat;
import net.dorrarex.soulleveling.client.editor.EditorClient;
import net.dorrarex.soulleveling.client.flight.FlightClient;
import net.dorrarex.soulleveling.client.hero.HeroClient;
import net.dorrarex.soulleveling.client.hud.RunHud;
import net.dorrarex.soulleveling.client.knockdown.KnockdownClient;
import net.dorrarex.soulleveling.client.loot.LootClient;
import net.dorrarex.soulleveling.client.map.ClientMapData;
import net.dorrarex.soulleveling.client.map.ExpeditionMapScreen;
import net.dorrarex.soulleveling.client.map.Minimap;
import net.dorrarex.soulleveling.client.notification.ClientNotificationManager;
import net.dorrarex.soulleveling.client.party.PartyClient;
import net.dorrarex.soulleveling.client.screen.SoulLevelScreen;
import net.dorrarex.soulleveling.client.shop.ShopClient;
import net.dorrarex.soulleveling.client.summary.SummaryClient;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.network.ModNetworking;
import net.dorrarex.soulleveling.network.s2c.LevelUpResultPayload;

/**
 * Client bootstrap for SoulLeveling content.
 */
@Mod(value = "soulleveling", dist = Dist.CLIENT)
public final class SoulClientBootstrap {
    /**
     * Level seen on the previous tick, compared by reference to detect joining, leaving or
     * switching levels.
     */
    private ClientLevel lastLevel;

    public SoulClientBootstrap(IEventBus modEventBus, ModContainer modContainer) {
        // This class is only loaded on the client, so the CLIENT config is registered here.
        modContainer.registerConfig(ModConfig.Type.CLIENT, SoulClientConfig.SPEC);
        // Lets the mod list open the standard configuration screen built from the registered
        // config.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) (mod, parent) -> new ConfigurationScreen(mod, parent));

        // Clientbound payload handlers are installed from the client side.
        ModNetworking.statusHandler = (payload, context) -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof SoulLevelScreen levelScreen) levelScreen.onBonfireStatus(payload.reason());
        };

        modEventBus.addListener(SoulLevelingClient::registerGuiLayers);
        modEventBus.addListener(SoulKeys::register);
        // enqueueWork runs the compatibility install on the main thread during client setup.
        modEventBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(EpicFightCompat::install));
        EditorClient.install(modEventBus);
        KnockdownClient.install(modEventBus);
        PartyClient.install(modEventBus);
        FlightClient.install(modEventBus);
        HeroClient.install(modEventBus);
        LootClient.install(modEventBus);
        ShopClient.install(modEventBus);
        SummaryClient.install();
        NeoForge.EVENT_BUS.addListener(SoulLevelingClient::onClientLogout);
        NeoForge.EVENT_BUS.addListener(RunHud::onGuiLayer);
        NeoForge.EVENT_BUS.addListener(RunHud::onBossBar);
        NeoForge.EVENT_BUS.addListener(RunHud::onChat);
        NeoForge.EVENT_BUS.addListener(this::tick);
        NeoForge.EVENT_BUS.addListener(ViewLock::onClientTickPre);
        // Runs after the other post-tick listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ViewLock::onClientTickPost);

        // Each handler replaces a static hook on ModNetworking, so a later assignment to the same
        // hook would override it.
        ModNetworking.syncHandler = (payload, context) -> ClientSoulData.apply(payload);
        ModNetworking.openHandler = (payload, context) -> ClientPayloadHandler.openSoulLevelScreen(payload);
        ModNetworking.expeditionHandler = (payload, context) -> ClientExpeditionData.apply(payload);
        ModNetworking.mapLayoutHandler = (payload, context) -> ClientMapData.apply(payload);
        // Both map payload kinds go to ClientMapData.apply, resolved by payload type.
        ModNetworking.mapStateHandler = (payload, context) -> ClientMapData.apply(payload);
        ModNetworking.notificationHandler = (payload, context) -> ClientPayloadHandler.showNotification(payload);
        // The result payload's contents are not read here; it only notifies an open soul level
        // screen.
        ModNetworking.resultHandler = (payload, context) -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof SoulLevelScreen levelScreen) {
                levelScreen.onLevelUpResult();
            }
        };
    }

    private void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Advance the expedition clock before the effects read it.
        ClientExpeditionData.tick(minecraft);
        ExpeditionClientEffects.tick(minecraft);
        Minimap.tick();
        // Drains every queued press, and opens the map only when no other screen is open and a map
        // layout has been received.
        while (SoulKeys.MAP.consumeClick()) {
            if (minecraft.screen == null && ClientMapData.hasLayout())
                minecraft.setScreen(new ExpeditionMapScreen());
        }
        ClientLevel level = minecraft.level;
        if (lastLevel != level) {
            // Notifications are cleared on leaving or switching levels but not on the first join,
            // because lastLevel is still null then.
            if (lastLevel != null) ClientNotificationManager.clear();
            lastLevel = level;
        }
    }
}
