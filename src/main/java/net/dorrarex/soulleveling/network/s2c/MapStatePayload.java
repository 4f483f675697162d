/*
 * Sends the world map's pins and party members to the client as two lists, each encoded by its
 * nested record's CODEC. Point holds a pin's kind and state as single bytes, its position as
 * VarInts and three capped strings. Member holds a UUID, a name, a position, two status flags,
 * health as floats and a color as a fixed int. STREAM_CODEC writes the pins first and the members
 * second, and EMPTY stands for nothing to show.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Live state for the world map's HUD: the map pins and where the party's
 *  members are. */
public record MapStatePayload(List<Point> points, List<Member> party) implements CustomPacketPayload {

    /** Map-pin kinds. */
    public static final byte KIND_GRACE = 0;
    public static final byte KIND_LOCATION = 1;
    public static final byte KIND_FIELD_BOSS = 2;
    public static final byte KIND_ALTAR = 3;
    public static final byte KIND_MERCHANT = 4;
    public static final byte KIND_RIFT = 5;

    /**
     * Pin states for Point.state; like the kind constants, the codec writes any byte unchanged, so
     * values outside these constants are not rejected.
     */
    public static final byte STATE_DORMANT = 0;
    public static final byte STATE_ACTIVE = 1;
    public static final byte STATE_CLEARED = 2;

    /** A map pin at world (x, z), with its kind, state (dormant / active /
     *  cleared), label, icon and size. */
    public record Point(byte kind, byte state, int x, int z, String label, String icon, String size) {
        /**
         * Strings are limited to 256 characters for label, 64 for icon and 16 for size. Each limit
         * is the same on write and read, and a longer string fails to encode.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Point> CODEC = StreamCodec.of(
                (buf, v) -> {
                    buf.writeByte(v.kind);
                    buf.writeByte(v.state);
                    buf.writeVarInt(v.x);
                    buf.writeVarInt(v.z);
                    buf.writeUtf(v.label, 256);
                    buf.writeUtf(v.icon, 64);
                    buf.writeUtf(v.size, 16);
                },
                buf -> new Point(buf.readByte(), buf.readByte(), buf.readVarInt(), buf.readVarInt(),
                        buf.readUtf(256), buf.readUtf(64), buf.readUtf(16)));
    }

    /** A party member's map position, status and vitals. */
    public record Member(UUID id, String name, int x, int z, boolean fallen, boolean downed,
                         float health, float maxHealth, int color) {
        static final StreamCodec<RegistryFriendlyByteBuf, Member> CODEC = StreamCodec.of(
                (buf, v) -> {
                    // The UUID is written as two longs, taking 16 bytes.
                    buf.writeUUID(v.id);
                    buf.writeUtf(v.name, 64);
                    buf.writeVarInt(v.x);
                    buf.writeVarInt(v.z);
                    buf.writeBoolean(v.fallen);
                    buf.writeBoolean(v.downed);
                    buf.writeFloat(v.health);
                    buf.writeFloat(v.maxHealth);
                    // Color uses writeInt, so it always takes 4 bytes regardless of sign.
                    buf.writeInt(v.color);
                },
                buf -> new Member(buf.readUUID(), buf.readUtf(64), buf.readVarInt(), buf.readVarInt(),
                        buf.readBoolean(), buf.readBoolean(), buf.readFloat(), buf.readFloat(),
                        buf.readInt()));
    }

    public static final MapStatePayload EMPTY = new MapStatePayload(List.of(), List.of());

    public static final CustomPacketPayload.Type<MapStatePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("soulleveling", "map_state"));

    /**
     * ByteBufCodecs.list caps the pin list at 512 entries and the member list at 64, and the cap
     * is checked when a list's size is read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MapStatePayload> STREAM_CODEC = StreamCodec.composite(
            Point.CODEC.apply(ByteBufCodecs.list(512)), MapStatePayload::points,
            Member.CODEC.apply(ByteBufCodecs.list(64)), MapStatePayload::party,
            MapStatePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
