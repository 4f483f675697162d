/*
 * Edits one structure-block marker as a draft and keeps three views of it in step: a grid of type
 * cards for the chosen group, typed parameter rows built by ParamRows, and a raw text field. When
 * a row edits the draft it calls paramChanged, which rewrites the raw field while the syncing flag
 * is set. When the raw field changes, the text is parsed into a new draft, and then either the
 * rows are rebuilt (if the type changed) or each row is told to resync. Save and delete send an
 * edit payload with a fresh request id, and further requests stay blocked until onResult, an error
 * status or the five-second timeout in tick clears it. The static openTarget lets outside code ask
 * which position is being edited while this screen is shown.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.CatalogView;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.editor.MarkerStyle;
import net.dorrarex.soulleveling.client.editor.StructureScreenInterceptor;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulSegmented;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.editor.spec.Issue;
import net.dorrarex.soulleveling.editor.spec.MarkerDraft;
import net.dorrarex.soulleveling.editor.spec.MarkerGroup;
import net.dorrarex.soulleveling.editor.spec.MarkerHints;
import net.dorrarex.soulleveling.editor.spec.MarkerSpec;
import net.dorrarex.soulleveling.editor.spec.MarkerSpecs;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.network.c2s.EditorMarkerEditPayload;
import net.dorrarex.soulleveling.network.s2c.EditorMarkerResultPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;

/**
 * Slide-in marker editor with a card palette for the marker type, typed
 * parameter rows, and a raw-text field kept in sync with them.
 */
public final class MarkerEditorScreen extends EditorScreenBase implements ParamRows.Owner {
    /**
     * Layout sizes are in pixels. The Y constants are offsets from panelY, so the cards, parameter
     * rows, raw field, issue lines and footer sit at fixed heights inside the 318-pixel panel.
     */
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 318;
    private static final int PADDING = 12;
    private static final int CARD_HEIGHT = 17;
    private static final int CARD_GAP = 4;
    private static final int CARD_ROW_GAP = 3;
    private static final int CARDS_Y = 42;
    private static final int PARAMS_Y = 136;
    private static final int LABEL_WIDTH = 80;
    private static final int RAW_Y = 228;
    private static final int ISSUES_Y = 250;
    private static final int FOOTER_Y = 286;
    /**
     * A save or delete waits this many milliseconds for a reply before tick abandons it and shows
     * a timeout error.
     */
    private static final long SAVE_TIMEOUT_MS = 5_000L;

    /**
     * A null existing text marks a new marker. That choice sets the title and the starting draft,
     * and decides whether the vanilla and delete buttons are added.
     */
    public record Target(BlockPos pos, String existing) {
        public boolean isNew() {
            return existing == null;
        }
    }

    /**
     * Static so it can be read without the screen instance. build sets it, and removed clears it
     * only while it still holds this screen's target.
     */
    private static Target openTarget;

    /**
     * Gives the position only while the current screen is a MarkerEditorScreen, so a leftover
     * value is not reported once another screen is shown.
     */
    public static Optional<BlockPos> openTarget() {
        return Minecraft.getInstance().screen instanceof MarkerEditorScreen && openTarget != null
                ? Optional.of(openTarget.pos()) : Optional.empty();
    }

    private final Target target;
    private MarkerDraft draft;
    private MarkerGroup group;
    private boolean bossByTags;
    /**
     * True while one view is being written from the draft, so the responders of the raw field and
     * the rows skip their own update instead of feeding back into each other.
     */
    private boolean syncing;
    private final List<ParamRows.Row> rows = new ArrayList<>();

    private SoulSegmented<MarkerGroup> groupToggle;
    private SoulTextField rawField;
    private SoulButton saveButton;
    private SoulButton deleteButton;

    /**
     * Id of the save or delete in flight, or zero when there is none. A nonzero value disables
     * both buttons, and onResult drops replies whose id does not match.
     */
    private int pendingRequest;
    private long pendingSince;
    /**
     * Last failure text from the server or from the timeout. Any edit through paramChanged or the
     * raw field clears it.
     */
    private Component serverError;

