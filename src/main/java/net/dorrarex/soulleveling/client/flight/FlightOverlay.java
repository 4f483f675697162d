/*
 * Draws the hawk ride's cinematic as a screen layer every frame, reading the stage, fade and
 * letterbox amounts from FlightCinematic and keeping no state of its own. Painting runs in a fixed
 * order: the bars first, then the text for the current stage, then the black fade over everything.
 * The title and ride prompt appear only while riding, and the prompt also needs the player to be
 * mounted on a SpiritHawk. The glide hint appears only in the first stretch of gliding. All
 * timings are in ticks of stage time, smoothed with the partial tick.
 */
package net.dorrarex.soulleveling.client.flight;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.client.SoulGuiTextures;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.entity.SpiritHawk;

/**
 * The hawk ride's whole-screen cinematic: letterbox bars, the animated title
 * card, the ride prompt with the hawk's drop countdown, the glide hint and the
 * fade, laid over the live game.
 */
public final class FlightOverlay {
    /**
     * Colours are plain RGB with no alpha byte; alpha is added at draw time through AnimationUtil.
     */
    private static final int GOLD = 0xF0C66F;

    private static final int PARCHMENT = 0xE7DFD0;
    private static final int MUTED = 0xAAA394;
    private static final int SPIRIT = 0x9FD4FF;

    /** Bar height as a share of the screen. */
    private static final float BAR_SHARE = 0.11F;

    /**
     * Title timeline in stage ticks: it starts 25 ticks in, fades in over 25, holds for 95 and
     * fades out over 30, so it shows from tick 25 to tick 175.
     */
    private static final float TITLE_START = 25.0F;
    private static final float TITLE_IN = 25.0F;
    private static final float TITLE_HOLD = 95.0F;
    private static final float TITLE_OUT = 30.0F;
    private static final float PROMPT_START = 40.0F;

    /** At or under this many ticks to the drop the countdown shows. */
    private static final int COUNTDOWN_TICKS = 200;
    /** How long the control hint lingers after release. */
    private static final float GLIDE_HINT_TICKS = 100.0F;

    private FlightOverlay() {
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }
        float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
        FlightCinematic.Stage stage = FlightCinematic.stage();
        float fade = FlightCinematic.fade(partial);
        float bars = FlightCinematic.letterbox(partial);
        // Even after the stage returns to IDLE, the bars or the fade may still be easing out, so
        // drawing stops only when all three are at rest.
        if (stage == FlightCinematic.Stage.IDLE && fade <= 0.0F && bars <= 0.0F) {
            return;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();

        // Example: height 240 and bars 0.5 give smoothStep 0.5, so 240 × 0.11 × 0.5 = 13.2, which
        // rounds to 13 pixels per bar.
        int bar = Math.round(height * BAR_SHARE * smoothStep(bars));
        if (bar > 0) {
            graphics.fill(0, 0, width, bar, 0xFF000000);
            graphics.fill(0, height - bar, width, height, 0xFF000000);
            // A faint feather into the open frame, so the bars don't end on a hard line.
            graphics.fillGradient(0, bar, width, bar + 6, 0x60000000, 0x00000000);
            // The bottom gradient runs the other way, so its darker edge meets the bar.
            graphics.fillGradient(0, height - bar - 6, width, height - bar, 0x00000000, 0x60000000);
        }

        float cinematicTime = FlightCinematic.stageTime(partial);
        if (stage == FlightCinematic.Stage.RIDING) {
            renderTitle(graphics, minecraft.font, width, height, cinematicTime);
            if (minecraft.player.getVehicle() instanceof SpiritHawk hawk) {
                renderRidePrompt(graphics, minecraft, hawk, width, height, bar, cinematicTime);
            }
        } else if (stage == FlightCinematic.Stage.GLIDING && cinematicTime < GLIDE_HINT_TICKS) {
            // The hint fades in over 10 ticks and out over the last 20; at tick 90 it is min(1, 9)
            // × (10 / 20) = 0.5, which is drawn at 0.45.
            float hint = Math.min(1.0F, cinematicTime / 10.0F)
                    * Math.min(1.0F, (GLIDE_HINT_TICKS - cinematicTime) / 20.0F);
            Component text = Component.translatable("flight.soulleveling.glide_hint",
                    minecraft.options.keyShift.getTranslatedKeyMessage());
            // Sits 12 pixels above the bottom bar, or above a 40-pixel floor when the bar is
            // thinner.
            drawCentered(graphics, minecraft.font, text, width / 2,
                    height - Math.max(bar, 40) - 12, SPIRIT, hint * 0.9F);
        }

        // Painted last so the fade to black covers the bars and all text.
        if (fade > 0.0F) {
            graphics.fill(0, 0, width, height, AnimationUtil.withAlpha(0, fade));
        }
    }

