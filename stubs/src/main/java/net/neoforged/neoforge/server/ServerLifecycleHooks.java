// Stand-in for NeoForge's ServerLifecycleHooks (not available here): the running server, set by the host.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Called by the host when a server starts (the server) and after it stops (null). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
