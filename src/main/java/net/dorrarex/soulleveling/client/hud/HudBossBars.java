package net.dorrarex.soulleveling.client.hud;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;

/** Stacked boss bars docked at the bottom of the screen, above the hotbar. */
final class HudBossBars {

    private static final int HEIGHT = 5;
    private static final int STEP = 22;
    /** State per boss bar. Chips are keyed by id so overlapping bars don't share drains. */
    private static final Map<UUID, HudDraw.Chip> CHIPS = new HashMap<>();
    private static int index;

    private HudBossBars() {
    }

    /** Resets the stacking cursor; call once per frame before drawing bars. */
    static void beginFrame() {
        // Without this, each frame would push bars further up the screen.
        index = 0;
    }

    /**
     * Draws one boss bar in the next stack slot.
     */
    static void draw(GuiGraphics graphics, LerpingBossEvent boss) {
        Font font = Minecraft.getInstance().font;
        // The bar is half the GUI width, capped at 300, and centered.
        int width = Math.min(300, graphics.guiWidth() / 2);
        int x = (graphics.guiWidth() - width) / 2;
        // Each extra bar sits 22 px higher: the first at 34 px above the bottom, the second at 56.
        int y = graphics.guiHeight() - 34 - index * STEP;
        index++;
        float progress = boss.getProgress();

        // Chips persist across frames so the drain trail can lag behind the true progress; entries
        // stay until reset.
        HudDraw.Chip chip = CHIPS.computeIfAbsent(boss.getId(), id -> new HudDraw.Chip());
        HudDraw.fadedBand(graphics, x - 30, y - 12, width + 60, 20, 0, 0.40f, 0.7f);
        graphics.drawString(font, boss.getName(), x, y - 10, 0xFFE7DFD0, true);
        HudDraw.gauge(graphics, x, y, width, HEIGHT,
                progress, chip.update(progress), 0xA8201A, 1f);
    }

    static void reset() {
        CHIPS.clear();
        index = 0;
    }

}
