/*
 * Drives the bonfire level-up panel. init fits the layout to the window, builds two buttons and
 * primes the soul counter from ClientSoulData. tick polls the server for bonfire status, watches
 * the ClientSoulData revision and completes the close animation. render draws the dim layer, the
 * sliding panel and the widgets under one scale transform. A level-up click sends one request and
 * holds requestPending until onLevelUpResult or a 10-second timeout. onBonfireStatus supplies
 * bonfireReason, and any non-empty reason both blocks level-up and becomes the status line.
 */
package net.dorrarex.soulleveling.client.screen;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.ClientSoulData;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.network.c2s.BonfireStatusRequestPayload;
import net.dorrarex.soulleveling.network.c2s.LevelUpRequestPayload;

/**
 * Bonfire soul-level panel.
 * <ul>
 *   <li>Open: panel slides in from the left while dim fades in.</li>
 *   <li>Soul count ticks toward the server value when sync arrives.</li>
 *   <li>Level-up: the next attribute values flash briefly.</li>
 *   <li>Close: panel slides out to the left while dim fades out.</li>
 * </ul>
 */
public final class SoulLevelScreen extends Screen {
    private static final int COLOR_DIVIDER    = 0x826C43;
    private static final int COLOR_GOLD       = 0xE2BC70;
    private static final int COLOR_GOLD_BRIGHT = 0xFFE09A;
    private static final int COLOR_TEXT       = 0xE7DFD0;
    private static final int COLOR_SECONDARY  = 0xAAA394;
    private static final int COLOR_MUTED      = 0x706B62;
    private static final int COLOR_RED        = 0xD56759;

    /**
     * Both durations go to AnimationUtil.progress; the close duration also decides when tick hands
     * off to the real close.
     */
    private static final long OPEN_DURATION_MS   = 300L;
    private static final long CLOSE_DURATION_MS  = 180L;
    /** Soul counter lerp duration. */
    private static final long VALUE_ANIMATION_MS = 420L;
    /** Level badge scale pulse after successful level-up. */
    private static final long LEVEL_PULSE_MS      = 480L;

    /**
     * Sizes are in scaled GUI units: init shrinks the scale until the panel width plus both
     * margins, and PANEL_HEIGHT plus 48, fit the window.
     */
    private static final int TARGET_PANEL_WIDTH = 286;
    private static final int PANEL_HEIGHT = 276;
    private static final int PANEL_MARGIN = 14;
    private static final int PANEL_PADDING = 14;

    /**
     * Created in init and moved every frame by updateWidgetGeometry so they ride along with the
     * sliding panel.
     */
    private SoulButton levelUpButton;
    private SoulButton backButton;

    /**
     * Set when the screen object is constructed, so the open slide is timed from construction
     * rather than from init.
     */
    private final long openStartNanos = System.nanoTime();
    /**
     * Never cleared once set: requestClose sets it and tick calls the real close after
     * CLOSE_DURATION_MS.
     */
    private boolean closing = false;
    private long closeStartNanos = 0L;

    /**
     * True while a level-up request is unanswered, so no second request is sent; onLevelUpResult
     * or the 10-second timeout in tick clears it.
     */
    private boolean requestPending = false;
    private long requestStartedNanos;
    /** Last data revision rendered; bump triggers animation + level pulse when levels change. */
    private long lastSeenRevision = -1L;
    /** Animated souls shown on the panel (lerps toward server value). */
    private double displayedSouls = 0.0;
    /**
     * Endpoints of the soul counter animation; a start time of 0 means no animation has begun and
     * the counter stays at displayedSouls.
     */
    private double soulsAnimationFrom = 0.0;
    private double soulsAnimationTo = 0.0;
    private long soulsAnimationStartNanos = 0L;
    /** Last level from sync — used to detect level-up for badge pulse and attribute flash. */
    private int lastSeenLevel = 1;
    private long levelPulseStartNanos = -1L;
    /**
     * Stays -1 until the first level change; getAttributeFlash treats a negative start as no
     * flash.
     */
    private long attributeFlashStartNanos = -1L;

