/*
 * Checks a map definition against the loaded content and records problems and info lines in a
 * ValidationReport. Each static entry point builds a fresh validator, calls run once and returns
 * that validator's report, either as is or as chat components. run works in a fixed order: a
 * summary header, a tally of the map's marker types, checks on the plan points from the planner
 * input, config-wide boss role and kit checks, then every location's structure templates, and
 * finally every pool entry's and boss's entity id. Problems carry the index of their map marker,
 * or -1 when they belong to no map marker.
 */
package net.dorrarex.soulleveling.editor;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.content.LocationDef;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.layout.PlannerInput;
import net.dorrarex.soulleveling.run.LocationPlacer;

/**
 * Checks a map's markers against the loaded content. Nothing here changes
 * state; it reads the plan input a real generation would get, so it answers
 * "would this run place correctly?".
 */
final class MapValidator {
    /**
     * Marker types a map may hold; any other type counted in run is reported as unknown.
     * Template-only types such as "boss" and "anchor" are not in this set, so a map marker of
     * those types is flagged.
     */
    private static final Set<String> MAP_MARKERS = Set.of("slot", "grace", "arena", "nightlord",
            "spawn", "field_boss", "enemy", "zone", "loot", "altar");

    private final ValidationReport report;

    private MapValidator(ResourceLocation mapId) {
        this.report = new ValidationReport(mapId);
    }

    /** The report as chat lines. */
    static List<Component> validate(ServerLevel level, SoulContent content, MapDef map) {
        return report(level, content, map).toComponents();
    }

    /**
     * A new validator per call, so the report never carries lines from an earlier validation.
     */
    static ValidationReport report(ServerLevel level, SoulContent content, MapDef map) {
        MapValidator validator = new MapValidator(map.id());
        validator.run(level, content, map);
        return validator.report;
    }

