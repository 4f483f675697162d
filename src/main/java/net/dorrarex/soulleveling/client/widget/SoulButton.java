/*
 * A themed button that draws its own frame, fill, hover underline, optional glyph and label. Its
 * colours fade toward their hover values over successive frames, and a visual alpha scales
 * everything it draws. Options are set through chained setters after construction. With a confirm
 * label set, the first press only arms the button for three seconds, during which it shows that
 * label in danger colours, and a second press inside the window runs the action. A hover sound
 * plays on the frame the pointer first rests on an active button.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * Common button rendering with theme, icons, hover and confirmation.
 */
public final class SoulButton extends Button implements SoulTooltipProvider {
    /**
     * Sets how long an armed confirmation stays valid, measured against the wall-clock
     * milliseconds stored in armedUntil.
     */
    private static final long CONFIRM_WINDOW_MS = 3000L;

    private static final int COLOR_BACKGROUND = 0x161512;
    private static final int COLOR_BACKGROUND_HOVER = 0x2A261D;
    private static final int COLOR_BACKGROUND_DISABLED = 0x171715;
    private static final int COLOR_BORDER = 0x716040;
    private static final int COLOR_BORDER_HOVER = 0xD1AA60;
    private static final int COLOR_BORDER_DISABLED = 0x514B40;
    private static final int COLOR_TEXT = 0xE8DFCD;
    private static final int COLOR_TEXT_HOVER = 0xFFE1A0;
    private static final int COLOR_TEXT_DISABLED = 0x77736A;

    public enum Variant { NORMAL, PRIMARY, DANGER }

    /**
     * A 0..1 hover amount advanced once per rendered frame, so the speed of the fade follows the
     * frame rate.
     */
    private float hoverProgress = 0.0F;
    /**
     * Holds the previous frame's hover state so the sound plays only on entry.
     */
    private boolean hoveredLastFrame = false;
    private float visualAlpha = 1.0F;
    private Variant variant = Variant.NORMAL;
    private SoulGlyphs.Glyph glyph;
    private Component confirmLabel;
    /**
     * The wall-clock deadline for the second press; 0 or any past time means the button is
     * disarmed.
     */
    private long armedUntil;
    private List<Component> tooltip = List.of();

    public SoulButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    public void setVisualAlpha(float visualAlpha) {
        // Clamped to 0..1 so that products such as 0.86 * alpha stay within range.
        this.visualAlpha = AnimationUtil.clamp01(visualAlpha);
    }

    /** Chain-style setters for the options a button may carry. */
    public SoulButton variant(Variant variant) {
        this.variant = variant;
        return this;
    }

    public SoulButton glyph(SoulGlyphs.Glyph glyph) {
        this.glyph = glyph;
        return this;
    }

    /** Arms a two-step confirmation: the first press shows {@code label},
     * the second within {@link #CONFIRM_WINDOW_MS} fires. */
    public SoulButton confirm(Component label) {
        this.confirmLabel = label;
        return this;
    }

    public SoulButton withTooltip(List<Component> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    private boolean armed() {
        return confirmLabel != null && System.currentTimeMillis() < armedUntil;
    }

    @Override
    public void onPress() {
        // A first press with a confirm label starts the window and swallows the action; with no
        // confirm label the button fires on every press.
        if (confirmLabel != null && !armed()) {
            armedUntil = System.currentTimeMillis() + CONFIRM_WINDOW_MS;
            return;
        }
        // Clearing the deadline before firing makes the next press start a new confirmation rather
        // than fire again.
        armedUntil = 0L;
        super.onPress();
    }

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        return tooltip;
    }

