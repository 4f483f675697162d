// Stand-in for NeoForge's NetworkRegistry (not available here): every registered payload type with its codec and client-bound / server-bound handler; moves payloads through a ByteBuf and runs their handlers.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                               IPayloadHandler<T> clientHandler, IPayloadHandler<T> serverHandler) {
        @SuppressWarnings("unchecked")
        void encode(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
            codec.encode(buf, (T) payload);
        }

        @SuppressWarnings("unchecked")
        void handle(CustomPacketPayload payload, boolean onClient, IPayloadContext context) {
            (onClient ? clientHandler : serverHandler).handle((T) payload, context);
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException | Error e) {
                return CompletableFuture.failedFuture(e);
            }
        }
    }

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    /**
     * Where PacketDistributor.sendToServer hands payloads: the host points it at its client's server player,
     * e.g. {@code payload -> NetworkRegistry.handleServerbound(player, payload)}. By default they are dropped.
     */
    public static Consumer<CustomPacketPayload> clientToServer = payload -> {};

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                         IPayloadHandler<T> clientHandler, IPayloadHandler<T> serverHandler) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration<>(codec, clientHandler, serverHandler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /** Forgets every registration, for a host that fires RegisterPayloadHandlersEvent again in the same JVM. */
    public static void clear() {
        PAYLOADS.clear();
    }

    private static Registration<?> registration(ResourceLocation id, boolean toClient) {
        Registration<?> registration = PAYLOADS.get(id);
        if (registration == null) throw new IllegalArgumentException("Unknown payload type " + id);
        if ((toClient ? registration.clientHandler() : registration.serverHandler()) == null) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered to go to the " + (toClient ? "client" : "server"));
        }
        return registration;
    }

    /**
     * Writes the payload's type id and its codec's bytes into a fresh buffer, then reads the buffer back as the other
     * side would and returns the decoded copy. Fails for a payload not registered for that direction, and when the
     * decoder leaves bytes unread.
     */
    public static CustomPacketPayload transfer(CustomPacketPayload payload, boolean toClient, RegistryAccess registryAccess) {
        ResourceLocation id = payload.type().id();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        try {
            buf.writeUtf(id.toString());
            registration(id, toClient).encode(buf, payload);
            ResourceLocation readId = ResourceLocation.parse(buf.readUtf());
            CustomPacketPayload copy = registration(readId, toClient).codec().decode(buf);
            if (buf.isReadable()) {
                throw new DecoderException("Payload " + readId + " left " + buf.readableBytes() + " bytes unread");
            }
            return copy;
        } finally {
            buf.release();
        }
    }

    /** Server-bound payloads sent while the server still handles one wait until it is done, as on a real connection. */
    private static final java.util.ArrayDeque<Runnable> SERVERBOUND_WAITING = new java.util.ArrayDeque<>();
    private static boolean handlingServerbound;

    /** A payload from the client of the given player: through the codec, then to its server-bound handler. */
    public static void handleServerbound(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = transfer(payload, false, player.level().registryAccess());
        SERVERBOUND_WAITING.add(() -> registration(copy.type().id(), false).handle(copy, false, new Context(player)));
        if (handlingServerbound) return;
        handlingServerbound = true;
        try {
            while (!SERVERBOUND_WAITING.isEmpty()) SERVERBOUND_WAITING.poll().run();
        } finally {
            handlingServerbound = false;
            SERVERBOUND_WAITING.clear();
        }
    }

    /** A payload that reached a client (already decoded there): runs its client-bound handler for that client's player. */
    public static void handleClientbound(CustomPacketPayload payload, Player player) {
        registration(payload.type().id(), true).handle(payload, true, new Context(player));
    }
}
