/*
 * Static drawing helpers for the custom widgets: outlines, inset and card panels, diamonds, dotted
 * rings, an animated progress bar, text elision and wrapping, and a bordered tooltip. The panel
 * and bar helpers build on frame and on the colors from SoulPalette.blend and
 * AnimationUtil.withAlpha, and their alpha argument scales the opacity of each layer they paint.
 * The layout scale is static state shared by every caller: pushScissor multiplies it into each
 * rectangle, so it has to be set before scissored painting, and each pushScissor needs a matching
 * popScissor.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/** Drawing helpers shared by the custom widgets. */
public final class SoulDraw {
    /** Factor applied to scissor coordinates. */
    private static float layoutScale = 1.0F;

    private SoulDraw() {
    }

    /**
     * The value is stored statically and read by every later pushScissor call from any widget, so
     * changing it mid-frame moves all scissor rectangles that follow.
     */
    public static void setLayoutScale(float scale) {
        layoutScale = scale;
    }

    public static void pushScissor(GuiGraphics graphics, int x0, int y0, int x1, int y1) {
        // Flooring the top-left corner and ceiling the bottom-right corner lets fractional results
        // grow the clip area rather than shrink it: at scale 1.5, x0 = 3 and x1 = 7 become 4 (from
        // 4.5) and 11 (from 10.5).
        graphics.enableScissor((int) Math.floor(x0 * layoutScale), (int) Math.floor(y0 * layoutScale),
                (int) Math.ceil(x1 * layoutScale), (int) Math.ceil(y1 * layoutScale));
    }

    public static void popScissor(GuiGraphics graphics) {
        graphics.disableScissor();
    }

