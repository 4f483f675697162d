/*
 * Returns a generated world layout to the editor: map id, seed, spawn value, grace and empty-slot
 * integer lists, placed location slots, three arena values and the chosen bosses. Slot and
 * BossPick each carry matching static write and read methods, which STREAM_CODEC calls among the
 * scalar fields in a fixed order. Every list goes through cap with MAX_POINTS before writing and
 * is read with the same limit.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 월드 생성 결과를 편집기용으로 되돌려주는 패킷.
 */
public record EditorLayoutPayload(String mapId, long seed, int spawn,
                                  List<Integer> graces,
                                  List<Slot> slots, List<Integer> emptySlots,
                                  int arenaOne, int arenaTwo, int nightlordArena,
                                  List<BossPick> bosses) implements CustomPacketPayload {

    /** {@link BossPick#role()} 값. */
    public static final int ROLE_NIGHT_ONE = 0;
    public static final int ROLE_NIGHT_TWO = 1;
    public static final int ROLE_NIGHTLORD = 2;
    /**
     * Role values travel as plain varints inside BossPick.
     */
    public static final int ROLE_FIELD = 3;

    /**
     * One limit shared by graces, slots, empty slots and bosses.
     */
    public static final int MAX_POINTS = 4096;

    public static final Type<EditorLayoutPayload> TYPE = EditorCodecs.type("editor_layout");



    /** 마커 하나에 배치된 위치. */
    public record Slot(int marker, String location, String name, String size, int rotation) {
        /**
         * Slot wire order: marker, location id, name of up to 256 characters, size of up to 32,
         * then rotation.
         */
        static void write(FriendlyByteBuf buf, Slot s) {
            buf.writeVarInt(s.marker());
            buf.writeUtf(s.location(), EditorCodecs.ID);
            buf.writeUtf(s.name(), 256);
            buf.writeUtf(s.size(), 32);
            buf.writeVarInt(s.rotation());
        }

        static Slot read(FriendlyByteBuf buf) {
            return new Slot(buf.readVarInt(), buf.readUtf(EditorCodecs.ID),
                    buf.readUtf(256), buf.readUtf(32),
                    buf.readVarInt());
        }
    }

    /** 마커에 배정된 보스 한 명.
     * @param role     0=NIGHT_ONE, 1=NIGHT_TWO, 2=NIGHTLORD, 3=FIELD */
    public record BossPick(int role, int marker, String id, String name) {
        /**
         * role goes first as a varint, then marker, id and a name of up to 256 characters. read
         * keeps that order.
         */
        static void write(FriendlyByteBuf buf, BossPick p) {
            buf.writeVarInt(p.role());
            buf.writeVarInt(p.marker());
            buf.writeUtf(p.id(), EditorCodecs.ID);
            buf.writeUtf(p.name(), 256);
        }

        static BossPick read(FriendlyByteBuf buf) {
            return new BossPick(buf.readVarInt(), buf.readVarInt(),
                    buf.readUtf(EditorCodecs.ID), buf.readUtf(256));
        }
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorLayoutPayload> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeUtf(msg.mapId(), EditorCodecs.ID);
                // The seed uses a fixed eight-byte long. A full-range seed written as a varlong
                // could take up to ten bytes.
                buf.writeLong(msg.seed());
                buf.writeVarInt(msg.spawn());
                // graces and emptySlots are integer lists written through writeInts, while slots
                // and bosses are record lists written through writeList.
                EditorCodecs.writeInts(buf, EditorCodecs.cap(msg.graces(), MAX_POINTS));
                EditorCodecs.writeList(buf, EditorCodecs.cap(msg.slots(), MAX_POINTS), Slot::write);
                EditorCodecs.writeInts(buf, EditorCodecs.cap(msg.emptySlots(), MAX_POINTS));
                // The three arena values sit between the slot lists and the boss list. Reordering
                // them would shift every later field on the read side.
                buf.writeVarInt(msg.arenaOne());
                buf.writeVarInt(msg.arenaTwo());
                buf.writeVarInt(msg.nightlordArena());
                EditorCodecs.writeList(buf, EditorCodecs.cap(msg.bosses(), MAX_POINTS), BossPick::write);
            }, buf -> new EditorLayoutPayload(buf.readUtf(EditorCodecs.ID), buf.readLong(),
                    buf.readVarInt(),
                    EditorCodecs.readInts(buf, MAX_POINTS),
                    EditorCodecs.readList(buf, MAX_POINTS, Slot::read),
                    EditorCodecs.readInts(buf, MAX_POINTS),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    EditorCodecs.readList(buf, MAX_POINTS, BossPick::read)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
