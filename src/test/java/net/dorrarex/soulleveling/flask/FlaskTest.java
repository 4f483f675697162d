/*
 * Sets out on a solo run and waits until Dev has landed, the class screen has closed and the
 * client holds the flask, then checks drinking, healing, running empty, the altar and resting in
 * one test. The drink helper sets health first so each key press has something to heal. The
 * asserts follow the charges from three down to zero, up to four at the altar, down to three and
 * back to four by a campfire.
 */
package net.dorrarex.soulleveling.flask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.client.hero.ClientFlaskData;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Sacred Flask in a solo run set out without roaming enemies or the hawk flight. */
class FlaskTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() throws IOException {
        host = new TestHost(run, "[limveld]\nhawkFlight = false\ndropInHeight = 0\n"
                + "[classes]\nclassSelectSeconds = 5\n[enemies]\nspawnEnemies = false\n");
        host.type("/expedition start");
        // With no hawk flight and a drop-in height of 0 landing is short; the wait covers
        // preparation, landing, standing on ground, no open screen and the client's flask sync,
        // all within 2000 ticks.
        assertTrue(host.tickUntil(2000, () -> ExpeditionManager.of(host.player()).filter(e -> !e.isPreparing() && !e.isLanding())
                .isPresent() && host.player().onGround() && Minecraft.getInstance().screen == null && ClientFlaskData.hasFlask()));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Lowers health below the maximum before pressing the flask key so the drink is accepted, and
     * returns what the press printed.
     */
    private static String drink(float health) {
        host.player().setHealth(health);
        return host.type("key key.soulleveling.flask");
    }

    @Test
    void theFlaskKeyDrinksAChargeSlowlyThenHealsAndAnAltarAndRestingFillIt() {
        ServerPlayer dev = host.player();
        FlaskState flask = FlaskService.flask(dev).orElseThrow();
        // At full health the key is refused with a message and no charge is spent.
        assertEquals("[action bar] You are already at full health.\n", host.type("key key.soulleveling.flask"));
        assertEquals(3, flask.charges());

        assertEquals("", drink(4));
        assertEquals(2, flask.charges());
        // While drinking, movement speed reads 0.05, half the 0.1 it returns to; health stays at 4
        // through 19 ticks and on the 20th rises by 0.6 of 20, to 16.
        assertEquals(0.05, dev.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        host.type("tick 19");
        assertEquals(4, dev.getHealth());
        host.type("tick");
        assertEquals(4 + 0.6 * 20, dev.getHealth(), 1e-4);
        assertEquals(0.1, dev.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertTrue(host.type("hud").contains("35,213 [item] Potion\n34,223 2\n"));

        // Two more drinks, each allowed its 20 ticks, use the last two charges, so the fourth
        // press finds the flask empty.
        drink(4);
        host.type("tick 20");
        drink(4);
        host.type("tick 20");
        assertEquals("[action bar] Your flask is empty.\n", drink(4));

        // The run's first altar raises the flask to a maximum of 4 and refills it; a second use
        // still reports success but is refused by message, and the charge spent in between stays
        // spent.
        BlockPos altar = ExpeditionManager.of(dev).orElseThrow().run().altars().get(0);
        host.type("tp " + altar.getX() + " " + altar.getY() + " " + (altar.getZ() + 1));
        String use = "use " + altar.getX() + " " + altar.getY() + " " + altar.getZ();
        assertEquals("Use: success\n", host.type(use));
        assertEquals(4, flask.max());
        assertEquals(4, flask.charges());
        drink(4);
        host.type("tick 20");
        assertEquals("Use: success\n[action bar] This altar has already been used.\n", host.type(use));
        assertEquals(4, flask.max());
        assertEquals(3, flask.charges());

        BlockPos feet = dev.blockPosition();
        // A campfire placed beside Dev refills the flask to 4 within 100 ticks and leaves him at
        // full health.
        host.type("setblock " + (feet.getX() + 1) + " " + feet.getY() + " " + feet.getZ() + " minecraft:campfire");
        assertTrue(host.tickUntil(100, () -> flask.charges() == 4));
        assertEquals(dev.getMaxHealth(), dev.getHealth());
    }
}
