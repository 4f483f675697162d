/*
 * Grants a player a one-minute window to use a campfire's level-up, keyed by UUID. `open` records
 * the campfire's dimension, position and expiry tick. `canLevelUp` checks that grant against the
 * live world and drops it the moment any check fails. `accessPosition` reads the position only
 * through that check. `CombatService.markInCombat` also wipes the grant, so the static map is
 * shared by every caller.
 */
package net.dorrarex.soulleveling.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.dorrarex.soulleveling.config.SoulLevelConfig;

/**
 * Short-lived permission to work a campfire's skill table after actually opening it.
 *
 * <p>Eligibility is re-checked on every query: dimension, expiry, combat state,
 * range and a lit campfire.
 */
public final class BonfireAccessService {
    /**
     * `expires` is an absolute game tick, compared directly with `getGameTime()`.
     */
    private record Access(ResourceKey<Level> dimension, BlockPos position, long expires) {}
    /**
     * One grant per player; calling `open` again replaces the earlier one.
     */
    private static final Map<UUID, Access> ACCESS = new HashMap<>();
    private BonfireAccessService() {}

    public static boolean isLit(ServerPlayer player, BlockPos position) {
        // An unloaded campfire chunk counts as unlit, so no block state is read from it.
        if (!player.serverLevel().hasChunkAt(position)) return false;
        BlockState state = player.serverLevel().getBlockState(position);
        return state.is(Blocks.CAMPFIRE) && CampfireBlock.isLitCampfire(state);
    }

    public static boolean inRange(ServerPlayer player, BlockPos pos) {
        int radius = SoulLevelConfig.REST_RADIUS.get();
        // Measured from the block centre and compared squared; the cast makes the product a
        // double, so REST_RADIUS 4 allows a squared distance up to 16.0.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5)
                <= (double) radius * radius;
    }

    public static void open(ServerPlayer player, BlockPos position) {
        // 20 × 60 = 1200 ticks, one minute at 20 ticks per second.
        ACCESS.put(player.getUUID(), new Access(player.level().dimension(),
                position.immutable(), player.serverLevel().getGameTime() + 20L * 60L));
    }

    public static boolean canLevelUp(ServerPlayer player) {
        Access access = ACCESS.get(player.getUUID());
        if (access == null) return false;
        // Cheap field checks run first, and the block lookup in `isLit` runs last.
        boolean valid = player.isAlive() && !player.isSpectator()
                && access.dimension().equals(player.level().dimension())
                && player.serverLevel().getGameTime() <= access.expires()
                && !CombatService.isInCombat(player)
                && inRange(player, access.position())
                && isLit(player, access.position());
        // Any failure revokes the grant, so the player must open the campfire again even after the
        // failing condition clears, such as leaving combat.
        if (!valid) clear(player.getUUID());
        return valid;
    }

    public static Optional<BlockPos> accessPosition(ServerPlayer player) {
        // `canLevelUp` may remove the entry, so the map is read only after it returned true, when
        // the entry is still present.
        return canLevelUp(player) ? Optional.of(ACCESS.get(player.getUUID()).position()) : Optional.empty();
    }

    public static void clear(UUID id) { ACCESS.remove(id); }
    public static void clearAll() { ACCESS.clear(); }
}
