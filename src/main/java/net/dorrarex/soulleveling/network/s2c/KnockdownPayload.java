/*
 * Sends one player's knockdown status to onlookers as entity id, downed flag, progress, remaining
 * and limit, read back in the same order.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Tells onlookers a player is mid-knockdown, with the countdown's progress —
 *  or has stopped being that way. */
public record KnockdownPayload(int entityId, boolean downed, float progress, int remaining, int limit)
        implements CustomPacketPayload {

    public static final Type<KnockdownPayload> TYPE = EditorCodecs.type("knockdown");

    /**
     * The reader subtracts 1 from remaining to undo the writer's shift: 40 goes out as 41 and
     * comes back as 40, and -1 goes out as 0.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KnockdownPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                buf.writeBoolean(p.downed);
                buf.writeFloat(p.progress);
                buf.writeVarInt(p.remaining + 1); // shifted so -1 stays a one-byte VarInt
                // limit is sent unshifted, so only remaining gets the compact -1 case.
                buf.writeVarInt(p.limit);
            },
            buf -> new KnockdownPayload(buf.readVarInt(), buf.readBoolean(),
                    buf.readFloat(), buf.readVarInt() - 1, buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
