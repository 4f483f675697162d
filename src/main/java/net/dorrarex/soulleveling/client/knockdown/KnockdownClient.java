/*
 * Wires the knockdown client pieces; install is the entry point and takes the mod event bus. It
 * routes knockdown payloads from ModNetworking into ClientKnockdowns.apply and registers the HUD
 * layer on the mod bus. It also registers the tick, player-render and interaction-key listeners on
 * the game bus.
 */
package net.dorrarex.soulleveling.client.knockdown;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrarex.soulleveling.network.ModNetworking;

/** Client wiring: overlay layer, mirror upkeep, ring above downed players, input lock. */
public final class KnockdownClient {
    private static final ResourceLocation OVERLAY_LAYER = ResourceLocation.fromNamespaceAndPath("soulleveling", "knockdown");

    private KnockdownClient() {
    }

    public static void install(IEventBus modBus) {
        // The payload context is unused. Assigning the field replaces any handler set earlier.
        ModNetworking.knockdownHandler = (payload, context) -> ClientKnockdowns.apply(payload);
        modBus.addListener(KnockdownClient::registerGuiLayers);
        NeoForge.EVENT_BUS.addListener(KnockdownClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(KnockdownRing::onRenderPlayer);
        NeoForge.EVENT_BUS.addListener(KnockdownClient::onInteractionKey);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Drawn above every other layer.
        event.registerAboveAll(OVERLAY_LAYER, KnockdownOverlay::render);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // Runs after each client tick, advancing the knockdown mirror once per tick.
        ClientKnockdowns.tick(Minecraft.getInstance());
    }

    /** Cancel attack, use and pick-block input while the local player is down. */
    private static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (ClientKnockdowns.isLocalDowned()) {
            // Cancelling blocks the action, and setSwingHand(false) also suppresses the arm swing.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    public static void reset() {
        ClientKnockdowns.reset();
    }
}
