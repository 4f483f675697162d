/*
 * Sends the client a reward offer: an id, a title, a rarity and up to eight item choices. Rarity
 * travels as an ordinal and is clamped into range on read. The choice list alone decides whether
 * an offer is pending.
 */
package net.dorrarex.soulleveling.network.s2c;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.dorrarex.soulleveling.loot.RunRarity;
import net.dorrarex.soulleveling.network.EditorCodecs;

/**
 * A pending reward offer: a title, a rarity and a choice of items. Empty
 * `choices` means no pending reward.
 */
public record RewardOfferPayload(UUID id, Component title, RunRarity rarity, List<ItemStack> choices)
        implements CustomPacketPayload {
    /**
     * Cap on decoded choices.
     */
    private static final int MAX_CHOICES = 8;
    /** No pending reward. */
    public static final RewardOfferPayload NONE =
            new RewardOfferPayload(new UUID(0L, 0L), Component.empty(), RunRarity.RARE, List.of());
    public static final Type<RewardOfferPayload> TYPE = EditorCodecs.type("reward_offer");

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** No pending reward. */
    public boolean isEmpty() {
        // Only the choice list is checked, and id, title and rarity play no part. Any payload with
        // no choices counts as no pending reward.
        return choices.isEmpty();
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, RewardOfferPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUUID(payload.id);
                ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buffer, payload.title);
                buffer.writeVarInt(payload.rarity.ordinal());
                // Each stack goes through the optional item codec, which also handles an empty
                // stack.
                EditorCodecs.writeList(buffer, payload.choices, (b, stack) -> ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack));
            },
            buffer -> {
                UUID id = buffer.readUUID();
                Component title = ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buffer);
                RunRarity[] rarities = RunRarity.values();
                // An ordinal past the last rarity is clamped to the last one, and a negative
                // ordinal to the first. With 4 rarities, a sent 6 reads as index 3.
                RunRarity rarity = rarities[Math.max(0, Math.min(rarities.length - 1, buffer.readVarInt()))];
                List<ItemStack> choices = EditorCodecs.readList(buffer, MAX_CHOICES,
                        b -> ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
                return new RewardOfferPayload(id, title, rarity, choices);
            }
    );
}
