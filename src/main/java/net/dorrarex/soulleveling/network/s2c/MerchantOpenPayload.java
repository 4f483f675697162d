/*
 * Carries a merchant's offers from server to client: an entity number, a display name and a list
 * of offers, each an item stack, a price and a count left. STREAM_CODEC writes these fields in one
 * fixed order, and the reader pulls them back in that same order, so a change to one side has to
 * be made on the other as well.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.dorrarex.soulleveling.network.EditorCodecs;

public record MerchantOpenPayload(int entity, Component name, List<Offer> offers) implements CustomPacketPayload {
    /**
     * Passed to readList as the largest number of offers the client will decode.
     */
    private static final int MAX_OFFERS = 54;
    public static final Type<MerchantOpenPayload> TYPE = EditorCodecs.type("merchant_open");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOpenPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.entity);
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, payload.name);
                // For each offer the writer sends the optional item stack, then the price as a
                // variable-length long, then the count left. The reader below builds each Offer
                // from the same three reads in the same order.
                EditorCodecs.writeList(buffer, payload.offers, (b, offer) -> {
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, offer.stack);
                    buffer.writeVarLong(offer.price);
                    buffer.writeVarInt(offer.left);
                });
            },
            buffer -> new MerchantOpenPayload(
                    buffer.readVarInt(),
                    ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer),
                    EditorCodecs.readList(buffer, MAX_OFFERS, b -> new Offer(
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
                            buffer.readVarLong(),
                            buffer.readVarInt())))
    );

    /** One offer: the item, its price, and how many are still left. */
    public record Offer(ItemStack stack, long price, int left) {
    }
}
