/*
 * Starts a test host in a temporary run directory, gives the player an iron sword and some arrows
 * by command, and checks that the sword stack is unbreakable and cannot take damage while the
 * arrows are not marked. It then walks the whole item registry and asserts that an item has the
 * unbreakable component exactly when it has a maximum damage. The result is that every item with
 * durability starts out unbreakable. The host is shared by the class and stopped once after all
 * tests.
 */
package net.dorrarex.soulleveling.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The common config's unbreakableItems, on by default. */
class UnbreakableItemsTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() {
        host = new TestHost(run);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Returns the first stack of the item found in any slot, and throws AssertionError so that a
     * failed give names the missing item.
     */
    private static ItemStack carried(Item item) {
        for (int slot = 0; slot < host.player().getInventory().getContainerSize(); slot++) {
            if (host.player().getInventory().getItem(slot).is(item)) return host.player().getInventory().getItem(slot);
        }
        throw new AssertionError("Not carried: " + item);
    }

    @Test
    void everyItemWithDurabilityIsUnbreakableFromTheStart() {
        // The exact reply text also checks that the command succeeded.
        assertEquals("Gave minecraft:iron_sword\n", host.type("give minecraft:iron_sword"));
        host.type("give minecraft:arrow 5");
        ItemStack sword = carried(Items.IRON_SWORD);
        assertTrue(sword.has(DataComponents.UNBREAKABLE));
        assertFalse(sword.isDamageableItem());
        // Arrows have no durability, so they must stay unmarked; this catches the component being
        // put on every item.
        assertFalse(carried(Items.ARROW).has(DataComponents.UNBREAKABLE));
        // Comparing both flags per item, with the item's name as the message, catches a damageable
        // item left breakable as well as an undamageable item that was marked.
        for (Item item : BuiltInRegistries.ITEM) {
            assertEquals(item.components().has(DataComponents.MAX_DAMAGE), item.components().has(DataComponents.UNBREAKABLE), item.toString());
        }
    }
}
