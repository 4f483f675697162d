/*
 * Lists each run in progress for the client, with its leader, roster, day, phase, stage, watcher
 * counts and flags. After the runs comes one flag saying whether the recipient may watch at all.
 * Each entry nests a roster name list inside the outer run list. The reader takes fields in
 * exactly the written order, so the allowed flag is read only after every entry.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * Every run currently in progress, and whether the recipient is allowed to watch.
 */
public record RunningRunsPayload(List<Entry> runs, boolean allowed) implements CustomPacketPayload {
    /**
     * Cap on decoded runs.
     */
    private static final int MAX_RUNS = 64;
    /**
     * Cap on the names decoded for each run's roster.
     */
    private static final int MAX_MEMBERS = 16;

    /** Where a run stands. */
    public static final byte STAGE_PREPARING = 0;
    /**
     * Stage values go on the wire as one raw byte each, in Entry.stage.
     */
    public static final byte STAGE_LANDING = 1;
    public static final byte STAGE_UNDER_WAY = 2;
    public static final byte STAGE_ENDING = 3;

    public static final Type<RunningRunsPayload> TYPE = EditorCodecs.type("running_runs");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * @param id         the run's id
     * @param members    the roster
     * @param stage      {@link #STAGE_PREPARING} .. {@link #STAGE_ENDING}
     * @param watchers   players watching right now
     * @param maxWatchers the per-run spectator cap
     * @param watching   the recipient is watching this run
     */
    public record Entry(UUID id, String leader, List<String> members, int day, int phase, byte stage,
                        int watchers, int maxWatchers, boolean open, boolean watching) {
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, RunningRunsPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                EditorCodecs.writeList(buffer, payload.runs, (b, run) -> {
                    b.writeUUID(run.id());
                    b.writeUtf(run.leader(), 64);
                    // The roster list is nested inside each run entry and written right after the
                    // leader, where the reader's inner readList expects it.
                    EditorCodecs.writeList(b, run.members(), (b2, name) -> b2.writeUtf(name, 64));
                    b.writeVarInt(run.day());
                    b.writeVarInt(run.phase());
                    // writeByte keeps the low eight bits and readByte returns a signed byte, so
                    // stage values 0 to 3 come back unchanged.
                    b.writeByte(run.stage());
                    // The current watcher count is followed by the per-run cap, and both are read
                    // back in that order.
                    b.writeVarInt(run.watchers());
                    b.writeVarInt(run.maxWatchers());
                    b.writeBoolean(run.open());
                    b.writeBoolean(run.watching());
                });
                buffer.writeBoolean(payload.allowed);
            },
            buffer -> new RunningRunsPayload(
                    EditorCodecs.readList(buffer, MAX_RUNS, b -> new Entry(
                            b.readUUID(), b.readUtf(64),
                            EditorCodecs.readList(b, MAX_MEMBERS, b2 -> b2.readUtf(64)),
                            b.readVarInt(), b.readVarInt(), b.readByte(),
                            b.readVarInt(), b.readVarInt(), b.readBoolean(), b.readBoolean())),
                    buffer.readBoolean())
    );
}
