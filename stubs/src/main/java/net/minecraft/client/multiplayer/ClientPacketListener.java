// Stand-in for Minecraft's ClientPacketListener (not available here): the client's connection: the tab list of online players and the level.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private ClientLevel level;

    /** Adds a player to the tab list (the host calls this as players log in). */
    public PlayerInfo addPlayer(GameProfile profile) { return players.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile)); }
    public void removePlayer(UUID id) { players.remove(id); }

    /**
     * A copy here; the game returns a live view of its map.
     */
    public Collection<PlayerInfo> getOnlinePlayers() { return List.copyOf(players.values()); }
    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : players.values()) if (info.getProfile().getName().equals(name)) return info;
        return null;
    }

    public ClientLevel getLevel() { return level; }
    public void setLevel(ClientLevel level) { this.level = level; }
}
