/*
 * A text field whose typed tags become lowercase, de-duplicated chips drawn ahead of the editable
 * buffer. Typing a comma or space, pressing Enter, accepting a suggestion or losing focus commits
 * the buffer through addChip, which splits it on commas and whitespace. Backspace on an empty
 * buffer, or a click on a chip's cross, removes a chip, and each add or remove path passes the new
 * list to the change listener. Every render first recomputes the chip bounds, chipsWidth and the
 * hidden count, which getInnerWidth, click handling, text drawing and the tooltip then read.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import org.lwjgl.glfw.GLFW;

/**
 * Tag entry inside a text field: typed tags harden on Enter, comma or
 * space into removable chips. Tags missing from the known set render muted
 * and are listed in the tooltip. Clicking a chip's x removes it; overflowing
 * chips collapse to a "+N" count and the tooltip shows the full set.
 */
public final class SoulChipInput extends SoulTextField {
    private static final int CHIP_GAP = 2;
    private static final int CHIP_PADDING = 4;
    private static final int CROSS = 6;

    /**
     * Chips in display order; setChips and addChip both keep entries unique.
     */
    private final List<String> chips = new ArrayList<>();
    /**
     * Holds one entry per visible chip as {left x, width, index into chips}, rebuilt on each
     * render and read by onClick.
     */
    private final List<int[]> chipBounds = new ArrayList<>();
    private Predicate<String> known = tag -> true;
    private Consumer<List<String>> onChange = chips -> {};
    /**
     * The width taken by the visible chips and the +N tail at the last layout; it is 0 until the
     * first render.
     */
    private int chipsWidth;
    /**
     * Counts the chips that did not fit at the last layout.
     */
    private int hidden;

    public SoulChipInput(Font font, int x, int y, int width, int height, Component narration) {
        super(font, x, y, width, height, narration);
        setMaxLength(48);
        // Rejects any text that contains the formatting prefix character, so tags cannot carry
        // formatting codes.
        setFilter(text -> text.chars().noneMatch(c -> c == ChatFormatting.PREFIX_CODE));
    }

    public SoulChipInput known(Predicate<String> known) {
        this.known = known;
        return this;
    }

    public SoulChipInput onChipsChanged(Consumer<List<String>> onChange) {
        this.onChange = onChange;
        return this;
    }

    public List<String> chips() {
        return List.copyOf(chips);
    }

    /**
     * Replaces the list without notifying onChange; blank and duplicate values are skipped, but
     * values are kept as given and not lowercased.
     */
    public void setChips(List<String> values) {
        chips.clear();
        for (String value : values) {
            if (!value.isBlank() && !chips.contains(value)) {
                chips.add(value);
            }
        }
    }

    private void addChip(String raw) {
        // One input can yield several tags, so "Fire, ICE  fire" adds fire and ice once each; the
        // listener is notified even when nothing new was added.
        for (String part : raw.split("[,\\s]+")) {
            String tag = part.trim().toLowerCase(Locale.ROOT);
            if (!tag.isEmpty() && !chips.contains(tag)) {
                chips.add(tag);
            }
        }
        onChange.accept(chips());
    }

    private void removeChip(int index) {
        chips.remove(index);
        onChange.accept(chips());
    }

    /** Hardens the typed buffer into a chip (idempotent). */
    public void commit() {
        // A blank buffer is left alone and fires no change, so a second call right after a commit
        // does nothing.
        if (!getValue().isBlank()) {
            String typed = getValue();
            setValue("");
            addChip(typed);
        }
    }

