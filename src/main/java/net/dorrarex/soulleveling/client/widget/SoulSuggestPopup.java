package net.dorrarex.soulleveling.client.widget;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * The dropdown behind a {@link SoulTextField}'s suggestions.
 *
 * <p>Entries are {@code (value, detail)} pairs. An entry matches when its value or
 * detail <em>contains</em> the typed text rather than starts with it. The first match
 * in the value is highlighted. The dropdown is scrollable: only eight rows show at a
 * time and the list scrolls to follow the selection.
 */
public final class SoulSuggestPopup {

    /**
     * Row height in pixels; hit testing in mouseClicked relies on the same value.
     */
    private static final int ROW = 12;
    private static final int VISIBLE = 8;
    /**
     * Caps the filtered list so a very large suggestion set stays cheap to draw and scroll.
     */
    private static final int MAX_ITEMS = 200;

    /** @param value the text committed to the field; @param detail a dim secondary note. */
    public record Suggestion(String value, String detail) { }

    /** Opens and closes the suggestion popup of a field. */
    public interface Host {
        void openSuggestions(SoulTextField field);
        void closeSuggestions(SoulTextField field);
    }

    private final SoulTextField anchor;
    private List<Suggestion> items = List.of();
    private String query = "";
    private int selected = -1;
    private int scroll;

    private int x;
    private int y;
    private int width;
    private int height;

    public SoulSuggestPopup(SoulTextField anchor) {
        this.anchor = anchor;
        refresh();
    }

    public SoulTextField anchor() {
        return anchor;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Re-filter against the field's current text. */
    public void refresh() {
        // Lower-cased with the root locale so matching does not vary with the user's language
        // settings.
        query = anchor.suggestionQuery().toLowerCase(Locale.ROOT);
        String needle = query;
        items = anchor.suggestions().stream()
                .filter(suggestion -> needle.isEmpty()
                        || suggestion.value().toLowerCase(Locale.ROOT).contains(needle)
                        || suggestion.detail().toLowerCase(Locale.ROOT).contains(needle))
                // A value that equals the typed text is the box echoing itself back.
                .filter(suggestion -> !suggestion.value().equalsIgnoreCase(anchor.suggestionQuery())
                        || needle.isEmpty())
                .limit(MAX_ITEMS)
                .toList();
        // With no typed text nothing is preselected, so Enter and Tab fall through to the field
        // instead of accepting an arbitrary first entry.
        selected = query.isEmpty() || items.isEmpty() ? -1 : 0;
        scroll = 0;
    }

    /**
     * Place the popup under its anchor, flipping above when there is no room below.
     */
    public void layout(Font font, int screenWidth, int screenHeight) {
        width = Math.max(anchor.getWidth(), 150);
        int visible = Math.min(VISIBLE, items.size());
        height = visible * ROW + 4;
        // Shifted left when needed so the popup keeps a 4 px margin from the right screen edge.
        x = Math.min(anchor.getX(), screenWidth - width - 4);
        y = anchor.getY() + anchor.getHeight() + 1;
        // Flips above the anchor when it would run within 4 px of the bottom.
        if (y + height > screenHeight - 4) {
            y = anchor.getY() - height - 1;
        }
    }

    public void render(GuiGraphics graphics, Font font, int mouseX, int mouseY) {
        if (items.isEmpty()) {
            return;
        }
        graphics.pose().pushPose();
        // Lift the popup above the rest of the UI.
        graphics.pose().translate(0.0F, 0.0F, 300.0F);
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000);
        graphics.fill(x, y, x + width, y + height, 0xF5141210);
        SoulDraw.frame(graphics, x, y, width, height, AnimationUtil.withAlpha(0x716040, 1.0F));

        int visible = Math.min(VISIBLE, items.size());
        for (int row = 0; row < visible; row++) {
            int index = scroll + row;
            if (index >= items.size()) {
                break;
            }
            Suggestion item = items.get(index);
            int rowY = y + 2 + row * ROW;
            boolean hovered = mouseX >= x && mouseX < x + width
                    && mouseY >= rowY && mouseY < rowY + ROW;
            if (index == selected || hovered) {
                graphics.fill(x + 1, rowY, x + width - 1, rowY + ROW,
                        AnimationUtil.withAlpha(0x2A261D, 1.0F));
            }
            if (index == selected) {
                graphics.fill(x + 1, rowY, x + 3, rowY + ROW,
                        AnimationUtil.withAlpha(0xE2BC70, 1.0F));
            }
            // Detail takes at most half the width, leaving the rest to the value.
            int detailWidth = item.detail().isEmpty() ? 0
                    : Math.min(width / 2, font.width(item.detail()) + 6);
            String value = SoulDraw.ellipsize(font, item.value(), width - 10 - detailWidth);
            drawHighlighted(graphics, font, value, x + 6, rowY + 2);
            if (detailWidth > 0) {
                String detail = SoulDraw.ellipsize(font, item.detail(), detailWidth - 6);
                graphics.drawString(font, detail, x + width - 4 - font.width(detail),
                        rowY + 2, 0xFF706B62, false);
            }
        }
        if (items.size() > VISIBLE) {
            // A slim scrollbar so it is clear the list continues past the visible rows.
            int trackHeight = height - 4;
            int thumb = Math.max(8, trackHeight * VISIBLE / items.size());
            // Thumb position is proportional to scroll over the largest scroll offset. Example: 20
            // items, 8 visible, track 96: thumb 38, and at scroll 6 it sits 58*6/12 = 29 px down.
            int thumbY = y + 2 + (trackHeight - thumb) * scroll / Math.max(1, items.size() - VISIBLE);
            graphics.fill(x + width - 3, thumbY, x + width - 1, thumbY + thumb, 0xFFE2BC70);
        }
        graphics.pose().popPose();
    }

