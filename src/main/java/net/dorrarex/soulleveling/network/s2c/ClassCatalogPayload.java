/*
 * Sends the class-selection screen its cards and the id of the card to preselect. Each Card
 * bundles display text, a color, an icon, starting equipment, two Ability entries and a mana
 * number. STREAM_CODEC writes the card list and then the preselected id. writeCard and
 * writeAbility lay fields down in a fixed order, and readCard and readAbility consume them in that
 * same order, so any new field must go at the same position on both sides.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * 클래스 선택 창의 카드 데이터.
 */
public record ClassCatalogPayload(List<Card> cards, String preselected) implements CustomPacketPayload {

    /**
     * Limit passed to readList when the card list is decoded.
     */
    private static final int MAX_CARDS = 32;
    /**
     * Feature lines go through cap with this count before writing, and the same count is the read
     * limit, so both sides use one bound.
     */
    private static final int MAX_FEATURES = 8;

    public static final Type<ClassCatalogPayload> TYPE = EditorCodecs.type("class_catalog");

    /** 클래스 카드 한 장. */
    public record Card(String id, Component name, Component tagline,
                       List<Component> features, int color, ItemStack icon,
                       List<ItemStack> equipment, Ability skill, Ability ultimate, int mana) {}

    /** 액티브 능력 한 개. */
    public record Ability(Component name, Component description, ItemStack icon, int value) {}

    public static final StreamCodec<RegistryFriendlyByteBuf, ClassCatalogPayload> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {
                EditorCodecs.writeList(buf, msg.cards(), (b, c) -> writeCard(buf, c));
                buf.writeUtf(msg.preselected(), EditorCodecs.ID);
            }, buf -> new ClassCatalogPayload(
                    EditorCodecs.readList(buf, MAX_CARDS, b -> readCard(buf)),
                    buf.readUtf(EditorCodecs.ID)));

    /**
     * The order of these writes is the wire format: id, name, tagline, features, color, icon,
     * equipment, skill, ultimate, mana.
     */
    private static void writeCard(RegistryFriendlyByteBuf buf, Card c) {
        buf.writeUtf(c.id(), EditorCodecs.ID);
        ComponentSerialization.STREAM_CODEC.encode(buf, c.name());
        ComponentSerialization.STREAM_CODEC.encode(buf, c.tagline());
        EditorCodecs.writeList(buf, EditorCodecs.cap(c.features(), MAX_FEATURES),
                (b, line) -> ComponentSerialization.STREAM_CODEC.encode(buf, line));
        // Color is written as a fixed four-byte int, while mana and ability values are varints. A
        // packed color with the high bit set stays at four bytes instead of the five a varint
        // would need.
        buf.writeInt(c.color());
        // The OPTIONAL codec accepts an empty ItemStack, so a card can be sent without an icon.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, c.icon());
        EditorCodecs.writeList(buf, c.equipment(),
                (b, s) -> ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s));
        writeAbility(buf, c.skill());
        writeAbility(buf, c.ultimate());
        buf.writeVarInt(c.mana());
    }

    private static Card readCard(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so this single expression reads the
        // buffer in the order writeCard wrote it. The equipment list is read with a limit of 6.
        return new Card(buf.readUtf(EditorCodecs.ID),
                ComponentSerialization.STREAM_CODEC.decode(buf),
                ComponentSerialization.STREAM_CODEC.decode(buf),
                EditorCodecs.readList(buf, MAX_FEATURES,
                        b -> ComponentSerialization.STREAM_CODEC.decode(buf)),
                buf.readInt(),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                EditorCodecs.readList(buf, 6,
                        b -> ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)),
                readAbility(buf),
                readAbility(buf),
                buf.readVarInt());
    }

    /**
     * Used for both skill and ultimate: it writes name, description and icon, then the value as a
     * varint.
     */
    private static void writeAbility(RegistryFriendlyByteBuf buf, Ability a) {
        ComponentSerialization.STREAM_CODEC.encode(buf, a.name());
        ComponentSerialization.STREAM_CODEC.encode(buf, a.description());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, a.icon());
        buf.writeVarInt(a.value());
    }

    private static Ability readAbility(RegistryFriendlyByteBuf buf) {
        return new Ability(ComponentSerialization.STREAM_CODEC.decode(buf),
                ComponentSerialization.STREAM_CODEC.decode(buf),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
