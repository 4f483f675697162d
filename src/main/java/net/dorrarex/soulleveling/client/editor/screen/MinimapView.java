/*
 * Draws a map's top-down texture scaled to fit the widget and lays marker glyphs over it. The user
 * can zoom with the scroll wheel around the cursor and pan by dragging, and clampCenter keeps the
 * view inside the map. Map-to-screen conversion goes through screenX/screenY, which use a
 * fit-to-widget scale times zoom; mapX/mapZ invert it so the zoom can focus on the cursor. Markers
 * come from the detail payload in list order and are drawn by a swappable Painter that calls back
 * into glyphAt. hovered picks the nearest marker under the cursor, and the painter supplies that
 * marker's tooltip. setDetail resets the view only when the map id changes, and highlight centres
 * on a marker and pulses it for four seconds.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.EditorMinimaps;
import net.dorrarex.soulleveling.client.editor.MarkerStyle;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulTooltipProvider;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.network.s2c.EditorMapDetailPayload;

/**
 * Pan + zoom minimap drawing the map's top-down texture with marker overlays. Markers paint via an
 * injectable {@link Painter} (default: the live markers) and show a summary tooltip on hover. When the
 * texture isn't available the map area shows a flat fill.
 */
final class MinimapView extends AbstractWidget implements SoulTooltipProvider {

    /** Paints a view's content; the view supplies the coordinate space and glyph rendering. */
    interface Painter {
        /**
         * Called each frame after the map image and before the highlight ring, inside the widget's
         * scissor; renderWidget always passes a fade of 1f.
         */
        void paint(GuiGraphics g, MinimapView view, int mouseX, int mouseY, float fade);

        /**
         * The index points into view.markers(), as returned by hovered.
         */
        default List<Component> tooltip(MinimapView view, int index) {
            return defaultTooltip(view, index);
        }
    }

    /**
     * A raw marker that doesn't parse gets the type "", which is what MarkerStyle then uses for
     * glyph and colour; the index i lets glyphAt find the same marker by list order.
     */
    static final Painter MARKERS = (g, view, mx, my, fade) -> {
        List<EditorMapDetailPayload.MarkerPoint> markers = view.markers();
        for (int i = 0; i < markers.size(); i++) {
            EditorMapDetailPayload.MarkerPoint marker = markers.get(i);
            String type = Marker.parse(marker.raw()).map(Marker::type).orElse("");
            view.glyphAt(g, i, MarkerStyle.glyph(type), MarkerStyle.color(type), fade);
        }
    };

    /**
     * Screen-pixel pick radius; hovered compares squared distances, so a marker counts when it is
     * at most 7 px away (49 squared).
     */
    private static final int HOVER_RADIUS = 7;

    /**
     * Stays null until a payload arrives; until then renderWidget shows the loading text and
     * scroll and drag do nothing.
     */
    private EditorMapDetailPayload detail;
    private Painter painter = MARKERS;
    /**
     * Multiplier on the fit scale: scrolling keeps it within 1.0 to 8.0, and highlight raises it
     * to at least 2.0.
     */
    private double zoom = 1.0;
    /**
     * The map block coordinates shown at the widget's centre, together with centerZ below.
     */
    private double centerX;
    private double centerZ;
    /**
     * Index of the pulsing marker, or -1 for none; it only draws while the current time is before
     * highlightUntil.
     */
    private int highlight = -1;
    private long highlightUntil;
    /**
     * Cleared on each click and set by onDrag, so the screen can tell a plain click from a pan.
     */
    private boolean dragged;

