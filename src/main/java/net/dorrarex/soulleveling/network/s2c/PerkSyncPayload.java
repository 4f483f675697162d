/*
 * Syncs the perks taken in the current run to the client, sending each one as a pair of enum
 * ordinals, perk first and then rarity. Ordinals follow declaration order, so client and server
 * must share the same RunPerk and RunRarity declarations for each pair to decode to the same
 * values.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.loot.RunRarity;
import net.dorrarex.soulleveling.network.EditorCodecs;
import net.dorrarex.soulleveling.perk.RunPerk;
import net.dorrarex.soulleveling.perk.RunPerks;

/**
 * The perks a player has taken this run, each with its rarity.
 */
public record PerkSyncPayload(List<RunPerks.Taken> taken) implements CustomPacketPayload {
    /**
     * Cap on decoded entries.
     */
    private static final int MAX_TAKEN = 64;
    /**
     * An empty list, used when no perks have been taken.
     */
    public static final PerkSyncPayload NONE = new PerkSyncPayload(List.of());
    public static final Type<PerkSyncPayload> TYPE = EditorCodecs.type("perk_sync");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, PerkSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> EditorCodecs.writeList(buffer, payload.taken, (b, taken) -> {
                // Ordinals start at zero, so the first declared perk is sent as 0.
                b.writeVarInt(taken.perk().ordinal());
                b.writeVarInt(taken.rarity().ordinal());
            }),
            buffer -> new PerkSyncPayload(EditorCodecs.readList(buffer, MAX_TAKEN, b -> {
                // values() returns a new array on each call, so these arrays are rebuilt for every
                // entry read.
                RunPerk[] perks = RunPerk.values();
                RunRarity[] rarities = RunRarity.values();
                int pi = b.readVarInt();
                int ri = b.readVarInt();
                // Out-of-range indices are clamped, not rejected: with 4 rarities, index 9 becomes
                // the last one and -2 becomes the first.
                return new RunPerks.Taken(perks[Math.max(0, Math.min(perks.length - 1, pi))],
                        rarities[Math.max(0, Math.min(rarities.length - 1, ri))]);
            }))
    );
}
