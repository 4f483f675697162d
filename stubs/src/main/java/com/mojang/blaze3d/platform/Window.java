// Stand-in for Blaze3D's Window (not available here): an 854x480 window at GUI scale 2, so the GUI is 427x240.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 2;

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
    /**
     * 0 here, since no GLFW window exists.
     */
    public long getWindow() { return 0L; }
    /** Resizes the window (the host may call this). */
    public void setSize(int width, int height) { this.width = width; this.height = height; }
}
