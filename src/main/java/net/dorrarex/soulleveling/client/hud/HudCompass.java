/*
 * Draws the heading bar at the top centre of the HUD and the status line beneath it. render sizes
 * the bar from statusRight and the minimap reserve, and smooths the viewer's yaw and position with
 * partialTick. It draws ticks and point letters within 90 degrees either side of the view, then
 * pips for the positions that marks collects, then the centre notch. It then hands the line below
 * to dayLine, which shows either the outcome or the day, phase, watchers and an optional warning.
 * The class keeps no state: it reads ClientExpeditionData, ClientMapData and the client config on
 * every call.
 */
package net.dorrarex.soulleveling.client.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.knockdown.ClientKnockdowns;
import net.dorrarex.soulleveling.client.map.ClientMapData;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.expedition.ExpeditionPhase;
import net.dorrarex.soulleveling.expedition.RainCircle;
import net.dorrarex.soulleveling.loot.RunRarity;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;

final class HudCompass {
    private static final int HEIGHT = 11;
    /**
     * Cap in pixels on each side of centre, so the bar is never wider than 220 pixels.
     */
    private static final int MAX_HALF = 110;
    /**
     * Graces count only within 200 blocks horizontally; the test compares squared distances.
     */
    private static final int GRACE_RANGE = 200;
    private static final int GRACES_SHOWN = 3;
    private static final int GRACE = 0xFFB35C;
    private static final int ALTAR = 0xD0303C;
    private static final int DOWNED = 0x9A6BE0;
    /**
     * Pixel size of the watcher eye glyph, also counted in the line's width padding.
     */
    private static final int EYE = 8;
    /**
     * Indexed by bearing / 45, so bearings 0 to 315 map to entries 0 to 7, each a translation key
     * suffix.
     */
    private static final String[] POINTS = { "n", "ne", "e", "se", "s", "sw", "w", "nw" };

    /**
     * World x and z, colour, diamond radius; keepAtEdge pins a mark that is out of view to the
     * nearer bar end instead of dropping it.
     */
    private record Mark(double x, double z, int rgb, int radius, boolean keepAtEdge) {
    }

    private HudCompass() {
    }

