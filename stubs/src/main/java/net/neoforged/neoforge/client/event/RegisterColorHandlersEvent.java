// Stand-in for NeoForge's RegisterColorHandlersEvent (not available here): the mod-bus step that registers item tints; kept for the host.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    protected RegisterColorHandlersEvent() {
    }

    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors = new LinkedHashMap<>();

        public Item() {
        }

        public void register(ItemColor color, net.minecraft.world.item.Item... items) { for (net.minecraft.world.item.Item item : items) colors.put(item, color); }
    }
}
