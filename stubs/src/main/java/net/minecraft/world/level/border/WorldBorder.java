// Stand-in for Minecraft's WorldBorder (not available here): a square border around a centre.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public void setSize(double size) {
        this.size = size;
    }

    public boolean isWithinBounds(double x, double z) {
        return Math.abs(x - centerX) <= size / 2 && Math.abs(z - centerZ) <= size / 2;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX() + 0.5, pos.getZ() + 0.5);
    }
}
