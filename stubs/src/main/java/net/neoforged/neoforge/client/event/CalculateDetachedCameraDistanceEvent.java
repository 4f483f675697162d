// Stand-in for NeoForge's CalculateDetachedCameraDistanceEvent (not available here): the third-person camera distance, which listeners may change.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class CalculateDetachedCameraDistanceEvent extends Event {
    private final Camera camera;
    /**
     * This stub stores cameraFlipped and entityScalingFactor but has no getters for them, unlike
     * NeoForge's event.
     */
    private final boolean cameraFlipped;
    private final float entityScalingFactor;
    private double distance;

    public CalculateDetachedCameraDistanceEvent(Camera camera, boolean cameraFlipped, float entityScalingFactor, double distance) {
        this.camera = camera;
        this.cameraFlipped = cameraFlipped;
        this.entityScalingFactor = entityScalingFactor;
        this.distance = distance;
    }

    public Camera getCamera() { return camera; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
}
