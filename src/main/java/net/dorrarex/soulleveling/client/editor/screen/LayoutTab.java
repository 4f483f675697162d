/*
 * Lets the user pick a map from the client catalog, set or roll a 64-bit seed, and inspect the
 * layout the server rolls for that pair, both on a minimap and in a side panel, and start or stop
 * an in-world preview. build creates the widgets and sends the first requests. Picking a valid map
 * sends detail and layout requests at once, while seed edits wait in a tick-driven debounce before
 * one layout request goes out. Replies land in ClientEditorState, and render, the side panels and
 * the nested LayoutPainter use a cached layout only when its map id and seed equal the current
 * ones. The legend flags toggled by clicked are shared with the painter to hide marker layers.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.SoulGuiTextures;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.editor.MarkerStyle;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulSuggestPopup;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.network.c2s.EditorMapRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorPreviewRequestPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.EditorMapDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPreviewStatusPayload;

/**
 * Layout workshop tab: pick a map, roll a seed, inspect the rolled layout on the
 * minimap and start or stop an in-world preview of it.
 */
final class LayoutTab implements WorkshopTab {

    /**
     * Serves as the minimap's width and height, sets where the right column starts, and bounds the
     * locations list and preview status vertically.
     */
    private static final int MAP_SIZE = 238; // square minimap, left
    /**
     * Each valid seed edit sets debounce to this value; tick lowers it to 0 and sends on the
     * following tick, so typing that stops at tick 0 sends the request on tick 7, and every
     * further keystroke restarts the count.
     */
    private static final int DEBOUNCE_TICKS = 6;

    /**
     * LEGEND, LEGEND_GLYPHS and legend are parallel arrays by chip index, and the painter reads
     * legend by fixed index (0 spawn, 1 grace, 2 slot, 3 arena, 4 field boss, 5 every other type),
     * so reordering these entries changes which layer each chip hides; LEGEND entries also
     * complete the chip tooltip translation keys.
     */
    private static final String[] LEGEND = {"spawn", "graces", "locations", "arenas", "bosses", "other"};
    private static final SoulGlyphs.Glyph[] LEGEND_GLYPHS = {
            SoulGlyphs.Glyph.SPAWN, SoulGlyphs.Glyph.GRACE, SoulGlyphs.Glyph.SLOT,
            SoulGlyphs.Glyph.ARENA, SoulGlyphs.Glyph.FIELD_BOSS, SoulGlyphs.Glyph.ENEMY};
    /**
     * Layer visibility per chip, flipped by clicked and read by the painter on the next frame; the
     * catch-all layer starts hidden.
     */
    private final boolean[] legend = {true, true, true, true, true, false};

    /**
     * Source of the initial seed and of every reroll.
     */
    private final Random random = new Random();
    private WorkshopScreen screen;
    private int x;
    private int y;
    private int width;
    /**
     * Left edge of the controls column, 10 pixels to the right of the minimap.
     */
    private int rightX;

    private MinimapView minimap;
    private SoulTextField mapField;
    private SoulTextField seedField;
    private SoulButton previewButton;
    private SoulButton returnButton;

    /**
     * Current seed, part of every layout request and of the match in layout(); only a successful
     * parse or a reroll replaces it, so a half-typed field keeps the previous value.
     */
    private long seed = random.nextLong();
    /**
     * An empty id means no map is chosen yet; requests, previews and the preview button all check
     * for this.
     */
    private String mapId = "";
    /**
     * Debounce state: -1 idle, 0 send a layout request on the next tick, positive values count
     * down once per tick.
     */
    private int debounce = -1;

    @Override
    public Component title() {
        return Component.translatable("gui.soulleveling.editor.workshop.tab.layout");
    }

    @Override
    public SoulGlyphs.Glyph glyph() {
        return SoulGlyphs.Glyph.DICE;
    }

    @Override
    public Component hint() {
        return Component.translatable("gui.soulleveling.editor.hint.layout");
    }

