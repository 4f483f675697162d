package net.dorrarex.soulleveling.demo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.content.KitDef;
import net.dorrarex.soulleveling.content.LocationDef;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.content.SoulContent;

/**
 * The demo island's declarative content: the {@link MapDef} that places every spot, and
 * the structure templates built in code, together with the locations, enemy pools,
 * bosses and kits they use.
 */
public final class DemoContent {

    private DemoContent() {
    }

    public static final ResourceLocation DEMO_MAP_ID = id("demo_island");
    private static final ResourceLocation CAMP = id("demo/camp");
    private static final ResourceLocation OUTPOST = id("demo/outpost");
    private static final ResourceLocation RUIN = id("demo/ruin");
    private static final ResourceLocation FORT = id("demo/fort");
    private static final ResourceLocation CHAPEL = id("demo/chapel");

    // --- builders for withBuiltIns --------------------------------------------------------

    private static void location(SoulContent.Builder b, ResourceLocation id, String size,
                                 String tag, String icon, int weight, int max) {
        // The location id doubles as its only template id, and the translation key swaps path
        // slashes for dots, e.g. demo/camp becomes location.soulleveling.demo.camp.
        b.locations.put(id, new LocationDef(id, List.of(id), size, Set.of(tag),
                weight, max, true, 0, 40, -1L, icon,
                Optional.of("location.soulleveling." + id.getPath().replace('/', '.'))));
    }

    private static void pool(SoulContent.Builder b, String path, double eliteChance,
                             Map<String, Integer> entities) {
        List<EnemyPoolDef.Entry> entries = new ArrayList<>();
        // Each entity type string must parse as a resource location; every entry gets the same
        // neutral 1.0 multipliers and no extra data.
        entities.forEach((type, weight) -> entries.add(new EnemyPoolDef.Entry(
                ResourceLocation.parse(type), weight, Optional.empty(), 1.0, 1.0, 1.0)));
        b.pools.put(id(path), new EnemyPoolDef(id(path), entries, eliteChance));
    }

    private static void boss(SoulContent.Builder b, String path, String entityType,
                             double hp, double damage, String role, String tag, double souls) {
        // The single role and tag become one-element sets; the entity type string must parse as
        // a resource location.
        b.bosses.put(id(path), new BossDef(id(path), ResourceLocation.parse(entityType),
                Optional.empty(), hp, damage, Set.of(role), Set.of(), Set.of(tag), 1, souls,
                true, Optional.empty(), Optional.empty(), Optional.empty()));
    }

    private static void kit(SoulContent.Builder b, String path,
                            List<ItemStack> items) {
        b.kits.put(id(path), new KitDef(id(path), items, 1));
    }

    /** All the demo content that is code-defined rather than data-pack JSON. */
    public static SoulContent.Builder withBuiltIns(SoulContent.Builder b) {
        // Location structures the slot generator draws from.
        location(b, CAMP, "small", "demo_camp", "camp", 10, 0);
        // Same tag as the camp, so outpost and camp compete for the same small demo_camp slots,
        // weighted 6 to 10.
        location(b, OUTPOST, "small", "demo_camp", "tower", 6, 0);
        location(b, RUIN, "medium", "demo_ruin", "ruin", 10, 0);
        location(b, FORT, "large", "demo_fort", "fort", 10, 0);
        // Only the chapel sets a nonzero max, tied to CHAPELS_PER_RUN; the others pass 0.
        location(b, CHAPEL, "small", "demo_chapel", "church", 10, CHAPELS_PER_RUN);

        pool(b, "demo_raiders", 0.10, Map.of("minecraft:pillager", 3, "minecraft:vindicator", 2));
        pool(b, "demo_undead", 0.08, Map.of("minecraft:zombie", 4, "minecraft:skeleton", 3, "minecraft:husk", 2));
        pool(b, "demo_wanderers", 0.05, Map.of("minecraft:zombie", 3, "minecraft:husk", 2, "minecraft:stray", 1));

        boss(b, "demo/field_ravager", "minecraft:ravager", 120, 1.0, "field_boss", "demo_field", 4.0);
        boss(b, "demo/field_evoker", "minecraft:evoker", 90, 1.0, "field_boss", "demo_field", 4.0);
        boss(b, "demo/captain", "minecraft:vindicator", 90, 1.3, "location", "demo_captain", 3.0);

        kit(b, "demo/vanguard", List.of(new ItemStack(Items.STONE_SWORD),
                new ItemStack(Items.SHIELD),
                new ItemStack(Items.LEATHER_HELMET),
                new ItemStack(Items.LEATHER_CHESTPLATE)));
        kit(b, "demo/ranger", List.of(new ItemStack(Items.BOW),
                new ItemStack(Items.ARROW, 32),
                new ItemStack(Items.STONE_AXE),
                new ItemStack(Items.LEATHER_CHESTPLATE)));
        return b;
    }

