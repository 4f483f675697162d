/*
 * Defines the client-to-server request for the editor catalog, carrying only the catalog version
 * the client already holds.
 */
package net.dorrarex.soulleveling.network.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Requests the editor catalog. {@code knownVersion} = the catalog version the client already has. */
public record EditorCatalogRequestPayload(int knownVersion) implements CustomPacketPayload {
    public static final Type<EditorCatalogRequestPayload> TYPE = EditorCodecs.type("editor_catalog_request");
    /**
     * With a single field, composite encodes the packet as one VarInt and rebuilds it through the
     * canonical constructor; a new component needs its codec and getter added here in record
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorCatalogRequestPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, EditorCatalogRequestPayload::knownVersion,
                    EditorCatalogRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
