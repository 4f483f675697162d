/*
 * Wires the client side of the shop. install stores the open-packet handler in ModNetworking and
 * registers two mod-bus listeners. One binds MerchantRenderer to the merchant entity type. The
 * other supplies MerchantModel's layer under ModModelLayers.MERCHANT, which the renderer later
 * bakes. install has to run before those registration events fire.
 */
package net.dorrarex.soulleveling.client.shop;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.dorrarex.soulleveling.client.render.ModModelLayers;
import net.dorrarex.soulleveling.entity.ModEntities;
import net.dorrarex.soulleveling.network.ModNetworking;
import net.dorrarex.soulleveling.network.s2c.MerchantOpenPayload;

/**
 * Client half of the shop: the merchant renderer, its model layer, and the merchant-screen packet
 * handler.
 */
public final class ShopClient {
    private ShopClient() {
    }

    public static void install(IEventBus modBus) {
        ModNetworking.merchantOpenHandler = (payload, ctx) -> open(payload);
        modBus.addListener(ShopClient::registerRenderers);
        modBus.addListener(ShopClient::registerLayerDefinitions);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast lets this compile whatever the supplier's declared type; the
        // warnings are suppressed for that reason.
        event.registerEntityRenderer((EntityType) ModEntities.MERCHANT.get(), MerchantRenderer::new);
    }

    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ModModelLayers.MERCHANT, MerchantModel::createBodyLayer);
    }

    private static void open(MerchantOpenPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // A fresh snapshot for the merchant already on screen refreshes it in place.
        if (mc.screen instanceof MerchantScreen open && open.merchant() == payload.entity()) {
            open.update(payload);
            return;
        }
        // With no player, a new snapshot is dropped. Only the in-place refresh above can still
        // happen.
        if (mc.player == null) return;
        mc.setScreen(new MerchantScreen(payload));
    }
}