    MinimapView(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    void setDetail(EditorMapDetailPayload value) {
        // A refreshed payload for the same map keeps the current zoom and pan. Switching maps, or
        // coming from or going to null, counts as a change, but the view is only reset when the
        // new value is non-null.
        boolean changed = detail == null || value == null || !detail.mapId().equals(value.mapId());
        detail = value;
        if (changed && value != null) {
            zoom = 1.0;
            // Centring on the map middle at zoom 1 shows the whole map, because the fit scale
            // makes it fit.
            centerX = value.sizeX() / 2.0;
            centerZ = value.sizeZ() / 2.0;
        }
    }

    EditorMapDetailPayload detail() {
        return detail;
    }

    void setPainter(Painter value) {
        this.painter = value;
    }

    /** Markers of the map in payload order — the same order the painter's indices refer to. */
    List<EditorMapDetailPayload.MarkerPoint> markers() {
        return detail == null ? List.of() : detail.markers();
    }

    /** Pulses a marker for a few seconds and centers the view on it. */
    void highlight(int index) {
        if (detail == null || index < 0 || index >= detail.markers().size()) {
            return;
        }
        highlight = index;
        highlightUntil = System.currentTimeMillis() + 4000L;
        EditorMapDetailPayload.MarkerPoint marker = detail.markers().get(index);
        // The +0.5 targets the middle of the marker's block rather than its corner.
        centerX = marker.x() + 0.5;
        centerZ = marker.z() + 0.5;
        // Zooms in to at least 2x but never zooms out if the user is already closer.
        zoom = Math.max(zoom, 2.0);
        // Clamping can move the centre off the marker when the marker lies near a map edge, so the
        // map never scrolls past its border.
        clampCenter();
    }

    private double pixelsPerBlock() {
        if (detail == null) {
            return 1.0;
        }
        // The scale at which the whole map fits both axes. For example, a 200x100 widget showing a
        // 400x100 map gives min(0.5, 1.0) = 0.5 px per block. Math.max(1, …) avoids dividing by a
        // zero map size.
        double fit = Math.min(width / (double) Math.max(1, detail.sizeX()),
                height / (double) Math.max(1, detail.sizeZ()));
        return fit * zoom;
    }

    double screenX(double mapX) {
        // Offset from centerX, scaled, added to the widget's centre. With getX 10, width 200,
        // centerX 200 and 0.5 px per block, map x 0 lands at 10 + 100 − 100 = 10, the left edge.
        return getX() + width / 2.0 + (mapX - centerX) * pixelsPerBlock();
    }

    double screenY(double mapZ) {
        return getY() + height / 2.0 + (mapZ - centerZ) * pixelsPerBlock();
    }

    private double mapX(double screenX) {
        // Exact inverse of screenX, used to find the map point under the cursor.
        return centerX + (screenX - getX() - width / 2.0) / pixelsPerBlock();
    }

    private double mapZ(double screenY) {
        return centerZ + (screenY - getY() - height / 2.0) / pixelsPerBlock();
    }

    private void clampCenter() {
        if (detail == null) {
            return;
        }
        double halfViewX = width / 2.0 / pixelsPerBlock();
        double halfViewZ = height / 2.0 / pixelsPerBlock();
        // When the visible span covers the whole map axis, that axis is centred. Otherwise the
        // centre must stay half a view from each edge. For example, a 400-block map at 1 px per
        // block in a 200 px widget has halfViewX 100, so centerX is clamped to [100, 300].
        centerX = detail.sizeX() <= halfViewX * 2 ? detail.sizeX() / 2.0
                : Mth.clamp(centerX, halfViewX, detail.sizeX() - halfViewX);
        centerZ = detail.sizeZ() <= halfViewZ * 2 ? detail.sizeZ() / 2.0
                : Mth.clamp(centerZ, halfViewZ, detail.sizeZ() - halfViewZ);
    }

    // ---- marker rendering (shared by the MARKERS painter and external painters)

    void glyphAt(GuiGraphics g, int index, SoulGlyphs.Glyph glyph, int rgb, float fade) {
        // The index must be valid for markers(); there is no bounds check here.
        EditorMapDetailPayload.MarkerPoint marker = markers().get(index);
        int cx = (int) Math.round(screenX(marker.x() + 0.5));
        int cy = (int) Math.round(screenY(marker.z() + 0.5));
        // Glyphs are 12 px when zoomed to 2x or more or when there are fewer than 60 markers, and
        // 8 px otherwise. The glyph is centred on the block's centre.
        int size = zoom >= 2.0 || markers().size() < 60 ? 12 : 8;
        SoulGlyphs.draw(g, glyph, cx - size / 2, cy - size / 2, size, rgb, fade);
    }

    int markerX(int index) {
        return (int) Math.round(screenX(markers().get(index).x() + 0.5));
    }

    int markerY(int index) {
        return (int) Math.round(screenY(markers().get(index).z() + 0.5));
    }

    /**
     * Returns -1 outside the widget. Otherwise it scans every marker for the smallest squared
     * distance within the radius, and because of <= a tie goes to the later index.
     */
    int hovered(int mx, int my) {
        if (!isMouseOver(mx, my)) {
            return -1;
        }
        int best = -1;
        double bestDist = HOVER_RADIUS * HOVER_RADIUS;
        for (int i = 0; i < markers().size(); i++) {
            double dx = markerX(i) - mx;
            double dy = markerY(i) - my;
            double distance = dx * dx + dy * dy;
            if (distance <= bestDist) {
                bestDist = distance;
                best = i;
            }
        }
        return best;
    }

    static List<Component> defaultTooltip(MinimapView view, int index) {
        EditorMapDetailPayload.MarkerPoint marker = view.markers().get(index);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(MarkerStyle.summary(marker.raw())));
        // The format arguments are the marker's list index and then its x, y, z block position.
        lines.add(Component.translatable("gui.soulleveling.editor.maps.marker_at",
                index, marker.x(), marker.y(), marker.z()));
        return lines;
    }