    private void run(ServerLevel level, SoulContent content, MapDef map) {
        // Size is shown as X×Y×Z; a demo map shows "demo" where other maps show their cell key
        // count, e.g. "48×32×48" and "3".
        report.info(ValidationReport.Category.SUMMARY, "message.soulleveling.validate.header",
                map.id().toString(),
                map.size().getX() + "\u00d7" + map.size().getY() + "\u00d7" + map.size().getZ(),
                map.demo() ? "demo" : Integer.toString(map.cellKeys().size()));

        // Markers in the map.
        Map<String, Integer> counted = new TreeMap<>();
        // An index loop because problems are tied to the marker's position in map.markers(), which
        // pos() also prints after "#".
        for (int index = 0; index < map.markers().size(); index++) {
            MapDef.MapMarker marker = map.markers().get(index);
            String type = marker.type();
            // A TreeMap keeps the types sorted, so the counts line reads the same on every run,
            // e.g. {arena=1, grace=2, spawn=1}; unknown types are counted too.
            counted.merge(type, 1, Integer::sum);
            if (!MAP_MARKERS.contains(type)) {
                report.problem(ValidationReport.Category.MARKERS, index,
                        "message.soulleveling.validate.unknown_marker", marker.marker().toString(), pos(index, marker));
            }
        }
        report.info(ValidationReport.Category.SUMMARY, "message.soulleveling.validate.counts", counted.toString());
        // Missing spawn, arena or grace markers are map-wide problems, so they use index -1.
        if (counted.getOrDefault("spawn", 0) == 0) {
            report.problem(ValidationReport.Category.MARKERS, -1, "message.soulleveling.validate.no_spawn");
        }
        if (counted.getOrDefault("arena", 0) == 0) {
            report.problem(ValidationReport.Category.MARKERS, -1, "message.soulleveling.validate.no_arena");
        }
        if (counted.getOrDefault("grace", 0) == 0) {
            report.problem(ValidationReport.Category.MARKERS, -1, "message.soulleveling.validate.no_grace");
        }
        // Only info, not a problem: shown when the map has no zone markers or its rules turn
        // roaming packs off.
        if (counted.getOrDefault("zone", 0) == 0 || !map.rules().roamingPacks()) {
            report.info(ValidationReport.Category.SUMMARY, "message.soulleveling.validate.no_zones");
        }

        // Location matching + generation-side references, off one plan.
        PlannerInput.Input input = content.plannerInput(map);
        // Each plan point carries the index of the marker it came from, used to fetch that marker
        // again for its text and position.
        for (PlannerInput.MapPoint point : input.points()) {
            int markerIndex = point.index();
            MapDef.MapMarker marker = map.markers().get(markerIndex);
            switch (point.type()) {
                case "slot" -> {
                    // A slot fits when any location passes both filters; an empty size or tag set
                    // on the point accepts anything, size compares case-insensitively and tags
                    // need one shared value. Example: size "large", tags {crypt} fits a location
                    // of size "LARGE" tagged {crypt, ruin}.
                    boolean fits = input.locations().stream().anyMatch(location ->
                            (point.size().isEmpty() || point.size().equalsIgnoreCase(location.size()))
                                    && (point.tags().isEmpty() || location.tags().stream().anyMatch(point.tags()::contains)));
                    if (!fits) {
                        report.problem(ValidationReport.Category.SLOTS, markerIndex,
                                "message.soulleveling.validate.empty_slot", marker.marker().toString(), pos(markerIndex, marker));
                    }
                }
                case "enemy" -> checkPool(content, marker.marker(), pos(markerIndex, marker), markerIndex);
                // Zones differ from enemy markers in that they may borrow the map's roaming pool.
                case "zone" -> checkZone(content, map, marker.marker(), pos(markerIndex, marker), markerIndex);
                case "field_boss" -> {
                    // Needs a boss with the field_boss role and, when the point has tags, at least
                    // one shared tag.
                    boolean exists = content.bosses().stream().anyMatch(boss ->
                            boss.roles().contains("field_boss") && (point.tags().isEmpty()
                                    || boss.tags().stream().anyMatch(point.tags()::contains)));
                    if (!exists) {
                        report.problem(ValidationReport.Category.FIELD_BOSSES, markerIndex,
                                "message.soulleveling.validate.no_field_boss", marker.marker().toString(), pos(markerIndex, marker));
                    }
                }
                // Spawn, grace, arena and other map-wide types only get the count checks above.
                default -> { /* map-global markers checked above */ }
            }
        }

        // Config-side requirements.
        for (String role : List.of("night_boss", "nightlord")) {
            // A missing night_boss or nightlord role is reported as info, not as a problem.
            if (content.bosses().stream().noneMatch(boss -> boss.roles().contains(role))) {
                report.info(ValidationReport.Category.CONTENT,
                        "message.soulleveling.validate.config_bosses", role);
            }
        }
        if (content.kits().isEmpty()) {
            report.info(ValidationReport.Category.CONTENT, "message.soulleveling.validate.no_kits");
        }

        // Locations, then the entity ids of pools and bosses.
        for (LocationDef location : content.locations()) {
            // Every loaded location is checked, whether or not a slot of this map could pick it.
            checkLocation(level, content, location);
        }
        for (EnemyPoolDef pool : content.pools()) {
            for (EnemyPoolDef.Entry entry : pool.entries()) {
                // The owner string names the pool so the report shows where the bad entity id
                // comes from.
                checkEntity(entry.entity(), pool.id().toString());
            }
        }
        for (BossDef boss : content.bosses()) {
            checkEntity(boss.entity(), boss.id().toString());
        }
    }

