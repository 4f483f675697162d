/*
 * Describes one map: its block size, base Y, the folder of its cell resources, typed markers, an
 * optional minimap and planner rules. Decoding gives the UNSET id, demo false and no cells; withId
 * and withCells return copies that fill in the id and the set of present cell keys. Cell
 * coordinates turn into a resource name through cellName and into a packed long through cellKey,
 * and parseCellName reverses a name into that same key, so a parsed name and a coordinate triple
 * meet in hasCell.
 */
package net.dorrarex.soulleveling.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.layout.PlannerInput;

/**
 * One map's definition. Cells are separate resources under {@code cells},
 * named {@code c_<X>_<Y>_<Z>} by 16-block cell coordinates; the present cells
 * are kept as a {@link Set} of long keys.
 */
public record MapDef(
        ResourceLocation id,
        Vec3i size,
        int minY,
        ResourceLocation cells,          // folder of the cell resources
        List<MapMarker> markers,
        Optional<Minimap> minimap,
        Rules rules,
        int weight,
        boolean demo,
        Set<Long> cellKeys
) {
    /**
     * size, min_y and cells are required; markers default to none, rules to Rules.DEFAULT and
     * weight to 1.
     */
    public static final Codec<MapDef> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Vec3i.CODEC.fieldOf("size").forGetter(MapDef::size),
                    Codec.INT.fieldOf("min_y").forGetter(MapDef::minY),
                    ResourceLocation.CODEC.fieldOf("cells").forGetter(MapDef::cells),
                    MapMarker.CODEC.listOf().optionalFieldOf("markers", List.of()).forGetter(MapDef::markers),
                    Minimap.CODEC.optionalFieldOf("minimap").forGetter(MapDef::minimap),
                    Rules.CODEC.optionalFieldOf("rules", Rules.DEFAULT).forGetter(MapDef::rules),
                    Codec.INT.optionalFieldOf("weight", 1).forGetter(MapDef::weight)
            ).apply(instance, (size, minY, cells, markers, minimap, rules, weight) ->
                    new MapDef(SoulContent.UNSET, size, minY, cells, markers, minimap, rules, weight, false, Set.of()))
    );

    public MapDef withId(ResourceLocation newId) {
        // Keeps demo and the cell keys, so the id can be set before or after withCells.
        return new MapDef(newId, size, minY, cells, markers, minimap, rules, weight, demo, cellKeys);
    }

    public MapDef withCells(Set<Long> keys) {
        // Set.copyOf takes an unmodifiable copy, so later changes to the caller's set are not
        // seen; it throws on a null element.
        return new MapDef(id, size, minY, cells, markers, minimap, rules, weight, demo, Set.copyOf(keys));
    }

    public int cellsX() {
        // The shift divides by 16 and drops the remainder: a size of 100 gives 6 cells, and the
        // last 4 blocks belong to no cell.
        return size.getX() >> 4;
    }

    public int cellsY() {
        return size.getY() >> 4;
    }

    public int cellsZ() {
        return size.getZ() >> 4;
    }

    /**
     * True only for keys passed to withCells; a freshly decoded map has none.
     */
    public boolean hasCell(int x, int y, int z) {
        return cellKeys.contains(cellKey(x, y, z));
    }

    /** Resource id of one cell. */
    public ResourceLocation cellId(int x, int y, int z) {
        // With cells soulleveling:maps/arena and cell (1, 0, 2), the id is
        // soulleveling:maps/arena/c_1_0_2.
        return ResourceLocation.fromNamespaceAndPath(cells.getNamespace(), cells.getPath() + "/" + cellName(x, y, z));
    }

    /** Outer zone radius, from the rules or derived from half the longer side. */
    public int outerRadius() {
        // A positive rules value wins; otherwise a 200 by 120 footprint gives max(200, 120) / 2 =
        // 100, and the Y size plays no part.
        return rules.outerRadius() > 0 ? rules.outerRadius() : Math.max(size.getX(), size.getZ()) / 2;
    }

    /** Points for the layout planner. */
    public List<PlannerInput.MapPoint> plannerPoints() {
        // Point i is built from marker i, so reordering the markers changes the index each point
        // carries.
        List<PlannerInput.MapPoint> points = new ArrayList<>(markers.size());

        for (int i = 0; i < markers.size(); i++) {
            MapMarker marker = markers.get(i);
            points.add(PlannerInput.MapPoint.of(i, marker.marker(), marker.pos().getX(), marker.pos().getY(), marker.pos().getZ()));
        }

        return points;
    }

    public static String cellName(int x, int y, int z) {
        // Must stay in step with parseCellName, which accepts only this four-part,
        // underscore-separated form.
        return "c_" + x + "_" + y + "_" + z;
    }

    /**
     * x fills bits 40 to 59, y bits 20 to 39 and z bits 0 to 19; for (1, 2, 3) the key is 1<<40 |
     * 2<<20 | 3.
     */
    public static long cellKey(int x, int y, int z) {
        // 20 bits per axis is enough: 1M cells = 16.7M blocks per axis.
        return ((long) x & 0xFFFFFL) << 40 | ((long) y & 0xFFFFFL) << 20 | ((long) z & 0xFFFFFL);
    }

    /**
     * Any name other than exactly "c" plus three integers gives empty. A negative coordinate
     * parses too; {@link #cellKey} then masks it to 20 bits like any other.
     */
    public static Optional<Long> parseCellName(String name) {
        // Splitting c_3_0_-2 gives four parts, and the minus sign survives because only
        // underscores split.
        String[] parts = name.split("_");

        if (parts.length != 4 || !parts[0].equals("c")) {
            return Optional.empty();
        }

        // A part that is not an int, such as x or a number beyond the int range, makes parseInt
        // throw and the name is rejected.
        try {
            return Optional.of(cellKey(
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3])));
        } catch (NumberFormatException exception) {
            return Optional.empty();
        }
    }

    /** A typed position on the map with optional parameters. */
    public record MapMarker(String type, BlockPos pos, Map<String, String> params) {
        /**
         * params defaults to an empty map, so a marker needs only type and pos.
         */
        public static final Codec<MapMarker> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.STRING.fieldOf("type").forGetter(MapMarker::type),
                        BlockPos.CODEC.fieldOf("pos").forGetter(MapMarker::pos),
                        Codec.unboundedMap(Codec.STRING, Codec.STRING)
                                .optionalFieldOf("params", Map.of()).forGetter(MapMarker::params)
                ).apply(instance, MapMarker::new)
        );

        /**
         * Builds a new layout Marker from type and params on each call.
         */
        public Marker marker() {
            return new Marker(type, params);
        }
    }

    /** Minimap pixel buffer, stored base64-encoded under {@code data}. */
    public record Minimap(int width, int height, int scale, byte[] pixels) {
        /**
         * width and height are required, scale defaults to 2, and data goes through
         * ContentCodecs.BASE64 into the pixel array.
         */
        public static final Codec<Minimap> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.INT.fieldOf("width").forGetter(Minimap::width),
                        Codec.INT.fieldOf("height").forGetter(Minimap::height),
                        Codec.INT.optionalFieldOf("scale", 2).forGetter(Minimap::scale),
                        ContentCodecs.BASE64.fieldOf("data").forGetter(Minimap::pixels)
                ).apply(instance, Minimap::new)
        );
    }

    /**
     * Per-map tuning for the layout planner and zone radii; every field is optional when decoding.
     */
    public record Rules(
            double graceFraction,
            int fieldBosses,
            double duplicateSpacing,
            double arenaSeparation,
            int outerRadius,           // 0 = derive
            int midRadius,
            int arenaRadius,
            boolean roamingPacks,
            Optional<ResourceLocation> roamingPool
    ) {
        /**
         * Matches the codec's field defaults, so an absent rules object and an empty one decode to
         * equal values.
         */
        public static final Rules DEFAULT = new Rules(0.6D, -1, 64.0D, 96.0D, 0, 0, 0, true, Optional.empty());

        public static final Codec<Rules> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        Codec.DOUBLE.optionalFieldOf("grace_fraction", 0.6D).forGetter(Rules::graceFraction),
                        Codec.INT.optionalFieldOf("field_bosses", -1).forGetter(Rules::fieldBosses),
                        Codec.DOUBLE.optionalFieldOf("duplicate_spacing", 64.0D).forGetter(Rules::duplicateSpacing),
                        Codec.DOUBLE.optionalFieldOf("arena_separation", 96.0D).forGetter(Rules::arenaSeparation),
                        Codec.INT.optionalFieldOf("outer_radius", 0).forGetter(Rules::outerRadius),
                        Codec.INT.optionalFieldOf("mid_radius", 0).forGetter(Rules::midRadius),
                        Codec.INT.optionalFieldOf("arena_radius", 0).forGetter(Rules::arenaRadius),
                        Codec.BOOL.optionalFieldOf("roaming_packs", true).forGetter(Rules::roamingPacks),
                        ResourceLocation.CODEC.optionalFieldOf("roaming_pool").forGetter(Rules::roamingPool)
                ).apply(instance, Rules::new)
        );

        public PlannerInput.Rules planner() {
            // Only four fields pass on; the radii and roaming settings stay here, and outerRadius
            // is read by MapDef.outerRadius.
            return new PlannerInput.Rules(graceFraction, fieldBosses, duplicateSpacing, arenaSeparation);
        }
    }
}
