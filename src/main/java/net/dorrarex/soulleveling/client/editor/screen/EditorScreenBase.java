/*
 * Hosts an editor panel that is scaled to fit the window, animated open and closed, and fed input
 * in the scaled logical coordinate system. Subclasses give the panel's natural size, build widgets
 * in init and paint content, and render then stacks, in order, a dimmed backdrop, the sliding
 * panel, the widgets, one shared suggestion popup, tooltips and a toast. Any SoulTextField can
 * open the single popup through the Host callbacks. The popup is dropped on init, on close, on
 * Escape and on a click outside it. onClose only starts the fade, and tick performs the real close
 * once CLOSE_DURATION_MS has passed.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulSuggestPopup;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.client.widget.SoulTooltipProvider;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;
import org.lwjgl.glfw.GLFW;

/**
 * エディタ画面の共通基盤。
 *
 * <ul>
 *   <li>移行アニメ: フェードイン＋スライド。クローズもフェードアウトしてから
 *       本当に閉じる(約180ms遅れ)。開く・閉じるを対称に。</li>
 *   <li>全画面を素のパネルにしない: パネル本体に{@link SoulPanelPainter}装飾を適用する。</li>
 *   <li>サジェストを上位管理: ポップアップを本クラス1個が持ち回し、どの場所にある
 *       {@link SoulTextField}からも開ける。パネル外側のレイヤーへ描画するため、
 *       パネルの外にはみ出しても切れない。</li>
 * </ul>
 */
public abstract class EditorScreenBase extends Screen implements SoulSuggestPopup.Host {

    private static final long OPEN_DURATION_MS = 300;
    private static final long CLOSE_DURATION_MS = 180;
    private static final long TOAST_MS = 3500;
    /**
     * Visibility fraction at which the slide ends, widgets start drawing, the popup shows and
     * clicks are accepted.
     */
    private static final float WIDGETS_FROM = 0.55f;
    /**
     * Starting slide offset in logical pixels, shrinking to zero by WIDGETS_FROM.
     */
    private static final int SLIDE = 26;

    /**
     * Taken at construction, so a later init after a resize does not replay the opening animation.
     */
    private final long openStartNanos = System.nanoTime();
    private final List<TooltipRegion> tooltipRegions = new ArrayList<>();

    /** 適応縮尺。自然サイズが画面に収まらないとき1.0未満に下がる。 */
    protected float layoutScale = 1.0f;

    /** 縮尺済み(論理)座標系でのパネル原点。 */
    protected int panelX;
    protected int panelY;

    /**
     * Once set, clicks are swallowed, tooltips stop and tick finishes the close.
     */
    private boolean closing;
    private long closeStartNanos;

    private SoulSuggestPopup popup;
    private Component toast;
    private int toastSeverity;
    /**
     * Expiry in wall-clock milliseconds, compared with System.currentTimeMillis in renderToast.
     */
    private long toastUntil;

    protected EditorScreenBase(Component title) {
        super(title);
    }

    /** パネルの自然(縮尺前)サイズ。 */
    protected abstract int panelWidth();

    protected abstract int panelHeight();

    /** ウィジェットの構築。{@link #layoutScale}適用済みの論理座標系で呼ばれる。 */
    protected abstract void build();

    /** 中身の描画。フェードイン/スライド済みの論理座標系で呼ばれる。 */
    protected abstract void renderContent(GuiGraphics g, int mx, int my, float pt, float reveal);

    /** ウィジェット描画後に重ねるオーバーレイ。 */
    protected void renderOverlay(GuiGraphics g, int mx, int my, float pt, float reveal) {
    }

    /** ウィジェットより先に渡されるパネル内クリック。消費したらtrue。 */
    protected boolean contentClicked(double mx, double my, int button) {
        return false;
    }

    /** 開いたときのパネル横位置(論理座標)。スライドはこの位置で止まる。 */
    protected int panelTargetX() {
        // Centers the panel in the logical width, which init has already enlarged by dividing by
        // layoutScale.
        return (width - panelWidth()) / 2;
    }

    /** 0なら下から、1なら右から、-1なら左からパネルを入ってこさせる。 */
    protected int slideDirection() {
        return 0;
    }

    /** エディタデータ更新の通知。既定では何もしない。 */
    public void onEditorData(ClientEditorState.Topic topic) {
    }

