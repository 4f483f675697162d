// Stand-in for Minecraft's Direction (not available here): the six directions with their axes, steps and names.
package net.minecraft.core;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y, -1), UP(0, 1, 0, Axis.Y, -1), NORTH(0, 0, -1, Axis.Z, 2), SOUTH(0, 0, 1, Axis.Z, 0),
    WEST(-1, 0, 0, Axis.X, 1), EAST(1, 0, 0, Axis.X, 3);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;
    private final int horizontalIndex;

    Direction(int stepX, int stepY, int stepZ, Axis axis, int horizontalIndex) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
        this.horizontalIndex = horizontalIndex;
    }

    public static Direction byName(String name) {
        for (Direction direction : values()) {
            if (direction.getName().equals(name)) return direction;
        }
        return null;
    }

    /** The horizontal direction for a yaw in degrees (0 = south, 90 = west). */
    public static Direction fromYRot(double yaw) {
        return from2DDataValue(Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4));
    }

    /** The direction closest to a vector. */
    public static Direction getNearest(double x, double y, double z) {
        Direction nearest = NORTH;
        // A zero vector gives DOWN here; Minecraft starts from Float.MIN_VALUE and gives NORTH.
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > best) {
                best = dot;
                nearest = direction;
            }
        }
        return nearest;
    }

    public static Direction from2DDataValue(int value) {
        // Here -1 gives EAST; Minecraft takes the absolute remainder and gives WEST.
        return switch (Math.floorMod(value, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    public int get2DDataValue() {
        return horizontalIndex;
    }

    public float toYRot() {
        return (horizontalIndex & 3) * 90;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Axis getAxis() {
        return axis;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public Direction getClockWise() {
        // DOWN and UP give SOUTH here; Minecraft throws IllegalStateException for them.
        return from2DDataValue(horizontalIndex + 1);
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
