/*
 * Sends the client a list of open parties, with an id, a leader name, a current size and a target
 * size for each one. Each entry is written and read field by field, in that order, through the
 * shared list helpers.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * A list of open parties, each with its leader's name and its current and target size.
 */
public record OpenPartiesPayload(List<Entry> parties) implements CustomPacketPayload {
    /**
     * Cap on the entries handed to readList when decoding.
     */
    private static final int MAX_PARTIES = 64;
    public static final Type<OpenPartiesPayload> TYPE = EditorCodecs.type("open_parties");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** @param leaderName the party leader's name */
    public record Entry(UUID id, String leaderName, int size, int targetSize) {
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPartiesPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> EditorCodecs.writeList(buffer, payload.parties, (b, entry) -> {
                b.writeUUID(entry.id);
                // The 64-character limit here matches readUtf(64) in the reader, and a leader name
                // longer than that cannot be encoded.
                b.writeUtf(entry.leaderName, 64);
                // Sizes are sent as varints, so small counts take one byte each.
                b.writeVarInt(entry.size);
                b.writeVarInt(entry.targetSize);
            }),
            buffer -> new OpenPartiesPayload(EditorCodecs.readList(buffer, MAX_PARTIES, b -> new Entry(
                    b.readUUID(), b.readUtf(64), b.readVarInt(), b.readVarInt())))
    );
}