    /** Draw {@code value} with the first occurrence of the typed text in a warm highlight. */
    private void drawHighlighted(GuiGraphics graphics, Font font, String value, int drawX, int drawY) {
        // Searches the ellipsized text, so a match cut off by the ellipsis is simply not
        // highlighted.
        int start = query.isEmpty() ? -1 : value.toLowerCase(Locale.ROOT).indexOf(query);
        if (start < 0) {
            graphics.drawString(font, value, drawX, drawY, 0xFFE7DFD0, false);
            return;
        }
        // Bounded by the string length as a guard when the match runs to the end of the shown
        // text.
        int hitEnd = Math.min(value.length(), start + query.length());
        int cursor = drawX;
        cursor = graphics.drawString(font, value.substring(0, start), cursor, drawY, 0xFFE7DFD0, false);
        cursor = graphics.drawString(font, value.substring(start, hitEnd), cursor, drawY, 0xFFFFE09A, false);
        graphics.drawString(font, value.substring(hitEnd), cursor, drawY, 0xFFE7DFD0, false);
    }

    /** Whether {@code (mouseX, mouseY)} is over the dropdown itself. */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return !items.isEmpty() && mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        // Converts the click height to a row, offset by the 2 px top padding and the current
        // scroll.
        int index = scroll + (int) ((mouseY - y - 2) / ROW);
        if (index >= 0 && index < items.size()) {
            pick(index);
        }
        // Clicks anywhere on the popup are consumed, even in padding, so they do not reach widgets
        // beneath.
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        // One row per wheel event, clamped so the last page stays full.
        scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, items.size() - VISIBLE));
        return true;
    }

    /**
     * Key handling for when the field has focus. Returns {@code true} when the key
     * was consumed. Enter and Tab accept the highlighted entry only once one is selected.
     */
    public boolean keyPressed(int keyCode) {
        if (items.isEmpty()) {
            return false;
        }
        return switch (keyCode) {
            case 264 -> {                // down
                select(selected + 1);
                yield true;
            }
            case 265 -> {                // up
                select(selected - 1);
                yield true;
            }
            case 257, 335, 258 -> {      // enter, keypad enter, tab
                if (selected < 0) {
                    // Unconsumed so the field or screen can handle Enter or Tab itself.
                    yield false;
                }
                pick(selected);
                yield true;
            }
            default -> false;
        };
    }

    private void select(int index) {
        // Clamped, so moving up from "nothing selected" (-1) lands on the first entry and down
        // stops at the last.
        selected = Mth.clamp(index, 0, items.size() - 1);
        // Keep the highlighted row on screen.
        if (selected < scroll) {
            scroll = selected;
        } else if (selected >= scroll + VISIBLE) {
            scroll = selected - VISIBLE + 1;
        }
    }

    private void pick(int index) {
        ClientUiSoundService.playHover();
        anchor.acceptSuggestion(items.get(index).value());
        // Re-filters against the new field text, since accepting a suggestion changes the query.
        refresh();
    }
}
