package net.dorrarex.soulleveling.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.dorrarex.soulleveling.client.ClientSoulData;
import net.dorrarex.soulleveling.client.SoulGuiTextures;
import net.dorrarex.soulleveling.client.util.AnimationUtil;

/**
 * Souls — the soul count with its icon in the bottom-right corner, on a faded band.
 * A pulsing marker left of the icon shows when the next level is affordable, and a
 * gain readout rises and fades on each pickup.
 */
final class HudSouls {

    private static final int ICON = 12;
    /** A gain shorter than this since the last is folded into one readout. */
    private static final long GAIN_SHOWN = 2200L;

    /**
     * -1 marks "not yet seen", so the first reading sets a baseline and is not shown as a gain.
     */
    private static long lastSouls = -1;
    private static long gain;
    private static long gainedAt;

    private HudSouls() {}

    static void render(GuiGraphics g, Minecraft mc) {
        if (!ClientSoulData.isInitialized()) {
            return;
        }
        Font font = mc.font;
        long souls = ClientSoulData.getSouls();

        long now = System.currentTimeMillis();
        // Only increases count as gains; spending souls updates the baseline without a readout.
        if (lastSouls >= 0 && souls > lastSouls) {
            // A fresh pickup resets the window; rapid pickups sum into one readout.
            gain = now - gainedAt < GAIN_SHOWN ? gain + souls - lastSouls : souls - lastSouls;
            gainedAt = now;
        }
        lastSouls = souls;

        String amount = HudMath.souls(souls);
        int right = g.guiWidth() - 8;
        int iconY = g.guiHeight() - 8 - ICON;

        // The amount is measured first so the band and icon sit left of the full figure.
        int iconX = right - font.width(amount) - ICON - 4;
        HudDraw.fadedBand(g, iconX - 30, iconY - 2, right - iconX + 38,
                ICON + 4, 0, 0.55F, 0.55F);

        SoulGuiTextures.SOUL.drawIcon(g, iconX, iconY, ICON, 1.0F);

        g.drawString(font, amount, right - font.width(amount),
                iconY + (ICON - font.lineHeight) / 2 + 1, 0xFFE7DFD0, true);

        // Shown only when the next level is affordable: a small pulsing chevron left of the icon.
        boolean canLevel = ClientSoulData.getLevel() < ClientSoulData.getMaxLevel()
                && souls >= ClientSoulData.getNextLevelCost();
        if (canLevel) {
            float pulse = 0.55F + 0.45F * (float) Math.sin(now / 220.0);
            int cx = iconX - 7;
            int cy = iconY + 6;
            for (int i = 0; i < 4; i++) {
                g.fill(cx - i, cy - 2 + i, cx + i + 1, cy - 1 + i,
                        AnimationUtil.withAlpha(0x00FFE09A, pulse));
            }
        }

        // The gain readout: a small +N that drifts up and fades.
        float gainAlpha = HudMath.fadeAfter(now - gainedAt, 1600L, 600L);
        if (gain > 0 && gainAlpha > 0.0F) {
            String plus = '+' + HudMath.souls(gain);
            // The readout rises about 4 pixels over 2.2 s, which is longer than its 1.6 s hold
            // plus 0.6 s fade.
            float rise = ((now - gainedAt) / (float) GAIN_SHOWN) * 4.0F;
            HudDraw.text(g, font, plus, right - font.width(plus) * 0.8F, iconY - 9 - rise,
                    AnimationUtil.withTextAlpha(0x00FFE09A, gainAlpha), 0.8f);
        }
    }

    static void reset() {
        lastSouls = -1;
        gain = 0;
        // Zero gain keeps an old readout from showing again after a reset.
        gainedAt = 0;
    }
}
