// Stand-in for Minecraft's KeyboardHandler (not available here): keeps the clipboard text.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /**
     * Only a field here; the game reads and writes the system clipboard.
     */
    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { this.clipboard = text == null ? "" : text; }
}
