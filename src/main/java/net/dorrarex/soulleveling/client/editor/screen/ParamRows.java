/*
 * Turns a marker spec's parameters for one group into labelled control rows stacked at a fixed
 * step. Each parameter kind gets a widget builder: a segmented choice, a chip input for tags, a
 * text field for ids, or a range field. Every widget writes edits into the owner's draft and then
 * calls paramChanged. Each Row carries a sync runnable that reloads its widget from the draft. For
 * the "boss" type, the id parameter becomes a mode toggle row plus one control that edits either
 * id or tags, and the separate tags parameter is skipped. Flipping the toggle clears the inactive
 * value and asks the owner to rebuild the rows.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.CatalogView;
import net.dorrarex.soulleveling.client.editor.MarkerStyle;
import net.dorrarex.soulleveling.client.widget.SoulChipInput;
import net.dorrarex.soulleveling.client.widget.SoulRangeField;
import net.dorrarex.soulleveling.client.widget.SoulSegmented;
import net.dorrarex.soulleveling.client.widget.SoulSuggestPopup;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.editor.spec.IdRules;
import net.dorrarex.soulleveling.editor.spec.MarkerDraft;
import net.dorrarex.soulleveling.editor.spec.MarkerGroup;
import net.dorrarex.soulleveling.editor.spec.MarkerSpec;
import net.dorrarex.soulleveling.editor.spec.ParamSpec;
import net.dorrarex.soulleveling.layout.IntRange;
import net.dorrarex.soulleveling.layout.Marker;

/**
 * Builds the control rows for one marker spec's parameters. A type/mode switch rebuilds the rows via
 * {@link Owner#rebuildParams()}, and a boss marker's id/tags collapse into one "By tags / Specific id"
 * toggle.
 */
final class ParamRows {

    /** The editor state the controls read from and write to. */
    interface Owner extends SoulSuggestPopup.Host {
        /**
         * Holds parameter values by key; get returns empty for a key with no value.
         */
        MarkerDraft draft();

        CatalogView catalog();

        /** A param value changed. */
        void paramChanged();

        /** A type/mode switch changed the row set: rebuild the rows. */
        void rebuildParams();

        /** Boss id-or-tags toggle state: {@code true} = "By tags", {@code false} = "Specific id". */
        boolean bossByTags();

        void setBossByTags(boolean byTags);

        /** Push-sync in progress: controls must not write back. */
        boolean syncing();

    }

    /** One built control row. */
    record Row(Component label, List<AbstractWidget> widgets, Runnable sync, List<Component> tooltip) {}

    /**
     * The vertical step between rows, so a 16 px control leaves a 4 px gap, or 2 px at the tight
     * height.
     */
    static final int ROW_HEIGHT = 20;
    static final int CONTROL_HEIGHT = 16;
    /** Row height once a spec has more than four params. */
    private static final int TIGHT_ROW_HEIGHT = 18;

    private ParamRows() {
    }

    static int rowHeight(int paramCount) {
        // For example, a spec with 5 params uses 18 px rows, and one with 4 uses 20 px.
        return paramCount > 4 ? TIGHT_ROW_HEIGHT : ROW_HEIGHT;
    }

    /**
     * Row positions are fixed when the rows are built, so a layout change means building again.
     * The step counts every param in the group, including a boss tags param that gets folded away.
     */
    static List<Row> build(Owner owner, Font font, MarkerSpec spec, MarkerGroup group, int x, int y, int width) {
        List<Row> rows = new ArrayList<>();
        int rowY = y;
        int rowStep = rowHeight(spec.params(group).size());
        for (ParamSpec param : spec.params(group)) {
            if (spec.type().equals("boss") && param.key().equals("id")) {
                // A boss id takes two row steps: the mode toggle and then the single id-or-tags
                // control.
                rows.add(bossMode(owner, x, rowY, width));
                rowY += rowStep;
                // In tags mode the chip row edits the tags param, in place of id.
                ParamSpec shown = owner.bossByTags()
                        ? spec.param("tags", group).orElse(param)
                        : param;
                rows.add(control(owner, font, shown, x, rowY, width));
                rowY += rowStep;
                continue;
            }
            if (spec.type().equals("boss") && param.key().equals("tags")) {
                // Skipped wherever it appears in the list, since the id branch already placed its
                // control.
                continue; // folded into the id/tags toggle above
            }
            rows.add(control(owner, font, param, x, rowY, width));
            rowY += rowStep;
        }
        return rows;
    }

