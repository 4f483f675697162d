package net.dorrarex.soulleveling.client.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.party.Party;
import net.dorrarex.soulleveling.party.PartyManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The party screen opened with the party key: open parties, their buttons, and the runs to watch. */
class PartyScreenTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The same short class selection as the map test, so Bob's run leaves preparation within
        // the wait below.
        host = new TestHost(run, "[limveld]\nhawkFlight = false\n[classes]\nclassSelectSeconds = 5\n");
        // Bob and Cat join alongside Dev: Cat leads the open party and Bob runs the expedition.
        host.type("join Bob");
        host.type("join Cat");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void theScreenListsOpenPartiesAndRunsAndItsButtonsJoinReadyAndWatch() {
        host.type("as Cat /party create 3 open");
        host.type("as Bob /expedition start");
        assertTrue(host.tickUntil(2000, () -> ExpeditionManager.of(host.player("Bob")).filter(run -> !run.isPreparing()).isPresent()));

        host.type("key key.soulleveling.party");
        // The screen opens on the tab it was last left on; the Party tab first.
        host.type("click 270 28");
        String screen = host.type("screen");
        assertTrue(screen.contains("48,52 OPEN PARTIES\n") && screen.contains("52,67 Cat\n") && screen.contains("117,199 Join\n"), screen);
        // Selecting Cat's party, then Join.
        host.type("click 60 70");
        host.type("click 117 199");
        Party party = PartyManager.of(host.player()).orElseThrow();
        // Joining does not move the lead; Cat created the party and stays its leader.
        assertTrue(party.isLeader(host.player("Cat").getUUID()));
        assertTrue(host.type("screen").contains("48,52 MEMBERS 2/3\n"));
        // The Ready button at 287,145 marks Dev ready.
        host.type("click 287 145");
        assertTrue(party.isReady(host.player().getUUID()));

        // The runs tab lists Bob's expedition.
        host.type("click 330 28");
        screen = host.type("screen");
        assertTrue(screen.contains("48,52 EXPEDITIONS IN PROGRESS\n") && screen.contains("52,68 Bob\n159,68 Day I, Exploration\n"), screen);
        // Bob's run is the only expedition on the server.
        assertEquals(1, ExpeditionManager.all().size());
        // The screen remembers its tab: back to the party tab for whoever opens it next.
        host.type("click 270 28");
        host.type("press escape");
    }
}
