// Stand-in for Blaze3D's GlStateManager (not available here): GL state calls that are accepted and do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    /**
     * Sets nothing here; Minecraft's passes the parameter to OpenGL.
     */
    public static void _texParameter(int target, int name, int value) {}
    public static void _texParameter(int target, int name, float value) {}
}
