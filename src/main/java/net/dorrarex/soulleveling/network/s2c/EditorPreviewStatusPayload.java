/*
 * Reports the state of a preview instance to the client as it moves through the stage constants
 * from reserving to building to ready. Along with the stage it carries the map id, a seed, a float
 * progress, an instance number and a landing string.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** 미리보기 전용 인스턴스 상태 — 예약(대기) → 빌드(로딩) → 준비 완료(입장 가능). */
public record EditorPreviewStatusPayload(int stage, String mapId, long seed, float progress,
                                         int instance, String landing) implements CustomPacketPayload {
    /**
     * Stage values run from 0 to 3, and stage travels as a varint, so each of these takes one
     * byte.
     */
    public static final int NONE = 0, RESERVING = 1, BUILDING = 2, READY = 3;

    /** 진행 없음 센티널 — stage=0 상태. */
    public static final EditorPreviewStatusPayload IDLE = new EditorPreviewStatusPayload(NONE, "", 0L, 0f, -1, "");

    public static final Type<EditorPreviewStatusPayload> TYPE = EditorCodecs.type("editor_preview_status");
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorPreviewStatusPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeVarInt(p.stage());
                b.writeUtf(p.mapId(), EditorCodecs.ID);
                // The seed is written as a full eight-byte long and progress as a four-byte float.
                b.writeLong(p.seed());
                b.writeFloat(p.progress());
                // IDLE uses -1 for instance, and writeVarInt encodes negative numbers in five
                // bytes, while 0 to 127 take one.
                b.writeVarInt(p.instance());
                b.writeUtf(p.landing(), 256);
            },
            b -> new EditorPreviewStatusPayload(b.readVarInt(),
                    b.readUtf(EditorCodecs.ID), b.readLong(), b.readFloat(), b.readVarInt(), b.readUtf(256)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
