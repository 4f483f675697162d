/*
 * Draws the watch-mode banner at (ox, y): an eye glyph with a heading, a line naming the viewed
 * entity, and a line of key hints. It returns the banner's right edge and bottom as an Area so
 * HudStatus can stack the party rows below it. The followed member's place in the party is found
 * by scanning the party list for the viewer's UUID.
 */
package net.dorrarex.soulleveling.client.hud;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.client.map.ClientMapData;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;

/**
 * The spectator banner: whose eyes the run is seeing through, their place in
 * the party, and the keys that switch the view.
 */
final class HudWatch {
    /**
     * Size of the eye glyph; it also sets the banner height, since the bottom is y + EYE * 2 + 10
     * = y + 30.
     */
    private static final int EYE = 10;

    /**
     * @param right column right edge
     * @param bottom column bottom edge
     */
    record Area(int right, int bottom) {
    }

    private HudWatch() {
    }

    static Area render(GuiGraphics graphics, Minecraft minecraft, int ox, int y) {
        Font font = minecraft.font;
        Entity viewer = ClientExpeditionData.viewer(minecraft);
        List<MapStatePayload.Member> party = ClientMapData.state().party();
        // The slot stays -1 when the viewer is not in the party; the loop doesn't break, so a
        // repeated UUID resolves to its last index.
        int slot = -1;
        for (int i = 0; i < party.size(); i++) {
            if (party.get(i).id().equals(viewer.getUUID())) {
                slot = i;
            }
        }
        String heading = Component.translatable("hud.soulleveling.watch.title")
                .getString().toUpperCase(Locale.ROOT);
        SoulGlyphs.draw(graphics, SoulGlyphs.Glyph.EYE, ox, y, EYE, 0xE2BC70, 1f);
        HudDraw.text(graphics, font, heading, ox + EYE + 3, y + 1.5f,
                0xFFF0C66F, .8f);
        // The local player as viewer means the free camera; a party member is shown with a 1-based
        // position out of the party size; any other entity falls back to its own name.
        Component who = viewer == minecraft.player
                ? Component.translatable("hud.soulleveling.watch.free")
                : slot >= 0
                        ? Component.translatable("hud.soulleveling.watch.following",
                                party.get(slot).name(), slot + 1, party.size())
                        : viewer.getName();
        String target = who.getString();
        HudDraw.text(graphics, font, target, ox, y + 13, 0xFFE7DFD0, .8f);
        String hints = Component.translatable("hud.soulleveling.watch.hints",
                SoulKeys.WATCH_PREV.getTranslatedKeyMessage(),
                SoulKeys.WATCH_NEXT.getTranslatedKeyMessage(),
                SoulKeys.WATCH_FREE.getTranslatedKeyMessage(),
                SoulKeys.WATCH_STOP.getTranslatedKeyMessage()).getString();
        HudDraw.text(graphics, font, hints, ox, y + 23, 0xFF8A8478, .6f);
        // The width is the widest of the three lines, each measured at the scale it is drawn at.
        int width = Math.max(EYE + 3 + Math.round(font.width(heading) * .8f),
                Math.max(Math.round(font.width(target) * .8f),
                        Math.round(font.width(hints) * .6f)));
        // y + 30 clears the hints line drawn at y + 23 at 0.6 scale.
        return new Area(ox + width, y + EYE * 2 + 10);
    }
}
