/*
 * Carries the local player's flask state to the client as one boolean followed by four VarInts,
 * decoded in the same order. NONE stands for having no flask state.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** The local player's flask state — charges left, and (while drinking)
 *  how much of the drink is done. */
public record FlaskSyncPayload(boolean active, int charges, int max, int drinkTicks, int drinkTotal)
        implements CustomPacketPayload {

    /**
     * Every count is 0, including max and drinkTotal, so this value carries no charges and no
     * drink in progress.
     */
    public static final FlaskSyncPayload NONE = new FlaskSyncPayload(false, 0, 0, 0, 0);

    public static final Type<FlaskSyncPayload> TYPE = EditorCodecs.type("flask_sync");

    public static final StreamCodec<RegistryFriendlyByteBuf, FlaskSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.active);
                buf.writeVarInt(p.charges);
                buf.writeVarInt(p.max);
                // drinkTicks and drinkTotal are written next to each other as the two halves of
                // the drink's progress.
                buf.writeVarInt(p.drinkTicks);
                buf.writeVarInt(p.drinkTotal);
            },
            buf -> new FlaskSyncPayload(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
