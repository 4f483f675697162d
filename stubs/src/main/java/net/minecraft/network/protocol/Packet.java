// Stand-in for Minecraft's Packet (not available here): marks a vanilla packet; T is the listener side that handles it.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
