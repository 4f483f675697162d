// Stand-in for Minecraft's ByteBufCodecs (not available here): the var-int and boolean codecs, list(), and codecs carried as JSON text.
package net.minecraft.network.codec;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.RegistryOps;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, value) -> new FriendlyByteBuf(buf).writeVarInt(value),
            buf -> new FriendlyByteBuf(buf).readVarInt());

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /** Longest JSON text (in characters) a codec-backed value may take. */
    int MAX_JSON_LENGTH = 262144;

    /** A list: its size as a var-int, then each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** A list of at most maxSize elements; a longer one fails to encode or decode. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new EncoderException("List too big (" + list.size() + " > " + maxSize + ")");
            VAR_INT.encode(buf, list.size());
            for (V value : list) element.encode(buf, value);
        }, buf -> {
            int size = VAR_INT.decode(buf);
            if (size < 0 || size > maxSize) throw new DecoderException("List of " + size + " elements, max " + maxSize);
            List<V> list = new ArrayList<>(Math.min(size, 65536));
            for (int i = 0; i < size; i++) list.add(element.decode(buf));
            return list;
        });
    }

    /** A value written with its Codec (registries from the buffer) as a JSON string. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // Carries the value as JSON text of at most 262144 characters; Minecraft's own version
        // writes it as an NBT tag instead.
        return StreamCodec.of((buf, value) -> buf.writeUtf(codec.encodeStart(RegistryOps.create(JsonOps.INSTANCE, buf.registryAccess()), value)
                .getOrThrow(message -> new EncoderException("Failed to encode " + value + ": " + message)).toString(), MAX_JSON_LENGTH), buf -> {
            String json = buf.readUtf(MAX_JSON_LENGTH);
            try {
                return codec.parse(RegistryOps.create(JsonOps.INSTANCE, buf.registryAccess()), JsonParser.parseString(json))
                        .getOrThrow(message -> new DecoderException("Failed to decode " + json + ": " + message));
            } catch (JsonParseException e) {
                throw new DecoderException("Malformed JSON " + json, e);
            }
        });
    }
}
