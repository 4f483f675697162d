/*
 * Draws the end-of-run report from a RunSummaryPayload: an outcome title at double size, tinted by
 * result, a day and m:ss line, a two-column grid of six stat cards, and a map and seed footer
 * beside a close button. The layout comes from fixed panel constants placed at the panelX and
 * panelY inherited from EditorScreenBase. build adds only the close button, and renderContent
 * draws everything else each frame, fading the text with the alpha it is given.
 */
package net.dorrarex.soulleveling.client.summary;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionPhase;
import net.dorrarex.soulleveling.network.s2c.RunSummaryPayload;

/** End-of-run report: outcome, time, stat cards and the map/seed footer. */
public final class RunSummaryScreen extends EditorScreenBase {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 214;
    private static final int PAD = 14;
    private static final int CARD_HEIGHT = 30;
    private static final int CLOSE_WIDTH = 80;
    private final RunSummaryPayload summary;

    public RunSummaryScreen(RunSummaryPayload summary) {
        super(Component.translatable("gui.soulleveling.summary.title"));
        this.summary = summary;
    }

    @Override
    protected boolean requestsCatalog() {
        // The report draws only from its payload, so it opts out of the catalog request.
        return false;
    }

    @Override protected int panelWidth() { return WIDTH; }
    @Override protected int panelHeight() { return HEIGHT; }

    @Override
    protected void build() {
        // The button sits right-aligned inside the padding, at x = panelX + 320 - 14 - 80 = panelX
        // + 226, and 26 px above the panel bottom, so its 18 px height leaves 8 px below it.
        addRenderableWidget(new SoulButton(panelX + WIDTH - PAD - CLOSE_WIDTH,
                panelY + HEIGHT - 26, CLOSE_WIDTH, 18,
                Component.translatable("gui.soulleveling.summary.close"), button -> onClose())
                .variant(SoulButton.Variant.PRIMARY));
    }

    private Expedition.Outcome outcome() {
        Expedition.Outcome[] values = Expedition.Outcome.values();
        // Clamps the payload's outcome ordinal into the enum range, so an out-of-range value such
        // as -1 or 99 maps to the first or last outcome instead of throwing.
        return values[Math.max(0, Math.min(values.length - 1, summary.outcome()))];
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha) {
        int left = panelX + PAD;
        int right = panelX + WIDTH - PAD;

        Expedition.Outcome outcome = outcome();
        // Victory is gold and defeat red; any other outcome uses the muted grey of the secondary
        // text.
        int color = outcome == Expedition.Outcome.VICTORY ? 0xFFE09A
                : outcome == Expedition.Outcome.DEFEAT ? 0xD56759 : 0xAAA394;
        String title = Component.translatable(outcome.translationKey()).getString().toUpperCase(Locale.ROOT);
        graphics.pose().pushPose();
        // The translation to the top centre comes before the 2x scale, so the -width/2 offset is
        // in scaled units and the title stays centred; popPose restores the pose for the later
        // draws.
        graphics.pose().translate(panelX + WIDTH / 2.0F, panelY + 12.0F, 0.0F);
        graphics.pose().scale(2.0F, 2.0F, 1.0F);
        graphics.drawString(font, title, -font.width(title) / 2, 0,
                AnimationUtil.withTextAlpha(color, alpha), false);
        graphics.pose().popPose();

        // Splits the seconds into minutes and zero-padded seconds, so 125 becomes 2:05; minutes
        // are never folded into hours.
        String time = String.format(Locale.ROOT, "%d:%02d", summary.seconds() / 60, summary.seconds() % 60);
        Component line = Component.translatable("gui.soulleveling.summary.day_time",
                ExpeditionPhase.roman(summary.day()), time);
        graphics.drawCenteredString(font, line, panelX + WIDTH / 2, panelY + 34,
                AnimationUtil.withTextAlpha(0xAAA394, alpha));
        SoulPanelPainter.drawDivider(graphics, left, right, panelY + 48, alpha);

        // Souls is formatted from a long, and the last card shows downs over deaths as one string.
        List<Stat> stats = List.of(
                new Stat("kills", Integer.toString(summary.kills())),
                new Stat("damage", Integer.toString(summary.damage())),
                new Stat("souls", Long.toString(summary.souls())),
                new Stat("level", Integer.toString(summary.maxLevel())),
                new Stat("clears", Integer.toString(summary.clears())),
                new Stat("downs", summary.downs() + " / " + summary.deaths()));
        // Each column is (320 - 28 - 8) / 2 = 142 px wide, which leaves an 8 px gutter between the
        // two columns.
        int columnWidth = (WIDTH - PAD * 2 - 8) / 2;
        for (int i = 0; i < stats.size(); i++) {
            Stat stat = stats.get(i);
            // Even indices go to the left column and odd ones to the right, while i / 2 picks the
            // row; rows start 56, 92 and 128 px below the panel top.
            int x = left + (i % 2) * (columnWidth + 8);
            int y = panelY + 56 + (i / 2) * (CARD_HEIGHT + 6);
            SoulDraw.inset(graphics, x, y, columnWidth, CARD_HEIGHT, alpha);
            graphics.drawString(font, Component.translatable("gui.soulleveling.summary." + stat.key()),
                    x + 6, y + 5, AnimationUtil.withTextAlpha(0x706B62, alpha), false);
            graphics.drawString(font, stat.value(), x + 6, y + 17,
                    AnimationUtil.withTextAlpha(0xE7DFD0, alpha), false);
        }

        // The whole footer is skipped when the map string is empty, so the seed never shows on its
        // own.
        if (!summary.map().isEmpty()) {
            // Footer text stops short of the close button.
            int room = WIDTH - PAD * 2 - CLOSE_WIDTH - 8;
            String map = Component.translatable("gui.soulleveling.summary.map", summary.map()).getString();
            String seed = Component.translatable("gui.soulleveling.summary.seed",
                    Long.toString(summary.seed())).getString();
            graphics.drawString(font, SoulDraw.ellipsize(font, map, room),
                    left, panelY + HEIGHT - 31, AnimationUtil.withTextAlpha(0x706B62, alpha), false);
            graphics.drawString(font, SoulDraw.ellipsize(font, seed, room),
                    left, panelY + HEIGHT - 20, AnimationUtil.withTextAlpha(0x706B62, alpha), false);
        }
    }

    /**
     * Pairs a translation-key suffix with the preformatted value text of one card.
     */
    private record Stat(String key, String value) {
    }
}
