/*
 * Hosts the editor workshop as one panel holding five page objects, of which only the selected one
 * gets widgets, ticks, status messages, leftover clicks and body rendering. Callers go through the
 * static open method, which reuses a workshop already on screen by switching its tab instead of
 * replacing it. A tab change from the strip, from Ctrl plus a number key or from open updates the
 * index, records it in ClientEditorState, closes suggestions and rebuilds widgets, so the new page
 * builds into the content rectangle. Editor data topics reach every page, hidden ones included,
 * and the header chip reads export and preview state from ClientEditorState.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulTabStrip;
import net.dorrarex.soulleveling.network.s2c.EditorExportPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPreviewStatusPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;

import org.lwjgl.glfw.GLFW;

/** The single Editor Workshop surface: five tabs in one panel (Region / Maps / Layout / Locations / Enemies). */
public final class WorkshopScreen extends EditorScreenBase {

    /**
     * Indices follow the order of the tabs list, and Ctrl+1 through Ctrl+5 select them in this
     * order.
     */
    public static final int TAB_REGION = 0;
    public static final int TAB_MAPS = 1;
    public static final int TAB_LAYOUT = 2;
    public static final int TAB_LOCATIONS = 3;
    public static final int TAB_ENEMIES = 4;

    private static final int PANEL_WIDTH = 480;
    private static final int PANEL_HEIGHT = 324;
    private static final int PADDING = 12;
    private static final int CONTENT_Y = 58;   // below title/subtitle + tab strip
    /**
     * Content runs from 58 to 296, leaving 28 pixels for the footer divider at 304 and the hint
     * text at 311.
     */
    private static final int CONTENT_HEIGHT = 238;

    /**
     * Pages are created once per screen and kept across widget rebuilds, so page state survives
     * tab switches; the list order must match the TAB_ constants.
     */
    private final List<WorkshopTab> tabs = List.of(
            new RegionTab(), new MapsTab(), new LayoutTab(), new LocationsTab(), new EnemiesTab());
    private int tab;
    private SoulTabStrip strip;

    private WorkshopScreen(int tab) {
        super(Component.translatable("gui.soulleveling.editor.workshop.title"));
        // Clamped into range, so 7 opens the last tab (4) and -2 opens the first, whereas
        // switchTab ignores out-of-range indices instead.
        this.tab = Math.max(0, Math.min(tabs.size() - 1, tab));
    }

    /** Open on {@code tab}, or switch tabs in place if already open. */
    public static void open(int tab) {
        Minecraft minecraft = Minecraft.getInstance();
        // Reusing the open screen keeps every page's state; an out-of-range index then does
        // nothing rather than being clamped.
        if (minecraft.screen instanceof WorkshopScreen screen) {
            screen.switchTab(tab);
        } else {
            minecraft.setScreen(new WorkshopScreen(tab));
        }
    }

    @Override
    protected int panelWidth() {
        return PANEL_WIDTH;
    }

    @Override
    protected int panelHeight() {
        return PANEL_HEIGHT;
    }

    @Override
    protected void build() {
        // Width 456 is PANEL_WIDTH minus both paddings (480 - 24), and the strip is created with
        // the current index already selected.
        strip = addRenderableWidget(new SoulTabStrip(panelX + PADDING, panelY + 34, 456, 20,
                tabs.stream().map(t -> new SoulTabStrip.Tab(t.glyph(), t.title())).toList(), tab));
        // A fresh strip is built on every rebuild, so the listener is attached again each time;
        // the current page then builds into the same 456-wide area below the strip.
        strip.onChange(this::switchTab);
        current().build(this, panelX + PADDING, panelY + CONTENT_Y, 456, CONTENT_HEIGHT);
    }

    WorkshopTab current() {
        return tabs.get(tab);
    }

    /** Typed access to the page at {@code index}. */
    <T extends WorkshopTab> T tab(int index, Class<T> type) {
        // Throws ClassCastException when the page at that index is not of the requested type.
        return type.cast(tabs.get(index));
    }

    void switchTab(int index) {
        // Re-selecting the current tab returns before any rebuild, so its widgets and open state
        // are left alone.
        if (index == tab || index < 0 || index >= tabs.size()) {
            return;
        }
        tab = index;
        ClientEditorState.setLastTab(index);
        closeAllSuggestions();
        // Rebuilding drops the previous page's widgets, which only exist while that page is
        // current.
        rebuildWidgets();
    }

    boolean isCurrent(WorkshopTab page) {
        return current() == page;
    }

    // --- page-facing helpers ---

    <T extends GuiEventListener & Renderable & NarratableEntry> T add(T widget) {
        return addRenderableWidget(widget);
    }

    void remove(GuiEventListener widget) {
        removeWidget(widget);
    }

