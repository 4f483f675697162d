package net.dorrarex.soulleveling.client.hero;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.dorrarex.soulleveling.network.s2c.FlaskDrinkPayload;
import net.dorrarex.soulleveling.network.s2c.FlaskSyncPayload;

/** Client-side mirror of the local player's flask, pushed by
 *  {@code FlaskSyncPayload}, plus the drinking state of other entities. */
public final class ClientFlaskData {
    /**
     * Starts as NONE so readers never see null before the first sync.
     */
    private static FlaskSyncPayload flask = FlaskSyncPayload.NONE;
    /** Game-time stamp of the last sync, so an own mid-drink can be timed locally. */
    private static long receivedAt;

    private record Drink(long end, int total) {}

    /** Entity id → game time the drink ends, plus its total ticks. */
    private static final java.util.Map<Integer, Drink> DRINKING = new java.util.HashMap<>();

    private ClientFlaskData() {}

    public static void apply(FlaskSyncPayload payload) {
        flask = payload;
        // The client time is stored at receipt, so drink progress is measured from when the sync
        // arrived.
        receivedAt = gameTime();
    }

    /** Tracks a broadcast drink by entity id; zero or negative ticks clears it. */
    public static void apply(net.dorrarex.soulleveling.network.s2c.FlaskDrinkPayload payload) {
        if (payload.ticks() <= 0) {
            DRINKING.remove(payload.entityId());
        } else {
            // The end time is stored as an absolute game time, so expiry can be checked without
            // any per-tick countdown.
            DRINKING.put(payload.entityId(), new Drink(gameTime() + payload.ticks(), payload.ticks()));
        }
    }

    public static boolean hasFlask() {
        return flask.active();
    }

    public static FlaskSyncPayload flask() {
        return flask;
    }

    /** Progress of the local player's current drink, up to 1; {@code -1}
     *  when the player isn't drinking. Extrapolates from the last server sync
     *  using game time. */
    public static float ownDrinkProgress(float partialTick) {
        if (flask.drinkTicks() <= 0 || flask.drinkTotal() <= 0) {
            return -1.0F;
        }
        // For example, drinkTicks 20, drinkTotal 40, 5 ticks since sync, partialTick 0.5:
        // remaining is 14.5 and progress is 1 - 14.5/40 ≈ 0.64.
        float remaining = flask.drinkTicks() - (gameTime() - receivedAt) - partialTick;
        if (remaining <= 0.0F) {
            return -1.0F;
        }
        // The clamp to 1 covers remaining exceeding nothing; progress can go negative if
        // drinkTicks is larger than drinkTotal.
        return Math.min(1.0F, 1.0F - remaining / flask.drinkTotal());
    }

    /** True while the given entity is mid-drink; expired entries are dropped
     *  on read. */
    public static boolean isDrinking(int entityId) {
        Drink drink = DRINKING.get(entityId);
        if (drink == null) {
            return false;
        }
        // Expired entries are only pruned when they are queried. An entity that is never asked
        // about again stays in the map until reset().
        if (gameTime() >= drink.end()) {
            DRINKING.remove(entityId);
            return false;
        }
        return true;
    }

    /** Clears all flask state. */
    public static void reset() {
        flask = FlaskSyncPayload.NONE;
        receivedAt = 0L;
        DRINKING.clear();
    }

    private static long gameTime() {
        Minecraft mc = Minecraft.getInstance();
        // Without a level, game time reads as 0. Stored stamps taken from a previous level can
        // then make remaining times look larger.
        return mc.level == null ? 0L : mc.level.getGameTime();
    }
}
