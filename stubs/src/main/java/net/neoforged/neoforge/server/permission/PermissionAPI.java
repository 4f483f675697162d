// Stand-in for NeoForge's PermissionAPI (not available here): answers registered permission nodes with their default resolvers (no permissions plugin here).
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.exceptions.UnregisteredPermissionException;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static Collection<PermissionNode<?>> registeredNodes = List.of();

    private PermissionAPI() {
    }

    /** For the host, once per server start: gathers the mods' nodes by posting PermissionGatherEvent.Nodes on the game bus. */
    public static void initializePermissionAPI() {
        // Posts no PermissionGatherEvent.Handler, unlike NeoForge, so the nodes' default resolvers
        // always answer.
        registeredNodes = List.copyOf(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!registeredNodes.contains(node)) throw new UnregisteredPermissionException(node);
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }
}
