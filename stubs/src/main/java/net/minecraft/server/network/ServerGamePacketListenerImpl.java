// Stand-in for Minecraft's ServerGamePacketListenerImpl (not available here): a player's server-side connection; payloads pass through their codec, then go to the client hooks.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Gets the decoded copy of every payload sent to this player; the host sets it when the player has a client. */
    public Consumer<CustomPacketPayload> payloadReceiver = payload -> {};
    /** Gets every vanilla packet sent to this player; the host sets it when the player has a client. */
    public Consumer<Packet<?>> packetReceiver = packet -> {};

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Encodes the payload with its registered codec, decodes it again and hands the copy to the client hook. */
    public void send(CustomPacketPayload payload) {
        payloadReceiver.accept(NetworkRegistry.transfer(payload, true, player.level().registryAccess()));
    }

    public void send(Packet<?> packet) {
        packetReceiver.accept(packet);
    }
}
