/*
 * Sends a single cue number to the client as one VarInt, with BOARD and ABORT as the two values
 * defined here.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** One-off flight feedback cue for the client. */
public record FlightCuePayload(int cue) implements CustomPacketPayload {

    public static final int BOARD = 0;
    public static final int ABORT = 1;

    public static final Type<FlightCuePayload> TYPE = EditorCodecs.type("flight_cue");

    /**
     * composite pairs the VAR_INT codec with the cue accessor and the canonical constructor, so no
     * value check happens and any int round-trips unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightCuePayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, FlightCuePayload::cue, FlightCuePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
