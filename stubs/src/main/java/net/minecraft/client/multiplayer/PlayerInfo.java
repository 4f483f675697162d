// Stand-in for Minecraft's PlayerInfo (not available here): a tab-list entry: profile, game mode, latency and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;
    private int latency;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile getProfile() { return profile; }
    public GameType getGameMode() { return gameMode; }
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
    /**
     * This stub always gives the UUID's default skin; Minecraft loads the skin from the profile's
     * textures.
     */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.getId()); }
}
