/*
 * Builds the editor's Maps tab: a searchable map list from the client catalog, a minimap, a
 * validation report grouped by category, and buttons to validate, open the layout tab or unpack.
 * Choosing a map goes through select(), which stores the map id in ClientEditorState, asks the
 * server for the map's detail if none is cached, and rebuilds the validation rows. Server replies
 * come back through onData, one topic at a time, and refresh the list, the minimap or the report.
 * build must run before onData, render and the row painters, because list, minimap and validation
 * stay null until then. Thumbnails are requested from the row painter, and the requested set stops
 * repeats.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.editor.EditorMinimaps;
import net.dorrarex.soulleveling.client.editor.MarkerStyle;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulScrollList;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.network.c2s.EditorMapRequestPayload;
import net.dorrarex.soulleveling.network.s2c.EditorCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.EditorMapDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorValidationPayload;

/**
 * Map selection, minimap, validation and layout entry. Minimap thumbnails are requested
 * lazily per visible map row, once until the catalog is refreshed. [Unpack] goes through
 * a confirm gate.
 */
final class MapsTab implements WorkshopTab {

    /**
     * Width shared by the search field, the map list and the unpack button; render repeats the
     * same sum to find the info column, so both places must use this value.
     */
    private static final int LIST_WIDTH = 150;
    /**
     * Side of the square minimap. The validate and layout buttons sit at y + MINIMAP - 18, the
     * status line at y + MINIMAP - 30, and the validation list starts 6 pixels below the minimap.
     */
    private static final int MINIMAP = 128;
    /**
     * Indexed by a validation entry's category number to build a translation key suffix; any index
     * outside this array maps to "other".
     */
    private static final String[] CATEGORIES = {"summary", "markers", "slots", "field_bosses",
            "pools", "locations", "entities", "content"};

    /**
     * Kept from build so that render and unpack can use the screen and the tab's origin later.
     */
    private WorkshopScreen screen;
    private int x;
    private int y;
    private int width;

    private SoulScrollList<EditorCatalogPayload.MapBrief> list;
    private SoulScrollList<ValidationRow> validation;
    private MinimapView minimap;
    /**
     * Map ids whose thumbnail has already been requested. Cleared when a new catalog arrives, so
     * each map can be asked for once more.
     */
    private final Set<String> requested = new HashSet<>();
    /**
     * Kept across rebuilds; build seeds the new search field with it, so the filter survives a tab
     * switch.
     */
    private String query = "";
    /**
     * True from the moment a validate request is sent until the VALIDATION topic arrives;
     * meanwhile render shows the "validating" status.
     */
    private boolean validating;

    @Override
    public Component title() {
        return Component.translatable("gui.soulleveling.editor.workshop.tab.maps");
    }

    @Override
    public SoulGlyphs.Glyph glyph() {
        return SoulGlyphs.Glyph.MAPS;
    }

    @Override
    public Component hint() {
        return Component.translatable("gui.soulleveling.editor.hint.maps");
    }

