package net.dorrarex.soulleveling.client.widget;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A SoulLeveling widget that supplies its own tooltip lines.
 */
public interface SoulTooltipProvider {

    /** The lines to show at this mouse position; empty: no tooltip. */
    List<Component> tooltip(int mouseX, int mouseY);
}
