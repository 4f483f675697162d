// Stand-in for Minecraft's EditBox (not available here): a one-line text field that holds, filters and edits its text (typing, cursor keys, selection, clipboard) and tells its responder.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget implements Renderable {
    protected final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private String suggestion;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, start) -> FormattedCharSequence.forward(text, Style.EMPTY);

    public EditBox(Font font, int width, int height, Component message) { this(font, 0, 0, width, height, message); }

    public EditBox(Font font, int x, int y, int width, int height, Component message) { this(font, x, y, width, height, null, message); }

    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) setValue(previous.getValue());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) { this.formatter = formatter; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setTextColorUneditable(int color) { this.textColorUneditable = color; }
    public boolean isBordered() { return bordered; }
    public void setEditable(boolean editable) { this.isEditable = editable; }
    public boolean isEditable() { return isEditable; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getInnerWidth() { return isBordered() ? width - 8 : width; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) { value = value.substring(0, length); onValueChange(value); }
    }

    public String getValue() { return value; }

    /** Replaces the text (cut to the maximum length) when the filter accepts it; the cursor goes to the end. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    public String getHighlighted() { return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos)); }

    /** Types text at the cursor, replacing the selection; characters chat would refuse are dropped. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) return;
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) clean.append(c);
        String inserted = clean.length() > room ? clean.substring(0, room) : clean.toString();
        String next = new StringBuilder(value).replace(start, end, inserted).toString();
        if (!filter.test(next)) return;
        value = next;
        setCursorPosition(start + inserted.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private static boolean isAllowedChatCharacter(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    private void onValueChange(String text) { if (responder != null) responder.accept(text); }

    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) { insertText(""); return; }
        // The target is counted in UTF-16 chars, so Backspace after a surrogate pair removes only
        // its second half. Minecraft's EditBox counts code points and removes the whole character.
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) return;
        String next = new StringBuilder(value).delete(start, end).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start, false);
        onValueChange(value);
    }

    public void deleteWords(int count) { if (!value.isEmpty()) { if (highlightPos != cursorPos) insertText(""); else deleteChars(getWordPosition(count) - cursorPos); } }

    public int getWordPosition(int count) {
        int pos = cursorPos;
        for (int i = 0; i < Math.abs(count); i++) {
            if (count > 0) {
                int space = value.indexOf(' ', pos);
                pos = space == -1 ? value.length() : space;
                while (pos < value.length() && value.charAt(pos) == ' ') pos++;
            } else {
                while (pos > 0 && value.charAt(pos - 1) == ' ') pos--;
                while (pos > 0 && value.charAt(pos - 1) != ' ') pos--;
            }
        }
        return pos;
    }

    /**
     * The cursor moves by UTF-16 chars here, so a character outside the Basic Multilingual Plane
     * takes two steps. Minecraft's EditBox steps by code points.
     */
    public void moveCursor(int delta, boolean select) { moveCursorTo(cursorPos + delta, select); }
    public void moveCursorTo(int pos, boolean select) { setCursorPosition(pos); if (!select) setHighlightPos(cursorPos); }
    public void moveCursorToStart(boolean select) { moveCursorTo(0, select); }
    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        scrollTo(cursorPos);
    }

    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); scrollTo(highlightPos); }

    private void scrollTo(int pos) {
        displayPos = Math.min(displayPos, value.length());
        int visible = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth()).length();
        if (pos > displayPos + visible) displayPos = pos - font.plainSubstrByWidth(new StringBuilder(value.substring(0, pos)).reverse().toString(), getInnerWidth()).length();
        else if (pos < displayPos) displayPos = pos;
        displayPos = Math.max(0, Math.min(displayPos, value.length()));
    }

    public boolean canConsumeInput() { return isVisible() && isFocused() && isEditable; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isVisible() || !isFocused()) return false;
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (control && keyCode == GLFW.GLFW_KEY_A) { moveCursorToEnd(false); setHighlightPos(0); return true; }
        if (control && keyCode == GLFW.GLFW_KEY_C) { Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted()); return true; }
        if (control && keyCode == GLFW.GLFW_KEY_V) { if (isEditable) insertText(Minecraft.getInstance().keyboardHandler.getClipboard()); return true; }
        if (control && keyCode == GLFW.GLFW_KEY_X) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            if (isEditable) insertText("");
            return true;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (isEditable) { if (control) deleteWords(-1); else deleteChars(-1); } return true; }
            case GLFW.GLFW_KEY_DELETE -> { if (isEditable) { if (control) deleteWords(1); else deleteChars(1); } return true; }
            case GLFW.GLFW_KEY_RIGHT -> { if (control) moveCursorTo(getWordPosition(1), shift); else moveCursor(1, shift); return true; }
            case GLFW.GLFW_KEY_LEFT -> { if (control) moveCursorTo(getWordPosition(-1), shift); else moveCursor(-1, shift); return true; }
            case GLFW.GLFW_KEY_HOME -> { moveCursorToStart(shift); return true; }
            case GLFW.GLFW_KEY_END -> { moveCursorToEnd(shift); return true; }
            default -> { return false; }
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !isAllowedChatCharacter(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /** A click puts the cursor under the mouse (6 px a character). */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - getX() - (isBordered() ? 4 : 0);
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        moveCursorTo(font.plainSubstrByWidth(shown, Math.max(0, offset)).length() + displayPos, Screen.hasShiftDown());
    }

    @Override
    public void playDownSound(SoundManager handler) {}

    @Override
    public void setFocused(boolean focused) { if (canLoseFocus || focused) super.setFocused(focused); }

    /** Draws (records) the visible part of the text, or the hint when empty and unfocused. */
    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the text, the hint and the suggestion are drawn in this stub. Minecraft's EditBox
        // also draws the border and background when bordered, the blinking cursor and the
        // selection highlight.
        if (!isVisible()) return;
        int color = isEditable ? textColor : textColorUneditable;
        int textX = isBordered() ? getX() + 4 : getX();
        int textY = isBordered() ? getY() + (height - 8) / 2 : getY();
        String shown = font.plainSubstrByWidth(value.substring(Math.min(displayPos, value.length())), getInnerWidth());
        if (!shown.isEmpty()) graphics.drawString(font, formatter.apply(shown, displayPos), textX, textY, color, true);
        if (hint != null && value.isEmpty() && !isFocused()) graphics.drawString(font, hint, textX, textY, color);
        if (suggestion != null && cursorPos == value.length()) graphics.drawString(font, suggestion, textX + font.width(shown), textY, 0xFF808080);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", getValue())); }
}
