/*
 * Defines the client-to-server packet that edits one editor marker, tagged with a sender-chosen
 * requestId and carrying the block position, a delete flag and a metadata string.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * Edits the marker at {@code pos}: removes it when {@code delete} is set, otherwise adds or updates it
 * with {@code metadata}.
 */
public record EditorMarkerEditPayload(int requestId, BlockPos pos, boolean delete,
                                      String metadata) implements CustomPacketPayload {
    public static final Type<EditorMarkerEditPayload> TYPE = EditorCodecs.type("editor_marker_edit");
    /**
     * Metadata is capped at 256 characters on both sides and is still written when delete is set,
     * so senders must supply a string even for removals.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorMarkerEditPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> { buf.writeVarInt(p.requestId()); buf.writeBlockPos(p.pos());
                buf.writeBoolean(p.delete()); buf.writeUtf(p.metadata(), 256); },
                    buf -> new EditorMarkerEditPayload(buf.readVarInt(), buf.readBlockPos(),
                            buf.readBoolean(), buf.readUtf(256)));
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
