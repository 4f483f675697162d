/*
 * Carries any party command from client to server as an action ordinal, a string argument of at
 * most 64 characters, and an int value. The wire form depends on the order in which Action
 * declares its constants. For that reason the reader rejects ordinals outside the enum instead of
 * indexing past it.
 */
package net.dorrarex.soulleveling.network.c2s;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * One packet carries every party action, with an optional string argument and int value.
 */
public record PartyActionPayload(Action action, String argument, int value) implements CustomPacketPayload {
    public static final Type<PartyActionPayload> TYPE = EditorCodecs.type("party_action");

    public static final StreamCodec<RegistryFriendlyByteBuf, PartyActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The ordinal is the wire id. Inserting or reordering constants shifts ids such as
                // JOIN=4, while appending at the end keeps the existing ones.
                buf.writeVarInt(p.action.ordinal());
                buf.writeUtf(p.argument, 64);
                buf.writeVarInt(p.value);
            },
            buf -> {
                int i = buf.readVarInt();
                // With nineteen actions, an id of 19 or more, or any negative id, raises
                // DecoderException before the argument and value are read.
                if (i < 0 || i >= Action.values().length) {
                    throw new DecoderException("Unknown party action " + i);
                }
                return new PartyActionPayload(Action.values()[i], buf.readUtf(64), buf.readVarInt());
            });

    /** Argument-free action. */
    public static PartyActionPayload of(Action action) {
        // The factory sets an empty argument so the writer has a string to encode, and defaults
        // value to zero.
        return new PartyActionPayload(action, "", 0);
    }

    public enum Action {
        CREATE,
        INVITE,
        ACCEPT,
        DECLINE,
        JOIN,
        LEAVE,
        KICK,
        PROMOTE,
        SET_SIZE,
        SET_OPEN,
        READY,
        START,
        LIST,
        SOLO,
        RUNS,
        WATCH,
        UNWATCH,
        WATCH_CYCLE,
        SET_WATCHABLE
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
