// Stand-in for Minecraft's LevelRenderer (not available here): the world drawing helpers, which emit vertices that draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack poseStack, VertexConsumer buffer, AABB box, float red, float green, float blue, float alpha) {
        renderLineBox(poseStack, buffer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, red, green, blue, alpha);
    }

    /**
     * Emits only one line segment, from the min corner to the max corner, with a fixed x normal;
     * Minecraft's version emits all twelve edges of the box.
     */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer buffer, double minX, double minY, double minZ, double maxX, double maxY,
            double maxZ, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        buffer.addVertex(pose, (float) minX, (float) minY, (float) minZ).setColor(red, green, blue, alpha).setNormal(pose, 1, 0, 0);
        buffer.addVertex(pose, (float) maxX, (float) maxY, (float) maxZ).setColor(red, green, blue, alpha).setNormal(pose, 1, 0, 0);
    }
}
