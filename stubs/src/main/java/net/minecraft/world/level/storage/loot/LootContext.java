// Stand-in for Minecraft's LootContext (not available here): one roll's parameters, random source and level, plus NeoForge's queried table id.
package net.minecraft.world.level.storage.loot;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final Set<LootTable> visitedTables = new HashSet<>();
    private ResourceLocation queriedLootTableId;

    private LootContext(LootParams params, RandomSource random, ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public boolean hasParam(LootContextParam<?> param) {
        return params.hasParam(param);
    }

    public <T> T getParamOrNull(LootContextParam<T> param) {
        return params.getParamOrNull(param);
    }

    public RandomSource getRandom() {
        return random;
    }

    public float getLuck() {
        return params.getLuck();
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public void setQueriedLootTableId(ResourceLocation queriedLootTableId) {
        if (this.queriedLootTableId == null) this.queriedLootTableId = queriedLootTableId;
    }

    /** False when the table is already being rolled in this context (a reference loop). */
    public boolean pushVisitedElement(LootTable table) {
        return visitedTables.add(table);
    }

    public void popVisitedElement(LootTable table) {
        visitedTables.remove(table);
    }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;
        private ResourceLocation queriedLootTableId;

        public Builder(LootParams params) {
            this.params = params;
        }

        /** A seed of 0 means "not seeded": the roll then uses a fresh random source. */
        public Builder withOptionalRandomSeed(long seed) {
            if (seed != 0L) random = RandomSource.create(seed);
            return this;
        }

        public Builder withQueriedLootTableId(ResourceLocation id) {
            this.queriedLootTableId = id;
            return this;
        }

        public ServerLevel getLevel() {
            return params.getLevel();
        }

        /** The random sequence id is accepted and ignored: the stand-in has no per-world sequences. */
        public LootContext create(Optional<ResourceLocation> randomSequence) {
            return new LootContext(params, random != null ? random : RandomSource.create(), queriedLootTableId);
        }
    }
}