    @Override
    public void build(WorkshopScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        Font font = Minecraft.getInstance().font;

        SoulTextField search = screen.add(new SoulTextField(font, x, y, LIST_WIDTH, 16,
                Component.translatable("gui.soulleveling.editor.search")));
        search.placeholder(Component.translatable("gui.soulleveling.editor.search"));
        search.setValue(query);
        // Refilters the list on every keystroke.
        search.setResponder(text -> {
            query = text;
            refreshList();
        });

        // Rows are 30 pixels tall to fit the 26-pixel thumbnail. The height leaves 20 pixels for
        // the search field above and 24 below for the 20-pixel unpack button plus a 4-pixel gap.
        list = screen.add(new SoulScrollList<EditorCatalogPayload.MapBrief>(x, y + 20,
                LIST_WIDTH, height - 44, 30, this::renderMapRow))
                .onSelect(map -> select(map.id()))
                .tooltips(map -> List.<Component>of(
                        Component.literal(map.id()),
                        Component.translatable("gui.soulleveling.editor.maps.row",
                                map.sizeX() + "×" + map.sizeZ(), map.markers())))
                .emptyText(Component.translatable("gui.soulleveling.editor.loading"));

        int mapX = x + LIST_WIDTH + 8;
        minimap = screen.add(new MinimapView(mapX, y, MINIMAP, MINIMAP));
        minimap.setPainter(MinimapView.MARKERS);

        int infoX = mapX + MINIMAP + 8;
        // Each of the two buttons gets half of the space right of the minimap, less a 4-pixel gap.
        // Example: x=0, width=500 gives infoX=294 and infoW=(500-294-4)/2=101, so the second
        // button starts at 399 and ends at 500.
        int infoW = (x + width - infoX - 4) / 2;
        screen.add(new SoulButton(infoX, y + MINIMAP - 18, infoW, 18,
                Component.translatable("gui.soulleveling.editor.maps.validate"), b -> validate()))
                .glyph(SoulGlyphs.Glyph.REFRESH)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.maps.validate.hint")));
        screen.add(new SoulButton(infoX + infoW + 4, y + MINIMAP - 18, infoW, 18,
                Component.translatable("gui.soulleveling.editor.maps.layout"),
                b -> screen.switchTab(WorkshopScreen.TAB_LAYOUT)))
                .variant(SoulButton.Variant.PRIMARY)
                .glyph(SoulGlyphs.Glyph.DICE)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.maps.layout.hint")));

        // Only rows tied to a marker (markerIndex >= 0) can be selected, and selecting one
        // highlights that marker on the minimap; header rows get no tooltip.
        validation = screen.add(new SoulScrollList<ValidationRow>(mapX, y + MINIMAP + 6,
                x + width - mapX, height - MINIMAP - 6, 12, this::renderValidationRow))
                .selectable(row -> row.markerIndex() >= 0)
                .onSelect(row -> minimap.highlight(row.markerIndex()))
                .tooltips(row -> row.header() ? List.<Component>of() : List.of(row.text()))
                .emptyText(Component.translatable("gui.soulleveling.editor.maps.not_validated"));

        screen.add(new SoulButton(x, y + height - 20, LIST_WIDTH, 20,
                Component.translatable("gui.soulleveling.editor.maps.unpack"), b -> unpack()))
                .glyph(SoulGlyphs.Glyph.REGION)
                .confirm(Component.translatable("gui.soulleveling.editor.maps.unpack_confirm"))
                .withTooltip(List.of(
                        Component.translatable("gui.soulleveling.editor.maps.unpack"),
                        Component.translatable("gui.soulleveling.editor.maps.unpack.hint")));

        // The list is filled before selectInitial so that select() can find the brief among the
        // list items to mark and scroll to it.
        refreshList();
        selectInitial();
    }

    /**
     * Sends an unpack request for the map last selected in this tab, then closes the screen. Without
     * a selected map, nothing is sent and the screen stays open.
     */
    private void unpack() {
        String current = ClientEditorState.lastMapId();
        if (current.isEmpty()) {
            return;
        }
        PacketDistributor.sendToServer(new EditorMapRequestPayload(
                EditorMapRequestPayload.UNPACK, current, 0), new CustomPacketPayload[0]);
        screen.onClose();
    }

    /**
     * Picks the last selected map, or else the first catalog entry. With an empty catalog and no
     * stored id, nothing is selected and render shows the "pick a map" text.
     */
    private void selectInitial() {
        if (list == null) {
            return;
        }
        String wanted = ClientEditorState.lastMapId();
        if (wanted.isEmpty() && !ClientEditorState.catalog().maps().isEmpty()) {
            wanted = ClientEditorState.catalog().maps().get(0).id();
        }
        if (!wanted.isEmpty()) {
            select(wanted);
        }
    }

    /**
     * Stores the id even when the current search hides that map; the list is only marked when the
     * map is among its filtered items. Without cached detail the minimap is cleared and a DETAIL
     * request is sent on each call; the reply is applied in onData.
     */
    private void select(String mapId) {
        ClientEditorState.setLastMapId(mapId);
        list.items().stream().filter(m -> m.id().equals(mapId)).findFirst().ifPresent(m -> {
            list.setSelected(m);
            list.reveal(m);
        });
        Optional<EditorMapDetailPayload> detail = ClientEditorState.detail(mapId);
        minimap.setDetail(detail.orElse(null));
        if (detail.isEmpty()) {
            PacketDistributor.sendToServer(new EditorMapRequestPayload(
                    EditorMapRequestPayload.DETAIL, mapId, 0), new CustomPacketPayload[0]);
        }
        refreshValidation();
    }

