/*
 * Defines a client-to-server level-up request that carries no data.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端请求：尝试升一级。
 */
public record LevelUpRequestPayload() implements CustomPacketPayload {
    /**
     * INSTANCE is a shared singleton: the unit codec writes zero bytes, and every decode returns
     * this same instance.
     */
    public static final LevelUpRequestPayload INSTANCE = new LevelUpRequestPayload();

    /**
     * This type id is built directly from the soulleveling namespace and path, rather than through
     * EditorCodecs.type.
     */
    public static final CustomPacketPayload.Type<LevelUpRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("soulleveling", "level_up_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LevelUpRequestPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
