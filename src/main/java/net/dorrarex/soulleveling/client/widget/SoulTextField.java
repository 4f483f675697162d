/*
 * Wraps the vanilla EditBox so that its single responder slot feeds many listeners, and adds
 * validation, a tooltip, suggestion popups and a hand-drawn frame. Every text change goes through
 * changed, which notifies each listener in order. When a supplier and a host are both set, changed
 * also asks the host to open suggestions while the field is focused, and focus changes open or
 * close them. Each frame, renderWidget draws the frame first and then lets EditBox draw the text
 * over it. The validator runs again on every call to error(), so the red border and the error
 * tooltip line follow the current text.
 */
package net.dorrarex.soulleveling.client.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * A text field on top of the vanilla {@link EditBox}: several change listeners,
 * inline validation, a tooltip and suggestion popups, drawn with its own frame
 * and hover and focus colors.
 */
public class SoulTextField extends EditBox implements SoulTooltipProvider {

    /**
     * Filled by setResponder; each one gets every new value, in the order the listeners were
     * added.
     */
    private final List<Consumer<String>> listeners = new ArrayList<>();
    /**
     * The default accepts anything: an empty Optional means no error.
     */
    private Function<String, Optional<Component>> validator = none -> Optional.empty();
    /**
     * Both this and host must be set for popups to open; hasSuggestions checks the pair.
     */
    private Supplier<List<SoulSuggestPopup.Suggestion>> suggestions;
    private SoulSuggestPopup.Host host;
    private List<Component> tooltip = List.of();

    /**
     * Eased hover amount from 0 to 1, moved toward its target once per drawn frame.
     */
    private float hoverProgress;
    /**
     * Scales the alpha of each fill in drawFrame; setVisualAlpha keeps it within 0..1.
     */
    private float visualAlpha = 1.0F;

    public SoulTextField(Font font, int x, int y, int width, int height, Component narration) {
        super(font, x, y, width, height, narration);
        setMaxLength(256);
        setTextColor(SoulPalette.TEXT);
        setTextColorUneditable(SoulPalette.DISABLED_TEXT);
        // Calls the superclass directly because the override below only adds to the list. Going
        // through the override would leave EditBox's own responder unset, so no listener would
        // ever fire.
        super.setResponder(this::changed);
    }

    @Override
    public void setResponder(Consumer<String> responder) {
        // Adds instead of replacing, so several callers that each set a responder all keep theirs;
        // listeners are never removed.
        listeners.add(responder);
    }

    public SoulTextField placeholder(Component text) {
        setHint(text.copy().withColor(SoulPalette.MUTED));
        return this;
    }

    public SoulTextField validator(Function<String, Optional<Component>> validator) {
        this.validator = validator;
        return this;
    }

    public SoulTextField suggestions(Supplier<List<SoulSuggestPopup.Suggestion>> suggestions, SoulSuggestPopup.Host host) {
        this.suggestions = suggestions;
        this.host = host;
        return this;
    }

    public SoulTextField withTooltip(List<Component> lines) {
        this.tooltip = lines;
        return this;
    }

    public void setVisualAlpha(float alpha) {
        this.visualAlpha = AnimationUtil.clamp01(alpha);
    }

    public Optional<Component> error() {
        return validator.apply(getValue());
    }

    // --- the surface SoulSuggestPopup talks to -------------------------------

    public List<SoulSuggestPopup.Suggestion> suggestions() {
        // The supplier is queried on every call, so the list tracks the current state.
        return suggestions == null ? List.of() : suggestions.get();
    }

    public boolean hasSuggestions() {
        return suggestions != null && host != null;
    }

    public String suggestionQuery() {
        return getValue();
    }

    public void acceptSuggestion(String id) {
        // setValue goes through EditBox's responder, so listeners see the accepted id and an open
        // popup is refreshed.
        setValue(id);
        moveCursorToEnd(false);
    }

    // --- events ---------------------------------------------------------------

    protected void changed(String value) {
        for (Consumer<String> listener : listeners) {
            listener.accept(value);
        }
        // Reopened on every edit so the host can filter again against suggestionQuery; an edit
        // made while unfocused opens nothing.
        if (hasSuggestions() && isFocused()) {
            host.openSuggestions(this);
        }
    }

    @Override
    public void setFocused(boolean focused) {
        // Only a real change of focus opens or closes the popup; setting the same state twice does
        // nothing extra.
        boolean was = isFocused();
        super.setFocused(focused);
        if (hasSuggestions() && focused != was) {
            if (focused) {
                host.openSuggestions(this);
            } else {
                host.closeSuggestions(this);
            }
        }
    }

    @Override
    public boolean isBordered() {
        // the frame is drawn by drawFrame, not by EditBox
        return false;
    }

    /**
     * With a width of 100, the text gets 92 pixels.
     */
    @Override
    public int getInnerWidth() {
        // room for the frame and a little text padding
        return width - 8;
    }

    // --- rendering ------------------------------------------------------------

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A hidden field draws neither the frame nor the text.
        if (!isVisible()) {
            return;
        }
        drawFrame(graphics, mouseX, mouseY);
        // EditBox draws the text, cursor and selection on top of the frame.
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    /** The text, without the frame: for a derived class that draws its own frame. */
    protected void renderTextOnly(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    /** The background, the frame with its hover blend, the focus underline:
     *  everything but the text. */
    protected void drawFrame(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hovered = isHovered() && isActive();
        // Closes 25% of the remaining gap each frame. While hovered it goes from 0 to 0.25, 0.44
        // and 0.58, and it falls back toward 0 once the mouse leaves.
        hoverProgress += ((hovered ? 1.0F : 0.0F) - hoverProgress) * 0.25F;

        // Priority runs inactive grey, then a validation error in red, then focus, then the hover
        // blend. The hover blend stops at 60% of the way to the hover color.
        int border = !isActive()
                ? SoulPalette.BORDER_OFF
                : (error().isPresent()
                        ? SoulPalette.DANGER
                        : (isFocused()
                                ? SoulPalette.BORDER_HOVER
                                : SoulPalette.blend(SoulPalette.BORDER, SoulPalette.BORDER_HOVER, hoverProgress * 0.6F)));

        // The background stays slightly translucent even at full visualAlpha, at 0.9 of it.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, AnimationUtil.withAlpha(SoulPalette.INSET, 0.9F * visualAlpha));
        SoulDraw.frame(graphics, getX(), getY(), width, height, AnimationUtil.withAlpha(border, visualAlpha));

        if (isFocused()) {
            // A thin gold underline inside the frame marks the focus.
            graphics.fill(getX() + 1, getY() + height - 2, getX() + width - 1, getY() + height - 1,
                    AnimationUtil.withAlpha(SoulPalette.GOLD, 0.45F * visualAlpha));
        }
    }

    // --- tooltip ----------------------------------------------------------------

    @Override
    public List<Component> tooltip(int mouseX, int mouseY) {
        // Copied so the error line can be appended without touching the stored list, which may be
        // immutable; the error always comes last.
        List<Component> lines = new ArrayList<>(tooltip);
        error().ifPresent(lines::add);
        return lines;
    }
}
