/*
 * Sends a map validation report: the map id, a problems count and a list of diagnostic entries.
 * Each Entry holds severity and category codes, a translation key with up to eight argument
 * strings, and a markerIndex. The codec writes mapId, problems and then the entries via
 * Entry.write. Decoding runs the same sequence through Entry.read.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 맵 검증 리포트 — 문제 수와 진단 항목 목록.
 */
public record EditorValidationPayload(String mapId, int problems,
                                      List<Entry> entries) implements CustomPacketPayload {

    /**
     * Entry bound shared by cap on encode and readList on decode. At 512 entries with up to eight
     * args each, one report can hold 4,096 argument strings.
     */
    public static final int MAX_ENTRIES = 512;

    public record Entry(int severity, int category, String key, List<String> args,
                       int markerIndex) {
        static void write(FriendlyByteBuf b, Entry e) {
            b.writeVarInt(e.severity());
            b.writeVarInt(e.category());
            b.writeUtf(e.key(), 256);
            // the reader accepts at most 8 args
            EditorCodecs.writeStrings(b, EditorCodecs.cap(e.args(), 8), EditorCodecs.TEXT);
            // markerIndex is the last field of an entry, and a negative value costs five bytes as
            // a varint.
            b.writeVarInt(e.markerIndex());
        }

        static Entry read(FriendlyByteBuf b) {
            return new Entry(b.readVarInt(), b.readVarInt(), b.readUtf(256),
                    EditorCodecs.readStrings(b, 8, EditorCodecs.TEXT),
                    b.readVarInt());
        }
    }

    public static final Type<EditorValidationPayload> TYPE = EditorCodecs.type("editor_validation");

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorValidationPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeUtf(p.mapId(), EditorCodecs.ID);
                // The count travels as its own varint. The codec does not derive it from entries,
                // so it can differ from the number of entries received.
                b.writeVarInt(p.problems());
                EditorCodecs.writeList(b, EditorCodecs.cap(p.entries(), MAX_ENTRIES), Entry::write);
            },
            b -> new EditorValidationPayload(b.readUtf(EditorCodecs.ID), b.readVarInt(),
                    EditorCodecs.readList(b, MAX_ENTRIES, Entry::read)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
