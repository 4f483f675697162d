// Stand-in for Minecraft's ServerPlayerGameMode (not available here): a server player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameMode;
    }

    void set(GameType gameMode) {
        this.gameMode = gameMode;
    }
}
