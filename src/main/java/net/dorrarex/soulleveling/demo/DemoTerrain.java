package net.dorrarex.soulleveling.demo;

import net.dorrarex.soulleveling.content.MapDef;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

/**
 * The demo island's terrain: a round island sloping into the sea, flattened into a pad around
 * every {@link DemoLayout} spot. The copy builder places {@link #blockAt} and the minimap is drawn
 * from {@link #heightAt}, so both always agree.
 */
public final class DemoTerrain {
    /** Blocks over which a pad's edge slopes back into the natural ground. */
    private static final int BLEND = 6;
    /** Map blocks per minimap pixel. */
    private static final int MINIMAP_SCALE = 2;

    /**
     * Filled on the first heightAt call and kept after that; heightAt is synchronized, so it is
     * computed once.
     */
    private static int[] heights;

    private DemoTerrain() {
    }

    /** World Y of the natural ground, before any pad: highest in the middle, under water past the rim. */
    private static int naturalHeight(double x, double z) {
        // d is 0 at the centre and 1 at CENTER blocks away. At d = 0 the ground is SEA_LEVEL + 12,
        // plus or minus 2 for hills. At d = 1 it is SEA_LEVEL - 4, plus or minus 2, so the rim is
        // under water.
        double d = Math.hypot(x - DemoLayout.CENTER, z - DemoLayout.CENTER) / DemoLayout.CENTER;
        double hills = 2.0 * Math.sin(x / 17.0) * Math.cos(z / 23.0);
        return DemoLayout.SEA_LEVEL - 4 + (int) Math.round(16.0 * (1.0 - d * d) + hills);
    }

    /** World Y of a spot's flat pad top; pads always stand above the sea. */
    static int padHeight(DemoLayout.Spot spot) {
        return Math.max(DemoLayout.SEA_LEVEL + 1, naturalHeight(spot.x(), spot.z()));
    }

    /** World Y of the top solid block of the map-local column x, z (0 .. SIZE - 1). */
    public static synchronized int heightAt(int x, int z) {
        if (heights == null) heights = computeHeights();
        // x and z must be in 0..SIZE - 1. An x out of range reads a neighbouring row or throws.
        return heights[z * DemoLayout.SIZE + x];
    }

    private static int[] computeHeights() {
        int size = DemoLayout.SIZE;
        // Heights stay as doubles until the end, so a blend over an earlier blend is rounded only
        // once.
        double[] height = new double[size * size];
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) height[z * size + x] = naturalHeight(x, z);
        }
        // Later spots are laid over earlier ones where their pads overlap.
        for (DemoLayout.Spot spot : DemoLayout.SPOTS) {
            // A spot with no flat radius leaves the ground as it is.
            if (spot.flatRadius() <= 0) continue;
            int pad = padHeight(spot);
            int reach = spot.flatRadius() + BLEND;
            for (int z = Math.max(0, (int) (spot.z() - reach)); z <= Math.min(size - 1, (int) (spot.z() + reach)); z++) {
                for (int x = Math.max(0, (int) (spot.x() - reach)); x <= Math.min(size - 1, (int) (spot.x() + reach)); x++) {
                    double distance = Math.hypot(x - spot.x(), z - spot.z());
                    if (distance <= spot.flatRadius()) {
                        height[z * size + x] = pad;
                    } else if (distance < reach) {
                        // t runs from 0 at the pad edge to 1 at reach. With flatRadius 5 and
                        // distance 8, t is 0.5: halfway between the pad and the height already
                        // there.
                        double t = (distance - spot.flatRadius()) / BLEND;
                        height[z * size + x] = pad + (height[z * size + x] - pad) * t;
                    }
                }
            }
        }
        int[] rounded = new int[size * size];
        for (int i = 0; i < rounded.length; i++) rounded[i] = (int) Math.round(height[i]);
        return rounded;
    }

    /** The block at map-local x, z and world Y: stone, dirt, a grass or sand top, and sea water. */
    public static BlockState blockAt(int x, int y, int z) {
        int top = heightAt(x, z);
        if (y > top) return y <= DemoLayout.SEA_LEVEL ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        // Checked before the top, so a column whose top is MIN_Y is bedrock, not sand or grass.
        if (y == DemoLayout.MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        // A pad at exactly SEA_LEVEL + 1 also gets a sand top.
        if (y == top) return (top <= DemoLayout.SEA_LEVEL + 1 ? Blocks.SAND : Blocks.GRASS_BLOCK).defaultBlockState();
        return (y >= top - 3 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }

    /** The island seen from above, one packed map colour a pixel, shaded by the slope to the north. */
    static MapDef.Minimap minimap() {
        int width = DemoLayout.SIZE / MINIMAP_SCALE;
        byte[] pixels = new byte[width * width];
        for (int pz = 0; pz < width; pz++) {
            for (int px = 0; px < width; px++) {
                int x = px * MINIMAP_SCALE;
                int z = pz * MINIMAP_SCALE;
                int top = heightAt(x, z);
                // Sampling at SEA_LEVEL or higher makes submerged columns show water, not the sea
                // floor.
                BlockState surface = blockAt(x, Math.max(top, DemoLayout.SEA_LEVEL), z);
                // In the first row the clamp compares the row with itself, which gives the normal
                // shade.
                int north = heightAt(x, Math.max(0, z - MINIMAP_SCALE));
                MapColor.Brightness shade = top > north ? MapColor.Brightness.HIGH
                        : top < north ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL;
                pixels[pz * width + px] = surface.getMapColor().getPackedId(shade);
            }
        }
        return new MapDef.Minimap(width, width, MINIMAP_SCALE, pixels);
    }
}
