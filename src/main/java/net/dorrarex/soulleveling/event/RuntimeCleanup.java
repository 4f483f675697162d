/*
 * Server shutdown resets the mod's static runtime stores. The class is registered through the
 * event bus annotation for the "soulleveling" mod id. Five services are emptied with clearAll on
 * ServerStoppedEvent.
 */
package net.dorrarex.soulleveling.event;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.network.LevelUpRequestGuard;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.service.BonfireAccessService;

// Clears the in-memory runtime caches when the server stops so they don't
// leak into the next session.
@EventBusSubscriber(modid = "soulleveling")
public final class RuntimeCleanup {

    private RuntimeCleanup() {
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The calls are independent of one another, so their order has no effect on the result.
        CampfireRestProximityHandler.clearAll();
        LevelUpRequestGuard.clearAll();
        SoulNotificationService.clearAll();
        BonfireAccessService.clearAll();
        ExpeditionManager.clearAll();
    }
}
