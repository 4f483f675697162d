// Stand-in for Minecraft's SharedSuggestionProvider (not available here): what a command source offers for completion, and the prefix-matching suggest helpers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest(candidates::iterator, builder);
    }

    /** Ids: with a ':' typed the whole id must match, else its namespace (or, for minecraft ids, its path). */
    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean full = typed.indexOf(':') >= 0;
        ids.forEach(id -> {
            boolean match = full ? matchesSubStr(typed, id.toString())
                    : matchesSubStr(typed, id.getNamespace())
                            || id.getNamespace().equals(ResourceLocation.DEFAULT_NAMESPACE) && matchesSubStr(typed, id.getPath());
            if (match) builder.suggest(id.toString());
        });
        return builder.buildFuture();
    }

    /** True if the candidate starts with the typed text, or one of its words after a '_', '.', '/' or ':' does. */
    static boolean matchesSubStr(String typed, String candidate) {
        if (candidate.startsWith(typed)) return true;
        for (int i = 0; i < candidate.length(); i++) {
            char c = candidate.charAt(i);
            if ((c == '_' || c == '.' || c == '/' || c == ':') && candidate.startsWith(typed, i + 1)) return true;
        }
        return false;
    }
}
