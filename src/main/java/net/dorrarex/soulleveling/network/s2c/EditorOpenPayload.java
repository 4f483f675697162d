/*
 * Tells the client to open the editor UI on the tab number carried in tab.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** 에디터 UI 열기 — tab = 열 탭 번호. */
public record EditorOpenPayload(int tab) implements CustomPacketPayload {
    public static final Type<EditorOpenPayload> TYPE = EditorCodecs.type("editor_open");
    /**
     * composite with VAR_INT encodes the single int as a varint, so tab numbers 0 to 127 take one
     * byte. The decoder builds the record through its canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EditorOpenPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, EditorOpenPayload::tab, EditorOpenPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
