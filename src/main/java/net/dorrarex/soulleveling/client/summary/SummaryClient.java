/*
 * Keeps the latest run summary received from the network and opens it on a later client tick, once
 * no screen or overlay is showing and a living player exists. install must run first to hook the
 * payload handler and the tick listener, and reset drops any summary not yet shown.
 */
package net.dorrarex.soulleveling.client.summary;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrarex.soulleveling.network.ModNetworking;
import net.dorrarex.soulleveling.network.s2c.RunSummaryPayload;

/** Caches the summary and opens it once the player is back in control. */
public final class SummaryClient {
    private static RunSummaryPayload pending;

    private SummaryClient() {
    }

    public static void install() {
        // A newer payload replaces one that has not been shown yet, so only the latest summary
        // opens.
        ModNetworking.runSummaryHandler = (payload, context) -> pending = payload;
        NeoForge.EVENT_BUS.addListener(SummaryClient::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (pending != null && minecraft.screen == null && minecraft.player != null && minecraft.player.isAlive()
                && minecraft.getOverlay() == null) {
            minecraft.setScreen(new RunSummaryScreen(pending));
            pending = null;
        }
    }

    public static void reset() {
        pending = null;
    }
}
