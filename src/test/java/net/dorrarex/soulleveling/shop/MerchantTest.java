/*
 * Tests the merchant of a solo run on one shared host. The player buys through the merchant screen
 * until the golden apples are sold out, and raw buy payloads then show the server refusing a
 * sold-out ware and a buyer from another run. Prices, stock and the screen's text positions are
 * read from a screen dump, and the click coordinates are taken from that dump. A second player,
 * Bob, is joined partway through and starts his own expedition. Souls and items are checked from
 * the player data and the inventory, not from the screen.
 */
package net.dorrarex.soulleveling.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.entity.Merchant;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.network.c2s.MerchantBuyPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wandering merchant of a solo run set out without roaming enemies or the hawk flight. */
class MerchantTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() throws IOException {
        host = new TestHost(run, "[limveld]\nhawkFlight = false\ndropInHeight = 0\n"
                + "[classes]\nclassSelectSeconds = 5\n[enemies]\nspawnEnemies = false\n");
        assertTrue(host.setOut());
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static int carried(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            // Adds up the stacks of the item in every slot, so a ware split over several slots
            // still counts in full.
            if (player.getInventory().getItem(slot).is(item)) count += player.getInventory().getItem(slot).getCount();
        }
        return count;
    }

    private static long souls(ServerPlayer player) {
        return player.getData(ModAttachments.SOUL_PLAYER_DATA).souls();
    }

    private static void addSouls(ServerPlayer player, long souls) {
        player.setData(ModAttachments.SOUL_PLAYER_DATA, player.getData(ModAttachments.SOUL_PLAYER_DATA).addSouls(souls));
    }

    @Test
    void theRunsMerchantSellsItsWaresForSoulsUntilSoldOutAndOnlyToItsOwnRun() {
        ServerPlayer dev = host.player();
        // Takes the first merchant found in a 500-block box around the player; the test expects
        // the run to have one.
        Merchant merchant = dev.serverLevel().getEntitiesOfClass(Merchant.class, new AABB(dev.blockPosition()).inflate(500)).get(0);
        host.type("tp " + merchant.getX() + " " + merchant.getY() + " " + (merchant.getZ() + 1));
        assertEquals("Interact: consume\n", host.type("interact " + merchant.getId()));
        String screen = host.type("screen");
        assertTrue(screen.startsWith("Screen: MerchantScreen\n77,32 Wandering Merchant\n"), screen);
        // Two wares are listed, each with its name, the stock left and the price: golden apples (2
        // at 150 souls) and arrows (4 at 40). The Buy button sits at 312,72.
        assertTrue(screen.contains("\n101,67 Golden Apple\n101,77 2 left\n263,72 150\n") && screen.contains("\n101,91 Arrow\n101,101 4 left\n269,96 40\n")
                && screen.contains("\n312,72 Buy\n"), screen);

        host.type("hover 120 70");
        String hover = host.type("screen");
        assertTrue(hover.contains(" Golden Apple\n") && hover.contains(" Price: 150 Souls\n"), hover);

        // Clicks 2 right of and 2 below the apple row's Buy text at 312,72, on that button.
        String buyApple = "click 314 74";
        // The player starts with 0 souls: after 400 are added, one 150-soul purchase leaves 250.
        assertEquals("[action bar] Not enough Souls.\n", host.type(buyApple));
        addSouls(dev, 400);
        assertEquals("", host.type(buyApple));
        assertEquals(250, souls(dev));
        assertEquals(1, carried(dev, Items.GOLDEN_APPLE));
        // The souls total shown at the top of the screen updates along with the stock.
        assertTrue(host.type("screen").contains("\n331,34 250\n") && host.type("screen").contains("\n101,77 1 left\n"));
        host.type(buyApple);
        assertTrue(host.type("screen").contains("\n101,77 Sold out\n"));
        // Once the apples are sold out, clicking again prints nothing and changes nothing.
        assertEquals("", host.type(buyApple));
        // A raw request for ware 0 skips the screen, so the server's own stock check answers it.
        NetworkRegistry.handleServerbound(dev, new MerchantBuyPayload(merchant.getId(), 0));
        assertEquals("[action bar] Sold out.\n", host.type(""));
        // 400 minus two apples at 150 each leaves 100.
        assertEquals(100, souls(dev));
        assertEquals(2, carried(dev, Items.GOLDEN_APPLE));

        // Bob, on a run of his own, cannot trade with the merchant of Dev's run.
        host.type("join Bob");
        host.type("as Bob /expedition start");
        ServerPlayer bob = host.player("Bob");
        // Waits up to 3000 ticks for Bob's run to be neither preparing nor landing.
        assertTrue(host.tickUntil(3000, () -> ExpeditionManager.of(bob).filter(e -> !e.isPreparing() && !e.isLanding()).isPresent()));
        // 1000 souls covers any price shown, so a lack of souls cannot be why the purchase fails.
        addSouls(bob, 1000);
        int arrows = carried(bob, Items.ARROW);
        host.type("as Bob tp " + merchant.getX() + " " + merchant.getY() + " " + (merchant.getZ() - 1));
        // A squared distance under 4 means Bob is within 2 blocks of the merchant.
        assertTrue(bob.distanceToSqr(merchant) < 4);
        host.type("as Bob interact " + merchant.getId());
        // Ware 1 is the arrows at 40 souls; Bob's souls and arrows must not change.
        NetworkRegistry.handleServerbound(bob, new MerchantBuyPayload(merchant.getId(), 1));
        assertEquals(1000, souls(bob), "Bob's souls");
        assertEquals(arrows, carried(bob, Items.ARROW));
    }
}