    /**
     * Paints the top-centre heading bar with its marks, and the day / phase
     * line under it.
     */
    static void render(GuiGraphics graphics, Minecraft minecraft, float partialTick, int statusRight) {
        Entity player = ClientExpeditionData.viewer(minecraft);
        Font font = minecraft.font;
        int centre = graphics.guiWidth() / 2;
        int minimapReserve = minimapReserve();
        // Stay inside the band between the status clusters and the corner
        // minimap, dropping lower when even that is too narrow.
        int right = graphics.guiWidth() - 8 - minimapReserve;
        // Half-width is the smallest of the cap, the room left of centre past statusRight less 10,
        // and the room right of centre before the minimap less 6. Example: gui width 480,
        // statusRight 150, no minimap gives right 472 and min(110, 80, 226) = 80.
        int half = Math.min(MAX_HALF, Math.min(centre - statusRight - 10, right - centre - 6));
        int y = 4;
        // When that leaves under 60 pixels, the bar drops to y 40 and is sized only by the right
        // side, clamped to 40..110.
        if (half < 60) {
            half = Mth.clamp(right - centre - 6, 40, MAX_HALF);
            y = 40;
        }

        double yaw = HudMath.heading(player.getViewYRot(partialTick));
        // Interpolating between the last and current tick positions keeps the pips steady between
        // ticks.
        double playerX = Mth.lerp(partialTick, player.xo, player.getX());
        double playerZ = Mth.lerp(partialTick, player.zo, player.getZ());

        // Band: a faded plate with a thin underline.
        HudDraw.fadedBand(graphics, centre - half, y, half * 2, HEIGHT, 0x000000, 0.55f, 0.55f);
        HudDraw.fadedBand(graphics, centre - half, y + HEIGHT, half * 2, 1, 0xE2BC70, 0.70f, 0.4f);

        // Ticks and the point letters, fading towards the edges.
        for (int bearing = 0; bearing < 360; bearing += 15) {
            double dx = HudMath.relative(bearing, yaw);
            if (Math.abs(dx) > 90) {
                continue;
            }
            // Offsets of -90..90 degrees map linearly onto -half..half pixels; with half 110, an
            // offset of 45 puts the tick 55 pixels right of centre.
            float tick = (float) (centre + dx / 90 * half);
            // Quadratic fade: offset 45 gives 1 - 0.25 = 0.75, and offset 90 gives 0.
            float fade = 1.0f - (float) Math.pow(Math.abs(dx) / 90, 2);
            // Every 45 degrees gets a letter; multiples of 90 are larger and gold, and bearing 0
            // is red.
            if (bearing % 45 == 0) {
                boolean main = bearing % 90 == 0;
                Component point = Component.translatable("hud.soulleveling.compass." + POINTS[bearing / 45]);
                float scale = main ? 0.8f : 0.6f;
                int rgb = bearing == 0 ? 0xE0705F : main ? 0xF0C66F : 0xAAA394;
                HudDraw.centeredText(graphics, font, point.getString(), tick,
                        y + (HEIGHT - 9 * scale) / 2f + 0.5f,
                        AnimationUtil.withTextAlpha(rgb, fade), scale);
            } else {
                // Minor ticks are 1 pixel wide and 3 tall, resting on the underline.
                graphics.fill(Math.round(tick), y + HEIGHT - 3, Math.round(tick) + 1,
                        y + HEIGHT, AnimationUtil.withAlpha(0xCFC7B6, 0.70f * fade));
            }
        }

        // Pips under the band: the rain target, altars, caches, graces and
        // teammates. Those kept at the edge clamp so their direction stays
        // readable; none show while the run concludes.
        for (Mark mark : ClientExpeditionData.isConcluding()
                ? List.<Mark>of() : marks(minecraft, playerX, playerZ)) {
            double bearing = HudMath.bearing(playerX, playerZ, mark.x(), mark.z());
            double dx = HudMath.relative(bearing, yaw);
            // A mark past 90 degrees is clamped to the bar end and drawn at 0.55 alpha. The end
            // sits at half - 3 so the diamond stays inside the bar.
            boolean beyond = Math.abs(dx) > 90;
            if (beyond && !mark.keepAtEdge()) {
                continue;
            }
            double clamped = Mth.clamp(dx, -90, 90);
            int mx = Math.round((float) (centre + clamped / 90 * (half - 3)));
            float alpha = beyond ? 0.55f : 1.0f;
            // A black diamond one pixel larger goes down first as an outline for the coloured one.
            SoulDraw.diamond(graphics, mx, y + HEIGHT + 4, mark.radius() + 1,
                    AnimationUtil.withAlpha(0x000000, 0.80f * alpha));
            SoulDraw.diamond(graphics, mx, y + HEIGHT + 4, mark.radius(),
                    AnimationUtil.withAlpha(mark.rgb(), alpha));
        }

        // Notch: a small downward triangle at the centre.
        for (int i = 0; i < 3; i++) {
            // Three rows 5, 3 and 1 pixels wide form the downward triangle.
            graphics.fill(centre - 2 + i, y - 1 + i, centre + 3 - i, y + i,
                    0xFFF0C66F);
        }

        // Day / phase readout under the band.
        dayLine(graphics, minecraft, font, centre, y + HEIGHT + 10);
    }

    private static List<Mark> marks(Minecraft minecraft, double playerX, double playerZ) {
        List<Mark> marks = new ArrayList<>();
        ExpeditionPhase phase = ClientExpeditionData.phase();
        RainCircle circle = ClientExpeditionData.targetCircle();
        boolean outside = ClientExpeditionData.distanceOutside(minecraft) > 0;
        // A boss fight marks the target circle in red. Otherwise it is marked in violet only while
        // the viewer is outside it or the rain is closing.
        if (phase.isBossFight()) {
            marks.add(new Mark(circle.x(), circle.z(), 0xD56759, 3, true));
        } else if (outside || phase == ExpeditionPhase.RAIN_CLOSING_ONE
                || phase == ExpeditionPhase.RAIN_CLOSING_TWO) {
            marks.add(new Mark(circle.x(), circle.z(), 0xB69CF0, 3, true));
        }

        List<MapStatePayload.Point> graces = new ArrayList<>();
        for (MapStatePayload.Point point : ClientMapData.state().points()) {
            // Adding 0.5 measures to the block centre, matching the mark positions.
            double dx = point.x() + 0.5 - playerX;
            double dz = point.z() + 0.5 - playerZ;
            if (point.kind() == 0
                    && dx * dx + dz * dz < (double) GRACE_RANGE * GRACE_RANGE) {
                graces.add(point);
            } else if (point.kind() == 3 && point.state() != 2) {
                marks.add(new Mark(point.x() + 0.5, point.z() + 0.5, ALTAR, 2, false));
            } else if (point.kind() == 5 && point.state() != 2) {
                marks.add(new Mark(point.x() + 0.5, point.z() + 0.5,
                        RunRarity.byId(point.icon()).orElse(RunRarity.EPIC).color(), 3, true));
            }
        }
        // Nearby graces are sorted by squared distance and only the nearest three become marks.
        graces.stream()
                .sorted(Comparator.comparingDouble(p -> sq(p.x() + 0.5 - playerX) + sq(p.z() + 0.5 - playerZ)))
                .limit(GRACES_SHOWN)
                .forEach(p -> marks.add(new Mark(p.x() + 0.5, p.z() + 0.5, GRACE, 2, false)));

        // Every living teammate gets a pip; fallen ones are left off the bar.
        for (MapStatePayload.Member member : ClientMapData.state().party()) {
            // Skips the viewer's own entry and any fallen member.
            if (member.id().equals(ClientExpeditionData.viewer(minecraft).getUUID()) || member.fallen()) {
                continue;
            }
            // ally is null when there is no level or the player is not loaded; the mark then uses
            // the member's map coordinates.
            Player ally = minecraft.level == null
                    ? null : minecraft.level.getPlayerByUUID(member.id());
            // A teammate counts as downed if the payload says so or a local knockdown is tracked
            // for the entity.
            boolean downed = member.downed()
                    || ally != null && ClientKnockdowns.get(ally.getId()) != null;
            marks.add(new Mark(ally != null ? ally.getX() : member.x() + 0.5,
                    ally != null ? ally.getZ() : member.z() + 0.5,
                    downed ? DOWNED : member.color(), 2, true));
        }
        return marks;
    }

