/*
 * Registers the /party command tree and turns each subcommand into a call on PartyManager. Most
 * subcommands go through run, which resolves the calling player and checks PartyManager.allow. It
 * then applies the action and reports any returned Component as a command failure, while an empty
 * Optional means success. Kick and promote first turn a typed name into a member UUID via byName.
 * The bare /party and /party list skip that gate and print chat lines straight from Party state or
 * the open-parties list.
 */
package net.dorrarex.soulleveling.party;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.network.s2c.OpenPartiesPayload;

/** {@code /party} command tree. All handlers funnel through {@link PartyManager}. */
public final class PartyCommands {

	/**
	 * Holds only static members; the private constructor keeps the class from being instantiated.
	 */
	private PartyCommands() {
	}

	/**
	 * Builds the whole tree on the event's dispatcher in one register call, so every subcommand
	 * hangs off the single party literal.
	 */
	public static void register(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

		// A bare create uses the configured maximum party size and a closed party, and a size with
		// no open or closed suffix is also closed. Accept and decline without a leader pass an
		// empty name and leave its handling to PartyManager. Ready works as a toggle: it passes
		// the negation of the caller's current flag, or true when the caller has no party, so that
		// case still reaches PartyManager.setReady. Size arguments are rejected below 1 at parse
		// time.
		dispatcher.register(Commands.literal("party")
				.executes(ctx -> status(ctx.getSource().getPlayerOrException()))
				.then(Commands.literal("create")
						.executes(ctx -> run(ctx, p -> PartyManager.create(p,
								SoulLevelConfig.MAX_PARTY_SIZE.get(), false)))
						.then(Commands.argument("size", IntegerArgumentType.integer(1))
								.executes(ctx -> run(ctx, p -> PartyManager.create(p,
										IntegerArgumentType.getInteger(ctx, "size"), false)))
								.then(Commands.literal("open")
										.executes(ctx -> run(ctx, p -> PartyManager.create(p,
												IntegerArgumentType.getInteger(ctx, "size"), true))))
								.then(Commands.literal("closed")
										.executes(ctx -> run(ctx, p -> PartyManager.create(p,
												IntegerArgumentType.getInteger(ctx, "size"), false))))))
				.then(Commands.literal("invite")
						.then(Commands.argument("player", StringArgumentType.word())
								.suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
										ctx.getSource().getOnlinePlayerNames(), builder))
								.executes(ctx -> run(ctx, p -> PartyManager.invite(p,
										StringArgumentType.getString(ctx, "player"))))))
				.then(Commands.literal("accept")
						.executes(ctx -> run(ctx, p -> PartyManager.accept(p, "")))
						.then(Commands.argument("leader", StringArgumentType.word())
								.executes(ctx -> run(ctx, p -> PartyManager.accept(p,
										StringArgumentType.getString(ctx, "leader"))))))
				.then(Commands.literal("decline")
						.executes(ctx -> run(ctx, p -> PartyManager.decline(p, "")))
						.then(Commands.argument("leader", StringArgumentType.word())
								.executes(ctx -> run(ctx, p -> PartyManager.decline(p,
										StringArgumentType.getString(ctx, "leader"))))))
				.then(Commands.literal("join")
						.then(Commands.argument("leader", StringArgumentType.word())
								.executes(ctx -> run(ctx, p -> PartyManager.joinByLeader(p,
										StringArgumentType.getString(ctx, "leader"))))))
				.then(Commands.literal("leave")
						.executes(ctx -> run(ctx, PartyManager::leave)))
				.then(Commands.literal("kick")
						.then(Commands.argument("player", StringArgumentType.word())
								.executes(ctx -> run(ctx, p -> byName(p,
										StringArgumentType.getString(ctx, "player"),
										t -> PartyManager.kick(p, t))))))
				.then(Commands.literal("promote")
						.then(Commands.argument("player", StringArgumentType.word())
								.executes(ctx -> run(ctx, p -> byName(p,
										StringArgumentType.getString(ctx, "player"),
										t -> PartyManager.promote(p, t))))))
				.then(Commands.literal("size")
						.then(Commands.argument("size", IntegerArgumentType.integer(1))
								.executes(ctx -> run(ctx, p -> PartyManager.setSize(p,
										IntegerArgumentType.getInteger(ctx, "size"))))))
				.then(Commands.literal("open")
						.executes(ctx -> run(ctx, p -> PartyManager.setOpen(p, true))))
				.then(Commands.literal("close")
						.executes(ctx -> run(ctx, p -> PartyManager.setOpen(p, false))))
				.then(Commands.literal("ready")
						.executes(ctx -> run(ctx, p -> PartyManager.setReady(p,
								PartyManager.of(p).map(party -> !party.isReady(p.getUUID())).orElse(true)))))
				.then(Commands.literal("start")
						.executes(ctx -> run(ctx, PartyManager::forceStart)))
				.then(Commands.literal("watchers")
						.then(Commands.literal("open")
								.executes(ctx -> run(ctx, p -> PartyManager.setWatchable(p, true))))
						.then(Commands.literal("closed")
								.executes(ctx -> run(ctx, p -> PartyManager.setWatchable(p, false)))))
				.then(Commands.literal("list")
						.executes(ctx -> list(ctx.getSource().getPlayerOrException()))));
	}

	/**
	 * Returns the Brigadier result: 1 when the action succeeds, and 0 when the gate refuses or the
	 * action returns a failure message. getPlayerOrException throws CommandSyntaxException for
	 * sources that are not players, such as the console, so every wrapped subcommand is
	 * player-only.
	 */
	private static int run(CommandContext<CommandSourceStack> ctx,
			Function<ServerPlayer, Optional<Component>> action) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().getPlayerOrException();
		// A refused gate returns 0 here without running the action and without sending a failure
		// from this method.
		if (!PartyManager.allow(player)) return 0;
		Optional<Component> failure = action.apply(player);
		// A present Optional is the failure text, which is shown to the source through
		// sendFailure.
		if (failure.isPresent()) {
			ctx.getSource().sendFailure(failure.get());
			return 0;
		}
		return 1;
	}

	/**
	 * Resolves the name to a UUID among the actor's party members before the action runs, so kick
	 * and promote receive the id that memberByName found. An unknown or non-member name becomes
	 * the not_member message carrying the typed name.
	 */
	private static Optional<Component> byName(ServerPlayer actor, String name,
			Function<UUID, Optional<Component>> action) {
		Optional<UUID> target = PartyManager.memberByName(actor, name);
		return target.isPresent() ? action.apply(target.get())
				: Optional.of(Component.translatable("message.soulleveling.party.not_member", name));
	}

	/**
	 * Prints the caller's party to chat. It sends a gold header with size, target and open or
	 * closed, then a gray watchers line, then one bullet per member in party order. Returns 0
	 * after the none message when the caller has no party.
	 */
	private static int status(ServerPlayer player) {
		Optional<Party> own = PartyManager.of(player);
		if (own.isEmpty()) {
			player.sendSystemMessage(Component.translatable("message.soulleveling.party.status.none"));
			return 0;
		}
		Party party = own.get();
		player.sendSystemMessage(Component.translatable("message.soulleveling.party.status", party.size(),
				party.targetSize(), Component.translatable(party.isOpen()
						? "message.soulleveling.party.status.open" : "message.soulleveling.party.status.closed"))
				.withStyle(ChatFormatting.GOLD));
		player.sendSystemMessage(Component.translatable(party.isWatchable()
				? "message.soulleveling.party.status.watchers_open"
				: "message.soulleveling.party.status.watchers_closed")
				.withStyle(ChatFormatting.GRAY));
		for (UUID memberId : party.members()) {
			// Members are looked up among online players. A member who is offline has no
			// ServerPlayer and shows as a question mark.
			ServerPlayer member = player.server.getPlayerList().getPlayer(memberId);
			MutableComponent line = Component.literal(" \u2022 ")
					.append(member == null ? Component.literal("?") : member.getDisplayName());
			if (party.isLeader(memberId)) {
				line.append(Component.translatable("message.soulleveling.party.status.leader")
						.withStyle(ChatFormatting.GOLD));
			}
			// The ready flag picks both the text and the colour, so ready members show green and
			// unready members show gray.
			line.append(Component.translatable(party.isReady(memberId)
							? "message.soulleveling.party.status.ready"
							: "message.soulleveling.party.status.not_ready")
					.withStyle(party.isReady(memberId) ? ChatFormatting.GREEN : ChatFormatting.GRAY));
			player.sendSystemMessage(line);
		}
		return 1;
	}

	/**
	 * Lists open parties one chat line each, with leader name, seats taken and target size.
	 */
	private static int list(ServerPlayer player) {
		List<OpenPartiesPayload.Entry> parties = PartyManager.openParties(player);
		if (parties.isEmpty()) {
			player.sendSystemMessage(Component.translatable("message.soulleveling.party.list.empty"));
			return 0;
		}
		for (OpenPartiesPayload.Entry entry : parties) {
			player.sendSystemMessage(Component.translatable("message.soulleveling.party.list.entry",
					entry.leaderName(), entry.size(), entry.targetSize()));
		}
		// The result is the entry count, so three parties give 3; an empty list returns 0 after
		// the empty message.
		return parties.size();
	}
}
