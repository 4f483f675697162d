// Stand-in for Minecraft's Tooltip (not available here): a widget's hover text, drawn (recorded) beside the mouse.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    public Component message() { return message; }

    void render(GuiGraphics graphics, int mouseX, int mouseY) { graphics.renderComponentTooltip(Minecraft.getInstance().font, List.of(message), mouseX, mouseY); }
}
