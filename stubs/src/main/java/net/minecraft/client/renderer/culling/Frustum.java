// Stand-in for Minecraft's Frustum (not available here): the view volume; with nothing drawn, every box counts as visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) { return true; }
}
