/*
 * Sends soul notification packets to a player while suppressing repeats. A call with the same type
 * and the same value within 20 game ticks of the last one actually sent is dropped. The last sent
 * tick and value are kept per player and per type in a static map, which lives until clear or
 * clearAll removes them.
 */
package net.dorrarex.soulleveling.network.notification;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.network.s2c.ShowSoulNotificationPayload;

/**
 * 按玩家和类型去重:连续同状态不重复刷屏。
 * 记录仅缓存在内存,由 {@link #clear} / {@link #clearAll} 清理。
 */
public final class SoulNotificationService {

    /** 上次发送记录:游戏 tick + 携带数值。20 tick(1 秒)内的同状态同数值视为连续,跳过。 */
    private record Stamp(long tick, long value) {}

    /**
     * The map is shared across all players. A player's entry is created on their first send and
     * stays until clear or clearAll removes it.
     */
    private static final Map<UUID, EnumMap<SoulNotificationType, Stamp>> LAST = new HashMap<>();

    private SoulNotificationService() {}

    public static void send(ServerPlayer player, SoulNotificationType type) {
        // Types sent without a value dedupe on 0.
        send(player, type, 0L);
    }

    public static void send(ServerPlayer player, SoulNotificationType type, long value) {
        if (player == null || type == null) return;
        long now = player.serverLevel().getGameTime();
        EnumMap<SoulNotificationType, Stamp> perPlayer =
                LAST.computeIfAbsent(player.getUUID(), k -> new EnumMap<>(SoulNotificationType.class));

        Stamp prev = perPlayer.get(type);
        // 1 秒内同类型、同数值 — 视为"连续同步",跳过。数值变化则视为新事件照发。
        if (prev != null && prev.value() == value && now >= prev.tick() && (now - prev.tick()) < 20) {
            return;
        }
        perPlayer.put(type, new Stamp(now, value));

        PacketDistributor.sendToPlayer(player, new ShowSoulNotificationPayload(type, value),
                new CustomPacketPayload[0]);
    }

    /** 释放该玩家的缓存。 */
    public static void clear(UUID playerId) {
        LAST.remove(playerId);
    }

    public static void clearAll() {
        LAST.clear();
    }
}
