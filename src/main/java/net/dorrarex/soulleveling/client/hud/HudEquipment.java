package net.dorrarex.soulleveling.client.hud;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.client.hero.ClientFlaskData;
import net.dorrarex.soulleveling.client.hero.ClientHeroData;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulPalette;
import net.dorrarex.soulleveling.network.s2c.FlaskSyncPayload;
import net.dorrarex.soulleveling.network.s2c.HeroSyncPayload;

/**
 * The equipment cluster — bottom-left: offhand and main hand to either side of a
 * small diamond, the skill above the diamond, the flask below it and the radial
 * ultimate below the main hand.
 */
final class HudEquipment {

    private static final int SLOT = 22;
    private static final int GAP = 2;
    private static final int MARGIN = 8;
    /** Flask theme colour. */
    private static final int FLASK = 0x00C8102E;
    static final int HEIGHT = 78;

    /** One potion icon, built on first use and reused. */
    private static ItemStack flaskIcon;

    private HudEquipment() {}

    static void render(GuiGraphics g, Minecraft mc, float partialTick) {
        LocalPlayer player = mc.player;
        // Spectators carry no hands, skill or flask, so nothing in the cluster is drawn.
        if (player.isSpectator()) {
            return;
        }
        Font font = mc.font;

        // Three columns — offhand, diamond, main hand — and three rows: skill, hands, flask.
        int[] col = {MARGIN, MARGIN + SLOT + GAP, MARGIN + 2 * (SLOT + GAP)};
        // Bottom edge of the cluster sits MARGIN above the screen bottom; each row above steps up
        // by SLOT + GAP (24), so rows sit at baseY - 48, baseY - 24 and baseY.
        int baseY = g.guiHeight() - MARGIN - SLOT;
        int[] row = {baseY - (SLOT + GAP) * 2, baseY - (SLOT + GAP), baseY};

        boolean hero = ClientHeroData.hasHero();
        // The top byte of the hero colour is masked off so later code can add its own alpha;
        // without a hero the default gold is used.
        int theme = hero ? ClientHeroData.hero().color() & 0x00FFFFFF : SoulPalette.GOLD;

        // A diamond at the centre of the cluster, tinted towards the hero's colour.
        int hx = col[1] + SLOT / 2;
        int hy = row[1] + SLOT / 2;
        SoulDraw.diamond(g, hx, hy, 5, 0xB0000000);
        SoulDraw.diamond(g, hx, hy, 4, 0xFF000000 | SoulPalette.blend(SoulPalette.GOLD, theme, 0.40F));
        SoulDraw.diamond(g, hx, hy, 2, 0xFF14110D);

        hand(g, font, player.getOffhandItem(), col[0], row[1], -1);
        // The hotbar index is zero-based and is shown as 1 to 9; the offhand passes -1 so it gets
        // no number.
        hand(g, font, player.getMainHandItem(), col[2], row[1], player.getInventory().selected + 1);

        if (ClientFlaskData.hasFlask()) {
            flask(g, font, col[1], row[2], partialTick);
        }

        if (hero) {
            HeroSyncPayload data = ClientHeroData.hero();
            skill(g, font, data, theme, col[1], row[0]);
            // Centred on the main-hand column, in the bottom row.
            float cx = col[2] + SLOT / 2.0F;
            ultimate(g, font, data, theme, cx, row[2] + SLOT / 2.0F);
        }
    }

    /** A carried stack in its own slot, numbered when it is the active selection. */
    private static void hand(GuiGraphics g, Font font, ItemStack stack, int x, int y,
                             int hotbarNumber) {
        HudDraw.slot(g, x, y, SLOT, HudDraw.rim(stack), 1.0F);
        HudDraw.item(g, font, stack, x, y, SLOT);
        // Only a positive number is drawn, which is how the offhand opts out.
        if (hotbarNumber > 0) {
            g.pose().pushPose();
            // Lifted to z 300 so the number draws above the item icon and its decorations.
            g.pose().translate(0, 0, 300);
            HudDraw.text(g, font, Integer.toString(hotbarNumber), x + 2, y + 2, 0xFFAAA394, 0.5f);
            g.pose().popPose();
        }
    }

    /**
     * The flask — its charge count sits on the icon itself: a dim wash when dry, and a
     * tinted level that drains down while the local player is drinking from it.
     */
    private static void flask(GuiGraphics g, Font font, int x, int y, float partialTick) {
        FlaskSyncPayload data = ClientFlaskData.flask();
        // Zero or fewer charges counts as dry, which dims the rim, washes the icon and turns the
        // count red.
        boolean dry = data.charges() <= 0;
        HudDraw.slot(g, x, y, SLOT, SoulPalette.blend(FLASK, HudDraw.RIM, dry ? 0.80F : 0.35F), 1.0F);
        HudDraw.item(g, font, flaskIcon(), x, y, SLOT);

        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        if (dry) {
            g.fill(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, 0xA0000000);
        }
        // The drink animation: the darkened part of the icon grows as the drink proceeds.
        float drink = ClientFlaskData.ownDrinkProgress(partialTick);
        // A negative progress means the local player is not drinking, so no drain overlay is
        // drawn.
        if (drink >= 0.0F) {
            // With SLOT 22 the inner height is 20; at progress 0.25 the top 15 pixels are darkened
            // and the bottom 5 stay tinted.
            int drunk = Math.round((SLOT - 2) * (1.0F - drink));
            g.fill(x + 1, y + 1, x + SLOT - 1, y + 1 + drunk, 0x90000000);
            g.fill(x + 1, y + 1 + drunk, x + SLOT - 1, y + SLOT - 1, AnimationUtil.withAlpha(FLASK, 0.3F));
        }
        String count = Integer.toString(data.charges());
        g.drawString(font, count, x + 2, y + SLOT - 9, dry ? 0xFFFF5A4E : 0xFFFFFFFF, true);
        g.pose().popPose();
        HudDraw.key(g, font, SoulKeys.FLASK.getTranslatedKeyMessage(), x, y, SLOT);
    }

