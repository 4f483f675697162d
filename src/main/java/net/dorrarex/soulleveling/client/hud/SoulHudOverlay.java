/*
 * Draws the expedition overlay that sits outside RunHud: a pulsing violet vignette while the
 * player is outside the safe area, and a centred preparation banner. The vignette is drawn
 * regardless of HUD_ENABLED. The banner respects HUD_ENABLED and is hidden while SoulLevelScreen
 * is open. The banner lines are rebuilt each frame from the current expedition and hero data.
 */
package net.dorrarex.soulleveling.client.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.hero.ClientHeroData;
import net.dorrarex.soulleveling.client.screen.SoulLevelScreen;
import net.dorrarex.soulleveling.config.SoulClientConfig;

/**
 * Expedition overlay outside the run HUD: the preparation banner, and a
 * pulsing violet vignette while the player stands outside the safe area.
 *
 * @see ClientExpeditionData
 */
public final class SoulHudOverlay {
    /**
     * The colour is plain RGB; alpha is forced opaque when the line is drawn.
     */
    private record Line(String text, int color) {
    }

    private SoulHudOverlay() {
    }

    /** Draws the vignette and the preparation banner while an expedition is active. */
    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.options.hideGui || !ClientExpeditionData.isActive()) {
            return;
        }
        // Preparing, landing, concluding, fallen or spectating all suppress the vignette.
        boolean preparing = ClientExpeditionData.isPreparing() || ClientExpeditionData.isLanding()
                || ClientExpeditionData.isConcluding() || ClientExpeditionData.isFallen()
                || player.isSpectator();
        // A positive distance outside the safe area triggers the vignette.
        boolean rain = !preparing && ClientExpeditionData.distanceOutside(minecraft) > 0;
        if (rain) {
            renderRainVignette(graphics);
        }
        if (!SoulClientConfig.HUD_ENABLED.get()) {
            return;
        }
        if (ClientExpeditionData.isPreparing()) {
            if (minecraft.screen instanceof SoulLevelScreen) {
                return;
            }
            List<Line> lines = preparationLines();
            Font font = minecraft.font;
            // Lines start 6 pixels from the top and are 12 pixels apart; each sits on a faded band
            // extending 30 pixels past the text on both sides.
            int baseline = 6;
            for (Line line : lines) {
                int width = font.width(line.text());
                HudDraw.fadedBand(graphics, graphics.guiWidth() / 2 - width / 2 - 30,
                        baseline - 2, width + 60, 12, 0x000000, .55f, .60f);
                graphics.drawCenteredString(font, line.text(),
                        graphics.guiWidth() / 2, baseline, 0xFF000000 | line.color());
                baseline += 12;
            }
            return;
        }
    }

    private static List<Line> preparationLines() {
        List<Line> lines = new ArrayList<>();
        // Preparation progress is shown as a rounded percentage, so 0.427 reads 43.
        lines.add(new Line(Component.translatable("hud.soulleveling.preparing",
                Math.round(ClientExpeditionData.preparationProgress() * 100)).getString(), 0xB69CF0));
        // While heroes are being chosen, the second line shows locked picks out of the total and
        // the time left; otherwise it shows a generic wait line.
        if (ClientHeroData.isSelecting()) {
            lines.add(new Line(Component.translatable("hud.soulleveling.class_wait",
                    ClientHeroData.lockedCount(), ClientHeroData.picks().size(),
                    HudMath.time(ClientHeroData.secondsLeft())).getString(), 0xF0C66F));
        } else {
            lines.add(new Line(Component.translatable("hud.soulleveling.preparing.wait").getString(), 0xAAA394));
        }
        return lines;
    }

    private static void renderRainVignette(GuiGraphics graphics) {
        // The pulse ranges from 0.10 to 1.0, so alpha runs from 76 to 130, repeating every 2π ×
        // 260 ms, about 1.6 seconds.
        float pulse = .55f + .45f * (float) Math.sin(System.currentTimeMillis() / 260.0);
        int alpha = Math.round(70 + 60 * pulse);
        int color = (alpha << 24) | 0x3A1E6E;
        // Each band covers a quarter of the screen height, opaque at the edge and fading toward
        // the centre.
        int depth = graphics.guiHeight() / 4;
        // The fade ends at the same RGB with zero alpha, so only transparency changes across the
        // gradient.
        graphics.fillGradient(0, 0, graphics.guiWidth(), depth, color, 0x3A1E6E & 0x00FFFFFF);
        graphics.fillGradient(0, graphics.guiHeight() - depth, graphics.guiWidth(), graphics.guiHeight(),
                0x3A1E6E & 0x00FFFFFF, color);
    }
}
