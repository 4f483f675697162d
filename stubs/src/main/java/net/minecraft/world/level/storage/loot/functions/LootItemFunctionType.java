// Stand-in for Minecraft's LootItemFunctionType (not available here): a registered loot function type, the map codec of its JSON fields.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

public record LootItemFunctionType<T extends LootItemFunction>(MapCodec<T> codec) {
}
