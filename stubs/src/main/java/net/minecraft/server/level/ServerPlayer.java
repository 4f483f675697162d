// Stand-in for Minecraft's ServerPlayer (not available here): a player on the integrated server: game mode, camera, messages, travel and its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public ServerGamePacketListenerImpl connection;
    private Entity camera = this;
    private boolean disconnected;
    /** What the player has been told since the host last read it: chat and system lines, and the action bar. */
    private final List<Message> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    // --- game mode ---

    public boolean setGameMode(GameType mode) {
        // No game mode change event is posted here, while the game's method under NeoForge posts
        // one that a listener may cancel or use to replace the mode.
        if (mode == gameMode.getGameModeForPlayer()) return false;
        gameMode.set(mode);
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().invulnerable = getAbilities().mayfly;
        // Leaving spectator does not reset the camera here, while the game's method sets the
        // camera back to the player for any mode but spectator.
        if (mode == GameType.SPECTATOR) stopRiding();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    @Override
    protected int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    // --- camera ---

    public Entity getCamera() {
        return camera;
    }

    public void setCamera(Entity entity) {
        Entity previous = camera;
        this.camera = entity == null ? this : entity;
        // Only the camera packet is sent here; the game's method also teleports the player to the
        // new camera's position.
        if (previous != camera) connection.send(new net.minecraft.network.protocol.game.ClientboundSetCameraPacket(camera));
    }

    // --- messages ---

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(new Message(message, false));
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    /** Takes what the player has been told since the last call. */
    public List<Message> drainMessages() {
        List<Message> taken = List.copyOf(messages);
        messages.clear();
        return taken;
    }

    /**
     * Plays nothing, while the game's method sends the sound to this player's client.
     */
    @Override
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // --- travel ---

    /** Moves the player, to another level through NeoForge's travel event, which may cancel it, and then its change event. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot,
            float xRot) {
        ServerLevel from = serverLevel();
        if (target != from) {
            if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, target.dimension())).isCanceled()) return false;
            stopRiding();
            from.removePlayer(this);
            setLevel(target);
            target.addPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
        if (target != from) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        return true;
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        teleportTo(target, x, y, z, Set.of(), yRot, xRot);
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    /** One line the player was told. */
    public record Message(Component text, boolean actionBar) {
    }
}