    /** A 1px rectangle outline. */
    public static void frame(GuiGraphics graphics, int x, int y, int width, int height, int argb) {
        // The top and bottom rows span the full width, while the side columns run only from y + 1
        // to y + height - 1, so no corner pixel is filled twice and translucent colors are not
        // blended twice there.
        graphics.fill(x, y, x + width, y + 1, argb);
        graphics.fill(x, y + height - 1, x + width, y + height, argb);
        graphics.fill(x, y + 1, x + 1, y + height - 1, argb);
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /** A recessed panel: dark inset fill with a faint border. */
    public static void inset(GuiGraphics graphics, int x, int y, int width, int height, float alpha) {
        // The body is drawn at 72% and the border at 70% of the caller's alpha, so an alpha of 0
        // makes the whole panel invisible.
        graphics.fill(x, y, x + width, y + height, AnimationUtil.withAlpha(SoulPalette.INSET, 0.72F * alpha));
        frame(graphics, x, y, width, height, AnimationUtil.withAlpha(SoulPalette.BORDER_OFF, 0.7F * alpha));
    }

    /** A lifted card: translucent body that brightens with hover, plus a border. */
    public static void card(GuiGraphics graphics, int x, int y, int width, int height, int borderRgb, float hover, float alpha) {
        // A hover of 0 gives BG and 1 gives BG_HOVER; blend clamps values outside that range.
        int body = SoulPalette.blend(SoulPalette.BG, SoulPalette.BG_HOVER, hover);
        graphics.fill(x, y, x + width, y + height, AnimationUtil.withAlpha(body, 0.88F * alpha));
        frame(graphics, x, y, width, height, AnimationUtil.withAlpha(borderRgb, alpha));
    }

    /** A centered diamond of 1px rows. */
    public static void diamond(GuiGraphics graphics, int x, int y, int radius, int argb) {
        // Each row dy is 2 * (radius - |dy|) + 1 pixels wide and centered on x, so radius 2 gives
        // rows 1, 3, 5, 3, 1 wide. Radius 0 draws one pixel, and a negative radius draws nothing.
        for (int dy = -radius; dy <= radius; dy++) {
            int half = radius - Math.abs(dy);
            graphics.fill(x - half, y + dy, x + half + 1, y + dy + 1, argb);
        }
    }

    /** A ring of 1px dots; when dashed, every other group of three dots is skipped. */
    public static void ring(GuiGraphics graphics, double x, double y, double radius, int argb, boolean dashed) {
        // Uses four dots per unit of radius, bounded to 24..360: radius 3 gives 24 dots, radius 20
        // gives 80, and radius 100 gives 360.
        int segments = Math.max(24, Math.min(360, (int) (radius * 4.0D)));
        for (int index = 0; index < segments; index++) {
            // Dots are grouped in threes by index / 3, and odd groups are skipped, so indices 3-5,
            // 9-11 and so on are left blank.
            if (dashed && (index / 3) % 2 == 1) {
                continue;
            }
            double angle = (index * Math.PI * 2.0D) / segments;
            int px = (int) Math.round(x + Math.cos(angle) * radius);
            int py = (int) Math.round(y + Math.sin(angle) * radius);
            graphics.fill(px, py, px + 1, py + 1, argb);
        }
    }

    /** A gradient progress bar with a moving shine while active. */
    public static void progressBar(GuiGraphics graphics, int x, int y, int width, int height, float progress,
                                   int rgb, boolean animated, float alpha) {
        inset(graphics, x, y, width, height, alpha);
        // The fill is measured inside the 1px border: width 50 at progress 0.5 gives round(48 *
        // 0.5) = 24 px, and clamp01 keeps it within 0..width-2.
        int fill = Math.round((width - 2) * AnimationUtil.clamp01(progress));
        if (fill > 0) {
            // The gradient runs from the color lightened 18% toward white at the top to the color
            // darkened 25% toward black at the bottom.
            graphics.fillGradient(x + 1, y + 1, x + 1 + fill, y + height - 1,
                    AnimationUtil.withAlpha(SoulPalette.blend(rgb, 0xFFFFFF, 0.18F), alpha),
                    AnimationUtil.withAlpha(SoulPalette.blend(rgb, 0x000000, 0.25F), alpha));
        }
        if (animated && fill > 6) {
            long period = 1400L;
            // The phase is taken from the wall clock and repeats every 1400 ms, so all animated
            // bars shine in step.
            float phase = (float) (System.currentTimeMillis() % period) / (float) period;
            // The 12px band travels from 12px left of the fill to its right edge during one
            // period. With fill 48 and phase 0.5 the band starts at x + 1 + 30 - 12 = x + 19.
            int shine = x + 1 + Math.round(phase * (fill + 12)) - 12;
            // The band is clipped to the filled part; at phase 0 it lies wholly to the left of the
            // fill, so the right > left test skips it.
            int left = Math.max(x + 1, shine);
            int right = Math.min(x + 1 + fill, shine + 12);
            if (right > left) {
                graphics.fill(left, y + 1, right, y + height - 1, AnimationUtil.withAlpha(0xFFFFFF, 0.18F * alpha));
            }
        }
    }

    /** {@code text} elided with "…" to fit {@code width}. */
    public static String ellipsize(Font font, String text, int width) {
        // Text that fits is returned unchanged. Otherwise the longest prefix that fits in width
        // minus the ellipsis is kept; if width is smaller than the ellipsis, the prefix is empty
        // and the result is "…" alone.
        if (font.width(text) <= width) {
            return text;
        }
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("…"))) + "…";
    }

    public static Component ellipsize(Font font, Component text, int width) {
        // Width is measured on the flattened string. When the text is cut, the result is a new
        // literal that keeps only the root component's style.
        String plain = text.getString();
        return font.width(plain) <= width ? text : Component.literal(ellipsize(font, plain, width)).withStyle(text.getStyle());
    }

    /** Draws {@code text} wrapped into {@code maxLines}; returns the next free y. */
    public static int wrapped(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int rgb, float alpha, int maxLines) {
        // Each drawn line moves y down by lineHeight + 1. Lines past maxLines are dropped without
        // an ellipsis, and if nothing is drawn the returned y equals the y passed in.
        List<FormattedCharSequence> lines = font.split(text, width);
        for (int index = 0; index < Math.min(maxLines, lines.size()); index++) {
            graphics.drawString(font, lines.get(index), x, y, AnimationUtil.withTextAlpha(rgb, alpha), false);
            y += font.lineHeight + 1;
        }
        return y;
    }

    /**
     * One shared tooltip look: a translucent body with a thin gold border, first line in gold.
     * Flips to stay on screen.
     */
    public static void tooltip(GuiGraphics graphics, Font font, List<Component> lines, int mouseX, int mouseY, int screenWidth, int screenHeight) {
        if (lines.isEmpty()) {
            return;
        }
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (Component line : lines) {
            // Each input component is wrapped at 220px on its own, so separate entries always
            // start on new lines.
            wrapped.addAll(font.split(line, 220));
        }
        int width = 0;
        for (FormattedCharSequence line : wrapped) {
            width = Math.max(width, font.width(line));
        }
        // Line pitch times count, minus the trailing 1px gap: three lines with a lineHeight of 9
        // give 29.
        int height = wrapped.size() * (font.lineHeight + 1) - 1;

        int x = mouseX + 10;
        int y = mouseY - 4;
        // The tooltip normally opens 10px right of the cursor. If its padded right edge would pass
        // the screen edge, it flips to the cursor's left, but never closer than 4px to the left
        // edge.
        if (x + width + 8 > screenWidth) {
            x = Math.max(4, mouseX - width - 14);
        }
        // The bottom is kept 10px above the screen bottom. The 4px top margin is applied last, so
        // it wins when the tooltip is taller than the screen.
        y = Math.max(4, Math.min(y, screenHeight - height - 10));

        graphics.pose().pushPose();
        // Raising z by 400 draws the tooltip over other GUI content; the surrounding push and pop
        // restore the transform for later drawing.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        graphics.fill(x - 4, y - 4, x + width + 4, y + height + 4, 0xF0100E0B);
        frame(graphics, x - 4, y - 4, width + 8, height + 8, 0xFF8A7448);
        for (int index = 0; index < wrapped.size(); index++) {
            // Only the first wrapped line gets the bright gold color, so a long first entry that
            // wraps shows only its first row in gold.
            graphics.drawString(font, wrapped.get(index), x, y, index == 0 ? 0xFFFFE09A : 0xFFE7DFD0, false);
            y += font.lineHeight + 1;
        }
        graphics.pose().popPose();
    }
}
