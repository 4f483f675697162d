/*
 * Draws a row of equal slices, one per option, and keeps one chosen value; clicks, tooltips and
 * the render pass all map the mouse x to a slice through indexAt, and Left/Right keys step while
 * focused. Changes go through select, which fires onChange only when the value really differs,
 * while setValue writes silently. Rendering keeps two pieces of per-frame state: hoveredLast, so
 * the hover sound plays when a new slice is entered, and underline, the eased pixel offset of the
 * selection bar.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * Equal-width, single row of options with one selected at a time. The selected option
 * is marked by an eased underline. Options can carry a glyph and a tooltip.
 */
public final class SoulSegmented<T> extends AbstractWidget implements SoulTooltipProvider {

    /**
     * Copied in the constructor, so later edits to the caller's list do not change the slices.
     */
    private final List<T> options;
    private final Function<T, Component> labeler;
    private Function<T, SoulGlyphs.Glyph> glyphs = option -> null;
    private Function<T, List<Component>> tooltips = option -> List.of();
    private Consumer<T> onChange = value -> { };

    private T value;
    /**
     * Underline offset in pixels from the widget's left edge; -1 means not yet placed, so the
     * first frame with a selection snaps instead of gliding.
     */
    private float underline = -1.0F;
    /**
     * Slice hovered on the previous frame, or -1, compared each frame to detect entering a new
     * slice.
     */
    private int hoveredLast = -1;

    public SoulSegmented(int x, int y, int width, int height, List<T> options,
            Function<T, Component> labeler, T value) {
        super(x, y, width, height, Component.empty());
        this.options = List.copyOf(options);
        this.labeler = labeler;
        this.value = value;
    }

    public SoulSegmented<T> onChange(Consumer<T> onChange) {
        this.onChange = onChange;
        return this;
    }

    /** Optional per-option icon. */
    public SoulSegmented<T> glyphs(Function<T, SoulGlyphs.Glyph> glyphs) {
        this.glyphs = glyphs;
        return this;
    }

    /** Per-option tooltip. */
    public SoulSegmented<T> tooltips(Function<T, List<Component>> tooltips) {
        this.tooltips = tooltips;
        return this;
    }

    public T value() { return value; }

    /** Sets the value without firing the change callback. */
    public void setValue(T value) { this.value = value; }

    /**
     * Objects.equals tolerates null values; choosing the current option again is a no-op and fires
     * no callback.
     */
    private void select(T option) {
        if (!Objects.equals(option, value)) {
            value = option;
            onChange.accept(value);
        }
    }

    private int indexAt(double mouseX) {
        // Scales the offset by the option count, e.g. x 10, width 120, three options, mouse at 75:
        // 65*3/120 = 1.625, truncated to 1; the clamp keeps edge and outside positions in range,
        // and max(1, width) avoids dividing by zero.
        int index = (int) ((mouseX - getX()) * options.size() / Math.max(1, width));
        return Math.max(0, Math.min(options.size() - 1, index));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (!options.isEmpty()) {
            select(options.get(indexAt(mouseX)));
        }
    }

    @Override
    public void playDownSound(SoundManager handler) {
        ClientUiSoundService.playHover();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || options.isEmpty()) return false;
        // A value not found among the options (indexOf -1) is treated as the first one; at either
        // end the step clamps and select sees no change, but the key is still consumed.
        int index = Math.max(0, options.indexOf(value));
        if (keyCode == 263) {            // left
            select(options.get(Math.max(0, index - 1)));
            return true;
        }
        if (keyCode == 262) {            // right
            select(options.get(Math.min(options.size() - 1, index + 1)));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // At least one, so segment never divides by zero; the loop also checks the real size, so
        // an empty list draws only the background and frame.
        int count = Math.max(1, options.size());
        float segment = (float) width / count;
        int selected = options.indexOf(value);
        // An inactive or unhovered widget reports -1, so it gets no hover fill and no sound.
        int hovered = isHovered() && active ? indexAt(mouseX) : -1;
        if (hovered != hoveredLast && hovered >= 0) {
            ClientUiSoundService.playHover();
        }
        hoveredLast = hovered;

        graphics.fill(getX(), getY(), getX() + width, getY() + height,
                AnimationUtil.withAlpha(0x0D0C0A, 0.85F));
        SoulDraw.frame(graphics, getX(), getY(), width, height,
                AnimationUtil.withAlpha(isFocused() ? 0xD1AA60 : 0x716040, active ? 1.0F : 0.5F));

        for (int i = 0; i < count && i < options.size(); i++) {
            // Edges are rounded from a float width so slices tile exactly, e.g. width 100 and
            // three options give edges 0, 33, 67, 100.
            int left = getX() + Math.round(i * segment);
            int right = getX() + Math.round((i + 1) * segment);
            if (i == selected) {
                graphics.fill(left + 1, getY() + 1, right - 1, getY() + height - 1,
                        AnimationUtil.withAlpha(0x2A261D, 1.0F));
            } else if (i == hovered) {
                graphics.fill(left + 1, getY() + 1, right - 1, getY() + height - 1,
                        AnimationUtil.withAlpha(0x2A261D, 0.5F));
            }
            if (i > 0) {
                graphics.fill(left, getY() + 3, left + 1, getY() + height - 3,
                        AnimationUtil.withAlpha(0x514B40, 0.8F));
            }
            T option = options.get(i);
            SoulGlyphs.Glyph glyph = glyphs.apply(option);
            int color = !active ? 0x77736A
                    : i == selected ? 0xFFE09A
                    : i == hovered ? 0xE7DFD0 : 0xAAA394;
            int innerWidth = right - left - 4;
            int glyphSize = glyph == null ? 0 : Math.min(height - 2, 12);
            String label = SoulDraw.ellipsize(font, labeler.apply(option).getString(),
                    innerWidth - (glyph == null ? 0 : glyphSize + 2));
            // The 2-pixel gap after the glyph counts only when there is a label, so a glyph on its
            // own is centered by itself.
            int contentWidth = font.width(label) + (glyph == null ? 0 : glyphSize + (label.isEmpty() ? 0 : 2));
            int drawX = left + (right - left - contentWidth) / 2;
            if (glyph != null) {
                SoulGlyphs.draw(graphics, glyph, drawX, getY() + (height - glyphSize) / 2,
                        glyphSize, color, 1.0F);
                drawX += glyphSize + 2;
            }
            graphics.drawString(font, label, drawX, getY() + (height - 8) / 2,
                    0xFF000000 | color, false);
        }

        if (selected >= 0) {
            float target = selected * segment;
            // Moves 30% of the remaining distance on each render call, e.g. from 0 toward 80: 24,
            // then 40.8.
            underline = underline < 0.0F ? target : underline + (target - underline) * 0.3F;
            int left = getX() + Math.round(underline) + 3;
            int right = getX() + Math.round(underline + segment) - 3;
            graphics.fill(left, getY() + height - 2, right, getY() + height - 1,
                    AnimationUtil.withAlpha(0xE2BC70, 1.0F));
        }
    }

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        // Because indexAt clamps, any mouse position yields the nearest option's tooltip.
        return options.isEmpty() ? List.of() : tooltips.apply(options.get(indexAt(mouseX)));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
