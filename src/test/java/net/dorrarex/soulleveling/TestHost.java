package net.dorrarex.soulleveling;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The host console as a user drives it, with what each typed line prints. */
public final class TestHost {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Main host;

    public TestHost(Path runFolder) {
        // Autoflushed and UTF-8. Everything the host prints lands in this buffer.
        host = new Main(runFolder, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Starts the game with these lines in its server config (config/soulleveling-server.toml). */
    public TestHost(Path runFolder, String serverConfig) throws IOException {
        // The config is written before the game starts, so its values are read at startup.
        this(writeConfig(runFolder, serverConfig));
    }

    private static Path writeConfig(Path runFolder, String serverConfig) throws IOException {
        Files.createDirectories(runFolder.resolve("config"));
        Files.writeString(runFolder.resolve("config/soulleveling-server.toml"), serverConfig);
        return runFolder;
    }

    /** Types one line and returns what it printed. */
    public String type(String line) {
        // Reset first, so only this line's output is returned. Anything printed between calls is
        // dropped.
        output.reset();
        host.execute(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Ticks until the condition holds, at most the given number of ticks; false if it never did. */
    public boolean tickUntil(int maxTicks, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each tick and once more after the last. tickUntil(0, …)
        // only tests it once.
        for (int i = 0; i < maxTicks; i++) {
            if (condition.getAsBoolean()) return true;
            host.execute("tick");
        }
        return condition.getAsBoolean();
    }

    /** Types /expedition start and ticks until the player has landed in the run with no screen open; false if never. */
    public boolean setOut() {
        type("/expedition start");
        // Up to 2000 ticks, until the run is neither preparing nor landing, the player is on the
        // ground and no screen is open.
        return tickUntil(2000, () -> ExpeditionManager.of(player()).filter(e -> !e.isPreparing() && !e.isLanding()).isPresent()
                && player().onGround() && Minecraft.getInstance().screen == null);
    }

    public MinecraftServer server() {
        return host.server();
    }

    public ServerPlayer player() {
        return host.player();
    }

    public ServerPlayer player(String name) {
        // Null when no player of that name is online.
        return host.server().getPlayerList().getPlayerByName(name);
    }

    public void stop() {
        host.stop();
    }
}