    /**
     * A new marker starts as "slot" in the MAP group or "enemy" in any other group, using the
     * group last chosen in the editor. Existing text is parsed with that group, then the group is
     * guessed again from the parsed draft and written back, so an existing marker can open with
     * the other toggle selected.
     */
    public MarkerEditorScreen(Target target) {
        super(Component.translatable(target.isNew()
                ? "gui.soulleveling.editor.marker.title.new"
                : "gui.soulleveling.editor.marker.title.edit"));
        this.target = target;
        this.group = ClientEditorState.lastGroup();
        this.draft = target.isNew()
                ? MarkerDraft.of(group == MarkerGroup.MAP ? "slot" : "enemy", group)
                : MarkerDraft.parse(target.existing(), group);
        if (!target.isNew()) {
            this.group = MarkerSpecs.guessGroup(draft, group);
            draft.setGroup(group);
        }
        // Starts true only when the draft has a tags value and no id value; a draft with both, or
        // with neither, starts false.
        this.bossByTags = draft.get("tags").isPresent() && draft.get("id").isEmpty();
    }

    @Override
    protected int panelWidth() { return PANEL_WIDTH; }
    @Override
    protected int panelHeight() { return PANEL_HEIGHT; }
    /**
     * Places the panel 16 pixels in from the right edge of the screen.
     */
    @Override
    protected int panelTargetX() { return width - PANEL_WIDTH - 16; }
    @Override
    protected int slideDirection() { return 1; }

    @Override
    protected void build() {
        // Set on every build, so openTarget() reports this screen from its first build onward.
        openTarget = target;
        int left = panelX + PADDING;
        int right = panelX + PANEL_WIDTH - PADDING;

        // Offers only MAP and LOCATION, each labelled by its lower-cased enum name added to a
        // translation key. The lambda parameter shadows the field, but the final argument is the
        // field, which gives the starting selection.
        groupToggle = addRenderableWidget(new SoulSegmented<>(right - 112, panelY + 9, 112, 14,
                List.of(MarkerGroup.MAP, MarkerGroup.LOCATION),
                group -> Component.translatable("gui.soulleveling.editor.marker.context."
                        + group.name().toLowerCase()), group));
        groupToggle.glyphs(ParamRows::groupGlyph);
        groupToggle.tooltips(group -> List.of(
                Component.translatable("gui.soulleveling.editor.marker.context."
                        + group.name().toLowerCase()),
                Component.translatable("gui.soulleveling.editor.marker.context."
                        + group.name().toLowerCase() + ".hint")));
        groupToggle.onChange(this::setGroup);

        // Only existing markers get this button, which hands their position to
        // StructureScreenInterceptor.openVanilla.
        if (!target.isNew()) {
            addRenderableWidget(new SoulButton(right - 58, panelY + 24, 58, 12,
                    Component.translatable("gui.soulleveling.editor.marker.vanilla"),
                    button -> StructureScreenInterceptor.openVanilla(target.pos())))
                    .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.marker.vanilla.hint")));
        }

        // The width stops 42 pixels short of the right padding, leaving room for the length
        // counter that renderContent draws on the same line.
        rawField = addRenderableWidget(new SoulTextField(font, left, panelY + RAW_Y,
                right - left - 42, 16,
                Component.translatable("gui.soulleveling.editor.marker.raw")));
        // This cap of 256 is separate from MarkerDraft.MAX_LENGTH. Text past the latter can still
        // be typed, and formatRaw and the counter flag it.
        rawField.setMaxLength(256);
        // The responder is attached only after this first setValue, so filling the field here
        // cannot call rawChanged.
        rawField.setValue(draft.compose());
        rawField.setFormatter(this::formatRaw);
        rawField.withTooltip(List.of(
                Component.translatable("gui.soulleveling.editor.marker.raw"),
                Component.translatable("gui.soulleveling.editor.marker.raw.hint")));
        rawField.setResponder(this::rawChanged);

        int buttonY = panelY + FOOTER_Y;
        // Only existing markers get a delete button, so deleteButton stays null for new ones, and
        // tick checks for that.
        if (!target.isNew()) {
            deleteButton = addRenderableWidget(new SoulButton(left, buttonY, 78, 20,
                    Component.translatable("gui.soulleveling.editor.marker.delete"),
                    button -> delete()))
                    .variant(SoulButton.Variant.DANGER)
                    .glyph(SoulGlyphs.Glyph.TRASH)
                    .confirm(Component.translatable("gui.soulleveling.editor.marker.delete_confirm"));
        }
        addRenderableWidget(new SoulButton(right - 184, buttonY, 80, 20,
                Component.translatable("gui.soulleveling.editor.cancel"), button -> onClose()));
        saveButton = addRenderableWidget(new SoulButton(right - 98, buttonY, 98, 20,
                Component.translatable("gui.soulleveling.editor.marker.save"), button -> save()))
                .variant(SoulButton.Variant.PRIMARY)
                .glyph(SoulGlyphs.Glyph.CHECK)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.marker.save.hint")));

        // Parameter rows come last, after the fixed widgets. rebuildParams runs again on every
        // change of type or group.
        rebuildParams();
    }

