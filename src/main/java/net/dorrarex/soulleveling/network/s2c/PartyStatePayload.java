/*
 * Gives the client its view of party state: an optional party with its settings, roster and
 * invited names, the invites the recipient holds, and a maximum party size. The codec writes a
 * presence flag ahead of the party so the reader knows whether a party block follows. The invites
 * list and maxSize come after it whether or not a party is present. Every field is positional, so
 * the reads must mirror the writes step for step.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * The recipient's party state for the client screen: their party (or none), every roster
 * member, and the parties they're invited to. Plain data — names are strings.
 */
public record PartyStatePayload(Optional<PartyView> party, List<InviteView> invites, int maxSize)
        implements CustomPacketPayload {

    /**
     * Cap given to readList for the roster, and also used for the list of invited names.
     */
    private static final int MAX_MEMBERS = 64;
    /**
     * Cap on decoded invites.
     */
    private static final int MAX_INVITES = 64;
    /**
     * Used when the recipient has no party: an empty party slot, no invites and a maximum size of
     * 3.
     */
    public static final PartyStatePayload NONE =
            new PartyStatePayload(Optional.empty(), List.of(), 3);
    public static final Type<PartyStatePayload> TYPE = EditorCodecs.type("party_state");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * @param inRun     the run has started
     * @param countdown the start countdown (-1 = not counting)
     * @param members   the whole roster
     * @param invited   names the party has invited
     * @param watchable the run may be watched
     */
    public record PartyView(UUID id, UUID leader, int targetSize, boolean open,
                            boolean inRun, int countdown,
                            List<Member> members, List<String> invited, boolean watchable) {
    }

    /** A roster entry: a name and readiness. */
    public record Member(UUID id, String name, boolean ready) {
    }

    /** @param leaderName the inviting party leader's name */
    public record InviteView(UUID partyId, String leaderName, int size, int targetSize) {
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, PartyStatePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                // This flag lets the reader tell "no party" apart from a party block. Without it,
                // the reader would take the invites as party fields.
                buffer.writeBoolean(payload.party.isPresent());
                payload.party.ifPresent(party -> {
                    buffer.writeUUID(party.id());
                    buffer.writeUUID(party.leader());
                    buffer.writeVarInt(party.targetSize());
                    buffer.writeBoolean(party.open());
                    buffer.writeBoolean(party.inRun());
                    // The reader subtracts one again, so a countdown of 5 travels as 6 and comes
                    // back as 5. This keeps the smallest expected value from being negative, and a
                    // negative varint would take five bytes.
                    buffer.writeVarInt(party.countdown() + 1); // -1 (no countdown) -> 0
                    EditorCodecs.writeList(buffer, party.members(), (b, member) -> {
                        b.writeUUID(member.id());
                        b.writeUtf(member.name(), 64);
                        b.writeBoolean(member.ready());
                    });
                    EditorCodecs.writeList(buffer, party.invited(),
                            (b, name) -> b.writeUtf(name, 64));
                    // Written after both lists, so the reader takes it as the last party field.
                    buffer.writeBoolean(party.watchable());
                });
                EditorCodecs.writeList(buffer, payload.invites, (b, invite) -> {
                    b.writeUUID(invite.partyId());
                    b.writeUtf(invite.leaderName(), 64);
                    b.writeVarInt(invite.size());
                    b.writeVarInt(invite.targetSize());
                });
                // maxSize is sent whether or not a party is present.
                buffer.writeVarInt(payload.maxSize);
            },
            buffer -> {
                Optional<PartyView> party = Optional.empty();
                // The fields are read in the writer's order: id, leader, target size, open,
                // in-run, countdown minus one, roster, invited names, then watchable.
                if (buffer.readBoolean()) {
                    party = Optional.of(new PartyView(
                            buffer.readUUID(), buffer.readUUID(), buffer.readVarInt(),
                            buffer.readBoolean(), buffer.readBoolean(), buffer.readVarInt() - 1,
                            EditorCodecs.readList(buffer, MAX_MEMBERS, b -> new Member(
                                    b.readUUID(), b.readUtf(64), b.readBoolean())),
                            EditorCodecs.readList(buffer, MAX_MEMBERS,
                                    b -> b.readUtf(64)),
                            buffer.readBoolean()));
                }
                List<InviteView> invites = EditorCodecs.readList(buffer, MAX_INVITES, b -> new InviteView(
                        b.readUUID(), b.readUtf(64), b.readVarInt(), b.readVarInt()));
                return new PartyStatePayload(party, invites, buffer.readVarInt());
            }
    );
}
