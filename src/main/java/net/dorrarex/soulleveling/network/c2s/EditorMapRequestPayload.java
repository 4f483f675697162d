/*
 * Defines the client-to-server editor request about one map, where kind picks one of five actions
 * and seed is a 64-bit argument sent with the map id.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

public record EditorMapRequestPayload(byte kind, String mapId, long seed) implements CustomPacketPayload {
    /**
     * kind travels as a raw byte, so a value outside 0 to 4 is still decoded unchanged.
     */
    public static final byte DETAIL = 0, THUMB = 1, VALIDATE = 2, LAYOUT = 3, UNPACK = 4;
    public static final Type<EditorMapRequestPayload> TYPE = EditorCodecs.type("editor_map_request");
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorMapRequestPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> { buf.writeByte(p.kind()); buf.writeUtf(p.mapId(), EditorCodecs.ID);
                buf.writeLong(p.seed()); },
                    buf -> new EditorMapRequestPayload(buf.readByte(), buf.readUtf(EditorCodecs.ID), buf.readLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
