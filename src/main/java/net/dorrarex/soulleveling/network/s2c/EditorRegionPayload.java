/*
 * Returns a region selection to the client: two corner positions, a dimension id and an export id.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** 지역 선택 결과 — 두 모서리, 대상 차원, 내보내기 ID. */
public record EditorRegionPayload(BlockPos a, BlockPos b, String dimension, String exportId)
        implements CustomPacketPayload {
    public static final Type<EditorRegionPayload> TYPE = EditorCodecs.type("editor_region");
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorRegionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Corners go out as a then b and come back in that order, since the decoder's
                // constructor arguments are evaluated left to right. Nothing here sorts them into
                // minimum and maximum.
                buf.writeBlockPos(p.a());
                buf.writeBlockPos(p.b());
                // Both strings share the EditorCodecs.ID length limit on write and read.
                buf.writeUtf(p.dimension(), EditorCodecs.ID);
                buf.writeUtf(p.exportId(), EditorCodecs.ID);
            },
            buf -> new EditorRegionPayload(buf.readBlockPos(), buf.readBlockPos(), buf.readUtf(EditorCodecs.ID), buf.readUtf(EditorCodecs.ID)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
