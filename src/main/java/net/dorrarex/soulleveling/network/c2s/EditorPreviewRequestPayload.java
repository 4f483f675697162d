/*
 * Defines the client-to-server editor preview request, carrying a start flag, a map id and a
 * 64-bit seed.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

public record EditorPreviewRequestPayload(boolean start, String mapId, long seed) implements CustomPacketPayload {
    public static final Type<EditorPreviewRequestPayload> TYPE = EditorCodecs.type("editor_preview_request");
    /**
     * Wire order is the start boolean, the capped map id, then the seed as eight bytes; reading in
     * any other order would misparse every field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorPreviewRequestPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> { buf.writeBoolean(p.start()); buf.writeUtf(p.mapId(), EditorCodecs.ID);
                buf.writeLong(p.seed()); },
                    buf -> new EditorPreviewRequestPayload(buf.readBoolean(), buf.readUtf(EditorCodecs.ID), buf.readLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
