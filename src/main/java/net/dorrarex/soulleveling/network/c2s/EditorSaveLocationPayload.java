/*
 * Carries an editor request to save a location definition from client to server, encoding all
 * fourteen record components in one fixed order. The stream has no field tags, so the writer and
 * reader lambdas must list the fields in the same sequence and with the same string limits. When
 * reading, the structures and tags lists are bounded by the two MAX constants.
 */
package net.dorrarex.soulleveling.network.c2s;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

public record EditorSaveLocationPayload(String id, List<String> structures, String size, List<String> tags,
                                        int weight, int maxPerRun, boolean rotate, int yOffset,
                                        int activationRadius, long clearSouls, String icon, String name,
                                        boolean copyGenerated, boolean overwrite) implements CustomPacketPayload {
    public static final Type<EditorSaveLocationPayload> TYPE = EditorCodecs.type("editor_save_location");

    /**
     * These limits bound how many structure and tag strings the reader accepts, while the writer
     * passes only a per-string length limit to writeStrings.
     */
    public static final int MAX_STRUCTURES = 16;
    public static final int MAX_TAGS = 16;

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorSaveLocationPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.id, EditorCodecs.ID);
                EditorCodecs.writeStrings(buf, p.structures, EditorCodecs.ID);
                // Size and icon are limited to 32 characters, each tag to 64, and name to 256. The
                // reader repeats these same limits in the same positions.
                buf.writeUtf(p.size, 32);
                EditorCodecs.writeStrings(buf, p.tags, 64);
                buf.writeVarInt(p.weight);
                buf.writeVarInt(p.maxPerRun);
                buf.writeBoolean(p.rotate);
                // yOffset is written as a VarInt, so a negative offset such as -3 takes five bytes
                // rather than one.
                buf.writeVarInt(p.yOffset);
                buf.writeVarInt(p.activationRadius);
                // clearSouls is a long, so it is written with VarLong and read back with
                // readVarLong in the matching position.
                buf.writeVarLong(p.clearSouls);
                buf.writeUtf(p.icon, 32);
                buf.writeUtf(p.name, 256);
                buf.writeBoolean(p.copyGenerated);
                buf.writeBoolean(p.overwrite);
            },
            buf -> new EditorSaveLocationPayload(buf.readUtf(EditorCodecs.ID),
                    EditorCodecs.readStrings(buf, MAX_STRUCTURES, EditorCodecs.ID), buf.readUtf(32),
                    EditorCodecs.readStrings(buf, MAX_TAGS, 64), buf.readVarInt(), buf.readVarInt(),
                    buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarLong(),
                    buf.readUtf(32), buf.readUtf(256), buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
