// Stand-in for Minecraft's EntitySelector (not available here): a parsed player name, UUID or @s/@p/@r/@a selector, resolved against the online players when the command runs.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private final String playerName;
    private final UUID uuid;
    /** The selector letter ('s', 'p', 'r', 'a', 'e'), or 0 for a name or UUID. */
    private final char selector;

    public EntitySelector(String playerName, UUID uuid, char selector) {
        this.playerName = playerName;
        this.uuid = uuid;
        this.selector = selector;
    }

    public boolean usesSelector() {
        return selector != 0;
    }

    /** At most one match for a name, a UUID, @s, @p and @r; @a and @e match many. */
    public int getMaxResults() {
        return selector == 'a' || selector == 'e' ? Integer.MAX_VALUE : 1;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return players.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
        if (source.getServer() == null) return List.of();
        var list = source.getServer().getPlayerList();
        if (playerName != null) return single(list.getPlayerByName(playerName));
        if (uuid != null) return single(list.getPlayer(uuid));
        List<ServerPlayer> all = new ArrayList<>(list.getPlayers());
        Vec3 from = source.getPosition();
        return switch (selector) {
            case 's' -> single(source.getPlayer());
            case 'p' -> all.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(from))).map(List::of).orElse(List.of());
            case 'r' -> all.isEmpty() ? List.of() : List.of(all.get(ThreadLocalRandom.current().nextInt(all.size())));
            default -> all;
        };
    }

    private static List<ServerPlayer> single(ServerPlayer player) {
        return player == null ? List.of() : List.of(player);
    }
}
