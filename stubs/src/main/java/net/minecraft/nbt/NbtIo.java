// Stand-in for Minecraft's NbtIo (not available here): the standard binary NBT format (big-endian, named root compound), plain and gzip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(input))), accounter);
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream input = Files.newInputStream(path)) {
            return readCompressed(input, accounter);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream output) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(output)));
        write(tag, data);
        data.close();
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream output = Files.newOutputStream(path)) {
            writeCompressed(tag, output);
        }
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return read(input, NbtAccounter.unlimitedHeap());
    }

    /** A root compound: type 10, a (usually empty) name, the payload. */
    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        byte type = input.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) readPayload(input, type, accounter);
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        output.writeUTF("");
        tag.write(output);
    }

    private static Tag readPayload(DataInput input, byte type, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: accounter.accountBytes(9); return ByteTag.valueOf(input.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(10); return ShortTag.valueOf(input.readShort());
            case Tag.TAG_INT: accounter.accountBytes(12); return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(16); return LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(12); return FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(16); return DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_STRING: {
                String text = input.readUTF();
                accounter.accountBytes(36 + 2L * text.length());
                return StringTag.valueOf(text);
            }
            case Tag.TAG_BYTE_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(24 + (long) length);
                byte[] data = new byte[length];
                input.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(24 + 4L * length);
                int[] data = new int[length];
                for (int i = 0; i < length; i++) data[i] = input.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                int length = input.readInt();
                accounter.accountBytes(24 + 8L * length);
                long[] data = new long[length];
                for (int i = 0; i < length; i++) data[i] = input.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                accounter.pushDepth();
                byte elementType = input.readByte();
                int length = input.readInt();
                if (elementType == Tag.TAG_END && length > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                accounter.accountBytes(37 + 4L * length);
                List<Tag> list = new ArrayList<>(Math.min(length, 512));
                for (int i = 0; i < length; i++) list.add(readPayload(input, elementType, accounter));
                accounter.popDepth();
                return new ListTag(list, elementType);
            }
            case Tag.TAG_COMPOUND: {
                accounter.pushDepth();
                accounter.accountBytes(48);
                Map<String, Tag> tags = new LinkedHashMap<>();
                for (byte child = input.readByte(); child != Tag.TAG_END; child = input.readByte()) {
                    String name = input.readUTF();
                    accounter.accountBytes(36 + 2L * name.length());
                    tags.put(name, readPayload(input, child, accounter));
                }
                accounter.popDepth();
                return new CompoundTag(tags);
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }
}
