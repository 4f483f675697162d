// Stand-in for Blaze3D's NativeImage (not available here): an in-memory ABGR pixel array of a given size.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) { this.width = width; this.height = height; this.pixels = new int[width * height]; }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
    /**
     * Sends nothing to a texture here, unlike Minecraft's upload.
     */
    public void upload(int level, int x, int y, boolean mipmap) {}

    @Override
    public void close() { pixels = new int[0]; }
}
