package net.dorrarex.soulleveling;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * Central registry of the mod's permission nodes.
 *
 * <p>Operator nodes default to the vanilla permission level 2 test, while a permissions mod can
 * grant each one independently.
 *
 * <p>The {@code WATCH} node is <b>not</b> operator-gated.
 */
public final class SoulPermissions {

    private SoulPermissions() {
    }

    /**
     * Lets a permissions mod grant admin actions; defaults to op level 2.
     */
    public static final PermissionNode<Boolean> ADMIN;

    public static final PermissionNode<Boolean> START_NOW;

    /** Defaults open to everyone. */
    public static final PermissionNode<Boolean> WATCH;

    /**
     * Lets a permissions mod grant border control; defaults to op level 2.
     */
    public static final PermissionNode<Boolean> BORDER;

    static {
        ADMIN = operatorNode("admin");
        START_NOW = operatorNode("start_now");
        BORDER = operatorNode("border");
        // WATCH's default resolver returns true for every player, including null, so only a
        // permissions mod can deny it.
        WATCH = new PermissionNode<>(SoulLevelingMod.MOD_ID, "watch", PermissionTypes.BOOLEAN,
                (player, playerId, context) -> true);
    }

    private static PermissionNode<Boolean> operatorNode(String name) {
        // A null player fails the default check, so offline lookups are denied unless a
        // permissions mod overrides the node.
        return new PermissionNode<>(SoulLevelingMod.MOD_ID, name, PermissionTypes.BOOLEAN,
                (player, playerId, context) -> player != null && player.hasPermissions(2));
    }

    /** Registers the nodes with the permission system. */
    public static void onGatherNodes(PermissionGatherEvent.Nodes event) {
        // Any node that is not added here cannot be resolved by PermissionAPI, so every new node
        // must be listed.
        event.addNodes(ADMIN, START_NOW, BORDER, WATCH);
    }

    /**
     * This resolves through PermissionAPI, so a permissions mod, when present, overrides the
     * default resolvers above.
     */
    public static boolean has(ServerPlayer player, PermissionNode<Boolean> node) {
        return PermissionAPI.getPermission(player, node);
    }

    /** Sources without a player behind them fall back to the vanilla permission level 2 check. */
    public static boolean has(CommandSourceStack source, PermissionNode<Boolean> node) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            // Console, command blocks and functions have no player, so a node grant cannot apply
            // to them and the source's own permission level decides.
            return source.hasPermission(2);
        }
        return has(player, node);
    }
}
