/*
 * Connects the party feature to the client. install points the shared payload hooks at
 * ClientPartyData, registers the HUD layer on the mod bus, and registers the tick listener on the
 * game bus. Each tick drains the party and watch key presses, opens the party screen or sends
 * watch requests to the server.
 */
package net.dorrarex.soulleveling.client.party;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.network.ModNetworking;
import net.dorrarex.soulleveling.network.c2s.PartyActionPayload;

/**
 * 파티 클라이언트 연결. 페이로드 핸들러 등록, HUD 레이어, 파티·보기 모드 단축키 입력.
 */
public final class PartyClient {
    private static final ResourceLocation HUD_LAYER = ResourceLocation.fromNamespaceAndPath("soulleveling", "party");

    private PartyClient() {
    }

    public static void install(IEventBus modBus) {
        // Client handlers are plugged into the shared networking hooks.
        ModNetworking.partyStateHandler = (payload, context) -> ClientPartyData.apply(payload);
        ModNetworking.openPartiesHandler = (payload, context) -> ClientPartyData.apply(payload);
        ModNetworking.partyNoticeHandler = (payload, context) -> ClientPartyData.apply(payload);
        ModNetworking.runningRunsHandler = (payload, context) -> ClientPartyData.apply(payload);
        modBus.addListener(PartyClient::registerGuiLayers);
        NeoForge.EVENT_BUS.addListener(PartyClient::onClientTick);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Registered above all other layers, so the party HUD draws over the vanilla HUD.
        event.registerAboveAll(HUD_LAYER, PartyHudOverlay::render);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();

        while (SoulKeys.PARTY.consumeClick()) {
            // 다른 화면이 열려 있거나 플레이어가 없으면 무시한다.
            if (minecraft.screen == null && minecraft.player != null) {
                PartyScreen.open();
            }
        }

        // 보기 모드 단축키 = 대상 전환 요청. 보기 중이고 화면이 없을 때만 보내며, 입력은 항상 소비한다.
        boolean watching = ClientExpeditionData.isWatching() && minecraft.screen == null;
        while (SoulKeys.WATCH_NEXT.consumeClick()) {
            if (watching) {
                // The number sets the cycle direction: 1 for the next key, -1 for the previous
                // key, 0 for the free key.
                send(PartyActionPayload.Action.WATCH_CYCLE, 1);
            }
        }
        while (SoulKeys.WATCH_PREV.consumeClick()) {
            if (watching) {
                send(PartyActionPayload.Action.WATCH_CYCLE, -1);
            }
        }
        while (SoulKeys.WATCH_FREE.consumeClick()) {
            if (watching) {
                send(PartyActionPayload.Action.WATCH_CYCLE, 0);
            }
        }
        // 보기 종료 요청.
        while (SoulKeys.WATCH_STOP.consumeClick()) {
            if (watching) {
                send(PartyActionPayload.Action.UNWATCH, 0);
            }
        }
    }

    private static void send(PartyActionPayload.Action action, int value) {
        // These actions send an empty string with the numeric value.
        PacketDistributor.sendToServer(new PartyActionPayload(action, "", value));
    }

    public static void reset() {
        // Clears every client party snapshot back to its defaults.
        ClientPartyData.reset();
    }
}
