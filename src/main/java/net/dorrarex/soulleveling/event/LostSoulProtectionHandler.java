/*
 * On the server, cancels breaking any block at a position where LostSoulManager holds a lost-soul
 * entry, so a stored spot cannot be destroyed.
 */
package net.dorrarex.soulleveling.event;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.dorrarex.soulleveling.death.LostSoulManager;

public final class LostSoulProtectionHandler {
    private LostSoulProtectionHandler() {
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (LostSoulManager.getAt(level.getServer(), level, event.getPos()).isEmpty()) return;
        event.setCanceled(true);
    }
}
