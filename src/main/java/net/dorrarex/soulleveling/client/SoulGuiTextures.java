/*
 * Defines the mod's small GUI textures with their pixel sizes and draws them with transparency.
 * Each Texture pairs a resource under the mod's textures folder with its full width and height.
 * drawIcon fits the whole image into a square slot and hands off to drawRegion, which sets
 * blending and shader alpha around a single blit and restores them afterward.
 */
package net.dorrarex.soulleveling.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared sources and draw helper for small SoulLeveling UI textures.
 */
public final class SoulGuiTextures {
    /**
     * Width and height must match the image file in pixels, because blit uses them as the full
     * texture size when mapping UVs.
     */
    public static final Texture DIVIDER = texture("gui/divider.png", 354, 20);
    public static final Texture PANEL_NOISE = texture("gui/panel_noise.png", 64, 64);
    public static final Texture SOUL = texture("gui/icons/soul_icon.png", 37, 64);
    public static final Texture LOST_SOUL = texture("gui/icons/lost_soul_icon.png", 55, 64);
    public static final Texture REST = texture("gui/icons/rest_icon.png", 49, 64);
    public static final Texture WARNING = texture("gui/icons/warning_icon.png", 64, 64);
    public static final Texture RECOVERED = texture("gui/icons/recovered_icon.png", 47, 64);
    public static final Texture LOST = texture("gui/icons/lost_icon.png", 53, 64);

    private SoulGuiTextures() {
    }

    private static Texture texture(String path, int width, int height) {
        return new Texture(ResourceLocation.fromNamespaceAndPath("soulleveling", "textures/" + path),
                width, height);
    }

    public record Texture(ResourceLocation location, int width, int height) {
        /**
         * Draws the complete texture into a square slot while preserving its aspect ratio.
         */
        public void drawIcon(GuiGraphics graphics, int x, int y, int size, float alpha) {
            // Example: a 37x64 icon in a 16-pixel slot scales by 0.25 to 9x16 and is shifted (16 -
            // 9) / 2 = 3 pixels right to centre it.
            float scale = size / (float) Math.max(width, height);
            int drawWidth = Math.max(1, Math.round(width * scale));
            int drawHeight = Math.max(1, Math.round(height * scale));
            drawRegion(graphics, x + (size - drawWidth) / 2, y + (size - drawHeight) / 2,
                    drawWidth, drawHeight, 0, 0, width, height, alpha);
        }

        public void drawRegion(GuiGraphics graphics, int x, int y, int drawWidth, int drawHeight,
                               int u, int v, int regionWidth, int regionHeight, float alpha) {
            // Nothing is drawn for zero or negative alpha or size; alpha above 1 is capped at 1
            // below.
            if (alpha <= 0.0F || drawWidth <= 0 || drawHeight <= 0) return;
            // Flush pending batched draws before changing the shader color.
            graphics.flush();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            graphics.setColor(1.0F, 1.0F, 1.0F, Math.min(1.0F, alpha));
            try {
                graphics.blit(location, x, y, drawWidth, drawHeight,
                        u, v, regionWidth, regionHeight, width, height);
            } finally {
                graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                RenderSystem.disableBlend();
            }
        }
    }
}
