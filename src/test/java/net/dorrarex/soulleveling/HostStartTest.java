package net.dorrarex.soulleveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.network.c2s.PartyActionPayload;
import net.dorrarex.soulleveling.party.PartyManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.permission.PermissionAPI;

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
        assertTrue(NetworkRegistry.isRegistered(PartyActionPayload.TYPE));
        assertNotNull(host.server().getCommands().getDispatcher().getRoot().getChild("party"));
        assertTrue(PermissionAPI.getRegisteredNodes().stream().anyMatch(node -> node.getNodeName().equals("soulleveling.admin")));

        host.type("/party create 3 open");
        assertTrue(PartyManager.of(host.player()).isPresent());
        String status = host.type("/party");
        assertTrue(status.contains("Dev"), status);
        assertTrue(host.type("/expedition status").contains("expedition"));
    }

    @Test
    void aCommandThePlayerMayNotUseIsRefused() {
        host.type("join Bob");
        String refused = host.type("as Bob /expedition skip");
        assertTrue(refused.contains("Incorrect argument") || refused.contains("Unknown"), refused);
        assertEquals("Unknown action: dance\n", host.type("dance"));
    }
}
