/*
 * RunRarityModifier is a global loot modifier that rolls RunGear onto generated gear stacks when
 * gear rarity is enabled and the loot is generated in Limveld. Loot generated with a block state
 * or a damage source is returned untouched. The weights come from the "weights" field, defaulting
 * to RarityWeights.DEFAULT when it is absent, and stacks that already carry RunGear keep it.
 */
package net.dorrarex.soulleveling.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.instance.Limveld;

/**
 * Limveld 里生成的战利品（不含方块掉落与怪物掉落）按权重给装备掷稀有度。
 */
public final class RunRarityModifier extends LootModifier {
    /**
     * The "weights" field is optional, and omitting it uses RarityWeights.DEFAULT.
     */
    public static final MapCodec<RunRarityModifier> CODEC = RecordCodecBuilder.mapCodec(i -> codecStart(i).and(
            RarityWeights.CODEC.optionalFieldOf("weights", RarityWeights.DEFAULT).forGetter(m -> m.weights)
    ).apply(i, RunRarityModifier::new));

    private final RarityWeights weights;

    public RunRarityModifier(LootItemCondition[] conditions, RarityWeights weights) {
        super(conditions);
        this.weights = weights;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Each early return hands back the list unchanged. The two context checks below skip loot
        // that has a block state or a damage source.
        if (!SoulLevelConfig.GEAR_RARITY.get() || !Limveld.is(context.getLevel())) return generatedLoot;
        // 方块掉落不打指纹
        if (context.hasParam(LootContextParams.BLOCK_STATE)) return generatedLoot;
        // 怪物掉落也不打指纹
        if (context.hasParam(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE)) return generatedLoot;
        // Stacks are changed in place, and the same list object is returned.
        for (ItemStack stack : generatedLoot) {
            RunGear.roll(stack, context.getRandom(), weights.asMap());
        }
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        // Returns the codec registered in ModLoot.
        return ModLoot.RUN_RARITY_MODIFIER.get();
    }
}