    private static void dayLine(GuiGraphics graphics, Minecraft minecraft, Font font, int centre, int y) {
        if (ClientExpeditionData.isConcluding()) {
            outcomeLine(graphics, font, centre, y);
            return;
        }
        ExpeditionPhase phase = ClientExpeditionData.phase();
        // Both switches cover every phase with no default, so a new phase constant stops
        // compilation until it is handled here.
        String day = Component.translatable("hud.soulleveling.day",
                ExpeditionPhase.roman(ClientExpeditionData.day())).getString();
        String timer = HudMath.time(ClientExpeditionData.remainingSeconds());
        Component state = switch (phase) {
            case PREPARATION -> Component.translatable("hud.soulleveling.nightlord_in", timer);
            case NIGHTLORD -> Component.translatable("hud.soulleveling.nightlord");
            case EXPLORATION_ONE, EXPLORATION_TWO -> Component.translatable("hud.soulleveling.rain_in", timer);
            case RAIN_CLOSING_ONE, RAIN_CLOSING_TWO -> Component.translatable("hud.soulleveling.rain_closing", timer);
            case NIGHT_BOSS -> Component.translatable("hud.soulleveling.boss");
        };
        int stateRgb = switch (phase) {
            case PREPARATION, RAIN_CLOSING_ONE, RAIN_CLOSING_TWO -> 0xB69CF0;
            case NIGHTLORD, NIGHT_BOSS -> 0xE0705F;
            case EXPLORATION_ONE, EXPLORATION_TWO -> 0xE7DFD0;
        };
        // While a party is landing, show how many have touched down.
        if (ClientExpeditionData.isLanding() && ClientExpeditionData.partySize() > 1) {
            state = Component.translatable("hud.soulleveling.landing.party",
                    ClientExpeditionData.landed(), ClientExpeditionData.partySize());
            stateRgb = 0xB69CF0;
        }
        String stateText = state.getString();
        // Day, separator and phase state, then the watcher count when anyone
        // is watching.
        String sep = "  ·  ";
        float mainScale = 0.8f;
        int watchers = ClientExpeditionData.watchers();
        String eyeCount = watchers > 0 ? Integer.toString(watchers) : "";
        // eyePad adds the scaled second separator and count, plus the glyph width and a 2 pixel
        // gap. It is 0 when nobody watches.
        int eyePad = watchers > 0 ? Math.round((font.width(sep) + font.width(eyeCount)) * mainScale) + EYE + 2 : 0;
        // full is the total scaled width, used to centre the line. The band behind it extends 24
        // pixels past each end.
        int full = Math.round((font.width(day) + font.width(sep) + font.width(stateText)) * mainScale) + eyePad;
        HudDraw.fadedBand(graphics, centre - full / 2 - 24, y - 2, full + 48, 10, 0x000000, 0.50f, 0.60f);
        float x = centre - full / 2f;
        HudDraw.text(graphics, font, day, x, y, 0xFFF0C66F, mainScale);
        x += font.width(day) * mainScale;
        HudDraw.text(graphics, font, sep, x, y, 0xFF8A8478, mainScale);
        x += font.width(sep) * mainScale;
        HudDraw.text(graphics, font, stateText, x, y, 0xFF000000 | stateRgb, mainScale);
        if (watchers > 0) {
            x += font.width(stateText) * mainScale;
            HudDraw.text(graphics, font, sep, x, y, 0xFF8A8478, mainScale);
            x += font.width(sep) * mainScale;
            // The glyph is drawn unscaled at EYE pixels, one pixel higher to line up with the
            // scaled text.
            SoulGlyphs.draw(graphics, SoulGlyphs.Glyph.EYE, Math.round(x), y - 1, EYE, 0xAAA394, 1.0f);
            HudDraw.text(graphics, font, eyeCount, x + EYE + 2, y, 0xFFCFC7B6, mainScale);
        }

        // Warnings get their own pulsing band beneath the day line.
        Component warning = warning(minecraft, phase);
        if (warning != null) {
            // Alpha swings between 0.30 and 1.00, with a period of about 1131 ms (2π × 180).
            float alpha = 0.65f + 0.35f * (float) Math.sin(System.currentTimeMillis() / 180.0);
            String text = warning.getString();
            int width = Math.round(font.width(text) * 0.8f);
            // The warning band sits 9 pixels below the day line, under it.
            HudDraw.fadedBand(graphics, centre - width / 2 - 20, y + 9, width + 40, 10, 0x3A0A0A, 0.55f, 0.60f);
            HudDraw.centeredText(graphics, font, text, centre, y + 11,
                    AnimationUtil.withTextAlpha(0xE0705F, alpha), 0.8f);
        }
    }

