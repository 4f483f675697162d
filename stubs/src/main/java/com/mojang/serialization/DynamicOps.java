// Stand-in for DataFixerUpper's DynamicOps (not available here): how codecs build and read one data format (JSON, NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * DFU's DynamicOps also has mergeToList and remove, which this stub lacks.
 */
public interface DynamicOps<T> {

    /** The "nothing" value: the prefix an encoding starts from. */
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    /** Keys are string values of this format. */
    T createMap(Map<T, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** Rebuilds {@code input}, a value of this format, in the format of {@code outOps}. */
    <U> U convertTo(DynamicOps<U> outOps, T input);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    /** A primitive can only be written on an empty prefix. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!Objects.equals(prefix, empty())) {
            return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        }
        return DataResult.success(value);
    }

    /** Adds the entries to the map {@code prefix} (or to a new map when the prefix is empty). */
    default DataResult<T> mergeToMap(T prefix, Map<T, T> entries) {
        if (Objects.equals(prefix, empty())) {
            return DataResult.success(createMap(entries));
        }
        return getMapValues(prefix).map(existing -> {
            Map<T, T> all = new LinkedHashMap<>();
            existing.forEach(pair -> all.put(pair.getFirst(), pair.getSecond()));
            all.putAll(entries);
            return createMap(all);
        });
    }
}
