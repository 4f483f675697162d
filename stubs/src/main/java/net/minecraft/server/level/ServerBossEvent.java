// Stand-in for Minecraft's ServerBossEvent (not available here): a boss bar and the players who see it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    /** Every bar that some player sees, in the order they were first shown (what the boss event packets tell the clients). */
    private static final Set<ServerBossEvent> SHOWN = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        SHOWN.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        if (players.isEmpty()) SHOWN.remove(this);
    }

    public void removeAllPlayers() {
        players.clear();
        SHOWN.remove(this);
    }

    /** The bars this player sees now. */
    public static java.util.List<ServerBossEvent> shownTo(ServerPlayer player) {
        return SHOWN.stream().filter(bar -> bar.players.contains(player)).toList();
    }

    public Collection<ServerPlayer> getPlayers() {
        return new ArrayList<>(players);
    }
}
