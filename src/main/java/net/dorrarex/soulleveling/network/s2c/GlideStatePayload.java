/*
 * Sends one entity's glide state to clients: the entity id as a VarInt, a gliding flag, and a
 * velocity as three floats, decoded in that order.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Broadcasts a glider's current state + velocity to clients. */
public record GlideStatePayload(int entityId, boolean gliding, float vx, float vy, float vz)
        implements CustomPacketPayload {

    public static final Type<GlideStatePayload> TYPE = EditorCodecs.type("glide_state");

    public static final StreamCodec<RegistryFriendlyByteBuf, GlideStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                buf.writeBoolean(p.gliding);
                // Each velocity component goes out as a 4-byte float, so a packet body is a
                // VarInt, one byte and 12 bytes of velocity.
                buf.writeFloat(p.vx);
                buf.writeFloat(p.vy);
                buf.writeFloat(p.vz);
            },
            buf -> new GlideStatePayload(buf.readVarInt(), buf.readBoolean(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
