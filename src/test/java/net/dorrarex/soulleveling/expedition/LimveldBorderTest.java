/*
 * Checks the rules held at the Limveld border on a host where Bob is on a run and Fay, a player,
 * is at home. The first test covers teleports in both directions, a command refused inside, a
 * stranger placed in Limveld being sent home, and beds, anchors, ender chests and spawn points
 * that do not work there. The second test checks that a run's time reaches only its own players
 * and that hunger is suspended in Limveld. Both tests use the one run set up before all, and the
 * second returns Dev home at its end.
 */
package net.dorrarex.soulleveling.expedition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.instance.Limveld;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerSetSpawnEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Limveld border and its per-run rules, with Bob on a run and Fay, a player, at home. */
class LimveldBorderTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() throws Exception {
        // With hawk flight off, /party start takes the party straight into Limveld.
        host = new TestHost(run, """
                [limveld]
                hawkFlight = false
                [classes]
                classSelectSeconds = 5
                """);
        for (String line : new String[] {"join Bob", "join Fay", "as Bob /party create 3 open",
                "as Bob /party ready", "as Bob /party start"}) {
            host.type(line);
        }
        // Waits up to 1000 ticks until Bob is an active participant standing in Limveld.
        assertTrue(host.tickUntil(1000, () -> ExpeditionManager.isActiveParticipant(host.player("Bob"))
                && Limveld.is(host.player("Bob").level())));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static ServerLevel level(net.minecraft.resources.ResourceKey<Level> key) {
        // Looks up a level of the test server by its key.
        return host.server().getLevel(key);
    }

    @Test
    void theBorderHoldsTravelCommandsStrangersAndSpawnPoints() {
        ServerPlayer bob = host.player("Bob");
        ServerPlayer fay = host.player("Fay");
        ServerLevel limveld = level(Limveld.DIMENSION);
        ServerLevel overworld = level(Level.OVERWORLD);

        // Bob's teleport out of Limveld is cancelled with a message, and so is Fay's teleport in;
        // neither player changes level.
        assertEquals("Teleport: cancelled\n[Bob] [action bar] You cannot leave Limveld that way.\n",
                host.type("as Bob tp 0.5 -60 0.5 minecraft:overworld"));
        assertEquals("Teleport: cancelled\n[Fay] [action bar] Limveld can only be entered on an expedition.\n",
                host.type("as Fay tp " + bob.getX() + " " + bob.getY() + " " + bob.getZ() + " soulleveling:limveld"));
        assertTrue(Limveld.is(bob.level()) && fay.level() == overworld);

        // Expedition commands still work for Bob inside Limveld, while /reload is refused.
        assertTrue(host.type("as Bob /expedition status").startsWith("[Bob] Day I, Exploration"));
        assertEquals("[Bob] You cannot use /reload in Limveld.\n", host.type("as Bob /reload"));

        // LimveldBorder.teleport puts Fay into Limveld directly; within 20 ticks she is found
        // outside any run and sent to 0.5 -60 0.5.
        LimveldBorder.teleport(fay, limveld, bob.getX(), bob.getY(), bob.getZ(), 0, 0);
        assertTrue(host.type("tick 20").contains("[Fay] You are not on an expedition here, so you were sent home."));
        assertEquals("minecraft:overworld 0.5 -60.0 0.5 health 20.0/20.0 survival\n", host.type("as Fay where"));

        BlockPos at = bob.blockPosition();
        // A bed, a respawn anchor and an ender chest are placed around Bob's position. Using the
        // bed or the anchor reports that there is no sleep, and the chest does not open.
        host.type("as Bob setblock " + (at.getX() + 1) + " " + at.getY() + " " + at.getZ() + " minecraft:red_bed");
        host.type("as Bob setblock " + (at.getX() - 1) + " " + at.getY() + " " + at.getZ() + " minecraft:respawn_anchor");
        host.type("as Bob setblock " + at.getX() + " " + at.getY() + " " + (at.getZ() + 1) + " minecraft:ender_chest");
        String sleep = "Use: fail\n[Bob] [action bar] There is no sleep in Limveld.\n";
        assertEquals(sleep, host.type("as Bob use " + (at.getX() + 1) + " " + at.getY() + " " + at.getZ()));
        assertEquals(sleep, host.type("as Bob use " + (at.getX() - 1) + " " + at.getY() + " " + at.getZ()));
        assertEquals("Use: fail\n[Bob] [action bar] Ender chests do not open in Limveld.\n",
                host.type("as Bob use " + at.getX() + " " + at.getY() + " " + (at.getZ() + 1)));
        // The spawn event is posted directly: a spawn set in Limveld is cancelled, while Fay's
        // spawn in the overworld is not.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerSetSpawnEvent(bob, Limveld.DIMENSION, at, false)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerSetSpawnEvent(fay, Level.OVERWORLD, BlockPos.ZERO, false)).isCanceled());
    }

    @Test
    void eachRunKeepsItsClockAndHungerStopsInLimveld() {
        ServerPlayer bob = host.player("Bob");
        ServerPlayer dev = host.player();
        ServerLevel limveld = level(Limveld.DIMENSION);
        ServerLevel overworld = level(Level.OVERWORLD);
        // Dev, an operator, may cross the border; in Limveld he belongs to no run.
        host.type("tp " + (bob.getX() + 3) + " " + bob.getY() + " " + bob.getZ() + " soulleveling:limveld");
        List<ClientboundSetTimePacket> toBob = record(bob);
        List<ClientboundSetTimePacket> toDev = record(dev);

        // synchronize returns true for Limveld and false for the overworld. Right after it, Bob
        // has received no time packet, while Dev has one carrying the Limveld level's own game and
        // day time.
        assertTrue(LimveldTime.synchronize(limveld));
        assertFalse(LimveldTime.synchronize(overworld));
        assertTrue(toBob.isEmpty());
        assertEquals(List.of(new ClientboundSetTimePacket(limveld.getGameTime(), limveld.getDayTime(), true)), toDev);
        // After 20 ticks Bob has time packets, and the last one's day time differs from the
        // level's, showing that his run keeps its own clock.
        host.type("tick 20");
        assertFalse(toBob.isEmpty());
        assertNotEquals(limveld.getDayTime(), toBob.get(toBob.size() - 1).dayTime());

        assertTrue(Limveld.suspendsHunger(limveld));
        assertFalse(Limveld.suspendsHunger(overworld));
        // Returns Dev to world spawn so that he does not stay in Limveld.
        PartyTransfer.sendToWorldSpawn(dev);
    }

    /** The time packets the player's connection is sent from now on. */
    private static List<ClientboundSetTimePacket> record(ServerPlayer player) {
        List<ClientboundSetTimePacket> sent = new ArrayList<>();
        Consumer<Packet<?>> before = player.connection.packetReceiver;
        // The old receiver is wrapped, not replaced, so every packet still reaches it. Time
        // packets are also added to the returned list, which keeps growing as later ticks send
        // more.
        player.connection.packetReceiver = packet -> {
            before.accept(packet);
            if (packet instanceof ClientboundSetTimePacket time) sent.add(time);
        };
        return sent;
    }
}
