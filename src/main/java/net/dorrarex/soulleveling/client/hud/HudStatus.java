/*
 * Draws the top-left status column of the expedition HUD and returns its right edge so the caller
 * can place the next element beside it. In watch mode the top of the column goes to HudWatch, and
 * only the party rows are stacked below the area it reports. Otherwise the column runs top to
 * bottom: the level emblem, then health, optional mana and air gauges, then the effect and
 * blessing grids, and finally the party rows. Each step takes the running y from the step before
 * it. Chip objects for the player's health and mana, and one per ally UUID, live in static fields
 * across frames; reset clears them all.
 */
package net.dorrarex.soulleveling.client.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.ClientSoulData;
import net.dorrarex.soulleveling.client.hero.ClientHeroData;
import net.dorrarex.soulleveling.client.knockdown.ClientKnockdowns;
import net.dorrarex.soulleveling.client.loot.ClientPerks;
import net.dorrarex.soulleveling.client.loot.PerkIcons;
import net.dorrarex.soulleveling.client.map.ClientMapData;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulPalette;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.network.s2c.HeroSyncPayload;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;

/**
 * Top-left group: level emblem, health and mana bars, the effect and
 * blessing rows below them, and the party strip beneath.
 */
final class HudStatus {
    // HUD elements
    private static final int EMBLEM = 11;
    /**
     * Gauge heights in pixels; EMBLEM above is the emblem's half-size, used both as the diamond
     * size and as the offset from the anchor to its centre.
     */
    private static final int HP_HEIGHT = 5;
    private static final int MANA_HEIGHT = 3;
    /**
     * Side of the square slot shared by effect icons, blessing glyphs and ally heads; the content
     * inside is drawn at EFFECT - 2, inset by one pixel.
     */
    private static final int EFFECT = 12;
    /**
     * Fixed width in pixels of every ally's health or revive sliver.
     */
    private static final int ALLY_BAR = 72;

    // HUD colours
    private static final int POISON = 0x5E9E3A;
    /**
     * Wither and poison replace the normal health colour, and wither is checked first.
     */
    private static final int WITHER = 0x3B3530;
    /**
     * Absorption is drawn as a 2-pixel strip over the top of the health bar, at alpha 0xE0.
     */
    private static final int ABSORPTION = 0xF0C040;
    /**
     * Colour of the revive gauge for downed allies, blended up to 30% toward white as the shared
     * pulse rises.
     */
    private static final int DOWNED = 0x9A6BE0;

    /**
     * These chips persist between frames; each frame's update call takes the current fraction, and
     * its result is passed to the gauge as the second value.
     */
    private static final HudDraw.Chip HEALTH_CHIP = new HudDraw.Chip();
    private static final HudDraw.Chip MANA_CHIP = new HudDraw.Chip();
    /**
     * Keyed by party member UUID and filled lazily; entries are dropped only by reset, so a member
     * who leaves keeps a chip until then.
     */
    private static final Map<UUID, HudDraw.Chip> ALLY_CHIPS = new HashMap<>();

    private HudStatus() {
    }

