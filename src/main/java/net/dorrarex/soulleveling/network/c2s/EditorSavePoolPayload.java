/*
 * Encodes an editor request to save an enemy pool: an id, a source id, an elite chance, a list of
 * weighted entries and an overwrite flag. Entries go through Entry.write and Entry.read via the
 * shared list helpers. The outer codec and the Entry pair must each keep their write order and
 * read order identical.
 */
package net.dorrarex.soulleveling.network.c2s;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Editor request to save an enemy pool. */
public record EditorSavePoolPayload(String id, String source, double eliteChance, List<Entry> entries,
                                    boolean overwrite) implements CustomPacketPayload {
    public static final Type<EditorSavePoolPayload> TYPE = EditorCodecs.type("editor_save_pool");

    /**
     * This limit is used on both ends: the writer trims the list with cap before writing, and the
     * reader passes the same number as the bound to readList.
     */
    public static final int MAX_ENTRIES = 64;

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorSavePoolPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.id, EditorCodecs.ID);
                buf.writeUtf(p.source, EditorCodecs.ID);
                // The elite chance is written as a raw eight-byte double, and no range check
                // happens in this codec.
                buf.writeDouble(p.eliteChance);
                EditorCodecs.writeList(buf, EditorCodecs.cap(p.entries, MAX_ENTRIES), Entry::write);
                buf.writeBoolean(p.overwrite);
            },
            buf -> new EditorSavePoolPayload(buf.readUtf(EditorCodecs.ID), buf.readUtf(EditorCodecs.ID), buf.readDouble(),
                    EditorCodecs.readList(buf, MAX_ENTRIES, Entry::read), buf.readBoolean()));

    /**
     * Entry is one weighted enemy. Its write and read must keep the same six-field order: entity
     * id, VarInt weight, health, damage and souls as doubles, then nbtFrom as a VarInt.
     */
    public record Entry(String entity, int weight, double health, double damage, double souls, int nbtFrom) {
        static void write(FriendlyByteBuf buf, Entry e) {
            buf.writeUtf(e.entity, EditorCodecs.ID);
            buf.writeVarInt(e.weight);
            buf.writeDouble(e.health);
            buf.writeDouble(e.damage);
            buf.writeDouble(e.souls);
            buf.writeVarInt(e.nbtFrom);
        }

        static Entry read(FriendlyByteBuf buf) {
            return new Entry(buf.readUtf(EditorCodecs.ID), buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readVarInt());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
