package net.dorrarex.soulleveling.client.hero;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.entity.ModEntities;
import net.dorrarex.soulleveling.network.ModNetworking;
import net.dorrarex.soulleveling.network.c2s.UseAbilityPayload;

/** Client wiring for hero states: network handlers, projectile renderer, HUD edits. */
public final class HeroClient {

    private HeroClient() {
    }

    public static void install(IEventBus modBus) {
        // Handlers are assigned on the shared networking hub, so installing again replaces the
        // earlier ones rather than adding more.
        ModNetworking.classCatalogHandler = (payload, ctx) -> ClientHeroData.apply(payload);
        ModNetworking.classSelectHandler = (payload, ctx) -> ClientHeroData.apply(payload);
        ModNetworking.heroSyncHandler = (payload, ctx) -> ClientHeroData.apply(payload);
        ModNetworking.flaskSyncHandler = (payload, ctx) -> ClientFlaskData.apply(payload);
        ModNetworking.flaskDrinkHandler = (payload, ctx) -> ClientFlaskData.apply(payload);

        // Renderer registration is a mod-bus event; tick and GUI events go through the game bus.
        modBus.addListener(HeroClient::registerRenderers);
        NeoForge.EVENT_BUS.addListener(HeroClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(HeroClient::onGuiLayer);
    }

    /** The bolt has no model; it gets a renderer that draws nothing. */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // An entity type with no registered renderer cannot be drawn by the client, so the bolt
        // still needs this draw-nothing one.
        event.registerEntityRenderer(ModEntities.ARCANE_BOLT.get(), NoopRenderer::new);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The selection screen check runs before the hotkeys, so a screen opened this tick already
        // blocks ability presses below.
        ClientHeroData.tick(minecraft);

        // Ability hotkeys send USE packets to the server.
        // Drained with while + consumeClick so every queued press is handled.
        while (SoulKeys.SKILL.consumeClick()) {
            use(minecraft, UseAbilityPayload.Slot.SKILL);
        }
        while (SoulKeys.ULTIMATE.consumeClick()) {
            use(minecraft, UseAbilityPayload.Slot.ULTIMATE);
        }
        while (SoulKeys.FLASK.consumeClick()) {
            // No local cooldown check: every press is sent to the server.
            if (minecraft.screen == null && minecraft.player != null
                    && ClientFlaskData.hasFlask()) {
                PacketDistributor.sendToServer(
                    new UseAbilityPayload(UseAbilityPayload.Slot.FLASK));
            }
        }
    }

    private static void use(Minecraft minecraft, UseAbilityPayload.Slot slot) {
        // Ability keys do nothing inside a screen, with no player, or before a hero is active.
        if (minecraft.screen == null && minecraft.player != null && ClientHeroData.hasHero()) {
            PacketDistributor.sendToServer(new UseAbilityPayload(slot));
        }
    }

    /** Hides the food bar when the current expedition data says so. */
    private static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        // Only the food layer is cancelled; every other HUD layer draws as normal.
        if (event.getName().equals(VanillaGuiLayers.FOOD_LEVEL)
                && ClientExpeditionData.hidesFood(Minecraft.getInstance())) {
            event.setCanceled(true);
        }
    }

    /** Drop all mirrored data on world exit. */
    public static void reset() {
        ClientHeroData.reset();
        ClientFlaskData.reset();
    }
}
