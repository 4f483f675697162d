package net.dorrarex.soulleveling.death;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-persistent manager for Lost Souls.
 *
 * <p>Maintains indexes for efficient lookups by:
 * <ul>
 *   <li>LostSoul ID (for exact retrieval)</li>
 *   <li>Owner UUID</li>
 *   <li>Dimension + position (for marker validation)</li>
 *   <li>Dimension</li>
 * </ul>
 *
 * <p>Data is serialized to NBT as a list of entries under {@code "entries"}.
 * Only unclaimed Lost Souls are persisted.
 */
public final class LostSoulSavedData extends SavedData {
    /**
     * The file name in the overworld data storage; renaming it loses existing saved Lost Souls.
     */
    private static final String DATA_NAME = "soulleveling_lost_souls";
    private static final String TAG_ENTRIES = "entries";

    /** Key for position indexing: (dimension, position). */
    private record Location(ResourceKey<Level> dimension, BlockPos position) {
    }

    /** Primary index: Lost Soul ID → record. */
    private final Map<UUID, LostSoulData> entries = new HashMap<>();

    /** Index: Location → Lost Soul ID (for marker validation). */
    private final Map<Location, UUID> byPosition = new HashMap<>();

    /** Index: Owner UUID → (Lost Soul ID → record). */
    private final Map<UUID, Map<UUID, LostSoulData>> byOwner = new HashMap<>();

    /** Index: Dimension → (Lost Soul ID → record). */
    private final Map<ResourceKey<Level>, Map<UUID, LostSoulData>> byDimension = new HashMap<>();

