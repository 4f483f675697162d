// Stand-in for NeoForge's UnregisteredPermissionException (not available here): thrown when a node that was never gathered is queried.
package net.neoforged.neoforge.server.permission.exceptions;

import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public class UnregisteredPermissionException extends RuntimeException {
    public UnregisteredPermissionException(PermissionNode<?> node) {
        super("Tried to query PermissionNode '" + node.getNodeName() + "' although it has not been registered via PermissionGatherEvent.Nodes");
    }
}
