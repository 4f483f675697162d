/*
 * A generic list widget with fixed-height rows. Each row's content is painted by the given
 * RowRenderer, while the list handles selection, scrolling, the scrollbar and hit testing.
 * Scrolling keeps two positions: input moves targetScroll, and each renderWidget call moves scroll
 * part of the way toward it, so wheel moves ease in over several frames while scrollbar drags set
 * both at once. Clicks map y to a row through itemAt using the current scroll. Items are compared
 * with equals, so every row equal to the selection is drawn as selected.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * A scroll list with fixed rows, a thin gold scrollbar, eased wheel scrolling, scissored paint,
 * and hand-drawn hit testing. A second click on the same row within the double-click window
 * activates it.
 */
public final class SoulScrollList<T> extends AbstractWidget implements SoulTooltipProvider {
    /** Draws one row's content. */
    public interface RowRenderer<T> {
        /**
         * x and y are the row's top-left corner on screen, and width already excludes the
         * scrollbar. The list clips drawing to its interior, so rows cut off at the edges paint
         * only partly.
         */
        void render(GuiGraphics graphics, T item, int x, int y, int width, int rowHeight,
                    boolean selected, boolean hovered, int mouseX, int mouseY);
    }

    private static final int SCROLLBAR = 3;
    /**
     * Two clicks on equal items less than this many milliseconds apart count as an activation.
     */
    private static final long DOUBLE_CLICK_MS = 300L;

    private final int rowHeight;
    private final RowRenderer<T> renderer;

    /**
     * Always a private copy, so later changes to the caller's list do not reach this widget.
     */
    private List<T> items = new ArrayList<>();
    /**
     * null means no row is selected.
     */
    private T selected;
    private Consumer<T> onSelect = item -> {};
    private Consumer<T> onActivate = item -> {};
    private Function<T, List<Component>> tooltips = item -> List.of();
    /**
     * Rows this returns false for ignore clicks entirely: no selection and no activation.
     */
    private Function<T, Boolean> selectable = item -> true;
    private Component empty = Component.empty();

    /**
     * scroll is the pixel offset painted this frame, and targetScroll is where easing is heading;
     * both are kept within 0..maxScroll().
     */
    private double scroll;
    private double targetScroll;
    private boolean draggingBar;
    /**
     * The time and item of the previous accepted row click, used for double-click detection.
     */
    private long lastClick;
    private T lastClicked;

    public SoulScrollList(int x, int y, int width, int height, int rowHeight, RowRenderer<T> renderer) {
        super(x, y, width, height, Component.empty());
        this.rowHeight = rowHeight;
        this.renderer = renderer;
    }

    public SoulScrollList<T> onSelect(Consumer<T> onSelect) {
        this.onSelect = onSelect;
        return this;
    }

    public SoulScrollList<T> onActivate(Consumer<T> onActivate) {
        this.onActivate = onActivate;
        return this;
    }

    public SoulScrollList<T> tooltips(Function<T, List<Component>> tooltips) {
        this.tooltips = tooltips;
        return this;
    }

    public SoulScrollList<T> selectable(Function<T, Boolean> selectable) {
        this.selectable = selectable;
        return this;
    }

    public SoulScrollList<T> emptyText(Component empty) {
        this.empty = empty;
        return this;
    }

    public void setItems(List<T> items) {
        // If the selection is no longer in the new list it is cleared without calling onSelect.
        // Both scroll positions are clamped so a shorter list does not stay scrolled past its end.
        this.items = new ArrayList<>(items);
        if (selected != null && !this.items.contains(selected)) {
            selected = null;
        }
        this.targetScroll = Mth.clamp(targetScroll, 0.0D, maxScroll());
        this.scroll = Mth.clamp(scroll, 0.0D, maxScroll());
    }

    public List<T> items() {
        return items;
    }

    public T selected() {
        return selected;
    }

    /** Selects an item without firing the change callback. */
    public void setSelected(T item) {
        // The item is not checked against the list or against selectable.
        this.selected = item;
    }

    /** Scrolls so {@code item} is visible. */
    public void reveal(T item) {
        // Only targetScroll moves, so the list eases to the row. With rowHeight 20, height 100 and
        // index 7: top is 140, and if targetScroll is 0, 160 > 100 gives targetScroll 60.
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        double top = index * rowHeight;
        if (top < targetScroll) {
            targetScroll = top;
        } else if (top + rowHeight > targetScroll + height) {
            targetScroll = top + rowHeight - height;
        }
        targetScroll = Mth.clamp(targetScroll, 0.0D, maxScroll());
    }

    private double maxScroll() {
        // Content height minus view height: 12 rows of 20 in a height of 100 give 140, and it is 0
        // whenever everything fits.
        return Math.max(0, items.size() * rowHeight - height);
    }

