/*
 * Drives the game client through a shared host to check two screens. One is the party screen
 * opened by using a campfire, whose Create button forms a party on the server. The other is the
 * mod's config screen, which lists each config file's values. Clicks are screen coordinates, and
 * the screen command prints each element with its position, so layout changes break these checks.
 */
package net.dorrarex.soulleveling.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.party.PartyManager;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientScreenTest {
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

    @Test
    void restingAtACampfireOpensThePartyScreenWhoseButtonsReachTheServer() {
        // The campfire is set by command so that using it opens the party screen through the
        // normal block interaction.
        host.type("setblock 2 -60 2 minecraft:campfire");
        host.type("use 2 -60 2");
        // The screen opens on the tab it was last left on; the Party tab first.
        host.type("click 270 28");
        String screen = host.type("screen");
        assertTrue(screen.startsWith("Screen: PartyScreen\n48,22 Party\n"), screen);
        // Before the Create click the player has no party, so the later check proves the button
        // reached the server.
        assertTrue(PartyManager.of(host.player()).isEmpty());
        // The "Create" button of the new-party panel.
        host.type("click 255 108");
        assertTrue(PartyManager.of(host.player()).isPresent());
        assertTrue(host.type("screen").contains("MEMBERS 1/3"));
        // Escape closes the screen so the other test in this client starts with none open.
        host.type("press escape");
    }

    @Test
    void theModsConfigScreenShowsEachFilesValues() {
        host.type("config");
        assertTrue(host.type("screen").contains(" soulleveling-server.toml\n"));
        host.type("click 213 50");
        String server = host.type("screen");
        // This host is started without a server config file, so the value shown is the one the mod
        // supplies, expected to be 15.
        assertTrue(server.startsWith("Screen: ConfigurationSectionScreen\n") && server.contains(" general.maxLevel = 15\n"), server);
        // The screen is cleared directly, leaving none open when the host is stopped.
        Minecraft.getInstance().setScreen(null);
    }
}