    /**
     * Does nothing when no map is selected; the result is picked up in onData under VALIDATION.
     */
    private void validate() {
        String mapId = ClientEditorState.lastMapId();
        if (!mapId.isEmpty()) {
            validating = true;
            PacketDistributor.sendToServer(new EditorMapRequestPayload(
                    EditorMapRequestPayload.VALIDATE, mapId, 0), new CustomPacketPayload[0]);
        }
    }

    private void refreshList() {
        if (list == null) {
            return;
        }
        // Substring match on the trimmed, lower-cased query; for example " Crypt " becomes "crypt"
        // and matches the id "old_crypt". An empty query keeps every map.
        String q = query.trim().toLowerCase(Locale.ROOT);
        list.setItems(ClientEditorState.catalog().maps().stream()
                .filter(m -> q.isEmpty() || m.id().contains(q)).toList());
    }

    private void refreshValidation() {
        Optional<EditorValidationPayload> report = ClientEditorState.validation(ClientEditorState.lastMapId());
        List<ValidationRow> rows = new ArrayList<>();
        report.ifPresent(payload -> {
            // Starts at -1, so the first entry with a non-negative category always opens a header
            // row.
            int currentCategory = -1;
            // Copied so the sort does not touch the payload's own list.
            List<EditorValidationPayload.Entry> entries = new ArrayList<>(payload.entries());
            // Ascending by category, then by descending severity, so each category gets one header
            // with its worst entries first. Example: (2,0), (0,1), (2,1) sorts to (0,1), (2,1),
            // (2,0), giving a "summary" header with one row, then a "slots" header with two.
            entries.sort((a, b) -> a.category() != b.category()
                    ? Integer.compare(a.category(), b.category())
                    : Integer.compare(b.severity(), a.severity()));
            for (EditorValidationPayload.Entry entry : entries) {
                if (entry.category() != currentCategory) {
                    currentCategory = entry.category();
                    String category = currentCategory >= 0 && currentCategory < CATEGORIES.length
                            ? CATEGORIES[currentCategory] : "other";
                    rows.add(new ValidationRow(true, currentCategory, false,
                            Component.translatable("gui.soulleveling.editor.validate.category." + category), -1));
                }
                // Any severity above 0 counts as a problem and gets the warning glyph and brighter
                // text.
                rows.add(new ValidationRow(false, entry.category(), entry.severity() > 0,
                        Component.translatable(entry.key(), entry.args().toArray()), entry.markerIndex()));
            }
        });
        // With no stored report the list is empty and shows the "not validated" text.
        validation.setItems(rows);
    }

    @Override
    public void onData(ClientEditorState.Topic topic) {
        if (list == null) {
            return;
        }
        switch (topic) {
            // A new catalog clears the request record so thumbnails are fetched again. The map is
            // reselected only if none is chosen or its detail is not cached, so a map already on
            // the minimap stays put.
            case CATALOG -> {
                refreshList();
                requested.clear();
                if (ClientEditorState.lastMapId().isEmpty()
                        || ClientEditorState.detail(ClientEditorState.lastMapId()).isEmpty()) {
                    selectInitial();
                }
            }
            // Applies detail only for the selected map; replies for other maps leave the minimap
            // as it is.
            case MAP_DETAIL -> ClientEditorState.detail(ClientEditorState.lastMapId())
                    .ifPresent(minimap::setDetail);
            case VALIDATION -> {
                // Cleared before refreshValidation so the next render shows the result instead of
                // "validating".
                validating = false;
                refreshValidation();
            }
            default -> {
            }
        }
    }

