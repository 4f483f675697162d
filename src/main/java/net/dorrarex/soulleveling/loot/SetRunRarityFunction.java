/*
 * Loot function that passes each dropped stack, the loot context's random source and a weight map
 * to RunGear.roll, then returns that same stack instance. The weights come from the loot table
 * entry, or from RarityWeights.DEFAULT when none are given.
 */
package net.dorrarex.soulleveling.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * 战利品函数：按 {@link RarityWeights} 的权重为掉落物随机分配 Run 稀有度。
 */
public final class SetRunRarityFunction extends LootItemConditionalFunction {

    /**
     * The codec reads the shared condition fields, then an optional "weights" entry; leaving the
     * entry out yields RarityWeights.DEFAULT, and the getter lets the same codec encode the
     * function again.
     */
    public static final MapCodec<SetRunRarityFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
            .and(RarityWeights.CODEC.optionalFieldOf("weights", RarityWeights.DEFAULT).forGetter(f -> f.weights))
            .apply(instance, SetRunRarityFunction::new));

    private final RarityWeights weights;

    private SetRunRarityFunction(List<LootItemCondition> conditions, RarityWeights weights) {
        super(conditions);
        this.weights = weights;
    }

    @Override
    public LootItemFunctionType<SetRunRarityFunction> getType() {
        return ModLoot.SET_RUN_RARITY.get();
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        RunGear.roll(stack, context.getRandom(), weights.asMap());
        return stack;
    }
}