    /**
     * Stores the area, lays out minimap and controls, then requests data for the starting map.
     * Example: with x = 20 and width = 400, rightX is 268 and the right column is 152 pixels wide.
     */
    @Override
    public void build(WorkshopScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.rightX = x + MAP_SIZE + 10;
        Font font = Minecraft.getInstance().font;
        int rightWidth = x + width - rightX;

        minimap = screen.add(new MinimapView(x, y, MAP_SIZE, MAP_SIZE));
        minimap.setPainter(new LayoutPainter());
        // Reuses the map last chosen in any instance of the tab; otherwise mapId stays empty and
        // requestAll falls back to the first catalog map.
        if (!ClientEditorState.lastMapId().isEmpty()) mapId = ClientEditorState.lastMapId();

        mapField = screen.add(new SoulTextField(font, rightX, y + 10, rightWidth, 16,
                Component.translatable("gui.soulleveling.editor.layout.map")));
        mapField.setValue(mapId);
        mapField.placeholder(Component.translatable("gui.soulleveling.editor.layout.map"));
        // Each suggestion pairs a map id with its footprint, shown as sizeX×sizeZ.
        mapField.suggestions(() -> ClientEditorState.catalog().maps().stream()
                .map(m -> new SoulSuggestPopup.Suggestion(m.id(), m.sizeX() + "×" + m.sizeZ())).toList(), screen);
        // Only an exact catalog id is accepted, so partial text while typing leaves mapId and the
        // minimap unchanged; a valid id is remembered and triggers detail and layout requests at
        // once, without debouncing.
        mapField.setResponder(text -> {
            if (ClientEditorState.catalog().maps().stream().anyMatch(m -> m.id().equals(text))) {
                mapId = text;
                ClientEditorState.setLastMapId(text);
                requestAll();
            }
        });

        seedField = screen.add(new SoulTextField(font, rightX, y + 42, rightWidth - 44, 16,
                Component.translatable("gui.soulleveling.editor.layout.seed")));
        // Accepts empty text or a lone minus as in-between states, plus up to 19 digits with an
        // optional sign; a 19-digit value beyond the long range passes the filter but fails the
        // parse below, so the previous seed stays.
        seedField.setFilter(text -> text.isEmpty() || text.equals("-") || text.matches("-?\\d{1,19}"));
        seedField.setValue(Long.toString(seed));
        seedField.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.layout.seed.hint")));
        // Sets the seed and restarts the debounce on each valid value; the request itself is left
        // to tick.
        seedField.setResponder(text -> {
            try {
                seed = Long.parseLong(text);
                debounce = DEBOUNCE_TICKS;
            } catch (NumberFormatException ignored) {
                // mid-typing ("-" or empty) — keep the last good seed
            }
        });

        // The seed field is 44 pixels shorter than the column to leave room for these two 19-pixel
        // buttons at the right end of the seed row.
        screen.add(new SoulButton(rightX + rightWidth - 40, y + 41, 19, 18, Component.empty(), b -> reroll()))
                .glyph(SoulGlyphs.Glyph.DICE).withTooltip(List.of(Component.translatable("gui.soulleveling.editor.layout.reroll")));
        screen.add(new SoulButton(rightX + rightWidth - 19, y + 41, 19, 18, Component.empty(), b -> copySeed()))
                .glyph(SoulGlyphs.Glyph.COPY).withTooltip(List.of(Component.translatable("gui.soulleveling.editor.layout.copy")));

        // Both preview buttons are pinned to the bottom edge of the tab area.
        int buttonsY = y + height - 20;
        previewButton = screen.add(new SoulButton(rightX, buttonsY, rightWidth - 88, 20,
                Component.translatable("gui.soulleveling.editor.layout.preview"), b -> startPreview()))
                .variant(SoulButton.Variant.PRIMARY).glyph(SoulGlyphs.Glyph.ARROW)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.layout.preview.hint")));
        returnButton = screen.add(new SoulButton(rightX + rightWidth - 84, buttonsY, 84, 20,
                Component.translatable("gui.soulleveling.editor.layout.return"), b -> stopPreview()))
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.layout.return.hint")));

        // Updates the buttons right away so they match the preview state before the first tick.
        requestAll();
        updateButtons();
    }

