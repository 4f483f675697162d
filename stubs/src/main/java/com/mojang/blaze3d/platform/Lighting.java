// Stand-in for Blaze3D's Lighting (not available here): the light setups, which do nothing.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    /**
     * Sets up no lighting here, unlike Minecraft's.
     */
    public static void setupFor3DItems() {}
}
