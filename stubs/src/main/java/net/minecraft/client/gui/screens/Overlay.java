// Stand-in for Minecraft's Overlay (not available here): a full-window overlay such as the loading screen (none is ever shown here).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
    public boolean isPauseScreen() { return true; }
}
