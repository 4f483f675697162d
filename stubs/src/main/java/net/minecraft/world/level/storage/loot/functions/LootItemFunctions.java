// Stand-in for Minecraft's LootItemFunctions (not available here): registers the vanilla function types and reads a function by its "function" id from the LOOT_FUNCTION_TYPE registry.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public final class LootItemFunctions {
    /**
     * Only set_count is registered in this stub. Vanilla registers many more types, such as
     * set_name or enchant_randomly, which ROOT_CODEC here fails to decode.
     */
    public static final LootItemFunctionType<SetItemCountFunction> SET_COUNT = register("set_count", SetItemCountFunction.CODEC);

    /** {"function": "<registered id>", ...the type's fields}. */
    public static final Codec<LootItemFunction> ROOT_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(LootItemFunction input, DynamicOps<T> ops, T prefix) {
            ResourceLocation id = BuiltInRegistries.LOOT_FUNCTION_TYPE.getKey(input.getType());
            if (id == null) return DataResult.error(() -> "Unregistered loot function type " + input.getType());
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("function", ops.createString(id.toString()));
            return ((MapCodec<LootItemFunction>) input.getType().codec()).encode(input, ops, fields).flatMap(written -> {
                Map<T, T> entries = new LinkedHashMap<>();
                written.forEach((key, value) -> entries.put(ops.createString(key), value));
                return ops.mergeToMap(prefix, entries);
            });
        }

        @Override
        public <T> DataResult<Pair<LootItemFunction, T>> decode(DynamicOps<T> ops, T input) {
            // Vanilla's root codec also reads a JSON array as a sequence of functions, but
            // getMapValues makes this decoder fail on anything but an object.
            return ops.getMapValues(input).flatMap(entries -> {
                String name = entries.filter(entry -> ops.getStringValue(entry.getFirst()).result().filter("function"::equals).isPresent())
                        .findFirst().flatMap(entry -> ops.getStringValue(entry.getSecond()).result()).orElse(null);
                ResourceLocation id = name == null ? null : ResourceLocation.tryParse(name);
                if (id == null) return DataResult.error(() -> "Missing or bad \"function\" in " + input);
                LootItemFunctionType<?> type = BuiltInRegistries.LOOT_FUNCTION_TYPE.get(id);
                if (type == null) return DataResult.error(() -> "Unknown loot function type " + id);
                return type.codec().codec().decode(ops, input).map(pair -> Pair.of((LootItemFunction) pair.getFirst(), input));
            });
        }
    };

    private LootItemFunctions() {
    }

    /** Makes sure the vanilla types are registered (they register when this class loads). */
    public static void bootstrap() {
    }

    private static <T extends LootItemFunction> LootItemFunctionType<T> register(String name, MapCodec<T> codec) {
        return Registry.register(BuiltInRegistries.LOOT_FUNCTION_TYPE, name, new LootItemFunctionType<>(codec));
    }

    /** Applies the functions in order. */
    public static ItemStack applyAll(List<? extends LootItemFunction> functions, ItemStack stack, LootContext context) {
        for (LootItemFunction function : functions) {
            stack = function.apply(stack, context);
        }
        return stack;
    }
}
