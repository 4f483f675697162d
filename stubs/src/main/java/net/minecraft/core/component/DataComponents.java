// Stand-in for Minecraft's DataComponents (not available here): the vanilla item data kinds the mod reads and sets, registered by id.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", Codec.INT);
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);
    public static final DataComponentType<Unbreakable> UNBREAKABLE = register("unbreakable", Unbreakable.CODEC);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", ItemAttributeModifiers.CODEC);
    /**
     * Minecraft saves this with a codec. With none here it is transient, so patch codecs skip or
     * reject it.
     */
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", null);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String path, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, path, DataComponentType.<T>builder().persistent(codec).build());
    }
}
