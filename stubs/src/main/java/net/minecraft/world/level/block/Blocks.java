// Stand-in for Minecraft's Blocks (not available here): the vanilla blocks the mod and its demo island use, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().mapColor(MapColor.NONE).noCollission().replaceable()));
    /**
     * Chest and barrel share one container class here, where Minecraft has separate ChestBlock and
     * BarrelBlock classes.
     */
    public static final Block BARREL = register("barrel", new ContainerBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block BROWN_CARPET = register("brown_carpet", new Block(Properties.of().mapColor(MapColor.WOOL)));
    public static final Block CHEST = register("chest", new ContainerBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(Properties.of().mapColor(MapColor.QUARTZ)));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().mapColor(MapColor.DIRT)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT)));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(Properties.of().mapColor(MapColor.COLOR_RED)));
    public static final Block ENDER_CHEST = register("ender_chest", new EnderChestBlock(Properties.of().mapColor(MapColor.STONE)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block HAY_BLOCK = register("hay_block", new Block(Properties.of().mapColor(MapColor.SAND)));
    /**
     * No light level is set, so this lantern gives no light, unlike Minecraft's lantern, which
     * gives 15.
     */
    public static final Block LANTERN = register("lantern", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block RED_STAINED_GLASS = register("red_stained_glass", new Block(Properties.of().mapColor(MapColor.COLOR_RED)));
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of().mapColor(MapColor.COLOR_RED)));
    /**
     * This also gives no light here, unlike Minecraft's soul lantern, which gives 10.
     */
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new Block(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().mapColor(MapColor.WOOL)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS)));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND)));
    /**
     * Water is a plain block here with no fluid, where Minecraft uses a liquid block.
     */
    public static final Block WATER = register("water", new Block(Properties.of().mapColor(MapColor.WATER).noCollission().replaceable()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block QUARTZ_PILLAR = register("quartz_pillar", new RotatedPillarBlock(Properties.of().mapColor(MapColor.QUARTZ)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().mapColor(MapColor.COLOR_RED)));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new RespawnAnchorBlock(Properties.of().mapColor(MapColor.DEEPSLATE)));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Properties.of().mapColor(MapColor.PODZOL).lightLevel(state -> state.getValue(CampfireBlock.LIT) ? 15 : 0)));
    /**
     * Lit candles give no light here, where Minecraft's give three per candle.
     */
    public static final Block CANDLE = register("candle", new CandleBlock(Properties.of().mapColor(MapColor.SAND).noCollission()));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new StructureBlock(Properties.of().mapColor(MapColor.COLOR_RED)));

    private Blocks() {
    }

    /** A spawn test that never lets anything spawn. */
    public static Boolean never(BlockState state, Level level, BlockPos pos, EntityType<?> type) {
        return false;
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, path, block);
    }
}
