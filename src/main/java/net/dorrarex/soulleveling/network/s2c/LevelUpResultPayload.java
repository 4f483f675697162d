/*
 * Answers a level-up request with a single boolean, encoded as one byte.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Result of a level-up request: whether it succeeded. */
public record LevelUpResultPayload(boolean success) implements CustomPacketPayload {

    /**
     * This id is built directly as soulleveling:level_up_result, while several sibling payloads
     * get theirs from EditorCodecs.type.
     */
    public static final Type<LevelUpResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("soulleveling", "level_up_result"));

    /**
     * StreamCodec.of takes the writer first and the reader second, and here each of them handles
     * only the success flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LevelUpResultPayload> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> buf.writeBoolean(v.success),
            buf -> new LevelUpResultPayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