    private static MapDef demoMap;

    /** Builds (once) the {@link MapDef} placing every spot, ground marker at surface + 1. */
    public static synchronized MapDef demoMap() {
        // Built once and then reused; synchronized so two threads cannot build two different
        // instances.
        if (demoMap != null) return demoMap;
        List<MapDef.MapMarker> markers = new ArrayList<>();
        for (DemoLayout.Spot spot : DemoLayout.SPOTS) {
            // Marker Y is relative to the map's bottom, so the world pad height plus one is
            // shifted down by MIN_Y; a pad at 64 gives 64 + 1 - 48 = 17.
            int groundY = DemoTerrain.padHeight(spot) + 1 - DemoLayout.MIN_Y;
            markers.add(new MapDef.MapMarker(spot.type(),
                    new BlockPos(Mth.floor(spot.x()), groundY, Mth.floor(spot.z())), spot.params()));
        }
        // The map spans SIZE by HEIGHT by SIZE blocks starting at MIN_Y, and the marker list is
        // copied so it cannot change afterwards.
        demoMap = new MapDef(DEMO_MAP_ID, new Vec3i(DemoLayout.SIZE, DemoLayout.HEIGHT, DemoLayout.SIZE),
                DemoLayout.MIN_Y, DEMO_MAP_ID, List.copyOf(markers), Optional.of(DemoTerrain.minimap()),
                MapDef.Rules.DEFAULT, 1, true, Set.of());
        return demoMap;
    }

    // --- structure templates -------------------------------------------------------------

    /** The fixed template ids the forge may stamp. */
    public static Set<ResourceLocation> templateIds() {
        // Only ids with a factory here can be stamped; any other id makes template return empty.
        return TEMPLATE_FACTORIES.keySet();
    }

    private static final Map<ResourceLocation, Function<HolderGetter<Block>, StructureTemplate>> TEMPLATE_FACTORIES = Map.of(
            CAMP, DemoContent::camp,
            OUTPOST, DemoContent::outpost,
            RUIN, DemoContent::ruin,
            FORT, DemoContent::fort,
            CHAPEL, DemoContent::chapel);

    private static final Map<ResourceLocation, StructureTemplate> TEMPLATES = new HashMap<>();

    /** Builds each demo template once and caches it. */
    public static synchronized Optional<StructureTemplate> template(ServerLevel level, ResourceLocation id) {
        Function<HolderGetter<Block>, StructureTemplate> factory = TEMPLATE_FACTORIES.get(id);
        if (factory == null) return Optional.empty();
        // Each template is built at most once per id from the first level's block lookup and then
        // cached; synchronized guards the plain HashMap.
        return Optional.of(TEMPLATES.computeIfAbsent(id, k -> factory.apply(level.holderLookup(Registries.BLOCK))));
    }

    /** Survivor camp (13x13): packed-earth yard, log palisade with south and west gates, two
     *  tents, a provisions barrel, dormant campfire, loot, a raider and an undead patrol. */
    private static StructureTemplate camp(HolderGetter<Block> blocks) {
        TemplateBuilder b = new TemplateBuilder(13, 6, 13);
        for (int x = 0; x < 13; x++) {
            for (int z = 0; z < 13; z++) {
                // A fixed hash of the coordinates, not randomness, so every build produces the
                // same floor: 3 of 7 values coarse dirt, 2 podzol, 2 dirt.
                int n = Math.floorMod(x * 31 + z * 17, 7);
                b.set(x, 0, z, n < 3 ? Blocks.COARSE_DIRT : n < 5 ? Blocks.PODZOL : Blocks.DIRT);
                boolean perimeter = x == 0 || z == 0 || x == 12 || z == 12;
                // Gate gaps are three blocks wide, x 5..7 on the south edge and z 5..7 on the west
                // edge.
                boolean gate = (z == 12 && x >= 5 && x <= 7) || (x == 0 && z >= 5 && z <= 7);
                if (perimeter && !gate) {
                    // Log stockade, alternating two and three high for a ragged look.
                    b.fill(x, 1, z, x, (x + z) % 2 == 0 ? 3 : 2, z, Blocks.SPRUCE_LOG);
                }
            }
        }
        tent(b, 2, 2, Blocks.RED_WOOL);
        tent(b, 8, 2, Blocks.WHITE_WOOL);
        b.set(10, 1, 8, Blocks.BARREL).set(2, 1, 9, Blocks.HAY_BLOCK).set(3, 1, 9, Blocks.HAY_BLOCK)
                .set(2, 2, 9, Blocks.HAY_BLOCK)
                .set(6, 1, 7, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));

