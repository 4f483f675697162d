// Stand-in for Minecraft's ClientboundSetTimePacket (not available here): the game time and day time the client shows, and whether its day clock runs on.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) implements Packet<ClientGamePacketListener> {
}
