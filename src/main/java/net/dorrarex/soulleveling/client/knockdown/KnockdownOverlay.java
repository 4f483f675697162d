/*
 * Draws the knockdown HUD layer. If the local player has a knockdown entry, it shows a red edge
 * haze, a double-size title, the revive bar and, when a limit exists, a countdown. Otherwise it
 * shows a pulsing hint naming the nearest other downed player within 64 blocks, along with the
 * distance. The local player's own state takes priority and suppresses the hint. The colour
 * constants are plain RGB; alpha is added when drawing.
 */
package net.dorrarex.soulleveling.client.knockdown;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

public final class KnockdownOverlay {
    private static final int DANGER = 0xE0705F;
    private static final int GOLD = 0xF0C66F;
    private static final int PARCHMENT = 0xE7DFD0;
    private static final int MUTED = 0xAAA394;
    private static final int BAR_WIDTH = 140;
    /** Downed allies farther than this get no hint. */
    private static final double ALLY_HINT_RANGE = 64.0;

    private KnockdownOverlay() {
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        ClientKnockdowns.State self = ClientKnockdowns.get(minecraft.player.getId());
        if (self != null) {
            renderDowned(graphics, minecraft.font, self, partialTick, minecraft.player.tickCount + partialTick);
            return;
        }
        Player ally = ClientKnockdowns.nearestDownedAlly(minecraft, ALLY_HINT_RANGE);
        if (ally != null) {
            // The sine keeps the hint's alpha between 0.75 and 1.
            float pulse = 0.75f + 0.25f * Mth.sin((minecraft.player.tickCount + partialTick) * 0.25f);
            Component hint = Component.translatable("hud.soulleveling.knockdown.ally",
                    ally.getDisplayName(),
                    Mth.ceil(ally.distanceTo(minecraft.player)));
            drawCentered(graphics, minecraft.font, hint, graphics.guiWidth() / 2, graphics.guiHeight() - 72, GOLD, pulse);
        }
    }

    private static void renderDowned(GuiGraphics graphics, Font font, ClientKnockdowns.State state, float partialTick, float time) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();

        // Pulsing crimson haze fading in from the top and bottom edges.
        float pulse = 0.55f + 0.45f * Mth.sin(time * 0.15f);
        // pulse runs from 0.1 to 1.0, so the haze alpha swings between 96 and 150 over the same
        // dark red.
        int haze = (Math.round(90 + 60 * pulse) << 24) | 0x4A0808;
        int band = height / 3;
        // Each band covers a third of the screen and fades to the same red at zero alpha: the top
        // band fades downward and the bottom band upward.
        graphics.fillGradient(0, 0, width, band, haze, 0x4A0808 & 0x00FFFFFF);
        graphics.fillGradient(0, height - band, width, height, 0x4A0808 & 0x00FFFFFF, haze);

        int centreX = width / 2;
        int titleY = Math.round(height * 0.62f);
        // Title at 2x scale with drop shadow, centred on the translated origin.
        Component title = Component.translatable("hud.soulleveling.knockdown.title");
        graphics.pose().pushPose();
        graphics.pose().translate(centreX, titleY, 0);
        graphics.pose().scale(2f, 2f, 1f);
        // Offsets are in unscaled font units after the translate, so the 2x title is centred on
        // (centreX, titleY).
        graphics.drawString(font, title, -font.width(title) / 2, -font.lineHeight / 2,
                AnimationUtil.withTextAlpha(DANGER, 1.0f), true);
        graphics.pose().popPose();

        int barY = titleY + 16;
        int barX = centreX - BAR_WIDTH / 2;
        float progress = state.progress(partialTick);
        // Revive progress bar, shifting from red to gold as it fills.
        graphics.fill(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + 5, 0xC0000000);
        // Fill width scales with progress; at 0.5 it is 70 px, in a colour halfway between DANGER
        // and GOLD.
        graphics.fill(barX, barY, barX + Math.round(BAR_WIDTH * progress), barY + 4,
                0xFF000000 | (progress >= 0.999f ? GOLD : lerp(DANGER, GOLD, progress)));
        drawCentered(graphics, font, Component.translatable("hud.soulleveling.knockdown.allies"),
                centreX, barY + 10, PARCHMENT, 1f);

        int seconds = state.secondsLeft();
        if (seconds >= 0) {
            drawCentered(graphics, font, Component.translatable("hud.soulleveling.knockdown.time", seconds),
                    centreX, barY + 22, seconds <= 5 ? DANGER : MUTED, 1f);
        }
    }

    private static void drawCentered(GuiGraphics graphics, Font font, Component text, int centreX, int y, int rgb, float alpha) {
        graphics.drawString(font, text, centreX - font.width(text) / 2, y, AnimationUtil.withTextAlpha(rgb, alpha), true);
    }

    private static int lerp(int from, int to, float t) {
        // Blends each RGB channel separately and drops any alpha bits. The caller adds alpha by
        // OR-ing 0xFF000000.
        int r = Math.round(Mth.lerp(t, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int g = Math.round(Mth.lerp(t, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int b = Math.round(Mth.lerp(t, from & 0xFF, to & 0xFF));
        return r << 16 | g << 8 | b;
    }
}