    /**
     * Removes the old rows' widgets and closes any open suggestions, then asks ParamRows for the
     * rows of the draft type's spec in the current group. Rows start right of the 80-pixel label
     * column and are 300 - 80 - 24 = 196 pixels wide. A type with no spec leaves rows empty, and
     * renderParamLabels shows a message instead.
     */
    @Override
    public void rebuildParams() {
        rows.forEach(row -> row.widgets().forEach(this::removeWidget));
        rows.clear();
        closeAllSuggestions();
        MarkerSpecs.of(draft.type()).ifPresent(spec -> {
            int left = panelX + PADDING + LABEL_WIDTH;
            int width = PANEL_WIDTH - LABEL_WIDTH - PADDING * 2;
            rows.addAll(ParamRows.build(this, font, spec, group, left, panelY + PARAMS_Y, width));
        });
        rows.forEach(row -> row.widgets().forEach(widget -> addRenderableWidget(widget)));
    }

    /**
     * Remembers the group for the next editor, moves the draft to it, rebuilds rows for its spec
     * and rewrites the raw text.
     */
    private void setGroup(MarkerGroup selected) {
        group = selected;
        ClientEditorState.setLastGroup(selected);
        draft.setGroup(selected);
        rebuildParams();
        paramChanged();
    }

    private void selectType(String type) {
        // Picking the current type again does nothing unless the draft is not parsable. In that
        // case the pick goes through setType like any other type.
        if (type.equals(draft.type()) && draft.parsable()) return;
        draft.setType(type);
        // Any real type change drops the boss-by-tags choice.
        bossByTags = false;
        rebuildParams();
        paramChanged();
    }

    @Override public MarkerDraft draft() { return draft; }
    @Override public CatalogView catalog() { return ClientEditorState.catalog(); }
    @Override public boolean syncing() { return syncing; }
    @Override public boolean bossByTags() { return bossByTags; }
    @Override public void setBossByTags(boolean value) { bossByTags = value; }

    /**
     * Called by rows and by this screen after the draft changes. Setting syncing makes rawChanged
     * return at once, and the finally block resets the flag even if setValue throws.
     */
    @Override
    public void paramChanged() {
        serverError = null;
        syncing = true;
        try {
            rawField.setValue(draft.compose());
        } finally {
            syncing = false;
        }
    }

    /**
     * Each change of the field text replaces the draft with a fresh parse in the current group, so
     * the draft object is not kept across edits.
     */
    private void rawChanged(String value) {
        if (syncing) return;
        serverError = null;
        String previousType = draft.type();
        draft = MarkerDraft.parse(value, group);
        // If the type changed, the rows are rebuilt from scratch and need no sync. Otherwise each
        // row's sync runs with syncing set, so a row that checks syncing() does not call
        // paramChanged and overwrite the text being typed.
        if (!draft.type().equals(previousType)) {
            rebuildParams();
            return;
        }
        syncing = true;
        try {
            rows.forEach(row -> row.sync().run());
        } finally {
            syncing = false;
        }
    }

