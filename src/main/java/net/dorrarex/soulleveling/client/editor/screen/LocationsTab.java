package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.editor.MarkerStyle;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulChipInput;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulScrollList;
import net.dorrarex.soulleveling.client.widget.SoulSegmented;
import net.dorrarex.soulleveling.client.widget.SoulStepper;
import net.dorrarex.soulleveling.client.widget.SoulSuggestPopup;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.client.widget.SoulToggle;
import net.dorrarex.soulleveling.editor.spec.IdRules;
import net.dorrarex.soulleveling.editor.spec.MarkerSpecs;
import net.dorrarex.soulleveling.editor.spec.ParamSpec;
import net.dorrarex.soulleveling.network.c2s.EditorLocationRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorSaveLocationPayload;
import net.dorrarex.soulleveling.network.s2c.EditorCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLocationDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;

/**
 * The location editor: the catalog's locations on the left; on the right a form mirroring
 * {@link EditorSaveLocationPayload}, with the location's structures and what the server found in
 * each of them. [Place] puts the saved location at the player's feet.
 */
final class LocationsTab implements WorkshopTab {

    private static final int LIST_WIDTH = 150;
    /** Highest clear reward the server accepts; -1 means the default for the size. */
    private static final int MAX_CLEAR_SOULS = 10_000_000;

    private WorkshopScreen screen;
    private int x;
    private int y;
    private int width;
    private int height;
    private int rightX;
    private int rightWidth;
    private SoulScrollList<EditorCatalogPayload.LocationBrief> list;
    private SoulChipInput tagsField;

    private String query = "";
    private String selected = "";
    private String adding = "";
    private String structure;
    private int rotation;
    private boolean structuresRequested;
    private Form form;

    @Override
    public Component title() {
        return Component.translatable("gui.soulleveling.editor.workshop.tab.locations");
    }

    @Override
    public SoulGlyphs.Glyph glyph() {
        return SoulGlyphs.Glyph.CASTLE;
    }

    @Override
    public Component hint() {
        return Component.translatable(form != null ? "gui.soulleveling.editor.hint.location_form"
                : "gui.soulleveling.editor.hint.locations");
    }

    @Override
    public void build(WorkshopScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The right column starts 10 pixels after the list column.
        this.rightX = x + LIST_WIDTH + 10;
        // Whatever is left of the tab's width; with width 460 this is 300.
        this.rightWidth = (x + width) - rightX;
        Font font = Minecraft.getInstance().font;
        SoulTextField search = screen.add(new SoulTextField(font, x, y, LIST_WIDTH, 16,
                Component.translatable("gui.soulleveling.editor.search")));
        search.placeholder(Component.translatable("gui.soulleveling.editor.search"));
        // The value is restored before the responder exists, so refreshList does not run while
        // list still holds the previous build's widget.
        search.setValue(query);
        search.setResponder(text -> {
            query = text;
            refreshList();
        });

        // The height leaves 20 pixels for the search field above and 24 for the New button below;
        // rows are 24 pixels tall.
        list = screen.add(new SoulScrollList<EditorCatalogPayload.LocationBrief>(
                x, y + 20, LIST_WIDTH, height - 44, 24, this::renderLocation))
                .onSelect(location -> select(location.id()))
                .tooltips(this::locationTooltip)
                .emptyText(Component.translatable("gui.soulleveling.editor.locations.empty"));
        refreshList();

        screen.add(new SoulButton(x, y + height - 20, LIST_WIDTH, 20,
                Component.translatable("gui.soulleveling.editor.locations.new"), button -> newLocation()))
                .glyph(SoulGlyphs.Glyph.PLUS)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.locations.new.hint")));

        // The chip field is recreated on every build, so save must never commit into a stale one.
        tagsField = null;
        // The right side gets widgets only while a form is open; otherwise render draws the pick
        // or loading text.
        if (form != null) {
            buildForm(font);
        }
    }

    // region lifecycle

    private void select(String id) {
        // Reselecting the open location keeps its form and any unsaved edits.
        if (id.equals(selected) && form != null) {
            return;
        }
        // The structure selection belongs to the previous form, so it is cleared.
        selected = id;
        structure = null;
        // Every form field comes with the catalog brief; only the structure detail is fetched.
        EditorCatalogPayload.LocationBrief brief = ClientEditorState.catalog().location(id);
        form = brief == null ? null : Form.of(brief);
        // The detail is requested only when none is cached for this id yet.
        if (ClientEditorState.location(id).isEmpty()) {
            PacketDistributor.sendToServer(new EditorLocationRequestPayload(
                    EditorLocationRequestPayload.DETAIL, id, 0));
        }
        screen.relayout();
    }

    private void newLocation() {
        // An empty selection also makes onData leave this new form alone.
        selected = "";
        structure = null;
        form = new Form();
        screen.relayout();
    }

