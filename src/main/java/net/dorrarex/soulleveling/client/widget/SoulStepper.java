/*
 * Holds an int between min and max and changes it by step, or by ten steps with Shift held,
 * through change, which clamps and fires onChange only when the result differs. Clicks in the left
 * or right BUTTON-wide strip and wheel scrolls over the widget both call change; clicks in the
 * middle do nothing. Rendering uses the same strips for hover and greys out a button once the
 * value sits at that bound.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.List;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * A bounded integer control: a valued center with a {@code −} button on the left and
 * a {@code +} on the right, stepping by a fixed amount (shift for a coarse jump).
 * The mouse wheel steps as well.
 *
 * <p>A {@code format} hook turns the raw value into a display string.
 */
public final class SoulStepper extends AbstractWidget implements SoulTooltipProvider {

    /**
     * Width in pixels of each end button; onClick, the hover tests and drawButton must agree on
     * it.
     */
    private static final int BUTTON = 12;

    private final int min;
    private final int max;
    private final int step;

    private int value;
    private IntConsumer onChange = value -> { };
    private Function<Integer, String> format = String::valueOf;
    private List<Component> tooltip = List.of();

    public SoulStepper(int x, int y, int width, int height, int min, int max, int step, int value) {
        super(x, y, width, height, Component.empty());
        this.min = min;
        this.max = max;
        this.step = step;
        // Clamped here and in setValue, so value stays within min..max from the start.
        this.value = Mth.clamp(value, min, max);
    }

    public SoulStepper onChange(IntConsumer onChange) {
        this.onChange = onChange;
        return this;
    }

    public SoulStepper format(Function<Integer, String> format) {
        this.format = format;
        return this;
    }

    public SoulStepper withTooltip(List<Component> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public int value() { return value; }

    /** Sets the value without firing the change callback. */
    public void setValue(int value) {
        this.value = Mth.clamp(value, min, max);
    }

    private void change(int direction) {
        // E.g. step 5, value 97, max 100: plus gives 102, clamped to 100 and reported; the next
        // plus yields 100 again and fires nothing.
        int next = Mth.clamp(value + direction * (Screen.hasShiftDown() ? step * 10 : step), min, max);
        if (next != value) {
            value = next;
            onChange.accept(value);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The left strip is the first BUTTON pixels and the right strip the last BUTTON pixels; a
        // click between them changes nothing.
        if (mouseX < getX() + BUTTON) {
            change(-1);
        } else if (mouseX >= getX() + width - BUTTON) {
            change(1);
        }
    }

    @Override
    public void playDownSound(SoundManager handler) {
        ClientUiSoundService.playHover();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Declines scrolls that are inactive, off the widget or have zero delta by returning
        // false; any positive delta is one step up, whatever its size.
        if (!active || !isMouseOver(mouseX, mouseY) || scrollY == 0.0) return false;
        change(scrollY > 0 ? 1 : -1);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        boolean hoverMinus = isHovered() && mouseX < getX() + BUTTON;
        boolean hoverPlus = isHovered() && mouseX >= getX() + width - BUTTON;

        graphics.fill(getX(), getY(), getX() + width, getY() + height,
                AnimationUtil.withAlpha(0x0D0C0A, 0.85F));
        // Unlike the segmented control, the frame brightens on hover rather than on focus.
        SoulDraw.frame(graphics, getX(), getY(), width, height,
                AnimationUtil.withAlpha(isHovered() ? 0xD1AA60 : 0x716040, active ? 1.0F : 0.5F));

        // Each button is shown enabled only while the value can still move toward that bound.
        drawButton(graphics, font, getX(), "−", hoverMinus, value > min);
        drawButton(graphics, font, getX() + width - BUTTON, "+", hoverPlus, value < max);

        // The label area excludes both buttons plus a 4-pixel margin.
        String text = SoulDraw.ellipsize(font, format.apply(value), width - BUTTON * 2 - 4);
        graphics.drawString(font, text,
                getX() + (width - font.width(text)) / 2, getY() + (height - 8) / 2,
                0xFF000000 | (active ? 0xFFE09A : 0x77736A), false);
    }

    private void drawButton(GuiGraphics graphics, Font font, int x, String sign, boolean hovered, boolean enabled) {
        // A disabled button gets no hover fill even under the mouse.
        if (hovered && enabled) {
            graphics.fill(x + 1, getY() + 1, x + BUTTON - 1, getY() + height - 1,
                    AnimationUtil.withAlpha(0x2A261D, 1.0F));
        }
        graphics.drawString(font, sign, x + (BUTTON - font.width(sign)) / 2,
                getY() + (height - 8) / 2,
                0xFF000000 | (!enabled ? 0x514B40 : hovered ? 0xFFE09A : 0xAAA394), false);
    }

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        // Same tooltip for the whole widget, whatever the mouse position.
        return tooltip;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
