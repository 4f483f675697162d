// Stand-in for Minecraft's ReloadCommand (not available here): reloads the selected data packs and tells the source.
package net.minecraft.server.commands;

import com.mojang.logging.LogUtils;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;

public class ReloadCommand {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void reloadPacks(Collection<String> selectedIds, CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatableWithFallback("commands.reload.success", "Reloading!"), true);
        // The catch also reports exceptions thrown before a future exists, while the game's method
        // handles only the future's failure.
        try {
            source.getServer().reloadResources(selectedIds).exceptionally(error -> {
                failed(source, error);
                return null;
            });
        } catch (RuntimeException error) {
            failed(source, error);
        }
    }

    private static void failed(CommandSourceStack source, Throwable error) {
        LOGGER.warn("Failed to execute reload", error);
        source.sendFailure(Component.translatableWithFallback("commands.reload.failure", "Reload failed; keeping old data"));
    }
}
