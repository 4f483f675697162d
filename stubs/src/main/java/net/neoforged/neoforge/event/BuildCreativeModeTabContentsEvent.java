// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (not available here): mods add items to a creative tab as it is built.
package net.neoforged.neoforge.event;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final CreativeModeTab.Output entries;

    /** {@code entries} receives every stack the listeners add. */
    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey,
            CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output entries) {
        this.tabKey = tabKey;
        this.parameters = parameters;
        this.entries = entries;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public boolean hasPermissions() {
        return parameters.hasPermissions();
    }

    @Override
    public void accept(ItemStack stack) {
        // Hands each stack straight to entries with no split by tab visibility, unlike NeoForge,
        // which sorts stacks into the tab's own list and its search list by visibility.
        entries.accept(stack);
    }

    public void accept(Supplier<? extends Item> item) {
        accept(item.get());
    }
}
