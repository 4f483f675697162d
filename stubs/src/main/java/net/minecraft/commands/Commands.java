// Stand-in for Minecraft's Commands (not available here): the server's command dispatcher, the tree builders, and running a typed command line with the game's error feedback.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.commands.GameModeCommand;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The vanilla commands the console's player needs are there before mods add theirs. */
    public Commands() {
        // Only gamemode is registered here, whereas Minecraft's constructor registers the full set
        // of vanilla commands.
        GameModeCommand.register(dispatcher);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line as typed in chat: a leading '/' is dropped. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse;
        try {
            parse = dispatcher.parse(line, source);
        } catch (RuntimeException e) { // a failing .requires check
            unexpected(source, line, e);
            return;
        }
        performCommand(parse, line);
    }

    /** Posts CommandEvent (a cancelled event stops the command), executes, and reports errors to the source in red. */
    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            CommandEvent event = NeoForge.EVENT_BUS.post(new CommandEvent(parse));
            if (event.isCanceled()) {
                if (event.getException() instanceof Exception exception) throw exception;
                if (event.getException() instanceof Error error) throw error;
                return;
            }
            dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) source.sendFailure(errorContext(e, command));
        } catch (Exception e) {
            unexpected(source, command, e);
        }
    }

    private static void unexpected(CommandSourceStack source, String command, Exception e) {
        LOGGER.error("Command exception: /{}", command, e);
        String detail = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
        source.sendFailure(Component.translatableWithFallback("command.failed", "An unexpected error occurred trying to execute that command")
                .withStyle(style -> style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(detail)))));
    }

    /** The ten characters before the error, the rest underlined, then the "<--[HERE]" marker; clicking suggests the command again. */
    private static Component errorContext(CommandSyntaxException e, String command) {
        String input = e.getInput();
        int cursor = Math.min(input.length(), e.getCursor());
        MutableComponent line = Component.empty().withStyle(ChatFormatting.GRAY)
                .withStyle(style -> style.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/" + command)));
        if (cursor > CommandSyntaxException.CONTEXT_AMOUNT) line.append("...");
        line.append(input.substring(Math.max(0, cursor - CommandSyntaxException.CONTEXT_AMOUNT), cursor));
        if (cursor < input.length()) {
            line.append(Component.literal(input.substring(cursor)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
        }
        line.append(Component.translatableWithFallback("command.context.here", "<--[HERE]")
                .withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
        return line;
    }
}