    /**
     * Chooses the first catalog map when none is set, puts the cached detail on the minimap, asks
     * for detail only if it is missing, and always asks for a layout.
     */
    private void requestAll() {
        if (mapId.isEmpty() && !ClientEditorState.catalog().maps().isEmpty()) {
            mapId = ClientEditorState.catalog().maps().get(0).id();
            if (mapField != null) mapField.setValue(mapId);
        }
        // Stops when the catalog is still empty or before build has created the minimap; onData
        // calls this again once the catalog arrives.
        if (mapId.isEmpty() || minimap == null) return;
        Optional<EditorMapDetailPayload> detail = ClientEditorState.detail(mapId);
        // Passing null clears the previous map's drawing while the new detail is on its way.
        minimap.setDetail(detail.orElse(null));
        // Map details are requested only when they are not cached. The layout is
        // requested every time, because it depends on the seed.
        if (detail.isEmpty()) {
            // Detail requests carry 0L as the seed, since the cached detail is looked up by map id
            // alone.
            PacketDistributor.sendToServer(new EditorMapRequestPayload(
                    EditorMapRequestPayload.DETAIL, mapId, 0L));
        }
        requestLayout();
    }

    /**
     * Sends a layout request for the current map and seed; the reply is read later through
     * layout().
     */
    private void requestLayout() {
        if (!mapId.isEmpty()) {
            PacketDistributor.sendToServer(new EditorMapRequestPayload(
                    EditorMapRequestPayload.LAYOUT, mapId, seed));
        }
    }

    /**
     * The debounce is set after the field is updated, so the new seed is requested on the next
     * tick instead of after the full delay.
     */
    private void reroll() {
        seed = random.nextLong();
        seedField.setValue(Long.toString(seed));
        debounce = 0;
    }

    /**
     * Copies the seed as decimal text to the system clipboard and confirms it with a toast that
     * shows the value.
     */
    private void copySeed() {
        Minecraft.getInstance().keyboardHandler.setClipboard(Long.toString(seed));
        screen.toast(Component.translatable("gui.soulleveling.editor.layout.copied", seed), 0);
    }

    /**
     * Uses the current map and seed even when the matching layout has not arrived yet.
     */
    private void startPreview() {
        if (!mapId.isEmpty()) {
            PacketDistributor.sendToServer(new EditorPreviewRequestPayload(true, mapId, seed));
        }
    }

    /**
     * The stop request sends the false flag with an empty map id and a zero seed.
     */
    private void stopPreview() {
        PacketDistributor.sendToServer(new EditorPreviewRequestPayload(false, "", 0L));
    }

    /**
     * Runs the debounce state machine, then refreshes the buttons every tick, because the preview
     * stage changes through server status updates and not through this tab.
     */
    @Override
    public void tick() {
        if (debounce > 0) {
            debounce--;
        } else if (debounce == 0) {
            debounce = -1;
            requestLayout();
        }
        updateButtons();
    }

    /**
     * Preview can start only when a map is chosen and the stage is NONE or READY; return is
     * enabled in every stage except NONE. The null check covers calls made before build.
     */
    private void updateButtons() {
        if (previewButton == null) return;
        int stage = ClientEditorState.preview().stage();
        previewButton.active = !mapId.isEmpty() && (stage == EditorPreviewStatusPayload.NONE || stage == EditorPreviewStatusPayload.READY);
        returnButton.active = stage != EditorPreviewStatusPayload.NONE;
    }

    /**
     * Detail for a map other than the current one is ignored. A catalog that arrives after build,
     * while no map is chosen, starts the first-map fallback.
     */
    @Override
    public void onData(ClientEditorState.Topic topic) {
        if (minimap == null) return;
        if (topic == ClientEditorState.Topic.MAP_DETAIL) {
            ClientEditorState.detail(mapId).ifPresent(minimap::setDetail);
        } else if (topic == ClientEditorState.Topic.CATALOG && mapId.isEmpty()) {
            requestAll();
        }
    }

