// Stand-in for Minecraft's Gui (not available here): the in-game HUD: the action-bar message, the chat, the boss bars, and the registered GUI layers, drawn in order with NeoForge's per-layer events.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    private final net.minecraft.client.gui.components.BossHealthOverlay bossOverlay;
    private final List<NamedLayer> layers = new ArrayList<>();
    private Component overlayMessage;
    private Component title;
    private Component subtitle;

    /** A GUI layer with its id. */
    public record NamedLayer(ResourceLocation name, LayeredDraw.Layer layer) {
    }

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.bossOverlay = new net.minecraft.client.gui.components.BossHealthOverlay(minecraft);
    }

    public net.minecraft.client.gui.components.BossHealthOverlay getBossOverlay() { return bossOverlay; }

    /**
     * animateColor is ignored and the message never expires; the real Gui animates it and clears
     * it after a timer.
     */
    public void setOverlayMessage(Component message, boolean animateColor) { this.overlayMessage = message; }
    public Component getOverlayMessage() { return overlayMessage; }
    public Component getTitle() { return title; }
    public void clear() { overlayMessage = null; title = null; subtitle = null; }
    public ChatComponent getChat() { return chat; }

    /** Sets the layers to draw, in order (the host passes those of RegisterGuiLayersEvent). */
    public void setLayers(List<NamedLayer> layers) { this.layers.clear(); this.layers.addAll(layers); }
    public List<NamedLayer> getLayers() { return List.copyOf(layers); }

    /** Draws every layer in order; a layer whose RenderGuiLayerEvent.Pre is cancelled is skipped. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (NamedLayer named : layers) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, deltaTracker, named.name(), named.layer())).isCanceled()) continue;
            graphics.pose().pushPose();
            named.layer().render(graphics, deltaTracker);
            graphics.pose().popPose();
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, deltaTracker, named.name(), named.layer()));
        }
    }
}
