/*
 * Holds the client hooks that tie the mod's HUD into the game. It registers four GUI layers drawn
 * above the vanilla ones, and on logout it clears every client-side cache of server-synced state
 * so nothing stale shows when the next world is joined. Both methods are static event handlers and
 * keep no state of their own.
 */
package net.dorrarex.soulleveling.client;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.dorrarex.soulleveling.client.editor.EditorClient;
import net.dorrarex.soulleveling.client.flight.FlightClient;
import net.dorrarex.soulleveling.client.hero.HeroClient;
import net.dorrarex.soulleveling.client.hud.RunHud;
import net.dorrarex.soulleveling.client.hud.SoulHudOverlay;
import net.dorrarex.soulleveling.client.hud.SoulNotificationOverlay;
import net.dorrarex.soulleveling.client.knockdown.KnockdownClient;
import net.dorrarex.soulleveling.client.loot.LootClient;
import net.dorrarex.soulleveling.client.map.ClientMapData;
import net.dorrarex.soulleveling.client.map.Minimap;
import net.dorrarex.soulleveling.client.notification.ClientNotificationManager;
import net.dorrarex.soulleveling.client.party.PartyClient;
import net.dorrarex.soulleveling.client.summary.SummaryClient;

public final class SoulLevelingClient {

    private static final ResourceLocation SOUL_HUD_LAYER =
        ResourceLocation.fromNamespaceAndPath("soulleveling", "soul_hud");

    private static final ResourceLocation MINIMAP_LAYER =
        ResourceLocation.fromNamespaceAndPath("soulleveling", "minimap");

    private static final ResourceLocation NOTIFICATION_LAYER =
        ResourceLocation.fromNamespaceAndPath("soulleveling", "notification");

    private SoulLevelingClient() {
    }

    /**
     * Each registerAboveAll call places its layer above those added before it, so the order here
     * is the draw order: minimap lowest, notifications on top.
     */
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(MINIMAP_LAYER, Minimap::render);
        event.registerAboveAll(SOUL_HUD_LAYER, SoulHudOverlay::render);
        // RunHud supplies its own layer id, while the other three ids are the constants above.
        event.registerAboveAll(RunHud.LAYER, RunHud::render);
        event.registerAboveAll(NOTIFICATION_LAYER, SoulNotificationOverlay::render);
    }

    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // 월드를 벗어나면 서버 동기 상태를 몽땅 비워 둔다 — 다시 들어올 때까지 낡은 값을
        // 띄우지 않도록
        ClientSoulData.reset();
        ClientExpeditionData.reset();
        ClientMapData.reset();
        EditorClient.reset();
        FlightClient.reset();
        KnockdownClient.reset();
        PartyClient.reset();
        HeroClient.reset();
        LootClient.reset();
        SummaryClient.reset();
        RunHud.reset();
        // ViewLock.reset puts back the camera view saved while the lock was held, so a forced
        // third-person view does not carry over after leaving the world.
        ViewLock.reset();
        ClientNotificationManager.clear();
    }
}
