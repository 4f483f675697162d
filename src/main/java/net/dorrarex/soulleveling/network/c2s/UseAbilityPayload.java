/*
 * Requests use of one of three ability slots, sent as the slot's enum ordinal in a single VarInt.
 */
package net.dorrarex.soulleveling.network.c2s;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

public record UseAbilityPayload(Slot slot) implements CustomPacketPayload {
    public static final Type<UseAbilityPayload> TYPE = EditorCodecs.type("use_ability");

    /**
     * Declaration order sets the wire ids: SKILL is 0, ULTIMATE 1 and FLASK 2, so reordering the
     * constants changes what each id means.
     */
    public enum Slot { SKILL, ULTIMATE, FLASK }

    public static final StreamCodec<RegistryFriendlyByteBuf, UseAbilityPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.slot.ordinal()),
            buf -> {
                int i = buf.readVarInt();
                Slot[] values = Slot.values();
                // Any id outside 0 to 2, such as 3 or -1, fails decoding with DecoderException
                // instead of an array index error.
                if (i < 0 || i >= values.length) {
                    throw new DecoderException("Unknown ability slot " + i);
                }
                return new UseAbilityPayload(values[i]);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
