// Stand-in for NeoForge's ModifyDefaultComponentsEvent (not available here): mods change the default data components of items; each change applies at once.
package net.neoforged.neoforge.event;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class ModifyDefaultComponentsEvent extends Event implements IModBusEvent {
    /** Works on every item registered in BuiltInRegistries.ITEM. */
    public ModifyDefaultComponentsEvent() {
    }

    public void modify(Item item, Consumer<DataComponentPatch.Builder> patch) {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        patch.accept(builder);
        item.modifyDefaultComponents(builder.build());
    }

    public void modifyMatching(Predicate<? super Item> predicate, Consumer<DataComponentPatch.Builder> patch) {
        // Matched before any is changed, so a change cannot alter which items match.
        List<Item> matching = BuiltInRegistries.ITEM.stream().filter(predicate).toList();
        matching.forEach(item -> modify(item, patch));
    }
}
