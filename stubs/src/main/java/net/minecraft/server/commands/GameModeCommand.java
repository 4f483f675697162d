// Stand-in for Minecraft's GameModeCommand (not available here): /gamemode <mode> for operators, setting their own game mode.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("gamemode").requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (GameType mode : GameType.values()) {
            // Only the form that sets the sender's own mode exists here; the game's command also
            // takes an optional target players argument after the mode.
            command.then(Commands.literal(mode.getName()).executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                if (!player.setGameMode(mode)) return 0;
                String name = mode.getName();
                Component modeName = Component.translatableWithFallback("gameMode." + name,
                        Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode");
                context.getSource().sendSuccess(() -> Component.translatableWithFallback("commands.gamemode.success.self",
                        "Set own game mode to %s", modeName), true);
                return 1;
            }));
        }
        dispatcher.register(command);
    }
}
