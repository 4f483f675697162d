// Stand-in for Minecraft's NarratableEntry (not available here): an element that can describe itself for narration.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default NarrationPriority narrationPriority() { return NarrationPriority.NONE; }

    default boolean isActive() { return true; }

    void updateNarration(NarrationElementOutput output);

    enum NarrationPriority { NONE, HOVERED, FOCUSED }
}
