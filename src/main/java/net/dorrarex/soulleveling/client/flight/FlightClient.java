/*
 * Wires the flight feature into the client: install points the network cue and glide-state
 * handlers at FlightCinematic and GlideController, registers the hawk renderer, model layer and
 * overlay on the mod bus, and hooks tick, camera, FOV and HUD events on the game bus. Each client
 * tick then drives glide, cinematic and wind sound in that order, and reset returns all three to
 * their start state.
 */
package net.dorrarex.soulleveling.client.flight;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrarex.soulleveling.client.render.ModModelLayers;
import net.dorrarex.soulleveling.client.render.SpiritHawkModel;
import net.dorrarex.soulleveling.client.render.SpiritHawkRenderer;
import net.dorrarex.soulleveling.entity.ModEntities;
import net.dorrarex.soulleveling.network.ModNetworking;

/** Client-only wiring for the flight feature. */
public final class FlightClient {
    /**
     * FlightCinematic keeps this layer in its visible set, so the flight overlay still draws while
     * the cinematic hides the rest of the HUD.
     */
    public static final ResourceLocation OVERLAY_LAYER =
        ResourceLocation.fromNamespaceAndPath("soulleveling", "flight");

    private FlightClient() {
    }

    public static void install(IEventBus modBus) {
        // Both handlers ignore the context and pass only the payload on.
        ModNetworking.flightCueHandler =
            (payload, context) -> FlightCinematic.onCue(payload);
        ModNetworking.glideStateHandler =
            (payload, context) -> GlideController.onGlideState(payload);

        // Renderer, model-layer and GUI-layer registration are mod-bus events; the per-tick and
        // camera hooks below go on the game bus instead.
        modBus.addListener(FlightClient::registerRenderers);
        modBus.addListener(FlightClient::registerLayerDefinitions);
        modBus.addListener(FlightClient::registerGuiLayers);
        NeoForge.EVENT_BUS.addListener(FlightClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(GlideController::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(FlightCinematic::onCameraDistance);
        NeoForge.EVENT_BUS.addListener(FlightCinematic::onCameraAngles);
        NeoForge.EVENT_BUS.addListener(FlightCinematic::onFov);
        NeoForge.EVENT_BUS.addListener(FlightCinematic::onGuiLayer);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SPIRIT_HAWK.get(), SpiritHawkRenderer::new);
    }

    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ModModelLayers.SPIRIT_HAWK, SpiritHawkModel::createBodyLayer);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(OVERLAY_LAYER, FlightOverlay::render);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Glide first: its state feeds sound and camera in the same tick.
        GlideController.tick(minecraft);
        // The cinematic reads GlideController's gliding state and speed, so ticking it before the
        // glide would act on last tick's state.
        FlightCinematic.tick(minecraft);
        FlightWindSound.tick(minecraft);
    }

    /**
     * FlightCinematic.reset sets the stage to IDLE and zeroes fade, letterbox, roll, FOV and
     * shake, and puts the camera back at its normal distance.
     */
    public static void reset() {
        FlightCinematic.reset();
        GlideController.reset();
        FlightWindSound.reset();
    }
}
