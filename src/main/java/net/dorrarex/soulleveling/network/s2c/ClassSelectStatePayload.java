/*
 * Tells clients whether class selection is open, how many seconds remain, and each listed player's
 * pick. CLOSED is the ready-made message for the shut state. Each Pick is encoded as UUID, then a
 * name of up to 64 characters, then the class id, and is decoded in that same order.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 클래스 선택 화면용 현재 상태.
 */
public record ClassSelectStatePayload(boolean open, int secondsLeft,
                                      List<Pick> picks) implements CustomPacketPayload {

    /**
     * Limit passed to readList when picks are decoded.
     */
    private static final int MAX_PICKS = 64;

    public static final Type<ClassSelectStatePayload> TYPE = EditorCodecs.type("class_select_state");

    /**
     * Shared instance for the closed state: zero seconds and an immutable empty picks list.
     */
    public static final ClassSelectStatePayload CLOSED =
            new ClassSelectStatePayload(false, 0, List.of());

    /** 플레이어 한 명의 현재 선택 상태 — 잠긴 플레이어만 classId가 채워진다. */
    public record Pick(UUID id, String name, String classId) {
        /** 클래스가 확정됐는지(classId가 비어 있지 않음). */
        public boolean locked() {
            // An empty class id marks a player who has not locked in. The codec writes the empty
            // string as it is, so the unlocked state survives the round trip.
            return !classId.isEmpty();
        }
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, ClassSelectStatePayload> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeBoolean(msg.open());
                // Seconds go as a varint, so small countdowns take one byte.
                buf.writeVarInt(msg.secondsLeft());
                EditorCodecs.writeList(buf, msg.picks(), (b, pk) -> {
                    b.writeUUID(pk.id());
                    b.writeUtf(pk.name(), 64);
                    b.writeUtf(pk.classId(), EditorCodecs.ID);
                });
            }, buf -> new ClassSelectStatePayload(buf.readBoolean(), buf.readVarInt(),
                    EditorCodecs.readList(buf, MAX_PICKS, b -> new Pick(
                            b.readUUID(),
                            b.readUtf(64),
                            b.readUtf(EditorCodecs.ID)))));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