    public void onStatus(EditorStatusPayload payload) {
    }

    @Override
    public void added() {
        super.added();
        ClientUiSoundService.playOpen();
        if (requestsCatalog()) {
            ClientEditorState.requestCatalog();
        }
    }

    /** 開いたときにカタログを要求するか。 */
    protected boolean requestsCatalog() {
        return true;
    }

    @Override
    protected final void init() {
        // 適応縮尺。パネルの周囲に28pxぶんの余白が収まるよう縮める。
        int scaledW = minecraft.getWindow().getGuiScaledWidth();
        int scaledH = minecraft.getWindow().getGuiScaledHeight();
        // Panel 372x222 on a 320x240 GUI: min(320/400, 240/250) = 0.8, so width becomes
        // ceil(320/0.8) = 400, height 300 and panelY max(8, 39) = 39. The outer min keeps the
        // scale from ever going above 1.0.
        layoutScale = Math.min(1.0f, Math.min(scaledW / (panelWidth() + 28f), scaledH / (panelHeight() + 28f)));
        width = (int) Math.ceil(scaledW / layoutScale);
        height = (int) Math.ceil(scaledH / layoutScale);
        // Widgets are rebuilt below, so a popup anchored to an old field must not survive.
        popup = null;
        panelX = panelTargetX();
        panelY = Math.max(8, (height - panelHeight()) / 2);
        build();
    }

    @Override
    public void tick() {
        super.tick();
        // The screen is removed only here, after the fade, so every frame in between still renders
        // through render.
        if (closing && AnimationUtil.progress(closeStartNanos, CLOSE_DURATION_MS) >= 1.0f) {
            super.onClose();
        }
    }

    @Override
    public void onClose() {
        // The guard keeps repeated close requests, such as a second Escape, from restarting the
        // fade timer.
        if (!closing) {
            closing = true;
            closeStartNanos = System.nanoTime();
            popup = null;
        }
    }

    /** アニメなしで即時に閉じる。 */
    protected void closeNow() {
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // パネル描画で上書きするため何もしない(既定のぼかしを使わない)。暗転は手で入れる。
    }

    /** 現在の可視量。オープンは0→1、クローズは1→0へ進む。 */
    protected float visibleProgress() {
        float open = AnimationUtil.progress(openStartNanos, OPEN_DURATION_MS);
        if (!closing) {
            return open;
        }
        // Closing scales whatever opening progress exists, so closing a half-open panel fades from
        // its partial visibility rather than jumping to full.
        return open * (1.0f - AnimationUtil.easeInCubic(AnimationUtil.progress(closeStartNanos, CLOSE_DURATION_MS)));
    }

    /** 操作を受け付ける段階か(クローズ中は一切受け付けない)。 */
    protected boolean interactive() {
        return !closing && visibleProgress() >= WIDGETS_FROM;
    }

    @Override
    public void render(GuiGraphics g, int rawMx, int rawMy, float pt) {
        SoulDraw.setLayoutScale(layoutScale);
        g.pose().pushPose();
        g.pose().scale(layoutScale, layoutScale, 1.0f);
        // Raw mouse positions are divided into logical coordinates, and the int cast truncates, to
        // match the scaled pose.
        int mx = (int) (rawMx / layoutScale);
        int my = (int) (rawMy / layoutScale);
        tooltipRegions.clear();

        float v = visibleProgress();
        float ease = AnimationUtil.easeOutCubic(v);
        // Backdrop alpha rises to 60 (0x3C000000 at full ease), and the close fade lowers it
        // again.
        g.fill(0, 0, width, height, Math.round(60 * ease) << 24); // 暗転フェード

        // The offset runs from SLIDE at v = 0 down to 0 at v = WIDGETS_FROM, and stays 0 after
        // that.
        float slide = v < WIDGETS_FROM ? (1.0f - AnimationUtil.easeOutCubic(v / WIDGETS_FROM)) * SLIDE : 0.0f;
        g.pose().pushPose();
        // Direction 0 shifts along positive y, so the panel rises from below, while ±1 shifts
        // along x only.
        g.pose().translate(slideDirection() * slide, slideDirection() == 0 ? slide : 0.0f, 0.0f);
        SoulPanelPainter.drawPanel(g, panelX, panelY, panelWidth(), panelHeight(), ease);
        float reveal = SoulPanelPainter.stagedAlpha(v, 0.3f, 1.0f);
        renderContent(g, mx, my, pt, reveal);
        // Widgets appear at the same threshold that interactive uses, so nothing is drawn that
        // cannot yet be clicked. While closing they stay drawn until visibility drops back below
        // it.
        if (v >= WIDGETS_FROM) {
            super.render(g, mx, my, pt);
            renderOverlay(g, mx, my, pt, reveal);
        }
        g.pose().popPose();

        // Drawn after the slide pose is popped but still inside the scale, so the popup is not
        // clipped to or shifted with the panel.
        if (popup != null && v >= WIDGETS_FROM) {
            // ウィジェットと同じ論理座標にレイアウトし、同じmxで判定・描画する。
            popup.layout(font, width, height);
            popup.render(g, font, mx, my);
        }
        // Tooltips appear only when fully open, which avoids flicker during the slide.
        if (v >= 1.0f && !closing) {
            renderTooltips(g, mx, my);
        }
        renderToast(g, reveal);
        g.pose().popPose();
        SoulDraw.setLayoutScale(1.0f);
    }