    private T itemAt(double mouseY) {
        // Example: rowHeight 20, scroll 30, pointer 25px below the top gives (25 + 30) / 20 = row
        // 2. x is not checked.
        int index = (int) ((mouseY - getY() + scroll) / rowHeight);
        return index < 0 || index >= items.size() ? null : items.get(index);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Only when the list can scroll does a click in the rightmost SCROLLBAR + 2 px grab the
        // bar; otherwise that strip belongs to the rows.
        if (maxScroll() > 0.0D && mouseX >= getX() + width - SCROLLBAR - 2) {
            draggingBar = true;
            dragBar(mouseY);
            return;
        }
        T item = itemAt(mouseY);
        if (item == null || !selectable.apply(item)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Checked before lastClicked is updated, so each pair of quick clicks activates: clicks at
        // 0, 200 and 400 ms fire onActivate twice.
        if (Objects.equals(item, lastClicked) && now - lastClick < DOUBLE_CLICK_MS) {
            onActivate.accept(item);
        }
        lastClicked = item;
        lastClick = now;
        // onSelect fires only when the selection changes, and on a double click onActivate runs
        // before this point.
        if (!Objects.equals(item, selected)) {
            selected = item;
            onSelect.accept(item);
        }
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        if (draggingBar) {
            dragBar(mouseY);
        }
    }

    @Override
    public void onRelease(double mouseX, double mouseY) {
        draggingBar = false;
    }

    private void dragBar(double mouseY) {
        // The pointer's place along the full height maps linearly to the scroll range, so the
        // middle gives maxScroll / 2. scroll is set directly so the bar follows the drag with no
        // easing.
        double ratio = (mouseY - getY()) / Math.max(1.0D, height);
        targetScroll = Mth.clamp(ratio * maxScroll(), 0.0D, maxScroll());
        scroll = targetScroll;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY) || maxScroll() <= 0.0D) {
            return false;
        }
        // Each wheel notch moves two rows, and a positive scrollY moves toward the top. Only the
        // target changes, and rendering eases toward it.
        targetScroll = Mth.clamp(targetScroll - scrollY * rowHeight * 2.0D, 0.0D, maxScroll());
        return true;
    }

    @Override
    public void playDownSound(SoundManager handler) {
        ClientUiSoundService.playHover();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Ease toward the target, then snap once close enough.
        scroll += (targetScroll - scroll) * 0.35D;
        // Each frame closes 35% of the remaining gap (100 px becomes 65, then 42.25, and so on),
        // so the speed depends on frame rate. The snap ends the endless tiny steps.
        if (Math.abs(targetScroll - scroll) < 0.25D) {
            scroll = targetScroll;
        }

        SoulDraw.inset(graphics, getX(), getY(), width, height, 1.0F);
        if (items.isEmpty()) {
            // An empty list shows the empty text wrapped to at most four lines, and no scrollbar.
            SoulDraw.wrapped(graphics, Minecraft.getInstance().font, empty, getX() + 6, getY() + 6,
                width - 12, SoulPalette.MUTED, 1.0F, 4);
            return;
        }

        boolean scrollable = maxScroll() > 0.0D;
        // Rows are 1px inside each border and lose SCROLLBAR + 2 px of width when the bar is
        // shown.
        int rowWidth = width - 2 - (scrollable ? SCROLLBAR + 2 : 0);
        SoulDraw.pushScissor(graphics, getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1);
        // The visible index range includes partly shown rows at both ends: scroll 30, rowHeight 20
        // and height 100 give rows 1 to 6.
        int first = Math.max(0, (int) (scroll / rowHeight));
        int last = Math.min(items.size() - 1, (int) ((scroll + height) / rowHeight));
        // A row is hovered only when the pointer is over the row area, not over the scrollbar
        // strip.
        T hovered = isHovered() && mouseX < getX() + 1 + rowWidth ? itemAt(mouseY) : null;
        for (int index = first; index <= last; index++) {
            T item = items.get(index);
            // Fractional eased scroll values are rounded, so rows land on whole pixels.
            int rowY = getY() + (int) Math.round(index * rowHeight - scroll);
            renderer.render(graphics, item, getX() + 1, rowY, rowWidth, rowHeight,
                Objects.equals(item, selected), Objects.equals(item, hovered), mouseX, mouseY);
        }
        SoulDraw.popScissor(graphics);

        if (scrollable) {
            int trackX = getX() + width - SCROLLBAR - 1;
            // The thumb length is proportional to the visible fraction, with a 10px minimum:
            // height 100 over 240px of content gives 100 * 100 / 240 = 41.
            int thumb = Math.max(10, height * height / (items.size() * rowHeight));
            // The thumb's offset is scroll / maxScroll of the free track; maxScroll is positive
            // here, so the division is defined.
            int thumbY = getY() + (int) ((height - thumb) * (scroll / maxScroll()));
            graphics.fill(trackX, getY() + 1, trackX + SCROLLBAR, getY() + height - 1,
                AnimationUtil.withAlpha(0x000000, 0.35F));
            graphics.fill(trackX, thumbY, trackX + SCROLLBAR, thumbY + thumb,
                AnimationUtil.withAlpha(draggingBar ? SoulPalette.GOLD_BRIGHT : SoulPalette.GOLD, 0.9F));
        }
    }

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        // The row is picked by y alone, so hovering the scrollbar shows the tooltip of the row at
        // that height.
        T item = itemAt(mouseY);
        return item == null ? List.of() : tooltips.apply(item);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