    private int variantRgb(int normal, int primary, int danger) {
        // While armed, every colour takes its danger value whatever the variant.
        if (armed()) {
            return danger;
        }
        return switch (variant) {
            case PRIMARY -> primary;
            case DANGER -> danger;
            default -> normal;
        };
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Disabled buttons count as not hovered, so they play no sound and their hover fades out.
        boolean hovered = isHovered() && this.active;
        if (hovered && !hoveredLastFrame) {
            ClientUiSoundService.playHover();
        }
        hoveredLastFrame = hovered;

        float targetHover = hovered ? 1.0F : 0.0F;
        float animationSpeed = 0.22F;
        // Moves 22% of the remaining distance each frame, so from 0 toward 1 it reads 0.22, 0.39,
        // 0.53, closing in geometrically.
        hoverProgress += (targetHover - hoverProgress) * animationSpeed;
        hoverProgress = AnimationUtil.clamp01(hoverProgress);

        int backgroundRgb;
        int borderRgb;
        int textRgb;
        if (!this.active) {
            backgroundRgb = COLOR_BACKGROUND_DISABLED;
            borderRgb = COLOR_BORDER_DISABLED;
            textRgb = COLOR_TEXT_DISABLED;
        } else {
            int normalBorder = variantRgb(COLOR_BORDER, 0xB08D4E, 0x8A443A);
            int normalText = variantRgb(COLOR_TEXT, 0xFFE09A, 0xF0B1A6);
            int normalBackground = variantRgb(COLOR_BACKGROUND, 0x2A2317, 0x2A1614);
            int hoverBackground = variantRgb(COLOR_BACKGROUND_HOVER, 0x3C311C, 0x3A1C18);
            int hoverBorder = variantRgb(COLOR_BORDER_HOVER, 0xFFD27A, 0xE0735F);
            int hoverText = variantRgb(COLOR_TEXT_HOVER, 0xFFF0C8, 0xFFD0C6);
            backgroundRgb = blendRgb(normalBackground, hoverBackground, hoverProgress);
            borderRgb = blendRgb(normalBorder, hoverBorder, hoverProgress);
            textRgb = blendRgb(normalText, hoverText, hoverProgress);
        }

        // The background is drawn at 86% of the visual alpha, while the border and text use the
        // full value.
        int background = AnimationUtil.withAlpha(backgroundRgb, 0.86F * this.visualAlpha);
        int border = AnimationUtil.withAlpha(borderRgb, this.visualAlpha);
        int text = AnimationUtil.withTextAlpha(textRgb, this.visualAlpha);

        int x = this.getX();
        int y = this.getY();
        int width = this.getWidth();
        int height = this.getHeight();

        // Four 1 px edges form the border, and the interior fill stays inside them so the two
        // never overlap.
        graphics.fill(x, y, x + width, y + 1, border);
        graphics.fill(x, y + height - 1, x + width, y + height, border);
        graphics.fill(x, y, x + 1, y + height, border);
        graphics.fill(x + width - 1, y, x + width, y + height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, background);

        if (hoverProgress > 0.01F) {
            // The underline starts 4 px in and is at least 1 px wide once it is visible; a 100 px
            // button at progress 0.5 gets round(92 * 0.5) = 46 px.
            int accentWidth = Math.max(1, Math.round((width - 8) * hoverProgress));
            graphics.fill(x + 4, y + height - 2, x + 4 + accentWidth, y + height - 1,
                    AnimationUtil.withAlpha(COLOR_BORDER_HOVER, visualAlpha * hoverProgress));
        }

        Minecraft minecraft = Minecraft.getInstance();
        // An armed button shows the confirm label in place of its message.
        Component message = armed() ? this.confirmLabel : this.getMessage();
        // The glyph is at most 14 px and clears the top and bottom by 2 px; the 3 px gap is
        // dropped when there is no glyph or the label is empty.
        int glyphSize = glyph == null ? 0 : Math.min(14, height - 4);
        int glyphGap = glyph == null || message.getString().isEmpty() ? 0 : 3;
        int textWidth = minecraft.font.width(message);
        // Centre the icon+text group.
        int contentWidth = glyphSize + glyphGap + textWidth;
        // For example, width 100, glyph 14, gap 3 and text 40 give content 57, so the group starts
        // at x + 21, the glyph is drawn there and the text begins at x + 38.
        int textX = x + (width - contentWidth) / 2 + glyphSize + glyphGap;
        // Treats the text line as 8 px tall when centring it vertically.
        int textY = y + (height - 8) / 2;

        if (glyph != null) {
            SoulGlyphs.draw(graphics, glyph, textX - glyphSize - glyphGap,
                    y + (height - glyphSize) / 2, glyphSize, textRgb, visualAlpha);
        }
        graphics.drawString(minecraft.font, message, textX, textY, text, false);
    }

    /**
     * Interpolates each 8-bit channel separately and repacks them, so any alpha bits in the inputs
     * are dropped from the result.
     */
    private static int blendRgb(int from, int to, float progress) {
        float t = AnimationUtil.clamp01(progress);
        int fromR = (from >> 16) & 0xFF;
        int fromG = (from >> 8) & 0xFF;
        int fromB = from & 0xFF;

        int toR = (to >> 16) & 0xFF;
        int toG = (to >> 8) & 0xFF;
        int toB = to & 0xFF;

        int r = AnimationUtil.lerpInt(fromR, toR, t);
        int g = AnimationUtil.lerpInt(fromG, toG, t);
        int b = AnimationUtil.lerpInt(fromB, toB, t);
        return (r << 16) | (g << 8) | b;
    }
}
