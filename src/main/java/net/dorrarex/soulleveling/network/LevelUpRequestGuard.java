/*
 * Per-player throttle keyed by UUID that remembers the game tick of the last accepted level-up
 * request and rejects any further request in that same tick. clear and clearAll drop the stored
 * ticks.
 */
package net.dorrarex.soulleveling.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** 每名玩家在同一游戏 tick 内最多放行一次升级请求。 */
public final class LevelUpRequestGuard {

    private static final Map<UUID, Long> LAST_REQUEST_TICK = new HashMap<>();

    private LevelUpRequestGuard() {}

    public static boolean tryAcquire(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        UUID playerId = player.getUUID();
        // The tick is the current level's game time. For example, two requests at tick 100 return
        // true then false, while requests at ticks 100 and 101 both pass.
        long currentTick = player.serverLevel().getGameTime();
        Long lastTick = LAST_REQUEST_TICK.get(playerId);
        if (lastTick != null && lastTick == currentTick) {
            return false;
        }

        LAST_REQUEST_TICK.put(playerId, currentTick);
        return true;
    }

    public static void clear(UUID playerId) {
        if (playerId == null) {
            return;
        }
        LAST_REQUEST_TICK.remove(playerId);
    }

    public static void clearAll() {
        LAST_REQUEST_TICK.clear();
    }
}