    /**
     * Only one layout is cached, so it is used only when both map and seed match. Example: if the
     * seed changes from 5 to 6 before the reply for 5 arrives, this is empty and the panel shows
     * the loading text.
     */
    private Optional<EditorLayoutPayload> layout() {
        return ClientEditorState.layout()
                .filter(l -> l.mapId().equals(mapId) && l.seed() == seed);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick, float alpha) {
        Font font = Minecraft.getInstance().font;
        int rightWidth = x + width - rightX;

        label(g, font, "gui.soulleveling.editor.layout.map", rightX, y, alpha);
        label(g, font, "gui.soulleveling.editor.layout.seed", rightX, y + 32, alpha);

        // Legend chips (click toggles the layer; the minimap obeys).
        int legendY = y + 64;
        // Chips are drawn and given tooltips every frame from the same bounds clicked uses, so the
        // clickable area always matches the drawing.
        for (int i = 0; i < LEGEND.length; i++) {
            int[] b = legendBounds(i, rightWidth);
            boolean on = legend[i];
            boolean hover = mouseX >= b[0] && mouseX < b[0] + b[2]
                    && mouseY >= b[1] && mouseY < b[1] + b[3];
            // Background opacity is 0.7 on hover, 0.4 when the layer is on and 0 when it is off,
            // so an off chip shows no fill unless hovered.
            SoulDraw.card(g, b[0], b[1], b[2], b[3],
                    on ? 0xE2BC70 : 0x514B40, hover ? 0.7F : (on ? 0.4F : 0F), alpha);
            // Centres the 12-pixel glyph horizontally within the chip.
            SoulGlyphs.draw(g, LEGEND_GLYPHS[i], b[0] + (b[2] - 12) / 2, b[1] + 2, 12,
                    on ? 0xFFE09A : 0x706B62, alpha);
            screen.tooltip(b[0], b[1], b[2], b[3], List.of(
                    Component.translatable("gui.soulleveling.editor.legend." + LEGEND[i]),
                    Component.translatable("gui.soulleveling.editor.legend.toggle")));
        }

        // Rolled layout: night bosses, then locations.
        int cardY = legendY + 22;
        Optional<EditorLayoutPayload> rolled = layout();
        // Without a matching layout, shows a prompt to pick a map or the loading text.
        if (rolled.isEmpty()) {
            SoulDraw.wrapped(g, font,
                    Component.translatable(mapId.isEmpty() ? "gui.soulleveling.editor.maps.pick"
                            : "gui.soulleveling.editor.loading"),
                    rightX, cardY, rightWidth, 0x706B62, alpha, 3);
        } else {
            // nights returns the y just below its last row, and the locations block starts 4
            // pixels lower.
            cardY = nights(g, font, rolled.get(), cardY, rightWidth, alpha);
            locations(g, font, rolled.get(), cardY + 4, rightWidth, alpha);
        }

        renderPreviewState(g, font, rightWidth, alpha);
    }

    /**
     * Splits the column into six chips with 3-pixel gaps and returns {x, y, width, height}.
     * Example: rightWidth 152 gives chips (152 - 15) / 6 = 22 wide at offsets 0, 25, 50, 75, 100
     * and 125, leaving 5 pixels unused on the right. The y matches legendY in render.
     */
    private int[] legendBounds(int index, int rightWidth) {
        int chipWidth = (rightWidth - (LEGEND.length - 1) * 3) / LEGEND.length;
        return new int[] {rightX + index * (chipWidth + 3), y + 64, chipWidth, 16};
    }

    /**
     * Draws a muted heading for a control with the tab's fade alpha applied.
     */
    private void label(GuiGraphics g, Font font, String key, int lx, int ly, float alpha) {
        g.drawString(font, Component.translatable(key), lx, ly,
                AnimationUtil.withTextAlpha(0xAAA394, alpha), false);
    }

