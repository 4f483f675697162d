// Stand-in for Minecraft's BossHealthOverlay (not available here): the client's boss bars, kept by id from the server's bars, drawn as their names under NeoForge's BossEventProgress event.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

public class BossHealthOverlay {
    private final Minecraft minecraft;
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Takes the bars the server shows this player now (what its boss event packets carry): added, updated, removed. */
    public void update(Collection<? extends BossEvent> shown) {
        events.keySet().removeIf(id -> shown.stream().noneMatch(bar -> bar.getId().equals(id)));
        for (BossEvent bar : shown) {
            // Overlay style and flags are fixed here; real bars take them from the server.
            LerpingBossEvent event = events.computeIfAbsent(bar.getId(), id -> new LerpingBossEvent(id, bar.getName(),
                    bar.getProgress(), bar.getColor(), BossEvent.BossBarOverlay.PROGRESS, false, false, false));
            event.setName(bar.getName());
            event.setProgress(bar.getProgress());
        }
    }

    /** Each bar from the top centre down: BossEventProgress may take its drawing over; otherwise its name is drawn. */
    public void render(GuiGraphics graphics) {
        int width = graphics.guiWidth();
        int y = 12;
        for (LerpingBossEvent event : events.values()) {
            int x = width / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress progress = NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.BossEventProgress(
                    minecraft.getWindow(), graphics, minecraft.getDeltaTracker(), event, x, y, 10 + minecraft.font.lineHeight));
            if (!progress.isCanceled()) {
                // Only the name is drawn here; the real overlay also draws the bar.
                graphics.drawString(minecraft.font, event.getName(), width / 2 - minecraft.font.width(event.getName()) / 2, y - 9, 0xFFFFFF);
            }
            y += progress.getIncrement();
            if (y >= graphics.guiHeight() / 3) break;
        }
    }

    public void reset() {
        events.clear();
    }
}
