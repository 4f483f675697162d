// Stand-in for Minecraft's SetItemCountFunction (not available here): minecraft:set_count, setting (or with "add" raising) a stack's count.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction extends LootItemConditionalFunction {
    public static final MapCodec<SetItemCountFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
            .and(NumberProvider.CODEC.fieldOf("count").forGetter(function -> function.value))
            .and(Codec.BOOL.optionalFieldOf("add", false).forGetter(function -> function.add))
            .apply(instance, SetItemCountFunction::new));

    private final NumberProvider value;
    private final boolean add;

    private SetItemCountFunction(List<LootItemCondition> conditions, NumberProvider value, boolean add) {
        super(conditions);
        this.value = value;
        this.add = add;
    }

    @Override
    public LootItemFunctionType<SetItemCountFunction> getType() {
        return LootItemFunctions.SET_COUNT;
    }

    /** Counts above the stack size are left to the table, which splits the stack. */
    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        stack.setCount(Math.max(0, (add ? stack.getCount() : 0) + value.getInt(context)));
        return stack;
    }
}