    /**
     * Any non-empty value is a translation key that blocks level-up and is shown as the status. It
     * starts at the checking key, so level-up stays disabled until a status update sets an empty
     * reason.
     */
    private String bonfireReason = "gui.soulleveling.status.checking";
    private int statusPollTicks;
    /**
     * Zero until the first status update arrives, which keeps the staleness check in tick from
     * firing before then.
     */
    private long lastStatusNanos;

    public SoulLevelScreen() {
        super(Component.translatable("gui.soulleveling.title"));
    }

    @Override
    public void added() {
        super.added();
        ClientUiSoundService.playOpen();
    }

    @Override
    protected void init() {
        // Example: a 250x200 window gives min(1, 250/314, 200/324) ≈ 0.617. The scaled height is
        // then about 324, just enough for the 276-unit panel plus 48.
        int viewportWidth = this.minecraft.getWindow().getGuiScaledWidth();
        int viewportHeight = this.minecraft.getWindow().getGuiScaledHeight();
        this.layoutScale = Math.min(1.0F, Math.min(
                viewportWidth / (float) (TARGET_PANEL_WIDTH + PANEL_MARGIN * 2),
                viewportHeight / (float) (PANEL_HEIGHT + 48)));
        // width and height are re-expressed in scaled units, so all later layout works as if the
        // window were that size.
        this.width = (int) Math.ceil(viewportWidth / this.layoutScale);
        this.height = (int) Math.ceil(viewportHeight / this.layoutScale);

        int panelWidth = getPanelWidth();
        int panelX = getTargetPanelX();
        int panelY = getPanelY();
        int contentWidth = panelWidth - PANEL_PADDING * 2;
        int gap = 8;
        // With a 286-wide panel the content is 258: the level-up button gets round(258*0.62) =
        // 160, and back gets 258-160-8 = 90. The 110 floor protects narrower panels.
        int levelWidth = Math.max(110, Math.round(contentWidth * 0.62F));
        int backWidth = contentWidth - levelWidth - gap;
        // These offsets must match updateWidgetGeometry, which repeats this layout every frame.
        int buttonY = panelY + 218;

        this.levelUpButton = new SoulButton(
                panelX + PANEL_PADDING,
                buttonY,
                levelWidth,
                22,
                Component.translatable("gui.soulleveling.level_up"),
                button -> requestLevelUp());
        this.backButton = new SoulButton(
                panelX + PANEL_PADDING + levelWidth + gap,
                buttonY,
                backWidth,
                22,
                Component.translatable("gui.soulleveling.back"),
                button -> requestClose());

        addRenderableWidget(this.levelUpButton);
        addRenderableWidget(this.backButton);

        // Prime animation baselines so init does not trigger a false level-up flash.
        this.lastSeenRevision = ClientSoulData.getRevision();
        this.lastSeenLevel = ClientSoulData.getLevel();
        this.displayedSouls = ClientSoulData.getSouls();
        this.soulsAnimationFrom = this.displayedSouls;
        this.soulsAnimationTo = this.displayedSouls;

        // At this point the open progress is near zero, so both buttons start inactive until the
        // slide-in is mostly done.
        updateButtonState();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel slides over the world directly; the dim overlay is drawn in render().
    }