    /**
     * Draws one 30-pixel catalog row: the highlight, a 26-pixel thumbnail inset 4 and 2 pixels,
     * the name, a size/marker line and a right-aligned flag.
     */
    private void renderMapRow(GuiGraphics g, EditorCatalogPayload.MapBrief map, int rx, int ry,
            int rw, int rh, boolean selected, boolean hovered, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        if (selected || hovered) {
            g.fill(rx, ry, rx + rw, ry + rh,
                    AnimationUtil.withAlpha(0x2A261D, selected ? 1f : 0.6f));
        }
        if (selected) {
            g.fill(rx, ry, rx + 2, ry + rh, AnimationUtil.withAlpha(0xE2BC70, 1f));
        }
        int thumb = 26;
        int tx = rx + 4;
        int ty = ry + 2;
        g.fill(tx, ty, tx + thumb, ty + thumb, AnimationUtil.withAlpha(0x1B2A38, 1f));
        Optional<ResourceLocation> texture = EditorMinimaps.texture(map.id(), true);
        if (texture.isPresent()) {
            Optional<EditorMapDetailPayload> detail = ClientEditorState.thumb(map.id());
            // The thumbnail's own width and height serve as both source region and texture size,
            // so the whole texture is scaled into 26×26; without stored thumbnail data both fall
            // back to 1.
            int w = detail.map(EditorMapDetailPayload::width).orElse(1);
            int h = detail.map(EditorMapDetailPayload::height).orElse(1);
            g.blit(texture.get(), tx, ty, thumb, thumb, 0f, 0f, w, h, w, h);
        } else {
            SoulGlyphs.draw(g, SoulGlyphs.Glyph.MAPS, tx + 6, ty + 6, 14, 0x706B62, 1f);
            // Runs every frame while no texture exists; requested.add returns false for ids
            // already sent, so each map with a minimap is requested at most once until the next
            // catalog.
            if (map.hasMinimap() && requested.add(map.id())) {
                PacketDistributor.sendToServer(new EditorMapRequestPayload(
                        EditorMapRequestPayload.THUMB, map.id(), 0), new CustomPacketPayload[0]);
            }
        }
        SoulDraw.frame(g, tx, ty, thumb, thumb, AnimationUtil.withAlpha(0x514B40, 1f));

        int tx2 = tx + thumb + 5;
        // The name is cut to the row width minus the thumbnail and its padding on both sides.
        g.drawString(font, SoulDraw.ellipsize(font, map.id(), rw - thumb - 10),
                tx2, ry + 5, 0xFF000000 | (selected ? 0xFFE09A : 0xE7DFD0), false);
        // A demo map shows DEMO even if it is also in the pack.
        String flags = map.demo() ? "DEMO" : map.inPack() ? "PACK" : "";
        String stats = map.sizeX() + "×" + map.sizeZ() + " · " + map.markers();
        g.drawString(font, stats, tx2, ry + 16, 0xFF000000 | 0x706B62, false);
        if (!flags.isEmpty()) {
            // Right-aligned 6 pixels from the row edge, on the same line as the stats.
            int fx = rx + rw - font.width(flags) - 6;
            g.drawString(font, flags, fx, ry + 16,
                    0xFF000000 | (map.demo() ? 0xB69CF0 : 0x8FBF6A), false);
        }
    }

