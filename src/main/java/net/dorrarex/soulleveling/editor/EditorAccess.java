package net.dorrarex.soulleveling.editor;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;

/**
 * Per-packet gate for every RPC the editor accepts: a permission check plus a per-player
 * cost bucket.
 */
public final class EditorAccess {
    /** Bucket: max 40 points, refill 20 points/s. */
    public static final double BUCKET_CAPACITY = 40.0;
    /**
     * At 20 points/s an empty bucket refills in 2 s; capacity allows e.g. four heavy calls in a
     * burst.
     */
    public static final double BUCKET_REFILL_PER_SECOND = 20.0;

    public static final int COST_LIGHT = 1;
    public static final int COST_MEDIUM = 4;
    public static final int COST_HEAVY = 10;

    /** Maximum distance in blocks between the player and an edit target. */
    public static final int MAX_EDIT_DISTANCE = 136;

    private EditorAccess() {
    }

    /** Permission + bucket check; {@code Optional.empty()} if the player is denied. */
    public static Optional<ServerPlayer> gate(IPayloadContext context, int cost) {
        // Non-server or missing players are refused silently, with no status packet.
        if (!(context.player() instanceof ServerPlayer player)) {
            return Optional.empty();
        }
        EditorSessions.Session session = EditorSessions.get(player);
        // Permission is checked before spending, so a denied player's bucket is never drained.
        if (!player.canUseGameMasterBlocks()) {
            deny(player, session, "gui.soulleveling.editor.status.denied");
            return Optional.empty();
        }
        if (!session.spend(cost)) {
            deny(player, session, "gui.soulleveling.editor.status.slow_down");
            return Optional.empty();
        }
        return Optional.of(player);
    }

    /** Edit targets must lie inside the world and its border, within MAX_EDIT_DISTANCE of the player. */
    static boolean inReach(ServerPlayer player, BlockPos pos) {
        // Compares squared distance to avoid a square root; 136 blocks gives a limit of 18496.
        return player.level().isInWorldBounds(pos)
                && player.level().getWorldBorder().isWithinBounds(pos)
                && player.blockPosition().distSqr(pos) <= (double) MAX_EDIT_DISTANCE * MAX_EDIT_DISTANCE;
    }

    private static void deny(ServerPlayer player, EditorSessions.Session session, String key) {
        // The session decides whether a denial may be reported, so repeated denials need not each
        // send a packet.
        if (session.mayReportDenial()) {
            PacketDistributor.sendToPlayer(player, EditorStatusPayload.of(EditorStatusPayload.GENERAL, EditorStatusPayload.ERROR, key),
                    new CustomPacketPayload[0]);
        }
    }
}
