// Stand-in for NeoForge's RegisterGuiLayersEvent (not available here): the mod-bus step that places mod HUD layers among the vanilla ones; the ordered result is kept for the host.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Gui.NamedLayer> layers = new ArrayList<>();

    /** Starts with the vanilla layers (which draw nothing here but the boss bars), bottom to top. */
    public RegisterGuiLayersEvent() {
        for (ResourceLocation id : VanillaGuiLayers.ALL) layers.add(new Gui.NamedLayer(id, id.equals(VanillaGuiLayers.BOSS_OVERLAY)
                ? (graphics, delta) -> net.minecraft.client.Minecraft.getInstance().gui.getBossOverlay().render(graphics) : (graphics, delta) -> {}));
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { add(layers.size(), id, layer); }

    /** Every layer in drawing order (hand to Gui.setLayers). */
    public List<Gui.NamedLayer> getLayers() { return List.copyOf(layers); }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).name().equals(id)) return i;
        throw new IllegalArgumentException("Unknown GUI layer " + id);
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Gui.NamedLayer named : layers) if (named.name().equals(id)) throw new IllegalArgumentException("GUI layer registered twice: " + id);
        layers.add(index, new Gui.NamedLayer(id, layer));
    }
}
