package net.dorrarex.soulleveling.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * Items kept for a player, stored as a NeoForge attachment ({@link ModAttachments#KEPT_ITEMS}).
 * <p>
 * {@code data} is a raw {@link CompoundTag}, or {@link Optional#empty()} when nothing is stored.
 */
public record KeptItems(Optional<CompoundTag> data) {

    /** State used when nothing is stored. */
    public static final KeptItems EMPTY = new KeptItems(Optional.empty());

    /**
     * optionalFieldOf lets a save with no "data" key decode to an empty Optional, so a missing key
     * reads back as the EMPTY state.
     */
    public static final Codec<KeptItems> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                            CompoundTag.CODEC.optionalFieldOf("data")
                                    .forGetter(KeptItems::data)
                    )
                    .apply(instance, KeptItems::new));
}
