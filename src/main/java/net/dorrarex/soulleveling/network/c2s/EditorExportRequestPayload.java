/*
 * Defines the client-to-server editor request carrying a map id, two corner positions a and b, a
 * dimension name and an overwrite flag.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

public record EditorExportRequestPayload(String mapId, BlockPos a, BlockPos b, String dimension,
                                         boolean overwrite) implements CustomPacketPayload {
    public static final Type<EditorExportRequestPayload> TYPE = EditorCodecs.type("editor_export_request");
    /**
     * Wire order is mapId, a, b, dimension, overwrite, with each corner packed as one long; the
     * reader below must keep the same order, and both strings share the EditorCodecs.ID length
     * cap.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorExportRequestPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> { buf.writeUtf(p.mapId(), EditorCodecs.ID); buf.writeBlockPos(p.a());
                buf.writeBlockPos(p.b()); buf.writeUtf(p.dimension(), EditorCodecs.ID); buf.writeBoolean(p.overwrite()); },
                    buf -> new EditorExportRequestPayload(buf.readUtf(EditorCodecs.ID), buf.readBlockPos(), buf.readBlockPos(),
                            buf.readUtf(EditorCodecs.ID), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
