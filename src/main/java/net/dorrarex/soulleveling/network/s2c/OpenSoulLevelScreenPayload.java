/*
 * A signal with no data that tells the client to show the soul level screen, and its type is the
 * only information it carries.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client: opens the soul level screen. Carries no data.
 */
public record OpenSoulLevelScreenPayload() implements CustomPacketPayload {
    public static final OpenSoulLevelScreenPayload GRACE = new OpenSoulLevelScreenPayload();
    public static final Type<OpenSoulLevelScreenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("soulleveling", "open_soul_level_screen"));
    /**
     * The unit codec writes no bytes and decodes to GRACE. Because the record has no components,
     * every instance of it equals GRACE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenSoulLevelScreenPayload> STREAM_CODEC =
            StreamCodec.unit(GRACE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
