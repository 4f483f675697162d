/*
 * Splits its width into one cell per tab, each showing a 14-pixel glyph and an ellipsized title,
 * and tracks one selected index. Clicks go through indexAt and select, which ignores out-of-range
 * or unchanged indexes and otherwise fires onChange; unlike the value setters of the other
 * widgets, select is public and notifies on every accepted change. Each render eases two float
 * edges toward the selected cell, which is what animates the underline.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.List;
import java.util.function.IntConsumer;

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
 * Section tabs for a screen: an icon and a label apiece, one selected.
 *
 * <p>Tabs share the width equally; labels that do not fit are ellipsized.
 *
 * <p>The selection underline glides between tabs rather than snapping.
 */
public final class SoulTabStrip extends AbstractWidget {

    public record Tab(SoulGlyphs.Glyph glyph, Component title) { }

    private final List<Tab> tabs;
    private int selected;
    /**
     * Absolute screen x of the underline's edges; -1 marks not yet placed, so the first frame
     * snaps to the selected cell.
     */
    private float underlineLeft = -1.0F;
    private float underlineRight = -1.0F;
    private int hoveredLast = -1;
    private IntConsumer onChange = i -> { };

    public SoulTabStrip(int x, int y, int width, int height, List<Tab> tabs, int selected) {
        super(x, y, width, height, Component.empty());
        this.tabs = List.copyOf(tabs);
        this.selected = selected;
    }

    public SoulTabStrip onChange(IntConsumer onChange) {
        this.onChange = onChange;
        return this;
    }

    public int selected() { return selected; }

    public void select(int index) {
        if (index < 0 || index >= tabs.size() || index == selected) {
            return;
        }
        selected = index;
        onChange.accept(index);
    }

    private int indexAt(double mouseX) {
        int index = (int) ((mouseX - getX()) * tabs.size() / Math.max(1, width));
        return Math.max(0, Math.min(tabs.size() - 1, index));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        select(indexAt(mouseX));
    }

    @Override
    public void playDownSound(SoundManager handler) {
        ClientUiSoundService.playHover();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // Cell width as a float; the rounded edges below make cells tile without gaps.
        float cell = width / (float) tabs.size();
        // The hover sound plays only on entering a different tab, not on leaving the strip.
        int hovered = isHovered() ? indexAt(mouseX) : -1;
        if (hovered != hoveredLast && hovered >= 0) {
            ClientUiSoundService.playHover();
        }
        hoveredLast = hovered;

        // Baseline rule first.
        graphics.fill(getX(), getY() + height - 1, getX() + width, getY() + height,
                AnimationUtil.withAlpha(0x514B40, 0.8F));

        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            int left = getX() + Math.round(i * cell);
            int right = getX() + Math.round((i + 1) * cell);
            boolean active = i == selected;

            if (active) {
                // Vertical gradient from transparent at the top to the fill at the bottom,
                // stronger for the selected tab than for the hovered one.
                graphics.fillGradient(left, getY(), right, getY() + height - 1,
                        AnimationUtil.withAlpha(0x2A261D, 0.0F), AnimationUtil.withAlpha(0x2A261D, 0.9F));
            } else if (i == hovered) {
                graphics.fillGradient(left, getY(), right, getY() + height - 1,
                        AnimationUtil.withAlpha(0x2A261D, 0.0F), AnimationUtil.withAlpha(0x2A261D, 0.5F));
            }

            int color = active ? 0xFFE09A : i == hovered ? 0xE7DFD0 : 0xAAA394;
            // Leaves 22 pixels of the cell for the glyph and padding.
            String title = SoulDraw.ellipsize(font, tab.title().getString(), right - left - 16 - 6);
            // Glyph width 14 plus a 4-pixel gap before the title, so icon and title center as one
            // block.
            int contentWidth = 18 + font.width(title);
            int x = left + (right - left - contentWidth) / 2;
            SoulGlyphs.draw(graphics, tab.glyph(), x, getY() + (height - 14) / 2, 14,
                    color, 1.0F);
            graphics.drawString(font, title, x + 18, getY() + (height - 8) / 2,
                    0xFF000000 | color, false);
        }

        // Glide the underline toward the selection instead of snapping to it.
        float targetLeft = getX() + selected * cell + 6;
        float targetRight = getX() + (selected + 1) * cell - 6;
        // Only the very first frame snaps; afterwards the easing below runs every frame, and once
        // the edges reach their targets it leaves them in place.
        if (underlineLeft < 0) {
            underlineLeft = targetLeft;
            underlineRight = targetRight;
        }
        // The edges ease at different rates, so the bar changes width in flight: with cell 100,
        // going from tab 0 (6..94) to tab 1 (106..194), one frame gives 34..116, narrower, while
        // going back gives 78..172, wider.
        underlineLeft += (targetLeft - underlineLeft) * 0.28F;
        underlineRight += (targetRight - underlineRight) * 0.22F;
        // Two pixels tall, covering the baseline's single row.
        graphics.fill(Math.round(underlineLeft), getY() + height - 2,
                Math.round(underlineRight), getY() + height,
                AnimationUtil.withAlpha(0xE2BC70, 1.0F));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
