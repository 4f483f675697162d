// Stand-in for Blaze3D's VertexConsumer (not available here): the chained vertex calls; vertices are accepted and dropped.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    /** A consumer that takes every vertex and draws nothing. */
    VertexConsumer NONE = new VertexConsumer() {
    };

    default VertexConsumer addVertex(float x, float y, float z) { return this; }
    /**
     * This stub passes the coordinates on untransformed; the game's consumer first transforms them
     * by the matrix.
     */
    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return addVertex(x, y, z); }
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }
    default VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
    default VertexConsumer setColor(float red, float green, float blue, float alpha) { return setColor((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255)); }
    default VertexConsumer setColor(int argb) { return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24); }
    default VertexConsumer setUv(float u, float v) { return this; }
    default VertexConsumer setUv1(int u, int v) { return this; }
    default VertexConsumer setUv2(int u, int v) { return this; }
    default VertexConsumer setOverlay(int overlay) { return setUv1(overlay & 0xFFFF, overlay >> 16 & 0xFFFF); }
    default VertexConsumer setLight(int light) { return setUv2(light & 0xFFFF, light >> 16 & 0xFFFF); }
    default VertexConsumer setNormal(float x, float y, float z) { return this; }
    /**
     * This stub drops the pose; the game transforms the normal by the pose's normal matrix.
     */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return setNormal(x, y, z); }
}