    /**
     * Loads Lost Soul data from the given tag.
     * Creates indexes during load.
     */
    public static LostSoulSavedData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        LostSoulSavedData data = new LostSoulSavedData();
        ListTag list = tag.getList(TAG_ENTRIES, Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entryTag = list.getCompound(index);
            try {
                // getUUID throws on a missing or malformed id; the catch below skips such entries.
                UUID id = entryTag.getUUID("id");
                UUID ownerUUID = entryTag.getUUID("owner");
                // A missing "souls" key reads as 0.
                long souls = Math.max(0, entryTag.getLong("souls"));
                String dimensionString = entryTag.getString("dimension");
                ResourceLocation dimensionLocation = ResourceLocation.tryParse(dimensionString);
                // An entry whose dimension string does not parse is dropped silently.
                if (dimensionLocation != null) {
                    ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionLocation);
                    BlockPos position = BlockPos.of(entryTag.getLong("position"));
                    boolean claimed = entryTag.getBoolean("claimed");

                    LostSoulData lostSoul = new LostSoulData(id, ownerUUID, souls, dimension, position, claimed);
                    // Claimed entries are never loaded, so claimed state exists only transiently.
                    if (!claimed) {
                        data.insert(lostSoul);
                    }
                }
            } catch (RuntimeException ignored) {
                // Skip corrupted entries.
            }
        }
        return data;
    }

    /** Returns the data factory. */
    public static SavedData.Factory<LostSoulSavedData> factory() {
        return new SavedData.Factory<>(LostSoulSavedData::new, LostSoulSavedData::load);
    }

    /** Returns the Lost Soul data for the server, creating it if necessary. */
    public static LostSoulSavedData get(MinecraftServer server) {
        if (server == null) {
            throw new IllegalArgumentException("server cannot be null");
        }
        // Always stored in the overworld, so one instance covers every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    /**
     * Returns the unclaimed Lost Soul with the given ID, if any.
     */
    public Optional<LostSoulData> getById(UUID id) {
        if (id == null) {
            return Optional.empty();
        }
        LostSoulData data = entries.get(id);
        if (data == null || data.claimed()) {
            return Optional.empty();
        }
        return Optional.of(data);
    }

    /**
     * Returns a Lost Soul owned by the given player, if any.
     */
    public Optional<LostSoulData> getForOwner(UUID ownerUUID) {
        if (ownerUUID == null) {
            return Optional.empty();
        }
        // With several Lost Souls per owner, which one is returned depends on HashMap order and is
        // not stable.
        return getAllForOwner(ownerUUID).stream().findFirst();
    }

    /**
     * Returns the unclaimed Lost Soul at the given location, if any.
     */
    public Optional<LostSoulData> getAt(ResourceKey<Level> dimension, BlockPos position) {
        if (dimension == null || position == null) {
            return Optional.empty();
        }
        // A position with no entry yields a null id, which getById maps to empty.
        return getById(byPosition.get(new Location(dimension, position)));
    }

    /** Returns a copy of all stored Lost Souls. */
    public Collection<LostSoulData> getAll() {
        return new ArrayList<>(entries.values());
    }

    /** Returns all Lost Souls owned by the given player. */
    public Collection<LostSoulData> getAllForOwner(UUID ownerUUID) {
        if (ownerUUID == null) {
            return List.of();
        }
        // Returns a snapshot, so callers may modify this data while iterating.
        return List.copyOf(byOwner.getOrDefault(ownerUUID, Map.of()).values());
    }

    /** Returns all Lost Souls in the given dimension. */
    public Collection<LostSoulData> getInDimension(ResourceKey<Level> dimension) {
        // A live view; it changes when entries are inserted or removed, and must not be iterated
        // across calls to put or remove.
        return Collections.unmodifiableCollection(byDimension.getOrDefault(dimension, Map.of()).values());
    }

    /** Internal: Inserts a Lost Soul into indexes. */
    private void insert(LostSoulData data) {
        // Unindexing the old record first clears its position and owner slots, so relocating an
        // entry leaves no stale index key.
        LostSoulData old = entries.put(data.id(), data);
        if (old != null) {
            unindex(old);
        }
        byPosition.put(new Location(data.dimension(), data.position()), data.id());
        byOwner.computeIfAbsent(data.ownerUUID(), key -> new HashMap<>()).put(data.id(), data);
        byDimension.computeIfAbsent(data.dimension(), key -> new HashMap<>()).put(data.id(), data);
    }

    /** Internal: Removes a Lost Soul from indexes. */
    private void unindex(LostSoulData data) {
        // The two-argument remove clears the slot only if it still maps to this id, so another
        // record now at that position is kept.
        byPosition.remove(new Location(data.dimension(), data.position()), data.id());

        Map<UUID, LostSoulData> owned = byOwner.get(data.ownerUUID());
        if (owned != null) {
            owned.remove(data.id());
            if (owned.isEmpty()) {
                byOwner.remove(data.ownerUUID());
            }
        }

        Map<UUID, LostSoulData> dimension = byDimension.get(data.dimension());
        if (dimension != null) {
            dimension.remove(data.id());
            if (dimension.isEmpty()) {
                byDimension.remove(data.dimension());
            }
        }
    }

    /**
     * Stores or replaces a Lost Soul record; a claimed record is removed instead.
     * Marks data as dirty so it will be saved.
     */
    public void put(LostSoulData data) {
        if (data == null) {
            return;
        }
        // Storing a claimed record deletes it, keeping the indexes free of claimed entries.
        if (data.claimed()) {
            remove(data.id());
            return;
        }
        insert(data);
        setDirty();
    }

    /**
     * Removes a Lost Soul by ID.
     * Marks data as dirty so changes persist.
     */
    public void remove(UUID id) {
        if (id == null) {
            return;
        }
        LostSoulData removed = entries.remove(id);
        // Unknown ids leave the data untouched and not dirty.
        if (removed != null) {
            unindex(removed);
            setDirty();
        }
    }

    /** Serializes Lost Soul data to NBT. */
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        ListTag list = new ListTag();
        for (LostSoulData data : entries.values()) {
            if (data.claimed()) {
                continue;
            }
            CompoundTag entryTag = new CompoundTag();
            entryTag.putUUID("id", data.id());
            entryTag.putUUID("owner", data.ownerUUID());
            entryTag.putLong("souls", data.storedSouls());
            entryTag.putString("dimension", data.dimension().location().toString());
            entryTag.putLong("position", data.position().asLong());
            // Always false here because claimed records are skipped; load still reads the key and
            // drops true entries.
            entryTag.putBoolean("claimed", data.claimed());
            list.add(entryTag);
        }
        tag.put(TAG_ENTRIES, list);
        return tag;
    }
}