    @Override
    public void tick() {
        // The post-increment sends a status request on the first tick and every 20th tick after.
        if (this.statusPollTicks++ % 20 == 0) {
            PacketDistributor.sendToServer(BonfireStatusRequestPayload.INSTANCE);
        }
        // A status older than 5 seconds falls back to the checking key, which also disables
        // level-up until a fresh status arrives.
        if (this.lastStatusNanos != 0L && System.nanoTime() - this.lastStatusNanos > 5_000_000_000L) this.bonfireReason = "gui.soulleveling.status.checking";
        super.tick();

        // The return skips the rest of the tick once the real close has been called.
        if (this.closing) {
            float progress = AnimationUtil.progress(this.closeStartNanos, CLOSE_DURATION_MS);
            if (progress >= 1.0F) {
                super.onClose();
                return;
            }
        }

        // Closing the panel when no expedition is active goes through the same slide-out as the
        // back button.
        if (!this.closing && !ClientExpeditionData.isActive()) {
            requestClose();
        }

        // Detect server sync: animate souls + trigger level pulse / attribute flash.
        long revision = ClientSoulData.getRevision();
        // A changed revision means new synced data, so animations restart from what is currently
        // shown.
        if (revision != this.lastSeenRevision) {
            handleServerSync();
            this.lastSeenRevision = revision;
        }

        // Safety unlock if the server does not answer a level-up request shortly.
        if (this.requestPending
                && System.nanoTime() - this.requestStartedNanos > 10_000_000_000L) {
            // The timeout key is a non-empty reason, so level-up stays blocked until the next
            // onBonfireStatus overwrites it.
            this.requestPending = false;
            this.bonfireReason = "gui.soulleveling.status.timeout";
        }

        updateButtonState();
    }

    /** Called when the client receives fresh soul sync. */
    private void handleServerSync() {
        // Only a level change starts the attribute flash; a plain soul change just animates the
        // counter.
        int newLevel = ClientSoulData.getLevel();
        if (newLevel != this.lastSeenLevel) {
            this.levelPulseStartNanos = System.nanoTime();
            this.attributeFlashStartNanos = System.nanoTime();
            this.lastSeenLevel = newLevel;
        }
        // Starting from the current animated value rather than the old target keeps a sync that
        // lands mid-animation from jumping.
        this.soulsAnimationFrom = getAnimatedSouls();
        this.soulsAnimationTo = ClientSoulData.getSouls();
        this.soulsAnimationStartNanos = System.nanoTime();
    }

    /** Called after a level-up attempt completes. */
    public void onLevelUpResult() {
        // Clears the pending flag so canLevelUp decides the button again, whatever the outcome
        // was.
        this.requestPending = false;
        updateButtonState();
    }

    /**
     * Records the server's reason and its arrival time, which the 5-second staleness check in tick
     * compares against.
     */
    public void onBonfireStatus(String reason) { this.bonfireReason = reason; this.lastStatusNanos = System.nanoTime(); updateButtonState(); }

    private String statusKey() {
        // Order sets priority: pending request, then bonfire reason, max level, unusable cost, too
        // few souls, and otherwise the resting text.
        if (this.requestPending) return "gui.soulleveling.status.pending";
        if (!this.bonfireReason.isEmpty()) return this.bonfireReason;
        if (ClientSoulData.getLevel() >= ClientSoulData.getMaxLevel()) return "gui.soulleveling.status.max";
        long cost = ClientSoulData.getNextLevelCost();
        // A cost of zero or less, or Long.MAX_VALUE, is treated as no valid next level, matching
        // the same test in canLevelUp.
        if (cost <= 0L || cost == Long.MAX_VALUE) return "gui.soulleveling.status.unavailable";
        if (ClientSoulData.getSouls() < cost) return "gui.soulleveling.status.souls";
        return "gui.soulleveling.resting";
    }

    private void requestLevelUp() {
        // Guarding here as well as through the button's active state stops a second click from
        // sending a duplicate request.
        if (this.requestPending || !canLevelUp()) return;
        // The pending flag is set before the packet goes out, so the button is disabled at once.
        this.requestPending = true;
        this.requestStartedNanos = System.nanoTime();
        updateButtonState();
        PacketDistributor.sendToServer(LevelUpRequestPayload.INSTANCE);
    }

    private void requestClose() {
        // Repeated calls do nothing. The screen stays open while the buttons are disabled, and
        // tick finishes the close after the animation.
        if (this.closing) return;
        this.closing = true;
        this.closeStartNanos = System.nanoTime();
        if (this.levelUpButton != null) this.levelUpButton.active = false;
        if (this.backButton != null) this.backButton.active = false;
    }

    @Override
    public void onClose() {
        // Routing the standard close through requestClose makes every close path play the
        // slide-out.
        requestClose();
    }

