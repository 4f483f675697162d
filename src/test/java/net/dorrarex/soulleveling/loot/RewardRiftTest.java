/*
 * Runs a solo expedition whose rifts always offer a blessing, raises every perk except Vitality to
 * its cap, and then defeats two night bosses in turn. The first rift's reward screen is read
 * through the host's "screen" text dump. It is closed with Later, reopened and used to take an
 * item, after which the rift refuses any further use. The blessing taken at the second rift is
 * checked against the player's maximum health. clickOn parses the "x,y" prefix of a dumped line to
 * click on it, and closed waits out the fade-out before the next interaction.
 */
package net.dorrarex.soulleveling.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.entity.RewardRift;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.dorrarex.soulleveling.perk.RunPerk;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reward rifts in a solo run whose rifts always offer a blessing, set out without roaming enemies or the hawk flight. */
class RewardRiftTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() throws IOException {
        host = new TestHost(run, "[limveld]\nhawkFlight = false\ndropInHeight = 0\n"
                + "[classes]\nclassSelectSeconds = 5\n[enemies]\nspawnEnemies = false\n[bosses]\nriftBlessingChance = 1.0\n");
        assertTrue(host.setOut());
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Returns the entities passing the filter within 1000 blocks of the player's block in every
     * direction.
     */
    private static List<Entity> all(java.util.function.Predicate<Entity> filter) {
        ServerPlayer dev = host.player();
        return dev.serverLevel().getEntities(null, new AABB(dev.blockPosition()).inflate(1000), filter);
    }

    /** Skips to the next night, kills its boss with one blow and returns the rift it opened, with Dev beside it. */
    private static RewardRift defeatNightBoss() {
        // Each skip gets 5 ticks to take effect before the next one is typed.
        for (int i = 0; i < 4; i++) {
            host.type("/expedition skip");
            host.type("tick 5");
        }
        // Waits up to 400 ticks for a boss to appear in range.
        assertTrue(host.tickUntil(400, () -> !all(ExpeditionSpawner::isBoss).isEmpty()));
        LivingEntity boss = (LivingEntity) all(ExpeditionSpawner::isBoss).get(0);
        // Setting health to 1 makes a single attack enough to kill the boss.
        boss.setHealth(1);
        host.type("attack " + boss.getId());
        // Requires that exactly one rift is in range within 5 ticks of the kill.
        assertTrue(host.tickUntil(5, () -> all(e -> e instanceof RewardRift).size() == 1));
        RewardRift rift = (RewardRift) all(e -> e instanceof RewardRift).get(0);
        // Puts Dev one block along z from the rift.
        host.type("tp " + rift.getX() + " " + rift.getY() + " " + (rift.getZ() + 1));
        return rift;
    }

    /** Clicks the open screen where the first drawn line containing the text starts; returns what the click printed. */
    private static String clickOn(String screen, String text) {
        // Each dumped line starts with "x,y " followed by its text. "23,44 Spoils..." gives x 23
        // and y 44, and the click lands at 25,46, just inside where the text starts.
        String line = screen.lines().filter(l -> l.contains(text)).findFirst().orElseThrow();
        String[] at = line.substring(0, line.indexOf(' ')).split(",");
        return host.type("click " + (Integer.parseInt(at[0]) + 2) + " " + (Integer.parseInt(at[1]) + 2));
    }

    /** A screen fades out in real time before it closes: ticks until it is gone. */
    private static boolean closed() throws InterruptedException {
        // Runs up to 100 rounds of a 10 ms sleep plus one tick, about a second of real time,
        // because the fade follows the wall clock rather than ticks.
        for (int i = 0; i < 100 && Minecraft.getInstance().screen != null; i++) {
            Thread.sleep(10);
            host.type("tick");
        }
        return Minecraft.getInstance().screen == null;
    }

    @Test
    void aDefeatedBossOpensARiftWhoseRewardScreenGivesTheChosenItemOrBlessing() throws InterruptedException {
        ServerPlayer dev = host.player();
        Expedition.Participant member = ExpeditionManager.of(dev).orElseThrow().participant(dev.getUUID()).orElseThrow();
        // Every perk but Vitality is at its cap, so the rifts' blessing (offered every time here) is Vitality.
        for (RunPerk perk : RunPerk.values()) {
            while (perk != RunPerk.VITALITY && member.perks().get(perk) < perk.cap()) member.perks().add(perk, RunRarity.LEGENDARY);
        }

        RewardRift first = defeatNightBoss();
        // The translated name of the rarity, which must appear in the screen's prompt line.
        String rarity = Component.translatable(first.rarity().translationKey()).getString();
        assertEquals("Interact: consume\n", host.type("interact " + first.getId()));
        String screen = host.type("screen");
        // The dump opens with the screen's class name, followed by the title drawn at 23,44.
        assertTrue(screen.startsWith("Screen: RewardScreen\n23,44 Spoils of Night Boss: "), screen);
        assertTrue(screen.contains(" Choose one " + rarity + " reward\n") && screen.contains(" Vitality\n") && screen.contains(" Later\n"));
        // Four item choices must be shown.
        assertEquals(4, screen.lines().filter(line -> line.contains("[item]")).count());
        clickOn(screen, "Later");
        assertTrue(closed());
        // Choosing Later keeps the rift's reward open for a later visit.
        assertTrue(RewardService.isOpen(first.getUUID()));

        host.type("interact " + first.getId());
        screen = host.type("screen");
        // Strips everything up to "[item] ", leaving the display name to compare with the hover
        // names in the inventory.
        String item = screen.lines().filter(line -> line.contains("[item]")).findFirst().orElseThrow().replaceAll(".*\\[item\\] ", "");
        clickOn(screen, "[item]");
        // The chosen item must be in the inventory as run gear with the same rarity as the rift.
        assertTrue(java.util.stream.IntStream.range(0, dev.getInventory().getContainerSize())
                .mapToObj(dev.getInventory()::getItem).anyMatch(stack -> stack.getHoverName().getString().equals(item)
                && RunGear.of(stack) != null && RunGear.of(stack).rarity() == first.rarity()));
        // After a choice is made, interacting again only shows the action-bar message.
        assertEquals("Interact: consume\n[action bar] This rift holds nothing for you.\n", host.type("interact " + first.getId()));
        assertTrue(closed());

        RewardRift second = defeatNightBoss();
        host.type("interact " + second.getId());
        float health = dev.getMaxHealth();
        assertEquals("[action bar] Blessing taken: Vitality\n", clickOn(host.type("screen"), "Vitality"));
        // The maximum health must rise by Vitality's value at the second rift's rarity.
        assertEquals(health + RunPerk.VITALITY.value(second.rarity()), dev.getMaxHealth(), 1e-4);
    }
}
