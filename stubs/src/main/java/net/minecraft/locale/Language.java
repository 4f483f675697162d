// Stand-in for Minecraft's Language (not available here): the en_us translations of every assets/*/lang/en_us.json on the class path, vanilla names read from their ids.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            Map<String, String> entries = new HashMap<>();
            try {
                // The game's default Language holds only its own en_us. This stub merges every
                // namespace's en_us.json under directory class-path roots; jar roots are skipped.
                Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (!root.getProtocol().equals("file")) continue;
                    try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI()))) {
                        for (Path file : namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                    entries.put(entry.getKey(), entry.getValue().getAsString());
                                }
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Could not read the language files", e);
            }
            instance = new Language(entries);
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) {
        String found = entries.get(key);
        // When the fallback is the key itself, this stub turns a vanilla key into words, e.g.
        // item.minecraft.diamond_sword gives "Diamond Sword". The game returns the key.
        return found != null ? found : fallback.equals(key) ? vanillaName(key).orElse(fallback) : fallback;
    }

    /** Minecraft's own en_us is not here: a vanilla entity, item, block or effect key reads as its id in words. */
    private static java.util.Optional<String> vanillaName(String key) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?:entity|item|block|effect)\\.minecraft\\.([a-z0-9_]+)").matcher(key);
        if (!matcher.matches()) return java.util.Optional.empty();
        StringBuilder name = new StringBuilder();
        for (String word : matcher.group(1).split("_")) {
            if (word.isEmpty()) continue;
            boolean small = name.length() > 0 && java.util.Set.of("of", "and", "the", "on", "in", "with").contains(word);
            name.append(name.length() > 0 ? " " : "").append(small ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return java.util.Optional.of(name.toString());
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }
}
