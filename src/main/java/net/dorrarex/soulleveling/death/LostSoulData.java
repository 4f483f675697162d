package net.dorrarex.soulleveling.death;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Immutable record of a single Lost Soul.
 *
 * @param id          unique identifier
 * @param ownerUUID   the player who owns this Lost Soul
 * @param storedSouls souls stored in this Lost Soul (non-negative)
 * @param dimension   dimension where the Lost Soul exists
 * @param position    block position where the Lost Soul is placed (stored immutably)
 * @param claimed     whether this Lost Soul has been claimed
 */
public record LostSoulData(
        UUID id,
        UUID ownerUUID,
        long storedSouls,
        ResourceKey<Level> dimension,
        BlockPos position,
        boolean claimed
) {
    /**
     * Null checks run before immutable() because position.immutable() would otherwise throw a
     * NullPointerException instead of the clearer message.
     */
    public LostSoulData {
        if (id == null) {
            throw new IllegalArgumentException("id cannot be null");
        }
        if (ownerUUID == null) {
            throw new IllegalArgumentException("ownerUUID cannot be null");
        }
        if (dimension == null) {
            throw new IllegalArgumentException("dimension cannot be null");
        }
        if (position == null) {
            throw new IllegalArgumentException("position cannot be null");
        }
        // Negative soul counts from callers or saved data are stored as 0.
        storedSouls = Math.max(0, storedSouls);
        // A mutable BlockPos passed in would otherwise change under the index keys in
        // LostSoulSavedData.
        position = position.immutable();
    }

    /** Returns a claimed copy. */
    public LostSoulData asClaimed() {
        return new LostSoulData(id, ownerUUID, storedSouls, dimension, position, true);
    }
}
