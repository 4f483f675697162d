/*
 * Holds one immutable snapshot of the loaded definitions, keyed by id: maps, locations, enemy
 * pools, bosses, kits, classes and shops, plus a version number. A Builder collects them in
 * mutable maps and build copies each one into a new snapshot, so later edits to the builder do not
 * reach it. Lookups return Optional, the class lookups hide disabled classes, pickMap and pickKit
 * draw through WeightedPicker, and plannerInput turns a map plus the location and boss catalogues
 * into layout planner input.
 */
package net.dorrarex.soulleveling.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.resources.ResourceLocation;
import net.dorrarex.soulleveling.layout.PlannerInput;
import net.dorrarex.soulleveling.layout.WeightedPicker;

/**
 * Immutable content snapshot, created through {@link Builder}.
 */
public final class SoulContent {
    /**
     * Placeholder id that definitions carry as decoded, before withId sets the real one.
     */
    public static final ResourceLocation UNSET = ResourceLocation.fromNamespaceAndPath("soulleveling", "unset");

    private final Map<ResourceLocation, MapDef> maps;
    private final Map<ResourceLocation, LocationDef> locations;
    private final Map<ResourceLocation, EnemyPoolDef> pools;
    private final Map<ResourceLocation, BossDef> bosses;
    private final Map<ResourceLocation, KitDef> kits;
    private final Map<ResourceLocation, ClassDef> classes;
    private final Map<ResourceLocation, ShopDef> shops;
    /**
     * Stored as given to Builder.build; nothing here derives or checks it.
     */
    private final int version;

    SoulContent(
            Map<ResourceLocation, MapDef> maps,
            Map<ResourceLocation, LocationDef> locations,
            Map<ResourceLocation, EnemyPoolDef> pools,
            Map<ResourceLocation, BossDef> bosses,
            Map<ResourceLocation, KitDef> kits,
            Map<ResourceLocation, ClassDef> classes,
            Map<ResourceLocation, ShopDef> shops,
            int version
    ) {
        // Map.copyOf gives unmodifiable copies with no defined iteration order and throws on null
        // keys or values.
        this.maps = Map.copyOf(maps);
        this.locations = Map.copyOf(locations);
        this.pools = Map.copyOf(pools);
        this.bosses = Map.copyOf(bosses);
        this.kits = Map.copyOf(kits);
        this.classes = Map.copyOf(classes);
        this.shops = Map.copyOf(shops);
        this.version = version;
    }

    public int version() {
        return version;
    }

    /** The shop definition with the given id, if it exists. */
    public Optional<ShopDef> shop(ResourceLocation id) {
        return Optional.ofNullable(shops.get(id));
    }

    /** Every shop definition. */
    public Collection<ShopDef> shops() {
        return shops.values();
    }

    public Collection<MapDef> maps() {
        return maps.values();
    }

    public Optional<MapDef> map(ResourceLocation id) {
        return Optional.ofNullable(maps.get(id));
    }

    public Optional<LocationDef> location(ResourceLocation id) {
        return Optional.ofNullable(locations.get(id));
    }

    public Collection<LocationDef> locations() {
        return locations.values();
    }

    public Optional<EnemyPoolDef> pool(ResourceLocation id) {
        return Optional.ofNullable(pools.get(id));
    }

    public Collection<EnemyPoolDef> pools() {
        return pools.values();
    }

    public Optional<BossDef> boss(ResourceLocation id) {
        return Optional.ofNullable(bosses.get(id));
    }

    public Collection<BossDef> bosses() {
        return bosses.values();
    }

    public Collection<KitDef> kits() {
        return kits.values();
    }

    public Optional<KitDef> kit(ResourceLocation id) {
        return Optional.ofNullable(kits.get(id));
    }

    /** Enabled classes in their configured display order. */
    public List<ClassDef> classes() {
        // Sorting by order, then by id text, gives a fixed order even when two classes share the
        // same order value.
        return classes.values().stream()
                .filter(ClassDef::enabled)
                .sorted(Comparator.comparingInt(ClassDef::order).thenComparing(def -> def.id().toString()))
                .toList();
    }

