// Stand-in for Minecraft's NbtOps (not available here): DynamicOps over NBT tags (maps are compounds, number lists become typed arrays).
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }
    @Override public Tag createShort(short value) { return ShortTag.valueOf(value); }
    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }
    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createNumeric(Number value) {
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(value.doubleValue());
    }

    /**
     * All bytes, ints or longs become a typed array; one other shared type a ListTag; numbers of mixed types
     * widen (int array, long array or doubles); other mixes a list of compounds where each non-compound
     * element is wrapped as {"": element}.
     */
    @Override
    public Tag createList(Stream<Tag> values) {
        List<Tag> tags = values.toList();
        if (tags.isEmpty()) {
            return new ListTag();
        }
        byte type = tags.get(0).getId();
        boolean same = tags.stream().allMatch(tag -> tag.getId() == type);
        if (same && type == Tag.TAG_BYTE) {
            byte[] data = new byte[tags.size()];
            IntStream.range(0, data.length).forEach(i -> data[i] = ((NumericTag) tags.get(i)).getAsByte());
            return new ByteArrayTag(data);
        }
        if (same && type == Tag.TAG_INT) {
            return new IntArrayTag(tags.stream().mapToInt(tag -> ((NumericTag) tag).getAsInt()).toArray());
        }
        if (same && type == Tag.TAG_LONG) {
            return new LongArrayTag(tags.stream().mapToLong(tag -> ((NumericTag) tag).getAsLong()).toArray());
        }
        if (same) {
            return new ListTag(new ArrayList<>(tags), type);
        }
        // Mixed numbers widen here: [1b, 2L] has ids 1 and 4, so it becomes the long array [1L,
        // 2L], and [1, 2.5f] reaches float (id 5) and becomes the double list [1.0d, 2.5d].
        // Minecraft's NbtOps does not widen. It wraps each element of such a list as {"":
        // element}, as the code below does for other mixes.
        if (tags.stream().allMatch(tag -> tag instanceof NumericTag)) {
            // Numbers of mixed widths (as JSON gives them) widen to one type.
            byte widest = (byte) tags.stream().mapToInt(Tag::getId).max().orElse(Tag.TAG_INT);
            if (widest <= Tag.TAG_INT) {
                return new IntArrayTag(tags.stream().mapToInt(tag -> ((NumericTag) tag).getAsInt()).toArray());
            }
            if (widest == Tag.TAG_LONG) {
                return new LongArrayTag(tags.stream().mapToLong(tag -> ((NumericTag) tag).getAsLong()).toArray());
            }
            List<Tag> doubles = new ArrayList<>();
            tags.forEach(tag -> doubles.add(DoubleTag.valueOf(((NumericTag) tag).getAsDouble())));
            return new ListTag(doubles, Tag.TAG_DOUBLE);
        }
        List<Tag> wrapped = new ArrayList<>();
        for (Tag tag : tags) {
            if (tag instanceof CompoundTag compound && !isWrapper(compound)) {
                wrapped.add(compound);
            } else {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                wrapped.add(wrapper);
            }
        }
        return new ListTag(wrapped, Tag.TAG_COMPOUND);
    }

    private static boolean isWrapper(CompoundTag tag) {
        return tag.size() == 1 && tag.contains("");
    }

    @Override
    public Tag createMap(Map<Tag, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach((key, value) -> compound.put(key.getAsString(), value));
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number ? DataResult.success(number.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.getElementType() == Tag.TAG_COMPOUND
                    ? list.stream().map(tag -> isWrapper((CompoundTag) tag) ? ((CompoundTag) tag).get("") : tag)
                    : list.stream());
        }
        if (input instanceof ByteArrayTag array) {
            byte[] data = array.getAsByteArray();
            return DataResult.success(IntStream.range(0, data.length).mapToObj(i -> ByteTag.valueOf(data[i])));
        }
        if (input instanceof IntArrayTag array) {
            return DataResult.success(IntStream.of(array.getAsIntArray()).mapToObj(IntTag::valueOf));
        }
        if (input instanceof LongArrayTag array) {
            return DataResult.success(java.util.stream.LongStream.of(array.getAsLongArray()).mapToObj(LongTag::valueOf));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound) {
            return DataResult.success(compound.getAllKeys().stream().map(key -> Pair.of(createString(key), compound.get(key))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            return (U) input;
        }
        return switch (input.getId()) {
            case Tag.TAG_BYTE -> outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT -> outOps.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT -> outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG -> outOps.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT -> outOps.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE -> outOps.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_STRING -> outOps.createString(input.getAsString());
            case Tag.TAG_COMPOUND -> {
                Map<U, U> entries = new LinkedHashMap<>();
                CompoundTag compound = (CompoundTag) input;
                compound.getAllKeys().forEach(key -> entries.put(outOps.createString(key), convertTo(outOps, compound.get(key))));
                yield outOps.createMap(entries);
            }
            case Tag.TAG_LIST, Tag.TAG_BYTE_ARRAY, Tag.TAG_INT_ARRAY, Tag.TAG_LONG_ARRAY ->
                    outOps.createList(getStream(input).getOrThrow().map(tag -> convertTo(outOps, tag)));
            default -> outOps.empty();
        };
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
