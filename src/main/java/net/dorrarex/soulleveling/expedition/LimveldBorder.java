package net.dorrarex.soulleveling.expedition;

import com.mojang.brigadier.ParseResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.dorrarex.soulleveling.SoulPermissions;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.editor.PreviewManager;
import net.dorrarex.soulleveling.instance.Limveld;

/**
 * The Limveld border, enforced in three ways:
 * <p>
 * <ol>
 *   <li>Travel events into or out of Limveld are <b>cancelled</b> unless the traveller has the
 *       border permission.</li>
 *   <li>Commands of participants and watchers are blocked before they run ({@link #onCommand})
 *       unless they are on the configured allow list.</li>
 *   <li>A periodic check sends players home who are in Limveld without belonging there.</li>
 * </ol>
 * Teleports made through {@link #teleport} mark a pass so layer 1 does not reject them.
 */
public final class LimveldBorder {

    /** Ticks between checks for players who should not be in Limveld. */
    private static final int CHECK_INTERVAL = 20;

    /**
     * Count of teleports currently in progress through this class; while above zero, travel events
     * are let through. A counter rather than a flag so nested teleports still work.
     */
    private static int passes;
    private static int ticks;

    private LimveldBorder() {
    }

    /**
     * Teleports a player while flagging the pass so border enforcement does not reject the player.
     */
    public static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z,
            float yaw, float pitch) {
        // Watchers are withdrawn before they change dimension.
        if (level != player.level()) {
            WatchManager.onLeavingDimension(player);
        }

        // The counter is raised before the teleport and lowered in finally, so an exception cannot
        // leave the border permanently open.
        passes++;
        try {
            player.teleportTo(level, x, y, z, yaw, pitch);
        } finally {
            passes--;
        }
    }

    /**
     * Cancels dimension travel into or out of Limveld for anyone lacking the border permission,
     * including non-player entities, unless a pass from this class is active.
     */
    public static void onTravel(EntityTravelToDimensionEvent event) {
        Entity entity = event.getEntity();
        // Client-side events are ignored; only the server decides whether travel is allowed.
        if (passes > 0 || entity.level().isClientSide()) {
            return;
        }

        boolean entering = event.getDimension().equals(Limveld.DIMENSION);
        boolean leaving = Limveld.is(entity.level());
        if (!entering && !leaving) {
            return;
        }

        // Non-player entities never hold the permission, so their travel across the border is
        // always cancelled.
        ServerPlayer player = entity instanceof ServerPlayer value ? value : null;
        if (player != null && SoulPermissions.has(player, SoulPermissions.BORDER)) {
            return;
        }

        event.setCanceled(true);
        if (player != null) {
            player.displayClientMessage(Component.translatable(entering
                    ? "message.soulleveling.limveld.no_entry"
                    : "message.soulleveling.limveld.no_exit"), true);
        }
    }

    /**
     * Blocks commands typed by participants or watchers unless the root command is on the allow
     * list for their role; operators at level 2 and border-permission holders are exempt.
     */
    public static void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        CommandSourceStack source = parse.getContext().getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null || source.hasPermission(2) || SoulPermissions.has(player, SoulPermissions.BORDER)) {
            return;
        }

        // Watching is checked first, so a player who is both watcher and participant gets the
        // watcher list.
        boolean watcher = WatchManager.isWatching(player);
        if (!watcher && !ExpeditionManager.isParticipant(player)) {
            return; // only participants and watchers are restricted
        }

        // The root is the first word without a leading slash, lower-cased, e.g. "/Party invite
        // Bob" gives "party".
        String input = parse.getReader().getString().trim();
        if (input.startsWith("/")) {
            input = input.substring(1);
        }
        int space = input.indexOf(' ');
        String root = (space < 0 ? input : input.substring(0, space)).toLowerCase(Locale.ROOT);

        // The list is rebuilt on every command so config changes apply without a restart.
        List<String> allowed = allowedCommands(watcher
                ? SoulLevelConfig.WATCHER_COMMANDS.get()
                : SoulLevelConfig.PARTICIPANT_COMMANDS.get());
        if (allowed.contains(root)) {
            return;
        }

        event.setCanceled(true);
        source.sendFailure(Component.translatable("message.soulleveling.expedition.command_blocked", root));
    }

    /** Normalises the configured command names for comparison. */
    private static List<String> allowedCommands(List<? extends String> configured) {
        List<String> commands = new ArrayList<>();
        for (String command : configured) {
            commands.add(command.trim().toLowerCase(Locale.ROOT));
        }
        return commands;
    }

    /**
     * Runs every server tick but only acts on every CHECK_INTERVAL-th one; at 20 that is about
     * once per second.
     */
    public static void tick(MinecraftServer server) {
        if (++ticks % CHECK_INTERVAL != 0) {
            return;
        }

        ServerLevel limveld = server.getLevel(Limveld.DIMENSION);
        if (limveld == null) {
            return;
        }

        // A copy is iterated because sending a player away removes them from the level's player
        // list.
        for (ServerPlayer player : List.copyOf(limveld.players())) {
            if (!player.isAlive() || SoulPermissions.has(player, SoulPermissions.BORDER)
                    || ExpeditionManager.isParticipant(player)
                    || WatchManager.isWatching(player)
                    || PreviewManager.isPreviewing(player.getUUID())) {
                continue;
            }

            // The removal is wrapped in a pass so the border does not cancel its own teleport.
            passes++;
            try {
                // Players with a stash go back where they came from; anyone else lands at the
                // overworld spawn.
                if (!PartyTransfer.returnHome(player)) {
                    PartyTransfer.sendToWorldSpawn(player);
                }
            } finally {
                passes--;
            }
            player.displayClientMessage(Component.translatable("message.soulleveling.limveld.not_participant"), false);
        }
    }
}
