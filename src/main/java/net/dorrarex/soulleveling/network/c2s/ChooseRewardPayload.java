/*
 * Defines the client-to-server packet that names one reward offer by UUID and the index of the
 * option picked from it.
 */
package net.dorrarex.soulleveling.network.c2s;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Player picked option {@code index} from the reward offer {@code offer}. */
public record ChooseRewardPayload(UUID offer, int index) implements CustomPacketPayload {
    public static final Type<ChooseRewardPayload> TYPE = EditorCodecs.type("choose_reward");
    /**
     * Fields go out as a 16-byte UUID and then a VarInt index, and are read back in that order;
     * the codec accepts any int, so a negative index is carried through unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChooseRewardPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> { buf.writeUUID(p.offer()); buf.writeVarInt(p.index()); },
                    buf -> new ChooseRewardPayload(buf.readUUID(), buf.readVarInt()));
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
