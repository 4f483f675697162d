/*
 * Registers every marker type's spec once, at class load, into an insertion-ordered map that the
 * lookups and the group guess then read. The static block must finish before ALL is taken, so ALL,
 * forGroup and the editor lists all follow the order of the add calls below. The hint checks in
 * MarkerHints switch on the same type constants, so a new type gets no hints until a case is added
 * there.
 */
package net.dorrarex.soulleveling.editor.spec;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The one declaration of every marker type, in declaration order. Adding a marker means adding one {@code add}
 * call here.
 */
public final class MarkerSpecs {
    // the type vocabulary
    public static final String SPAWN = "spawn";
    public static final String GRACE = "grace";
    public static final String SLOT = "slot";
    public static final String ARENA = "arena";
    public static final String NIGHTLORD = "nightlord";
    public static final String FIELD_BOSS = "field_boss";
    public static final String ENEMY = "enemy";
    public static final String ZONE = "zone";
    public static final String LOOT = "loot";
    public static final String ALTAR = "altar";
    public static final String ANCHOR = "anchor";
    public static final String BOSS = "boss";
    public static final String MERCHANT = "merchant";

    public static final List<String> SIZES = List.of("small", "medium", "large");
    // rotations are quarter-turns
    public static final List<String> ROTATIONS = List.of("0", "90", "180", "270");
    // the four horizontal directions
    public static final List<String> FACINGS = List.of("north", "east", "south", "west");
    public static final List<String> CAMP = List.of("on", "off");
    public static final List<String> GRACE_WHEN = List.of("cleared");

    public static final List<String> LOCATION_ICONS = List.of("camp", "fort", "church", "ruin", "tower", "cave",
            "castle", "merchant");

    /**
     * Keeps insertion order; re-adding an existing type replaces its spec but keeps its first
     * position.
     */
    private static final Map<String, MarkerSpec> BY_TYPE = new LinkedHashMap<>();

    static {
        add(SPAWN, EnumSet.of(MarkerGroup.MAP));
        // Grace is usable in every group, but its when parameter applies only in LOCATION, which
        // guessGroup uses to place a grace.
        add(GRACE, EnumSet.allOf(MarkerGroup.class), ParamSpec.choice("when", GRACE_WHEN).only(MarkerGroup.LOCATION));
        add(SLOT, EnumSet.of(MarkerGroup.MAP),
                ParamSpec.choice("size", SIZES),
                ParamSpec.tags("tags", ParamSpec.Source.LOCATION_TAGS),
                ParamSpec.choice("rotation", ROTATIONS));
        add(ARENA, EnumSet.of(MarkerGroup.MAP));
        add(NIGHTLORD, EnumSet.of(MarkerGroup.MAP));
        add(FIELD_BOSS, EnumSet.of(MarkerGroup.MAP),
                ParamSpec.tags("tags", ParamSpec.Source.BOSS_TAGS));
        // The pool is required here and MarkerHints also warns when the named pool is not loaded.
        add(ENEMY, EnumSet.allOf(MarkerGroup.class),
                ParamSpec.id("pool", ParamSpec.Source.POOLS).asRequired(),
                ParamSpec.range("count", "1-2"));
        add(ZONE, EnumSet.of(MarkerGroup.MAP),
                ParamSpec.id("pool", ParamSpec.Source.POOLS).asRequired(),
                ParamSpec.range("radius", "24").upTo(128),
                ParamSpec.range("max", "4").upTo(32),
                ParamSpec.range("days", "1-2").upTo(3),
                ParamSpec.range("respawn", "0").upTo(600));
        // The table is optional in the spec, yet MarkerHints warns no_table when it is missing.
        add(LOOT, EnumSet.allOf(MarkerGroup.class),
                ParamSpec.id("table", ParamSpec.Source.LOOT_TABLES),
                ParamSpec.choice("facing", FACINGS).withDefault("north"),
                ParamSpec.id("block", ParamSpec.Source.CONTAINER_BLOCKS).withDefault("minecraft:chest"));
        add(ALTAR, EnumSet.allOf(MarkerGroup.class));
        add(MERCHANT, EnumSet.allOf(MarkerGroup.class),
                ParamSpec.id("stock", ParamSpec.Source.SHOPS).asRequired(),
                ParamSpec.choice("facing", FACINGS).withDefault("south"),
                ParamSpec.choice("camp", CAMP).withDefault("on"));
        add(ANCHOR, EnumSet.of(MarkerGroup.LOCATION));
        // The id and tags parameters exclude each other; MarkerHints checks id first and falls
        // back to tag matching only when id is absent.
        add(BOSS, EnumSet.of(MarkerGroup.LOCATION),
                ParamSpec.id("id", ParamSpec.Source.BOSSES).exclusive("tags"),
                ParamSpec.tags("tags", ParamSpec.Source.BOSS_TAGS).exclusive("id"),
                ParamSpec.range("count", "1"));
    }

    /**
     * Static initializers run in textual order, so ALL must stay below the static block; above it,
     * it would be copied from an empty map.
     */
    public static final List<MarkerSpec> ALL = List.copyOf(BY_TYPE.values());

    private MarkerSpecs() {
    }

    private static void add(String type, EnumSet<MarkerGroup> groups, ParamSpec... params) {
        // List.of rejects null params, and the MarkerSpec constructor copies the groups, so later
        // edits to the EnumSet do not reach the spec.
        BY_TYPE.put(type, new MarkerSpec(type, groups, List.of(params)));
    }

    public static Optional<MarkerSpec> of(String type) {
        return Optional.ofNullable(type == null ? null : BY_TYPE.get(type));
    }

    /** Every type usable in a group, in declaration order. */
    public static List<MarkerSpec> forGroup(MarkerGroup group) {
        // Declaration order is kept, for example MAP yields spawn, grace, slot and so on, but
        // never anchor or boss.
        return ALL.stream().filter(spec -> spec.usableIn(group)).toList();
    }

    /** Whether a type exists and is usable in a group. */
    public static boolean isKnown(String type, MarkerGroup group) {
        // An unknown or null type gives false rather than an exception.
        return of(type).map(spec -> spec.usableIn(group)).orElse(false);
    }

    /**
     * The group a draft starts in. Types usable only in one group take that group; a grace with a {@code when} is a
     * location marker; everything else, and an unknown type, keeps the given group.
     */
    public static MarkerGroup guessGroup(MarkerDraft draft, MarkerGroup current) {
        Optional<MarkerSpec> spec = of(draft.type());
        if (spec.isEmpty()) {
            return current;
        }
        // A type not usable in MAP goes to LOCATION, so anchor and boss drafts always start there
        // whatever the current group is.
        if (!spec.get().usableIn(MarkerGroup.MAP)) {
            return MarkerGroup.LOCATION;
        }
        if (!spec.get().usableIn(MarkerGroup.LOCATION)) {
            // For example spawn, slot, arena, nightlord, field_boss and zone drafts start in MAP.
            return MarkerGroup.MAP;
        }
        // "when" applies only to the location group, so a grace with it set belongs there
        if (draft.type().equals(GRACE) && draft.get("when").isPresent()) {
            return MarkerGroup.LOCATION;
        }
        // Types usable in both groups, such as enemy, loot or merchant, keep the caller's group.
        return current;
    }
}
