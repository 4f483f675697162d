/*
 * Sends the ids of the reward rifts still waiting as a plain UUID list, written and read through
 * the shared list helpers.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * The ids of the reward rifts still waiting. An empty list clears the set.
 */
public record RewardRiftsPayload(List<UUID> waiting) implements CustomPacketPayload {
    /**
     * Cap on the ids handed to readList when decoding.
     */
    private static final int MAX_RIFTS = 64;
    /** Nothing waiting — clears the set on the client. */
    public static final RewardRiftsPayload NONE = new RewardRiftsPayload(List.of());
    public static final Type<RewardRiftsPayload> TYPE = EditorCodecs.type("reward_rifts");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, RewardRiftsPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> EditorCodecs.writeList(buffer, payload.waiting,
                    (b, id) -> b.writeUUID(id)),
            buffer -> new RewardRiftsPayload(
                    EditorCodecs.readList(buffer, MAX_RIFTS, b -> b.readUUID()))
    );
}
