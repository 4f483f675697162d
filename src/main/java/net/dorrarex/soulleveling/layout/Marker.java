package net.dorrarex.soulleveling.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A parsed layout marker label: a type followed by whitespace-separated
 * {@code key=value} params. The type and the keys are lowercased; values are
 * kept as raw strings, and their interpretation (ranges, list splitting)
 * lives in the helper methods.
 */
public record Marker(String type, Map<String, String> params) {

    public Marker {
        // Map.copyOf keeps the record immutable but throws on a null key or value, so callers must
        // not pass nulls.
        params = Map.copyOf(params);
    }

    /** One param with its lowercased key; {@code bare} marks a token written without {@code =}, read as {@code true}. */
    public record Param(String key, String value, boolean bare) {
    }

    /** Order-preserving parse result. */
    public record Parsed(String type, List<Param> params) {

        public Parsed {
            // List.copyOf makes the ordered params immutable, and duplicate keys stay in source
            // order here.
            params = List.copyOf(params);
        }
    }

    /**
     * Parses a label into a marker; a later param with the same key
     * overwrites an earlier one.
     */
    public static Optional<Marker> parse(String label) {
        // Later params win because put replaces the value. The LinkedHashMap order is lost anyway
        // once the compact constructor calls Map.copyOf.
        return parseOrdered(label).map(parsed -> {
            Map<String, String> params = new LinkedHashMap<>();
            for (Param param : parsed.params()) {
                params.put(param.key(), param.value());
            }
            return new Marker(parsed.type(), params);
        });
    }

    /**
     * Order-preserving parse. Empty for {@code null}, a blank label, a first
     * token containing {@code =}, or a param with an empty key. Param tokens
     * are split at the first {@code =} sign: {@code graces=A=B} is
     * key {@code graces} = {@code A=B}.
     */
    public static Optional<Parsed> parseOrdered(String label) {
        if (label == null) {
            return Optional.empty();
        }
        // Only spaces are treated as separators, so tabs stay inside a token. A label of only
        // spaces trims to "" and splits to one empty token, which the next check rejects.
        String[] tokens = label.trim().split(" +");
        if (tokens.length == 0 || tokens[0].isEmpty() || tokens[0].contains("=")) {
            return Optional.empty();
        }
        List<Param> params = new ArrayList<>();
        // The first token is the type and is skipped here; a label with no params yields an empty
        // list.
        for (String token : Arrays.copyOfRange(tokens, 1, tokens.length)) {
            int eq = token.indexOf('=');
            if (eq < 0) {
                // A bare token such as "boss" becomes boss=true, so param("boss") reads it like an
                // explicit true.
                params.add(new Param(token.toLowerCase(Locale.ROOT), "true", true));
                continue;
            }
            if (eq == 0) {
                // A param with an empty key invalidates the whole label.
                return Optional.empty();
            }
            // The key is lowercased but the value keeps its case; "Size=Large" gives key size,
            // value "Large".
            params.add(new Param(token.substring(0, eq).toLowerCase(Locale.ROOT),
                    token.substring(eq + 1), false));
        }
        return Optional.of(new Parsed(tokens[0].toLowerCase(Locale.ROOT), params));
    }

    /** Parameter value, or {@code fallback} when absent or empty. */
    public String param(String key, String fallback) {
        String value = params.get(key);
        // An explicit empty value such as "size=" counts as absent and yields the fallback.
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** Present-and-non-empty parameter value. */
    public Optional<String> param(String key) {
        return Optional.ofNullable(params.get(key)).filter(v -> !v.isEmpty());
    }

    /** The tags split from the comma separated {@code tags} param. */
    public Set<String> tags() {
        return splitList(params.get("tags"));
    }

    /** Range parameter with a fallback. */
    public IntRange range(String key, IntRange fallback) {
        // An absent key passes null to IntRange.parse, which must therefore handle null and fall
        // through to the fallback.
        return IntRange.parse(params.get(key)).orElse(fallback);
    }

    /** Shared list splitter: comma separated, trimmed, lowercased, empties dropped. */
    public static Set<String> splitList(String raw) {
        Set<String> values = new LinkedHashSet<>();
        if (raw == null) {
            return values;
        }
        // For " A, ,b,a" this gives {a, b}: empties are dropped and case-insensitive duplicates
        // collapse, keeping first-seen order.
        for (String part : raw.split(",")) {
            String trimmed = part.trim().toLowerCase(Locale.ROOT);
            if (!trimmed.isEmpty()) {
                values.add(trimmed);
            }
        }
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type);
        // Bare params print as key=true, so the output may not match the input label text.
        params.forEach((key, value) ->
                sb.append(' ').append(key).append('=').append(value));
        return sb.toString();
    }
}
