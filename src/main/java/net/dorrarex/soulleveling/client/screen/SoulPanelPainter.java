/*
 * Static drawing helpers for the soul panel. drawPanel layers a shadow, base fill, inner gradient,
 * tiled noise and a 1-pixel border. drawDivider grows a divider texture outward from its center as
 * its alpha rises. stagedAlpha maps one global progress value onto a sub-range, so callers can
 * fade sections in one after another.
 */
package net.dorrarex.soulleveling.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.dorrarex.soulleveling.client.SoulGuiTextures;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * High-level GUI painter for panels, dividers, and derived panel-wide motion.
 */
public final class SoulPanelPainter {
    public static final int COLOR_PANEL = 0x11100E;
    public static final int COLOR_PANEL_INNER = 0x191713;
    public static final int COLOR_BORDER = 0x72603E;

    private SoulPanelPainter() {}

    public static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height, float alpha) {
        int right = x + width;
        int bottom = y + height;
        // Layers are drawn back to front, each with its own share of the alpha. The first is a
        // shadow extending 3 pixels beyond every edge.
        graphics.fill(x - 3, y - 3, right + 3, bottom + 3, AnimationUtil.withAlpha(0x000000, alpha * 0.30F));
        graphics.fill(x, y, right, bottom, AnimationUtil.withAlpha(COLOR_PANEL, alpha * 0.89F));
        graphics.fillGradient(x + 1, y + 1, right - 1, bottom - 1, AnimationUtil.withAlpha(COLOR_PANEL_INNER, alpha * 0.58F), AnimationUtil.withAlpha(COLOR_PANEL, alpha * 0.34F));
        drawNoise(graphics, x + 2, y + 2, width - 4, height - 4, alpha);
        drawBorder(graphics, x, y, width, height, alpha);
    }

    private static void drawNoise(GuiGraphics graphics, int x, int y, int width, int height, float alpha) {
        if (alpha <= 0.0F) return;
        int tileSize = 32;
        // Tiles 32-pixel cells across the area; the last row and column are trimmed to the
        // remaining size so nothing spills past the edge.
        for (int drawY = y; drawY < y + height; drawY += tileSize) {
            for (int drawX = x; drawX < x + width; drawX += tileSize) {
                int renderWidth = Math.min(tileSize, x + width - drawX);
                int renderHeight = Math.min(tileSize, y + height - drawY);
                SoulGuiTextures.PANEL_NOISE.drawRegion(graphics, drawX, drawY, renderWidth, renderHeight, 0, 0, renderWidth * 2, renderHeight * 2, 0.12F * alpha);
            }
        }
    }

    private static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, float alpha) {
        int color = AnimationUtil.withAlpha(COLOR_BORDER, alpha * 0.82F);
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height - 1, x + width, y + height, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    public static void drawDivider(GuiGraphics graphics, int left, int right, int y, float alpha) {
        if (alpha <= 0.0F) return;
        int availableWidth = right - left;
        int targetWidth = Math.min(availableWidth, 236);
        // Height keeps the 354-by-20 source proportion: at the full 236 width it is
        // round(236*20/354) = 13.
        int dividerHeight = Math.max(1, Math.round(targetWidth * 20.0F / 354.0F));
        int x = left + (availableWidth - targetWidth) / 2;
        int animatedWidth = AnimationUtil.lerpInt(0, targetWidth, AnimationUtil.easeOutCubic(alpha));
        if (animatedWidth <= 0) return;
        // The source region is cropped from its center in step with the drawn width. Example: 118
        // of 236 drawn gives sourceWidth 177 and sourceX 88, so the line grows from the middle.
        int sourceWidth = Math.max(1, Math.round(354.0F * animatedWidth / targetWidth));
        int sourceX = (354 - sourceWidth) / 2;
        int drawX = x + (targetWidth - animatedWidth) / 2;
        SoulGuiTextures.DIVIDER.drawRegion(graphics, drawX, y - dividerHeight / 2, animatedWidth, dividerHeight, sourceX, 0, sourceWidth, 20, alpha);
    }

    public static float stagedAlpha(float globalProgress, float startPortion, float endPortion) {
        // Outside the range the result is 0 or 1. Example: start 0.2, end 0.6 and progress 0.4
        // give a local progress of 0.5, which is then eased.
        if (globalProgress <= startPortion) return 0.0F;
        if (globalProgress >= endPortion) return 1.0F;
        float localProgress = (globalProgress - startPortion) / (endPortion - startPortion);
        return AnimationUtil.easeOutCubic(localProgress);
    }
}