    /** Every class definition, enabled or not. */
    public Collection<ClassDef> allClasses() {
        return classes.values();
    }

    public Optional<ClassDef> playerClass(ResourceLocation id) {
        // A disabled class looks absent here, though allClasses still lists it.
        return Optional.ofNullable(classes.get(id)).filter(ClassDef::enabled);
    }

    public Optional<BossDef> boss(String id) {
        // A null or malformed id string yields empty instead of throwing, because tryParse returns
        // null on bad input.
        ResourceLocation parsed = id == null ? null : ResourceLocation.tryParse(id);
        return parsed == null ? Optional.empty() : boss(parsed);
    }

    public Optional<LocationDef> location(String id) {
        ResourceLocation parsed = id == null ? null : ResourceLocation.tryParse(id);
        return parsed == null ? Optional.empty() : location(parsed);
    }

    /**
     * Picks a map: the preferred one when valid, otherwise weighted over the
     * non-demo maps, falling back to demo maps when no real map exists.
     */
    public Optional<MapDef> pickMap(Random random, Optional<ResourceLocation> preferred) {
        // A preferred id not among the maps is ignored and the weighted pick runs instead.
        if (preferred.isPresent() && maps.containsKey(preferred.get())) {
            return preferred.map(maps::get);
        }

        List<MapDef> nonDemo = maps.values().stream().filter(map -> !map.demo()).toList();
        // When every map is a demo map, all of them are candidates; with no maps at all the pool
        // is empty.
        List<MapDef> pool = nonDemo.isEmpty() ? List.copyOf(maps.values()) : nonDemo;
        // ofNullable turns a null pick into an empty result.
        return Optional.ofNullable(WeightedPicker.pick(pool, MapDef::weight, random));
    }

    public Optional<KitDef> pickKit(Random random) {
        // Draws over every kit by weight; a null pick becomes empty.
        return Optional.ofNullable(WeightedPicker.pick(List.copyOf(kits.values()), KitDef::weight, random));
    }

    /** Resolves a map plus the content catalogues into the planner input. */
    public PlannerInput.Input plannerInput(MapDef map) {
        List<PlannerInput.Location> plannerLocations = new ArrayList<>();

        for (LocationDef location : locations.values()) {
            // Locations with no structures are left out, so the planner cannot choose one with
            // nothing to place.
            if (!location.structures().isEmpty()) {
                plannerLocations.add(new PlannerInput.Location(
                        location.id().toString(), location.size(), location.tags(),
                        location.weight(), location.maxPerRun(), location.rotate()));
            }
        }

        List<PlannerInput.Boss> plannerBosses = new ArrayList<>();

        for (BossDef boss : bosses.values()) {
            // Every boss is passed on, with its id as text plus roles, days, tags and weight.
            plannerBosses.add(new PlannerInput.Boss(boss.id().toString(), boss.roles(), boss.days(), boss.tags(), boss.weight()));
        }

        // Points and rules come from the given map, which need not be one of this snapshot's maps.
        return new PlannerInput.Input(map.plannerPoints(), plannerLocations, plannerBosses, map.rules().planner());
    }

    /** Mutable accumulator from which a snapshot is built. */
    public static final class Builder {
        /**
         * Public mutable maps; a later put with the same id replaces the earlier definition.
         */
        public final Map<ResourceLocation, MapDef> maps = new LinkedHashMap<>();
        public final Map<ResourceLocation, LocationDef> locations = new LinkedHashMap<>();
        public final Map<ResourceLocation, EnemyPoolDef> pools = new LinkedHashMap<>();
        public final Map<ResourceLocation, BossDef> bosses = new LinkedHashMap<>();
        public final Map<ResourceLocation, KitDef> kits = new LinkedHashMap<>();
        public final Map<ResourceLocation, ClassDef> classes = new LinkedHashMap<>();
        public final Map<ResourceLocation, ShopDef> shops = new LinkedHashMap<>();

        /**
         * Can be called more than once; each call copies the current contents into a new snapshot.
         */
        public SoulContent build(int version) {
            return new SoulContent(maps, locations, pools, bosses, kits, classes, shops, version);
        }
    }
}
