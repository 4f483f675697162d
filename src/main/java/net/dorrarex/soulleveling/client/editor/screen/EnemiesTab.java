/*
 * Edits enemy pools in a two-column workshop tab. The left column is a searchable list of pools
 * from the client catalog plus a button to start a new pool. The right column is a form for one
 * pool's id, elite chance and members, with each member's weight and health, damage and souls
 * multipliers. build runs on every relayout and recreates all widgets from fields that outlive it
 * (query, selected, adding, form, member), so each action changes those fields and then calls
 * screen.relayout. Selecting a pool uses cached detail or asks the server for it, and onData fills
 * the form once it arrives.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulScrollList;
import net.dorrarex.soulleveling.client.widget.SoulStepper;
import net.dorrarex.soulleveling.client.widget.SoulSuggestPopup;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.editor.spec.IdRules;
import net.dorrarex.soulleveling.network.c2s.EditorPoolRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorSavePoolPayload;
import net.dorrarex.soulleveling.network.s2c.EditorCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPoolDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;

final class EnemiesTab implements WorkshopTab {

    /**
     * Width of the pool list column; the form column starts 10 pixels to its right.
     */
    private static final int LIST_WIDTH = 150;
    /**
     * Weight given to new members, and shown by the weight stepper while no member is selected.
     */
    private static final int DEFAULT_WEIGHT = 10;
    /**
     * Multipliers are kept as integer hundredths, so 100 means ×1.0; this is also the elite
     * chance's upper bound.
     */
    private static final int PERCENT = 100;

    /**
     * Suggestion cache shared by all instances, filled on the first creatures() call and never
     * rebuilt afterwards.
     */
    private static List<SoulSuggestPopup.Suggestion> creatures;

    private WorkshopScreen screen;
    private int x;
    private int y;
    private int width;
    private int height;
    private int rightX;
    private int rightWidth;
    private SoulScrollList<EditorCatalogPayload.PoolBrief> list;
    private SoulScrollList<Member> memberList;
    /**
     * Steppers in creation order: weight, health, damage, souls. selectMember pairs them with
     * values by this index.
     */
    private final List<SoulStepper> memberSteppers = new ArrayList<>();

    /**
     * These fields survive rebuilds, so the search text, selection and half-typed member id come
     * back after each relayout.
     */
    private String query = "";
    private String selected = "";
    private String adding = "";
    /**
     * Null means no pool is open; render then shows either the pick prompt or the loading text
     * instead of the form.
     */
    private Form form;
    /**
     * Selected member of form.members, matched by identity, or null when none is selected.
     */
    private Member member;

    @Override
    public Component title() {
        return Component.translatable("gui.soulleveling.editor.workshop.tab.enemies");
    }

    @Override
    public SoulGlyphs.Glyph glyph() {
        return SoulGlyphs.Glyph.ENEMY;
    }

    @Override
    public Component hint() {
        return Component.translatable(form != null ? "gui.soulleveling.editor.hint.pool_form"
                : "gui.soulleveling.editor.hint.enemies");
    }

    @Override
    public void build(WorkshopScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rightX = x + LIST_WIDTH + 10;
        // The form column fills whatever width is left after the list column and its gap.
        this.rightWidth = (x + width) - rightX;
        Font font = Minecraft.getInstance().font;
        SoulTextField search = screen.add(new SoulTextField(font, x, y, LIST_WIDTH, 16,
                Component.translatable("gui.soulleveling.editor.search")));
        search.placeholder(Component.translatable("gui.soulleveling.editor.search"));
        search.setValue(query);
        search.setResponder(text -> {
            query = text;
            refreshList();
        });

        // The list's height leaves 20 pixels above for the search field and 24 below for the
        // new-pool button; rows are 24 pixels tall.
        list = screen.add(new SoulScrollList<EditorCatalogPayload.PoolBrief>(
                x, y + 20, LIST_WIDTH, height - 44, 24, this::renderPool))
                .onSelect(pool -> select(pool.id()))
                .tooltips(pool -> List.of(
                        Component.literal(pool.id()),
                        Component.translatable("gui.soulleveling.editor.enemies.count", pool.entries())))
                .emptyText(Component.translatable("gui.soulleveling.editor.enemies.empty"));
        // Called only after list is assigned, because refreshList returns early while list is
        // null.
        refreshList();

        screen.add(new SoulButton(x, y + height - 20, LIST_WIDTH, 20,
                Component.translatable("gui.soulleveling.editor.enemies.new"), button -> newPool()))
                .glyph(SoulGlyphs.Glyph.PLUS)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.enemies.new.hint")));

        // Old widgets are dropped on relayout, so the stepper list is emptied here; otherwise it
        // would grow past four entries and selectMember would index past its four values.
        memberList = null;
        memberSteppers.clear();
        if (form != null) {
            buildForm(font);
        }
    }

    // region lifecycle

    private void select(String id) {
        // Clicking the already open pool again is ignored, which keeps unsaved edits.
        if (id.equals(selected) && form != null) {
            return;
        }
        selected = id;
        member = null;
        // With cached detail the form is built at once; otherwise form stays null, render shows
        // the loading text, and the POOL branch of onData fills it later.
        form = ClientEditorState.pool(id).map(Form::of).orElse(null);
        if (form == null) {
            PacketDistributor.sendToServer(
                    new EditorPoolRequestPayload(EditorPoolRequestPayload.DETAIL, id));
        }
        screen.relayout();
    }

    /**
     * Clearing selected means no pool in the list is highlighted and no catalog or pool update
     * re-requests or replaces this blank form.
     */
    private void newPool() {
        selected = "";
        member = null;
        form = new Form();
        screen.relayout();
    }

    // endregion
    // region form

    private void buildForm(Font font) {
        // Captured in a local so the widget callbacks keep writing to this Form even if the form
        // field is later replaced.
        Form state = form;

        SoulTextField id = screen.add(new SoulTextField(font, rightX, y,
                rightWidth - 110, 16, Component.translatable("gui.soulleveling.editor.form.id")));
        id.setValue(state.id);
        // Pool ids from the pack are locked, because save only overwrites when the id still equals
        // the source.
        id.setEditable(!state.inPack);
        id.placeholder(Component.literal("namespace:path"));
        // The validator only marks the field; save repeats the same isWritableId check before
        // sending anything.
        id.validator(text -> IdRules.isWritableId(text.trim()) ? Optional.empty()
                : Optional.of(Component.translatable("gui.soulleveling.editor.region.id_namespace")));
        id.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.form.id"),
                Component.translatable("gui.soulleveling.editor.enemies.id.hint")));
        id.setResponder(text -> {
            state.id = text.trim();
            state.dirty = true;
        });

        Component eliteLabel = Component.translatable("gui.soulleveling.editor.enemies.elite");
        // Elite chance stepper, 0 to 100 percent in steps of 1, right-aligned on the id row.
        screen.add(new SoulStepper(rightX + rightWidth - 104, y, 104, 16,
                0, PERCENT, 1, state.elite))
                .onChange(value -> {
                    state.elite = value;
                    state.dirty = true;
                })
                .format(value -> eliteLabel.getString() + " " + value + "%")
                .withTooltip(List.of(eliteLabel,
                        Component.translatable("gui.soulleveling.editor.enemies.elite.hint")));

        memberList = screen.add(new SoulScrollList<Member>(
                rightX, y + 34, rightWidth, 100, 22, this::renderMember))
                .onSelect(this::selectMember)
                .tooltips(this::memberTooltip)
                .emptyText(Component.translatable("gui.soulleveling.editor.enemies.no_members"));
        memberList.setItems(state.members);
        // A remembered member is reselected only if it is still in this form's list; otherwise the
        // selection is dropped so the steppers stay disabled.
        if (member != null && state.members.contains(member)) {
            memberList.setSelected(member);
        } else {
            member = null;
        }

        // Four steppers share the row with three 3-pixel gaps; for example, rightWidth 250 gives
        // (250 - 9) / 4 = 60, placing them at offsets 0, 63, 126 and 189.
        int stepperWidth = (rightWidth - 9) / 4;
        int stepperY = y + 138;
        // Weight ranges from 1 to 1000; the three multipliers range from 5 to 10000 hundredths,
        // that is ×0.05 to ×100.
        memberStepper(rightX, stepperY, stepperWidth, 1, 1000, 1, "weight",
                target -> target.weight, (target, value) -> target.weight = value, false);
        memberStepper(rightX + stepperWidth + 3, stepperY, stepperWidth, 5, 10000, 5, "health",
                target -> target.health, (target, value) -> target.health = value, true);
        memberStepper(rightX + (stepperWidth + 3) * 2, stepperY, stepperWidth, 5, 10000, 5, "damage",
                target -> target.damage, (target, value) -> target.damage = value, true);
        memberStepper(rightX + (stepperWidth + 3) * 3, stepperY, stepperWidth, 5, 10000, 5, "souls",
                target -> target.souls, (target, value) -> target.souls = value, true);

        int addY = y + 160;
        SoulTextField add = screen.add(new SoulTextField(font, rightX, addY,
                rightWidth - 118, 16, Component.translatable("gui.soulleveling.editor.enemies.add")));
        add.setMaxLength(128);
        add.setValue(adding);
        add.placeholder(Component.translatable("gui.soulleveling.editor.enemies.add.placeholder"));
        // A blank field is accepted, so the error only appears once text is typed that isLiving
        // rejects.
        add.validator(text -> text.isBlank() || isLiving(text) ? Optional.empty()
                : Optional.of(Component.translatable("gui.soulleveling.editor.enemies.not_living")));
        add.suggestions(EnemiesTab::creatures, screen);
        add.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.enemies.add"),
                Component.translatable("gui.soulleveling.editor.enemies.add.hint")));
        // The typed text is kept in adding so it survives a relayout and addMember can read it.
        add.setResponder(text -> adding = text);
        screen.add(new SoulButton(rightX + rightWidth - 114, addY - 2, 56, 20,
                Component.translatable("gui.soulleveling.editor.enemies.add.button"), button -> addMember()))
                .glyph(SoulGlyphs.Glyph.PLUS);
        screen.add(new SoulButton(rightX + rightWidth - 56, addY - 2, 56, 20,
                Component.translatable("gui.soulleveling.editor.enemies.remove"), button -> removeMember()))
                .glyph(SoulGlyphs.Glyph.TRASH)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.enemies.remove.hint")));

        int bottom = y + height - 20;
        // Delete is offered only for pools already in the pack, and it sends the source id rather
        // than the edited id.
        if (state.inPack) {
            screen.add(new SoulButton(rightX, bottom, 96, 20,
                    Component.translatable("gui.soulleveling.editor.enemies.delete"), button -> PacketDistributor.sendToServer(
                            new EditorPoolRequestPayload(EditorPoolRequestPayload.DELETE, state.source))))
                    .variant(SoulButton.Variant.DANGER)
                    .glyph(SoulGlyphs.Glyph.TRASH)
                    .confirm(Component.translatable("gui.soulleveling.editor.enemies.delete_confirm"))
                    .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.enemies.delete.hint")));
        }
        // The revert and save buttons are right-aligned on the bottom row, with delete at the left
        // when present.
        screen.add(new SoulButton(rightX + rightWidth - 196, bottom, 96, 20,
                Component.translatable("gui.soulleveling.editor.enemies.revert"), button -> revert()))
                .glyph(SoulGlyphs.Glyph.REFRESH)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.editor.enemies.revert.hint")));
        screen.add(new SoulButton(rightX + rightWidth - 96, bottom, 96, 20,
                Component.translatable("gui.soulleveling.editor.form.save"), button -> save()))
                .variant(SoulButton.Variant.PRIMARY)
                .glyph(SoulGlyphs.Glyph.CHECK);
    }

    /**
     * Builds one stepper that reads and writes a single Member field through the getter and
     * setter. Without a selected member it starts at 100 (multipliers) or 10 (weight) and is
     * disabled.
     */
    private void memberStepper(int stepperX, int stepperY, int stepperWidth, int min, int max,
            int step, String key, Getter getter, Setter setter, boolean multiplier) {
        Component label = Component.translatable("gui.soulleveling.editor.enemies." + key);
        SoulStepper stepper = screen.add(new SoulStepper(stepperX, stepperY, stepperWidth, 16,
                min, max, step, member != null ? getter.get(member) : (multiplier ? PERCENT : DEFAULT_WEIGHT)));
        // Changes are ignored unless a member and form exist, and each accepted change marks the
        // form dirty. Multiplier values are labelled with times, for example 150 as ×1.5.
        stepper.onChange(value -> {
            if (member != null && form != null) {
                setter.set(member, value);
                form.dirty = true;
            }
        })
                .format(value -> label.getString() + " " + (multiplier ? times(value) : String.valueOf(value)))
                .withTooltip(List.of(label,
                        Component.translatable("gui.soulleveling.editor.enemies." + key + ".hint")));
        stepper.active = member != null;
        memberSteppers.add(stepper);
    }

    /**
     * Updates the existing steppers in place without a relayout; the values array follows the same
     * order in which build created them.
     */
    private void selectMember(Member picked) {
        member = picked;
        int[] values = {picked.weight, picked.health, picked.damage, picked.souls};
        for (int index = 0; index < memberSteppers.size(); index++) {
            memberSteppers.get(index).setValue(values[index]);
            memberSteppers.get(index).active = true;
        }
    }

    private void addMember() {
        // The id is trimmed and normalized before the checks, so the stored entity id is the
        // normalized form.
        String id = IdRules.normalizeId(adding.trim());
        if (form == null || id.isEmpty()) {
            return;
        }
        if (!isLiving(id)) {
            screen.toast(Component.translatable("gui.soulleveling.editor.enemies.not_living"), EditorStatusPayload.ERROR);
            return;
        }
        // The member limit is checked before the new member is built.
        if (form.members.size() >= EditorSavePoolPayload.MAX_ENTRIES) {
            screen.toast(Component.translatable("gui.soulleveling.editor.enemies.too_many", EditorSavePoolPayload.MAX_ENTRIES), EditorStatusPayload.ERROR);
            return;
        }
        // The new member gets weight 10 and ×1 multipliers, becomes the selection, and the input
        // field is emptied.
        Member added = new Member(id);
        form.members.add(added);
        form.dirty = true;
        member = added;
        adding = "";
        screen.relayout();
    }

    /**
     * Removing clears the selection, so the steppers come back disabled after the relayout.
     */
    private void removeMember() {
        if (form == null || member == null) {
            return;
        }
        form.members.remove(member);
        form.dirty = true;
        member = null;
        screen.relayout();
    }

    /**
     * A new form is reset to a blank one. A loaded form is rebuilt from the cached detail of its
     * source; if that cache is gone, the current form, including its dirty edits, is kept.
     */
    private void revert() {
        if (form == null) {
            return;
        }
        member = null;
        form = form.source.isEmpty() ? new Form()
                : ClientEditorState.pool(form.source).map(Form::of).orElse(form);
        screen.relayout();
    }

    private void save() {
        Form state = form;
        // The id is checked again here because the id field's validator does not block typing.
        if (state == null || !IdRules.isWritableId(state.id)) {
            screen.toast(Component.translatable("gui.soulleveling.editor.region.id_namespace"), EditorStatusPayload.ERROR);
            return;
        }
        if (state.members.isEmpty()) {
            screen.toast(Component.translatable("gui.soulleveling.editor.enemies.no_members"), EditorStatusPayload.ERROR);
            return;
        }
        // Hundredths become multipliers, so health 150 is sent as 1.5. Each member sends nbtFrom,
        // the index of its loaded entry's NBT, rather than the NBT text.
        List<EditorSavePoolPayload.Entry> entries = state.members.stream()
                .map(entry -> new EditorSavePoolPayload.Entry(entry.entity, entry.weight,
                        entry.health / 100.0, entry.damage / 100.0, entry.souls / 100.0, entry.nbtFrom))
                .toList();
        // Overwrite is requested only when a pack pool is saved under its original id; copies and
        // renamed pools are sent with overwrite false.
        boolean overwrite = state.inPack && state.id.equals(state.source);
        // The elite chance is sent as a fraction, so 8 becomes 0.08. The form is not cleared here;
        // that waits for the server's status reply.
        PacketDistributor.sendToServer(new EditorSavePoolPayload(
                state.id, state.source, state.elite / 100.0, entries, overwrite));
    }

    // endregion
    // region server

    @Override
    public void onStatus(EditorStatusPayload payload) {
        // Only successful pool messages matter here; errors and other topics are left to the
        // screen.
        if (payload.topic() != EditorStatusPayload.POOL || payload.severity() != EditorStatusPayload.SUCCESS) {
            return;
        }
        // After a save, the saved id becomes the selection and the form is dropped, so the pool
        // shows as loading until fresh detail reaches onData.
        if (payload.key().endsWith("pool_saved") && form != null) {
            selected = form.id;
            form = null;
            member = null;
            screen.relayout();
        } else if (payload.key().endsWith("pool_deleted")) {
            selected = "";
            form = null;
            member = null;
            screen.relayout();
        }
    }

    @Override
    public void onData(ClientEditorState.Topic topic) {
        // Reacts to updates in the shared client editor state after the server sends new data.
        switch (topic) {
            case CATALOG -> {
                refreshList();
                // A detail request is sent only when a pool is selected, nothing is open, no
                // detail is cached, and the new catalog still lists that pool.
                if (!selected.isEmpty() && form == null && ClientEditorState.pool(selected).isEmpty()
                        && ClientEditorState.catalog().hasPool(selected)) {
                    PacketDistributor.sendToServer(
                            new EditorPoolRequestPayload(EditorPoolRequestPayload.DETAIL, selected));
                }
            }
            case POOL -> {
                Optional<EditorPoolDetailPayload> detail = ClientEditorState.pool(selected);
                // Incoming detail replaces the form only when none is open or the open form is
                // clean and came from this same pool; a dirty form is never overwritten.
                if (detail.isPresent() && (form == null || (!form.dirty && form.source.equals(selected)))) {
                    form = Form.of(detail.get());
                    member = null;
                    // A relayout happens only while this tab is shown; screen is null before the
                    // first build.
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

    private static List<SoulSuggestPopup.Suggestion> creatures() {
        if (creatures == null) {
            List<SoulSuggestPopup.Suggestion> found = new ArrayList<>();
            BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                    .sorted()
                    .forEach(key -> {
                        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(key);
                        if (type == EntityType.PLAYER || !DefaultAttributes.hasSupplier(type)) {
                            return;
                        }
                        String name = type.getDescription().getString();
                        found.add(new SoulSuggestPopup.Suggestion(key.toString(),
                                "minecraft".equals(key.getNamespace()) ? name
                                        : name + " · " + modName(key.getNamespace())));
                    });
            creatures = List.copyOf(found);
        }
        return creatures;
    }

    /**
     * Falls back to the raw namespace when no loaded mod has that id.
     */
    private static String modName(String namespace) {
        return ModList.get().getModContainerById(namespace)
                .map(container -> container.getModInfo().getDisplayName())
                .orElse(namespace);
    }

    private static boolean isLiving(String id) {
        // tryParse returns null for an invalid id, which counts as not living.
        ResourceLocation key = ResourceLocation.tryParse(IdRules.normalizeId(id.trim()));
        return key != null && BuiltInRegistries.ENTITY_TYPE.getOptional(key)
                .filter(type -> type != EntityType.PLAYER && DefaultAttributes.hasSupplier(type))
                .isPresent();
    }

    /**
     * Unlike isLiving, the id is not normalized here; an empty result makes renderMember show "?
     * id" in red.
     */
    private static Optional<Component> creatureName(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null) {
            return Optional.empty();
        }
        return BuiltInRegistries.ENTITY_TYPE.getOptional(key)
                .map(EntityType::getDescription);
    }

    /**
     * Rounds a multiplier to hundredths, for example 1.5 to 150 and 0.333 to 33.
     */
    private static int percent(double multiplier) {
        return (int) Math.round(multiplier * 100.0);
    }

    /**
     * Formats hundredths as a short multiplier: 150 gives "1.50", then "1.5", then ×1.5; 100 gives
     * "1.00", then "1.", then ×1; 5 stays ×0.05.
     */
    private static String times(int percent) {
        String text = String.format(Locale.ROOT, "%.2f", percent / 100.0)
                .replaceAll("0+$", "").replaceAll("\\.$", "");
        return "×" + text;
    }

    private void refreshList() {
        if (list == null) {
            return;
        }
        // Only the query is lower-cased; pool ids and sample entity ids are matched exactly as
        // they arrive.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        list.setItems(ClientEditorState.catalog().poolBriefs().stream()
                .filter(pool -> needle.isEmpty() || pool.id().contains(needle)
                        || pool.sample().stream().anyMatch(id -> id.contains(needle)))
                .toList());
        // The highlight is looked up in the full catalog, not the filtered list, so it stays on
        // the selected pool id.
        ClientEditorState.catalog().poolBriefs().stream()
                .filter(pool -> pool.id().equals(selected))
                .findFirst().ifPresent(list::setSelected);
    }

    // endregion
    // region rendering

    private void renderPool(GuiGraphics graphics, EditorCatalogPayload.PoolBrief pool,
            int rowX, int rowY, int rowWidth, int rowHeight, boolean selectedRow, boolean hovered,
            int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        highlight(graphics, rowX, rowY, rowWidth, rowHeight, selectedRow, hovered);
        SoulGlyphs.draw(graphics, SoulGlyphs.Glyph.ENEMY, rowX + 4, rowY + 6, 12,
                selectedRow ? 0xFFE09A : 0xAAA394, 1.0f);
        graphics.drawString(font,
                SoulDraw.ellipsize(font, pool.id(), rowWidth - 24),
                rowX + 20, rowY + 3, 0xFF000000 | (selectedRow ? 0xFFE09A : 0xE7DFD0), false);
        // The namespace is cut from each sample id; an id with no colon gives indexOf -1, and + 1
        // keeps the whole id.
        String sample = pool.entries() + " · " + String.join(", ", pool.sample().stream()
                .map(id -> id.substring(id.indexOf(':') + 1)).toList());
        graphics.drawString(font, SoulDraw.ellipsize(font, sample, rowWidth - 24),
                rowX + 20, rowY + 13, 0xFF706B62, false);
    }

    private void renderMember(GuiGraphics graphics, Member entry, int rowX, int rowY, int rowWidth,
            int rowHeight, boolean selectedRow, boolean hovered, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        highlight(graphics, rowX, rowY, rowWidth, rowHeight, selectedRow, hovered);
        Optional<Component> name = creatureName(entry.entity);
        // Each member's share is its weight over the pool total; for weights 10 and 30 the rows
        // read 25% and 75%. The total is at least 1, which avoids dividing by zero.
        int total = Math.max(1, form == null ? 1 : form.totalWeight());
        String share = Math.round(entry.weight * 100.0F / total) + "%";
        graphics.drawString(font, share,
                rowX + rowWidth - font.width(share) - 4, rowY + 2, 0xFFE2BC70, false);
        graphics.drawString(font, SoulDraw.ellipsize(font,
                name.map(Component::getString).orElse("? " + entry.entity), rowWidth - 40),
                rowX + 4, rowY + 2, 0xFF000000
                        | (name.isEmpty() ? 0xD56759 : (selectedRow ? 0xFFE09A : 0xE7DFD0)), false);
        // The second line lists the entity id and then only the multipliers that differ from ×1,
        // plus an NBT marker.
        List<String> details = new ArrayList<>();
        details.add(entry.entity);
        if (entry.health != PERCENT) {
            details.add(Component.translatable("gui.soulleveling.editor.enemies.health").getString() + times(entry.health));
        }
        if (entry.damage != PERCENT) {
            details.add(Component.translatable("gui.soulleveling.editor.enemies.damage").getString() + times(entry.damage));
        }
        if (entry.souls != PERCENT) {
            details.add(Component.translatable("gui.soulleveling.editor.enemies.souls").getString() + times(entry.souls));
        }
        if (!entry.nbt.isEmpty()) {
            details.add("NBT");
        }
        graphics.drawString(font, SoulDraw.ellipsize(font, String.join(" · ", details), rowWidth - 8),
                rowX + 4, rowY + 12, 0xFF706B62, false);
    }

    /**
     * Builds the hover lines: the resolved creature name when known, the raw id, the weight and
     * any NBT.
     */
    private List<Component> memberTooltip(Member entry) {
        List<Component> lines = new ArrayList<>();
        creatureName(entry.entity).ifPresent(lines::add);
        lines.add(Component.literal(entry.entity));
        lines.add(Component.translatable("gui.soulleveling.editor.enemies.weight_line", entry.weight));
        if (!entry.nbt.isEmpty()) {
            // NBT longer than 120 characters is cut to 120 and ended with an ellipsis.
            lines.add(Component.translatable("gui.soulleveling.editor.enemies.nbt_line",
                    entry.nbt.length() > 120 ? entry.nbt.substring(0, 120) + "…" : entry.nbt));
        }
        return lines;
    }

    /**
     * Hovered rows get a 60 percent tint; selected rows get a full tint plus a 2-pixel accent bar
     * on the left edge.
     */
    private static void highlight(GuiGraphics graphics, int rowX, int rowY, int rowWidth,
            int rowHeight, boolean selectedRow, boolean hovered) {
        if (selectedRow || hovered) {
            graphics.fill(rowX, rowY, rowX + rowWidth, rowY + rowHeight,
                    AnimationUtil.withAlpha(0x2A261D, selectedRow ? 1f : 0.6f));
        }
        if (selectedRow) {
            graphics.fill(rowX, rowY, rowX + 2, rowY + rowHeight,
                    AnimationUtil.withAlpha(0xE2BC70, 1f));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha) {
        Font font = Minecraft.getInstance().font;
        // Without a form, an empty selection shows the pick prompt, while a selected pool still
        // waiting for detail shows the loading text.
        if (form == null) {
            Component text = Component.translatable(selected.isEmpty()
                    ? "gui.soulleveling.editor.enemies.pick" : "gui.soulleveling.editor.loading");
            SoulDraw.wrapped(graphics, font, text, rightX, y + 24, rightWidth, 0x706B62, alpha, 6);
            return;
        }
        Component members = Component.translatable("gui.soulleveling.editor.enemies.members", form.members.size());
        graphics.drawString(font, members, rightX, y + 23, AnimationUtil.withTextAlpha(0xE2BC70, alpha), false);
        // The origin tag says new, pack or copy from source and inPack, and it is drawn brighter
        // while the form is dirty.
        Component origin = Component.translatable(form.source.isEmpty()
                ? "gui.soulleveling.editor.enemies.origin.new"
                : (form.inPack ? "gui.soulleveling.editor.enemies.origin.pack"
                        : "gui.soulleveling.editor.enemies.origin.copy"));
        int originWidth = font.width(origin);
        graphics.drawString(font, origin, rightX + rightWidth - originWidth, y + 23,
                AnimationUtil.withTextAlpha(form.dirty ? 0xFFE09A : 0x706B62, alpha), false);
        // Shows the target file path; for example, id mypack:foo gives
        // datapacks/soulleveling_content/data/mypack/soulleveling/enemy_pool/foo.json.
        String path = "datapacks/soulleveling_content/data/"
                + form.id.replace(":", "/soulleveling/enemy_pool/") + ".json";
        graphics.drawString(font, SoulDraw.ellipsize(font, path, rightWidth), rightX, y + height - 34,
                AnimationUtil.withTextAlpha(0x706B62, alpha), false);
    }

    // endregion

    private interface Getter {
        int get(Member target);
    }

    private interface Setter {
        void set(Member target, int value);
    }

    /**
     * Editable copy of one pool. An empty source means a new pool; elite is a percentage that
     * starts at 8; dirty is set by every edit and decides whether incoming detail may replace the
     * form.
     */
    private static final class Form {
        private String id = "mypack:";
        private String source = "";
        private boolean inPack;
        private int elite = 8;
        private final List<Member> members = new ArrayList<>();
        private boolean dirty;

        private static Form of(EditorPoolDetailPayload detail) {
            Form form = new Form();
            form.source = detail.poolId();
            form.inPack = detail.inPack();
            // Pools outside the pack get a "_copy" suffix, so saving them creates a new pool
            // instead of overwriting.
            form.id = detail.inPack() ? detail.poolId() : detail.poolId() + "_copy";
            // The elite fraction becomes a whole percentage, for example 0.08 to 8.
            form.elite = (int) Math.round(detail.eliteChance() * 100.0);
            for (int index = 0; index < detail.entries().size(); index++) {
                EditorPoolDetailPayload.Entry entry = detail.entries().get(index);
                Member member = new Member(entry.entity());
                member.weight = entry.weight();
                member.health = percent(entry.health());
                member.damage = percent(entry.damage());
                member.souls = percent(entry.souls());
                // The NBT text is used here only for the row marker and the tooltip; save sends
                // the nbtFrom index instead.
                member.nbt = entry.nbt();
                member.nbtFrom = entry.nbt().isEmpty() ? -1 : index;
                form.members.add(member);
            }
            return form;
        }

        /**
         * Sum of all member weights, the denominator for the share shown on each row.
         */
        private int totalWeight() {
            return members.stream().mapToInt(entry -> entry.weight).sum();
        }
    }

    /**
     * One pool entry; health, damage and souls are in hundredths, matching the steppers.
     */
    private static final class Member {
        private String entity;
        private int weight = DEFAULT_WEIGHT;
        private int health = PERCENT;
        private int damage = PERCENT;
        private int souls = PERCENT;
        // Index of the loaded pool entry this member's NBT came from, or -1 if it has none.
        private int nbtFrom = -1;
        private String nbt = "";

        private Member(String entity) {
            this.entity = entity;
        }
    }
}