    /** Template-level checks for one location. */
    private void checkLocation(ServerLevel level, SoulContent content, LocationDef location) {
        // With no structures there is nothing to load, so the location is reported and skipped.
        if (location.structures().isEmpty()) {
            report.problem(ValidationReport.Category.LOCATIONS, -1,
                    "message.soulleveling.validate.no_structure", location.id().toString());
            return;
        }
        for (ResourceLocation structure : location.structures()) {
            // A missing template is reported and the location's next structure is still checked.
            Optional<StructureTemplate> template = ContentRegistry.template(level, structure);
            if (template.isEmpty()) {
                report.problem(ValidationReport.Category.LOCATIONS, -1,
                        "message.soulleveling.validate.missing_structure", location.id().toString(), structure.toString());
                continue;
            }
            // Filtering at the origin with default settings gives template-local positions, which
            // the where string shows next to the structure id.
            for (StructureTemplate.StructureBlockInfo info : template.get().filterBlocks(BlockPos.ZERO,
                    new StructurePlaceSettings(), Blocks.STRUCTURE_BLOCK)) {
                // Structure blocks whose NBT does not parse as a marker are skipped without a
                // report.
                Optional<Marker> marker = LocationPlacer.dataMarker(info.nbt());
                if (marker.isEmpty()) {
                    continue; // not a marker
                }
                String where = structure + " " + info.pos().toShortString();
                switch (marker.get().type()) {
                    case "enemy" -> checkPool(content, marker.get(), where, -1);
                    case "boss" -> checkBoss(content, marker.get(), where);
                    // These types name nothing in the content registries.
                    case "loot", "grace", "altar", "anchor" -> {
                        // no registry reference to verify
                    }
                    // Unknown template marker types are filed under LOCATIONS because they belong
                    // to no map marker.
                    default -> report.problem(ValidationReport.Category.LOCATIONS, -1,
                            "message.soulleveling.validate.unknown_marker", marker.get().toString(), where);
                }
            }
        }
    }

    private void checkPool(SoulContent content, Marker marker, String where, int markerIndex) {
        // A missing pool param and an unparsable id both leave this empty, and both are reported
        // as a missing pool.
        Optional<ResourceLocation> pool = marker.param("pool").map(ResourceLocation::tryParse);
        if (pool.isEmpty() || content.pool(pool.get()).isEmpty()) {
            // Map markers (index 0 or more) go under POOLS, template markers (index -1) under
            // LOCATIONS; the message shows the raw param, or "?" when it is absent.
            report.problem(markerIndex >= 0 ? ValidationReport.Category.POOLS : ValidationReport.Category.LOCATIONS,
                    markerIndex, "message.soulleveling.validate.missing_pool",
                    marker.param("pool", "?"), where);
        }
    }

    private void checkZone(SoulContent content, MapDef map, Marker marker, String where, int markerIndex) {
        // Zones without a pool param fall back to the map's roaming pool.
        Optional<ResourceLocation> fallback = map.rules().roamingPool();
        // The fallback is used only when the marker has no pool param; with neither a param nor a
        // fallback, checkPool reports the pool as "?".
        if (marker.param("pool").isEmpty() && fallback.isPresent()) {
            if (content.pool(fallback.get()).isEmpty()) {
                report.problem(ValidationReport.Category.POOLS, markerIndex,
                        "message.soulleveling.validate.missing_pool", fallback.get().toString(), where);
            }
            return;
        }
        checkPool(content, marker, where, markerIndex);
    }

    private void checkBoss(SoulContent content, Marker marker, String where) {
        // An explicit id takes precedence, and the marker's tags are then ignored.
        Optional<ResourceLocation> id = marker.param("id").map(ResourceLocation::tryParse);
        if (id.isPresent()) {
            if (content.boss(id.get()).isEmpty()) {
                report.problem(ValidationReport.Category.LOCATIONS, -1,
                        "message.soulleveling.validate.missing_boss", id.get().toString(), where);
            }
            return;
        }
        Set<String> tags = marker.tags();
        // Without an id, empty tags accept any boss, so this fails only when there are no bosses
        // or none shares a tag; boss roles are not looked at here.
        if (content.bosses().stream().noneMatch(boss -> tags.isEmpty() || boss.tags().stream().anyMatch(tags::contains))) {
            report.problem(ValidationReport.Category.LOCATIONS, -1,
                    "message.soulleveling.validate.missing_boss", "tags=" + tags, where);
        }
    }

    private void checkEntity(ResourceLocation entity, String owner) {
        // Only the key's presence in the entity type registry is checked.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(entity)) {
            report.problem(ValidationReport.Category.ENTITIES, -1,
                    "message.soulleveling.validate.unknown_entity", entity.toString(), owner);
        }
    }

    /**
     * Example: index 3 at (10, 64, -5) gives "#3 10, 64, -5".
     */
    private static String pos(int index, MapDef.MapMarker marker) {
        return "#" + index + " " + marker.pos().toShortString();
    }
}