    /**
     * @return the right edge of the group (so the heading can avoid it)
     */
    static int render(GuiGraphics graphics, Minecraft minecraft, float partial) {
        // The player is dereferenced without a null check; RunHud.render only calls this after
        // isActive has confirmed minecraft.player is present.
        LocalPlayer player = minecraft.player;
        Font font = minecraft.font;
        int ox = SoulClientConfig.HUD_X.get();
        int oy = SoulClientConfig.HUD_Y.get();
        // In watch mode the banner replaces the emblem and bars; the party rows go 4 pixels below
        // the banner, and the banner's right edge is returned.
        if (ClientExpeditionData.isWatching()) {
            HudWatch.Area area = HudWatch.render(graphics, minecraft, ox, oy);
            allies(graphics, minecraft, ox, area.bottom() + 4, partial);
            return area.right();
        }
        // A spectator gets only the emblem and the party rows; the gauges, effects and blessings
        // are skipped.
        boolean alive = !player.isSpectator();
        // The hero colour is masked to RGB so the blend in emblem works on colour alone; with no
        // hero the ring uses plain gold.
        int accent = ClientHeroData.hasHero() ? ClientHeroData.hero().color() & 0xFFFFFF
                : SoulPalette.GOLD;
        // 30% of the GUI width, clamped to 80..190: a 480-wide GUI gives 144, while 854 gives 256
        // and is capped at 190.
        int barWidth = Math.max(80, Math.min(190, graphics.guiWidth() * 3 / 10));

        emblem(graphics, font, ox + EMBLEM, oy + EMBLEM, ClientSoulData.getLevel(), accent);
        // The emblem spans 2 * EMBLEM = 22 pixels from ox, so the bars start after a 5-pixel gap,
        // at ox + 27.
        int barX = ox + EMBLEM * 2 + 5;
        int rightEdge = barX;
        int barY = oy + 3;
        if (alive) {
            // Max health is floored at 1 so the division below cannot be by zero, and health is
            // capped at max so the fraction never exceeds 1.
            float maxHp = Math.max(1, player.getMaxHealth());
            float hp = Math.min(player.getHealth(), maxHp);
            int hpWidth = HudMath.gaugeWidth(maxHp, 40, 3.5, 70, barWidth);
            float fraction = hp / maxHp;
            // Wither wins over poison when both are active.
            int hpColour = player.hasEffect(MobEffects.WITHER) ? WITHER
                    : player.hasEffect(MobEffects.POISON) ? POISON : HudDraw.HEALTH;
            HudDraw.gauge(graphics, barX, barY, hpWidth, HP_HEIGHT,
                    fraction, HEALTH_CHIP.update(fraction), hpColour, 1f);
            float absorption = player.getAbsorptionAmount();
            if (absorption > 0) {
                // The strip width is proportional to absorption over max health, capped at the
                // full bar: 10 absorption on 20 max over a 100-pixel bar gives 50.
                int abWidth = Math.round(hpWidth * Math.min(1f, absorption / maxHp));
                graphics.fill(barX, barY, barX + abWidth, barY + 2,
                        0xE0000000 | ABSORPTION);
            }
            // Health is rounded up, so a player at 0.4 health reads 1 rather than 0.
            String hpText = Math.round(Math.ceil(hp)) + " / " + Math.round(maxHp);
            HudDraw.text(graphics, font, hpText, barX + hpWidth + 5, barY - .5f,
                    0xFFE7DFD0, .7f);
            // The label is drawn at 0.7 scale, so only 70% of its font width counts toward the
            // right edge.
            rightEdge = Math.max(rightEdge, barX + hpWidth + 5 + Math.round(font.width(hpText) * .7f));
            barY += HP_HEIGHT + 4;

            // Mana is drawn only for a hero with positive maxMana, which also keeps the division
            // below nonzero.
            if (ClientHeroData.hasHero() && ClientHeroData.hero().maxMana() > 0) {
                HeroSyncPayload hero = ClientHeroData.hero();
                float mana = ClientHeroData.shownMana(partial) / hero.maxMana();
                int manaWidth = HudMath.gaugeWidth(hero.maxMana(), 30, .8, 50, barWidth);
                HudDraw.gauge(graphics, barX, barY, manaWidth, MANA_HEIGHT,
                        mana, MANA_CHIP.update(mana), HudDraw.MANA, 1f);
                rightEdge = Math.max(rightEdge, barX + manaWidth);
                barY += MANA_HEIGHT + 4;
            }
            // The air gauge appears only while air is below maximum; air can drop below zero while
            // drowning, so it is clamped at 0.
            if (player.getAirSupply() < player.getMaxAirSupply()) {
                float air = Math.max(0, player.getAirSupply()) / (float) Math.max(1, player.getMaxAirSupply());
                HudDraw.gauge(graphics, barX, barY, 60, 2, air, air, HudDraw.AIR, 1f);
                barY += 6;
            }
        }
        // effects and blessings
        barY = Math.max(barY, oy + EMBLEM * 2 + 4);
        if (alive) {
            // Each grid returns the y just below its last row, or the same y if it drew nothing.
            barY = effects(graphics, minecraft, ox, barY);
            barY = blessings(graphics, minecraft, ox, barY);
        }
        allies(graphics, minecraft, ox, barY + 2, partial);
        return rightEdge;
    }

    /** The soul emblem: a diamond ringed in the crest tint, holding the level. */
    private static void emblem(GuiGraphics graphics, Font font, int cx, int cy, int level, int accent) {
        SoulDraw.diamond(graphics, cx, cy, EMBLEM, 0xE0000000);
        SoulDraw.diamond(graphics, cx, cy, EMBLEM - 1,
                0xFF000000 | SoulPalette.blend(SoulPalette.GOLD, accent, .35f));
        SoulDraw.diamond(graphics, cx, cy, EMBLEM - 3, 0xF0100E0B);
        String text = Integer.toString(level);
        // Levels of three or more digits shrink to 0.7 scale to fit inside the diamond; the y
        // offset centres the scaled line height.
        float scale = text.length() > 2 ? .7f : 1f;
        HudDraw.centeredText(graphics, font, text, cx + .5f,
                cy - font.lineHeight * scale / 2 + .5f, 0xFFF0C66F, scale);
    }

