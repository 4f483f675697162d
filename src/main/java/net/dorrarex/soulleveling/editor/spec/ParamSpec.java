package net.dorrarex.soulleveling.editor.spec;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * One editable parameter of a marker type, declared once.
 *
 * <p>A parameter applies only to the groups in {@link #groups}.
 */
public record ParamSpec(
        String key,
        Kind kind,
        Source source,
        List<String> options,
        boolean required,
        String defaultValue,
        Set<MarkerGroup> groups,
        String exclusiveWith,
        int limit
) {
    public enum Kind {
        CHOICE,
        TAGS,
        ID,
        RANGE
    }

    /** Where a parameter's choices come from. */
    public enum Source {
        NONE,
        LOCATION_TAGS,
        BOSS_TAGS,
        POOLS,
        BOSSES,
        LOOT_TABLES,
        CONTAINER_BLOCKS,
        SHOPS
    }

    /** The default limit of a parameter, unless lowered or raised with {@link #upTo}. */
    public static final int COUNT_LIMIT = 64;

    public ParamSpec {
        // Copies fix the lists at construction, so the with-style methods below share them without
        // risk of later change.
        options = List.copyOf(options);
        groups = Set.copyOf(groups);
    }

    // each factory applies to every group; specs narrow it with only()

    /** A closed choice (size, facing, camp). */
    public static ParamSpec choice(String key, List<String> options) {
        // All factories start with COUNT_LIMIT and every group, so a spec that needs narrowing
        // must chain only() or upTo().
        return new ParamSpec(key, Kind.CHOICE, Source.NONE, options, false, null, EnumSet.allOf(MarkerGroup.class), null, ParamSpec.COUNT_LIMIT);
    }

    /** A tag list whose choices come from the given source. */
    public static ParamSpec tags(String key, Source source) {
        return new ParamSpec(key, Kind.TAGS, source, List.of(), false, null, EnumSet.allOf(MarkerGroup.class), null, ParamSpec.COUNT_LIMIT);
    }

    public static ParamSpec id(String key, Source source) {
        return new ParamSpec(key, Kind.ID, source, List.of(), false, null, EnumSet.allOf(MarkerGroup.class), null, ParamSpec.COUNT_LIMIT);
    }

    /** A count or "min-max" with the given default value. */
    public static ParamSpec range(String key, String defaultValue) {
        return new ParamSpec(key, Kind.RANGE, Source.NONE, List.of(), false, defaultValue, EnumSet.allOf(MarkerGroup.class), null, ParamSpec.COUNT_LIMIT);
    }

    public ParamSpec asRequired() {
        // Each modifier returns a new spec with one field changed, so they chain in any order.
        return new ParamSpec(key, kind, source, options, true, defaultValue, groups, exclusiveWith, limit);
    }

    /** The value used when none was typed. */
    public ParamSpec withDefault(String value) {
        return new ParamSpec(key, kind, source, options, required, value, groups, exclusiveWith, limit);
    }

    /** For group-specific parameters (grace when). */
    public ParamSpec only(MarkerGroup group) {
        return new ParamSpec(key, kind, source, options, required, defaultValue, EnumSet.of(group), exclusiveWith, limit);
    }

    /** Parameters that cannot both be set ("boss id=x tags=foo" leaves undecided which one was meant). */
    public ParamSpec exclusive(String other) {
        // Holds a single key; calling it twice keeps only the last partner.
        return new ParamSpec(key, kind, source, options, required, defaultValue, groups, other, limit);
    }

    /** The highest value the parameter may carry (zone radius, max, days, respawn). */
    public ParamSpec upTo(int max) {
        // Replaces COUNT_LIMIT, so the cap can go either up or down, e.g. zone respawn to 600.
        return new ParamSpec(key, kind, source, options, required, defaultValue, groups, exclusiveWith, max);
    }

    public boolean appliesTo(MarkerGroup group) {
        return groups.contains(group);
    }
}
