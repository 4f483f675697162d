// Stand-in for Minecraft's EntityDataSerializer (not available here): the type of a synced entity value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy of the value, as the game hands to the client. */
    default T copy(T value) {
        return value;
    }
}
