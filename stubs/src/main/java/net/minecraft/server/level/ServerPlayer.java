// Stand-in for Minecraft's ServerPlayer (not available here): a player on the integrated server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }
}
