/*
 * Adds the players Bob and Cat beside the host's own player Dev, then drives the /party commands
 * by typing them and checks the replies and the PartyManager state. A single test walks one party
 * through creating, inviting, accepting and declining, joining, promoting, kicking, changing size
 * and openness, the ready countdown and leaving. Each step depends on the state the earlier steps
 * left behind. A command prefixed with "as <name>" runs as that player, and its output lines are
 * tagged with that player's name.
 */
package net.dorrarex.soulleveling.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /party commands typed by three players. */
class PartyCommandsTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() {
        host = new TestHost(run);
        // Bob and Cat join before the test, so invitations and joins find them online.
        host.type("join Bob");
        host.type("join Cat");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void partiesAreFormedInvitedJoinedLedAndLeftByCommand() {
        assertEquals("You are not in a party.\n", host.type("/party"));
        assertEquals("[action bar] Party created (1/3).\n", host.type("/party create 3 open"));
        // Dev is the host's own player, so this invite targets the leader himself.
        assertEquals("You cannot do that to yourself.\n", host.type("/party invite Dev"));
        assertEquals("No player named Nobody is online.\n", host.type("/party invite Nobody"));

        // The invitation carries [Accept] and [Decline]; clicking them runs /party accept|decline <leader>.
        assertTrue(host.type("/party invite Bob").contains(
                "[Bob] Dev invites you to a party (1/3). The invitation expires in 60 seconds. [Accept] [Decline]"));
        assertEquals("Bob joined the party.\n", host.type("as Bob /party accept Dev"));
        host.type("/party invite Cat");
        assertEquals("Cat declined the invitation.\n", host.type("as Cat /party decline Dev"));
        // After declining, Cat still sees Dev's party in the list at 2 of 3.
        assertEquals("[Cat] Dev's party (2/3)\n", host.type("as Cat /party list"));
        host.type("as Cat /party join Dev");
        // After Cat joins, the party is full at 3/3 and nobody has readied yet.
        assertEquals("Party 3/3, open\nWatchers allowed\n • Dev (leader) not ready\n • Bob not ready\n • Cat not ready\n",
                host.type("/party"));

        host.type("tick 20");
        assertTrue(host.type("/party promote Bob").startsWith("Bob now leads the party.\n"));
        assertTrue(host.type("as Bob /party kick Cat").contains("[Cat] You were removed from the party."));
        // The kicked player no longer maps to any party.
        assertTrue(PartyManager.of(host.player("Cat")).isEmpty());
        host.type("as Bob /party size 2");
        host.type("as Bob /party close");
        host.type("as Bob /party watchers closed");
        // The party is read through Dev, who is still a member after handing over the lead.
        Party party = PartyManager.of(host.player()).orElseThrow();
        assertEquals(2, party.targetSize());
        assertFalse(party.isOpen() || party.isWatchable());

        // Everyone ready and the leader's start run the countdown; un-readying cancels it.
        host.type("/party ready");
        host.type("as Bob /party start");
        host.type("tick");
        // Dev and Bob are both ready, and after Bob's start and one tick the countdown is running.
        assertTrue(party.countdown() > 0);
        host.type("/party ready");
        // Typing ready again sets Dev back to not ready, which cancels the countdown and marks it
        // as -1.
        assertEquals(-1, party.countdown());
        assertEquals("[Bob] Dev left the party.\n[action bar] You left the party.\n", host.type("/party leave"));
        // Only Bob remains. The party was closed earlier, so the list finds no open parties.
        assertEquals(1, party.size());
        assertEquals("There are no open parties.\n", host.type("/party list"));
    }
}
