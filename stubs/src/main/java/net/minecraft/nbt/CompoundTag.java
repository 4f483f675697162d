// Stand-in for Minecraft's CompoundTag (not available here): named tags with typed put/get, SNBT text, binary write and a codec through NbtOps.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    /** Any format's map, converted to and from NBT through NbtOps. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, NbtOps.INSTANCE.convertTo(ops, input.copy()));
        }

        @Override
        public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            return tag instanceof CompoundTag compound ? DataResult.success(Pair.of(compound.copy(), input))
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }

        @Override
        public String toString() {
            return "CompoundTag";
        }
    };

    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags;

    public CompoundTag() {
        // Entries keep insertion order here, in getAllKeys and in binary writes. The game backs
        // compounds with a HashMap, whose order is unspecified.
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    /** Returns the tag this one replaced, or null. */
    public Tag put(String key, Tag tag) {
        // A null tag throws NullPointerException here. The game throws IllegalArgumentException
        // with this message.
        return tags.put(key, Objects.requireNonNull(tag, () -> "Invalid null NBT value with key " + key));
    }

    public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }
    public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }
    public void putFloat(String key, float value) { put(key, FloatTag.valueOf(value)); }
    public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }
    public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }
    public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf(value)); }

    /** Stored as four ints, most significant first. */
    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        put(key, new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public Tag get(String key) { return tags.get(key); }
    public Tag remove(String key) { return tags.remove(key); }

    /** The type id under {@code key}, 0 when absent. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** {@code type} 99 (TAG_ANY_NUMERIC) matches any number type. */
    public boolean contains(String key, int type) {
        int found = getTagType(key);
        return found == type || (type == TAG_ANY_NUMERIC && found >= TAG_BYTE && found <= TAG_DOUBLE);
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag : null;
    }

    // Missing keys and keys of another type read as 0 / "" / empty, as in the game.
    public byte getByte(String key) { NumericTag tag = number(key); return tag == null ? 0 : tag.getAsByte(); }
    public short getShort(String key) { NumericTag tag = number(key); return tag == null ? 0 : tag.getAsShort(); }
    public int getInt(String key) { NumericTag tag = number(key); return tag == null ? 0 : tag.getAsInt(); }
    public long getLong(String key) { NumericTag tag = number(key); return tag == null ? 0L : tag.getAsLong(); }
    public float getFloat(String key) { NumericTag tag = number(key); return tag == null ? 0.0F : tag.getAsFloat(); }
    public double getDouble(String key) { NumericTag tag = number(key); return tag == null ? 0.0D : tag.getAsDouble(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** The list under {@code key} if its elements are of {@code type} (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag tag && tag.size() == 4;
    }

    /** Throws IllegalArgumentException when the key does not hold four ints. */
    public UUID getUUID(String key) {
        if (!(tags.get(key) instanceof IntArrayTag tag) || tag.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4 under '" + key + "'");
        }
        int[] v = tag.getAsIntArray();
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    /** Copies {@code other}'s entries in; nested compounds are merged, everything else replaced. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((key, value) -> {
            if (value instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(compound);
            } else {
                put(key, value.copy());
            }
        });
        return this;
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copied = new LinkedHashMap<>();
        tags.forEach((key, value) -> copied.put(key, value.copy()));
        return new CompoundTag(copied);
    }

    /** Entries (type, name, payload) then an end byte. */
    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    /** SNBT with sorted keys, quoted where they are not simple. */
    @Override
    public String toString() {
        return tags.keySet().stream().sorted()
                .map(key -> (SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key)) + ":" + tags.get(key))
                .collect(Collectors.joining(",", "{", "}"));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tags.equals(tag.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
