/*
 * Draws and drives a two-state switch. A click flips the value and reports it to onChange. Each
 * frame, the knob position eases toward the value, so both the slide and the track color animate.
 * setValue changes the state quietly, without calling onChange.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * An on/off switch: the knob slides and the track fills with the current state,
 * the label sits to the right of the track.
 */
public final class SoulToggle extends AbstractWidget implements SoulTooltipProvider {

    /**
     * The knob travels TRACK_WIDTH - TRACK_HEIGHT = 8 pixels.
     */
    private static final int TRACK_WIDTH = 18;
    private static final int TRACK_HEIGHT = 10;

    private boolean value;
    /**
     * Rendered position, from 0 (off) to 1 (on), eased toward value.
     */
    private float knob;
    private Consumer<Boolean> onChange = state -> {};
    private List<Component> tooltip = List.of();

    public SoulToggle(int x, int y, int width, int height, Component label, boolean value) {
        super(x, y, width, height, label);
        this.value = value;
        // Starts at rest on the initial state, so nothing slides when the screen opens.
        this.knob = value ? 1.0F : 0.0F;
    }

    public SoulToggle onChange(Consumer<Boolean> onChange) {
        this.onChange = onChange;
        return this;
    }

    public SoulToggle withTooltip(List<Component> tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public boolean value() {
        return value;
    }

    public void setValue(boolean value) {
        // Does not call onChange; the knob slides to the new state over the next frames.
        this.value = value;
    }

    // --- events ---------------------------------------------------------------

    @Override
    public void onClick(double mouseX, double mouseY) {
        value = !value;
        onChange.accept(value);
    }

    @Override
    public void playDownSound(SoundManager handler) {
        // Plays the mod's hover sound in place of the default press sound.
        ClientUiSoundService.playHover();
    }

    // --- rendering ------------------------------------------------------------

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        // Moves 30% of the remaining distance per frame: after switching on it goes 0, 0.3, 0.51
        // and so on.
        knob += ((value ? 1.0F : 0.0F) - knob) * 0.3F;

        // Centers the track vertically: a height of 20 gives trackY = y + 5.
        int trackY = getY() + (height - TRACK_HEIGHT) / 2;
        int track = SoulPalette.blend(SoulPalette.INSET, 5917226, knob);
        graphics.fill(getX(), trackY, getX() + TRACK_WIDTH, trackY + TRACK_HEIGHT,
                AnimationUtil.withAlpha(track, 1.0F));
        SoulDraw.frame(graphics, getX(), trackY, TRACK_WIDTH, TRACK_HEIGHT,
                AnimationUtil.withAlpha(isHovered() ? SoulPalette.BORDER_HOVER : SoulPalette.BORDER,
                        active ? 1.0F : 0.5F));

        // The knob's left edge runs from x+1 when off to x+9 when on; the fill below is a 6 by 6
        // pixel square inside the track.
        int knobX = getX() + 1 + Math.round(knob * (TRACK_WIDTH - TRACK_HEIGHT));
        graphics.fill(knobX + 1, trackY + 2, knobX + TRACK_HEIGHT - 3, trackY + TRACK_HEIGHT - 2,
                AnimationUtil.withAlpha(SoulPalette.blend(SoulPalette.SECONDARY, SoulPalette.GOLD_BRIGHT, knob), 1.0F));

        // The label gets what the track and a 6 pixel gap leave: a width of 100 leaves 76 pixels
        // before the text is ellipsized.
        String label = SoulDraw.ellipsize(font, getMessage().getString(), width - TRACK_WIDTH - 6);
        int labelY = getY() + (height - 8) / 2;
        // Forces an opaque alpha byte onto the palette color.
        graphics.drawString(font, label, getX() + TRACK_WIDTH + 5, labelY,
                0xff000000 | (active ? (isHovered() ? SoulPalette.TEXT : SoulPalette.SECONDARY) : SoulPalette.DISABLED_TEXT),
                false);
    }

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        return tooltip;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