    private static Row bossMode(Owner owner, int x, int y, int width) {
        // A segmented "By tags | Specific id" toggle.
        SoulSegmented<Boolean> mode = new SoulSegmented<>(x, y, width, CONTROL_HEIGHT,
                List.of(false, true),
                byTags -> Component.translatable(byTags
                        ? "gui.soulleveling.editor.option.by_tags"
                        : "gui.soulleveling.editor.option.specific"),
                owner.bossByTags());
        mode.onChange(byTags -> {
            owner.setBossByTags(byTags);
            // Switching to tags removes the id value, and switching to id removes the tags value.
            owner.draft().remove(byTags ? "id" : "tags"); // the inactive mode has no value
            owner.paramChanged();
            // A rebuild is required because the next row must change to a different param and
            // widget kind.
            owner.rebuildParams();
        });
        return new Row(Component.translatable("gui.soulleveling.editor.param.boss_mode"), List.of(mode),
                () -> mode.setValue(owner.bossByTags()),
                List.of(Component.translatable("gui.soulleveling.editor.param.boss_mode.hint")));
    }

    private static Row control(Owner owner, Font font, ParamSpec param, int x, int y, int width) {
        Component label = MarkerStyle.paramName(param.key());
        List<Component> tooltip = List.of(label,
                Component.translatable("gui.soulleveling.editor.param." + param.key() + ".hint"));
        // The switch has no default branch, so each ParamSpec kind needs its own case here.
        return switch (param.kind()) {
            case CHOICE -> choice(owner, param, label, tooltip, x, y, width);
            case TAGS -> tags(owner, font, param, label, tooltip, x, y, width);
            case ID -> id(owner, font, param, label, tooltip, x, y, width);
            case RANGE -> range(owner, param, label, tooltip, x, y, width);
        };
    }

    private static Row choice(Owner owner, ParamSpec param, Component label, List<Component> tooltip,
                              int x, int y, int width) {
        // Params without a default get a leading "" option for the unset state, labelled by the sentinel.
        List<String> options = new ArrayList<>();
        // A param with no default gets a leading "" option that stands for unset.
        if (param.defaultValue() == null) {
            options.add("");
        }
        options.addAll(param.options());
        // Label for the unset option: rotation shows "random", when shows "always", and every
        // other key shows "any".
        String sentinel = switch (param.key()) {
            case "rotation" -> "random";
            case "when" -> "always";
            default -> "any";
        };
        SoulSegmented<String> segmented = new SoulSegmented<>(x, y, width, CONTROL_HEIGHT,
                options, option -> MarkerStyle.option(option.isEmpty() ? sentinel : option),
                current(owner, param));
        segmented.onChange(option -> {
            // Choosing the unset option or the default value writes null for the key, so the draft
            // doesn't store a value equal to the default.
            boolean isDefault = option.isEmpty() || option.equals(param.defaultValue());
            owner.draft().set(param.key(), isDefault ? null : option);
            owner.paramChanged();
        });
        segmented.tooltips(option -> List.of(MarkerStyle.option(option.isEmpty() ? sentinel : option),
                Component.translatable("gui.soulleveling.editor.option."
                        + (option.isEmpty() ? sentinel : option) + ".hint")));
        return new Row(label, List.of(segmented), () -> segmented.setValue(current(owner, param)), tooltip);
    }

    private static String current(Owner owner, ParamSpec param) {
        // Resolves in order: the draft value, then the default, then "". This always yields one of
        // the segmented options unless the draft holds a value outside them.
        return owner.draft().get(param.key()).orElse(param.defaultValue() == null ? "" : param.defaultValue());
    }

