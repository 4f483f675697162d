/*
 * Stream-codec helpers for the editor payloads. Lists are written as a VarInt count followed by
 * each element, and reading checks that count against a caller-given cap before anything is
 * allocated. The string and int helpers wrap that pair, and cap trims a list to a maximum size.
 */
package net.dorrarex.soulleveling.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Small StreamCodec toolbox shared by the editor payloads. Decoded list
 *  sizes and string lengths are bounded. */
public final class EditorCodecs {

    public static final int ID = 256;
    public static final int TEXT = 1024;

    private EditorCodecs() {}

    /**
     * Every type built here is in the soulleveling namespace; an invalid path makes
     * ResourceLocation throw.
     */
    public static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("soulleveling", path));
    }

    public static <T> void writeList(FriendlyByteBuf buf, List<T> list, BiConsumer<FriendlyByteBuf, T> writer) {
        buf.writeVarInt(list.size());
        for (T item : list) {
            writer.accept(buf, item);
        }
    }

    /**
     * The count is checked before new ArrayList(size) runs, so a corrupt count such as 2000000000
     * fails with DecoderException instead of allocating. A negative count is also rejected, and a
     * count equal to cap passes.
     */
    public static <T> List<T> readList(FriendlyByteBuf buf, int cap, Function<FriendlyByteBuf, T> reader) {
        int size = buf.readVarInt();
        if (size < 0 || size > cap) {
            throw new DecoderException("List of " + size + " exceeds " + cap);
        }
        List<T> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            out.add(reader.apply(buf));
        }
        return out;
    }

    public static void writeStrings(FriendlyByteBuf buf, List<String> list, int maxLength) {
        writeList(buf, list, (b, s) -> b.writeUtf(s, maxLength));
    }

    /**
     * Both bounds apply: cap limits the element count and maxLength limits each string, so a list
     * of three strings with cap 2 fails before any string is read.
     */
    public static List<String> readStrings(FriendlyByteBuf buf, int cap, int maxLength) {
        return readList(buf, cap, b -> b.readUtf(maxLength));
    }

    public static void writeInts(FriendlyByteBuf buf, List<Integer> list) {
        writeList(buf, list, FriendlyByteBuf::writeVarInt);
    }

    public static List<Integer> readInts(FriendlyByteBuf buf, int cap) {
        return readList(buf, cap, FriendlyByteBuf::readVarInt);
    }

    /** Returns the list itself if it fits, otherwise an immutable copy of its first max elements. */
    public static <T> List<T> cap(List<T> list, int max) {
        return list.size() <= max ? list : List.copyOf(list.subList(0, max));
    }
}