    /**
     * Draws the nights heading and one row per role from 0 to ROLE_NIGHTLORD, indexing the three
     * numerals by role, and returns top plus 12 for the heading and 11 per row, which is top + 45
     * for three rows.
     */
    private int nights(GuiGraphics g, Font font, EditorLayoutPayload layout, int top, int rightWidth, float alpha) {
        g.drawString(font, Component.translatable("gui.soulleveling.editor.layout.nights"),
                rightX, top, AnimationUtil.withTextAlpha(0xFFE09A, alpha), false);
        int rowY = top + 12;
        String[] numerals = {"I", "II", "III"};
        // There are always three night rows. A role with no pick, or a pick
        // with an empty id, shows the config-boss placeholder. The tooltip appears whenever a pick
        // exists, even if its id is empty.
        for (int role = 0; role <= EditorLayoutPayload.ROLE_NIGHTLORD; role++) {
            int r = role;
            Optional<EditorLayoutPayload.BossPick> pick = layout.bosses().stream()
                    .filter(b -> b.role() == r).findFirst();
            Component name = pick.filter(b -> !b.id().isEmpty())
                    .<Component>map(b -> Component.translatable(b.name()))
                    .orElse(Component.translatable("gui.soulleveling.editor.layout.config_boss"));
            // The night lord row takes the nightlord marker color; the two night boss rows use a
            // fixed purple.
            int color = role == EditorLayoutPayload.ROLE_NIGHTLORD ? MarkerStyle.color("nightlord") : 0xB69CF0;
            g.drawString(font, numerals[role], rightX + 2, rowY, AnimationUtil.withTextAlpha(color, alpha), false);
            g.drawString(font, SoulDraw.ellipsize(font, name.getString(), rightWidth - 22),
                    rightX + 20, rowY, AnimationUtil.withTextAlpha(0xE7DFD0, alpha), false);
            // Copied into an effectively final local so the tooltip lambda can capture it.
            int tooltipY = rowY;
            pick.ifPresent(b -> screen.tooltip(rightX, tooltipY - 1, rightWidth, 10, List.of(
                    name, Component.literal(b.id()))));
            rowY += 11;
        }
        return rowY;
    }

