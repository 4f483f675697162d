// Stand-in for Minecraft's Camera (not available here): the view position and angles, taken from the camera entity at setup.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;
    private float partialTick;

    /** Places the camera at the entity's eyes with its rotation. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        this.partialTick = partialTick;
        if (entity != null) {
            // Unlike the game's Camera, this never interpolates by partialTick or pulls back when
            // detached.
            position = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
            xRot = entity.getXRot();
            yRot = entity.getYRot();
        }
    }

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Entity getEntity() { return entity; }
    public boolean isInitialized() { return entity != null; }
    public float getPartialTickTime() { return partialTick; }
    public Quaternionf rotation() { return new Quaternionf().rotationYXZ((float) Math.toRadians(180 - yRot), (float) Math.toRadians(-xRot), 0); }
}
