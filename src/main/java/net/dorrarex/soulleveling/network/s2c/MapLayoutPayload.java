package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The backdrop image for the world map's HUD, one map at a time. Empty
 *  {@code mapId} = no layout on the current map. */
public record MapLayoutPayload(String mapId, int originX, int originZ, int sizeX, int sizeZ,
                               int width, int height, int scale, byte[] pixels) implements CustomPacketPayload {

    /** Upper bound on the pixel bytes read from the wire (1 MiB). */
    private static final int MAX_PIXELS = 1024 * 1024;

    /** Nothing on the current map. */
    public static final MapLayoutPayload CLEAR = new MapLayoutPayload("", 0, 0, 0, 0, 0, 0, 1, new byte[0]);

    /**
     * An empty mapId is the "nothing to draw" signal, as in CLEAR.
     */
    public boolean present() {
        return !mapId.isEmpty();
    }

    public static final CustomPacketPayload.Type<MapLayoutPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("soulleveling", "map_layout"));

    /**
     * The writer puts no limit on pixels, but the reader rejects arrays over MAX_PIXELS. A layout
     * above 1 MiB therefore fails on the client, not the server.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MapLayoutPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The 256 limit must match readUtf(256) in the reader.
                buf.writeUtf(p.mapId, 256);
                // Origin and size go out as VarInts. Negative world coordinates are legal but take
                // five bytes each.
                buf.writeVarInt(p.originX);
                buf.writeVarInt(p.originZ);
                buf.writeVarInt(p.sizeX);
                buf.writeVarInt(p.sizeZ);
                buf.writeVarInt(p.width);
                buf.writeVarInt(p.height);
                buf.writeVarInt(p.scale);
                buf.writeByteArray(p.pixels);
            },
            buf -> new MapLayoutPayload(buf.readUtf(256), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readByteArray(MAX_PIXELS)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
