/*
 * Lets the player pick a class from the cards in ClientHeroData, drawing one card per class plus a
 * detail panel, a countdown and a footer of everyone's picks. The constructor reads the card list
 * once and sizes the card width, the lift array and the preview list to it. Clicks and the
 * arrow/A/D keys only move `selected`; a double-click on the selected card, Enter or the select
 * button calls choose(), which sends the pick once and closes. Each frame renderContent recomputes
 * `hovered`, eases `lift` toward its target and draws every card, then the detail panel for
 * `selected`. Closing is blocked while ClientHeroData says a pick is mandatory, unless `chosen`
 * has been set by choose() or closeFromServer().
 */
package net.dorrarex.soulleveling.client.hero;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulPalette;
import net.dorrarex.soulleveling.network.c2s.ChooseClassPayload;
import net.dorrarex.soulleveling.network.s2c.ClassCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.ClassSelectStatePayload;
import org.lwjgl.glfw.GLFW;

/**
 * Class-pick screen: one card per class with a live preview figure, a detail
 * panel for the selected class's skill and ultimate, a countdown and a footer
 * row with the other players' picks. While a pick is mandatory, only a locked
 * pick (or the server) closes it; Escape never does.
 */
public final class ClassSelectScreen extends EditorScreenBase {

    /**
     * Side padding inside the panel; it is counted twice in both the card-width sum and the
     * panel-width sum.
     */
    private static final int PAD = 14;
    private static final int GAP = 10;
    private static final int MAX_CARD_WIDTH = 150;
    private static final int MIN_CARD_WIDTH = 104;
    /** Widest the whole card row may get, side padding included. */
    private static final int MAX_ROW = 1000;
    /**
     * Fixed panel height; the vertical layout hangs off it: cards at +58 for 292, detail panel at
     * +358 for 44, footer row at +422.
     */
    private static final int HEIGHT = 452;

    private static final int CARDS_TOP = 58;
    private static final int CARD_HEIGHT = 292;
    private static final int PORTRAIT_TOP = 46;
    private static final int PORTRAIT_HEIGHT = 118;
    private static final int DETAIL_HEIGHT = 44;
    private static final int HEAD = 12;

    /**
     * Two left clicks on the same card less than this many milliseconds apart count as a
     * double-click.
     */
    private static final long DOUBLE_CLICK_MS = 350L;

    /**
     * Read once in the constructor; `lift` and `previews` are sized from it, and every index loop
     * here relies on all three keeping the same length.
     */
    private final List<ClassCatalogPayload.Card> cards;
    /** Preview figure per card; null when unavailable. */
    private final List<ClassPreviewPlayer> previews = new ArrayList<>();
    /** Damped card pop-up, one eased value per class. */
    private final float[] lift;

    /** Shrinks with the number of classes: see {@link #MAX_ROW}. */
    private final int cardWidth;

    /** Browsing focus = whose kit the detail panel shows. Hovers never move it. */
    private int selected;
    /** Hover-only cursor target (drives the 3D rig and pop-up); -1 when not over a card. */
    private int hovered = -1;

    /**
     * Time and card index of the previous left click on a card, compared against the next click to
     * detect a double-click.
     */
    private long lastClickAt;
    private int lastClicked = -1;
    /**
     * Set once a pick is sent or the server closes the screen; it both blocks a second send and
     * lets onClose() through.
     */
    private boolean chosen;

