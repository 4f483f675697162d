/*
 * Defines the client-to-server editor request about one location, where kind selects DETAIL, PLACE
 * or STRUCTURES and rotation is an extra integer argument.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

public record EditorLocationRequestPayload(byte kind, String locationId, int rotation) implements CustomPacketPayload {
    /**
     * These are the kind values callers use; the codec writes kind as a raw byte and accepts any
     * value, not only 0 to 2.
     */
    public static final byte DETAIL = 0, PLACE = 1, STRUCTURES = 2;
    public static final Type<EditorLocationRequestPayload> TYPE = EditorCodecs.type("editor_location_request");
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorLocationRequestPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> { buf.writeByte(p.kind()); buf.writeUtf(p.locationId(), EditorCodecs.ID);
                buf.writeVarInt(p.rotation()); },
                    buf -> new EditorLocationRequestPayload(buf.readByte(), buf.readUtf(EditorCodecs.ID), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
