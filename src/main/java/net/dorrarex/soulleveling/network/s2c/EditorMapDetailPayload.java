/*
 * Sends a map's details to the client: its three dimensions and minimum Y, an image given as
 * width, height and a raw pixel byte array, and marker positions that each carry a raw text. The
 * codec writes the scalar fields in declaration order, then the length-prefixed pixel array, then
 * the marker list through MarkerPoint.write. Because pixels is an array, the record's generated
 * equals and hashCode compare it by reference, not by contents.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 맵 상세 — 크기, 픽셀 이미지, 마커 좌표.
 */
public record EditorMapDetailPayload(
        String mapId, boolean thumb,
        int sizeX, int sizeY, int sizeZ, int minY, int width, int height,
        byte[] pixels, List<MarkerPoint> markers) implements CustomPacketPayload {

    /**
     * Marker bound shared by cap on encode and readList on decode.
     */
    public static final int MAX_MARKERS = 8192;
    /**
     * 1024 * 1024 = 1,048,576 bytes, the largest pixel length readByteArray accepts when decoding.
     */
    public static final int MAX_PIXELS = 1024 * 1024;

    /**
     * One marker: block coordinates as varints and its raw text of at most 256 characters, written
     * and read in x, y, z, raw order.
     */
    public record MarkerPoint(int x, int y, int z, String raw) {
        static void write(FriendlyByteBuf b, MarkerPoint m) {
            b.writeVarInt(m.x());
            b.writeVarInt(m.y());
            b.writeVarInt(m.z());
            b.writeUtf(m.raw(), 256);
        }

        static MarkerPoint read(FriendlyByteBuf b) {
            return new MarkerPoint(b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readUtf(256));
        }
    }

    public static final Type<EditorMapDetailPayload> TYPE = EditorCodecs.type("editor_map_detail");

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorMapDetailPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeUtf(p.mapId(), EditorCodecs.ID);
                b.writeBoolean(p.thumb());
                b.writeVarInt(p.sizeX());
                b.writeVarInt(p.sizeY());
                b.writeVarInt(p.sizeZ());
                b.writeVarInt(p.minY());
                b.writeVarInt(p.width());
                b.writeVarInt(p.height());
                // writeByteArray puts the array length in front as a varint, so 4,096 bytes of
                // pixels get a two-byte prefix.
                b.writeByteArray(p.pixels());
                EditorCodecs.writeList(b, EditorCodecs.cap(p.markers(), MAX_MARKERS), MarkerPoint::write);
            },
            b -> new EditorMapDetailPayload(
                    b.readUtf(EditorCodecs.ID), b.readBoolean(),
                    b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(),
                    b.readVarInt(), b.readVarInt(), b.readByteArray(MAX_PIXELS),
                    EditorCodecs.readList(b, MAX_MARKERS, MarkerPoint::read)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