        // Marker positions are template-local and sit at y 1, on top of the floor layer.
        return b.marker(6, 1, 6, "anchor")
                .marker(4, 1, 8, "enemy pool=soulleveling:demo_raiders count=1-2")
                .marker(8, 1, 7, "enemy pool=soulleveling:demo_undead count=1-2")
                .marker(9, 1, 9, "loot table=minecraft:chests/simple_dungeon")
                .build(blocks);
    }

    private static void tent(TemplateBuilder b, int x0, int z0, Block wool) {
        // 3x3 walls with a front door, wool roof ridge.
        for (int y = 1; y <= 2; y++) {
            for (int x = x0; x <= x0 + 2; x++) {
                for (int z = z0; z <= z0 + 2; z++) {
                    boolean wall = x == x0 || x == x0 + 2 || z == z0 || z == z0 + 2;
                    // The doorway is the middle block of the z0 + 2 side, so tents open toward +z.
                    boolean door = x == x0 + 1 && z == z0 + 2;
                    if (wall && !door) b.set(x, y, z, wool);
                }
            }
        }
        // The ridge runs along x over the middle row, one layer above the two-high walls.
        b.fill(x0, 3, z0 + 1, x0 + 2, 3, z0 + 1, wool.defaultBlockState());
    }

    /** Raider outpost tower (11x9x11): gravel and cobblestone yard, hollow body, plank roof,
     *  raid chest, a raider on the roof and another group below. */
    private static StructureTemplate outpost(HolderGetter<Block> blocks) {
        TemplateBuilder b = new TemplateBuilder(11, 9, 11);
        for (int x = 0; x < 11; x++) {
            for (int z = 0; z < 11; z++) {
                int n = Math.floorMod(x * 13 + z * 29, 5);
                b.set(x, 0, z, n < 2 ? Blocks.GRAVEL : n < 4 ? Blocks.COBBLESTONE : Blocks.MOSSY_COBBLESTONE);
            }
        }
        // Hollow 3x3 body, 5 tall, one entrance gap.
        for (int y = 1; y <= 5; y++) {
            for (int x = 4; x <= 6; x++) {
                for (int z = 4; z <= 6; z++) {
                    boolean wall = x == 4 || x == 6 || z == 4 || z == 6;
                    // The centre check never matters for the walls themselves but keeps the inside
                    // hollow.
                    if (wall && !(x == 5 && z == 5)) b.set(x, y, z, Blocks.COBBLESTONE);
                }
            }
        }
        // Clearing two blocks after the walls are placed opens the entrance on the north face.
        b.set(5, 1, 4, Blocks.AIR).set(5, 2, 4, Blocks.AIR) // entrance
                .fill(3, 6, 3, 7, 6, 7, Blocks.SPRUCE_PLANKS) // roof deck
                .set(2, 1, 2, Blocks.BARREL).set(8, 1, 8, Blocks.BARREL);

        return b.marker(5, 1, 1, "anchor")
                .marker(5, 7, 5, "enemy pool=soulleveling:demo_raiders count=1")
                .marker(2, 1, 8, "enemy pool=soulleveling:demo_raiders count=1-2")
                .marker(5, 1, 5, "loot table=minecraft:chests/pillager_outpost")
                .build(blocks);
    }

    /** Standing ruin (17x17 footprint): broken walls of mixed stonework, pillars, three
     *  undead groups of two, the loot chest and a grace once cleared. */
    private static StructureTemplate ruin(HolderGetter<Block> blocks) {
        TemplateBuilder b = new TemplateBuilder(17, 8, 17);
        Block[] floor = {Blocks.STONE_BRICKS, Blocks.MOSSY_STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS, Blocks.COBBLESTONE};
        for (int x = 0; x < 17; x++) {
            for (int z = 0; z < 17; z++) {
                b.set(x, 0, z, floor[Math.floorMod(x * 7 + z * 11 + x * z, floor.length)]);
                // Chebyshev distance from the centre (8, 8); ring 7 is the square one block in
                // from the edge.
                int ring = Math.max(Math.abs(x - 8), Math.abs(z - 8)); // chebyshev rings
                if (ring == 7) {
                    // Four broken walls with gaps and jagged tops.
                    int h = Math.floorMod(x * 5 + z * 3, 5);
                    b.fill(x, 1, z, x, h, z, (x + z) % 3 == 0 ? Blocks.COBBLESTONE : Blocks.MOSSY_COBBLESTONE);
                }
            }
        }
        // Pillars, one of them broken short.
        int[][] pillars = {{4, 4, 5}, {12, 4, 5}, {4, 12, 5}, {12, 12, 2}};
        for (int[] p : pillars) b.fill(p[0], 1, p[1], p[0], p[2], p[1], Blocks.STONE_BRICKS);
        b.set(8, 1, 8, Blocks.CHISELED_STONE_BRICKS) // the plinth in the middle
                .marker(8, 1, 6, "anchor")
                .marker(5, 1, 8, "enemy pool=soulleveling:demo_undead count=2")
                .marker(11, 1, 8, "enemy pool=soulleveling:demo_undead count=2")
                .marker(8, 1, 12, "enemy pool=soulleveling:demo_undead count=2");

        // The grace marker only appears once the ruin is cleared, per its when=cleared parameter.
        return b.marker(8, 1, 4, "loot table=minecraft:chests/simple_dungeon")
                .marker(8, 1, 10, "grace when=cleared")
                .build(blocks);
    }

    /** The stronghold (25x25): cobblestone walkway from the south gate, 5-tall battlemented
     *  walls with corner towers, stone-brick keep at the center, lantern light, two chests
     *  (weaponsmith + outpost tiers), raider detachments, the captain boss, grace on the
     *  threshold. */
    private static StructureTemplate fort(HolderGetter<Block> blocks) {
        TemplateBuilder b = new TemplateBuilder(25, 10, 25);
        // Floor, with a walkway (x 11..13) from the south edge.
        b.fill(0, 0, 0, 24, 0, 24, Blocks.STONE_BRICKS)
                .fill(11, 0, 13, 13, 0, 24, Blocks.COBBLESTONE);
        // Outer walls with crenellation.
        int ring = 12;
        for (int x = 0; x < 25; x++) {
            for (int z = 0; z < 25; z++) {
                // With centre 12, distance 12 selects exactly the outer edge of the 25x25
                // footprint.
                int chebyshev = Math.max(Math.abs(x - ring), Math.abs(z - ring));
                if (chebyshev == ring) {
                    b.fill(x, 1, z, x, 5, z, Blocks.STONE_BRICKS);
                    if ((x + z) % 2 == 0) b.set(x, 6, z, Blocks.STONE_BRICKS); // merlons
                }
            }
        }
        // Gate opening: the walkway breaches the south wall.
        b.fill(11, 1, 24, 13, 3, 24, Blocks.AIR);
        // Corner towers
        for (int[] c : new int[][]{{0, 0}, {22, 0}, {0, 22}, {22, 22}}) {
            // Each tower is a solid 3x3 column reaching y 8, three above the walls.
            b.fill(c[0], 1, c[1], c[0] + 2, 8, c[1] + 2, Blocks.STONE_BRICKS);
        }
        // Central keep: 7x7 stone brick, 4 high, inner chamber.
        for (int x = 9; x <= 15; x++) {
            for (int z = 9; z <= 15; z++) {
                boolean wall = x == 9 || x == 15 || z == 9 || z == 15;
                if (wall) b.fill(x, 1, z, x, 4, z, Blocks.STONE_BRICKS);
            }
        }
        // The doorway at z 15 lines up with the walkway and gate on x 12.
        b.fill(9, 5, 9, 15, 5, 15, Blocks.STONE_BRICKS) // flat keep roof
                .fill(12, 1, 15, 12, 2, 15, Blocks.AIR) // south doorway
                .set(10, 3, 12, Blocks.LANTERN).set(14, 3, 12, Blocks.LANTERN) // boss-chamber light
                .set(6, 1, 20, Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X)); // fallen log

        return b.marker(12, 1, 19, "anchor")
                // The captain holds the keep chamber.
                .marker(12, 1, 12, "boss tags=demo_captain")
                .marker(5, 1, 5, "enemy pool=soulleveling:demo_raiders count=2")
                .marker(19, 1, 5, "enemy pool=soulleveling:demo_raiders count=2")
                .marker(5, 1, 19, "enemy pool=soulleveling:demo_raiders count=2")
                .marker(19, 1, 19, "enemy pool=soulleveling:demo_raiders count=2")
                .marker(10, 1, 10, "loot table=minecraft:chests/village/village_weaponsmith")
                .marker(14, 1, 10, "loot table=minecraft:chests/pillager_outpost")

                .marker(12, 1, 21, "grace when=cleared")
                .build(blocks);
    }

    /** The chapel (11x11): stone interior, two lit candle clusters, the altar, red stained
     *  glass, lanterns and a small undead group. */
    private static StructureTemplate chapel(HolderGetter<Block> blocks) {
        TemplateBuilder b = new TemplateBuilder(11, 9, 11);
        Block[] floor = {Blocks.STONE_BRICKS, Blocks.POLISHED_ANDESITE, Blocks.STONE_BRICKS, Blocks.CRACKED_STONE_BRICKS};
        for (int x = 0; x < 11; x++) {
            for (int z = 0; z < 11; z++) {
                b.set(x, 0, z, floor[Math.floorMod(x * 5 + z * 3, floor.length)]);
            }
        }
        for (int x = 1; x <= 9; x++) {
            for (int z = 1; z <= 9; z++) {
                boolean wall = x == 1 || x == 9 || z == 1 || z == 9;
                if (wall) {
                    // Walls sit one block in from the floor edge, leaving a one-block apron
                    // outside.
                    b.fill(x, 1, z, x, 4, z, (x + z) % 4 == 0 ? Blocks.MOSSY_STONE_BRICKS : Blocks.STONE_BRICKS);
                }
            }
        }
        // The doorway cuts the south wall after it is built; the windows likewise overwrite wall
        // blocks.
        b.fill(4, 1, 9, 6, 3, 9, Blocks.AIR) // doorway
                // red stained glass windows on the side walls
                .fill(1, 2, 4, 1, 3, 6, Blocks.RED_STAINED_GLASS)
                .fill(9, 2, 4, 9, 3, 6, Blocks.RED_STAINED_GLASS)
                // stepped roof
                .fill(1, 5, 1, 9, 5, 9, Blocks.DARK_OAK_PLANKS).fill(2, 6, 2, 8, 6, 8, Blocks.DARK_OAK_PLANKS)
                .fill(3, 7, 3, 7, 7, 7, Blocks.DARK_OAK_PLANKS).fill(4, 8, 4, 6, 8, 6, Blocks.DARK_OAK_PLANKS)
                // the altar at the north wall
                .set(5, 1, 2, Blocks.CHISELED_STONE_BRICKS).set(5, 2, 2, Blocks.QUARTZ_PILLAR)
                .set(5, 3, 2, Blocks.QUARTZ_PILLAR).set(5, 4, 2, Blocks.CHISELED_QUARTZ_BLOCK)
                // lit candles beside the altar
                .set(3, 1, 3, Blocks.CANDLE.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, 3)
                        .setValue(CandleBlock.LIT, true))
                .set(7, 1, 3, Blocks.CANDLE.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, 3)
                        .setValue(CandleBlock.LIT, true))
                .set(2, 1, 8, Blocks.LANTERN).set(8, 1, 8, Blocks.LANTERN);

        // The altar marker sits directly in front of the altar column at z 2.
        return b.marker(5, 1, 5, "anchor")
                .marker(5, 1, 3, "altar")
                .marker(5, 1, 6, "enemy pool=soulleveling:demo_undead count=1-2")
                .build(blocks);
    }

    /**
     * Also used as the chapel location's max; the layout offers five chapel slots, more than this.
     */
    private static final int CHAPELS_PER_RUN = 3;

    private static ResourceLocation id(String path) {
        // Every demo id lives in the soulleveling namespace.
        return ResourceLocation.fromNamespaceAndPath("soulleveling", path);
    }
}