    /** Active effects: vanilla icon, countdown and amplifier. */
    private static int effects(GuiGraphics graphics, Minecraft minecraft, int ox, int y) {
        // Only effects whose showIcon is true are listed.
        List<MobEffectInstance> all = new ArrayList<>();
        for (MobEffectInstance effect : minecraft.player.getActiveEffects()) {
            if (effect.showIcon()) {
                all.add(effect);
            }
        }
        if (all.isEmpty()) {
            return y;
        }
        // The key is "not beneficial", and false sorts before true, so helpful effects come first;
        // ties are ordered by description id so slots don't reshuffle between frames.
        all.sort(Comparator.<MobEffectInstance, Boolean>comparing(instance -> !instance.getEffect().value().isBeneficial())
                .thenComparing(instance -> instance.getEffect().value().getDescriptionId()));
        int perRow = 10;
        int slot = ox;
        int row = y;
        int count = 0;
        for (MobEffectInstance instance : all) {
            boolean good = instance.getEffect().value().isBeneficial();
            float alpha = 1f;
            // Under 200 ticks the icon pulses: the sine of duration * π / 10 repeats every 20
            // ticks, keeping alpha between 0.45 and 1.
            if (!instance.isInfiniteDuration() && instance.getDuration() < 200) {
                alpha = .45f + .55f * Math.abs((float) Math.sin(instance.getDuration() * Math.PI / 10));
            }
            HudDraw.slot(graphics, slot, row, EFFECT, good ? 0x6F8F4E : 0x9A3B32, 1f);
            TextureAtlasSprite sprite = minecraft.getMobEffectTextures().get(instance.getEffect());
            // The tint applies to the blit and must be reset to white afterwards, or every later
            // draw would be faded.
            graphics.setColor(1f, 1f, 1f, alpha);
            graphics.blit(slot + 1, row + 1, 0, EFFECT - 2, EFFECT - 2, sprite);
            graphics.setColor(1f, 1f, 1f, 1f);
            if (!instance.isInfiniteDuration()) {
                HudDraw.centeredText(graphics, minecraft.font, HudMath.effectTime(instance.getDuration()),
                        slot + EFFECT / 2f, row + EFFECT + 1, 0xFFCFC7B6, .5f);
            }
            // Amplifier 0 is level I, so the badge appears from level II and shows amplifier + 1.
            if (instance.getAmplifier() > 0) {
                HudDraw.text(graphics, minecraft.font, Integer.toString(instance.getAmplifier() + 1),
                        slot + EFFECT - 3, row, 0xFFFFE09A, .5f);
            }
            count++;
            // Rows wrap after every perRow slots; the 19-pixel row step leaves room for the
            // countdown under each slot.
            if (count % perRow == 0) {
                slot = ox;
                row += EFFECT + 7;
            } else {
                slot += EFFECT + 3;
            }
        }
        // A partly filled last row still needs its height added; with 12 effects, row is y + 19
        // and 12 % 10 = 2, so this returns y + 38.
        return row + (count % perRow == 0 ? 0 : EFFECT + 7);
    }

    /** The blessings currently granted, one glyph each with the running total. */
    private static int blessings(GuiGraphics graphics, Minecraft minecraft, int ox, int y) {
        List<ClientPerks.Entry> entries = ClientPerks.entries();
        if (entries.isEmpty()) {
            return y;
        }
        // Eight glyphs per row, stepped EFFECT + 6 = 18 pixels apart, wider than the effect grid
        // to fit each total label.
        int perRow = 8;
        int slot = ox;
        int row = y;
        int count = 0;
        for (ClientPerks.Entry entry : entries) {
            HudDraw.slot(graphics, slot, row, EFFECT, entry.rarity().color(), 1f);
            PerkIcons.draw(graphics, entry.perk(), slot + 1, row + 1, EFFECT - 2, 1f);
            // The label is the perk-formatted total, tinted with the rarity colour with its alpha
            // forced opaque.
            HudDraw.centeredText(graphics, minecraft.font,
                    "+" + entry.perk().format(entry.total()),
                    slot + EFFECT / 2f, row + EFFECT + 1,
                    0xFF000000 | entry.rarity().color(), .5f);
            count++;
            if (count % perRow == 0) {
                slot = ox;
                row += EFFECT + 7;
            } else {
                slot += EFFECT + 6;
            }
        }
        return row + (count % perRow == 0 ? 0 : EFFECT + 7);
    }

