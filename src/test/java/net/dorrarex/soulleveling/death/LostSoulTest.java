/*
 * A two-player party of Dev and Bob is set out into a run with daytime knockdown and enemy spawns
 * switched off, and one test follows a grave through its life. Bob's grave refuses Dev. Dev's own
 * death stores his souls in a grave within three blocks, empties his souls and drops his level by
 * one. The grave resists breaking in survival and creative, gives the souls back to its owner, and
 * fades when its owner dies again. The helpers set a player's souls and level, kill a player by
 * self-attack, read the HUD and use blocks, all through the shared host.
 */
package net.dorrarex.soulleveling.death;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.client.notification.ClientNotificationManager;
import net.dorrarex.soulleveling.block.ModBlocks;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lost Souls from daytime deaths in a run of two, Dev and Bob. */
class LostSoulTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() throws IOException {
        // Day knockdown off makes a daytime hit kill outright, and drop-in height 0 and no enemy
        // spawns keep deaths down to the test's own attacks.
        host = new TestHost(run, """
                [expedition]
                knockdownDuringDay = false
                [limveld]
                hawkFlight = false
                dropInHeight = 0
                [classes]
                classSelectSeconds = 5
                [enemies]
                spawnEnemies = false
                """);
        host.type("join Bob");
        host.type("/party create 3 open");
        host.type("as Bob /party join Dev");
        // setOut must report that the party's run began; the test relies on both players being in
        // it.
        assertTrue(host.setOut());
        // The run's opening notice is not under test; the notices below should not queue behind it.
        ClientNotificationManager.clear();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static SoulPlayerData data(ServerPlayer player) {
        return player.getData(ModAttachments.SOUL_PLAYER_DATA);
    }

    /**
     * Replaces the player's soul data with the given souls and level, then syncs it so the client
     * HUD shows the same numbers.
     */
    private static void carry(ServerPlayer player, long souls, int level) {
        player.setData(ModAttachments.SOUL_PLAYER_DATA, data(player).withSouls(souls).withLevel(level));
        SoulDataSyncService.syncToPlayer(player);
    }

    /** The player hits themselves until they die and are respawned; returns the respawned player. */
    private static ServerPlayer die(String name) {
        // Respawning replaces the ServerPlayer object, so a change of identity marks the death;
        // after 200 attacks without one the assert fails.
        ServerPlayer before = host.player(name);
        for (int i = 0; i < 200 && host.player(name) == before; i++) {
            host.type("as " + name + " attack " + before.getId());
        }
        assertTrue(host.player(name) != before);
        // The old object is stale after respawn, so callers must carry on with the returned
        // player.
        return host.player(name);
    }

    private static String hud() throws InterruptedException {
        Thread.sleep(60);
        return host.type("hud");
    }

    /**
     * Returns the host's report, such as "Use: success\n".
     */
    private static String use(BlockPos pos) {
        return host.type("use " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    private static boolean isGrave(ServerPlayer player, BlockPos pos) {
        return player.serverLevel().getBlockState(pos).is(ModBlocks.SOUL_GRAVE.get());
    }

    @Test
    void aDayDeathLeavesTheSoulsInAGraveOnlyTheirOwnerCanTakeBack() throws InterruptedException {
        LostSoulSavedData graves = LostSoulSavedData.get(host.server());
        ServerPlayer dev = host.player();
        // Bob stands three blocks from Dev, so Bob's grave is close enough for Dev to try to use
        // it.
        host.type("as Bob tp " + (dev.getX() + 3) + " " + dev.getY() + " " + dev.getZ());
        carry(host.player("Bob"), 20, 1);
        // Bob carries 20 souls so that his death leaves a grave to test against.
        BlockPos bobGrave = graves.getForOwner(die("Bob").getUUID()).orElseThrow().position();
        use(bobGrave);
        assertTrue(hud().contains(" These are not your Souls.\n"));

        carry(dev, 50, 3);
        BlockPos deathSpot = dev.blockPosition();
        dev = die("Dev");
        LostSoulData grave = graves.getForOwner(dev.getUUID()).orElseThrow();
        assertEquals(50, grave.storedSouls());
        // A squared distance of at most 9 keeps the grave within three blocks of the death spot.
        assertTrue(grave.position().distSqr(deathSpot) <= 9 && isGrave(dev, grave.position()));
        assertEquals(0, data(dev).souls());
        // Carried level 3 minus one is level 2.
        assertEquals(2, data(dev).level());
        String hud = hud();
        assertTrue(hud.contains(" 0\n") && hud.contains(" You lost 50 Souls."), hud);
        // The level notice waits its turn behind the souls notice, shown for 2.3 s, and slides in once drawn.
        Thread.sleep(2400);
        host.type("hud");
        assertTrue(hud().contains(" You fell back to level 2.\n"));

        // Unbreakable in survival; in creative the grave's protection keeps it.
        String at = grave.position().getX() + " " + grave.position().getY() + " " + grave.position().getZ();
        // In survival the host reports that the block can't be broken; in creative the break
        // starts but is cancelled.
        assertEquals("Break: can't\n", host.type("break " + at));
        host.type("/gamemode creative");
        assertEquals("Break: cancelled\n", host.type("break " + at));
        host.type("/gamemode survival");
        assertTrue(isGrave(dev, grave.position()));

        // Dev stands a block and a half off the grave, within reach, before using it.
        host.type("tp " + (grave.position().getX() + 1.5) + " " + grave.position().getY() + " " + (grave.position().getZ() + 0.5));
        assertEquals("Use: success\n", use(grave.position()));
        assertEquals(50, data(dev).souls());
        assertTrue(graves.getForOwner(dev.getUUID()).isEmpty() && !isGrave(dev, grave.position()));
        assertTrue(hud().contains(" Recovered 50 Souls.\n"));

        // The second death leaves a fresh grave; the third must leave Dev with no grave and remove
        // that earlier block.
        carry(dev, 30, 2);
        BlockPos second = graves.getForOwner(die("Dev").getUUID()).orElseThrow().position();
        dev = die("Dev");
        assertTrue(graves.getForOwner(dev.getUUID()).isEmpty() && !isGrave(dev, second));
        assertTrue(hud().contains(" Your older lost Souls have faded.\n"));
    }
}
