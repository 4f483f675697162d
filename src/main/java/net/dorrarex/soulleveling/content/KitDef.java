/*
 * Describes a kit of item stacks with a weight; the codec decodes items (required) and weight
 * (default 1), leaving the id as SoulContent.UNSET until withId makes a copy with the real id.
 */
package net.dorrarex.soulleveling.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A weighted item kit. */
public record KitDef(ResourceLocation id, List<ItemStack> items, int weight) {
    public static final Codec<KitDef> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    ItemStack.CODEC.listOf().fieldOf("items").forGetter(KitDef::items),
                    Codec.INT.optionalFieldOf("weight", 1).forGetter(KitDef::weight)
            ).apply(instance, (items, weight) -> new KitDef(SoulContent.UNSET, items, weight))
    );

    /**
     * The copy shares the same items list; only the id changes.
     */
    public KitDef withId(ResourceLocation newId) {
        return new KitDef(newId, items, weight);
    }
}
