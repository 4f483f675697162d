package net.dorrarex.soulleveling.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.network.MapSyncService;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The expedition map and the minimap in a run. */
class ExpeditionMapTest {
    /**
     * One temporary run folder and one host serve every test in the class, so the map test sees
     * the state left by start().
     */
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The host starts with hawkFlight off and classSelectSeconds at 5, so the run can leave
        // preparation within the wait below.
        host = new TestHost(run, "[limveld]\nhawkFlight = false\n[classes]\nclassSelectSeconds = 5\n");
        // Before a run has sent its layout the map key opens nothing; the test opens the map in the run.
        host.type("key key.soulleveling.map");
        assertNull(Minecraft.getInstance().screen);
        host.type("/expedition start");
        // Keep ticking until the player's run exists and is no longer preparing.
        assertTrue(host.tickUntil(1000, () -> ExpeditionManager.of(host.player()).filter(run -> !run.isPreparing()).isPresent()));
        // The class screen fades out in real time before it closes.
        Thread.sleep(250);
        // Twenty ticks let the closed class screen and the run's first sync reach the client
        // before the test opens the map.
        host.type("tick 20");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void theMapKeyShowsTheLayoutAndRainCircleAndTheZoomKeyCyclesTheMinimap() {
        Expedition expedition = ExpeditionManager.of(host.player()).orElseThrow();
        host.type("key key.soulleveling.map");
        String screen = host.type("screen");
        assertTrue(screen.startsWith("Screen: ExpeditionMapScreen\n") && screen.contains(" Day I, Exploration\n")
                && screen.contains(" Dev\n"), screen);
        assertTrue(ClientMapData.hasLayout());
        // Graces, locations and merchants as the server sees them (and the altars this player has not used).
        assertTrue(ClientMapData.state().points().containsAll(MapSyncService.points(expedition.run())));
        // The client's circle is matched to the server's within half a block, not to the exact
        // value.
        assertEquals(expedition.currentCircle().radius(), ClientExpeditionData.circle().radius(), 0.5);
        // "Press M to close".
        host.type("press m");
        host.type("tick 10");
        assertNull(Minecraft.getInstance().screen);

        String hud = host.type("hud");
        // The minimap starts with a compass and no scale line. Each zoom press steps 192, then 48,
        // then back to no scale, so three presses end where it began.
        assertTrue(hud.contains(" N\n") && !hud.contains(" blocks\n"), hud);
        host.type("key key.soulleveling.minimap_zoom");
        assertTrue(host.type("hud").contains(" 192 blocks\n"));
        host.type("key key.soulleveling.minimap_zoom");
        assertTrue(host.type("hud").contains(" 48 blocks\n"));
        host.type("key key.soulleveling.minimap_zoom");
        assertFalse(host.type("hud").contains(" blocks\n"));
    }
}
