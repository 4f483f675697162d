/*
 * Sends a player's entity id and a tick count to clients as two VarInts, which are read back in
 * the same order.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Replays a player's drink from the flask to every onlooker. */
public record FlaskDrinkPayload(int entityId, int ticks) implements CustomPacketPayload {

    /**
     * The type id comes from EditorCodecs.type with the path flask_drink rather than being built
     * here.
     */
    public static final Type<FlaskDrinkPayload> TYPE = EditorCodecs.type("flask_drink");

    public static final StreamCodec<RegistryFriendlyByteBuf, FlaskDrinkPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // A VarInt takes one byte for values 0 to 127, so small ids and tick counts stay
                // compact.
                buf.writeVarInt(p.entityId);
                buf.writeVarInt(p.ticks);
            },
            buf -> new FlaskDrinkPayload(buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
