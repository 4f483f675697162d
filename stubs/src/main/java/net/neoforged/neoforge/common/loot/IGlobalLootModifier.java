// Stand-in for NeoForge's IGlobalLootModifier (not available here): a change to every loot roll's result, read by "type" from the GLOBAL_LOOT_MODIFIER_SERIALIZERS registry.
package net.neoforged.neoforge.common.loot;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface IGlobalLootModifier {
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootItemCondition.DIRECT_CODEC.listOf()
            .xmap(list -> list.toArray(new LootItemCondition[0]), List::of);

    /** {"type": "<registered id>", ...the modifier's fields}. */
    Codec<IGlobalLootModifier> DIRECT_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(IGlobalLootModifier input, DynamicOps<T> ops, T prefix) {
            ResourceLocation id = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getKey(input.codec());
            if (id == null) return DataResult.error(() -> "Unregistered loot modifier codec " + input.codec());
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("type", ops.createString(id.toString()));
            return ((MapCodec<IGlobalLootModifier>) input.codec()).encode(input, ops, fields).flatMap(written -> {
                Map<T, T> entries = new LinkedHashMap<>();
                written.forEach((key, value) -> entries.put(ops.createString(key), value));
                return ops.mergeToMap(prefix, entries);
            });
        }

        @Override
        public <T> DataResult<Pair<IGlobalLootModifier, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                String name = entries.filter(entry -> ops.getStringValue(entry.getFirst()).result().filter("type"::equals).isPresent())
                        .findFirst().flatMap(entry -> ops.getStringValue(entry.getSecond()).result()).orElse(null);
                ResourceLocation id = name == null ? null : ResourceLocation.tryParse(name);
                if (id == null) return DataResult.error(() -> "Missing or bad \"type\" in " + input);
                MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(id);
                if (codec == null) return DataResult.error(() -> "Unknown loot modifier type " + id);
                return codec.codec().decode(ops, input).map(pair -> Pair.of((IGlobalLootModifier) pair.getFirst(), input));
            });
        }
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
