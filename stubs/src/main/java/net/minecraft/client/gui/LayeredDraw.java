// Stand-in for Minecraft's LayeredDraw (not available here): GUI layers drawn in order, each one a render call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) { layers.add(layer); return this; }
    public LayeredDraw add(LayeredDraw other, BooleanSupplier condition) { return add((graphics, delta) -> { if (condition.getAsBoolean()) other.render(graphics, delta); }); }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // In this stub, the z shift of 200 after each layer stays on the caller's pose after
        // render returns. Minecraft wraps the whole pass in a single push and pop instead.
        for (Layer layer : layers) { graphics.pose().pushPose(); layer.render(graphics, deltaTracker); graphics.pose().popPose(); graphics.pose().translate(0.0F, 0.0F, 200.0F); }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
