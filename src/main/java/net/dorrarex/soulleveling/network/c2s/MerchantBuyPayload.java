/*
 * Sends a merchant purchase request as two VarInts: the merchant entity's int id first, then the
 * entry index, and reads them back in that order.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Buys entry {@code index} from the merchant entity {@code entity}. */
public record MerchantBuyPayload(int entity, int index) implements CustomPacketPayload {
    public static final Type<MerchantBuyPayload> TYPE = EditorCodecs.type("merchant_buy");

    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantBuyPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeVarInt(p.entity); buf.writeVarInt(p.index); },
            buf -> new MerchantBuyPayload(buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