    private void updateButtonState() {
        if (this.levelUpButton == null || this.backButton == null) return;
        float open = getOpenProgress();
        // Buttons turn on only after 88% of the open animation, so they cannot be clicked while
        // the panel is still sliding in.
        boolean enableButtons = !this.closing && open > 0.88F;
        this.levelUpButton.active = enableButtons && !this.requestPending && canLevelUp();
        this.backButton.active = enableButtons;
    }

    private boolean canLevelUp() {
        // Mirrors statusKey's checks: synced data, no bonfire reason, below max level, a valid
        // cost, and enough souls.
        if (!ClientSoulData.isInitialized() || !this.bonfireReason.isEmpty()) return false;
        if (ClientSoulData.getLevel() >= ClientSoulData.getMaxLevel()) return false;
        long cost = ClientSoulData.getNextLevelCost();
        return cost > 0L && cost != Long.MAX_VALUE && ClientSoulData.getSouls() >= cost;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Everything below is drawn in the scaled space set up in init, and the pose is popped at
        // the end.
        graphics.pose().pushPose();
        graphics.pose().scale(this.layoutScale, this.layoutScale, 1.0F);
        // Mouse positions are converted into the same scaled space so widget hover tests line up.
        mouseX = (int) (mouseX / layoutScale);
        mouseY = (int) (mouseY / layoutScale);
        float visible = getVisibleProgress();
        float dim = AnimationUtil.easeOutCubic(visible);
        // The dim layer reaches at most alpha 52 of 255. Shifting into the top byte gives
        // translucent black.
        int darkAlpha = Math.round(52.0F * dim);
        graphics.fill(0, 0, this.width, this.height, darkAlpha << 24);

        int panelWidth = getPanelWidth();
        int targetX = getTargetPanelX();
        int panelY = getPanelY();
        // Starting 12 units past the panel's own width puts the whole panel, including its 3-unit
        // shadow, off screen at zero progress.
        int offscreenX = -panelWidth - 12;
        // easeOutBack eases the slide as it arrives. Because visible also falls during closing,
        // the same curve drives the slide-out.
        int panelX = AnimationUtil.lerpInt(offscreenX, targetX, AnimationUtil.easeOutBack(visible));

        // Widgets are moved before super.render draws them, so they appear at this frame's panel
        // position.
        updateWidgetGeometry(panelX, panelY, visible);
        renderPanel(graphics, panelX, panelY, panelWidth, visible);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Each mouse handler divides by layoutScale to match the scaled coordinates the widgets
        // were laid out in.
        return super.mouseClicked(mouseX / this.layoutScale, mouseY / this.layoutScale, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return super.mouseReleased(mouseX / this.layoutScale, mouseY / this.layoutScale, button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(mouseX / this.layoutScale, mouseY / this.layoutScale);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return super.mouseDragged(mouseX / this.layoutScale, mouseY / this.layoutScale, button, deltaX / this.layoutScale, deltaY / this.layoutScale);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Only the position is scaled; scroll amounts are passed through unchanged.
        return super.mouseScrolled(mouseX / this.layoutScale, mouseY / this.layoutScale, deltaX, deltaY);
    }

    private void renderPanel(GuiGraphics graphics, int panelX, int panelY, int panelWidth, float visible) {
        float panelAlpha = AnimationUtil.easeOutCubic(visible);
        int right = panelX + panelWidth;
        // SoulPanelPainter draws the background first, then text and dividers are layered on top.
        SoulPanelPainter.drawPanel(graphics, panelX, panelY, panelWidth, PANEL_HEIGHT, panelAlpha);

        int left = panelX + PANEL_PADDING;
        int contentRight = right - PANEL_PADDING;

        // Each section fades in over its own slice of the open progress, from header down to hint,
        // giving a top-to-bottom cascade.
        float headerAlpha = stagedAlpha(visible, 0.06F, 0.28F);
        graphics.drawString(this.font, Component.translatable("gui.soulleveling.title"), left, panelY + 12, AnimationUtil.withTextAlpha(COLOR_GOLD_BRIGHT, headerAlpha), false);
        renderDivider(graphics, left, contentRight, panelY + 30, headerAlpha);

        float statsAlpha = stagedAlpha(visible, 0.18F, 0.46F);
        int row = panelY + 44;
        drawRow(graphics, Component.translatable("gui.soulleveling.level"), Integer.toString(ClientSoulData.getLevel()), left, contentRight, row, statsAlpha, COLOR_TEXT);
        drawRow(graphics, Component.translatable("gui.soulleveling.souls_held"), formatSouls(Math.round(getAnimatedSouls())), left, contentRight, row + 16, statsAlpha, COLOR_GOLD_BRIGHT);
        // The cost turns red whenever level-up is unavailable for any reason, including a
        // non-empty bonfire reason.
        int costColor = canLevelUp() ? COLOR_TEXT : COLOR_RED;
        drawRow(graphics, Component.translatable("gui.soulleveling.souls_needed"), formatNextLevelCost(), left, contentRight, row + 32, statsAlpha, costColor);

        renderDivider(graphics, left, contentRight, panelY + 94, stagedAlpha(visible, 0.32F, 0.56F));
        float attributeAlpha = stagedAlpha(visible, 0.36F, 0.70F);
        graphics.drawString(this.font, Component.translatable("gui.soulleveling.attributes"), left, panelY + 106, AnimationUtil.withTextAlpha(COLOR_GOLD, attributeAlpha), false);
        // Flash attribute values briefly after a level-up.
        float flash = getAttributeFlash();
        // The flash value (0 to 1 to 0) tints only the next-level values toward bright gold.
        int attrNextColor = blendRgb(COLOR_TEXT, COLOR_GOLD_BRIGHT, flash);
        drawAttributeRow(graphics, Component.translatable("gui.soulleveling.health"), ClientSoulData.getCurrentMaxHealth(), ClientSoulData.getNextMaxHealth(), left, contentRight, panelY + 132, attributeAlpha, attrNextColor);
        drawAttributeRow(graphics, Component.translatable("gui.soulleveling.attack_damage"), ClientSoulData.getCurrentAttackDamage(), ClientSoulData.getNextAttackDamage(), left, contentRight, panelY + 151, attributeAlpha, attrNextColor);

        renderDivider(graphics, left, contentRight, panelY + 177, stagedAlpha(visible, 0.52F, 0.78F));
        float statusAlpha = stagedAlpha(visible, 0.60F, 0.88F);
        // statusKey returns a translation key, including server-supplied reasons, which is
        // translated here.
        graphics.drawString(this.font, Component.translatable(statusKey()), left, panelY + 190, AnimationUtil.withTextAlpha(COLOR_MUTED, statusAlpha), false);

        renderDivider(graphics, left, contentRight, panelY + 251, stagedAlpha(visible, 0.72F, 1.0F));
        float hintAlpha = stagedAlpha(visible, 0.78F, 1.0F);
        graphics.drawString(this.font, Component.translatable("gui.soulleveling.bonfire_hint"), left, panelY + 260, AnimationUtil.withTextAlpha(COLOR_SECONDARY, hintAlpha), false);
    }

    /** Level text above the panel, scaled up briefly when the level changes. */
    private void renderLevelBadge(GuiGraphics graphics, int panelX, int panelY, float visible) {
        float alpha = stagedAlpha(visible, 0.12F, 0.42F);
        if (alpha <= 0.0F) return;
        String levelText = Component.translatable("hud.soulleveling.level", ClientSoulData.getLevel()).getString();
        int textX = panelX + PANEL_PADDING + 52;
        int textY = panelY - 19;
        float pulse = getLevelPulseScale();
        graphics.pose().pushPose();
        graphics.pose().translate(textX, textY, 0.0F);
        graphics.pose().scale(pulse, pulse, 1.0F);
        graphics.drawString(this.font, levelText, 0, 0, AnimationUtil.withTextAlpha(COLOR_GOLD_BRIGHT, alpha), true);
        graphics.pose().popPose();
    }

    private void renderDivider(GuiGraphics graphics, int left, int right, int y, float alpha) {
        SoulPanelPainter.drawDivider(graphics, left, right, y, alpha);
    }

    private void drawRow(GuiGraphics graphics, Component label, String value, int left, int right, int y, float alpha, int valueColor) {
        graphics.drawString(this.font, label, left, y, AnimationUtil.withTextAlpha(COLOR_SECONDARY, alpha), false);
        // The value is right-aligned by subtracting its measured width from the right edge.
        int width = this.font.width(value);
        graphics.drawString(this.font, value, right - width, y, AnimationUtil.withTextAlpha(valueColor, alpha), false);
    }

    /** Label on the left; current value, gold arrow and next value right-aligned. */
    private void drawAttributeRow(GuiGraphics graphics, Component label, double current, double next, int left, int right, int y, float alpha, int nextColor) {
        graphics.drawString(this.font, label, left, y, AnimationUtil.withTextAlpha(COLOR_SECONDARY, alpha), false);
        String currentText = formatAttribute(current);
        String separator = "  ›  ";
        String nextText = formatAttribute(next);
        int nextWidth = this.font.width(nextText);
        int separatorWidth = this.font.width(separator);
        int currentWidth = this.font.width(currentText);
        // Positions are computed from the right edge leftward: next value, then separator, then
        // current value, so the group ends exactly at right.
        int nextX = right - nextWidth;
        int separatorX = nextX - separatorWidth;
        int currentX = separatorX - currentWidth;
        graphics.drawString(this.font, currentText, currentX, y, AnimationUtil.withTextAlpha(COLOR_TEXT, alpha), false);
        graphics.drawString(this.font, separator, separatorX, y, AnimationUtil.withTextAlpha(COLOR_GOLD, alpha), false);
        graphics.drawString(this.font, nextText, nextX, y, AnimationUtil.withTextAlpha(nextColor, alpha), false);
    }

    private void updateWidgetGeometry(int panelX, int panelY, float visible) {
        if (this.levelUpButton == null || this.backButton == null) return;

        // Repeats init's button layout with the animated panelX, so any change to widths or
        // offsets must be made in both places.
        int panelWidth = getPanelWidth();
        int contentWidth = panelWidth - PANEL_PADDING * 2;
        int gap = 8;
        int levelWidth = Math.max(110, Math.round(contentWidth * 0.62F));
        int backWidth = contentWidth - levelWidth - gap;
        int y = panelY + 218;

        this.levelUpButton.setX(panelX + PANEL_PADDING);
        this.levelUpButton.setY(y);
        this.levelUpButton.setWidth(levelWidth);
        this.backButton.setX(panelX + PANEL_PADDING + levelWidth + gap);
        this.backButton.setY(y);
        this.backButton.setWidth(backWidth);

        // Button fade trails slightly behind the status text and ends before the open animation
        // completes.
        float buttonAlpha = stagedAlpha(visible, 0.64F, 0.92F);
        this.levelUpButton.setVisualAlpha(buttonAlpha);
        this.backButton.setVisualAlpha(buttonAlpha);
    }

    private float getOpenProgress() {
        return AnimationUtil.progress(this.openStartNanos, OPEN_DURATION_MS);
    }

    private float getVisibleProgress() {
        float progress = getOpenProgress();
        // During closing the open progress is scaled down by the eased close progress. A close
        // started mid-open therefore shrinks from the current point instead of snapping.
        if (!this.closing) return progress;
        float close = AnimationUtil.progress(this.closeStartNanos, CLOSE_DURATION_MS);
        return progress * (1.0F - AnimationUtil.easeInCubic(close));
    }

    private float stagedAlpha(float globalProgress, float startPortion, float endPortion) {
        return SoulPanelPainter.stagedAlpha(globalProgress, startPortion, endPortion);
    }

    /** Smoothly counts displayed souls toward the value from the last server sync. */
    private double getAnimatedSouls() {
        // Besides returning the value, this call writes displayedSouls, which handleServerSync
        // then uses as the next starting point.
        if (this.soulsAnimationStartNanos == 0L) return this.displayedSouls;
        float progress = AnimationUtil.progress(this.soulsAnimationStartNanos, VALUE_ANIMATION_MS);
        float eased = AnimationUtil.easeOutCubic(progress);
        this.displayedSouls = AnimationUtil.lerp(this.soulsAnimationFrom, this.soulsAnimationTo, eased);
        // Snapping to the target at the end removes any floating-point leftover from the
        // interpolation.
        if (progress >= 1.0F) this.displayedSouls = this.soulsAnimationTo;
        return this.displayedSouls;
    }

    /** Level badge scale pulse after level-up. */
    private float getLevelPulseScale() {
        if (this.levelPulseStartNanos < 0L) return 1.0F;
        float progress = AnimationUtil.progress(this.levelPulseStartNanos, LEVEL_PULSE_MS);
        if (progress >= 1.0F) return 1.0F;
        float pulse = (float) Math.sin(progress * Math.PI);
        return 1.0F + pulse * 0.16F;
    }

    /** Brief bright flash on attribute values after level-up. */
    private float getAttributeFlash() {
        // sin(progress·π) rises from 0 to a peak of 1 at 310 ms and returns to 0 at 620 ms.
        if (this.attributeFlashStartNanos < 0L) return 0.0F;
        float progress = AnimationUtil.progress(this.attributeFlashStartNanos, 620L);
        if (progress >= 1.0F) return 0.0F;
        return (float) Math.sin(progress * Math.PI);
    }

    private String formatNextLevelCost() {
        // At max level the translated max text replaces the cost number.
        if (ClientSoulData.getLevel() >= ClientSoulData.getMaxLevel()) return Component.translatable("gui.soulleveling.max").getString();
        return formatSouls(ClientSoulData.getNextLevelCost());
    }

    /**
     * Negative values are shown as 0, and US grouping gives 1234567 → "1,234,567".
     */
    private static String formatSouls(long value) { return String.format(Locale.US, "%,d", Math.max(0L, value)); }

    private static String formatAttribute(double value) {
        // Values within 0.0001 of a whole number drop decimals (20.00001 → "20"); others keep two
        // (2.5 → "2.50").
        if (Math.abs(value - Math.rint(value)) < 0.0001D) return String.format(Locale.ROOT, "%.0f", value);
        return String.format(Locale.ROOT, "%.2f", value);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }

    /** Scales the layout down when the viewport is too small, so the panel and buttons stay off the screen edges. */
    private float layoutScale = 1.0F;

    private int getPanelWidth() {
        // The 210 floor applies only if the scaled width is very small. With init's scaling the
        // width is at least about 314, so this normally yields 286.
        int available = Math.max(210, this.width - PANEL_MARGIN * 2);
        return Math.min(TARGET_PANEL_WIDTH, available);
    }

    private int getTargetPanelX() {
        return PANEL_MARGIN;
    }

    private int getPanelY() {
        // Centers the panel vertically but never above 34 units from the top.
        return Math.max(34, (this.height - PANEL_HEIGHT) / 2);
    }

    /** Blend between {@code fromRgb} and {@code toRgb} by {@code t} in {@code [0, 1]}. */
    private static int blendRgb(int fromRgb, int toRgb, float t) {
        float clamped = AnimationUtil.clamp01(t);
        // Each channel is unpacked and interpolated separately. The top byte is ignored and
        // returned as zero, so alpha must be added afterwards, as withTextAlpha does in
        // renderPanel.
        int fr = (fromRgb >> 16) & 0xFF;
        int fg = (fromRgb >> 8) & 0xFF;
        int fb = fromRgb & 0xFF;
        int tr = (toRgb >> 16) & 0xFF;
        int tg = (toRgb >> 8) & 0xFF;
        int tb = toRgb & 0xFF;
        int r = AnimationUtil.lerpInt(fr, tr, clamped);
        int g = AnimationUtil.lerpInt(fg, tg, clamped);
        int b = AnimationUtil.lerpInt(fb, tb, clamped);
        return (r << 16) | (g << 8) | b;
    }
}
