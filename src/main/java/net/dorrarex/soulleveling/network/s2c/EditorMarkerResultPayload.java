/*
 * Carries the result of one marker request to the client: the requestId, a block position, a
 * success flag, and key and metadata strings.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** 마커 요청에 대한 결과(위치, 성공 여부, 키, 메타데이터). */
public record EditorMarkerResultPayload(int requestId, BlockPos pos, boolean success, String key, String metadata)
        implements CustomPacketPayload {
    public static final Type<EditorMarkerResultPayload> TYPE = EditorCodecs.type("editor_marker_result");
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorMarkerResultPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                // The encoding order is requestId, position, success, key, metadata, and the
                // decoder reads in exactly that sequence.
                b.writeVarInt(p.requestId());
                // writeBlockPos packs the position into a single long.
                b.writeBlockPos(p.pos());
                b.writeBoolean(p.success());
                // Key and metadata are each limited to 256 characters, and a longer string makes
                // writeUtf throw during encoding.
                b.writeUtf(p.key(), 256);
                b.writeUtf(p.metadata(), 256);
            },
            b -> new EditorMarkerResultPayload(b.readVarInt(), b.readBlockPos(), b.readBoolean(),
                    b.readUtf(256), b.readUtf(256)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