    /**
     * Lets the current page redo its widgets in place without changing tab, closing suggestion
     * popups first just as a tab switch does.
     */
    void relayout() {
        closeAllSuggestions();
        rebuildWidgets();
    }

    @Override
    public void tick() {
        super.tick();
        current().tick();
    }

    @Override
    public void onEditorData(ClientEditorState.Topic topic) {
        // Every page hears data topics, not only the visible one.
        for (WorkshopTab page : tabs) {
            page.onData(topic);
        }
    }

    @Override
    public void onStatus(EditorStatusPayload payload) {
        // Status replies go only to the page on screen.
        current().onStatus(payload);
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha) {
        int left = panelX + PADDING;
        int right = panelX + PANEL_WIDTH - PADDING;

        SoulGlyphs.draw(graphics, SoulGlyphs.Glyph.MAPS, left, panelY + 9, 14, 0xE2BC70, alpha);
        graphics.drawString(font, title, left + 18, panelY + 10,
                AnimationUtil.withTextAlpha(0xFFE09A, alpha), false);
        graphics.drawString(font, Component.translatable(
                        "gui.soulleveling.editor.workshop.subtitle"), left + 18, panelY + 21,
                AnimationUtil.withTextAlpha(0x706B62, alpha), false);

        renderStatusChip(graphics, right, alpha);

        // The page body appears once the panel is mostly open.
        if (visibleProgress() >= 0.55f) {
            current().render(graphics, mouseX, mouseY, partialTick, alpha);
        }

        SoulPanelPainter.drawDivider(graphics, left, right, panelY + PANEL_HEIGHT - 20, alpha);
        // The hint is cut to the 456-pixel content width.
        Component hint = SoulDraw.ellipsize(font, current().hint(), right - left);
        graphics.drawString(font, hint, left, panelY + PANEL_HEIGHT - 13,
                AnimationUtil.withTextAlpha(0x706B62, alpha), false);
    }

    @Override
    protected void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha) {
        current().renderOverlay(graphics, mouseX, mouseY, partialTick, alpha);
    }

    private void renderStatusChip(GuiGraphics graphics, int right, float alpha) {
        EditorPreviewStatusPayload preview = ClientEditorState.preview();
        EditorExportPayload export = ClientEditorState.export().orElse(null);
        Component text;
        float progress = -1f;
        // An export still in progress takes priority over the preview chip;
        // an idle preview means no chip at all.
        if (export != null && export.stage() < RegionTab.STAGE_DONE) {
            text = Component.translatable("gui.soulleveling.editor.chip.export", export.mapId());
            progress = export.progress();
        } else if (preview.stage() != EditorPreviewStatusPayload.NONE) {
            text = Component.translatable(preview.stage() == EditorPreviewStatusPayload.READY
                            ? "gui.soulleveling.editor.chip.preview_ready"
                            : "gui.soulleveling.editor.chip.preview", preview.mapId());
            // A ready preview shows no bar; -1 is the "no progress" value that also
            // keeps the chip at its short height of 14.
            progress = preview.stage() == EditorPreviewStatusPayload.READY ? -1f : preview.progress();
        } else {
            return;
        }
        // Sized to the text plus 12, capped at 200: text 100 pixels wide gives a 112-pixel chip
        // ending at the right padding edge.
        int width = Math.min(200, font.width(text) + 12);
        int x = right - width;
        int y = panelY + 9;
        // With a bar the chip is 20 tall, so the 4-pixel bar at y + 14 ends 2 pixels above its
        // bottom.
        SoulDraw.card(graphics, x, y, width, progress >= 0f ? 20 : 14, 0x716040, 0.3f, alpha);
        graphics.drawString(font, SoulDraw.ellipsize(font, text.getString(), width - 10), x + 6, y + 3,
                AnimationUtil.withTextAlpha(0xFFE09A, alpha), false);
        if (progress >= 0f) {
            SoulDraw.progressBar(graphics, x + 4, y + 14, width - 8, 4, progress, 0xE2BC70, true, alpha);
        }
    }

    @Override
    protected boolean contentClicked(double mouseX, double mouseY, int button) {
        return current().clicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys GLFW_KEY_1 up to but not including GLFW_KEY_1 + 5 map to tabs 0 to 4; the choice
        // goes through the strip so its selection and the page change come from the same call.
        if (hasControlDown() && keyCode >= GLFW.GLFW_KEY_1 && keyCode < GLFW.GLFW_KEY_1 + tabs.size()) {
            strip.select(keyCode - GLFW.GLFW_KEY_1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Tooltip surface for pages. */
    void tooltip(int x, int y, int width, int height, List<Component> lines) {
        tooltipRegion(x, y, width, height, lines);
    }
}
