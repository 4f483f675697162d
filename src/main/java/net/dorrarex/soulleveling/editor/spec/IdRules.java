package net.dorrarex.soulleveling.editor.spec;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Shared grammar for ids, paths and tags.
 */
public final class IdRules {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    /**
     * Unlike the namespace, a path may contain '/'.
     */
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");
    /**
     * Tags allow neither '.' nor '/'.
     */
    private static final Pattern TAG = Pattern.compile("[a-z0-9_-]+");

    private IdRules() {}

    /**
     * {@code namespace:path}, or a bare path (which {@link #normalizeId defaults} to
     * {@code minecraft}); at most 256 characters.
     */
    public static boolean isValidId(String id) {
        if (id == null || id.isEmpty() || id.length() > 256) {
            return false;
        }
        int colon = id.indexOf(':');
        if (colon < 0) {
            return PATH.matcher(id).matches();
        }
        // The colon must have text on both sides; ":a" and "a:" fail, and any second colon fails
        // the path pattern.
        return colon > 0 && colon < id.length() - 1
                && NAMESPACE.matcher(id.substring(0, colon)).matches()
                && PATH.matcher(id.substring(colon + 1)).matches();
    }

    /** A bare id means {@code minecraft:}, as everywhere else in datapacks. */
    public static String normalizeId(String id) {
        String value = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        // Null or blank input gives an empty result, never "minecraft:".
        return value.indexOf(':') < 0 && !value.isEmpty() ? "minecraft:" + value : value;
    }

    /**
     * A safe relative path: not absolute, no trailing slash, and no empty, {@code .} or
     * {@code ..} segments.
     */
    public static boolean isSafePath(String path) {
        if (path == null || path.isEmpty() || path.startsWith("/") || path.endsWith("/")) {
            return false;
        }
        // A limit of -1 keeps empty trailing segments, so "a//b" is caught as having an empty
        // segment.
        for (String segment : path.split("/", -1)) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /** Does {@code id} have an explicit namespace and a safe path. */
    public static boolean isWritableId(String id) {
        // Requires a real colon, so bare ids that would default to minecraft are refused.
        return isValidId(id) && id.indexOf(':') > 0 && isSafePath(id.substring(id.indexOf(':') + 1));
    }

    public static boolean isValidTag(String tag) {
        return tag != null && TAG.matcher(tag).matches();
    }
}