    /** The class skill — its icon, a cooldown wash with the seconds left, its key. */
    private static void skill(GuiGraphics g, Font font, HeroSyncPayload data, int theme,
                              int x, int y) {
        HudDraw.slot(g, x, y, SLOT, SoulPalette.blend(theme, HudDraw.RIM, 0.45F), 1.0F);
        HudDraw.item(g, font, data.skillIcon(), x, y, SLOT);
        // Both values must be positive; a zero maximum would divide by zero.
        if (data.skillCooldown() > 0 && data.skillCooldownMax() > 0) {
            float left = AnimationUtil.clamp01(data.skillCooldown() / (float) data.skillCooldownMax());
            // The wash covers the bottom share of the slot equal to the cooldown left, e.g. half
            // the cooldown left hides 10 of 20 pixels.
            int hidden = Math.round((SLOT - 2) * left);
            g.pose().pushPose();
            g.pose().translate(0, 0, 200);
            g.fill(x + 1, y + 1 + (SLOT - 2 - hidden), x + SLOT - 1, y + SLOT - 1, 0xB0000000);
            // Ticks are rounded up to whole seconds, so 1 tick left shows 1 and 20 ticks show 1,
            // but 21 show 2.
            String secs = Integer.toString((data.skillCooldown() + 19) / 20);
            g.drawString(font, secs, x + (SLOT - font.width(secs)) / 2, y + 7, 0xFFFFFFFF, true);
            g.pose().popPose();
        }
        HudDraw.key(g, font, SoulKeys.SKILL.getTranslatedKeyMessage(), x, y, SLOT);
    }

    /**
     * The ultimate — a radial charge gauge around its icon. When ready the arc turns
     * warm-white and a pulsing glow surrounds it; otherwise the icon is dimmed.
     */
    private static void ultimate(GuiGraphics g, Font font, HeroSyncPayload data, int theme,
                                 float cx, float cy) {
        // A zero or negative maximum gives an empty gauge instead of dividing by zero.
        float progress = data.chargeMax() <= 0.0F ? 0.0F
                : AnimationUtil.clamp01(data.charge() / data.chargeMax());
        boolean ready = progress >= 1.0F;
        float outer = 11.0F;
        float inner = outer - 3.0F;

        if (ready) {
            // The glow ring sits just outside the gauge and pulses with a period of about 1.13
            // seconds (2π × 180 ms).
            float pulse = 0.5F + 0.5F * (float) Math.sin(System.currentTimeMillis() / 180.0);
            HudDraw.arc(g, cx, cy, outer, outer + 2.5F, 1.0F,
                    AnimationUtil.withAlpha(0x00FFE09A, 0.25F + 0.45F * pulse));
        }
        HudDraw.disc(g, cx, cy, outer, 0xC80E0D0B);
        HudDraw.arc(g, cx, cy, inner, outer, 1.0F, 0xFF1E1A16);
        HudDraw.arc(g, cx, cy, inner, outer, progress,
                0xFF000000 | (ready ? 0x00FFE09A
                        : SoulPalette.blend(theme, 0xFFFFFF, 0.15F)));

        ItemStack icon = data.ultimateIcon();
        if (!icon.isEmpty()) {
            float scale = 0.75F;
            g.pose().pushPose();
            // Item icons are 16 pixels, so at scale 0.75 the 12-pixel icon is shifted by 6 to
            // centre on (cx, cy).
            g.pose().translate(cx - 8.0F * scale, cy - 8.0F * scale, 0);
            g.pose().scale(scale, scale, 1.0F);
            g.renderItem(icon, 0, 0);
            g.pose().popPose();
        }
        // Dim the icon inside the ring while the ultimate is still charging.
        if (!ready) {
            g.pose().pushPose();
            // Raised to z 200 so the dimming disc covers the item drawn just before it.
            g.pose().translate(0, 0, 200);
            HudDraw.disc(g, cx, cy, inner, 0x70000000);
            g.pose().popPose();
        }
        int left = Math.round(cx - outer);
        int top = Math.round(cy - outer);
        HudDraw.key(g, font, SoulKeys.ULTIMATE.getTranslatedKeyMessage(), left + 2, top + 1, SLOT);
    }

    private static ItemStack flaskIcon() {
        // Built once and cached, so the stack is not rebuilt every frame.
        if (flaskIcon == null) {
            // No potion, only a custom colour, so the icon is tinted in the flask's theme.
            flaskIcon = new ItemStack(Items.POTION);
            flaskIcon.set(DataComponents.POTION_CONTENTS,
                    new PotionContents(Optional.empty(), Optional.of(FLASK), List.of()));
        }
        return flaskIcon;
    }
}
