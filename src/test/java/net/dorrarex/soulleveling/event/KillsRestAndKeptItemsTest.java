/*
 * A two-player run of Dev and Bob, set out with short combat and rest timers and a fixed kill
 * reward, backs three tests on the same host. The kill test expects one zombie kill to pay both
 * players the same formula amount and a repeated death event to pay nothing. The rest test moves
 * Dev away from the first grace, spends health, mana and a flask charge, then stands him by the
 * grace's campfire and expects everything refilled after the rest delay. The death test snapshots
 * each inventory slot of Dev and of Cy, who joins the server but not the party, and expects each
 * slot back after respawn.
 */
package net.dorrarex.soulleveling.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.client.notification.ClientNotificationManager;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.flask.FlaskService;
import net.dorrarex.soulleveling.flask.FlaskState;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Souls from kills, resting by a campfire and items kept through death, in a run of two, Dev and Bob. */
class KillsRestAndKeptItemsTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() throws IOException {
        // Two seconds of combat cooldown and rest delay are 40 ticks each at 20 ticks per second.
        host = new TestHost(run, """
                [general]
                combatCooldownSeconds = 2
                restDelaySeconds = 2
                [souls]
                baseSoulReward = 7
                soulsPerMobHealth = 1.5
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
        assertTrue(host.setOut());
        // The run's opening notice is not under test; the notices below should not queue behind it.
        ClientNotificationManager.clear();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static long souls(ServerPlayer player) {
        return player.getData(ModAttachments.SOUL_PLAYER_DATA).souls();
    }

    /** The toasts and HUD a moment after the last line, once a new toast has slid in. */
    private static String hud() throws InterruptedException {
        Thread.sleep(60);
        return host.type("hud");
    }

    @Test
    void aKillPaysEveryOnlineParticipantOnceAndTheHudShowsIt() throws InterruptedException {
        ServerPlayer dev = host.player();
        ServerPlayer bob = host.player("Bob");
        long devBefore = souls(dev);
        long bobBefore = souls(bob);
        // The zombie is spawned two blocks from Dev so that the attack command reaches it.
        Monster zombie = EntityType.ZOMBIE.create(dev.level());
        zombie.moveTo(dev.getX() + 2, dev.getY(), dev.getZ(), 0, 0);
        dev.level().addFreshEntity(zombie);
        // Attacks continue until the zombie dies, up to 100 tries.
        for (int i = 0; i < 100 && zombie.isAlive(); i++) {
            host.type("attack " + zombie.getId());
        }
        // round((baseSoulReward + maxHealth x soulsPerMobHealth) x multiplier) = round((7 + 20 x 1.5) x 1)
        assertEquals(devBefore + 37, souls(dev));
        // Bob made no attack yet gets the same payment as a run participant.
        assertEquals(bobBefore + 37, souls(bob));
        // One tick lets the soul sync reach the client before the HUD is read.
        host.type("tick");
        assertTrue(hud().contains(" " + (devBefore + 37) + "\n"));

        // Posting a second death event for the same zombie must pay no one again.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(zombie, dev.damageSources().playerAttack(dev)));
        assertEquals(devBefore + 37, souls(dev));
        assertEquals(bobBefore + 37, souls(bob));
    }

    @Test
    void standingHurtByALitCampfireRestsAndRefillsHealthManaAndFlask() throws InterruptedException {
        // 41 ticks runs the clock just past the two-second combat cooldown.
        host.type("tick 41");
        ClientNotificationManager.clear();
        ServerPlayer dev = host.player();
        BlockPos grace = ExpeditionManager.of(dev).orElseThrow().run().graces().get(0);
        // Dev stands ten blocks from the grace so no rest starts while he is being hurt.
        host.type("tp " + (grace.getX() + 10.5) + " " + grace.getY() + " " + (grace.getZ() + 0.5));
        host.type("/expedition class set Dev soulleveling:mage");
        // The mage class and the staff let useitem spend mana, which needsMana then reports.
        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ARCANE_STAFF.get()));
        host.type("useitem");
        dev.hurt(dev.damageSources().generic(), 15);
        // Drinking takes a flask charge; the 30 ticks let the drink finish.
        host.type("key key.soulleveling.flask");
        host.type("tick 30");
        FlaskState flask = FlaskService.flask(dev).orElseThrow();
        assertTrue(flask.charges() < flask.max() && dev.getHealth() < dev.getMaxHealth());
        assertTrue(HeroService.needsMana(dev));

        // A block and a half from the grace brings Dev beside its campfire.
        host.type("tp " + (grace.getX() + 1.5) + " " + grace.getY() + " " + (grace.getZ() + 0.5));
        host.type("tick 10");
        assertTrue(hud().contains("Resting..."));
        // After the 10 ticks above, these 40 ticks cover the two-second rest delay.
        host.type("tick 40");
        assertEquals(dev.getMaxHealth(), dev.getHealth());
        assertEquals(flask.max(), flask.charges());
        assertTrue(!HeroService.needsMana(dev));
        assertTrue(hud().contains("You feel rested."));
    }

    @Test
    void dyingInLimveldOrWithKeepItemsKeepsTheInventorySlotBySlot() {
        host.type("give minecraft:arrow 7");
        host.type("give minecraft:stone_sword");
        host.type("join Cy");
        host.type("as Cy give minecraft:arrow 5");
        host.type("as Cy give minecraft:potion");
        for (String name : List.of("Dev", "Cy")) {
            ServerPlayer before = host.player(name);
            List<ItemStack> items = new ArrayList<>();
            // Each slot is copied so the snapshot is not changed by the death.
            for (int slot = 0; slot < before.getInventory().getContainerSize(); slot++) {
                items.add(before.getInventory().getItem(slot).copy());
            }
            // At least two filled slots make the check more than one stack.
            assertTrue(items.stream().filter(stack -> !stack.isEmpty()).count() >= 2);
            // Respawn replaces the ServerPlayer object, which ends the loop.
            for (int i = 0; i < 100 && host.player(name) == before; i++) {
                host.type("as " + name + " attack " + before.getId());
            }
            ServerPlayer after = host.player(name);
            assertTrue(after != before && after.isAlive());
            // Items and counts must match at the same slot index, not just be somewhere in the
            // inventory.
            for (int slot = 0; slot < items.size(); slot++) {
                ItemStack kept = after.getInventory().getItem(slot);
                assertTrue(kept.getItem() == items.get(slot).getItem() && kept.getCount() == items.get(slot).getCount(), name + " slot " + slot + ": " + items.get(slot) + " -> " + kept);
            }
        }
    }
}
