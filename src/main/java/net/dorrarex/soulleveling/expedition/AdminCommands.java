/*
 * Builds the "admin" Brigadier subtree for inspecting and repairing expedition runs, map copies
 * and stashed inventories. It has four branches: runs lists live state, stop cancels a run by id
 * prefix, rebuild queues a map copy, and stash shows or restores a player's saved inventory. Each
 * executor returns the count of affected items or 1 on success, and 0 when it fails or finds
 * nothing. All feedback uses translation keys built from PREFIX.
 */
package net.dorrarex.soulleveling.expedition;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.dorrarex.soulleveling.SoulPermissions;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.instance.InstanceManager;
import net.dorrarex.soulleveling.instance.MapInstance;

/**
 * Operator tooling for the rotation runtime: see what is live, end
 * stuck runs, force a copy rebuild, and recover stashed inventories.
 */
final class AdminCommands {
    /**
     * Each message key is this prefix plus a suffix, for example
     * "message.soulleveling.admin.runs".
     */
    private static final String PREFIX = "message.soulleveling.admin.";

    private AdminCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The requires check sits on the "admin" node, so every subcommand beneath it needs the
        // ADMIN permission. The stop argument suggests the 8-character short ids of the current
        // runs. The rebuild argument is parsed with a minimum of 0, so negative indices never
        // reach the executor.
        return Commands.literal("admin")
                .requires(source -> SoulPermissions.has(source, SoulPermissions.ADMIN))
                .then(Commands.literal("runs").executes(ctx -> runs(ctx.getSource())))
                .then(Commands.literal("stop")
                        .then(Commands.argument("run", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        ExpeditionManager.all().stream().map(AdminCommands::shortId), builder))
                                .executes(ctx -> stop(ctx.getSource(), StringArgumentType.getString(ctx, "run")))))
                .then(Commands.literal("rebuild")
                        .then(Commands.argument("copy", IntegerArgumentType.integer(0))
                                .executes(ctx -> rebuild(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "copy")))))
                .then(Commands.literal("stash")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> showStash(ctx.getSource(), EntityArgument.getPlayer(ctx, "player")))
                                .then(Commands.literal("restore")
                                        .executes(ctx -> restoreStash(ctx.getSource(), EntityArgument.getPlayer(ctx, "player"))))));
    }

    private static int runs(CommandSourceStack source) {
        // Snapshots the runs so that the count in the header and the listed rows come from the
        // same set.
        List<Expedition> runs = List.copyOf(ExpeditionManager.all());
        List<MapInstance> copies = InstanceManager.instances();
        source.sendSuccess(() -> Component.translatable(PREFIX + "runs", runs.size(), copies.size()), false);
        for (MapInstance copy : copies) {
            // The copy's state name is lower-cased, and a copy with no map assigned shows "-" in
            // place of the map id.
            source.sendSuccess(() -> Component.translatable(PREFIX + "copy",
                    copy.index(), copy.state().name().toLowerCase(Locale.ROOT),
                    copy.map() == null ? "-" : copy.map().id().toString()), false);
        }
        for (Expedition run : runs) {
            StringBuilder party = new StringBuilder();
            for (Expedition.Participant participant : run.participants()) {
                // Returns null for members who are not online, and the name then falls back to the
                // participant's UUID string.
                ServerPlayer onlineMember = run.player(participant);
                if (!party.isEmpty()) {
                    party.append(", ");
                }
                party.append(onlineMember != null
                        ? onlineMember.getGameProfile().getName()
                        : participant.id().toString());
                // Offline is checked first, so a participant who is both offline and fallen shows
                // only "(offline)".
                if (participant.isOffline()) {
                    party.append(" (offline)");
                } else if (participant.isFallen()) {
                    party.append(" (fallen)");
                }
            }
            source.sendSuccess(() -> Component.translatable(PREFIX + "run",
                    shortId(run), run.instance().index(), ExpeditionPhase.roman(run.day()),
                    Component.translatable(run.phase().translationKey()), party.toString(), run.watcherCount()), false);
        }
        // The command result is the number of runs, which is 0 when none are live.
        return runs.size();
    }

    private static int stop(CommandSourceStack source, String prefix) {
        Optional<Expedition> match = ExpeditionManager.all().stream()
                .filter(run -> run.id().toString().startsWith(prefix.toLowerCase(Locale.ROOT)))
                .findFirst();
        if (match.isEmpty()) {
            source.sendFailure(Component.translatable(PREFIX + "no_run", prefix));
            return 0;
        }
        ExpeditionManager.end(match.get(), Expedition.Outcome.CANCELLED);
        // The broadcast flag is true, so other operators see the cancellation as well.
        source.sendSuccess(() -> Component.translatable(PREFIX + "stopped", shortId(match.get())), true);
        return 1;
    }

    private static int rebuild(CommandSourceStack source, int copy) {
        // Rejects an index at or beyond the number of copies. With three copies, 3 fails here,
        // while 0 to 2 go on to rebuild.
        if (copy >= InstanceManager.instances().size()) {
            source.sendFailure(Component.translatable(PREFIX + "no_copy", copy));
            return 0;
        }
        // A false return means the copy can't be rebuilt right now, and it is reported as busy.
        if (!InstanceManager.rebuild(copy)) {
            source.sendFailure(Component.translatable(PREFIX + "copy_busy", copy));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable(PREFIX + "rebuilding", copy), true);
        return 1;
    }

    private static int showStash(CommandSourceStack source, ServerPlayer player) {
        Optional<CompoundTag> stash = player.getData(ModAttachments.EXPEDITION_STASH.get()).data();
        if (stash.isEmpty()) {
            source.sendSuccess(() -> Component.translatable(PREFIX + "stash.none", player.getDisplayName()), false);
            return 0;
        }
        CompoundTag tag = stash.get();
        // Coordinates are rounded to whole numbers, so an x of 12.6 prints as "13".
        String location = String.format(Locale.ROOT, "%s %.0f %.0f %.0f",
                tag.getString("dimension"),
                tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"));
        // Reports the number of stored inventory compounds, "+" or "-" for whether curios data
        // exists, and the saved XP level.
        source.sendSuccess(() -> Component.translatable(PREFIX + "stash",
                player.getDisplayName(), tag.getList("inventory", Tag.TAG_COMPOUND).size(),
                tag.contains("curios") ? "+" : "-", tag.getInt("xpLevel"), location), false);
        return 1;
    }

    private static int restoreStash(CommandSourceStack source, ServerPlayer player) {
        // A stash isn't restored while its owner is still in a run.
        if (ExpeditionManager.isParticipant(player)) {
            source.sendFailure(Component.translatable(PREFIX + "stash.in_run", player.getDisplayName()));
            return 0;
        }
        // PartyTransfer.returnHome performs the restore, and a false result is reported as "no
        // stash".
        if (!PartyTransfer.returnHome(player)) {
            source.sendFailure(Component.translatable(PREFIX + "stash.none", player.getDisplayName()));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable(PREFIX + "stash.restored", player.getDisplayName()), true);
        return 1;
    }

    private static String shortId(Expedition run) {
        // Takes the first 8 characters of the UUID, the part before the first hyphen. Because stop
        // matches by prefix, a suggested short id always finds its own run.
        return run.id().toString().substring(0, 8);
    }

}
