// Stand-in for NeoForge's PermissionGatherEvent (not available here): the event through which mods register their permission nodes.
package net.neoforged.neoforge.server.permission.events;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {
    /** Collects the nodes; a node name may be added only once. */
    public static class Nodes extends PermissionGatherEvent {
        private final Map<String, PermissionNode<?>> nodes = new LinkedHashMap<>();

        public Nodes() {
        }

        public Collection<PermissionNode<?>> getNodes() {
            return Collections.unmodifiableCollection(nodes.values());
        }

        public void addNodes(PermissionNode<?>... toAdd) {
            for (PermissionNode<?> node : toAdd) {
                if (nodes.putIfAbsent(node.getNodeName(), node) != null) {
                    throw new IllegalArgumentException("Tried to register duplicate PermissionNode '" + node.getNodeName() + "'");
                }
            }
        }
    }
}
