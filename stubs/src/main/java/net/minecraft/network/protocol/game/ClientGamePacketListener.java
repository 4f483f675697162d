// Stand-in for Minecraft's ClientGamePacketListener (not available here): marks the client side of the game connection, the listener of clientbound packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
