/*
 * Sends the editor's list of structure references, each an id plus a generated flag, in one
 * packet. The codec has no header fields. It is only the list, written element by element through
 * StructureRef.write and read back through StructureRef.read, with MAX_STRUCTURES as the bound.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 에디터 전용 구조물 목록.
 */
public record EditorStructureListPayload(List<StructureRef> structures) implements CustomPacketPayload {

    /**
     * 4,096 references per packet, and the same constant bounds the encoder's cap and the
     * decoder's readList.
     */
    public static final int MAX_STRUCTURES = 4096;

    public record StructureRef(String id, boolean generated) {
        /**
         * Each reference is its id string followed by a one-byte boolean, and read takes them in
         * the same order.
         */
        static void write(FriendlyByteBuf b, StructureRef s) {
            b.writeUtf(s.id(), EditorCodecs.ID);
            b.writeBoolean(s.generated());
        }

        static StructureRef read(FriendlyByteBuf b) {
            return new StructureRef(b.readUtf(EditorCodecs.ID), b.readBoolean());
        }
    }

    public static final Type<EditorStructureListPayload> TYPE = EditorCodecs.type("editor_structure_list");

    public static final StreamCodec<RegistryFriendlyByteBuf, EditorStructureListPayload> STREAM_CODEC = StreamCodec.of(
            (b, p) -> EditorCodecs.writeList(b, EditorCodecs.cap(p.structures(), MAX_STRUCTURES), StructureRef::write),
            b -> new EditorStructureListPayload(EditorCodecs.readList(b, MAX_STRUCTURES, StructureRef::read)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
