package net.dorrarex.soulleveling.client.map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.world.level.material.MapColor;

/** Image assembly for the minimap. */
public final class MinimapImages {

    private MinimapImages() {
    }

    /**
     * Packed vanilla map colour ids in, pixels out. Colour 0 (none) stays transparent.
     */
    public static NativeImage toImage(int width, int height, byte[] pixels) {
        NativeImage image = new NativeImage(width, height, false);
        for (int z = 0; z < height; z++) {
            for (int x = 0; x < width; x++) {
                // The mask turns a signed byte into 0..255. The top six bits are the base colour
                // and the low two bits are the shade.
                int packed = pixels[z * width + x] & 0xFF;
                // A base colour of 0 becomes fully transparent whatever its shade.
                image.setPixelRGBA(x, z, packed >> 2 == 0 ? 0 : MapColor.getColorFromPackedId(packed));
            }
        }
        return image;
    }
}
