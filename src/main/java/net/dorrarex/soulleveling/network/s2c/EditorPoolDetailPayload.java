/*
 * Delivers one mob pool's editor detail: its id, an inPack flag, an elite chance and a bounded
 * list of entries. Each entry holds an entity id, an integer weight, three doubles for health,
 * damage and souls, and an NBT string. The top-level codec writes the pool fields and then the
 * entries via Entry.write. The decoder follows the same order via Entry.read.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * Mob pool editor detail — one pool's elite chance and entries.
 */
public record EditorPoolDetailPayload(
        String poolId, boolean inPack, double eliteChance, List<Entry> entries) implements CustomPacketPayload {

    /**
     * Entry bound given to cap when encoding and to readList when decoding.
     */
    public static final int MAX_ENTRIES = 256;

    public record Entry(String entity, int weight, double health, double damage, double souls, String nbt) {
        static void write(FriendlyByteBuf b, Entry e) {
            b.writeUtf(e.entity(), EditorCodecs.ID);
            b.writeVarInt(e.weight());
            // Doubles go out as fixed eight-byte values, so each entry spends 24 bytes on health,
            // damage and souls whatever their size.
            b.writeDouble(e.health());
            b.writeDouble(e.damage());
            b.writeDouble(e.souls());
            // The NBT text uses the TEXT limit rather than ID, and the reader uses the same limit.
            b.writeUtf(e.nbt(), EditorCodecs.TEXT);
        }

        static Entry read(FriendlyByteBuf b) {
            return new Entry(b.readUtf(EditorCodecs.ID), b.readVarInt(), b.readDouble(), b.readDouble(),
                    b.readDouble(), b.readUtf(EditorCodecs.TEXT));
        }
    }

    public static final Type<EditorPoolDetailPayload> TYPE = EditorCodecs.type("editor_pool_detail");

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorPoolDetailPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeUtf(p.poolId(), EditorCodecs.ID);
                b.writeBoolean(p.inPack());
                // The elite chance sits between inPack and the entry list on the wire, and the
                // decoder reads it at that same position.
                b.writeDouble(p.eliteChance());
                EditorCodecs.writeList(b, EditorCodecs.cap(p.entries(), MAX_ENTRIES), Entry::write);
            },
            b -> new EditorPoolDetailPayload(b.readUtf(EditorCodecs.ID), b.readBoolean(), b.readDouble(),
                    EditorCodecs.readList(b, MAX_ENTRIES, Entry::read)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
