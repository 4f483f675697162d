// Stand-in for Minecraft's PlayerList (not available here): the players online and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public List<ServerPlayer> getPlayers() {
        // A copy, while the game's method returns the live list.
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public void add(ServerPlayer player) {
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** Puts a new player object (a respawned one) in the old one's place. */
    public void replace(ServerPlayer old, ServerPlayer replacement) {
        int index = players.indexOf(old);
        if (index >= 0) players.set(index, replacement);
        else players.add(replacement);
    }

    public void op(UUID id, int level) {
        ops.put(id, level);
    }

    public int getOpLevel(UUID id) {
        return ops.getOrDefault(id, 0);
    }

    public boolean isOp(UUID id) {
        return ops.containsKey(id);
    }

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        // Only players get the message here; the game's list also sends it to the server's own
        // console.
        players.forEach(player -> player.sendSystemMessage(message, actionBar));
    }
}