    private static Row tags(Owner owner, Font font, ParamSpec param, Component label, List<Component> tooltip,
                            int x, int y, int width) {
        SoulChipInput chips = new SoulChipInput(font, x, y, width, CONTROL_HEIGHT, label);
        chips.setChips(List.copyOf(Marker.splitList(owner.draft().get(param.key()).orElse(""))));
        // Tags from location-tag sources are checked against the catalog's location tags; every
        // other source is checked against boss tags.
        chips.known(tag -> param.source() == ParamSpec.Source.LOCATION_TAGS
                ? owner.catalog().knowsLocationTag(tag)
                : owner.catalog().knowsBossTag(tag));
        chips.placeholder(Component.translatable("gui.soulleveling.editor.placeholder.tags"));
        // The supplier runs each time suggestions are needed, so tags already added as chips are
        // filtered out at that moment.
        chips.suggestions(() -> owner.catalog().suggestions(param.source()).stream()
                .filter(item -> !chips.chips().contains(item.value()))
                .toList(), owner);
        chips.onChipsChanged(values -> {
            // Chips are joined with commas, the form Marker.splitList reads back; an empty chip
            // list writes "" rather than null.
            owner.draft().set(param.key(), String.join(",", values));
            owner.paramChanged();
        });
        return new Row(label, List.of(chips),
                () -> chips.setChips(List.copyOf(Marker.splitList(owner.draft().get(param.key()).orElse("")))),
                tooltip);
    }

    private static Row id(Owner owner, Font font, ParamSpec param, Component label, List<Component> tooltip,
                          int x, int y, int width) {
        SoulTextField field = new SoulTextField(font, x, y, width, CONTROL_HEIGHT, label);
        field.setMaxLength(128);
        field.setValue(owner.draft().get(param.key()).orElse(""));
        field.placeholder(param.defaultValue() != null
                ? Component.translatable("gui.soulleveling.editor.placeholder.default", param.defaultValue())
                : Component.translatable("gui.soulleveling.editor.placeholder.id"));
        // Empty text passes as unset; any other text must satisfy IdRules, and the error names
        // both the param key and the text.
        field.validator(text -> text.isEmpty() || IdRules.isValidId(text)
                ? Optional.empty()
                : Optional.of(Component.translatable("gui.soulleveling.editor.issue.bad_id", param.key(), text)));
        field.suggestions(() -> owner.catalog().suggestions(param.source()), owner);
        field.setResponder(text -> {
            // While the owner pushes values into the controls, typing events are not written back
            // to the draft and paramChanged is not called.
            if (!owner.syncing()) {
                owner.draft().set(param.key(), text);
                owner.paramChanged();
            }
        });
        return new Row(label, List.of(field), () -> {
            String fresh = owner.draft().get(param.key()).orElse("");
            // The field is rewritten only when the draft differs, so an unchanged value isn't
            // re-applied to a field being edited.
            if (!field.getValue().equals(fresh)) {
                field.setValue(fresh);
            }
        }, tooltip);
    }

    private static Row range(Owner owner, ParamSpec param, Component label, List<Component> tooltip,
                             int x, int y, int width) {
        // Range used by the field when the param has no default or the default doesn't parse:
        // exactly 1.
        IntRange fallback = IntRange.parse(param.defaultValue()).orElse(IntRange.exactly(1));
        SoulRangeField range = new SoulRangeField(x, y, width, CONTROL_HEIGHT, fallback);
        range.limit(param.limit());
        // An absent or unparsable draft value gives an empty Optional.
        range.setValue(owner.draft().get(param.key()).flatMap(IntRange::parse));
        range.onChange(value -> {
            // Clearing the range writes null; otherwise it writes IntRange.toString, the form
            // IntRange.parse reads back in sync.
            owner.draft().set(param.key(), value.map(IntRange::toString).orElse(null));
            owner.paramChanged();
        });
        return new Row(label, List.of(range), () -> range.setValue(owner.draft().get(param.key()).flatMap(IntRange::parse)), tooltip);
    }

    static SoulGlyphs.Glyph groupGlyph(MarkerGroup group) {
        // MAP gets the maps glyph, and every other group gets the tower glyph.
        return group == MarkerGroup.MAP ? SoulGlyphs.Glyph.MAPS : SoulGlyphs.Glyph.TOWER;
    }
}
