/*
 * Checks setting out on a host with a single Limveld copy. The operator's start with a seed takes
 * the copy at once. Bob's party counts down only after both members ask to start, then waits in
 * the queue until the operator's run is stopped, and only then are Cat and Bob taken into a run.
 */
package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.party.Party;
import net.dorrarex.soulleveling.party.PartyManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Setting out: a party readies up through /expedition start; the operator's start waits in the queue for the one copy. */
class ExpeditionStartTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // instancePool = 1 gives one copy, so the party has to queue behind the operator's run.
        host = new TestHost(run, "[limveld]\ninstancePool = 1\nhawkFlight = false\n[classes]\nclassSelectSeconds = 5\n");
        host.type("join Bob");
        host.type("join Cat");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void theOperatorSetsOutAtOnceWithASeedAndAReadyPartyIsQueuedUntilTheOnlyCopyFrees() {
        host.type("/expedition start seed 42");
        // The seed given on the command line becomes the run's seed.
        assertEquals(42L, ExpeditionManager.of(host.player()).orElseThrow().seed());

        host.type("as Bob /party create 2");
        host.type("as Bob /party invite Cat");
        host.type("as Cat /party accept Bob");
        host.type("as Bob /expedition start");
        Party party = PartyManager.of(host.player("Bob")).orElseThrow();
        host.type("tick");
        // With only Bob asking, no countdown runs (-1); Cat's request starts one.
        assertEquals(-1, party.countdown());
        host.type("as Cat /expedition start");
        host.type("tick");
        assertTrue(party.countdown() > 0);
        // The countdown ends while the operator's run holds the only copy.
        assertTrue(host.type("tick 100").contains("[Bob] Your party is queued (position 1).\n[Cat] Your party is queued (position 1).\n"));
        host.type("tick 40");
        assertTrue(!ExpeditionManager.isParticipant(host.player("Bob")));

        // Stopping the operator's run frees the copy, and the queued party is started within 600
        // ticks.
        host.type("/expedition stop");
        assertTrue(host.tickUntil(600, () -> ExpeditionManager.isParticipant(host.player("Cat"))));
        assertTrue(party.inRun() && ExpeditionManager.of(host.player("Bob")).isPresent());
    }
}
