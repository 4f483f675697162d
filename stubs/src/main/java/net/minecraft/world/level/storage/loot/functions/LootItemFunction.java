// Stand-in for Minecraft's LootItemFunction (not available here): a change to each stack a loot entry, pool or table yields.
package net.minecraft.world.level.storage.loot.functions;

import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Vanilla also inherits validate and referenced-parameter defaults.
 */
public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
    LootItemFunctionType<? extends LootItemFunction> getType();
}
