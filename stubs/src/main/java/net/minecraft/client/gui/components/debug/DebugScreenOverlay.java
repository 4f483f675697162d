// Stand-in for Minecraft's DebugScreenOverlay (not available here): whether the F3 screen shows.
package net.minecraft.client.gui.components.debug;

public class DebugScreenOverlay {
    private boolean shown;

    /**
     * Never set in this stub, so always false; in Minecraft F3 toggles it.
     */
    public boolean showDebugScreen() { return shown; }
}
