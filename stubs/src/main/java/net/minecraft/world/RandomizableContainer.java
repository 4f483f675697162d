// Stand-in for Minecraft's RandomizableContainer (not available here): a container with a loot table.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer {
    ResourceKey<LootTable> getLootTable();

    void setLootTable(ResourceKey<LootTable> lootTable, long seed);

    void unpackLootTable(net.minecraft.world.entity.player.Player player);

    static void setBlockEntityLootTable(Level level, RandomSource random, BlockPos pos, ResourceKey<LootTable> lootTable) {
        if (level.getBlockEntity(pos) instanceof RandomizableContainer container) container.setLootTable(lootTable, random.nextLong());
    }
}
