/*
 * Carries a snapshot of an expedition from server to client as one flat record of 26 values, with
 * INACTIVE standing for no expedition. STREAM_CODEC writes every component in declaration order,
 * and the reader rebuilds the record from reads made in that same order, so the two lists must
 * change together. Integers go out as VarInts, coordinates and radii as doubles, and progress as a
 * float.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Live expedition state — the party's current phase, where it's headed, and the
 *  shared standing. */
public record ExpeditionSyncPayload(boolean active, String dimension, int day, int phase, int phaseTicks,
        int phaseDuration, double fromX, double fromZ, double fromRadius, double toX, double toZ, double toRadius,
        int standing, int partySize, boolean fallen, int revivesLeft, boolean preparing, float progress,
        boolean landing, int landed, boolean thirdPersonOnly, boolean noHunger, int outcome, int outcomeSeconds,
        boolean watching, int watchers) implements CustomPacketPayload {

    /**
     * All fields are zero, false or empty except three: phaseDuration, fromRadius and toRadius are
     * 1, and outcome is -1.
     */
    public static final ExpeditionSyncPayload INACTIVE = new ExpeditionSyncPayload(
            false, "", 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, false, 0, false, 0f, false, 0, false, false, -1, 0, false, 0);

    /**
     * Both sides must register the payload under this same soulleveling:expedition_sync id for its
     * packets to be matched.
     */
    public static final Type<ExpeditionSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("soulleveling", "expedition_sync"));

    /**
     * Java evaluates constructor arguments left to right, so the reads land in component order.
     * The reader subtracts 1 from outcome to undo the writer's shift: an outcome of 2 is sent as 3
     * and read back as 2.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExpeditionSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.active);
                // A dimension string longer than 256 characters makes encoding fail, and the
                // reader rejects anything over the same length.
                buf.writeUtf(p.dimension, 256);
                buf.writeVarInt(p.day);
                buf.writeVarInt(p.phase);
                buf.writeVarInt(p.phaseTicks);
                buf.writeVarInt(p.phaseDuration);
                buf.writeDouble(p.fromX);
                buf.writeDouble(p.fromZ);
                buf.writeDouble(p.fromRadius);
                buf.writeDouble(p.toX);
                buf.writeDouble(p.toZ);
                buf.writeDouble(p.toRadius);
                buf.writeVarInt(p.standing);
                buf.writeVarInt(p.partySize);
                buf.writeBoolean(p.fallen);
                buf.writeVarInt(p.revivesLeft);
                buf.writeBoolean(p.preparing);
                buf.writeFloat(p.progress);
                buf.writeBoolean(p.landing);
                buf.writeVarInt(p.landed);
                buf.writeBoolean(p.thirdPersonOnly);
                buf.writeBoolean(p.noHunger);
                buf.writeVarInt(p.outcome + 1); // -1 → 0, so "no outcome" stays a one-byte VarInt
                buf.writeVarInt(p.outcomeSeconds);
                buf.writeBoolean(p.watching);
                buf.writeVarInt(p.watchers);
            },
            buf -> new ExpeditionSyncPayload(buf.readBoolean(), buf.readUtf(256),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt(),
                    buf.readBoolean(), buf.readFloat(), buf.readBoolean(), buf.readVarInt(),
                    buf.readBoolean(), buf.readBoolean(), buf.readVarInt() - 1, buf.readVarInt(),
                    buf.readBoolean(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