    // Highlights the type, parameter keys and any characters past the length limit.
    private FormattedCharSequence formatRaw(String visible, int firstCharacter) {
        // Colours are judged against the full field value. firstCharacter maps each visible
        // character to its index in that value, because the field may show only a scrolled slice.
        String source = rawField.getValue();
        List<FormattedCharSequence> pieces = new ArrayList<>();
        // The type runs up to the first space. For "enemy id=zombie" typeEnd is 5, so indices 0 to
        // 4 are amber.
        int typeEnd = source.indexOf(' ') < 0 ? source.length() : source.indexOf(' ');
        for (int index = 0; index < visible.length(); index++) {
            int absolute = firstCharacter + index;
            char character = visible.charAt(index);
            int color;
            if (absolute < typeEnd) {
                color = 0xFFE09A;
            } else {
                // In "enemy id=zombie", index 6 finds the space at 5, so tokenStart is 6, equals
                // is 8 and tokenEnd is 15. Indices 6 to 8 ("id=") are dimmed as a key, and index 9
                // onward is plain text.
                int tokenStart = source.lastIndexOf(' ', Math.max(0, absolute - 1)) + 1;
                int equals = source.indexOf('=', tokenStart);
                int tokenEnd = source.indexOf(' ', tokenStart) < 0
                        ? source.length() : source.indexOf(' ', tokenStart);
                if (character == ' ') color = 0xE7DFD0;
                else if (equals >= 0 && equals < tokenEnd && absolute <= equals) color = 0xAAA394;
                else color = 0xE7DFD0;
            }
            // Characters past the limit are coloured red on top of any other colour; the counter
            // in renderContent uses the same limit.
            if (absolute >= MarkerDraft.MAX_LENGTH) color = 0xD56759;
            // Each visible character becomes its own piece so it can carry its own colour;
            // composite joins them in order.
            pieces.add(FormattedCharSequence.forward(String.valueOf(character),
                    Style.EMPTY.withColor(color)));
        }
        return FormattedCharSequence.composite(pieces);
    }

    /**
     * Syntax issues come first, then catalog hints. The sort runs in reverse of the severity
     * enum's declaration order, and because List.sort is stable, issues of equal severity keep
     * that syntax-then-hints order. renderIssues shows only the top lines.
     */
    private List<Issue> issues() {
        List<Issue> issues = new ArrayList<>(draft.syntaxIssues());
        issues.addAll(MarkerHints.check(draft, catalog()));
        issues.sort(Comparator.comparing(Issue::severity).reversed());
        return issues;
    }

    /**
     * tick calls this every tick to enable the button. save checks it again because Enter reaches
     * save without going through the button.
     */
    private boolean canSave() {
        return pendingRequest == 0
                && issues().stream().noneMatch(Issue::blocking);
    }

    private void save() {
        if (!canSave()) return;
        // A fresh id for each request lets onResult ignore a late reply to an earlier request that
        // timed out.
        pendingRequest = ClientEditorState.nextRequestId();
        pendingSince = System.currentTimeMillis();
        PacketDistributor.sendToServer(new EditorMarkerEditPayload(
                pendingRequest, target.pos(), false, draft.compose()));
    }

    /**
     * Sends the same payload with the delete flag set and empty text. Only the pending request is
     * checked, not the issues, so a marker with blocking errors can still be deleted.
     */
    private void delete() {
        if (pendingRequest != 0) return;
        pendingRequest = ClientEditorState.nextRequestId();
        pendingSince = System.currentTimeMillis();
        PacketDistributor.sendToServer(new EditorMarkerEditPayload(
                pendingRequest, target.pos(), true, ""));
    }