    /** Completion into a chip field adds the tag; the buffer doesn't inherit. */
    @Override
    public void acceptSuggestion(String value) {
        // Unlike commit, this runs even for a blank value; addChip then adds nothing but still
        // notifies the listener.
        setValue("");
        addChip(value);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Separators never reach the buffer; they are consumed and commit it instead, which is a
        // no-op when the buffer is blank.
        if (codePoint == ',' || codePoint == ' ') {
            commit();
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // An unfocused field ignores all keys, including ones the superclass would handle.
        if (!isFocused()) {
            return false;
        }
        // Enter on a blank buffer falls through to the superclass instead of being consumed.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && !getValue().isBlank()) {
            commit();
            return true;
        }
        // Backspace deletes typed characters first and removes the last chip only once the buffer
        // is empty.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && getValue().isEmpty() && !chips.isEmpty()) {
            removeChip(chips.size() - 1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void setFocused(boolean focused) {
        // Commits pending text when focus leaves, so typed text becomes a chip before the field
        // loses focus.
        if (!focused && isFocused()) {
            commit();
        }
        super.setFocused(focused);
    }

    /** Computes chip bounds from the allotted width; overflow collapses to
     * a "+N" tail. */
    private void layoutChips(Font font) {
        chipBounds.clear();
        // Chips must end within width - 44 of the left edge so the buffer keeps room; each chip is
        // its text width plus 8 px of padding plus 6 px for the cross.
        int limit = width - 44;
        int cursor = getX() + 3;
        hidden = 0;
        for (int index = 0; index < chips.size(); index++) {
            int chipWidth = font.width(chips.get(index)) + CHIP_PADDING * 2 + CROSS;
            // The first chip that overflows hides itself and every later chip, even narrower ones:
            // with 5 chips and index 3 overflowing, hidden = 2.
            if (cursor + chipWidth - getX() > limit) {
                hidden = chips.size() - index;
                break;
            }
            chipBounds.add(new int[] {cursor, chipWidth, index});
            cursor += chipWidth + CHIP_GAP;
        }
        if (hidden > 0) {
            // The +N label's width and padding count toward chipsWidth, so the buffer starts after
            // the label.
            cursor += font.width("+" + hidden) + CHIP_PADDING;
        }
        // Leaves out the 3 px left inset but keeps the trailing gap, so a single 30 px chip gives
        // chipsWidth = 32.
        chipsWidth = cursor - getX() - 3;
    }

    @Override
    public int getInnerWidth() {
        // The buffer loses the space the chips take but never drops below 12 px.
        return Math.max(12, width - 8 - chipsWidth);
    }

    /** The buffer text starts after the chips, shifting the caret origin. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        // Click on a chip's x deletes it; elsewhere the click goes to the buffer.
        for (int[] bounds : chipBounds) {
            // The hit zone starts 1 px before the cross and runs to the chip's right edge, over
            // the field's full height, matching the hover test used in rendering.
            int crossX = bounds[0] + bounds[1] - CROSS - 2;
            if (mouseX >= crossX - 1 && mouseX < bounds[0] + bounds[1]
                    && mouseY >= getY() && mouseY < getY() + height) {
                removeChip(bounds[2]);
                return;
            }
        }
        // Subtracting chipsWidth maps the click into the buffer's own coordinates, since
        // renderWidget draws the buffer that far to the right.
        super.onClick(mouseX - chipsWidth, mouseY);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        // Layout runs before anything is drawn, so onClick and tooltip read bounds and counts from
        // the latest frame.
        layoutChips(font);
        drawFrame(graphics, mouseX, mouseY);

        int chipTop = getY() + 2;
        int chipHeight = height - 4;
        for (int[] bounds : chipBounds) {
            String tag = chips.get(bounds[2]);
            boolean isKnown = known.test(tag);
            boolean crossHover = mouseX >= bounds[0] + bounds[1] - CROSS - 3
                    && mouseX < bounds[0] + bounds[1]
                    && mouseY >= chipTop && mouseY < chipTop + chipHeight;
            // Unknown tags get a dimmer border and grey text, and the cross turns red while
            // hovered.
            int border = isKnown ? 0x716040 : 0x514B40;
            graphics.fill(bounds[0], chipTop, bounds[0] + bounds[1], chipTop + chipHeight,
                    AnimationUtil.withAlpha(0x2A261D, 0.95F));
            SoulDraw.frame(graphics, bounds[0], chipTop, bounds[1], chipHeight,
                    AnimationUtil.withAlpha(border, 1.0F));
            graphics.drawString(font, tag, bounds[0] + CHIP_PADDING, chipTop + (chipHeight - 8) / 2,
                    0xFF000000 | (isKnown ? 0xFFE09A : 0xAAA394), false);
            graphics.drawString(font, "\u00d7", bounds[0] + bounds[1] - CROSS - 1,
                    chipTop + (chipHeight - 8) / 2,
                    0xFF000000 | (crossHover ? 0xD56759 : 0x706B62), false);
        }
        if (hidden > 0) {
            // When no chip is visible because the first one was too wide, +N sits at the field's
            // left; otherwise it follows the last chip.
            int[] last = chipBounds.isEmpty() ? null : chipBounds.get(chipBounds.size() - 1);
            int plusX = last == null ? getX() + 4 : last[0] + last[1] + CHIP_GAP + 1;
            graphics.drawString(font, "+" + hidden, plusX,
                    getY() + (height - 8) / 2, 0xFF706B62, false);
        }

        int originalX = getX();
        // The inherited text drawing works from getX, so x is moved past the chips for this call
        // and restored in the finally block even if the call throws.
        setX(originalX + chipsWidth);
        try {
            super.renderTextOnly(graphics, mouseX, mouseY, partialTick);
        } finally {
            setX(originalX);
        }
    }

    /** Adds the full set when chips are hidden, and a line per unknown tag. */
    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        // Copies the base lines into a new list so they can be extended.
        List<Component> lines = new ArrayList<>(super.tooltip(mouseX, mouseY));
        if (hidden > 0) {
            lines.add(Component.literal(String.join(", ", chips)));
        }
        for (String chip : chips) {
            if (!known.test(chip)) {
                lines.add(Component.translatable("gui.soulleveling.editor.chip_unknown", chip));
            }
        }
        return lines;
    }
}
