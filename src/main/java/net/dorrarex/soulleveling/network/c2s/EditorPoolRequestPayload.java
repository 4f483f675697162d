/*
 * Defines the client-to-server editor request that applies DETAIL or DELETE, chosen by kind, to
 * the pool named by poolId.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

public record EditorPoolRequestPayload(byte kind, String poolId) implements CustomPacketPayload {
    public static final byte DETAIL = 0, DELETE = 1;
    public static final Type<EditorPoolRequestPayload> TYPE = EditorCodecs.type("editor_pool_request");
    /**
     * Encoded as one raw kind byte followed by the id under the EditorCodecs.ID cap; kind bytes
     * other than 0 and 1 also decode without error.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorPoolRequestPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> { buf.writeByte(p.kind()); buf.writeUtf(p.poolId(), EditorCodecs.ID); },
                    buf -> new EditorPoolRequestPayload(buf.readByte(), buf.readUtf(EditorCodecs.ID)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
