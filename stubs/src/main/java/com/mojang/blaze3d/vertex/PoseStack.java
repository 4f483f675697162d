// Stand-in for Blaze3D's PoseStack (not available here): a stack of real JOML pose and normal matrices (push, pop, translate, scale, rotate).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { stack.push(last().copy()); }
    /**
     * Popping when only the base pose is left does nothing here; the game's PoseStack removes it.
     */
    public void popPose() { if (stack.size() > 1) stack.pop(); }
    public Pose last() { return stack.peek(); }
    public boolean clear() { return stack.size() == 1; }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) last().normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void mulPose(Quaternionf rotation) { last().pose.rotate(rotation); last().normal.rotate(rotation); }
    public void rotateAround(Quaternionf rotation, float x, float y, float z) { last().pose.rotateAround(rotation, x, y, z); last().normal.rotate(rotation); }
    /**
     * Only the pose is multiplied here; the game also updates the normal matrix for a matrix that
     * is not a pure translation.
     */
    public void mulPose(Matrix4f matrix) { last().pose.mul(matrix); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }
}
