// Stand-in for Minecraft's ProfilerFiller (not available here): named profiling sections; the stand-in records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void push(String name) {
    }

    default void pop() {
    }
}
