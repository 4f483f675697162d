package net.dorrarex.soulleveling.editor.spec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.dorrarex.soulleveling.layout.IntRange;
import net.dorrarex.soulleveling.layout.Marker;

/**
 * Editable marker — type plus params as an <b>ordered list</b>, duplicates kept. A line that
 * cannot be parsed is kept raw and composed back unchanged.
 */
public final class MarkerDraft {
    /** Longest marker text accepted without an error. */
    public static final int MAX_LENGTH = 128;

    private final List<Marker.Param> params = new ArrayList<>();
    private String type;
    private MarkerGroup group;
    /** non-null only when the line could not be parsed at all */
    private String unparsable;

    private MarkerDraft(String type, MarkerGroup group) {
        this.type = type;
        this.group = group;
    }

    public static MarkerDraft of(String type, MarkerGroup group) {
        // Leaves a null type to fail in clean, which does not accept null.
        return new MarkerDraft(clean(type).toLowerCase(Locale.ROOT), group);
    }

    /** Parse one raw marker body; text that does not parse is kept as is (trimmed). */
    public static MarkerDraft parse(String raw, MarkerGroup group) {
        Optional<Marker.Parsed> parsed = Marker.parseOrdered(raw);
        if (parsed.isEmpty()) {
            MarkerDraft draft = new MarkerDraft("", group);
            draft.unparsable = raw == null ? "" : raw.trim();
            return draft;
        }
        MarkerDraft draft = new MarkerDraft(parsed.get().type(), group);
        draft.params.addAll(parsed.get().params());
        return draft;
    }

    /** Round-trip helper: what a marker becomes once it has passed through the form untouched. */
    public static String normalize(String raw) {
        // Parsing always uses the MAP group; the group does not affect compose.
        return parse(raw, MarkerGroup.MAP).compose();
    }

    public MarkerDraft copy() {
        MarkerDraft copy = new MarkerDraft(type, group);
        // Params are shared, not copied; that is only sound while Marker.Param stays immutable.
        copy.params.addAll(params);
        copy.unparsable = unparsable;
        return copy;
    }

    public String type() {
        return type;
    }

    public MarkerGroup group() {
        return group;
    }

    public void setGroup(MarkerGroup group) {
        this.group = group;
    }

    public boolean parsable() {
        return unparsable == null;
    }

    /** Ordered, duplicates included — exactly what will be written. */
    public List<Marker.Param> params() {
        return List.copyOf(params);
    }

    public Optional<MarkerSpec> spec() {
        return MarkerSpecs.of(type);
    }

    /** Last value wins; an empty value counts as absent. */
    public Optional<String> get(String key) {
        String value = null;
        for (Marker.Param param : params) {
            if (param.key().equals(key)) {
                value = param.value();
            }
        }
        // For example, "a=1 a=" gives empty, because the last value wins.
        return Optional.ofNullable(value).filter(v -> !v.isEmpty());
    }

    /** Params the type's spec does not define (all of them when the type is unknown). */
    public List<Marker.Param> extras() {
        Optional<MarkerSpec> spec = spec();
        return params.stream()
                .filter(param -> spec.isEmpty() || spec.get().param(param.key(), group).isEmpty())
                .toList();
    }

    public Optional<Marker> toMarker() {
        return parsable() ? Marker.parse(compose()) : Optional.empty();
    }

    // ---- editing --------------------------------------------------------------------------

    /**
     * Switch the type. Params the old type defines but the new one does not are dropped; an
     * unparsable line is cleared first.
     */
    public void setType(String newType) {
        String cleaned = clean(newType).toLowerCase(Locale.ROOT);
        Optional<MarkerSpec> oldSpec = spec();
        Optional<MarkerSpec> newSpec = MarkerSpecs.of(cleaned);
        // Clearing comes first, so the removal below runs against an empty list when the line was
        // unparsable.
        if (unparsable != null) {
            unparsable = null;
            params.clear();
        }
        // Params unknown to the old spec are kept, and so are those the new spec also defines.
        params.removeIf(param -> oldSpec.isPresent()
                && oldSpec.get().param(param.key(), group).isPresent()
                && (newSpec.isEmpty() || newSpec.get().param(param.key(), group).isEmpty()));
        type = cleaned;
    }

