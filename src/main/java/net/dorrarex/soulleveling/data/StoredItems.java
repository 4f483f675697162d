package net.dorrarex.soulleveling.data;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.datafix.DataFixers;

/**
 * Shared persistence helpers for item stashes that must survive an upgraded data version.
 *
 * <p>Stashes are kept as a {@link CompoundTag} of raw item {@link ListTag ListTags}. Passing them
 * through the data fixer on read migrates them to the current data version.
 */
public final class StoredItems {
    /**
     * Static helpers only; never instantiated.
     */
    private StoredItems() {}

    /**
     * Stamps {@code tag} with the current data version so {@link #read} knows which version the
     * stored items were written with.
     */
    public static void stamp(CompoundTag tag) {
        // Must be called when writing, otherwise read sees no version, treats the items as current
        // and skips migration.
        NbtUtils.addCurrentDataVersion(tag);
    }

    /**
     * Reads the item {@link ListTag} stored under {@code key} in {@code tag} and migrates its
     * contents to the current data version. A no-op when the tag is already current (or carries
     * no version) or when there are no items.
     */
    public static ListTag read(CompoundTag tag, String key) {
        // A missing key or a list of another element type yields an empty list, which read returns
        // unmigrated.
        ListTag items = tag.getList(key, Tag.TAG_COMPOUND);
        int current = SharedConstants.getCurrentVersion().getDataVersion().getVersion();
        // An untagged compound defaults to the current version, so it is never migrated.
        int version = NbtUtils.getDataVersion(tag, current);
        if (version < current && !items.isEmpty()) {
            // Wrap the items as a player inventory so the player data fixer migrates them.
            CompoundTag player = new CompoundTag();
            // The fixer migrates the list only under the player's "Inventory" key, so the items
            // are wrapped under that key and read back from it.
            player.put("Inventory", items);
            return DataFixTypes.PLAYER
                    .update(DataFixers.getDataFixer(), player, version, current)
                    .getList("Inventory", Tag.TAG_COMPOUND);
        }
        return items;
    }
}
