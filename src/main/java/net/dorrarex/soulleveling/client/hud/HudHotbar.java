package net.dorrarex.soulleveling.client.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;

/**
 * The hotbar — the selection slots drawn with each slot's frame carrying that item's
 * rim colour, a bracket around the active slot, small slot numbers, and a fade once
 * the selection has settled.
 */
final class HudHotbar {

    private static final int SLOT = 18;
    private static final long SHOWN = 1800;
    private static final long FADE = 450;

    private static int lastSelected = -1;
    /**
     * A far-past start time makes the fade read as finished, so the hotbar stays hidden until the
     * selection first changes; half of Long.MIN_VALUE keeps now - changedAt from overflowing.
     */
    private static long changedAt = -4611686018427387904L;

    private HudHotbar() {}

    static void render(GuiGraphics g, Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player.isSpectator()) {
            return;
        }
        Inventory inventory = player.getInventory();

        long now = System.currentTimeMillis();
        if (inventory.selected != lastSelected) {
            // The first seen selection only records the slot, so joining a world does not flash
            // the hotbar.
            if (lastSelected >= 0) {
                changedAt = now; // not the initial sync
            }
            lastSelected = inventory.selected;
        }
        float alpha = HudMath.fadeAfter(now - changedAt, SHOWN, FADE);
        if (alpha <= 0.0F) {
            return;
        }

        int count = Inventory.getSelectionSize();
        int stride = SLOT + 1;
        int width = count * stride - 1;
        int x = (g.guiWidth() - width) / 2;
        // As the strip fades out it also slides down by up to 6 pixels.
        int y = g.guiHeight() - SLOT - 4 + Math.round((1.0F - AnimationUtil.easeOutCubic(alpha)) * 6);

        // A faint tray so the strip reads over open sky and snow alike.
        HudDraw.fadedBand(g, x - 20, y - 2, width + 40, SLOT + 4, 0, 0.50F * alpha, 0.70F);

        for (int slot = 0; slot < count; slot++) {
            int sx = x + slot * stride;
            boolean active = slot == inventory.selected;
            HudDraw.slot(g, sx, y, SLOT, active ? 0x00FFE09A
                    : HudDraw.rim(inventory.getItem(slot)), alpha);
            if (active) {
                SoulDraw.frame(g, sx - 1, y - 1, SLOT + 2, SLOT + 2,
                        AnimationUtil.withAlpha(0x00E2BC70, 0.60F * alpha));
            }
            // Items are skipped once the strip is mostly faded, since item rendering ignores
            // alpha.
            if (alpha > 0.35F) {
                HudDraw.item(g, mc.font, inventory.getItem(slot), sx, y, SLOT);
            }
            // Slot numbers: small and tucked into the corner, brighter on the active slot.
            HudDraw.text(g, mc.font, Integer.toString(slot + 1), sx + 1.5f, y + 1.5f,
                    AnimationUtil.withTextAlpha(active ? 0x00FFE09A : 0x00AAA394, alpha), 0.5f);
        }
    }

    static void reset() {
        lastSelected = -1;
        // Restores the start-up state so the next first selection does not show the strip.
        changedAt = -4611686018427387904L;
    }
}
