// Stand-in for Minecraft's AttributeModifier (not available here): an id, an amount and how it applies.
package net.minecraft.world.entity.ai.attributes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL;

        public static final Codec<Operation> CODEC = Codec.STRING.comapFlatMap(
                name -> Arrays.stream(values()).filter(op -> op.getSerializedName().equals(name)).findFirst()
                        .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown operation " + name)),
                Operation::getSerializedName);

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
