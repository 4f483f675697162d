// Stand-in for NeoForge's IPayloadContext (not available here): the receiving player of a payload, and work to run on the game thread (run at once here).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player who sent a server-bound payload, or the client's player for a client-bound one. */
    Player player();

    /** Runs the task now; the future holds its failure, if any. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
