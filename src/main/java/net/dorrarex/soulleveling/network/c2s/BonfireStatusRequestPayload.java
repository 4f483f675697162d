/*
 * Declares an empty client request asking the server for bonfire status; it has no fields, so the
 * packet type alone is the message.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BonfireStatusRequestPayload() implements CustomPacketPayload {
    public static final BonfireStatusRequestPayload INSTANCE = new BonfireStatusRequestPayload();
    public static final Type<BonfireStatusRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("soulleveling", "bonfire_status_request"));
    /**
     * StreamCodec.unit writes no bytes and decodes every packet to the shared INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BonfireStatusRequestPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
