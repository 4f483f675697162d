/*
 * Defines the client-to-server packet naming the class a player wants, encoded as one
 * length-capped string.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Client request to choose the class {@code classId}. */
public record ChooseClassPayload(String classId) implements CustomPacketPayload {
    public static final Type<ChooseClassPayload> TYPE = EditorCodecs.type("choose_class");
    /**
     * The id is written and read under the EditorCodecs.ID length cap; a longer string fails to
     * encode on the sender and fails to decode on the receiver.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChooseClassPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.classId, EditorCodecs.ID),
            buf -> new ChooseClassPayload(buf.readUtf(EditorCodecs.ID)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