    /**
     * Groups slots by location id so each location is listed once with its count; the TreeMap
     * sorts rows by id, and when several slots share a location the last one's translated name is
     * kept. The heading shows the total and empty slot counts and turns amber when some slots are
     * empty.
     */
    private void locations(GuiGraphics g, Font font, EditorLayoutPayload layout, int top, int rightWidth, float alpha) {
        Map<String, Integer> counts = new TreeMap<>();
        Map<String, String> names = new HashMap<>();
        for (EditorLayoutPayload.Slot slot : layout.slots()) {
            counts.merge(slot.location(), 1, Integer::sum);
            names.put(slot.location(), Component.translatable(slot.name()).getString());
        }
        g.drawString(font, Component.translatable("gui.soulleveling.editor.layout.locations",
                        layout.slots().size(), layout.emptySlots().size()),
                rightX, top, AnimationUtil.withTextAlpha(layout.emptySlots().isEmpty()
                        ? 0xFFE09A : 0xE2BC70, alpha), false);
        int rowY = top + 12;
        int shown = 0;
        // Rows that fit above the preview status block, which starts at y + MAP_SIZE - 38.
        // Example: rowY = y + 150 gives (238 - 50 - 150) / 10 = 3 rows.
        int maxRows = (y + MAP_SIZE - 50 - rowY) / 10;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // Post-increment means that with 3 rows allowed, the fourth entry draws an ellipsis
            // and ends the list; if no row fits, only the ellipsis appears.
            if (shown++ >= maxRows) {
                g.drawString(font, "…", rightX + 4, rowY, AnimationUtil.withTextAlpha(0x706B62, alpha), false);
                break;
            }
            String label = SoulDraw.ellipsize(font, names.get(entry.getKey()), rightWidth - 30);
            g.drawString(font, label, rightX + 4, rowY, AnimationUtil.withTextAlpha(0xE7DFD0, alpha), false);
            String count = "×" + entry.getValue();
            // Right-aligns the count so it ends at the column edge.
            g.drawString(font, count, rightX + rightWidth - font.width(count), rowY,
                    AnimationUtil.withTextAlpha(0xE2BC70, alpha), false);
            // The tooltip pairs the translated name with the raw location id.
            screen.tooltip(rightX, rowY - 1, rightWidth, 10,
                    List.of(Component.literal(names.get(entry.getKey())), Component.literal(entry.getKey())));
            rowY += 10;
        }
    }

    /**
     * Draws nothing while no preview exists; otherwise a progress bar and a status line above the
     * bottom buttons. READY fills the bar and turns it green, while other stages show amber
     * progress.
     */
    private void renderPreviewState(GuiGraphics g, Font font, int rightWidth, float alpha) {
        EditorPreviewStatusPayload preview = ClientEditorState.preview();
        if (preview.stage() == EditorPreviewStatusPayload.NONE) return;
        int top = y + MAP_SIZE - 38;
        boolean ready = preview.stage() == EditorPreviewStatusPayload.READY;
        SoulDraw.progressBar(g, rightX, top, rightWidth, 5, ready ? 1.0F : preview.progress(),
                ready ? 0x8FBF6A : 0xE2BC70, !ready, alpha);
        // Other stages use the "ready" key; NONE has already returned above.
        String stage = switch (preview.stage()) {
            case EditorPreviewStatusPayload.RESERVING -> "reserving";
            case EditorPreviewStatusPayload.BUILDING -> "building";
            default -> "ready";
        };
        // The status text receives the map id, the percentage and the landing value. Example:
        // progress 0.375 gives Math.round(37.5) = 38.
        Component status = Component.translatable("gui.soulleveling.editor.preview.stage." + stage,
                preview.mapId(), Math.round(preview.progress() * 100), preview.landing());
        g.drawString(font, SoulDraw.ellipsize(font, status.getString(), rightWidth),
                rightX, top + 8, AnimationUtil.withTextAlpha(
                        ready ? 0x8FBF6A : 0xAAA394, alpha), false);
    }

    /**
     * Flips the layer under the cursor, plays a sound and consumes the click; clicks outside the
     * chips return false and are not consumed.
     */
    @Override
    public boolean clicked(double mouseX, double mouseY, int button) {
        int rightWidth = x + width - rightX;
        for (int i = 0; i < LEGEND.length; i++) {
            int[] b = legendBounds(i, rightWidth);
            if (mouseX >= b[0] && mouseX < b[0] + b[2] && mouseY >= b[1] && mouseY < b[1] + b[3]) {
                legend[i] = !legend[i];
                ClientUiSoundService.playHover();
                return true;
            }
        }
        return false;
    }

    /** Minimap painter for the rolled layout; shows the plain markers dimmed until a roll arrives. */
    private final class LayoutPainter implements MinimapView.Painter {

        /**
         * Without a matching layout, draws the plain markers at half opacity and ignores the
         * legend flags. Otherwise builds lookups keyed by marker index (lit graces, filled slots,
         * field bosses) and draws each marker by type, with layers hidden per the legend.
         */
        @Override
        public void paint(GuiGraphics g, MinimapView view, int mouseX, int mouseY, float alpha) {
            Optional<EditorLayoutPayload> rolled = layout();
            List<EditorMapDetailPayload.MarkerPoint> markers = view.markers();
            if (rolled.isEmpty()) {
                // Idle phase: design-time markers, dimmed (the before state).
                MinimapView.MARKERS.paint(g, view, mouseX, mouseY, 0.5F);
                return;
            }
            EditorLayoutPayload layout = rolled.get();
            Set<Integer> lit = new HashSet<>(layout.graces());
            Map<Integer, EditorLayoutPayload.Slot> slotByMarker = new HashMap<>();
            layout.slots().forEach(slot -> slotByMarker.put(slot.marker(), slot));
            Map<Integer, EditorLayoutPayload.BossPick> fieldByMarker = new HashMap<>();
            // The field role marks field bosses; the other roles are the three night bosses.
            layout.bosses().stream().filter(b -> b.role() == EditorLayoutPayload.ROLE_FIELD)
                    .forEach(b -> fieldByMarker.put(b.marker(), b));

            for (int i = 0; i < markers.size(); i++) {
                // A marker that does not parse gets an empty type and falls into the catch-all
                // case.
                String type = Marker.parse(markers.get(i).raw()).map(Marker::type).orElse("");
                int mx = view.markerX(i);
                int my = view.markerY(i);
                switch (type) {
                    case "grace" -> {
                        // Inside the switch, continue skips to the next marker, which hides this
                        // layer.
                        if (!legend[1]) continue;
                        // Lit graces show the rest icon at full size; unlit ones show a faint grey
                        // glyph.
                        if (lit.contains(i)) {
                            SoulGuiTextures.REST.drawIcon(g, mx - 5, my - 5, 10, 1.0F);
                        } else {
                            view.glyphAt(g, i, SoulGlyphs.Glyph.GRACE, 0x706B62, 0.45F);
                        }
                    }
                    case "slot" -> {
                        if (!legend[2]) continue;
                        EditorLayoutPayload.Slot slot = slotByMarker.get(i);
                        // Three nested diamonds, dark, grey and dark, give an empty slot a hollow
                        // look.
                        if (slot == null) {
                            // Empty slot: a faint dashed-look diamond.
                            SoulDraw.diamond(g, mx, my, 4, AnimationUtil.withAlpha(0, 0.8F));
                            SoulDraw.diamond(g, mx, my, 3, AnimationUtil.withAlpha(0x706B62, 0.9F));
                            SoulDraw.diamond(g, mx, my, 1, AnimationUtil.withAlpha(0, 0.9F));
                        } else {
                            // Diamond radius follows the slot size, and the dark outline drawn
                            // first is one pixel larger.
                            int size = switch (slot.size()) {
                                case "small" -> 3;
                                case "large" -> 5;
                                default -> 4;
                            };
                            SoulDraw.diamond(g, mx, my, size + 1, AnimationUtil.withAlpha(0, 1.0F));
                            SoulDraw.diamond(g, mx, my, size, AnimationUtil.withAlpha(0xE2BC70, 1.0F));
                            // rotation arrow: N/E/S/W nub outside the diamond
                            int[][] nub = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
                            // Masking with 3 keeps the index within 0 to 3 (north, east, south,
                            // west) even for large or negative rotations. Example: 5 gives 1,
                            // east, and -1 gives 3, west. The one-pixel nub sits two pixels beyond
                            // the diamond's edge.
                            int[] n = nub[slot.rotation() & 3];
                            g.fill(mx + n[0] * (size + 2), my + n[1] * (size + 2),
                                    mx + n[0] * (size + 2) + 1, my + n[1] * (size + 2) + 1,
                                    AnimationUtil.withAlpha(0xFFE09A, 1.0F));
                        }
                    }
                    case "arena", "nightlord" -> {
                        if (!legend[3]) continue;
                        // The night lord arena is checked first, so it takes III even if its index
                        // matches a night arena too. Arenas without a role are drawn faint with
                        // their usual glyph.
                        String roleNumeral = i == layout.nightlordArena() ? "III"
                                : i == layout.arenaOne() ? "I" : i == layout.arenaTwo() ? "II" : null;
                        if (roleNumeral == null) {
                            view.glyphAt(g, i, MarkerStyle.glyph(type), 0x706B62, 0.45F);
                            continue;
                        }
                        int ringColor = roleNumeral.equals("III")
                                ? MarkerStyle.color("nightlord") : 0xB69CF0;
                        // The ring flag is set only for arena II, which marks it apart from the
                        // other two.
                        SoulDraw.ring(g, mx, my, 9.0, AnimationUtil.withAlpha(ringColor, 0.9F),
                                roleNumeral.equals("II"));
                        view.glyphAt(g, i, roleNumeral.equals("III")
                                ? SoulGlyphs.Glyph.NIGHTLORD : SoulGlyphs.Glyph.ARENA, ringColor, 1.0F);
                        Font font = Minecraft.getInstance().font;
                        // Adds a full alpha byte to the RGB ring color for the numeral text.
                        g.drawString(font, roleNumeral, mx + 8, my - 12, 0xFF000000 | ringColor, true);
                    }
                    case "spawn" -> {
                        if (!legend[0]) continue;
                        // Only the spawn the layout chose is drawn bright; the other spawn markers
                        // are dimmed.
                        boolean chosen = i == layout.spawn();
                        view.glyphAt(g, i, SoulGlyphs.Glyph.SPAWN,
                                chosen ? 0xFFFFFF : 0x706B62, chosen ? 1.0F : 0.4F);
                    }
                    case "field_boss" -> {
                        if (!legend[4]) continue;
                        // A field boss marker is bright only when some field-role pick points at
                        // it.
                        boolean active = fieldByMarker.containsKey(i);
                        view.glyphAt(g, i, SoulGlyphs.Glyph.FIELD_BOSS,
                                active ? MarkerStyle.color("field_boss") : 0x706B62,
                                active ? 1.0F : 0.4F);
                    }
                    // Every other marker type is a small 3×3 square in its style color, shown only
                    // when the catch-all chip is on.
                    default -> {
                        if (!legend[5]) continue;
                        g.fill(mx - 1, my - 1, mx + 2, my + 2,
                                AnimationUtil.withAlpha(MarkerStyle.color(type), 0.8F));
                    }
                }
            }
        }

        /**
         * Without a matching layout, returns the default tooltip. Otherwise each handled type
         * builds its own lines and then gets a grey summary of the raw marker; unhandled types
         * return the default tooltip without it.
         */
        @Override
        public List<Component> tooltip(MinimapView view, int markerIndex) {
            Optional<EditorLayoutPayload> rolled = layout();
            if (rolled.isEmpty()) return MinimapView.defaultTooltip(view, markerIndex);
            EditorLayoutPayload layout = rolled.get();
            List<Component> lines = new ArrayList<>();
            String type = Marker.parse(view.markers().get(markerIndex).raw())
                    .map(Marker::type).orElse("");
            switch (type) {
                case "slot" -> {
                    Optional<EditorLayoutPayload.Slot> slot = layout.slots().stream()
                            .filter(s -> s.marker() == markerIndex).findFirst();
                    slot.ifPresentOrElse(s -> {
                        lines.add(Component.translatable(s.name()));
                        // The rotation is shown in degrees. Example: rotation 3 gives 270.
                        lines.add(Component.translatable(
                                "gui.soulleveling.editor.layout.slot", s.location(), s.rotation() * 90));
                    }, () -> lines.add(Component.translatable("gui.soulleveling.editor.layout.empty_slot")));
                }
                case "grace" -> lines.add(Component.translatable(
                        layout.graces().contains(markerIndex)
                                ? "gui.soulleveling.editor.layout.grace_lit"
                                : "gui.soulleveling.editor.layout.grace_dark"));
                case "spawn" -> lines.add(Component.translatable(markerIndex == layout.spawn()
                        ? "gui.soulleveling.editor.layout.spawn_chosen"
                        : "gui.soulleveling.editor.layout.spawn_other"));
                // An active field boss shows its name and raw id; a marker without a pick shows
                // the idle text.
                case "field_boss" -> layout.bosses().stream()
                        .filter(b -> b.role() == EditorLayoutPayload.ROLE_FIELD && b.marker() == markerIndex).findFirst()
                        .ifPresentOrElse(b -> {
                            lines.add(Component.translatable(b.name()));
                            lines.add(Component.literal(b.id()));
                        }, () -> lines.add(Component.translatable("gui.soulleveling.editor.layout.field_idle")));
                case "arena", "nightlord" -> {
                    // Role numbers here follow the night rows.
                    int role = markerIndex == layout.nightlordArena() ? EditorLayoutPayload.ROLE_NIGHTLORD
                            : markerIndex == layout.arenaOne() ? EditorLayoutPayload.ROLE_NIGHT_ONE
                            : markerIndex == layout.arenaTwo() ? EditorLayoutPayload.ROLE_NIGHT_TWO : -1;
                    // Markers that are not one of the three chosen arenas get the idle line.
                    if (role < 0) {
                        lines.add(Component.translatable("gui.soulleveling.editor.layout.arena_idle"));
                    } else {
                        lines.add(Component.translatable("gui.soulleveling.editor.layout.arena_night",
                                (new String[] {"I", "II", "III"})[role]));
                        // The boss name is added only when a pick with a non-empty id exists for
                        // that role.
                        layout.bosses().stream()
                                .filter(b -> b.role() == role && !b.id().isEmpty()).findFirst()
                                .ifPresent(b -> lines.add(Component.translatable(b.name())));
                    }
                }
                default -> {
                    return MinimapView.defaultTooltip(view, markerIndex);
                }
            }
            // Every handled type ends with the grey one-line summary of the raw marker.
            lines.add(Component.literal(MarkerStyle.summary(view.markers().get(markerIndex).raw()))
                    .withColor(0x706B62));
            return lines;
        }
    }
}
