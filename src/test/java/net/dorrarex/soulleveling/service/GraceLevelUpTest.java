/*
 * Sets out one solo run with a 3-second combat cooldown and checks the Site of Grace from two
 * sides. The first test levels up through the screen's button, then shows that the server itself
 * refuses a level-up request the player cannot afford. The second test shows that a hit locks the
 * grace for exactly the cooldown. Both tests share the host, the first grace of the run and the
 * position beside it chosen in setOut. The second test closes any open screen and waits out the
 * cooldown first, so it can follow the first test or run on its own.
 */
package net.dorrarex.soulleveling.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.client.notification.ClientNotificationManager;
import net.dorrarex.soulleveling.client.screen.SoulLevelScreen;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.network.c2s.LevelUpRequestPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Levelling up at a Site of Grace in a run, and the combat lock on resting there. */
class GraceLevelUpTest {
    @TempDir
    static Path run;
    static TestHost host;
    /**
     * First grace of the run, read once after setting out; both tests right-click this block.
     */
    static BlockPos grace;

    @BeforeAll
    static void setOut() throws IOException {
        // combatCooldownSeconds = 3 is the lock timed in the second test; the other settings keep
        // enemies and the hawk flight out of the run.
        host = new TestHost(run, """
                [general]
                combatCooldownSeconds = 3
                [limveld]
                hawkFlight = false
                dropInHeight = 0
                [classes]
                classSelectSeconds = 5
                [enemies]
                spawnEnemies = false
                """);
        assertTrue(host.setOut());
        grace = ExpeditionManager.of(host.player()).orElseThrow().run().graces().get(0);
        // Stands 1.5 blocks off the grace on x, which is close enough to use it.
        host.type("tp " + (grace.getX() + 1.5) + " " + grace.getY() + " " + (grace.getZ() + 0.5));
    }

    @AfterAll
    static void stop() {
        // The one client outlives this game; a later one starts without this screen.
        Minecraft.getInstance().setScreen(null);
        host.stop();
    }

    private static SoulPlayerData data() {
        // The data is replaced through setData rather than changed in place, so it is read again
        // after every change.
        return host.player().getData(ModAttachments.SOUL_PLAYER_DATA);
    }

    /** Right-clicks the grace and waits out the screen's opening slide. */
    private static String openAtGrace() throws InterruptedException {
        String used = host.type("use " + grace.getX() + " " + grace.getY() + " " + grace.getZ());
        Thread.sleep(350);
        host.type("tick");
        return used;
    }

    @Test
    void levellingUpAtAGraceSpendsTheCostAndRaisesHealthAndDamage() throws InterruptedException {
        ServerPlayer player = host.player();
        // 220 souls is more than the 100 the first level costs, but 120 are left after it, which
        // is not enough for the second level.
        player.setData(ModAttachments.SOUL_PLAYER_DATA, data().withSouls(220));
        double health = player.getMaxHealth();
        double damage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        openAtGrace();
        String screen = host.type("screen");
        assertTrue(screen.startsWith("Screen: SoulLevelScreen\n"), screen);
        // Each label and its value share a row (y 58, 70 and 81); the x values may vary.
        assertTrue(screen.matches("(?s).*\\d+,58 Level\n\\d+,58 1\n\\d+,70 Souls held\n\\d+,70 220\n\\d+,81 Souls needed\n\\d+,81 100\n.*"), screen);
        assertTrue(screen.contains(" Ready to level up\n"), screen);

        String button = screen.lines().filter(line -> line.endsWith(" Level Up")).findFirst().orElseThrow();
        // A line such as "150,120 Level Up" splits on the comma and space into x and y, and the
        // click at x+4, y+3 lands inside the button.
        String[] at = button.split("[, ]");
        host.type("click " + (Integer.parseInt(at[0]) + 4) + " " + (Integer.parseInt(at[1]) + 3));
        host.type("tick");
        // baseLevelCost + levelCostIncrease x (level - 1) = 100 at level 1
        assertEquals(2, data().level());
        assertEquals(120, data().souls());
        // healthPerLevel 2, attackDamagePerLevel 0.4
        assertEquals(health + 2, player.getMaxHealth(), 1e-6);
        assertEquals(damage + 0.4, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        // The formula in the comment above gives 100 at level 1 and 160 at level 2, so the cost
        // grows by 60 a level.
        Thread.sleep(450);
        screen = host.type("screen");
        assertTrue(screen.matches("(?s).*\\d+,58 2\n.*\\d+,70 120\n.*\\d+,81 160\n.*"), screen);
        assertTrue(screen.contains(" Not enough Souls\n"), screen);

        host.type("tick");
        // Sending the request straight to the server skips the button, so this checks the server's
        // own souls check; the empty command returns the action-bar text it printed.
        NetworkRegistry.handleServerbound(player, LevelUpRequestPayload.INSTANCE);
        assertEquals("[action bar] Not enough Souls.\n", host.type(""));
        assertEquals(2, data().level());
        assertEquals(120, data().souls());
        host.type("press escape");
    }

    @Test
    void aHitTakenLocksRestingForTheCombatCooldown() throws InterruptedException {
        ServerPlayer player = host.player();
        Minecraft.getInstance().setScreen(null);
        player.setHealth(player.getMaxHealth());
        // 61 ticks is more than the 60-tick cooldown, so any combat left over from the other test
        // has ended before the new hit.
        host.type("tick 61");
        // Cleared so the HUD check below sees only the combat notice from this hit.
        ClientNotificationManager.clear();
        // Dev hits himself: a hit taken from an entity (the stand-in's mobs do not attack by themselves).
        host.type("attack " + player.getId());
        // Health right after the hit; the refused rest must leave it unchanged.
        float hurt = player.getHealth();

        openAtGrace();
        assertNull(Minecraft.getInstance().screen);
        String hud = host.type("hud");
        assertTrue(hud.contains(" You are in combat.\n"), hud);
        // combatCooldownSeconds = 3: still locked 59 ticks after the hit, free at 60
        host.type("tick 58");
        // The attack was at tick 0. The first openAtGrace ticks once and 58 more ticks follow, so
        // this use comes at tick 59, still inside the lock.
        openAtGrace();
        assertNull(Minecraft.getInstance().screen);
        // A refused rest does not heal.
        assertEquals(hurt, player.getHealth());

        // The tick in the previous openAtGrace brings the count to 60, so this use opens the
        // screen.
        openAtGrace();
        assertTrue(Minecraft.getInstance().screen instanceof SoulLevelScreen);
        host.type("press escape");
    }
}
