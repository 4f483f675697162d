/*
 * Sends a player's hero class and HUD values to the client in one record; an empty classId, as in
 * NONE, means no class. STREAM_CODEC writes the id first, then the display name through
 * ComponentSerialization and the color as a fixed int. Next come both icons through the optional
 * ItemStack codec, then the mana, cooldown and charge pairs, and the reader takes them back in
 * that order.
 */
package net.dorrarex.soulleveling.network.s2c;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.dorrarex.soulleveling.network.EditorCodecs;

/** Tells a player which hero class (if any) they've chosen, plus everything the
 *  hero HUD needs: the class's presentation (name + tint), the ability
 *  icons, mana, skill cooldown, and charge gauge. */
public record HeroSyncPayload(String classId, Component name, int color, ItemStack skillIcon,
        ItemStack ultimateIcon, float mana, float maxMana, int skillCooldown, int skillCooldownMax,
        float charge, float chargeMax) implements CustomPacketPayload {

    /**
     * Uses ItemStack.EMPTY for both icons and Component.empty() for the name, so it encodes
     * through the same codec as a real class.
     */
    public static final HeroSyncPayload NONE = new HeroSyncPayload("", Component.empty(), 0,
            ItemStack.EMPTY, ItemStack.EMPTY, 0f, 0f, 0, 0, 0f, 0f);

    public static final Type<HeroSyncPayload> TYPE = EditorCodecs.type("hero_sync");

    public static final StreamCodec<RegistryFriendlyByteBuf, HeroSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The class id's length cap is EditorCodecs.ID, used for both writing and reading.
                buf.writeUtf(p.classId, EditorCodecs.ID);
                ComponentSerialization.STREAM_CODEC.encode(buf, p.name);
                // writeInt always takes 4 bytes, whereas a VarInt would need 5 for any color with
                // the top bit set.
                buf.writeInt(p.color);
                // OPTIONAL_STREAM_CODEC accepts ItemStack.EMPTY, which the plain ItemStack codec
                // refuses to encode.
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.skillIcon);
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, p.ultimateIcon);
                buf.writeFloat(p.mana);
                buf.writeFloat(p.maxMana);
                buf.writeVarInt(p.skillCooldown);
                buf.writeVarInt(p.skillCooldownMax);
                buf.writeFloat(p.charge);
                buf.writeFloat(p.chargeMax);
            },
            buf -> new HeroSyncPayload(
                    buf.readUtf(EditorCodecs.ID),
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    buf.readInt(),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    buf.readFloat(), buf.readFloat(),
                    buf.readVarInt(), buf.readVarInt(),
                    buf.readFloat(), buf.readFloat()));

    /** Whether the player has a class at all — presence of the class id. */
    public boolean active() {
        return !classId.isEmpty();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
