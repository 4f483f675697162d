// Stand-in for NeoForge's PermissionDynamicContext (not available here): a named value a permission check may be asked with.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionDynamicContext<T>(String name, T value) {
    public T getValue() {
        return value;
    }
}
