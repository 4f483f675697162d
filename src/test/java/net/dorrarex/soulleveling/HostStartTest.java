/*
 * Boots one game host in a JUnit temporary folder and checks that the mod's content is registered
 * and that typed commands reach it. The host is created once before all tests and stopped after
 * them, so the tests share one server and one player.
 */
package net.dorrarex.soulleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.party.PartyManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostStartTest {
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

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("soulleveling", path);
    }

    @Test
    void theModBootsWithItsContentAndAnswersTypedCommands() {
        assertTrue(BuiltInRegistries.BLOCK.containsKey(id("soul_grave")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("arcane_staff")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("spirit_hawk")));
        // This only checks that the command tree has the party node; it does not run the command.
        assertNotNull(host.server().getCommands().getDispatcher().getRoot().getChild("party"));
        // The admin node is registered: the operator's admin command reaches the mod.
        assertEquals("There is no expedition running.\n", host.type("/expedition skip"));

        // The printed reply is ignored; success is judged by PartyManager finding a party for the
        // host's player.
        host.type("/party create 3 open");
        assertTrue(PartyManager.of(host.player()).isPresent());
        String status = host.type("/party");
        // The status text is also the failure message, so a mismatch shows what was printed.
        assertTrue(status.contains("Dev"), status);
        // Forming a party does not start an expedition, so the status still reports none.
        assertEquals("There is no expedition running.\n", host.type("/expedition status"));
    }
}
