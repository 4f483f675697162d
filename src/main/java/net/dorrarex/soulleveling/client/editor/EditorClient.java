package net.dorrarex.soulleveling.client.editor;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.client.editor.screen.WorkshopScreen;
import net.dorrarex.soulleveling.client.editor.world.EditorWorldRenderer;
import net.dorrarex.soulleveling.client.editor.world.MarkerScanCache;

/**
 * The editor's presence on the physical client, gathered behind one install call.
 */
public final class EditorClient {
    private static final ResourceLocation HUD_LAYER = ResourceLocation.fromNamespaceAndPath(
            "soulleveling", "editor_hud");

    private EditorClient() {}

    public static void install(IEventBus modBus) {
        // Payload handlers are registered first so packets arriving after install have somewhere
        // to land.
        EditorPayloadHandler.install();
        // GUI layers register on the mod bus; the gameplay listeners below go on the game bus.
        modBus.addListener(EditorClient::registerGuiLayers);
        NeoForge.EVENT_BUS.addListener(StaffInput::onInteraction);
        NeoForge.EVENT_BUS.addListener(StructureScreenInterceptor::onScreenOpening);
        NeoForge.EVENT_BUS.addListener(EditorWorldRenderer::onRenderStage);
        NeoForge.EVENT_BUS.addListener(EditorClient::onClientTick);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(HUD_LAYER, EditorHudLayer::render);
    }

    private static void onClientTick(final ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Targeting is ticked before input so input acts on this tick's target.
        StaffTargeting.tick();
        StaffInput.tick();
        // The marker scan only runs while a world is loaded and the world overlay is active.
        MarkerScanCache.tick(minecraft.level != null && EditorWorldRenderer.active());
        // The workshop key opens the authoring hub for operators when no editor screen is open.
        while (SoulKeys.WORKSHOP.consumeClick()) {
            // Only players allowed game master blocks, in practice operators, may open the hub.
            if (minecraft.player != null
                    && minecraft.player.canUseGameMasterBlocks()
                    && !(minecraft.screen instanceof EditorScreenBase)) {
                WorkshopScreen.open(
                        ClientEditorState.lastTab());
            }
        }
    }

    /** Logout boundary: drop every session-scoped cache and release the glyphs. */
    public static void reset() {
        ClientEditorState.reset();
        // Scan cache and glyphs are held outside ClientEditorState, so each is reset here too.
        MarkerScanCache.clear();
        SoulGlyphs.release();
    }
}