    /**
     * A reply counts only if its id matches the pending one. After a timeout resets pendingRequest
     * to zero, a late reply is dropped.
     */
    public void onResult(EditorMarkerResultPayload payload) {
        if (payload.requestId() != pendingRequest) return;
        pendingRequest = 0;
        if (payload.success()) {
            // The true flag shows the message on the action bar rather than in chat.
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(
                        Component.translatable(payload.key()), true);
            }
            ClientEditorState.setLastGroup(group);
            onClose();
        } else {
            serverError = Component.translatable(payload.key());
        }
    }

    @Override
    public void onStatus(EditorStatusPayload payload) {
        // Only an error status ends a pending request here; other severities leave save and
        // delete blocked until the reply or the timeout.
        if (payload.severity() == EditorStatusPayload.ERROR) pendingRequest = 0;
    }

    @Override
    public void tick() {
        super.tick();
        // A request is given up on the first tick more than 5000 ms after it was sent. For
        // example, a save sent at time T, still unanswered at T + 5001, is cleared with a timeout
        // error.
        if (pendingRequest != 0
                && System.currentTimeMillis() - pendingSince > SAVE_TIMEOUT_MS) {
            pendingRequest = 0;
            serverError = Component.translatable("gui.soulleveling.editor.status.timeout");
        }
        // Button states are refreshed every tick, so canSave, and with it the full issue check,
        // runs once per tick.
        saveButton.active = canSave();
        if (deleteButton != null) deleteButton.active = pendingRequest == 0;
    }

    @Override
    public void removed() {
        super.removed();
        // Cleared only if it still holds this screen's target, so a value already set by a newer
        // editor is left alone.
        if (openTarget == target) openTarget = null;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY,
                                 float partialTick, float alpha) {
        int left = panelX + PADDING;
        int right = panelX + PANEL_WIDTH - PADDING;
        graphics.drawString(font, title, left, panelY + 11,
                AnimationUtil.withTextAlpha(0xFFE09A, alpha), false);
        BlockPos pos = target.pos();
        String where = "x " + pos.getX() + " · y " + pos.getY() + " · z " + pos.getZ();
        graphics.drawString(font, where, left, panelY + 25,
                AnimationUtil.withTextAlpha(0x706B62, alpha), false);
        SoulPanelPainter.drawDivider(graphics, left, right, panelY + 38, alpha);

        renderCards(graphics, mouseX, mouseY, alpha);
        Component description = MarkerStyle.description(draft.type(), group);
        SoulDraw.wrapped(graphics, font, description, left,
                panelY + 102, right - left, 0xAAA394, alpha, 2);
        SoulPanelPainter.drawDivider(graphics, left, right, panelY + 128, alpha);
        renderParamLabels(graphics, left, mouseX, mouseY, alpha);
        renderExtras(graphics, left, right, mouseX, mouseY, alpha);

        // The counter measures the draft's own length, not the raw field text.
        int length = draft.length();
        String counter = length + "/" + MarkerDraft.MAX_LENGTH;
        // The counter turns amber above 110 characters and red above the limit.
        graphics.drawString(font, counter, right - font.width(counter), panelY + RAW_Y + 4,
                AnimationUtil.withTextAlpha(
                        length > MarkerDraft.MAX_LENGTH ? 0xD56759 : length > 110 ? 0xE2BC70 : 0x706B62, alpha),
                false);

        renderIssues(graphics, left, right, alpha);
        SoulPanelPainter.drawDivider(graphics, left, right, panelY + FOOTER_Y - 8, alpha);
    }

    /**
     * Cards are the current group's specs in MarkerSpecs order. That order sets both the grid
     * position and the 1 to 9 shortcut keys.
     */
    private List<MarkerSpec> cards() { return MarkerSpecs.forGroup(group); }

    /**
     * Four columns: (300 - 24 - 12) / 4 = 66 pixels per card.
     */
    private int cardWidth() {
        return (PANEL_WIDTH - PADDING * 2 - CARD_GAP * 3) / 4;
    }

    /**
     * Fills the grid row by row and returns x, y, width and height. Index 5 is column 1, row 1, at
     * panelX + 12 + 70 and panelY + 42 + 20.
     */
    private int[] cardBounds(int index) {
        int column = index % 4;
        int row = index / 4;
        int x = panelX + PADDING + column * (cardWidth() + CARD_GAP);
        int y = panelY + CARDS_Y + row * (CARD_HEIGHT + CARD_ROW_GAP);
        return new int[] { x, y, cardWidth(), CARD_HEIGHT };
    }

    private void renderCards(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        List<MarkerSpec> cards = cards();
        for (int index = 0; index < cards.size(); index++) {
            MarkerSpec spec = cards.get(index);
            int[] bounds = cardBounds(index);
            boolean selected = spec.type().equals(draft.type());
            boolean hovered = mouseX >= bounds[0] && mouseX < bounds[0] + bounds[2]
                    && mouseY >= bounds[1] && mouseY < bounds[1] + bounds[3];
            int color = MarkerStyle.color(spec.type());
            // The selected card is gold at full strength, a hovered card is lighter at 0.6, and
            // any other card is drawn at 0.
            SoulDraw.card(graphics, bounds[0], bounds[1], bounds[2], bounds[3],
                    selected ? 0xFFE09A : hovered ? 0xD1AA60 : 0x716040,
                    selected ? 1.0F : hovered ? 0.6F : 0.0F, alpha);
            if (selected) {
                graphics.fill(bounds[0] + 1, bounds[1] + 1,
                        bounds[0] + 3, bounds[1] + bounds[3] - 1,
                        AnimationUtil.withAlpha(color, alpha));
            }
            SoulGlyphs.draw(graphics, MarkerStyle.glyph(spec.type()),
                    bounds[0] + 5, bounds[1] + (bounds[3] - 14) / 2, 14, color,
                    alpha * (selected || hovered ? 1.0F : 0.8F));
            String name = SoulDraw.ellipsize(font, MarkerStyle.name(spec.type()).getString(), bounds[2] - 30);
            graphics.drawString(font, name, bounds[0] + 22, bounds[1] + (bounds[3] - 7) / 2,
                    AnimationUtil.withTextAlpha(selected ? 0xFFE09A : 0xE7DFD0, alpha), false);
            // Only the first nine cards show a number, matching the keys 1 to 9 in keyPressed.
            if (index < 9) {
                String key = Integer.toString(index + 1);
                graphics.drawString(font, key, bounds[0] + bounds[2] - font.width(key) - 2,
                        bounds[1] + 1,
                        AnimationUtil.withTextAlpha(0x514B40, alpha), false);
            }
            tooltipRegion(bounds[0], bounds[1], bounds[2], bounds[3],
                    List.of(MarkerStyle.name(spec.type()),
                            MarkerStyle.description(spec.type(), group)));
        }

        // A parsable draft whose non-empty type is not known in this group gets an extra red card
        // in the next free grid slot. That card is drawn only while fewer than 12 cards exist, and
        // it is not clickable, since contentClicked tests only the spec cards.
        if (!MarkerSpecs.isKnown(draft.type(), group) && draft.parsable()
                && !draft.type().isEmpty()) {
            int[] last = cardBounds(cards.size());
            if (cards.size() < 12) {
                SoulDraw.card(graphics, last[0], last[1], last[2], last[3],
                        0xD56759, 0.4F, alpha);
                SoulGlyphs.draw(graphics, MarkerStyle.glyph(draft.type()),
                        last[0] + 5, last[1] + (last[3] - 14) / 2, 14,
                        MarkerStyle.color(draft.type()), alpha);
                graphics.drawString(font, SoulDraw.ellipsize(font, draft.type(), last[2] - 24),
                        last[0] + 22, last[1] + (last[3] - 7) / 2,
                        AnimationUtil.withTextAlpha(0xD56759, alpha), false);
            }
        }
    }

    private void renderParamLabels(GuiGraphics graphics, int left,
                                   int mouseX, int mouseY, float alpha) {
        // With no rows, the message says the type has no parameters if its spec exists, and asks
        // the user to pick a type otherwise.
        if (rows.isEmpty()) {
            Component message = MarkerSpecs.of(draft.type()).isPresent()
                    ? Component.translatable("gui.soulleveling.editor.marker.no_params")
                    : Component.translatable("gui.soulleveling.editor.marker.pick_type");
            graphics.drawCenteredString(font, message, panelX + PANEL_WIDTH / 2,
                    panelY + PARAMS_Y + 20,
                    AnimationUtil.withTextAlpha(0x706B62, alpha));
            return;
        }
        for (int index = 0; index < rows.size(); index++) {
            ParamRows.Row row = rows.get(index);
            // Row spacing comes from ParamRows.rowHeight for the current row count, the same
            // height that extrasBounds and renderExtras use to place the chips below the rows.
            int rowY = panelY + PARAMS_Y + index * ParamRows.rowHeight(rows.size());
            String label = SoulDraw.ellipsize(font, row.label().getString(), LABEL_WIDTH - 6);
            graphics.drawString(font, label, left, rowY + 4,
                    AnimationUtil.withTextAlpha(0xAAA394, alpha), false);
            tooltipRegion(left, rowY, LABEL_WIDTH - 4, 16, row.tooltip());
        }
    }

    /**
     * Lays extra parameters out as chips in one line, left to right, two pixels below the last
     * row, starting at the label column's right edge. The first chip that would cross the right
     * padding ends the loop, so later extras are neither drawn nor clickable. Each entry holds x,
     * y, width, height and the index into draft.extras().
     */
    private List<int[]> extrasBounds() {
        List<int[]> bounds = new ArrayList<>();
        List<Marker.Param> extras = draft.extras();
        int x = panelX + PADDING + LABEL_WIDTH;
        int y = panelY + PARAMS_Y + rows.size() * ParamRows.rowHeight(rows.size()) + 2;
        for (int index = 0; index < extras.size(); index++) {
            String text = text(extras.get(index)) + " ×";
            int width = font.width(text) + 8;
            if (x + width > panelX + PANEL_WIDTH - PADDING) break;
            bounds.add(new int[] { x, y, width, 12, index });
            x += width + 3;
        }
        return bounds;
    }

    /**
     * A bare parameter shows only its key; any other shows key=value.
     */
    private static String text(Marker.Param param) {
        return param.bare() ? param.key() : param.key() + "=" + param.value();
    }

    private void renderExtras(GuiGraphics graphics, int left, int right,
                              int mouseX, int mouseY, float alpha) {
        List<Marker.Param> extras = draft.extras();
        // No chips or label are drawn when there are no extras or the draft is not parsable.
        if (extras.isEmpty() || !draft.parsable()) return;
        int y = panelY + PARAMS_Y + rows.size() * ParamRows.rowHeight(rows.size()) + 2;
        graphics.drawString(font, Component.translatable("gui.soulleveling.editor.marker.other"),
                left, y + 2, AnimationUtil.withTextAlpha(0xAAA394, alpha), false);
        for (int[] bounds : extrasBounds()) {
            boolean hovered = mouseX >= bounds[0] && mouseX < bounds[0] + bounds[2]
                    && mouseY >= bounds[1] && mouseY < bounds[1] + bounds[3];
            SoulDraw.card(graphics, bounds[0], bounds[1], bounds[2], bounds[3],
                    hovered ? 0xD56759 : 0x514B40, hovered ? 0.6F : 0.0F, alpha);
            graphics.drawString(font, text(extras.get(bounds[4])) + " ×", bounds[0] + 4, bounds[1] + 2,
                    AnimationUtil.withTextAlpha(hovered ? 0xD56759 : 0xAAA394, alpha), false);
            tooltipRegion(bounds[0], bounds[1], bounds[2], bounds[3],
                    List.of(Component.translatable("gui.soulleveling.editor.marker.other.hint")));
        }
    }

    /**
     * Builds matching lists of text, colour and glyph: a saving line while a request is pending,
     * then the server error, then the sorted issues. If all of these are empty, a single ready
     * line is shown. Putting pending and error first keeps them within the three lines that are
     * drawn.
     */
    private void renderIssues(GuiGraphics graphics, int left, int right, float alpha) {
        List<Component> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        List<SoulGlyphs.Glyph> glyphs = new ArrayList<>();
        if (pendingRequest != 0) {
            lines.add(Component.translatable("gui.soulleveling.editor.marker.saving"));
            colors.add(0xAAA394);
            glyphs.add(SoulGlyphs.Glyph.REFRESH);
        }
        if (serverError != null) {
            lines.add(serverError);
            colors.add(0xD56759);
            glyphs.add(SoulGlyphs.Glyph.CROSS);
        }
        for (Issue issue : issues()) {
            lines.add(Component.translatable("gui.soulleveling.editor.issue." + issue.code(),
                    issue.args().toArray()));
            colors.add(switch (issue.severity()) {
                case ERROR -> 0xD56759;
                case WARNING -> 0xE2BC70;
                case INFO -> 0x8FBF6A;
            });
            glyphs.add(switch (issue.severity()) {
                case ERROR -> SoulGlyphs.Glyph.CROSS;
                case WARNING -> SoulGlyphs.Glyph.WARNING;
                case INFO -> SoulGlyphs.Glyph.CHECK;
            });
        }
        if (lines.isEmpty()) {
            lines.add(Component.translatable("gui.soulleveling.editor.marker.ready"));
            colors.add(0x8FBF6A);
            glyphs.add(SoulGlyphs.Glyph.CHECK);
        }
        int y = panelY + ISSUES_Y;
        for (int index = 0; index < Math.min(3, lines.size()); index++) {
            SoulGlyphs.draw(graphics, glyphs.get(index), left,
                    y - 2, 12, colors.get(index), alpha);
            String text = SoulDraw.ellipsize(font, lines.get(index).getString(), right - left - 16);
            graphics.drawString(font, text, left + 15, y,
                    AnimationUtil.withTextAlpha(colors.get(index), alpha), false);
            // A tooltip with the full text is added only when the line is wider than the space and
            // so was shortened by ellipsize.
            if (font.width(lines.get(index).getString()) > right - left - 16) {
                tooltipRegion(left, y - 2, right - left, 11, List.of(lines.get(index)));
            }
            y += 11;
        }
    }

    /**
     * A click on a card selects that type. A click on a chip removes that extra by its key and
     * rewrites the raw text. Returns false when neither a card nor a chip was hit.
     */
    @Override
    protected boolean contentClicked(double mouseX, double mouseY, int button) {
        List<MarkerSpec> cards = cards();
        for (int index = 0; index < cards.size(); index++) {
            int[] bounds = cardBounds(index);
            if (mouseX >= bounds[0] && mouseX < bounds[0] + bounds[2]
                    && mouseY >= bounds[1] && mouseY < bounds[1] + bounds[3]) {
                ClientUiSoundService.playHover();
                selectType(cards.get(index).type());
                return true;
            }
        }
        for (int[] bounds : extrasBounds()) {
            if (mouseX >= bounds[0] && mouseX < bounds[0] + bounds[2]
                    && mouseY >= bounds[1] && mouseY < bounds[1] + bounds[3]) {
                draft.remove(draft.extras().get(bounds[4]).key());
                paramChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The base class sees the key first, so any key it handles never reaches these shortcuts.
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Enter or keypad Enter saves
        if ((keyCode == 257 || keyCode == 335)) {
            // Enter is consumed even while a field has focus, and even when canSave makes save
            // return without sending.
            save();
            return true;
        }
        // Number keys 1-9 pick a card
        if (!typing() && keyCode >= 49 && keyCode <= 57) {
            // Key code 49 is "1", so key "3" (51) gives index 2, the third card. Digits beyond the
            // card count fall through and return false.
            int index = keyCode - 49;
            if (index < cards().size()) {
                selectType(cards().get(index).type());
                return true;
            }
        }
        // Ctrl+C copies the composed marker
        if (!typing() && hasControlDown() && keyCode == 67 && minecraft != null) {
            // Copies the composed draft rather than the raw field text, then confirms with an info
            // toast.
            minecraft.keyboardHandler.setClipboard(draft.compose());
            toast(Component.translatable("gui.soulleveling.editor.marker.copied"), EditorStatusPayload.INFO);
            return true;
        }
        return false;
    }
}
