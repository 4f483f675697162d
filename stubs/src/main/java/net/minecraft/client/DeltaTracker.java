// Stand-in for Minecraft's DeltaTracker (not available here): the partial tick and frame delta, fixed values the host may set.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new Fixed(0.0F);
    DeltaTracker ONE = new Fixed(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** A tracker that always answers the same partial tick. */
    record Fixed(float partialTick) implements DeltaTracker {
        /**
         * Always 1, even for ZERO, whose game version answers 0.
         */
        public float getGameTimeDeltaTicks() { return 1.0F; }
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
        public float getRealtimeDeltaTicks() { return 1.0F; }
    }
}
