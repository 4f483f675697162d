// Stand-in for Minecraft's DataComponentPatch (not available here): changes to item data, saved as {"type id": value, "!type id": {}}.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> entries = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.changes.entrySet()) {
                DataComponentType type = entry.getKey();
                if (type.isTransient()) continue;
                String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (entry.getValue().isEmpty()) {
                    entries.put(ops.createString("!" + id), ops.createMap(Map.of()));
                } else {
                    DataResult<T> value = type.codec().encodeStart(ops, entry.getValue().get());
                    if (value.error().isPresent()) return value;
                    entries.put(ops.createString(id), value.result().orElseThrow());
                }
            }
            return ops.mergeToMap(prefix, entries);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(pairs -> {
                Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
                for (Pair<T, T> pair : (List<Pair<T, T>>) (List) pairs.toList()) {
                    String key = ops.getStringValue(pair.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.isTransient()) return DataResult.error(() -> "Unknown component type " + key);
                    if (removed) {
                        changes.put(type, Optional.empty());
                        continue;
                    }
                    DataResult<?> value = type.codec().parse(ops, pair.getSecond());
                    if (value.error().isPresent()) return DataResult.error(() -> key + ": " + value.error().get().message());
                    changes.put(type, Optional.of(value.result().orElseThrow()));
                }
                return DataResult.success(Pair.of(new DataComponentPatch(changes), input));
            });
        }
    };

    private final Map<DataComponentType<?>, Optional<?>> changes;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = Map.copyOf(changes);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<DataComponentType<?>, Optional<?>> changes() {
        return changes;
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return new DataComponentPatch(changes);
        }
    }
}
