/*
 * Carries from server to client the reason a bonfire use was refused, as a single string under the
 * soulleveling:bonfire_status payload id.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 화톳불 사용이 막혔을 때 클라에 보내는 사유.
 */
public record BonfireStatusPayload(String reason) implements CustomPacketPayload {

    public static final Type<BonfireStatusPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("soulleveling", "bonfire_status"));

    /**
     * The writer and the reader both use a 128-character limit on the reason, so a change to one
     * side must be made on the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BonfireStatusPayload> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> buf.writeUtf(msg.reason(), 128),
                    buf -> new BonfireStatusPayload(buf.readUtf(128)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
