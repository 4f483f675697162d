/*
 * Sends the client the numbers from a run: an outcome code, the day and seconds, counts of kills,
 * damage, downs, deaths and clears, souls, the highest level, the map name and the seed. The
 * writer and the reader's constructor call follow the same order of twelve fields, so adding or
 * moving a field means changing both.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * A run's summary stats for the client: outcome, time, combat totals, souls, map and seed.
 */
public record RunSummaryPayload(int outcome, int day, int seconds,
                                int kills, int damage, int downs, int deaths, int clears,
                                long souls, int maxLevel, String map, long seed)
        implements CustomPacketPayload {

    public static final Type<RunSummaryPayload> TYPE = EditorCodecs.type("run_summary");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, RunSummaryPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.outcome);
                buffer.writeVarInt(payload.day);
                buffer.writeVarInt(payload.seconds);
                buffer.writeVarInt(payload.kills);
                buffer.writeVarInt(payload.damage);
                buffer.writeVarInt(payload.downs);
                buffer.writeVarInt(payload.deaths);
                buffer.writeVarInt(payload.clears);
                // Souls are the only long counter here and are sent as a variable-length long.
                buffer.writeVarLong(payload.souls);
                buffer.writeVarInt(payload.maxLevel);
                // The map name is bounded by the EditorCodecs.ID length on both the write and the
                // read side.
                buffer.writeUtf(payload.map, EditorCodecs.ID);
                // The seed is written as a fixed eight-byte long rather than a varint, so it costs
                // the same for any value, negative seeds included.
                buffer.writeLong(payload.seed);
            },
            buffer -> new RunSummaryPayload(
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarLong(),
                    buffer.readVarInt(), buffer.readUtf(EditorCodecs.ID), buffer.readLong())
    );
}