    // endregion
    // region form

    private void buildForm(Font font) {
        // The text, segmented, toggle and chip responders write into this captured form, which is
        // not necessarily whichever form is open later. The steppers read the form at change time
        // instead.
        Form state = form;
        // The structure list is asked for once per session of this tab; a content reload drops
        // it and onData asks again.
        if (ClientEditorState.structures().isEmpty() && !structuresRequested) {
            structuresRequested = true;
            PacketDistributor.sendToServer(new EditorLocationRequestPayload(
                    EditorLocationRequestPayload.STRUCTURES, "", 0));
        }

        // The id and name fields share the row with a 4-pixel gap; a rightWidth of 300 gives two
        // 148-pixel fields.
        int half = (rightWidth - 4) / 2;
        SoulTextField id = screen.add(new SoulTextField(font, rightX, y, half, 16,
                Component.translatable("gui.soulleveling.editor.form.id")));
        // Ids run up to the 256 characters the payload carries, past the field's default limit.
        id.setMaxLength(256);
        id.setValue(state.id);
        // Locked for pack locations, so their id stays equal to source and save always asks to
        // overwrite them.
        id.setEditable(!state.inPack);
        id.placeholder(Component.literal("namespace:path"));
        id.validator(text -> IdRules.isWritableId(text.trim()) ? Optional.empty()
                : Optional.of(Component.translatable("gui.soulleveling.editor.region.id_namespace")));
        id.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.form.id"),
                Component.translatable("gui.soulleveling.editor.locations.id.hint")));
        id.setResponder(text -> {
            // Stored trimmed, matching what the validator checks.
            state.id = text.trim();
            state.dirty = true;
        });

        SoulTextField name = screen.add(new SoulTextField(font, rightX + half + 4, y,
                rightWidth - half - 4, 16, Component.translatable("gui.soulleveling.editor.locations.name")));
        name.setMaxLength(128);
        // The server refuses names carrying the formatting prefix.
        name.setFilter(text -> text.indexOf('\u00a7') < 0);
        name.setValue(state.name);
        name.placeholder(Component.translatable("gui.soulleveling.editor.locations.name"));
        name.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.locations.name"),
                Component.translatable("gui.soulleveling.editor.locations.name.hint")));
        name.setResponder(text -> {
            state.name = text;
            state.dirty = true;
        });

        int rowY = y + 20;
        screen.add(new SoulSegmented<>(rightX, rowY, 120, 16, MarkerSpecs.SIZES, MarkerStyle::option, state.size))
                .onChange(size -> {
                    state.size = size;
                    state.dirty = true;
                })
                .tooltips(size -> List.of(MarkerStyle.paramName("size"), MarkerStyle.option(size)));
        // Icons are shown as their map glyph alone; the tooltip names the icon.
        screen.add(new SoulSegmented<>(rightX + 124, rowY, rightWidth - 124, 16,
                MarkerSpecs.LOCATION_ICONS, icon -> Component.empty(), state.icon))
                .glyphs(LocationsTab::iconGlyph)
                .onChange(icon -> {
                    state.icon = icon;
                    state.dirty = true;
                })
                .tooltips(icon -> List.of(Component.translatable("gui.soulleveling.editor.locations.icon"),
                        Component.literal(icon)));

        SoulChipInput tags = screen.add(new SoulChipInput(font, rightX, y + 40, rightWidth, 16,
                MarkerStyle.paramName("tags")));
        // The chip field starts from the form's tags; later changes come back only through
        // onChipsChanged.
        tags.setChips(state.tags);
        tags.known(tag -> ClientEditorState.catalog().knowsLocationTag(tag));
        tags.placeholder(Component.translatable("gui.soulleveling.editor.placeholder.tags"));
        // Suggestions already present as chips are left out so a tag cannot be added twice.
        tags.suggestions(() -> ClientEditorState.catalog().suggestions(ParamSpec.Source.LOCATION_TAGS).stream()
                .filter(item -> !tags.chips().contains(item.value()))
                .toList(), screen);
        tags.withTooltip(List.of(MarkerStyle.paramName("tags"),
                Component.translatable("gui.soulleveling.editor.locations.tags.hint")));
        tags.onChipsChanged(values -> {
            // A new list is made each time, so the form never holds the list the chip field passed
            // in.
            state.tags = new ArrayList<>(values);
            state.dirty = true;
        });
        tagsField = tags;

        // Four steppers share the row with three 3-pixel gaps, hence the 9 taken off before
        // dividing. Ranges are the ones LocationTools.validate accepts.
        int stepperWidth = (rightWidth - 9) / 4;
        // With rightWidth 300 each stepper is 72 pixels wide, at offsets 0, 75, 150 and 225.
        int stepperY = y + 60;
        stepper(rightX, stepperY, stepperWidth, 0, 1000, 1, "weight", state.weight,
                (target, value) -> target.weight = value, String::valueOf);
        // A max per run of 0 means no limit.
        stepper(rightX + stepperWidth + 3, stepperY, stepperWidth, 0, 64, 1, "max_per_run", state.maxPerRun,
                (target, value) -> target.maxPerRun = value, value -> value == 0 ? "∞" : String.valueOf(value));
        stepper(rightX + (stepperWidth + 3) * 2, stepperY, stepperWidth, -64, 64, 1, "y_offset", state.yOffset,
                (target, value) -> target.yOffset = value, value -> value > 0 ? "+" + value : String.valueOf(value));
        // The radius moves in steps of 4, from 4 to 256.
        stepper(rightX + (stepperWidth + 3) * 3, stepperY, stepperWidth, 4, 256, 4, "radius",
                state.activationRadius, (target, value) -> target.activationRadius = value, String::valueOf);

        int toggleY = y + 80;
        // -1 leaves the reward to the size: small 150, medium 300, large 700.
        stepper(rightX, toggleY, 120, -1, MAX_CLEAR_SOULS, 50, "clear_souls", state.clearSouls,
                (target, value) -> target.clearSouls = value, value -> value < 0
                        ? Component.translatable("gui.soulleveling.editor.locations.by_size").getString()
                        : String.valueOf(value));
        // The two toggles split what is left after the 124-pixel stepper column, with 4 pixels
        // between them; rightWidth 300 gives 86 pixels each, at offsets 124 and 214.
        int toggleWidth = (rightWidth - 128) / 2;
        screen.add(new SoulToggle(rightX + 124, toggleY + 1, toggleWidth, 14,
                Component.translatable("gui.soulleveling.editor.locations.rotate"), state.rotate))
                .onChange(value -> {
                    state.rotate = value;
                    state.dirty = true;
                })
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.locations.rotate.hint")));
        screen.add(new SoulToggle(rightX + 128 + toggleWidth, toggleY + 1, toggleWidth, 14,
                Component.translatable("gui.soulleveling.editor.locations.copy"), state.copyGenerated))
                .onChange(value -> state.copyGenerated = value)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.locations.copy.hint")));

        SoulScrollList<String> structures = screen.add(new SoulScrollList<String>(
                rightX, y + 112, rightWidth, 62, 22, this::renderStructure))
                .onSelect(picked -> structure = picked)
                .tooltips(this::structureTooltip)
                .emptyText(Component.translatable("gui.soulleveling.editor.locations.no_structures"));
        // The selected structure is restored below, once the rows are set.
        structures.setItems(state.structures);
        // The kept structure is dropped when it no longer belongs to this form, as after a revert.
        if (structure != null && state.structures.contains(structure)) {
            structures.setSelected(structure);
        } else {
            structure = null;
        }

        int addY = y + 180;
        SoulTextField add = screen.add(new SoulTextField(font, rightX, addY,
                rightWidth - 174, 16, Component.translatable("gui.soulleveling.editor.locations.add")));
        add.setMaxLength(256);
        add.setValue(adding);
        add.placeholder(Component.translatable("gui.soulleveling.editor.locations.add.placeholder"));
        // A blank field counts as valid, so an empty add field is not marked.
        add.validator(text -> text.isBlank() || IdRules.isValidId(IdRules.normalizeId(text)) ? Optional.empty()
                : Optional.of(Component.translatable("gui.soulleveling.editor.locations.bad_structure")));
        add.suggestions(this::structureSuggestions, screen);
        add.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.locations.add"),
                Component.translatable("gui.soulleveling.editor.locations.add.hint")));
        // adding keeps the typed text across rebuilds; it is set before the responder exists and
        // cleared after a successful add.
        add.setResponder(text -> adding = text);
        screen.add(new SoulButton(rightX + rightWidth - 170, addY - 2, 56, 20,
                Component.translatable("gui.soulleveling.editor.locations.add.button"), button -> addStructure()))
                .glyph(SoulGlyphs.Glyph.PLUS);
        screen.add(new SoulButton(rightX + rightWidth - 112, addY - 2, 56, 20,
                Component.translatable("gui.soulleveling.editor.locations.remove"), button -> removeStructure()))
                .glyph(SoulGlyphs.Glyph.TRASH);
        SoulButton inspect = screen.add(new SoulButton(rightX + rightWidth - 54, addY - 2, 54, 20,
                Component.translatable("gui.soulleveling.editor.locations.inspect"), button -> inspect()))
                .glyph(SoulGlyphs.Glyph.EYE)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.locations.inspect.hint")));
        // Only a location the server knows can be inspected or placed; a new form has to be saved
        // first.
        inspect.active = !state.source.isEmpty();

        int bottom = y + height - 20;
        SoulButton place = screen.add(new SoulButton(rightX, bottom, 64, 20,
                Component.translatable("gui.soulleveling.editor.locations.place"), button -> place()))
                .glyph(SoulGlyphs.Glyph.PIN)
                .confirm(Component.translatable("gui.soulleveling.editor.locations.place_confirm"))
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.locations.place"),
                        Component.translatable("gui.soulleveling.editor.locations.place.hint")));
        place.active = !state.source.isEmpty();
        // rotation is held by the tab, not the form, so it survives switching locations and is
        // sent with place; it runs 0 to 270 in steps of 90.
        screen.add(new SoulStepper(rightX + 67, bottom + 2, 56, 16, 0, 270, 90, rotation))
                .onChange(value -> rotation = value)
                .format(value -> value + "\u00b0")
                .withTooltip(List.of(MarkerStyle.paramName("rotation"),
                        Component.translatable("gui.soulleveling.editor.locations.rotation.hint")));
        screen.add(new SoulButton(rightX + rightWidth - 170, bottom, 84, 20,
                Component.translatable("gui.soulleveling.editor.locations.revert"), button -> revert()))
                .glyph(SoulGlyphs.Glyph.REFRESH)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.locations.revert.hint")));
        screen.add(new SoulButton(rightX + rightWidth - 84, bottom, 84, 20,
                Component.translatable("gui.soulleveling.editor.form.save"), button -> save()))
                .variant(SoulButton.Variant.PRIMARY)
                .glyph(SoulGlyphs.Glyph.CHECK);
    }

    private void stepper(int stepperX, int stepperY, int stepperWidth, int min, int max, int step,
            String key, int value, Setter setter, IntFunction<String> text) {
        // Every stepper key names both its label and its hint under the locations prefix.
        Component label = Component.translatable("gui.soulleveling.editor.locations." + key);
        screen.add(new SoulStepper(stepperX, stepperY, stepperWidth, 16, min, max, step, value))
                .onChange(next -> {
                    // The form is read at change time, so a stepper outliving its form writes
                    // nowhere.
                    if (form != null) {
                        setter.set(form, next);
                        form.dirty = true;
                    }
                })
                .format(next -> label.getString() + " " + text.apply(next))
                .withTooltip(List.of(label,
                        Component.translatable("gui.soulleveling.editor.locations." + key + ".hint")));
    }

    private void addStructure() {
        // The id is normalized before checking, and blank input or no open form does nothing.
        String id = IdRules.normalizeId(adding.trim());
        if (form == null || id.isEmpty()) {
            return;
        }
        if (!IdRules.isValidId(id)) {
            screen.toast(Component.translatable("gui.soulleveling.editor.locations.bad_structure"), EditorStatusPayload.ERROR);
            return;
        }
        // The reader of the save payload takes at most MAX_STRUCTURES ids.
        if (!form.structures.contains(id) && form.structures.size() >= EditorSaveLocationPayload.MAX_STRUCTURES) {
            screen.toast(Component.translatable("gui.soulleveling.editor.locations.too_many",
                    EditorSaveLocationPayload.MAX_STRUCTURES), EditorStatusPayload.ERROR);
            return;
        }
        // A structure already listed is only selected again; a location holds each id once.
        if (!form.structures.contains(id)) {
            form.structures.add(id);
            form.dirty = true;
        }
        // Keeping structure set lets the rebuilt list select the added id again in buildForm.
        structure = id;
        adding = "";
        screen.relayout();
    }

    private void removeStructure() {
        if (form == null || structure == null) {
            return;
        }
        form.structures.remove(structure);
        form.dirty = true;
        structure = null;
        screen.relayout();
    }

    /** Asks the server again what it finds in the saved location's structures. */
    private void inspect() {
        // Checked again, even though the button is disabled for new forms.
        if (form != null && !form.source.isEmpty()) {
            PacketDistributor.sendToServer(new EditorLocationRequestPayload(
                    EditorLocationRequestPayload.DETAIL, form.source, 0));
        }
    }

    /**
     * Places the saved location (not the form's unsaved edits) at the player's feet, then closes
     * the workshop so the result can be seen; the outcome arrives on the action bar.
     */
    private void place() {
        if (form == null || form.source.isEmpty()) {
            return;
        }
        // Sends the source id, so a form renamed but not saved still places the location it was
        // loaded from.
        PacketDistributor.sendToServer(new EditorLocationRequestPayload(
                EditorLocationRequestPayload.PLACE, form.source, rotation));
        // The workshop is closed right after sending; nothing here waits for the server's answer.
        screen.onClose();
    }

    private void revert() {
        if (form == null) {
            return;
        }
        // The structure selection belongs to the form being replaced.
        structure = null;
        // A form with no source resets to a blank new location; a source gone from the catalog
        // keeps the current form.
        EditorCatalogPayload.LocationBrief brief = form.source.isEmpty() ? null
                : ClientEditorState.catalog().location(form.source);
        // A fresh form starts with dirty false. Only when the source has left the catalog is the
        // current form kept, and then its dirty flag stays as it was.
        form = form.source.isEmpty() ? new Form() : brief != null ? Form.of(brief) : form;
        screen.relayout();
    }

    private void save() {
        // Text still typed in the tag field becomes a chip first, so it is saved too.
        if (tagsField != null) {
            tagsField.commit();
        }
        Form state = form;
        // Also covers a null form, so save always shows the id toast rather than failing.
        if (state == null || !IdRules.isWritableId(state.id)) {
            screen.toast(Component.translatable("gui.soulleveling.editor.region.id_namespace"), EditorStatusPayload.ERROR);
            return;
        }
        // A location without structures is refused here; the structure count limit is kept by
        // addStructure instead.
        if (state.structures.isEmpty()) {
            screen.toast(Component.translatable("gui.soulleveling.editor.locations.no_structures"), EditorStatusPayload.ERROR);
            return;
        }
        // The tag limit is checked only at save, since chips can be added freely.
        if (state.tags.size() > EditorSaveLocationPayload.MAX_TAGS) {
            screen.toast(Component.translatable("gui.soulleveling.editor.locations.too_many",
                    EditorSaveLocationPayload.MAX_TAGS), EditorStatusPayload.ERROR);
            return;
        }
        // Overwriting is only requested when editing a location from the pack under its unchanged
        // id; a renamed or copied location is sent as a new one.
        boolean overwrite = state.inPack && state.id.equals(state.source);
        // List.copyOf hands the payload fixed snapshots of both lists. The id was trimmed as it
        // was typed; the name is trimmed here. dirty is left set; the form is rebuilt from the
        // catalog in onStatus.
        PacketDistributor.sendToServer(new EditorSaveLocationPayload(state.id, List.copyOf(state.structures),
                state.size, List.copyOf(state.tags), state.weight, state.maxPerRun, state.rotate, state.yOffset,
                state.activationRadius, state.clearSouls, state.icon, state.name.trim(), state.copyGenerated,
                overwrite));
    }

    // endregion
    // region server

    @Override
    public void onStatus(EditorStatusPayload payload) {
        // Only a successful location status from the server changes anything here.
        if (payload.topic() != EditorStatusPayload.LOCATION || payload.severity() != EditorStatusPayload.SUCCESS) {
            return;
        }
        // After a save the list selection follows the saved id, and the form is cleared so it is
        // rebuilt from the reloaded catalog.
        if (payload.key().endsWith("location_saved") && form != null) {
            // Normalized so the selection matches the id the catalog lists the saved location
            // under.
            selected = IdRules.normalizeId(form.id);
            // The reloaded catalog may already be here; otherwise render shows the loading text
            // until onData builds the form.
            EditorCatalogPayload.LocationBrief brief = ClientEditorState.catalog().location(selected);
            form = brief == null ? null : Form.of(brief);
            structure = null;
            screen.relayout();
        }
    }

    @Override
    public void onData(ClientEditorState.Topic topic) {
        switch (topic) {
            case CATALOG -> {
                // The list is refiltered first, even when the form is left as it is.
                refreshList();
                // A reload drops the structure list, so the next form asks for it again.
                if (ClientEditorState.structures().isEmpty()) {
                    structuresRequested = false;
                }
                // With no selection the open form is a new location, or there is none, so the
                // catalog has nothing to replace.
                if (selected.isEmpty()) {
                    return;
                }
                EditorCatalogPayload.LocationBrief brief = ClientEditorState.catalog().location(selected);
                // The selected id is not in this catalog; the form stays until one that holds it
                // arrives.
                if (brief == null) {
                    return;
                }
                // Asks again for the selected location's detail once the catalog shows it exists.
                if (ClientEditorState.location(selected).isEmpty()) {
                    PacketDistributor.sendToServer(new EditorLocationRequestPayload(
                            EditorLocationRequestPayload.DETAIL, selected, 0));
                }
                // The catalog replaces the form only when none is open, or when the open one is
                // unchanged and came from an older copy of this same location, so unsaved edits
                // and new locations are never overwritten.
                if (form == null || (!form.dirty && form.source.equals(selected) && !brief.equals(form.brief))) {
                    form = Form.of(brief);
                    structure = null;
                    // screen is null until the first build, and relayout is skipped while another
                    // tab is shown; the next build reads the new form anyway.
                    if (screen != null && screen.isCurrent(this)) {
                        screen.relayout();
                    }
                }
            }
            default -> {
            }
        }
    }

    // endregion
    // region helpers

    private static SoulGlyphs.Glyph iconGlyph(String icon) {
        // Unknown icon strings fall back to the UNKNOWN glyph. "merchant" borrows the marker
        // glyph, since no location glyph has that name.
        return switch (icon) {
            case "camp" -> SoulGlyphs.Glyph.CAMP;
            case "fort" -> SoulGlyphs.Glyph.FORT;
            case "church" -> SoulGlyphs.Glyph.CHURCH;
            case "ruin" -> SoulGlyphs.Glyph.RUIN;
            case "tower" -> SoulGlyphs.Glyph.TOWER;
            case "cave" -> SoulGlyphs.Glyph.CAVE;
            case "castle" -> SoulGlyphs.Glyph.CASTLE;
            case "merchant" -> SoulGlyphs.Glyph.MERCHANT;
            default -> SoulGlyphs.Glyph.UNKNOWN;
        };
    }

    /** The server's detail for one structure of the open form, once inspected. */
    private Optional<EditorLocationDetailPayload.StructureInfo> info(String id) {
        // Detail is cached under the saved source id. A new form has none, and structures added
        // since the last inspection find no entry and show as not inspected.
        if (form == null || form.source.isEmpty()) {
            return Optional.empty();
        }
        return ClientEditorState.location(form.source)
                .flatMap(detail -> detail.structures().stream().filter(s -> s.id().equals(id)).findFirst());
    }

    /** Empty while the structure list has not arrived, so nothing is flagged too early. */
    private static Optional<Boolean> listed(String id) {
        return ClientEditorState.structures()
                .map(payload -> payload.structures().stream().anyMatch(ref -> ref.id().equals(id)));
    }

    private List<SoulSuggestPopup.Suggestion> structureSuggestions() {
        // Translated once per call and used as the hint for structures the server reports as
        // generated.
        String generated = Component.translatable("gui.soulleveling.editor.locations.generated").getString();
        return ClientEditorState.structures()
                .map(payload -> payload.structures().stream()
                        .filter(ref -> form == null || !form.structures.contains(ref.id()))
                        .map(ref -> new SoulSuggestPopup.Suggestion(ref.id(), ref.generated() ? generated : ""))
                        .toList())
                .orElse(List.of());
    }

    /**
     * Does nothing until build has created the list. The match is a lowercase substring test on
     * the location id, its tags or any structure id.
     */
    private void refreshList() {
        if (list == null) {
            return;
        }
        // Only the needle is lowercased; ids, tags and structure ids are compared as they are.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        list.setItems(ClientEditorState.catalog().locationBriefs().stream()
                .filter(location -> needle.isEmpty() || location.id().contains(needle)
                        || location.tags().stream().anyMatch(tag -> tag.contains(needle))
                        || location.structures().stream().anyMatch(id -> id.contains(needle)))
                .toList());
        // Selection is looked up in the full catalog, so a selected location hidden by the search
        // is still passed to the list.
        EditorCatalogPayload.LocationBrief brief = ClientEditorState.catalog().location(selected);
        // With nothing selected, or the selection gone from the catalog, the list is given no
        // selection.
        if (brief != null) {
            list.setSelected(brief);
        }
    }

    // endregion
    // region rendering

    private void renderLocation(GuiGraphics graphics, EditorCatalogPayload.LocationBrief location,
            int rowX, int rowY, int rowWidth, int rowHeight, boolean selectedRow, boolean hovered,
            int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        highlight(graphics, rowX, rowY, rowWidth, rowHeight, selectedRow, hovered);
        // A 12-pixel glyph at offset 6 sits centred in the 24-pixel row; the text starts at 20 to
        // clear it.
        SoulGlyphs.draw(graphics, iconGlyph(location.icon()), rowX + 4, rowY + 6, 12,
                selectedRow ? 0xFFE09A : 0xAAA394, 1.0f);
        graphics.drawString(font,
                SoulDraw.ellipsize(font, location.id(), rowWidth - 24),
                rowX + 20, rowY + 3, 0xFF000000 | (selectedRow ? 0xFFE09A : 0xE7DFD0), false);
        // A location without structures can never be placed, so its count shows in the warning
        // colour.
        String line = MarkerStyle.option(location.size()).getString() + " · " + location.weight()
                + " · " + Component.translatable("gui.soulleveling.editor.locations.structures",
                        location.structures().size()).getString();
        graphics.drawString(font, SoulDraw.ellipsize(font, line, rowWidth - 24),
                rowX + 20, rowY + 13, location.structures().isEmpty() ? 0xFFD56759 : 0xFF706B62, false);
    }

    private List<Component> locationTooltip(EditorCatalogPayload.LocationBrief location) {
        List<Component> lines = new ArrayList<>();
        // The name is either the explicit name or a translation key; a plain name shows as itself.
        lines.add(Component.translatable(location.name()));
        lines.add(Component.literal(location.id()));
        if (!location.tags().isEmpty()) {
            // Tags show as "#a #b", one line for all of them.
            lines.add(Component.literal("#" + String.join(" #", location.tags())));
        }
        lines.add(Component.translatable("gui.soulleveling.editor.locations.reward_line", location.reward()));
        return lines;
    }

    private void renderStructure(GuiGraphics graphics, String id, int rowX, int rowY, int rowWidth,
            int rowHeight, boolean selectedRow, boolean hovered, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        highlight(graphics, rowX, rowY, rowWidth, rowHeight, selectedRow, hovered);
        Optional<EditorLocationDetailPayload.StructureInfo> info = info(id);
        // Before an inspection, a structure absent from the server's list is only flagged, since
        // the list is capped and may not hold every template.
        boolean missing = info.map(s -> !s.found()).orElse(false);
        // With no structure list yet, orElse(true) treats the id as listed, so nothing is flagged.
        boolean unlisted = info.isEmpty() && !listed(id).orElse(true);
        boolean problems = info.map(s -> !s.problems().isEmpty()).orElse(false);
        String right = info.filter(EditorLocationDetailPayload.StructureInfo::found)
                .map(s -> s.sizeX() + "×" + s.sizeY() + "×" + s.sizeZ()).orElse("");
        graphics.drawString(font, right, rowX + rowWidth - font.width(right) - 4, rowY + 2, 0xFFE2BC70, false);
        // The id gets what the size text leaves, minus 12 pixels: 4 each for the left margin,
        // right margin and gap.
        graphics.drawString(font, SoulDraw.ellipsize(font, id, rowWidth - font.width(right) - 12),
                rowX + 4, rowY + 2, 0xFF000000
                        | (missing ? 0xD56759 : (selectedRow ? 0xFFE09A : 0xE7DFD0)), false);
        String details;
        if (info.isPresent()) {
            // An id that was not found shows "missing". A found one with no markers shows "no
            // markers"; otherwise its marker counts are joined with commas.
            details = !info.get().found()
                    ? Component.translatable("gui.soulleveling.editor.locations.missing").getString()
                    : info.get().markerCounts().isEmpty()
                            ? Component.translatable("gui.soulleveling.editor.locations.no_markers").getString()
                            : String.join(", ", info.get().markerCounts());
            if (problems) {
                details = Component.translatable("gui.soulleveling.editor.locations.problems",
                        info.get().problems().size()).getString() + " · " + details;
            }
        } else {
            details = Component.translatable(unlisted ? "gui.soulleveling.editor.locations.unlisted"
                    : "gui.soulleveling.editor.locations.not_inspected").getString();
        }
        graphics.drawString(font, SoulDraw.ellipsize(font, details, rowWidth - 8), rowX + 4, rowY + 12,
                0xFF000000 | (missing || problems ? 0xD56759 : (unlisted ? 0xE2BC70 : 0x706B62)), false);
    }

    private List<Component> structureTooltip(String id) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(id));
        Optional<EditorLocationDetailPayload.StructureInfo> info = info(id);
        if (info.isEmpty()) {
            lines.add(Component.translatable("gui.soulleveling.editor.locations.not_inspected"));
            return lines;
        }
        if (!info.get().found()) {
            lines.add(Component.translatable("gui.soulleveling.editor.locations.missing"));
            return lines;
        }
        if (info.get().generated()) {
            lines.add(Component.translatable("gui.soulleveling.editor.locations.generated"));
        }
        info.get().markerCounts().forEach(count -> lines.add(Component.literal(count)));
        // A boss marker without an id draws among the guardians (location or field boss role)
        // first, so they are named here.
        if (info.get().markerCounts().stream().anyMatch(count -> count.startsWith("boss="))) {
            List<String> guardians = ClientEditorState.catalog().bossBriefs().stream()
                    .filter(boss -> boss.roles().contains("location") || boss.roles().contains("field_boss"))
                    .map(boss -> Component.translatable(boss.name()).getString())
                    .toList();
            lines.add(Component.translatable("gui.soulleveling.editor.locations.guardians",
                    guardians.isEmpty() ? "-" : String.join(", ", guardians)));
        }
        // Problem lines are capped at eight so the tooltip stays on screen.
        info.get().problems().stream().limit(8).forEach(problem -> lines.add(Component.literal("⚠ " + problem)));
        return lines;
    }

    private static void highlight(GuiGraphics graphics, int rowX, int rowY, int rowWidth,
            int rowHeight, boolean selectedRow, boolean hovered) {
        if (selectedRow || hovered) {
            // A selected row is filled fully opaque, a hovered one at 0.6 alpha.
            graphics.fill(rowX, rowY, rowX + rowWidth, rowY + rowHeight,
                    AnimationUtil.withAlpha(0x2A261D, selectedRow ? 1f : 0.6f));
        }
        if (selectedRow) {
            // Selected rows also get a 2-pixel accent bar on the left edge.
            graphics.fill(rowX, rowY, rowX + 2, rowY + rowHeight,
                    AnimationUtil.withAlpha(0xE2BC70, 1f));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha) {
        Font font = Minecraft.getInstance().font;
        if (form == null) {
            // With a selection but no form, the catalog entry is still on its way.
            Component text = Component.translatable(selected.isEmpty()
                    ? "gui.soulleveling.editor.locations.pick" : "gui.soulleveling.editor.loading");
            SoulDraw.wrapped(graphics, font, text, rightX, y + 24, rightWidth, 0x706B62, alpha, 6);
            return;
        }
        Component structures = Component.translatable("gui.soulleveling.editor.locations.structures",
                form.structures.size());
        // This heading sits just above the structure list, which starts at y + 112.
        graphics.drawString(font, structures, rightX, y + 101, AnimationUtil.withTextAlpha(0xE2BC70, alpha), false);
        Component origin = Component.translatable(form.source.isEmpty()
                ? "gui.soulleveling.editor.locations.origin.new"
                : (form.inPack ? "gui.soulleveling.editor.locations.origin.pack"
                        : "gui.soulleveling.editor.locations.origin.copy"));
        int originWidth = font.width(origin);
        // Right-aligned on the same line. It shows bright while the form holds unsaved edits.
        graphics.drawString(font, origin, rightX + rightWidth - originWidth, y + 101,
                AnimationUtil.withTextAlpha(form.dirty ? 0xFFE09A : 0x706B62, alpha), false);
        // Shows where the location file would land: "mypack:foo" maps to
        // "datapacks/soulleveling_content/data/mypack/soulleveling/location/foo.json".
        String path = "datapacks/soulleveling_content/data/"
                + form.id.replace(":", "/soulleveling/location/") + ".json";
        // Every ':' is replaced. The default id "mypack:" shows
        // ".../data/mypack/soulleveling/location/.json" until a path is typed.
        graphics.drawString(font, SoulDraw.ellipsize(font, path, rightWidth), rightX, y + height - 32,
                AnimationUtil.withTextAlpha(0x706B62, alpha), false);
    }

    // endregion

    private interface Setter {
        /**
         * Writes one stepper's value into the matching field of a form.
         */
        void set(Form target, int value);
    }

    /**
     * Editable copy of one location. source is the location id it was loaded from, empty for a
     * new one; brief is the catalog entry it was loaded from. dirty marks unsaved edits, which
     * stop catalog refreshes from replacing the form. Defaults are LocationDef's.
     */
    private static final class Form {
        private String id = "mypack:";
        private String source = "";
        private boolean inPack;
        private EditorCatalogPayload.LocationBrief brief;
        /**
         * Final and changed in place by addStructure and removeStructure. tags, by contrast, is
         * replaced whole on every chip change.
         */
        private final List<String> structures = new ArrayList<>();
        private String size = "medium";
        private List<String> tags = new ArrayList<>();
        private int weight = 10;
        /**
         * 0 means no limit per run.
         */
        private int maxPerRun;
        private boolean rotate = true;
        private int yOffset;
        private int activationRadius = 40;
        /**
         * -1 leaves the clear reward to the size.
         */
        private int clearSouls = -1;
        private String icon = "camp";
        private String name = "";
        private boolean copyGenerated = true;
        private boolean dirty;

        private static Form of(EditorCatalogPayload.LocationBrief brief) {
            Form form = new Form();
            form.source = brief.id();
            form.inPack = brief.inPack();
            form.brief = brief;
            // A location outside the pack cannot be overwritten, so its form starts under a
            // "_copy" id that save then writes as a new location.
            form.id = brief.inPack() ? brief.id() : brief.id() + "_copy";
            form.structures.addAll(brief.structures());
            // Unknown sizes fall back to medium, so the size control always has a valid option.
            form.size = MarkerSpecs.SIZES.contains(brief.size()) ? brief.size() : "medium";
            form.tags = new ArrayList<>(brief.tags());
            form.weight = brief.weight();
            form.maxPerRun = brief.maxPerRun();
            form.rotate = brief.rotate();
            form.yOffset = brief.yOffset();
            form.activationRadius = brief.activationRadius();
            // Clamped into the stepper's range before the int cast, so the cast cannot overflow:
            // 20,000,000 becomes 10,000,000 and -5 becomes -1.
            form.clearSouls = (int) Math.max(-1L, Math.min(MAX_CLEAR_SOULS, brief.clearSouls()));
            // Unknown icons fall back to camp, the default, so the icon control always has a valid
            // option.
            form.icon = MarkerSpecs.LOCATION_ICONS.contains(brief.icon()) ? brief.icon() : "camp";
            // The catalog sends the default translation key when no name is set, e.g.
            // "location.mypack.camps.ruin" for mypack:camps/ruin; that is shown as an empty field.
            String defaultKey = "location." + brief.id().replace(':', '.').replace('/', '.');
            form.name = brief.name().equals(defaultKey) ? "" : brief.name();
            return form;
        }
    }
}
