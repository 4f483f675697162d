/*
 * Reports the progress of a map export to the client. It carries the map id, a stage number, a
 * float progress value, the exported size, cell and marker counts, problem messages, and whether a
 * reload happened. The codec writes these fields in declaration order and reads them back in the
 * same order.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 내보내기 진행 보고.
 */
public record EditorExportPayload(String mapId, int stage, float progress,
                                  int sizeX, int sizeY, int sizeZ,
                                  int cells, int markers,
                                  List<String> problems,
                                  boolean reloaded) implements CustomPacketPayload {

    /**
     * Problems go through cap with this count before writing, and the same count is the read
     * limit, so both sides use one bound.
     */
    public static final int MAX_PROBLEMS = 64;

    public static final Type<EditorExportPayload> TYPE = EditorCodecs.type("editor_export");

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorExportPayload> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                buf.writeUtf(msg.mapId(), EditorCodecs.ID);
                buf.writeVarInt(msg.stage());
                // Progress is written as a raw four-byte float.
                buf.writeFloat(msg.progress());
                buf.writeVarInt(msg.sizeX());
                buf.writeVarInt(msg.sizeY());
                buf.writeVarInt(msg.sizeZ());
                buf.writeVarInt(msg.cells());
                buf.writeVarInt(msg.markers());
                // Each problem string is limited by EditorCodecs.TEXT on both the write and the
                // read side.
                EditorCodecs.writeStrings(buf, EditorCodecs.cap(msg.problems(), MAX_PROBLEMS),
                        EditorCodecs.TEXT);
                buf.writeBoolean(msg.reloaded());
            }, buf -> new EditorExportPayload(buf.readUtf(EditorCodecs.ID),
                    buf.readVarInt(), buf.readFloat(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(),
                    EditorCodecs.readStrings(buf, MAX_PROBLEMS, EditorCodecs.TEXT),
                    buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
