package net.dorrarex.soulleveling.death;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.dorrarex.soulleveling.block.ModBlocks;
import net.dorrarex.soulleveling.block.SoulGraveBlock;
import net.dorrarex.soulleveling.util.SafePlacement;

/**
 * Creates, queries, relocates and removes Lost Souls.
 *
 * <p>Each Lost Soul is recorded in the world {@link LostSoulSavedData} and marked in the world by a
 * {@link Block}:
 * <ul>
 *   <li>{@link SoulGraveBlock} — the marker placed by this class.</li>
 *   <li>Vanilla {@link EnderChestBlock} — also recognised as a marker; when found at a recorded
 *       position it is replaced by a Soul Grave facing the same way.</li>
 * </ul>
 */
public final class LostSoulManager {
    /**
     * Static helpers only; never instantiated.
     */
    private LostSoulManager() {
    }

    /**
     * Places a Soul Grave for {@code ownerUUID} at (or near) {@code deathPosition} and records it
     * with {@code souls} souls. If no safe spot is found or the grave can't be placed, nothing is
     * recorded and an empty result is returned.
     */
    public static Optional<LostSoulData> createLostSouls(MinecraftServer server, UUID ownerUUID, long souls,
                                                         ServerLevel deathLevel, BlockPos deathPosition,
                                                         Direction facing) {
        // A non-positive soul count creates no grave, so deaths with nothing to drop leave no
        // marker.
        if (server == null || ownerUUID == null || deathLevel == null || deathPosition == null || souls <= 0L) {
            return Optional.empty();
        }

        Optional<BlockPos> placement = SafePlacement.findBlockPlacement(deathLevel, deathPosition);
        if (placement.isEmpty()) {
            return Optional.empty();
        }
        BlockPos gravePos = placement.get();

        // The record is written only after the block is placed, so a failed placement leaves no
        // orphaned entry.
        if (!placeMarker(deathLevel, gravePos, facing)) {
            return Optional.empty();
        }

        LostSoulData data = new LostSoulData(UUID.randomUUID(), ownerUUID, souls, deathLevel.dimension(), gravePos, false);
        // put marks the saved data dirty, so the new entry is persisted.
        LostSoulSavedData.get(server).put(data);
        return Optional.of(data);
    }

    /**
     * Returns the unclaimed Lost Soul for the given saved-data identifier, if any.
     */
    public static Optional<LostSoulData> getById(MinecraftServer server, UUID id) {
        if (server == null) {
            return Optional.empty();
        }
        return LostSoulSavedData.get(server).getById(id);
    }

    /**
     * Returns the Lost Soul record standing at the given position in the given dimension, if any.
     */
    public static Optional<LostSoulData> getAt(MinecraftServer server, ServerLevel level, BlockPos position) {
        if (server == null || level == null || position == null) {
            return Optional.empty();
        }
        return LostSoulSavedData.get(server).getAt(level.dimension(), position);
    }

    /**
     * Removes all Lost Souls belonging to the given owner, along with their markers.
     */
    public static void removeForOwner(MinecraftServer server, UUID ownerUUID) {
        if (server == null || ownerUUID == null) {
            return;
        }
        Collection<LostSoulData> matches = LostSoulSavedData.get(server).getAllForOwner(ownerUUID);
        for (LostSoulData data : matches) {
            remove(server, data);
        }
    }

    /**
     * Claims a Lost Soul if the stored record still matches {@code data}, removing it from the world.
     *
     * @return {@code true} if the claim succeeded
     */
    public static boolean claim(MinecraftServer server, LostSoulData data) {
        if (server == null || data == null) {
            return false;
        }
        // The stored record must equal the caller's copy in every field; a stale copy, for example
        // after relocation changed the position, is refused.
        if (getById(server, data.id()).filter(data::equals).isEmpty()) {
            return false;
        }
        remove(server, data);
        return true;
    }

