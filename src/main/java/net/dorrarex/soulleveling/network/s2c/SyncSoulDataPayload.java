/*
 * Sends the player's souls, level, next level cost, level cap, and current and next values for max
 * health and attack damage from server to client in one packet. STREAM_CODEC writes the record
 * components in a fixed sequence that its reader mirrors one for one.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> Client: syncs the player's soul level data and stat preview.
 */
public record SyncSoulDataPayload(
        long souls,
        int level,
        long nextLevelCost,
        int maxLevel,
        double currentMaxHealth,
        double nextMaxHealth,
        double currentAttackDamage,
        double nextAttackDamage
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncSoulDataPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("soulleveling", "sync_soul_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSoulDataPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        // Field order is the wire format. The reader calls the matching read
                        // methods in exactly this order, so moving or adding a write without the
                        // same change to the reads shifts every later field. Souls and cost use
                        // VarLong, so small counts take one or two bytes, while negative values
                        // take the full ten.
                        buf.writeVarLong(pkt.souls());
                        buf.writeVarInt(pkt.level());
                        buf.writeVarLong(pkt.nextLevelCost());
                        buf.writeVarInt(pkt.maxLevel());
                        // The four stat values are fixed eight-byte doubles, 32 bytes together,
                        // sent as they are with no rounding or scaling.
                        buf.writeDouble(pkt.currentMaxHealth());
                        buf.writeDouble(pkt.nextMaxHealth());
                        buf.writeDouble(pkt.currentAttackDamage());
                        buf.writeDouble(pkt.nextAttackDamage());
                    },
                    buf -> new SyncSoulDataPayload(
                            buf.readVarLong(),
                            buf.readVarInt(),
                            buf.readVarLong(),
                            buf.readVarInt(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble()
                    )
            );

    /**
     * Returns the shared TYPE constant, so every instance reports the same payload id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
