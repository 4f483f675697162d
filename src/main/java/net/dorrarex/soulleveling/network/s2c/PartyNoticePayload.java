/*
 * Delivers a party message to the client with an error flag and a second flag that also opens the
 * Party screen. OPEN pairs an empty message with openScreen set to true, for when only the screen
 * should open.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Server -> client: a party notice; {@code openScreen} additionally opens the Party screen. */
public record PartyNoticePayload(Component message, boolean error, boolean openScreen) implements CustomPacketPayload {
    /** A bare "open the Party screen" signal. */
    public static final PartyNoticePayload OPEN = new PartyNoticePayload(Component.empty(), false, true);

    public static final Type<PartyNoticePayload> TYPE = EditorCodecs.type("party_notice");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Encodes message, then error, then openScreen, and decodes by passing those three values to
     * the record constructor. Reordering this list changes the wire layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyNoticePayload> STREAM_CODEC = StreamCodec.composite(
            ComponentSerialization.TRUSTED_STREAM_CODEC, PartyNoticePayload::message,
            ByteBufCodecs.BOOL, PartyNoticePayload::error,
            ByteBufCodecs.BOOL, PartyNoticePayload::openScreen,
            PartyNoticePayload::new
    );
}
