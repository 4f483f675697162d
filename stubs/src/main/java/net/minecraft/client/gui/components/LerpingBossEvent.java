// Stand-in for Minecraft's LerpingBossEvent (not available here): the client's copy of a boss bar.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
        setProgress(progress);
    }

    /** The client's copy of the server's bar with this id. */
    public LerpingBossEvent(java.util.UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay,
            boolean darkenScreen, boolean playMusic, boolean createWorldFog) {
        super(id, name, color, overlay);
        setProgress(progress);
        // playMusic and createWorldFog are ignored here; Minecraft's constructor sets both.
        setDarkenScreen(darkenScreen);
    }
}
