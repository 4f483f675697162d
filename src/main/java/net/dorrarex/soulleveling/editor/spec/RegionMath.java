package net.dorrarex.soulleveling.editor.spec;

/**
 * Selection-bounds arithmetic of the world editor: snapping, cell counting and the size threshold.
 *
 * <p>A selection snaps outward to whole 16-block cells ({@link #cellCount}), so its horizontal extent is a run of
 * whole chunks ({@link #chunkColumns}).
 */
public record RegionMath(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    /** The largest horizontal size, in blocks, a region may have before {@link #exceeds} reports it. */
    public static final int MAX_HORIZONTAL = 2048;

    /**
     * Snap an arbitrary corner pair outward to the covering cells: the low corner floors to a multiple of 16 and the
     * high corner extends to the last block of its cell.
     */
    public static RegionMath snap(int ax, int ay, int az, int bx, int by, int bz) {
        // floorDiv rounds negatives down, so -1 snaps to -16 and 17 to 16..31; plain division
        // would round -1 toward 0.
        return new RegionMath(
                Math.floorDiv(Math.min(ax, bx), 16) * 16, Math.floorDiv(Math.min(ay, by), 16) * 16, Math.floorDiv(Math.min(az, bz), 16) * 16,
                Math.floorDiv(Math.max(ax, bx), 16) * 16 + 15, Math.floorDiv(Math.max(ay, by), 16) * 16 + 15, Math.floorDiv(Math.max(az, bz), 16) * 16 + 15);
    }

    public int sizeX() {
        return maxX - minX + 1;
    }

    public int sizeY() {
        return maxY - minY + 1;
    }

    public int sizeZ() {
        return maxZ - minZ + 1;
    }

    public int cellsX() {
        // Exact only for snapped bounds; an unsnapped width of 20 would count as one cell.
        return sizeX() >> 4;
    }

    public int cellsY() {
        return sizeY() >> 4;
    }

    public int cellsZ() {
        return sizeZ() >> 4;
    }

    public long cellCount() {
        // The long cast happens before multiplying, so large cell products do not overflow int.
        return (long) cellsX() * cellsY() * cellsZ();
    }

    public int chunkColumns() {
        // Example: a 32 by 48 block selection spans 2 by 3, so 6 chunk columns.
        return cellsX() * cellsZ();
    }

    public boolean contains(int x, int y, int z) {
        return x >= minX && x <= maxX
                && y >= minY && y <= maxY
                && z >= minZ && z <= maxZ;
    }

    /** Whether the region is wider than {@link #MAX_HORIZONTAL} on either horizontal axis. */
    public boolean exceeds() {
        // The limit is inclusive: exactly 2048 blocks, 128 cells, still passes; height is not
        // checked.
        return sizeX() > MAX_HORIZONTAL || sizeZ() > MAX_HORIZONTAL;
    }

}
