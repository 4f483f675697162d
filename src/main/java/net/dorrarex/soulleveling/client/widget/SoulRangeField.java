/*
 * A widget that edits an optional min/max pair, drawn as two boxes that each have a minus zone and
 * a plus zone, a dash between the boxes, and a reset cross at the right. The hit zones in onClick
 * and the layout in renderWidget both derive from half() and the two width constants, so a layout
 * change must update both. Every click or wheel edit goes through change: it starts from the shown
 * range (the value, or the fallback when empty), applies the step and clamping, stores the result,
 * and calls onChange. setValue replaces the value without calling onChange.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.layout.IntRange;

/**
 * An optional paired range — [-] MIN [+]  –  [-] MAX [+] with a reset-to-default cross.
 * Empty = the fallback range, shown muted.
 *
 * <p>Controls: click or wheel nudge by 1, with shift by 5 (10 when the limit exceeds 64); the cross
 * clears back to the fallback; wheel up increments. Max is always &ge; min; raising min above the
 * current max drags max up with it.</p>
 */
public final class SoulRangeField extends AbstractWidget implements SoulTooltipProvider {
    /**
     * BUTTON is the width of each minus or plus hit zone; RESET is the column kept free at the
     * right for the cross.
     */
    private static final int BUTTON = 11;
    private static final int RESET = 14;

    private final IntRange fallback;
    /**
     * The upper bound for both ends; it also decides whether shift steps by 5 or 10.
     */
    private int limit = 64;
    private Optional<IntRange> value = Optional.empty();
    /**
     * A no-op until a listener is set, so edits never need a null check.
     */
    private Consumer<Optional<IntRange>> onChange = value -> {};

    public SoulRangeField(int x, int y, int width, int height, IntRange fallback) {
        super(x, y, width, height, Component.empty());
        this.fallback = fallback;
    }

    public SoulRangeField onChange(Consumer<Optional<IntRange>> onChange) {
        this.onChange = onChange;
        return this;
    }

    public SoulRangeField limit(int limit) {
        // Kept at 1 or more, so the clamp range 0..limit is never a single point at zero.
        this.limit = Math.max(1, limit);
        return this;
    }

    public void setValue(Optional<IntRange> value) {
        this.value = value;
    }

    private IntRange shown() {
        return value.orElse(fallback);
    }

    /** Width of each half field, leaving room for the dash gap and the reset cross. */
    private int half() {
        // With width 100: (100 - 14 - 10) / 2 = 38. The min box covers 0..37, the dash gap 38..47,
        // the max box 48..85, and the cross column 86..99.
        return (width - RESET - 10) / 2;
    }

