/*
 * Carries one location's structure slots from the server to the client for the location editor.
 * STREAM_CODEC writes the location id and then the structure list, handing each element to
 * StructureInfo.write. On the way back it reads through StructureInfo.read, so those two methods
 * must list their fields in the same order. Each list bound used when writing is the same number
 * given to the reader.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * Location editor: one location's assigned structures.
 */
public record EditorLocationDetailPayload(String locationId, List<StructureInfo> structures) implements CustomPacketPayload {

    /**
     * Upper bound on structures per packet. The encoder passes it to EditorCodecs.cap and the
     * decoder to readList, so changing it changes both ends together.
     */
    public static final int MAX_STRUCTURES = 64;

    /** One structure slot: existence, size, marker-key counts and problem lines. */
    public record StructureInfo(String id, boolean found, boolean generated,
                                int sizeX, int sizeY, int sizeZ,
                                List<String> markerCounts, List<String> problems) {
        /**
         * Field order here is the wire format, and read consumes the same sequence. A new field
         * must go at the matching position in both methods.
         */
        static void write(FriendlyByteBuf b, StructureInfo s) {
            b.writeUtf(s.id(), EditorCodecs.ID);
            b.writeBoolean(s.found());
            b.writeBoolean(s.generated());
            b.writeVarInt(s.sizeX());
            b.writeVarInt(s.sizeY());
            b.writeVarInt(s.sizeZ());
            // Marker counts and problem lines each use 32 as the list bound on both sides. Marker
            // strings are limited to 64 characters and problems to EditorCodecs.TEXT.
            EditorCodecs.writeStrings(b, EditorCodecs.cap(s.markerCounts(), 32), 64);
            EditorCodecs.writeStrings(b, EditorCodecs.cap(s.problems(), 32), EditorCodecs.TEXT);
        }

        static StructureInfo read(FriendlyByteBuf b) {
            // Java evaluates constructor arguments left to right, which is what makes these inline
            // reads consume the buffer in the order write produced it.
            return new StructureInfo(b.readUtf(EditorCodecs.ID), b.readBoolean(), b.readBoolean(),
                    b.readVarInt(), b.readVarInt(), b.readVarInt(),
                    EditorCodecs.readStrings(b, 32, 64),
                    EditorCodecs.readStrings(b, 32, EditorCodecs.TEXT));
        }
    }

    public static final Type<EditorLocationDetailPayload> TYPE = EditorCodecs.type("editor_location_detail");

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorLocationDetailPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeUtf(p.locationId(), EditorCodecs.ID);
                EditorCodecs.writeList(b, EditorCodecs.cap(p.structures(), MAX_STRUCTURES), StructureInfo::write);
            },
            b -> new EditorLocationDetailPayload(b.readUtf(EditorCodecs.ID),
                    EditorCodecs.readList(b, MAX_STRUCTURES, StructureInfo::read)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