    /** スクロール領域内の行などに対する後置ツールチップ。 */
    protected void tooltipRegion(int x, int y, int w, int h, List<Component> lines) {
        if (!lines.isEmpty()) {
            tooltipRegions.add(new TooltipRegion(x, y, w, h, lines));
        }
    }

    private void renderTooltips(GuiGraphics g, int mx, int my) {
        if (popup != null && popup.isMouseOver(mx, my)) {
            return; // ポップアップの上では入力欄のツールチップを出さない
        }
        // A widget tooltip wins over any region. Among overlapping widgets or regions, the last
        // one in iteration order is used.
        List<Component> lines = List.of();
        for (var child : children()) {
            if (child instanceof AbstractWidget w && w.visible && w.isMouseOver(mx, my)
                    && child instanceof SoulTooltipProvider provider) {
                lines = provider.tooltip(mx, my);
            }
        }
        if (lines.isEmpty()) {
            for (var region : tooltipRegions) {
                if (mx >= region.x && mx < region.x + region.w && my >= region.y
                        && my < region.y + region.h) {
                    lines = region.lines;
                }
            }
        }
        SoulDraw.tooltip(g, font, lines, mx, my, width, height);
    }

    public void toast(Component message, int severity) {
        this.toast = message;
        this.toastSeverity = severity;
        // A new toast replaces any showing one and restarts the 3500 ms timer.
        this.toastUntil = System.currentTimeMillis() + TOAST_MS;
    }

    private void renderToast(GuiGraphics g, float reveal) {
        long remaining = toastUntil - System.currentTimeMillis();
        if (toast == null || remaining <= 0) {
            return;
        }
        // Fades linearly over the last 400 ms, so 200 ms left gives 0.5, further multiplied by the
        // panel's reveal.
        float fade = Math.min(1.0f, remaining / 400f) * reveal;
        int accent = switch (toastSeverity) {
            case EditorStatusPayload.SUCCESS -> 0x8FBF6A;
            case EditorStatusPayload.WARNING -> 0xE2BC70;
            case EditorStatusPayload.ERROR -> 0xD56759;
            default -> 0xE7DFD0;
        };
        // Wrap width is capped at 360 or the panel width minus 20, whichever is smaller.
        var lines = font.split(toast, Math.min(360, panelWidth() - 20));
        int tw = lines.stream().mapToInt(font::width).max().orElse(0) + 16;
        // 10 px per line plus 8 of padding, so two lines give a 28 px box placed 6 px above the
        // panel and clamped to y = 2.
        int th = lines.size() * 10 + 8;
        int x = panelX + (panelWidth() - tw) / 2;
        int y = Math.max(2, panelY - th - 6);
        g.pose().pushPose();
        g.pose().translate(0, 0, 450); // HUD/サジェストポップアップより必ず上に出す
        g.fill(x, y, x + tw, y + th, AnimationUtil.withAlpha(0x100E0B, 0.92f * fade));
        SoulDraw.frame(g, x, y, tw, th, AnimationUtil.withAlpha(accent, 0.9f * fade));
        g.fill(x, y, x + 2, y + th, AnimationUtil.withAlpha(accent, fade));
        int ly = y + 5;
        for (var line : lines) {
            g.drawString(font, line, x + 8, ly, AnimationUtil.withTextAlpha(accent, fade), false);
            ly += 10;
        }
        g.pose().popPose();
    }