    /**
     * Set one param. Replaces the <b>first</b> occurrence and drops later duplicates; an empty
     * value removes the key. Absent keys go in at their slot by spec order.
     */
    public void set(String key, String value) {
        String cleanKey = clean(key).toLowerCase(Locale.ROOT);
        String cleanValue = value == null ? "" : clean(value);
        if (cleanKey.isEmpty()) {
            return;
        }
        // An empty value is a removal and drops every duplicate of the key.
        if (cleanValue.isEmpty()) {
            remove(cleanKey);
            return;
        }
        int first = -1;
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).key().equals(cleanKey)) {
                first = i;
                break;
            }
        }
        Marker.Param param = new Marker.Param(cleanKey, cleanValue, false);
        if (first >= 0) {
            params.set(first, param);
            // Walks backwards so removing entries does not shift the indices still to be checked.
            for (int i = params.size() - 1; i > first; i--) {
                if (params.get(i).key().equals(cleanKey)) {
                    params.remove(i);
                }
            }
            return;
        }
        // A key that is new goes in at its slot by spec order, not simply at the end.
        params.add(insertionIndex(cleanKey), param);
    }

    public void remove(String key) {
        params.removeIf(param -> param.key().equals(key));
    }

    /**
     * Right after the last param ranked before the key, else before the first known param,
     * else at the end. Without a spec, always at the end.
     */
    private int insertionIndex(String key) {
        Optional<MarkerSpec> spec = spec();
        if (spec.isEmpty()) {
            return params.size();
        }
        int rank = spec.get().order(key, group);
        int after = -1;
        int before = -1;
        for (int i = 0; i < params.size(); i++) {
            int other = spec.get().order(params.get(i).key(), group);
            // A rank of Integer.MAX_VALUE is treated as not known to the spec, so unknown params
            // never set the before slot.
            if (other < rank) {
                after = i;
            } else if (other != Integer.MAX_VALUE && before < 0) {
                before = i;
            }
        }
        // For example, with order a, b, c and params [a, c], setting b inserts at index 1.
        return after >= 0 ? after + 1 : before >= 0 ? before : params.size();
    }

    /** The marker text: type, then params in order; an unparsable line comes back raw. */
    public String compose() {
        if (unparsable != null) {
            return unparsable;
        }
        var builder = new StringBuilder(type);
        for (Marker.Param param : params) {
            builder.append(' ').append(param.key());
            // A bare param is written as its key alone, with no '='.
            if (!param.bare()) {
                builder.append('=').append(param.value());
            }
        }
        return builder.toString();
    }

    public int length() {
        return compose().length();
    }

    // ---- validation -----------------------------------------------------------------------

    /**
     * Syntax problems: parse failure, empty type, length, unknown or misplaced type,
     * duplicate keys and per-param checks from the spec.
     */
    public List<Issue> syntaxIssues() {
        List<Issue> issues = new ArrayList<>();
        if (unparsable != null) {
            issues.add(Issue.error("unparsable"));
            // Returns early so no further checks run on an empty type.
            return issues;
        }
        if (type.isEmpty()) {
            issues.add(Issue.error("empty_type"));
            return issues;
        }
        int length = length();
        if (length > MAX_LENGTH) {
            // Length is measured on the composed text, separators included.
            issues.add(Issue.error("too_long", Integer.toString(length), Integer.toString(MAX_LENGTH)));
        }
        Optional<MarkerSpec> spec = spec();
        if (spec.isEmpty()) {
            issues.add(Issue.warning("unknown_type", type));
        } else if (!spec.get().usableIn(group)) {
            issues.add(Issue.warning(group == MarkerGroup.MAP ? "location_only" : "map_only", type));
        }
        Set<String> seen = new HashSet<>();
        for (Marker.Param param : params) {
            // Reports every repeat after the first, so a key written three times gives two
            // warnings.
            if (!seen.add(param.key())) {
                issues.add(Issue.warning("duplicate", param.key()));
            }
        }
        if (spec.isPresent()) {
            for (ParamSpec paramSpec : spec.get().params(group)) {
                checkParam(paramSpec, issues);
            }
        }
        return issues;
    }

    private void checkParam(ParamSpec param, List<Issue> issues) {
        Optional<String> value = get(param.key());
        if (value.isEmpty()) {
            if (param.required()) {
                issues.add(Issue.error("missing", param.key()));
            }
            return;
        }
        String text = value.get();
        switch (param.kind()) {
            case CHOICE -> {
                if (!param.options().contains(text.toLowerCase(Locale.ROOT))) {
                    issues.add(Issue.warning("bad_choice", param.key(), text));
                }
            }
            case RANGE -> {
                Optional<IntRange> range = IntRange.parse(text);
                // A negative minimum is an error, while a maximum over the limit is only a
                // warning.
                if (range.isEmpty() || range.get().min() < 0) {
                    issues.add(Issue.error("bad_range", param.key(), text));
                } else if (range.get().max() > param.limit()) {
                    issues.add(Issue.warning("too_big", param.key(), text, Integer.toString(param.limit())));
                }
            }
            case ID -> {
                if (!IdRules.isValidId(text)) {
                    issues.add(Issue.error("bad_id", param.key(), text));
                }
            }
            case TAGS -> {
                for (String tag : Marker.splitList(text)) {
                    if (!IdRules.isValidTag(tag)) {
                        issues.add(Issue.warning("bad_tag", tag));
                    }
                }
            }
            default -> {
                // other kinds are not checked here
            }
        }
        if (param.exclusiveWith() != null
                && param.key().compareTo(param.exclusiveWith()) < 0
                && get(param.exclusiveWith()).isPresent()) {
            issues.add(Issue.warning("exclusive", param.key(), param.exclusiveWith()));
        }
    }

    /** Strip whitespace, control characters and {@code §}: a marker is one line, no layout bytes survive. */
    private static String clean(String text) {
        var builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Whitespace is removed, not turned into a separator, so "a b" becomes "ab".
            if (!Character.isWhitespace(c) && !Character.isISOControl(c) && c != '§') {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
