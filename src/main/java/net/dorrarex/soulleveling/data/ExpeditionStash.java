package net.dorrarex.soulleveling.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * The snapshot of a player's items that is taken when an expedition begins.
 *
 * <p>The {@code data} field holds the <em>raw</em> {@link CompoundTag} of the captured item lists
 * (see {@link StoredItems}). It is stored via {@link ModAttachments#EXPEDITION_STASH}, which is
 * registered with {@code copyOnDeath()} so the stash survives a death.
 *
 * @param data the captured items, or empty if nothing is stashed
 */
public record ExpeditionStash(Optional<CompoundTag> data) {

    /** The state with nothing stashed. */
    public static final ExpeditionStash EMPTY = new ExpeditionStash(Optional.empty());

    /** Codec used by {@link ModAttachments#EXPEDITION_STASH}. */
    public static final Codec<ExpeditionStash> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                            CompoundTag.CODEC.optionalFieldOf("data")
                                    .forGetter(ExpeditionStash::data))
                    .apply(instance, ExpeditionStash::new));

    /** Whether nothing is stashed. */
    public boolean isEmpty() {
        // An empty Optional means nothing was captured; a present but empty CompoundTag still
        // counts as stashed.
        return data.isEmpty();
    }
}