    // ---- widget plumbing

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background fill for the whole widget; it shows around the map when the scaled map is
        // smaller than the widget.
        g.fill(getX(), getY(), getX() + width, getY() + height, AnimationUtil.withAlpha(0x1B2A38, 1f));
        if (detail == null) {
            SoulDraw.frame(g, getX(), getY(), width, height, AnimationUtil.withAlpha(0x716040, 1f));
            g.drawCenteredString(Minecraft.getInstance().font, Component.translatable("gui.soulleveling.editor.loading"),
                    getX() + width / 2, getY() + height / 2 - 4, 0xFF706B62);
            return;
        }
        // The scissor is inset by 1 px so a zoomed image, markers and the ring can't paint over
        // the frame; it is popped before the frame is drawn.
        SoulDraw.pushScissor(g, getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1);

        ResourceLocation texture = EditorMinimaps.texture(detail.mapId(), false).orElse(null);
        int imageX = (int) Math.round(screenX(0));
        int imageY = (int) Math.round(screenY(0));
        int drawWidth = (int) Math.round(detail.sizeX() * pixelsPerBlock());
        int drawHeight = (int) Math.round(detail.sizeZ() * pixelsPerBlock());
        // The blit stretches the whole texture (width x height texels) onto the map's scaled
        // rectangle. A missing texture or a zero width falls back to a flat fill of the same
        // rectangle.
        if (texture != null && detail.width() > 0) {
            g.blit(texture, imageX, imageY, drawWidth, drawHeight, 0.0F, 0.0F,
                    detail.width(), detail.height(), detail.width(), detail.height());
        } else {
            g.fill(imageX, imageY, imageX + drawWidth, imageY + drawHeight, AnimationUtil.withAlpha(0x2E3A2A, 1f));
        }

        painter.paint(g, this, mouseX, mouseY, 1f);

        if (highlight >= 0 && highlight < markers().size() && System.currentTimeMillis() < highlightUntil) {
            // The sine period is about 754 ms (2π × 120), so the pulse runs from 0 to 1 and the
            // ring radius from 8 to 12 px.
            float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 120.0);
            int color = AnimationUtil.withAlpha(0xFFE09A, 1f);
            SoulDraw.ring(g, markerX(highlight), markerY(highlight), 8 + 4 * pulse, color, false);
        }

        SoulDraw.popScissor(g);
        SoulDraw.frame(g, getX(), getY(), width, height,
                AnimationUtil.withAlpha(isHovered() ? 0xD1AA60 : 0x716040, 1f));
        // The label appears only once the zoom is above the base, shown with one decimal, for
        // example ×1.6 after two scroll steps (1.25 × 1.25 ≈ 1.56).
        if (zoom > 1.01) {
            String text = String.format("×%.1f", zoom);
            g.drawString(Minecraft.getInstance().font, text,
                    getX() + width - Minecraft.getInstance().font.width(text) - 4, getY() + height - 12,
                    0xC0E7DFD0, false);
        }
    }

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        int hit = hovered(mouseX, mouseY);
        // The tooltip is delegated to the painter so an injected painter can change the text; an
        // empty list means no tooltip.
        return hit < 0 ? List.of() : painter.tooltip(this, hit);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (detail == null || !isMouseOver(mouseX, mouseY) || vertical == 0) {
            return false;
        }
        // The map point under the cursor is captured before zooming, and the centre is then
        // recomputed so that point stays under the cursor, subject to clampCenter. The steps 1.25
        // and 0.8 are reciprocal, so scrolling up once and down once returns to the same zoom.
        double focusX = mapX(mouseX);
        double focusZ = mapZ(mouseY);
        zoom = Mth.clamp(zoom * (vertical > 0 ? 1.25 : 0.8), 1.0, 8.0);
        centerX = focusX - (mouseX - getX() - width / 2.0) / pixelsPerBlock();
        centerZ = focusZ - (mouseY - getY() - height / 2.0) / pixelsPerBlock();
        clampCenter();
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Resetting here makes wasDragged describe only the current click.
        dragged = false;
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        if (detail == null) {
            return;
        }
        dragged = true;
        // Dividing the pixel delta by the scale and subtracting it makes the map follow the
        // cursor: dragging 10 px right at 2 px per block moves the centre 5 blocks left.
        centerX -= dragX / pixelsPerBlock();
        centerZ -= dragY / pixelsPerBlock();
        clampCenter();
    }

    /** True when the last click turned into a drag. */
    boolean wasDragged() {
        return dragged;
    }

    @Override
    public void playDownSound(SoundManager handler) {
        // map interactions stay silent
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        defaultButtonNarrationText(narrationElementOutput);
    }

}