    // --- サジェスト(SoulSuggestPopup.Hostとしての待ち受け) ---

    @Override
    public void openSuggestions(SoulTextField field) {
        // Reopening from the same field keeps the popup and refreshes it, while another field
        // replaces it.
        if (popup != null && popup.anchor() == field) {
            popup.refresh();
        } else {
            popup = new SoulSuggestPopup(field);
        }
    }

    @Override
    public void closeSuggestions(SoulTextField field) {
        // Only the anchoring field can close the popup, so one field losing focus does not close
        // another field's suggestions.
        if (popup != null && popup.anchor() == field) {
            popup = null;
        }
    }

    protected void closeAllSuggestions() {
        popup = null;
    }

    // --- 入力の転送(縮尺済み座標系へ写す) ---

    @Override
    public boolean mouseClicked(double rawX, double rawY, int button) {
        // Returning true during animation or closing stops the click from reaching anything else.
        if (!interactive()) {
            return true; // アニメ中は入力を飲み込む
        }
        double mx = rawX / layoutScale;
        double my = rawY / layoutScale;
        if (popup != null) {
            if (popup.mouseClicked(mx, my)) {
                return true;
            }
            // A click outside both the popup and its anchor field dismisses the popup, then still
            // goes on to content and widgets.
            if (!popup.anchor().isMouseOver(mx, my)) {
                popup = null; // 外側クリックで閉じる
            }
        }
        if (contentClicked(mx, my, button)) {
            return true;
        }
        if (super.mouseClicked(mx, my, button)) {
            return true;
        }
        // どのウィジェットにも当たらなかったクリック(パネルの余白/枠)ではフォーカスを外す。
        setFocused(null);
        return false;
    }

    @Override
    public boolean mouseReleased(double rawX, double rawY, int button) {
        // Release, move and drag are not gated by interactive, so a drag begun before closing
        // still receives its release.
        return super.mouseReleased(rawX / layoutScale, rawY / layoutScale, button);
    }

    @Override
    public void mouseMoved(double rawX, double rawY) {
        super.mouseMoved(rawX / layoutScale, rawY / layoutScale);
    }

    @Override
    public boolean mouseDragged(double rawX, double rawY, int button, double dx, double dy) {
        // Drag deltas are scaled too, so dragged widgets track the cursor at any layoutScale.
        return super.mouseDragged(rawX / layoutScale, rawY / layoutScale, button,
                dx / layoutScale, dy / layoutScale);
    }

    @Override
    public boolean mouseScrolled(double rawX, double rawY, double scrollX, double scrollY) {
        double mx = rawX / layoutScale;
        double my = rawY / layoutScale;
        if (popup != null && popup.mouseScrolled(mx, my, scrollY)) {
            return true;
        }
        // カーソル直下の子だけにスクロールを回す。
        for (var child : children()) {
            if (child.isMouseOver(mx, my) && child.mouseScrolled(mx, my, scrollX, scrollY)) {
                return true;
            }
        }
        return contentScrolled(mx, my, scrollY);
    }

    /** 子ウィジェットが消費しなかったパネル内スクロール。消費したらtrue。 */
    protected boolean contentScrolled(double mouseX, double mouseY, double amount) {
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Popup keys are handled only while its anchor field has focus, so navigation keys
        // elsewhere reach the widgets.
        if (popup != null && popup.anchor().isFocused() && popup.keyPressed(keyCode)) {
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escはまず開いているサジェストを閉じ、なければ画面を閉じる。
            if (popup != null) {
                popup = null;
                return true;
            }
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** テキスト欄に入力中か。 */
    protected boolean typing() {
        // Both checks are needed because the screen's focused child and the field's own focus flag
        // are separate states.
        return getFocused() instanceof SoulTextField field
                && field.isFocused();
    }

    /**
     * Rectangle in logical coordinates, compared against the same scaled mouse position used by
     * render.
     */
    private record TooltipRegion(int x, int y, int w, int h, List<Component> lines) {
    }
}
