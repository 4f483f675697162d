// Stand-in for Minecraft's NarrationElementOutput (not available here): receives narration text by kind.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);

    default void add(NarratedElementType type, String text) { add(type, Component.literal(text)); }
}