    /** Expedition party rows: a head, a name and a health sliver each. */
    private static void allies(GuiGraphics graphics, Minecraft minecraft, int ox, int y,
                               float partial) {
        // The local player is skipped; in watch mode the viewed member's row is tinted gold
        // instead.
        UUID own = minecraft.player.getUUID();
        UUID watched = ClientExpeditionData.isWatching()
                ? ClientExpeditionData.viewer(minecraft).getUUID() : null;
        Font font = minecraft.font;
        int row = y;
        // One pulse from the wall clock, ranging 0..1, is shared by every downed row drawn this
        // frame.
        float urgency = .5f + .5f * (float) Math.sin(System.currentTimeMillis() / 160.0);
        for (MapStatePayload.Member member : ClientMapData.state().party()) {
            if (member.id().equals(own)) {
                continue;
            }
            // A loaded entity supplies live health and knockdown state; an unloaded member falls
            // back to the health sent in the map payload and has no knockdown state.
            Player entity = minecraft.level == null ? null
                    : minecraft.level.getPlayerByUUID(member.id());
            ClientKnockdowns.State down = entity == null ? null
                    : ClientKnockdowns.get(entity.getId());
            // The map payload's downed flag or a local knockdown both count as downed, and downed
            // takes precedence over fallen.
            boolean wounded = member.downed() || down != null;
            boolean lost = member.fallen() && !wounded;
            float hp = entity != null ? entity.getHealth() : member.health();
            float maxHp = Math.max(1, entity != null ? entity.getMaxHealth() : member.maxHealth());
            // A fallen member shows an empty bar.
            float fraction = lost ? 0 : Math.min(1, hp / maxHp);
            PlayerInfo info = minecraft.getConnection() == null
                    ? null : minecraft.getConnection().getPlayerInfo(member.id());
            // The skin comes from the connection's player info when available, otherwise the
            // default skin for that UUID.
            PlayerSkin skin = info != null ? info.getSkin()
                    : DefaultPlayerSkin.get(member.id());
            graphics.fill(ox, row, ox + EFFECT, row + EFFECT, 0xFF000000 | (lost ? 0x3A3630 : member.color()));
            PlayerFaceRenderer.draw(graphics, skin, ox + 1, row + 1, EFFECT - 2);
            if (lost) {
                // Fallen members get their face darkened by a 0x99 (about 60%) black overlay.
                graphics.fill(ox + 1, row + 1, ox + EFFECT - 1, row + EFFECT - 1, 0x99000000);
            }
            // Tint priority: fallen grey, then downed pulsing violet, then watched gold, then the
            // default pale text.
            int tint = lost ? 0xFF706B62 : wounded ? AnimationUtil.withTextAlpha(0xE0A0FF, .6f + .4f * urgency)
                    : member.id().equals(watched) ? 0xFFF0C66F : 0xFFE7DFD0;
            String label = member.name()
                    + (wounded ? " · " + Component.translatable("hud.soulleveling.ally.downed").getString()
                                : lost ? " · " + Component.translatable("hud.soulleveling.ally.fallen").getString() : "");
            HudDraw.text(graphics, font, label, ox + EFFECT + 3, row, tint, .7f);
            // The chip is created even for downed rows but updated only on the health branch, so
            // it resumes from its last value once the member is back up.
            HudDraw.Chip chip = ALLY_CHIPS.computeIfAbsent(member.id(), id -> new HudDraw.Chip());
            if (wounded) {
                // Revive progress comes from the knockdown state; a member marked downed only by
                // the payload shows an empty revive bar.
                float revive = down != null ? down.progress(partial) : 0;
                HudDraw.gauge(graphics, ox + EFFECT + 3, row + 8, ALLY_BAR, 2,
                        revive, revive, SoulPalette.blend(DOWNED, 0xFFFFFF, .3f * urgency), 1f);
            } else {
                HudDraw.gauge(graphics, ox + EFFECT + 3, row + 8, ALLY_BAR, 2,
                        fraction, chip.update(fraction), HudDraw.HEALTH, lost ? .5f : 1f);
            }
            // Each party row takes EFFECT + 4 = 16 pixels.
            row += EFFECT + 4;
        }
    }

    /** Drops the cached chip animations. */
    static void reset() {
        // After this, the next frame's gauges start their chips afresh.
        HEALTH_CHIP.reset();
        MANA_CHIP.reset();
        ALLY_CHIPS.clear();
    }
}
