// Stand-in for Minecraft's ClientboundSetCameraPacket (not available here): tells the client which entity, by id, to view the world from.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public record ClientboundSetCameraPacket(int cameraId) implements Packet<ClientGamePacketListener> {
    public ClientboundSetCameraPacket(Entity entity) {
        this(entity.getId());
    }

    public Entity getEntity(Level level) {
        return level.getEntity(cameraId);
    }
}
