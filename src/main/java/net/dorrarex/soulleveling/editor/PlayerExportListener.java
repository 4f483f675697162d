package net.dorrarex.soulleveling.editor;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.network.s2c.EditorExportPayload;

/**
 * Streams export progress to the exporting admin's client, throttled so a fast
 * export does not flood the connection. The terminal event always goes out
 * regardless of the throttle, carries the run's summary, and clears the
 * session's export flag.
 */
final class PlayerExportListener implements ExportListener {
    private static final long SEND_INTERVAL_MS = 250L;

    private final MinecraftServer server;
    private final UUID owner;
    private final ResourceLocation mapId;
    /**
     * Starts at 0 and lastStage starts at null, so the first progress event is always sent.
     */
    private long lastSent;
    private Stage lastStage;

    PlayerExportListener(MinecraftServer server, UUID owner, ResourceLocation mapId) {
        this.server = server;
        this.owner = owner;
        this.mapId = mapId;
    }

    @Override
    public void stage(Stage stage, float progress, Vec3i size) {
        long now = System.currentTimeMillis();
        // Always send stage changes; throttle only the in-stage progress chatter.
        if (stage == lastStage && now - lastSent < SEND_INTERVAL_MS) {
            return;
        }
        lastStage = stage;
        lastSent = now;
        send(new EditorExportPayload(mapId.toString(), stage.ordinal(), progress,
                size.getX(), size.getY(), size.getZ(), 0, 0, List.of(), false));
    }

    @Override
    public void finished(ExportListener.Summary summary) {
        // The export flag is cleared even when the player is offline, so the session does not stay
        // locked in exporting.
        EditorSessions.Session session = EditorSessions.peek(owner);
        if (session != null) {
            session.setExporting(false);
        }
        Vec3i size = summary.size();
        // This event is not throttled. It reports DONE or FAILED at full progress (1.0).
        send(new EditorExportPayload(mapId.toString(),
                (summary.success() ? Stage.DONE : Stage.FAILED).ordinal(), 1.0f,
                size.getX(), size.getY(), size.getZ(),
                summary.cells(), summary.markers(), summary.problems(), summary.success()));
    }

    private void send(EditorExportPayload payload) {
        // Sends are dropped if the owner has logged out.
        ServerPlayer player = server.getPlayerList().getPlayer(owner);
        if (player != null) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
