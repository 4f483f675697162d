// Stand-in for Minecraft's BlockPosArgument (not available here): a block position argument "x y z" (absolute or '~'-relative), suggesting "~ ~ ~".
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // A leading '^' fails in parseInt here, whereas Minecraft's argument parses it as local
        // coordinates relative to the source's facing.
        return WorldCoordinates.parseInt(reader);
    }

    /** Fills the coordinates not typed yet with '~': "" gives "~", "~ ~", "~ ~ ~"; "5 " gives "5 ~", "5 ~ ~". */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        String typed = builder.getRemaining();
        if (!typed.isEmpty() && !typed.endsWith(" ")) return Suggestions.empty();
        int given = typed.isBlank() ? 0 : typed.trim().split(" +").length;
        StringBuilder text = new StringBuilder(typed);
        for (int i = given; i < 3; i++) {
            text.append(i == given ? "~" : " ~");
            builder.suggest(text.toString());
        }
        return builder.buildFuture();
    }
}
