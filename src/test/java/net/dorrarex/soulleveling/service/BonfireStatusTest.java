/*
 * Takes one player through a solo expedition and reads the soul-level screen's status line at four
 * points: before the run begins, beside a Site of Grace with no souls, nine blocks from that
 * grace, and right after striking a zombie. The single test runs these steps in order on one
 * shared TestHost, so each check depends on where the step before it left the player. The settings
 * text turns off hawkFlight and spawnEnemies.
 */
package net.dorrarex.soulleveling.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The soul-level screen asks the server every second why levelling is blocked, from setting out to the run. */
class BonfireStatusTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws IOException {
        host = new TestHost(run, """
                [limveld]
                hawkFlight = false
                dropInHeight = 0
                [classes]
                classSelectSeconds = 5
                [enemies]
                spawnEnemies = false
                """);
    }

    @AfterAll
    static void stop() {
        // The one client outlives this game; a later one starts without this screen.
        Minecraft.getInstance().setScreen(null);
        host.stop();
    }

    private static String status() {
        // 20 ticks is one second of game time, matching the screen's once-a-second request, so the
        // dump shows the answer to a fresh query.
        host.type("tick 20");
        return host.type("screen");
    }

    @Test
    void theOpenScreenShowsWhyLevellingIsBlocked() throws InterruptedException {
        host.type("/expedition start");
        // A campfire placed and used before the run begins opens the screen, and its status must
        // refuse levelling outside an expedition.
        host.type("setblock 2 -60 2 minecraft:campfire");
        host.type("use 2 -60 2");
        String screen = status();
        assertTrue(screen.startsWith("Screen: SoulLevelScreen\n") && screen.contains(" Only during an expedition\n"), screen);
        host.type("press escape");
        Thread.sleep(250);

        // Waits up to 3000 ticks until the run is neither preparing nor landing, the player is on
        // the ground and no screen is open, so the grace checks happen in the live run.
        assertTrue(host.tickUntil(3000, () -> ExpeditionManager.of(host.player()).filter(e -> !e.isPreparing() && !e.isLanding())
                .isPresent() && host.player().onGround() && Minecraft.getInstance().screen == null));
        BlockPos grace = ExpeditionManager.of(host.player()).orElseThrow().run().graces().get(0);
        host.type("tp " + (grace.getX() + 1.5) + " " + grace.getY() + " " + (grace.getZ() + 0.5));
        host.type("use " + grace.getX() + " " + grace.getY() + " " + grace.getZ());
        assertTrue(status().contains(" Not enough Souls\n"));
        // Moving from 1.5 to 9.5 blocks off the grace along x is far enough for the screen to ask
        // for rest again.
        host.type("tp " + (grace.getX() + 9.5) + " " + grace.getY() + " " + (grace.getZ() + 0.5));
        screen = status();
        assertTrue(screen.contains(" Rest at a Site of Grace first\n"), screen);

        ServerPlayer player = host.player();
        // The player strikes a zombie spawned 2 blocks away, which shows that a hit dealt, and not
        // only one taken, blocks levelling.
        Monster zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(player.getX() + 2, player.getY(), player.getZ(), 0, 0);
        player.level().addFreshEntity(zombie);
        host.type("attack " + zombie.getId());
        screen = status();
        assertTrue(screen.contains(" Not while in combat\n"), screen);
    }
}