    private void renderValidationRow(GuiGraphics g, ValidationRow row, int rx, int ry, int rw, int rh,
            boolean selected, boolean hovered, int mx, int my) {
        Font font = Minecraft.getInstance().font;
        // Header rows draw only their title in gold and a rule from after the title to the right
        // edge, then stop.
        if (row.header()) {
            g.drawString(font, row.text(), rx + 4, ry + 2, 0xFF000000 | 0xE2BC70, false);
            g.fill(rx + 6 + font.width(row.text()), ry + 6, rx + rw - 4, ry + 7,
                    AnimationUtil.withAlpha(0x514B40, 0.7f));
            return;
        }
        if ((selected || hovered) && row.markerIndex() >= 0) {
            g.fill(rx, ry, rx + rw, ry + rh, AnimationUtil.withAlpha(0x2A261D, 0.9f));
        }
        SoulGlyphs.Glyph glyph = row.problem() ? SoulGlyphs.Glyph.WARNING : SoulGlyphs.Glyph.INFO;
        int color = row.problem() ? 0xE2BC70 : 0xAAA394;
        SoulGlyphs.draw(g, glyph, rx + 6, ry, 12, color, 1f);
        // 26 pixels are kept for the left glyph and padding, plus 12 more when the pin glyph is
        // drawn on the right.
        String text = SoulDraw.ellipsize(font, row.text().getString(),
                rw - 26 - (row.markerIndex() >= 0 ? 12 : 0));
        g.drawString(font, text, rx + 20, ry + 2,
                0xFF000000 | (row.problem() ? 0xE7DFD0 : 0xAAA394), false);
        if (row.markerIndex() >= 0) {
            SoulGlyphs.draw(g, SoulGlyphs.Glyph.PIN, rx + rw - 13, ry, 12, 0x706B62, 1f);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick, float contentAlpha) {
        Font font = Minecraft.getInstance().font;
        // Same sum as in build; infoW here is the full info column, not the halved button width.
        int infoX = x + LIST_WIDTH + 8 + MINIMAP + 8;
        int infoW = x + width - infoX;
        String mapId = ClientEditorState.lastMapId();
        // Looks in the whole catalog, not the filtered list, so the info stays visible when the
        // search hides the selected map.
        Optional<EditorCatalogPayload.MapBrief> map = ClientEditorState.catalog().maps().stream()
                .filter(m -> m.id().equals(mapId)).findFirst();
        if (map.isEmpty()) {
            SoulDraw.wrapped(g, font, Component.translatable("gui.soulleveling.editor.maps.pick"),
                    infoX, y + 2, infoW, 0x706B62, contentAlpha, 4);
            return;
        }
        EditorCatalogPayload.MapBrief brief = map.get();
        g.drawString(font, SoulDraw.ellipsize(font, brief.id(), infoW), infoX, y + 1,
                AnimationUtil.withTextAlpha(0xFFE09A, contentAlpha), false);
        String dims = brief.sizeX() + " × " + brief.sizeY() + " × " + brief.sizeZ();
        g.drawString(font, Component.translatable("gui.soulleveling.editor.maps.size", dims),
                infoX, y + 13, AnimationUtil.withTextAlpha(0xAAA394, contentAlpha), false);
        // Demo maps show "demo" instead of a cell count.
        g.drawString(font, Component.translatable("gui.soulleveling.editor.maps.cells",
                        brief.demo() ? "demo" : brief.cells(), brief.weight()),
                infoX, y + 24, AnimationUtil.withTextAlpha(0xAAA394, contentAlpha), false);

        // marker legend: count per marker type, two columns
        Map<String, Integer> counts = new TreeMap<>();
        // Counts markers by type on the minimap's current markers; raw strings that do not parse
        // count under "?". The TreeMap keeps the legend in alphabetical order.
        minimap.markers().forEach(point -> counts.merge(
                Marker.parse(point.raw()).map(Marker::type).orElse("?"), 1, Integer::sum));
        int rowY = y + 40;
        int col = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // Two columns, each half the info width; after the second column the row drops 13
            // pixels.
            int cellX = infoX + (col * (infoW / 2));
            SoulGlyphs.draw(g, MarkerStyle.glyph(entry.getKey()), cellX, rowY - 2, 12,
                    MarkerStyle.color(entry.getKey()), contentAlpha);
            g.drawString(font, entry.getValue().toString(), cellX + 15, rowY,
                    AnimationUtil.withTextAlpha(0xE7DFD0, contentAlpha), false);
            // Each legend cell gets a hover tooltip naming its marker type.
            screen.tooltip(cellX, rowY - 2, infoW / 2, 12,
                    List.of(MarkerStyle.name(entry.getKey())));
            col++;
            if (col == 2) {
                col = 0;
                rowY += 13;
            }
        }

        Optional<EditorValidationPayload> report = ClientEditorState.validation(mapId);
        // "Validating" wins over any stored report; with no report and no request pending, the
        // status is empty.
        Component status = validating
                ? Component.translatable("gui.soulleveling.editor.maps.validating")
                : report.map(r -> r.problems() == 0
                        ? Component.translatable("gui.soulleveling.editor.maps.ok")
                        : Component.translatable("gui.soulleveling.editor.maps.problems", r.problems()))
                .orElse(Component.empty());
        // The color comes from the stored report even while validating, and is grey when there is
        // none.
        int statusColor = report.map(r -> r.problems() == 0 ? 0x8FBF6A : 0xE2BC70).orElse(0x706B62);
        g.drawString(font, status, infoX, y + MINIMAP - 30,
                AnimationUtil.withTextAlpha(statusColor, contentAlpha), false);
    }

    /**
     * One line in the validation list. Headers carry markerIndex -1 and so cannot be selected;
     * entry rows keep the marker index the server sent.
     */
    private record ValidationRow(boolean header, int category, boolean problem,
            Component text, int markerIndex) {
    }
}