    /**
     * Index 0 stays selected when no card matches the preselected id; if several match, the last
     * one wins.
     */
    public ClassSelectScreen() {
        super(Component.translatable("gui.soulleveling.class_select.title"));
        this.cards = ClientHeroData.cards();
        this.lift = new float[cards.size()];

        // Splits MAX_ROW among the cards, then clamps to 104..150. Five cards: (1000 - 28 - 40) /
        // 5 = 186, clamped to 150. Eight cards: (1000 - 28 - 70) / 8 = 112. Ten cards: 882 / 10 =
        // 88, raised to 104. The max(1, …) guards keep an empty list from dividing by zero.
        this.cardWidth = Math.max(MIN_CARD_WIDTH, Math.min(MAX_CARD_WIDTH,
                (MAX_ROW - PAD * 2 - GAP * (Math.max(1, cards.size()) - 1)) / Math.max(1, cards.size())));
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).id().equals(ClientHeroData.preselected())) {
                selected = i;
            }
            // One entry is added per card, null or not, so previews.get(i) always lines up with
            // cards.get(i).
            previews.add(ClassPreviewPlayer.of(cards.get(i).equipment()));
        }
    }

    @Override
    protected boolean requestsCatalog() {
        // Returns false; the cards this screen shows come from ClientHeroData in the constructor.
        return false;
    }

    @Override
    protected int panelWidth() {
        // Fits the card row but never narrower than 560. Five 150-wide cards: 28 + 750 + 40 = 818.
        // Three cards: 28 + 450 + 20 = 498, raised to 560. With ten cards at the 104 minimum the
        // result is 1158, wider than MAX_ROW.
        int count = Math.max(1, cards.size());
        return Math.max(560, PAD * 2 + cardWidth * count + GAP * (count - 1));
    }

    @Override
    protected int panelHeight() {
        return HEIGHT;
    }

    // ------------------------------------------------------------ layout

    private int cardX(int i) {
        // Centres the strip inside the panel. Three 150-wide cards in a 560 panel: strip 470,
        // offset (560 - 470) / 2 = 45, so card i starts at panelX + 45 + i * 160.
        int stripWidth = cardWidth * cards.size() + GAP * (cards.size() - 1);
        return panelX + (panelWidth() - stripWidth) / 2 + i * (cardWidth + GAP);
    }

    private int cardsY() {
        return panelY + CARDS_TOP;
    }

    private int detailY() {
        // Eight pixels below the cards' bottom edge; the 44-high detail panel then ends at panelY
        // + 402, above the footer divider at panelY + 414.
        return cardsY() + CARD_HEIGHT + 8;
    }

    private int footerY() {
        // Thirty pixels above the panel bottom; the select button, the picks row and the hint all
        // sit on this line.
        return panelY + HEIGHT - 30;
    }

    @Override
    protected void build() {
        // renderPicks() repeats this 170 to find the button's left edge, so the two values must
        // change together.
        int buttonWidth = 170;
        addRenderableWidget(new SoulButton(
                panelX + (panelWidth() - buttonWidth) / 2, footerY(), buttonWidth, 22,
                Component.translatable("gui.soulleveling.class_select.select"),
                button -> choose()).variant(SoulButton.Variant.PRIMARY));
    }

    private void choose() {
        // The empty check keeps cards.get(selected) from failing; the chosen check stops a
        // double-click plus Enter from sending twice.
        if (chosen || cards.isEmpty()) {
            return;
        }
        chosen = true;
        PacketDistributor.sendToServer(new ChooseClassPayload(cards.get(selected).id()));
        ClientHeroData.markChosen();
        playSound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.4F);
        // Calls the base close directly; this class's onClose() would also pass now that chosen is
        // true.
        super.onClose();
    }

    @Override
    protected boolean contentClicked(double mouseX, double mouseY, int button) {
        int index = cardAt(mouseX, mouseY);
        // Only a left click on a card is consumed; other buttons and clicks off the cards return
        // false to the caller.
        if (index < 0 || button != 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Measured before lastClicked and lastClickAt are overwritten. A click on a different card
        // only selects it; a second click on the same card within 350 ms then locks it.
        boolean doubleClick = index == lastClicked && now - lastClickAt < DOUBLE_CLICK_MS;
        lastClicked = index;
        lastClickAt = now;
        if (index != selected) {
            selected = index;
            playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F);
        } else if (doubleClick) {
            // Double-click an already-selected card = lock it in. The first
            // click only selects.
            choose();
        }
        // A left click on a card is consumed even when it changes nothing, such as a slow second
        // click on the selected card.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Left/A and Right/D browse the cards; Enter locks the selected one.
        if (!cards.isEmpty() && (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A)) {
            // Adding the size before the modulo keeps the index non-negative. With four cards, 0
            // wraps to (0 + 4 - 1) % 4 = 3.
            selected = (selected + cards.size() - 1) % cards.size();
            playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F);
            return true;
        }
        if (!cards.isEmpty() && (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D)) {
            selected = (selected + 1) % cards.size();
            playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F);
            return true;
        }
        // Enter is consumed even when choose() returns early because the list is empty or a pick
        // was already sent.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            choose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private int cardAt(double mouseX, double mouseY) {
        for (int i = 0; i < cards.size(); i++) {
            int x = cardX(i);
            // Uses the same lifted top as renderCard(), so clicks hit where a raised card is
            // drawn.
            int y = cardsY() - Math.round(lift[i]);
            if (mouseX >= x && mouseX < x + cardWidth && mouseY >= y && mouseY < y + CARD_HEIGHT) {
                return i;
            }
        }
        return -1;
    }

    private void playSound(net.minecraft.sounds.SoundEvent sound, float pitch) {
        // The screen's client reference can be null before the screen is initialised; in that case
        // the sound is silently skipped.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, 0.5F));
        }
    }

    // -------------------------------------------------- mandatory closing

    @Override
    public void onClose() {
        // While a pick is mandatory, only a locked pick may close the screen.
        if (chosen || !ClientHeroData.mustChoose()) {
            super.onClose();
        }
    }

    void closeFromServer() {
        // Marks the pick as done so the mandatory check in onClose() cannot keep the screen open.
        chosen = true;
        super.onClose();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape never closes this screen, even when no pick is required; only the select paths,
        // the server or onClose() without a mandatory pick do.
        return false;
    }

    // ------------------------------------------------------------ render

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha) {
        int centerX = panelX + panelWidth() / 2;

        // Title banner.
        graphics.pose().pushPose();
        // Translate before scale, so the -width / 2 offset below is in scaled units and the
        // doubled title stays centred.
        graphics.pose().translate(centerX, panelY + 12, 0.0F);
        graphics.pose().scale(2.0F, 2.0F, 1.0F);
        String title = this.title.getString().toUpperCase(java.util.Locale.ROOT);
        graphics.drawString(font, title, -font.width(title) / 2, 0,
                AnimationUtil.withTextAlpha(0xFFE09A, alpha), true);
        graphics.pose().popPose();
        Component subtitle = Component.translatable("gui.soulleveling.class_select.subtitle");
        graphics.drawString(font, subtitle, centerX - font.width(subtitle) / 2, panelY + 34,
                AnimationUtil.withTextAlpha(0xAAA394, alpha), false);

        // Countdown; blinks red during the last ten seconds.
        int seconds = ClientHeroData.secondsLeft();
        // Minutes and zero-padded seconds: 75 seconds shows "1:15", 9 shows "0:09".
        String time = String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        // At ten seconds or less, the colour flips every 400 ms between red and the normal gold.
        int timeColor = seconds <= 10 && System.currentTimeMillis() / 400L % 2 == 0
                ? 0xD56759 : 0xE2BC70;
        graphics.drawString(font, time, panelX + panelWidth() - PAD - font.width(time), panelY + 14,
                AnimationUtil.withTextAlpha(timeColor, alpha), false);
        // A fixed 30-pixel hover area at the right edge, not sized to the actual text width.
        tooltipRegion(panelX + panelWidth() - PAD - 30, panelY + 10, 30, 14,
                List.of(Component.translatable("gui.soulleveling.class_select.timer")));

        SoulPanelPainter.drawDivider(graphics, panelX + PAD, panelX + panelWidth() - PAD, panelY + 48, alpha);

        // With no cards, the hover, cards, detail panel, picks row and hint are all skipped; only
        // the title, countdown and divider remain.
        if (cards.isEmpty()) {
            return;
        }
        // Cleared to -1 whenever the base reports the screen as not interactive, so no card lifts
        // or turns on hover then.
        hovered = interactive() ? cardAt(mouseX, mouseY) : -1;
        // Figures appear only once the open animation is at least 60% through; before that their
        // stages stay empty.
        boolean figures = visibleProgress() >= 0.6F;
        for (int i = 0; i < cards.size(); i++) {
            // Selection and hover both lift; the eased value makes that a pop-up.
            float want = i == selected ? 6.0F : i == hovered ? 3.0F : 0.0F;
            // Moves a quarter of the remaining distance each frame. Going from 0 to 6: 1.5, then
            // 2.625, then about 3.47. The step is per frame, so the speed depends on the frame
            // rate.
            lift[i] += (want - lift[i]) * 0.25F;
            renderCard(graphics, i, mouseX, mouseY, alpha, figures);
        }
        // The detail panel always follows `selected`, never `hovered`.
        renderDetail(graphics, cards.get(selected), alpha);

        SoulPanelPainter.drawDivider(graphics, panelX + PAD, panelX + panelWidth() - PAD, footerY() - 8, alpha);
        renderPicks(graphics, alpha);
        Component hint = Component.translatable("gui.soulleveling.class_select.hint");
        graphics.drawString(font, hint, panelX + panelWidth() - PAD - font.width(hint),
                footerY() + 7, AnimationUtil.withTextAlpha(0x706B62, alpha), false);
    }

    private void renderCard(GuiGraphics graphics, int i, int mouseX, int mouseY, float alpha, boolean figures) {
        ClassCatalogPayload.Card card = cards.get(i);
        // Drops the alpha byte so AnimationUtil.withAlpha can apply the screen's own fade.
        int accent = card.color() & 0xFFFFFF;
        int x = cardX(i);
        int y = cardsY() - Math.round(lift[i]);
        int width = cardWidth;
        boolean isSelected = i == selected;
        boolean isHovered = i == hovered;

        if (isSelected) {
            // Gently breathing halo: swelling rings of the class colour.
            float breathe = 0.75F + 0.25F * (float) Math.sin(System.currentTimeMillis() / 350.0);
            // Four rings of fading colour: each ring's alpha is 0.45 × breathe / ring, and breathe
            // swings between 0.5 and 1.0 roughly every 2.2 seconds.
            for (int ring = 1; ring <= 4; ring++) {
                SoulDraw.frame(graphics, x - ring, y - ring, width + ring * 2, CARD_HEIGHT + ring * 2,
                        AnimationUtil.withAlpha(accent, alpha * breathe * 0.45F / ring));
            }
        }

        // Plate: class-tinted gradient over the UI paper.
        graphics.fillGradient(x, y, x + width, y + CARD_HEIGHT,
                AnimationUtil.withAlpha(SoulPalette.blend(0x161512, accent, isSelected ? 0.16F : 0.08F), 0.94F * alpha),
                AnimationUtil.withAlpha(SoulPalette.blend(0x0D0C0A, 0, 0.20F), 0.94F * alpha));
        // The selected card gets the full accent. Other cards blend toward grey, 25% when hovered
        // and 60% otherwise.
        int frame = isSelected ? accent : SoulPalette.blend(accent, 0x514B40, isHovered ? 0.25F : 0.60F);
        SoulDraw.frame(graphics, x, y, width, CARD_HEIGHT, AnimationUtil.withAlpha(frame, alpha));
        SoulDraw.frame(graphics, x + 3, y + 3, width - 6, CARD_HEIGHT - 6, AnimationUtil.withAlpha(frame, alpha * 0.35F));
        // Accent brackets at the four corners, full strength on the selected card and 60% on the
        // others.
        corners(graphics, x, y, width, CARD_HEIGHT, AnimationUtil.withAlpha(accent, alpha * (isSelected ? 1.0F : 0.6F)));

        // Emblem: a class-coloured diamond plate holding the class icon.
        int cx = x + width / 2;
        int emblemY = y + 17;
        SoulDraw.diamond(graphics, cx, emblemY, 12, AnimationUtil.withAlpha(frame, alpha));
        SoulDraw.diamond(graphics, cx, emblemY, 11, AnimationUtil.withAlpha(SoulPalette.blend(0x0D0C0A, accent, 0.18F), alpha));
        // Item icons are 16 pixels square, so the -8 offsets centre the icon on the diamond.
        graphics.renderItem(card.icon(), cx - 8, emblemY - 8);

        // Upper-cased, then cut to fit the card width minus 12 pixels of margin.
        String name = SoulDraw.ellipsize(font, card.name().getString().toUpperCase(java.util.Locale.ROOT), width - 12);
        Component nameText = Component.literal(name).withStyle(ChatFormatting.BOLD);
        graphics.drawString(font, nameText, cx - font.width(nameText) / 2, y + 33,
                AnimationUtil.withTextAlpha(SoulPalette.blend(accent, 0xFFFFFF, 0.35F), alpha), true);

        // The rig stage: a glowing panel holding a real would-be player.
        int stageX = x + 8;
        int stageY = y + PORTRAIT_TOP;
        int stageWidth = width - 16;
        // The stage is inset 8 pixels on each side of the card, with a gradient from 38% accent at
        // the top to 8% at the bottom.
        graphics.fillGradient(stageX, stageY, stageX + stageWidth, stageY + PORTRAIT_HEIGHT,
                AnimationUtil.withAlpha(SoulPalette.blend(0x000000, accent, 0.38F), 0.90F * alpha),
                AnimationUtil.withAlpha(SoulPalette.blend(0x000000, accent, 0.08F), 0.90F * alpha));
        SoulDraw.frame(graphics, stageX, stageY, stageWidth, PORTRAIT_HEIGHT, AnimationUtil.withAlpha(frame, alpha * 0.7F));

        ClassPreviewPlayer figure = previews.get(i);
        // The scaled icon stands in when the card has no preview or previews are marked broken.
        // When a figure exists but `figures` is still false, the stage stays empty.
        if (figure != null && !ClassPreviewPlayer.isBroken()) {
            if (figures) {
                float pitch = 0.0F;
                // Wrapping the clock every 100 seconds keeps t below 100, so the float keeps
                // enough precision for smooth motion.
                float t = (System.currentTimeMillis() % 100000L) / 1000.0F;
                float yaw;
                if (isHovered) {
                    // The hovered figure turns toward the cursor.
                    float eye = stageY + PORTRAIT_HEIGHT * 0.35F;
                    // atan keeps the turn bounded. A cursor 40 pixels left of the card centre
                    // gives atan(1) × 40 ≈ 31.4, and the limit is about ±62.8. Pitch comes
                    // straight from atan and stays within ±π/2.
                    yaw = (float) Math.atan((cx - mouseX) / 40.0F) * 40.0F;
                    pitch = (float) Math.atan((eye - mouseY) / 40.0F);
                } else if (isSelected) {
                    // The selected, unhovered card spins slowly like a turntable.
                    yaw = (t * 45.0F) % 360.0F;
                } else {
                    // An idle sway of ±18; the phase offset i keeps neighbouring cards out of
                    // step.
                    yaw = 18.0F * (float) Math.sin(t * 0.8F + i);
                }
                // The figure is drawn one pixel inside the stage frame so it does not cover the
                // border.
                figure.render(graphics, stageX + 1, stageY + 1, stageX + stageWidth - 1,
                        stageY + PORTRAIT_HEIGHT - 1, 49.56F, yaw, pitch);
            }
        } else {
            // Fallback when no figure can be shown: a scaled-up class icon.
            graphics.pose().pushPose();
            // Translate to the stage centre, then scale the 16-pixel icon three times to 48
            // pixels; the -8 offset is in scaled units.
            graphics.pose().translate(cx, stageY + PORTRAIT_HEIGHT / 2.0F, 0.0F);
            graphics.pose().scale(3.0F, 3.0F, 1.0F);
            graphics.renderItem(card.icon(), -8, -8);
            graphics.pose().popPose();
        }

        // Mana badge.
        if (card.mana() > 0) {
            // The badge appears only for a positive mana value, and its tooltip box is sized from
            // the same text width.
            String mana = "\u2726 " + card.mana();
            graphics.drawString(font, mana, stageX + stageWidth - font.width(mana) - 3,
                    stageY + PORTRAIT_HEIGHT - 11, AnimationUtil.withTextAlpha(0x7FB2FF, alpha), true);
            tooltipRegion(stageX + stageWidth - font.width(mana) - 4, stageY + PORTRAIT_HEIGHT - 12,
                    font.width(mana) + 2, 10,
                    List.of(Component.translatable("gui.soulleveling.class_select.mana", card.mana())));
        }

        // Features, at most two lines each.
        int featureY = stageY + PORTRAIT_HEIGHT + 9;
        for (Component feature : card.features()) {
            SoulDraw.diamond(graphics, x + 11, featureY + 3, 2, AnimationUtil.withAlpha(accent, alpha));
            // Each feature wraps to the card width minus 26 pixels, and only its first two lines
            // are drawn.
            List<FormattedCharSequence> lines = font.split(feature, width - 26);
            for (int line = 0; line < Math.min(2, lines.size()); line++) {
                graphics.drawString(font, lines.get(line), x + 18, featureY,
                        AnimationUtil.withTextAlpha(0xE7DFD0, alpha), false);
                featureY += font.lineHeight + 1;
            }
            // A four-pixel gap separates one feature from the next.
            featureY += 4;
        }

        // Tagline, pinned to the card's bottom.
        List<FormattedCharSequence> taglineLines = font.split(card.tagline().copy().withStyle(ChatFormatting.ITALIC), width - 14);
        // Sets the block so its last line ends 8 pixels above the card bottom. With two lines and
        // a 9-pixel font: y + 292 - 8 - 20 = y + 264. The one-pixel rule sits 5 pixels above that.
        int taglineY = y + CARD_HEIGHT - 8 - Math.min(2, taglineLines.size()) * (font.lineHeight + 1);
        SoulDraw.frame(graphics, x + 18, taglineY - 5, width - 36, 1, AnimationUtil.withAlpha(accent, alpha * 0.4F));
        for (int line = 0; line < Math.min(2, taglineLines.size()); line++) {
            FormattedCharSequence tagline = taglineLines.get(line);
            graphics.drawString(font, tagline, cx - font.width(tagline) / 2, taglineY,
                    AnimationUtil.withTextAlpha(SoulPalette.blend(accent, 0xFFFFFF, 0.20F), alpha), false);
            taglineY += font.lineHeight + 1;
        }

        // Hovering the card's header strip, above the stage, shows the class name and tagline.
        tooltipRegion(x, y, width, PORTRAIT_TOP, List.of(card.name(), card.tagline()));
    }

    /**
     * Draws eight two-pixel-thick fills that make L-shaped brackets with 7-pixel arms, each
     * overhanging the frame edge by one pixel.
     */
    private static void corners(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        int arm = 7;
        graphics.fill(x - 1, y - 1, x + arm, y + 1, color);
        graphics.fill(x - 1, y - 1, x + 1, y + arm, color);
        graphics.fill(x + width - arm, y - 1, x + width + 1, y + 1, color);
        graphics.fill(x + width - 1, y - 1, x + width + 1, y + arm, color);
        graphics.fill(x - 1, y + height - 1, x + arm, y + height + 1, color);
        graphics.fill(x - 1, y + height - arm, x + 1, y + height + 1, color);
        graphics.fill(x + width - arm, y + height - 1, x + width + 1, y + height + 1, color);
        graphics.fill(x + width - 1, y + height - arm, x + width + 1, y + height + 1, color);
    }

    private void renderDetail(GuiGraphics graphics, ClassCatalogPayload.Card card, float alpha) {
        int x = panelX + PAD;
        int width = panelWidth() - PAD * 2;
        // Two equal columns split by GAP. For an 818-wide panel: width 790, half (790 - 10) / 2 =
        // 390, so the ultimate column starts at x + 400.
        int half = (width - GAP) / 2;
        int y = detailY();
        ability(graphics, card, card.skill(), Component.translatable("gui.soulleveling.class_select.skill",
                SoulKeys.SKILL.getTranslatedKeyMessage()),
                Component.translatable("gui.soulleveling.class_select.cooldown", card.skill().value()),
                x, y, half, alpha);
        ability(graphics, card, card.ultimate(), Component.translatable("gui.soulleveling.class_select.ultimate",
                        SoulKeys.ULTIMATE.getTranslatedKeyMessage()),
                Component.translatable("gui.soulleveling.class_select.charge", card.ultimate().value()),
                x + half + GAP, y, half, alpha);
    }

    private void ability(GuiGraphics graphics, ClassCatalogPayload.Card card, ClassCatalogPayload.Ability ability,
                         Component label, Component cost, int x, int y, int width, float alpha) {
        int accent = card.color() & 0xFFFFFF;
        SoulDraw.inset(graphics, x, y, width, DETAIL_HEIGHT, alpha);
        graphics.fill(x, y, x + 2, y + DETAIL_HEIGHT, AnimationUtil.withAlpha(accent, alpha));
        // Class-coloured frame around the ability icon.
        SoulDraw.frame(graphics, x + 6, y + 5, 20, 20, AnimationUtil.withAlpha(accent, alpha * 0.8F));
        // Placed 2 pixels inside the 20-pixel frame, centring the 16-pixel icon.
        graphics.renderItem(ability.icon(), x + 8, y + 7);

        // Header: "LABEL  NAME ... cost", shrunk so long names can't overlap the cost.
        int costWidth = font.width(cost);
        // The label takes the class colour and the ability name is bold; the whole header then
        // shares one ellipsis budget.
        Component header = Component.empty()
                .append(label.copy().withStyle(style -> style.withColor(accent)))
                .append(Component.literal("  "))
                .append(ability.name().copy().withStyle(ChatFormatting.BOLD));
        int textX = x + 32;
        // The header is cut to width - 40 - costWidth, which keeps it clear of the right-aligned
        // cost text.
        graphics.drawString(font, SoulDraw.ellipsize(font, header, width - 40 - costWidth), textX, y + 5,
                AnimationUtil.withTextAlpha(0xFFE09A, alpha), false);
        // Right-aligned 6 pixels from the column edge.
        graphics.drawString(font, cost, x + width - 6 - costWidth, y + 5,
                AnimationUtil.withTextAlpha(0x706B62, alpha), false);
        // The description starts under the header and wraps to the column width minus the icon
        // area.
        SoulDraw.wrapped(graphics, font, ability.description(), textX, y + 17, width - 38, 0xE7DFD0, alpha, 2);

    }

    /**
     * Footer row of the players' picks: the class once locked, otherwise
     * "choosing". Hidden when there is at most one pick.
     */
    private void renderPicks(GuiGraphics graphics, float alpha) {
        // With zero or one pick there is no one else to show, so the row stays empty.
        List<ClassSelectStatePayload.Pick> picks = ClientHeroData.picks();
        if (picks.size() <= 1) {
            return;
        }
        int x = panelX + PAD;
        int y = footerY() + 5;
        // The select button's left edge, computed with the 170 from build(), minus an 8-pixel
        // margin.
        int right = panelX + (panelWidth() - 170) / 2 - 8; // stop before the button
        for (ClassSelectStatePayload.Pick pick : picks) {
            // A locked pick whose class is not in the local catalog falls back to its raw class id
            // and the default text colour.
            Component what = pick.locked()
                    ? ClientHeroData.card(pick.classId()).map(ClassCatalogPayload.Card::name)
                            .orElse(Component.literal(pick.classId()))
                    : Component.translatable("gui.soulleveling.class_select.choosing");
            int color = pick.locked()
                    ? ClientHeroData.card(pick.classId()).map(card -> card.color() & 0xFFFFFF)
                            .orElse(0xE7DFD0) : 0x706B62;
            String text = pick.name() + " \u00B7 " + what.getString();
            // 12-pixel head plus 4-pixel gap, the text, then 12 pixels before the next entry.
            int width = 16 + font.width(text) + 12;
            // Stops at the first entry that does not fit; that entry and any after it are not
            // drawn.
            if (x + width > right) {
                break; // no room left before the button
            }
            drawHead(graphics, pick.id(), x, y);
            graphics.drawString(font, text, x + HEAD + 4, y + 2,
                    AnimationUtil.withTextAlpha(color, alpha), false);
            x += width;
        }
    }

    private void drawHead(GuiGraphics graphics, UUID id, int x, int y) {
        // Null whenever there is no client, no connection, or the player is not in the
        // connection's player list.
        PlayerInfo info = minecraft != null && minecraft.getConnection() != null
                ? minecraft.getConnection().getPlayerInfo(id) : null;
        // Without player info, falls back to the default skin for that UUID, so a head is always
        // drawn.
        PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.get(id);
        // A one-pixel black border around the 12-pixel face.
        graphics.fill(x - 1, y - 1, x + HEAD + 1, y + HEAD + 1, 0xFF000000);
        PlayerFaceRenderer.draw(graphics, skin, x, y, HEAD);
    }
}
