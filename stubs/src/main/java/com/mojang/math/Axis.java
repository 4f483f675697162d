// Stand-in for Blaze3D's Axis (not available here): the six unit axes, each turning degrees or radians into a JOML rotation.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    /**
     * Only the positive axes; Minecraft's Axis also has XN, YN and ZN.
     */
    Axis XP = r -> new Quaternionf().rotationAxis(r, 1, 0, 0);
    Axis YP = r -> new Quaternionf().rotationAxis(r, 0, 1, 0);
    Axis ZP = r -> new Quaternionf().rotationAxis(r, 0, 0, 1);

    static Axis of(Vector3f axis) {
        return r -> new Quaternionf().rotationAxis(r, axis);
    }

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