    /** Removes the Lost Soul record and its marker block in the world. */
    private static void remove(MinecraftServer server, LostSoulData data) {
        // The record is dropped even when the level is unavailable, so the marker block can remain
        // in an unloaded or missing dimension.
        LostSoulSavedData.get(server).remove(data.id());
        ServerLevel level = server.getLevel(data.dimension());
        if (level == null) {
            return;
        }
        if (isMarker(level.getBlockState(data.position()))) {
            // Only a marker block is removed, so a block that replaced the grave is left alone.
            level.removeBlock(data.position(), false);
        }
    }

    /**
     * Makes sure each of the player's Lost Souls in the player's current dimension is marked by a
     * {@link SoulGraveBlock}, if its chunk is loaded.
     *
     * <p>An Ender Chest at the recorded position is replaced by a Soul Grave in place. Any other
     * block causes a new grave to be placed near the recorded position when a safe spot exists, and
     * the record is updated to the new position.
     */
    public static void ensureMarkerForPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        // getAllForOwner returns a copy, so the put calls below can change the index while this
        // loop runs.
        Collection<LostSoulData> ownedEntries = LostSoulSavedData.get(server).getAllForOwner(player.getUUID());
        for (LostSoulData data : ownedEntries) {
            // Only handle graves in the player's current dimension.
            if (!player.serverLevel().dimension().equals(data.dimension())) {
                continue;
            }
            ServerLevel level = server.getLevel(data.dimension());
            // hasChunkAt avoids forcing a chunk load; the check is retried on a later call.
            if (level == null || !level.hasChunkAt(data.position())) {
                // Unloaded or missing level: the entry is left untouched.
                continue;
            }

            BlockState current = level.getBlockState(data.position());
            if (current.is(ModBlocks.SOUL_GRAVE.get())) {
                continue;
            }

            // Ender Chest at the recorded position: replace it with a Soul Grave in place,
            // facing the same way, and keep the record.
            if (current.is(Blocks.ENDER_CHEST)) {
                // The record keeps its position because the grave now stands where the chest
                // stood.
                level.setBlockAndUpdate(data.position(), ModBlocks.SOUL_GRAVE.get().defaultBlockState()
                        .setValue(SoulGraveBlock.FACING, current.getValue(EnderChestBlock.FACING)));
                continue;
            }

            // Marker missing: re-place near the original spot.
            Optional<BlockPos> replacement = SafePlacement.findBlockPlacement(level, data.position());
            if (replacement.isEmpty()) {
                continue;
            }
            BlockPos newPosition = replacement.get();
            // The new grave faces opposite the player's direction, toward the player.
            if (!placeMarker(level, newPosition, player.getDirection().getOpposite())) {
                continue;
            }
            // The record keeps its id, so put replaces the old entry and re-indexes it at the new
            // position.
            LostSoulData relocated = new LostSoulData(
                    data.id(),
                    data.ownerUUID(),
                    data.storedSouls(),
                    data.dimension(),
                    newPosition,
                    false);
            LostSoulSavedData.get(server).put(relocated);
        }
    }

    /** Whether the given block is one of our soul markers. */
    private static boolean isMarker(BlockState state) {
        // Ender chests count as markers, so remove() deletes one found at a recorded position.
        return state.is(ModBlocks.SOUL_GRAVE.get()) || state.is(Blocks.ENDER_CHEST);
    }

    /**
     * Places a {@link SoulGraveBlock} at {@code position} if the spot is safe, facing
     * {@code facing} when horizontal and north otherwise.
     */
    private static boolean placeMarker(ServerLevel level, BlockPos position, Direction facing) {
        if (level == null || position == null) {
            return false;
        }
        if (!SafePlacement.canPlaceBlockAt(level, position)) {
            return false;
        }
        // Graves accept only horizontal facing; up or down falls back to north.
        Direction horizontal = facing.getAxis().isHorizontal() ? facing : Direction.NORTH;
        return level.setBlockAndUpdate(position,
                ModBlocks.SOUL_GRAVE.get().defaultBlockState().setValue(SoulGraveBlock.FACING, horizontal));
    }
}
