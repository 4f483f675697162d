/*
 * Builds time packets for a level and, when time control is on, resends Limveld's own day time to
 * each player there, except those following a run that has its own clock.
 */
package net.dorrarex.soulleveling.expedition;

import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.instance.Limveld;

public final class LimveldTime {

    private LimveldTime() {
    }

    public static ClientboundSetTimePacket packet(ServerLevel level, long dayTime) {
        return new ClientboundSetTimePacket(level.getGameTime(), dayTime, daylightCycle(level));
    }

    public static boolean daylightCycle(ServerLevel level) {
        return level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT);
    }

    /**
     * Returns false and sends nothing outside Limveld or when time control is off.
     */
    public static boolean synchronize(ServerLevel level) {
        if (!Limveld.is(level) || !SoulLevelConfig.CONTROL_TIME_OF_DAY.get()) {
            return false;
        }
        ClientboundSetTimePacket usual = packet(level, level.getDayTime());
        for (ServerPlayer player : level.players()) {
            // The player's own expedition is checked first, then the run they watch; with neither,
            // the usual packet is sent.
            boolean runClock = ExpeditionManager.of(player)
                    .or(() -> WatchManager.watchedRun(player))
                    .map(Expedition::hasClock)
                    .orElse(false);
            if (!runClock) {
                player.connection.send(usual);
            }
        }
        return true;
    }
}
