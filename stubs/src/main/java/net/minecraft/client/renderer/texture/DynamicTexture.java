// Stand-in for Minecraft's DynamicTexture (not available here): a texture made from an in-memory image; uploads do nothing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public DynamicTexture(int width, int height, boolean clear) { this(new NativeImage(width, height, clear)); }

    public void upload() {}

    @Override
    public void close() { super.close(); if (pixels != null) pixels.close(); pixels = null; }
}