    /** The big title: a fade-and-rise in, a long hold, a fade out. */
    private static void renderTitle(GuiGraphics graphics, Font font, int width, int height,
                                    float time) {
        if (!SoulClientConfig.LETTERBOX.get()) {
            return;
        }
        float local = time - TITLE_START;
        if (local <= 0.0F || local >= TITLE_IN + TITLE_HOLD + TITLE_OUT) {
            return;
        }
        // The visible alpha is the lower of the rise-in and fall-out curves, so each phase caps
        // the other.
        float in = AnimationUtil.easeOutCubic(local / TITLE_IN);
        float out = 1.0F - AnimationUtil.easeInCubic((local - TITLE_IN - TITLE_HOLD) / TITLE_OUT);
        float alpha = Math.min(in, out);
        if (alpha <= 0.02F) {
            return;
        }

        int centreX = width / 2;
        int titleY = Math.round(height * 0.28F);

        // A dark halo behind the text, so it stays readable over bright sky.
        int halo = Math.round(alpha * 110) << 24;
        graphics.fillGradient(0, titleY - 22, width, titleY + 4, 0, halo);
        graphics.fillGradient(0, titleY + 4, width, titleY + 58, halo, 0);

        String title = Component.translatable("flight.soulleveling.title").getString();
        // As in goes from 0 to 1, the scale settles from 3.18 to 3.0 and the letter spacing widens
        // from 1 to 2.5 pixels, so the title eases down and spreads out.
        float scale = 3.0F * (1.06F - 0.06F * in);
        float tracking = 1.0F + 1.5F * in;
        float lineWidth = spacedWidth(font, title, tracking);
        graphics.pose().pushPose();
        graphics.pose().translate(centreX, titleY, 0);
        graphics.pose().scale(scale, scale, 1.0F);
        // Drawn offset by half its width and half a line, so the translated and scaled pose
        // centres the title and scales it about its middle.
        drawSpaced(graphics, font, title, -lineWidth / 2.0F, -font.lineHeight / 2.0F,
                tracking, AnimationUtil.withTextAlpha(GOLD, alpha));
        graphics.pose().popPose();

        // The rule grows out from the middle.
        int ruleWidth = Math.round(177 * (0.6F + 0.4F * in));
        SoulGuiTextures.DIVIDER.drawRegion(graphics, centreX - ruleWidth / 2, titleY + 18,
                ruleWidth, 10, 0, 0, SoulGuiTextures.DIVIDER.width(), SoulGuiTextures.DIVIDER.height(),
                alpha);

        Component subtitle = Component.translatable("flight.soulleveling.subtitle");
        drawCentered(graphics, font, subtitle, centreX, titleY + 33, PARCHMENT, alpha * 0.95F);
    }

    /** The carried notice, then the countdown to the hawk letting go. */
    private static void renderRidePrompt(GuiGraphics graphics, Minecraft minecraft, SpiritHawk hawk,
                                         int width, int height, int bar, float time) {
        if (time <= PROMPT_START) {
            return;
        }
        Font font = minecraft.font;
        // Centres the line in the bottom bar when the bar leaves room for it; for example, bar 26
        // and lineHeight 9 give height − 17. Otherwise the line sits 40 pixels above the bottom.
        int y = bar > font.lineHeight + 4
                ? height - (bar + font.lineHeight) / 2
                : height - 40;
        float shown = Math.min(1.0F, (time - PROMPT_START) / 20.0F);

        int ticks = hawk.ticksToDrop();
        // Nothing is drawn once ticks reach zero. The countdown fades in over the first 10 ticks
        // under 200, which cross-fades with the carried notice below.
        if (ticks > 0 && ticks <= COUNTDOWN_TICKS) {
            float pulse = shown * Math.min(1.0F, (COUNTDOWN_TICKS - ticks) / 10.0F);
            Component text = Component.translatable("flight.soulleveling.auto_drop",
                    (ticks + 19) / 20);
            // Turns gold for the last 60 ticks.
            int colour = ticks <= 60 ? GOLD : PARCHMENT;
            drawCentered(graphics, font, text, width / 2, y, colour, pulse);
        } else if (ticks > COUNTDOWN_TICKS) {
            // Breathes between 80% and 100% of its alpha and fades out over the 10 ticks before
            // the countdown takes over.
            float pulse = shown * (0.8F + 0.2F * Mth.sin(time * 0.12F))
                    * Math.min(1.0F, (ticks - COUNTDOWN_TICKS) / 10.0F);
            drawCentered(graphics, font, Component.translatable("flight.soulleveling.carried"),
                    width / 2, y, MUTED, pulse);
        }
    }

    private static void drawCentered(GuiGraphics graphics, Font font, Component text, int centreX,
                                     int y, int rgb, float alpha) {
        // Text this faint is skipped, the same cutoff the title uses.
        if (alpha <= 0.02F) {
            return;
        }
        graphics.drawString(font, text, centreX - font.width(text) / 2, y,
                AnimationUtil.withTextAlpha(rgb, alpha), true);
    }

    /** The width of {@code text} once every character carries {@code tracking} pixels of air. */
    private static float spacedWidth(Font font, String text, float tracking) {
        // Counts whole code points, so a surrogate pair is one glyph, just as in drawSpaced.
        // Spacing goes only between characters: "ABC" at 5 pixels each with tracking 2 gives 15 +
        // 4 = 19.
        float width = 0.0F;
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += font.width(Character.toString(cp));
            i += Character.charCount(cp);
            count++;
        }
        return width + Math.max(0, count - 1) * tracking;
    }

    private static void drawSpaced(GuiGraphics graphics, Font font, String text, float x, float y,
                                   float tracking, int colour) {
        // drawString takes int positions, so each glyph gets its own translated pose to keep the
        // fractional cursor.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        float cursor = 0.0F;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String glyph = Character.toString(cp);
            graphics.pose().pushPose();
            graphics.pose().translate(cursor, 0.0F, 0.0F);
            graphics.drawString(font, glyph, 0, 0, colour, false);
            graphics.pose().popPose();
            cursor += font.width(glyph) + tracking;
            i += Character.charCount(cp);
        }
        graphics.pose().popPose();
    }

    /**
     * Clamps to [0, 1] and eases with 3t² − 2t³; 0.25 maps to 0.15625 and 0.5 stays 0.5.
     */
    private static float smoothStep(float value) {
        float t = AnimationUtil.clamp01(value);
        return t * t * (3.0F - 2.0F * t);
    }
}
