package net.dorrarex.soulleveling.client.editor.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;

/**
 * One page of the Editor Workshop. Only the current page's widgets are built; the page objects
 * themselves live as long as the workshop screen.
 */
interface WorkshopTab {

    Component title();

    SoulGlyphs.Glyph glyph();

    /** Build this visit's widgets inside the content area (panel coordinates). */
    void build(WorkshopScreen screen, int x, int y, int width, int height);

    /** Runs between content and overlays. */
    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha);

    /** The page's footer hint. */
    Component hint();

    /** Runs after all widget rendering. */
    default void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha) {}

    /** Content clicks that no widget took; consumed when true. */
    default boolean clicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default void tick() {}

    /**
     * Called for every page, current or not, so a page must handle data while its widgets are not
     * built.
     */
    default void onData(ClientEditorState.Topic topic) {}

    default void onStatus(EditorStatusPayload payload) {}
}