    private void change(boolean upper, int delta) {
        IntRange range = shown();
        // The step is 1, or with shift 5, or 10 when the limit is above 64.
        int amount = delta * (Screen.hasShiftDown() ? (limit > 64 ? 10 : 5) : 1);
        int min = range.min();
        int max = range.max();
        // Editing max clamps it to 0..limit and pulls min down if needed; editing min pushes max
        // up. Example: 4..6 with shift-plus on min and limit 64 gives min 9, then max 9.
        if (upper) {
            max = Mth.clamp(max + amount, 0, limit);
            min = Math.min(min, max);
        } else {
            min = Mth.clamp(min + amount, 0, limit);
            max = Math.max(min, max);
        }
        // Any edit stores a present value and fires onChange, even when clamping leaves the
        // numbers the same, so the first click on a fallback range turns it into an explicit
        // value.
        value = Optional.of(new IntRange(min, max));
        onChange.accept(value);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Zones are tested in widget-local x. With half 38: cross at 86 and up, min minus 0..10,
        // min plus 27..37, max minus 48..58, max plus 75..85. Clicks on a number or in the gap do
        // nothing.
        int x = (int) mouseX - getX();
        int half = half();
        if (x >= width - RESET) {
            // The reset only fires onChange when there was a value to clear.
            if (value.isPresent()) {
                value = Optional.empty();
                onChange.accept(value);
            }
        } else if (x < BUTTON) {
            change(false, -1);
        } else if (x >= half - BUTTON && x < half) {
            change(false, 1);
        } else if (x >= half + 10 && x < half + 10 + BUTTON) {
            change(true, -1);
        } else if (x >= half * 2 + 10 - BUTTON && x < half * 2 + 10) {
            change(true, 1);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Returning false for inactive or off-widget wheels, or for horizontal-only scrolls, lets
        // the event reach other elements.
        if (!active || !isMouseOver(mouseX, mouseY) || scrollY == 0.0D) {
            return false;
        }
        // A pointer right of the gap's midpoint (half + 5) edits max; otherwise it edits min.
        // Wheel up adds one step, and shift scales the step as for clicks.
        change(mouseX - getX() >= half() + 5, scrollY > 0.0D ? 1 : -1);
        return true;
    }

    @Override
    public void playDownSound(SoundManager handler) {
        // Replaces the default click sound with the mod's hover sound.
        ClientUiSoundService.playHover();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int half = half();
        IntRange range = shown();
        // Numbers show bright gold when a value is set and muted when the fallback is shown.
        int textColor = value.isPresent() ? SoulPalette.GOLD_BRIGHT : SoulPalette.MUTED;
        drawHalf(graphics, font, getX(), half, range.min(), textColor, mouseX, mouseY);
        graphics.drawString(font, "–", getX() + half + 3, getY() + (height - 8) / 2, 0xFFAAA394, false);
        drawHalf(graphics, font, getX() + half + 10, half, range.max(), textColor, mouseX, mouseY);

        // The cross sits 2px into the reserved column. It counts as hovered when the pointer is
        // anywhere right of its left edge, and it uses the dim border color when there is nothing
        // to reset.
        int resetX = getX() + width - RESET + 2;
        boolean resetHover = isHovered() && mouseX >= resetX;
        SoulGlyphs.draw(graphics, SoulGlyphs.Glyph.CROSS, resetX, getY() + (height - 12) / 2,
            12, value.isEmpty() ? SoulPalette.BORDER_OFF : resetHover ? SoulPalette.DANGER : SoulPalette.MUTED, 1.0F);
    }

    private void drawHalf(GuiGraphics graphics, Font font, int x, int w, int number, int textColor, int mouseX, int mouseY) {
        // Hover is worked out per box. The minus and plus highlights use the same BUTTON-wide
        // bands that onClick tests.
        boolean hovered = isHovered() && mouseX >= x && mouseX < x + w;
        graphics.fill(x, getY(), x + w, getY() + height, AnimationUtil.withAlpha(SoulPalette.INSET, 0.85F));
        SoulDraw.frame(graphics, x, getY(), w, height,
            AnimationUtil.withAlpha(hovered ? SoulPalette.BORDER_HOVER : SoulPalette.BORDER, 1.0F));
        boolean minusHover = hovered && mouseX < x + BUTTON;
        boolean plusHover = hovered && mouseX >= x + w - BUTTON;
        // Palette colors carry no alpha, so OR-ing in 0xFF000000 makes them opaque.
        graphics.drawString(font, "−", x + 3, getY() + (height - 8) / 2, 0xFF000000 | (minusHover ? SoulPalette.GOLD_BRIGHT : SoulPalette.SECONDARY), false);
        graphics.drawString(font, "+", x + w - BUTTON + 3, getY() + (height - 8) / 2, 0xFF000000 | (plusHover ? SoulPalette.GOLD_BRIGHT : SoulPalette.SECONDARY), false);
        String text = Integer.toString(number);
        // The number is centered between the two buttons; the vertical offset (height - 8) / 2
        // assumes 8px-tall glyphs.
        graphics.drawString(font, text, x + (w - font.width(text)) / 2, getY() + (height - 8) / 2, 0xFF000000 | textColor, false);
    }

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        // When empty, the tooltip shows which fallback is in use; otherwise it shows a usage hint.
        return value.isEmpty()
            ? List.of(Component.translatable("gui.soulleveling.editor.range.default", fallback.toString()))
            : List.of(Component.translatable("gui.soulleveling.editor.range.hint"));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
