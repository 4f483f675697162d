/*
 * Builds a two-player party, starts its run and checks the class phase from screen to kit. Dev
 * picks Mage by clicking on the class screen, while Bob never picks and has priest stored as his
 * preferred class beforehand. Once preparation ends each holds his class and that class's staff.
 * The test then uses the admin class commands to change Bob's class and to fill his ultimate
 * charge.
 */
package net.dorrarex.soulleveling.hero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.item.ModItems;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The class choice of a party of two: one picks on the class screen, the other is assigned his last class when time runs
 * out; each sets out with his class's kit.
 */
class ClassChoiceTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new TestHost(run, "[limveld]\nhawkFlight = false\n[classes]\nclassSelectSeconds = 10\n");
        host.type("join Bob");
        host.type("/party create 2");
        host.type("/party invite Bob");
        host.type("as Bob /party accept Dev");
        // Bob makes no pick, so this stored preference is what he receives when the ten-second
        // choice runs out.
        host.player("Bob").setData(ModAttachments.PREFERRED_CLASS, "soulleveling:priest");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void aClassPickedOnTheScreenIsLockedAndTheOtherIsAssignedAtTheDeadline() {
        host.type("/expedition start");
        // One tick lets the class screen open on the client before it is dumped.
        host.type("tick");
        String screen = host.type("screen");
        for (String name : new String[] {"WARRIOR", "MAGE", "ARCHER", "ROGUE", "PRIEST"}) {
            assertTrue(screen.contains(" " + name + "\n"), screen);
        }
        // The Mage card, then Select.
        host.type("click 130 80");
        host.type("click 215 224");
        // After a tick the server holds the choice: Dev's participant record names mage and the
        // hud counts one of the two locked.
        host.type("tick");
        Expedition expedition = ExpeditionManager.of(host.player()).orElseThrow();
        ResourceLocation mage = ResourceLocation.parse("soulleveling:mage");
        assertEquals(mage, expedition.participant(host.player().getUUID()).orElseThrow().chosenClass().orElseThrow());
        assertTrue(host.type("hud").contains("Choosing classes: 1/2 locked"));
        // The class list starts with Warrior, whose kit is shown as "-".
        assertTrue(host.type("/expedition class list").startsWith("5 classes:\nsoulleveling:warrior (Warrior): skill soulleveling:war_cry, "
                + "ultimate soulleveling:earth_shatter, kit -\n"));

        // Waits up to 400 ticks for preparation to end; Dev keeps the locked Mage and Bob ends up
        // a priest, each holding his class's staff.
        assertTrue(host.tickUntil(400, () -> !expedition.isPreparing()));
        assertEquals(mage, HeroService.activeClass(host.player()).orElseThrow().id());
        assertEquals("soulleveling:priest", HeroService.activeClass(host.player("Bob")).orElseThrow().id().toString());
        assertTrue(host.player().getMainHandItem().is(ModItems.ARCANE_STAFF.get()));
        assertTrue(host.player("Bob").getMainHandItem().is(ModItems.HOLY_STAFF.get()));

        // The set command is echoed as an admin message on the server and to Dev; after the change
        // Bob's charge is below its maximum, and the charge command fills it exactly.
        assertTrue(host.type("/expedition class set Bob soulleveling:archer").startsWith("[server] [Dev: Set the class of Bob to Archer.]\nSet the class of Bob to Archer.\n"));
        assertEquals("soulleveling:archer", HeroService.activeClass(host.player("Bob")).orElseThrow().id().toString());
        HeroState bob = HeroService.hero(host.player("Bob")).orElseThrow();
        assertTrue(bob.charge() < bob.chargeMax());
        host.type("/expedition class charge Bob");
        assertEquals(bob.chargeMax(), bob.charge());
    }
}
