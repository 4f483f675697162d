// Stand-in for Minecraft's EntityArgument (not available here): a single-player argument (name, UUID, @s, @p, @r) with the game's errors and suggestions.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = simple("No player was found");
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            simple("Only one player is allowed, but the provided selector allows more than one");
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = simple("Selector not allowed");
    private static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = simple("Invalid name or UUID");
    private static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR = simple("Missing selector type");
    private static final SimpleCommandExceptionType ERROR_OPTIONS = simple("Selector options [...] are not supported here");
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR =
            new DynamicCommandExceptionType(type -> new LiteralMessage("Unknown selector type '" + type + "'"));

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = read(reader);
        if (selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return selector;
    }

    private static EntitySelector read(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw ERROR_MISSING_SELECTOR.createWithContext(reader);
            char type = reader.read();
            if ("sprae".indexOf(type) < 0) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@" + type);
            }
            // Bracketed selector options such as distance or limit are rejected here, whereas
            // Minecraft's parser reads them and they can narrow a selector to one result.
            if (reader.canRead() && reader.peek() == '[') throw ERROR_OPTIONS.createWithContext(reader);
            return new EntitySelector(null, null, type);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String word = reader.getString().substring(start, reader.getCursor());
        try {
            return new EntitySelector(null, UUID.fromString(word), (char) 0);
        } catch (IllegalArgumentException notUuid) {
            if (word.isEmpty() || word.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            return new EntitySelector(word, null, (char) 0);
        }
    }

    /** Online player names, and for sources allowed selectors the ones this argument accepts. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (!(context.getSource() instanceof SharedSuggestionProvider source)) return Suggestions.empty();
        List<String> candidates = new ArrayList<>(source.getOnlinePlayerNames());
        if (source instanceof CommandSourceStack stack && stack.hasPermission(2)) {
            candidates.addAll(List.of("@p", "@r", "@s"));
        }
        return SharedSuggestionProvider.suggest(candidates, builder);
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }
}
