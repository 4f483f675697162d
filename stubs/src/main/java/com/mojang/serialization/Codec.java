// Stand-in for DataFixerUpper's Codec (not available here): two-way conversion between a Java value and any DynamicOps format, with the combinators the mod uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {

    /** Writes {@code input} on top of {@code prefix} (usually {@code ops.empty()}). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** Reads a value, returning it with the input it came from. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /**
     * Only five primitive codecs are defined in this stub, while the library's Codec also offers
     * others such as BYTE, SHORT and FLOAT.
     */
    Codec<Boolean> BOOL = primitive("Bool", DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Integer> INT = primitive("Int", (ops, in) -> ops.getNumberValue(in).map(Number::intValue), DynamicOps::createInt);
    Codec<Long> LONG = primitive("Long", (ops, in) -> ops.getNumberValue(in).map(Number::longValue), DynamicOps::createLong);
    Codec<Double> DOUBLE = primitive("Double", (ops, in) -> ops.getNumberValue(in).map(Number::doubleValue), DynamicOps::createDouble);
    Codec<String> STRING = primitive("String", DynamicOps::getStringValue, DynamicOps::createString);

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(String name, BiFunction<DynamicOps<Object>, Object, DataResult<A>> read,
                                          BiFunction<DynamicOps<Object>, A, Object> write) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return ops.mergeToPrimitive(prefix, (T) write.apply((DynamicOps<Object>) ops, input));
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input).map(value -> Pair.of(value, input));
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    // ---- value transforms ----

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(pair -> ((DataResult<S>) to.apply(pair.getFirst()))
                        .map(s -> Pair.of(s, pair.getSecond())));
            }

            @Override
            public String toString() {
                return self + "[mapped]";
            }
        };
    }

    /** Both reading and writing fail when {@code check} returns an error. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    // ---- containers ----

    /** Bad elements are errors; the partial result keeps the good ones. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> values = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (A value : input) {
                    DataResult<T> result = element.encodeStart(ops, value);
                    result.error().ifPresent(error -> errors.add(error.message()));
                    result.resultOrPartial().ifPresent(values::add);
                }
                T list = ops.createList(values.stream());
                return errors.isEmpty() ? ops.mergeToPrimitive(prefix, list) : DataResult.error(() -> String.join("; ", errors), list);
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(item -> {
                        DataResult<A> result = element.parse(ops, item);
                        result.error().ifPresent(error -> errors.add(error.message() + " missed input: " + item));
                        result.result().ifPresent(values::add);
                    });
                    Pair<List<A>, T> pair = Pair.of(List.copyOf(values), input);
                    return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }

            @Override
            public String toString() {
                return "ListCodec[" + element + "]";
            }
        };
    }

    /** Tries {@code first}, then {@code second}. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(left -> first.encode(left, ops, prefix), right -> second.encode(right, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input).map(p -> Pair.of(Either.left(p.getFirst()), p.getSecond()));
                if (left.isSuccess()) {
                    return left;
                }
                DataResult<Pair<Either<F, S>, T>> right = second.decode(ops, input).map(p -> Pair.of(Either.right(p.getFirst()), p.getSecond()));
                if (right.isSuccess()) {
                    return right;
                }
                if (left.resultOrPartial().isPresent()) {
                    return left;
                }
                if (right.resultOrPartial().isPresent()) {
                    return right;
                }
                String firstError = left.error().orElseThrow().message();
                String secondError = right.error().orElseThrow().message();
                return DataResult.error(() -> "Failed to parse either. First: " + firstError + "; Second: " + secondError);
            }

            @Override
            public String toString() {
                return "Either[" + first + ", " + second + "]";
            }
        };
    }

    /** A map with keys of any string-like codec; bad entries are errors, the partial keeps the good ones. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> entries = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                input.forEach((key, value) -> {
                    DataResult<T> k = keyCodec.encodeStart(ops, key);
                    DataResult<T> v = valueCodec.encodeStart(ops, value);
                    k.error().ifPresent(error -> errors.add(error.message()));
                    v.error().ifPresent(error -> errors.add(error.message()));
                    if (k.isSuccess() && v.isSuccess()) {
                        entries.put(k.getOrThrow(), v.getOrThrow());
                    }
                });
                DataResult<T> map = ops.mergeToMap(prefix, entries);
                return errors.isEmpty() ? map : map.flatMap(m -> DataResult.error(() -> String.join("; ", errors), m));
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> values = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(entry -> {
                        DataResult<K> k = keyCodec.parse(ops, entry.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, entry.getSecond());
                        k.error().ifPresent(error -> errors.add(error.message()));
                        v.error().ifPresent(error -> errors.add(error.message()));
                        if (k.isSuccess() && v.isSuccess()) {
                            if (values.putIfAbsent(k.getOrThrow(), v.getOrThrow()) != null) {
                                errors.add("Duplicate entry for key: '" + k.getOrThrow() + "'");
                            }
                        }
                    });
                    Pair<Map<K, V>, T> pair = Pair.of(Collections.unmodifiableMap(values), input);
                    return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }

            @Override
            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + valueCodec + "]";
            }
        };
    }

    /** An int in [min, max]; anything outside is an error both ways. */
    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value must be within range [" + min + ";" + max + "]: " + value);
        return INT.flatXmap(check, check);
    }

    // ---- record fields ----

    /** A required field. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    /** Missing gives empty; present but invalid is an error; empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    /** Missing gives {@code defaultValue}; present but invalid is an error; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(value -> value.orElse(defaultValue),
                value -> value.equals(defaultValue) ? Optional.empty() : Optional.of(value));
    }
}
