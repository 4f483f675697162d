// Stand-in for Minecraft's PathNavigation (not available here): where a mob walks to; the stand-in has no pathfinding, so it keeps the goal and moves nothing.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private Vec3 goal;

    /**
     * This is always true here, while Minecraft gives false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        return true;
    }

    public void stop() {
        goal = null;
    }

    public boolean isDone() {
        return goal == null;
    }
}
