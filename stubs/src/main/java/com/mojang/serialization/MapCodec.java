// Stand-in for DataFixerUpper's MapCodec (not available here): a codec for some named fields of a map, the building block of record codecs.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * DataFixerUpper's MapCodec decodes from a MapLike and encodes through a RecordBuilder keyed by
 * the format's own values; this stub reads and writes a plain Map with String keys instead.
 */
public abstract class MapCodec<A> {

    /** Reads from the fields of a map (keys as strings; null values already left out). */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds this codec's fields to {@code output}; an error still carries the map as its partial value. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> output) {
                return self.encode(from.apply(input), ops, output);
            }
        };
    }

    /** The whole-value codec: reads any map of the format and writes a map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                DataResult<Map<String, T>> fields = self.encode(input, ops, new LinkedHashMap<>());
                Map<String, T> written = fields.resultOrPartial().orElseThrow();
                Map<T, T> entries = new LinkedHashMap<>();
                written.forEach((key, value) -> entries.put(ops.createString(key), value));
                DataResult<T> map = ops.mergeToMap(prefix, entries);
                return fields.error().<DataResult<T>>map(error -> map.flatMap(m -> DataResult.error(error.messageSupplier(), m))).orElse(map);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    entries.forEach(entry -> {
                        T value = entry.getSecond();
                        if (value != null && !value.equals(ops.empty())) {
                            ops.getStringValue(entry.getFirst()).result().ifPresent(key -> fields.put(key, value));
                        }
                    });
                    return self.decode(ops, fields).map(value -> Pair.of(value, input));
                });
            }

            @Override
            public String toString() {
                return "MapCodec" + self;
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + input) : codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
                return put(name, codec.encodeStart(ops, input), output);
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + codec + "]";
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : codec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> output) {
                return input.isEmpty() ? DataResult.success(output) : put(name, codec.encodeStart(ops, input.get()), output);
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }

    private static <T> DataResult<Map<String, T>> put(String name, DataResult<T> value, Map<String, T> output) {
        value.resultOrPartial().ifPresent(v -> output.put(name, v));
        return value.error().<DataResult<Map<String, T>>>map(error -> DataResult.error(() -> name + ": " + error.message(), output))
                .orElse(DataResult.success(output));
    }
}
