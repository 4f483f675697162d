// Stand-in for NeoForge's PermissionType (not available here): the value type of a permission node.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionType<T>(Class<T> typeToken, String typeName) {
}