    /** The run's ending on the same band the timer wore: verdict, then the return. */
    private static void outcomeLine(GuiGraphics graphics, Font font, int centre, int y) {
        boolean victory = ClientExpeditionData.isVictory();
        String verdict = Component.translatable(victory
                ? "expedition.soulleveling.outcome.victory"
                : "expedition.soulleveling.outcome.defeat").getString();
        String sep = "  ·  ";
        String back = Component.translatable("hud.soulleveling.returning",
                ClientExpeditionData.outcomeSeconds()).getString();
        float scale = 0.8f;
        // Measured and laid out the same way as the day line: scaled widths, centred, and advanced
        // piece by piece.
        int full = Math.round((font.width(verdict) + font.width(sep) + font.width(back)) * scale);
        HudDraw.fadedBand(graphics, centre - full / 2 - 24, y - 2, full + 48, 10,
                victory ? 0x2A2008 : 0x3A0A0A, 0.60f, 0.60f);
        float x = centre - full / 2f;
        HudDraw.text(graphics, font, verdict, x, y, victory ? 0xFFF0C66F : 0xFFE0705F, scale);
        x += font.width(verdict) * scale;
        HudDraw.text(graphics, font, sep, x, y, 0xFF8A8478, scale);
        x += font.width(sep) * scale;
        HudDraw.text(graphics, font, back, x, y, 0xFFE7DFD0, scale);
    }

    private static Component warning(Minecraft minecraft, ExpeditionPhase phase) {
        // Only one warning shows, in priority order: fallen, then outside the circle, then revives
        // left.
        if (ClientExpeditionData.isFallen()) {
            return Component.translatable("hud.soulleveling.fallen");
        }
        // The outside warning is skipped for spectators and during landing. An infinite distance
        // gets the text without a number, and a finite one is rounded up, so 0.2 reads 1.
        if (!minecraft.player.isSpectator() && !ClientExpeditionData.isLanding()) {
            double far = ClientExpeditionData.distanceOutside(minecraft);
            if (far > 0) {
                return Double.isFinite(far)
                        ? Component.translatable("hud.soulleveling.outside_distance", (int) Math.ceil(far))
                        : Component.translatable("hud.soulleveling.outside");
            }
        }
        // Revives show only during a boss fight and while at least one is left.
        if (phase.isBossFight() && ClientExpeditionData.revivesLeft() > 0) {
            return Component.translatable("hud.soulleveling.revives", ClientExpeditionData.revivesLeft());
        }
        return null;
    }

    private static int minimapReserve() {
        // Space is reserved only when the minimap is enabled, a layout exists and the corner is
        // top-right: the minimap size plus 10 pixels.
        return SoulClientConfig.MINIMAP_ENABLED.get() && ClientMapData.hasLayout()
                && SoulClientConfig.MINIMAP_CORNER.get() == SoulClientConfig.MinimapCorner.TOP_RIGHT
                ? SoulClientConfig.MINIMAP_SIZE.get() + 10 : 0;
    }

    private static double sq(double value) {
        return value * value;
    }
}
