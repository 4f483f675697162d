/*
 * Carries an editor status message to the client: a topic constant, a severity constant, a
 * translation key with up to eight argument strings, and a contentVersion. The factory of sets
 * contentVersion to -1 for messages that carry no version.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 에디터 상태/결과.
 * topic = 결과의 출처, severity = 색/분류.
 * key = 번역 키 — args 치환 후 표시.
 * contentVersion: -1 = 해당 없음.
 */
public record EditorStatusPayload(int topic, int severity, String key, List<String> args, int contentVersion)
        implements CustomPacketPayload {
    /**
     * Topic codes 0 to 6 travel as varints, and the codec does not check that a received value is
     * one of them.
     */
    public static final int GENERAL = 0, MARKER = 1, EXPORT = 2, PREVIEW = 3, LOCATION = 4, CONTENT = 5,
            POOL = 6;
    /**
     * Severity codes 0 to 3 are sent the same way, as a plain varint with no range check on
     * decode.
     */
    public static final int INFO = 0, SUCCESS = 1, WARNING = 2, ERROR = 3;

    /**
     * Builds a message with contentVersion -1. List.of rejects null elements, so a null argument
     * throws NullPointerException here.
     */
    public static EditorStatusPayload of(int topic, int severity, String key, String... args) {
        return new EditorStatusPayload(topic, severity, key, List.of(args), -1);
    }

    public static final Type<EditorStatusPayload> TYPE = EditorCodecs.type("editor_status");
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorStatusPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeVarInt(p.topic());
                b.writeVarInt(p.severity());
                b.writeUtf(p.key(), 256);
                // Args use 8 as the bound on both sides, and the key is limited to 256 characters.
                EditorCodecs.writeStrings(b, EditorCodecs.cap(p.args(), 8), EditorCodecs.TEXT);
                b.writeVarInt(p.contentVersion());
            },
            b -> new EditorStatusPayload(b.readVarInt(), b.readVarInt(), b.readUtf(256),
                    EditorCodecs.readStrings(b, 8, EditorCodecs.TEXT), b.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
