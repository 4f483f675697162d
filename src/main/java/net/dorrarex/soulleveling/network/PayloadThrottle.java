package net.dorrarex.soulleveling.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player token bucket for client → server payloads. An over-budget packet is dropped.
 *
 * <p>State is keyed by UUID and removed via {@link #clear}.
 */
public final class PayloadThrottle {

  /** Maximum instantaneous burst. */
  private static final int CAPACITY = 10;
  /** Refill rate in tokens per second. */
  private static final int PER_SECOND = 10;

  /** playerId → [tokens, lastTickRefilled]. */
  private static final Map<UUID, int[]> BUCKETS = new HashMap<>();

  private PayloadThrottle() {
  }

  /** Consumes one token; returns {@code false} if the bucket is empty (drop the packet). */
  public static boolean allow(ServerPlayer player) {
    // Timing uses server ticks rather than wall time, so the refill follows the server tick count.
    int now = player.server.getTickCount();
    // A player seen for the first time starts with a full bucket.
    int[] bucket = BUCKETS.computeIfAbsent(player.getUUID(), ignored -> new int[]{CAPACITY, now});
    int elapsedTicks = now - bucket[1];
    // The rule assumes 20 ticks per second, so 10 tokens per second means one token every 2 ticks.
    // One elapsed tick gives 0 tokens.
    int refill = elapsedTicks * PER_SECOND / 20;
    if (refill > 0) {
      bucket[0] = Math.min(CAPACITY, bucket[0] + refill);
      // The timestamp moves only when at least one token is added, so odd ticks add up instead of
      // being lost.
      bucket[1] = now;
    }
    if (bucket[0] <= 0) return false;
    bucket[0]--;
    return true;
  }

  public static void clear(UUID playerId) {
    // This must be called when a player leaves, or their bucket stays in the map for good.
    BUCKETS.remove(playerId);
  }
}
