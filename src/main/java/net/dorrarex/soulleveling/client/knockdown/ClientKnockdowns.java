/*
 * Holds knockdown state on the client per entity id. apply updates it from KnockdownPayload
 * messages, and tick advances it once per client tick. apply creates or refreshes a State and
 * forces the SWIMMING pose on downed players; a payload that is not downed removes the entry and
 * restores the pose. tick ages each entry, drops those not refreshed within STALE_TICKS, eases the
 * displayed progress, counts remaining down, and reapplies the pose. The map is cleared whenever
 * the client level changes. Renderers read the state through get, isLocalDowned and
 * nearestDownedAlly.
 */
package net.dorrarex.soulleveling.client.knockdown;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.dorrarex.soulleveling.network.s2c.KnockdownPayload;

/** Client-side mirror of the server's knockdown list, fed by {@link KnockdownPayload}. */
public final class ClientKnockdowns {
    /**
     * progress is the revive fraction from the payload. remaining and limit are tick counts, as
     * secondsLeft divides by 20. age counts ticks since the last payload.
     */
    public static final class State {
        private float progress;
        /** Displayed value, eased toward {@link #progress}; {@link #shownO} is the previous tick's. */
        private float shown;
        private float shownO;
        private int remaining;
        private int limit;
        private int age;

        public float progress(float partialTick) {
            // Interpolates between the last two eased values, so the gauge moves smoothly between
            // ticks.
            return Mth.lerp(partialTick, this.shownO, this.shown);
        }

        /** Fraction of the bleed-out time left (1 when there is no limit). */
        public float timeLeft() {
            // For example, remaining 50 of limit 200 gives 0.25. A negative remaining or a
            // non-positive limit counts as no limit.
            return this.limit > 0 && this.remaining >= 0 ? Mth.clamp((float) this.remaining / this.limit, 0f, 1f) : 1f;
        }

        /** Whole seconds left to bleed out, rounded up; {@code -1} when there is no limit. */
        public int secondsLeft() {
            // Adding 19 rounds up: 21 ticks gives 2, 20 gives 1, and 0 gives 0.
            return this.limit > 0 && this.remaining >= 0 ? (this.remaining + 19) / 20 : -1;
        }
    }

    /** A downed entity not refreshed within this many ticks is treated as stale. */
    private static final int STALE_TICKS = 30;

    /**
     * Entity ids only mean something within one ClientLevel, which is why followLevel clears this
     * map.
     */
    private static final Int2ObjectMap<State> DOWNED = new Int2ObjectOpenHashMap<>();
    private static ClientLevel lastLevel;

    private ClientKnockdowns() {
    }

    public static void apply(KnockdownPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        followLevel(minecraft);
        if (minecraft.level == null) {
            return;
        }
        // The entity may not be loaded. instanceof is false for null, so pose changes are then
        // skipped.
        Entity entity = minecraft.level.getEntity(payload.entityId());
        if (!payload.downed()) {
            DOWNED.remove(payload.entityId());
            standUp(entity);
            return;
        }
        // New entries start with shown at 0, so the gauge eases up from empty.
        State state = DOWNED.computeIfAbsent(payload.entityId(), id -> new State());
        state.progress = payload.progress();
        state.remaining = payload.remaining();
        state.limit = payload.limit();
        // Resetting age keeps the entry alive. Without another payload within STALE_TICKS ticks,
        // tick drops it.
        state.age = 0;
        // Hold the crawling pose while downed.
        if (entity instanceof Player player) {
            player.setForcedPose(Pose.SWIMMING);
        }
    }

    public static void tick(Minecraft minecraft) {
        followLevel(minecraft);
        // While paused, entries neither age nor count down, so a pause does not expire them.
        if (minecraft.level == null || minecraft.isPaused()) {
            return;
        }
        var iterator = DOWNED.int2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            State state = entry.getValue();
            Entity entity = minecraft.level.getEntity(entry.getIntKey());
            // Because of the pre-increment, the entry is removed on the 31st tick without a
            // refresh.
            if (++state.age > STALE_TICKS) {
                iterator.remove();
                standUp(entity);
                continue;
            }
            state.shownO = state.shown;
            // Closes 30% of the gap each tick. From 0 toward 1 this gives 0.3, 0.51, then 0.657.
            state.shown += (state.progress - state.shown) * 0.3F;
            // Counts down locally between payloads and stops at 0. A negative value, meaning no
            // limit, is left unchanged.
            if (state.remaining > 0) {
                state.remaining--;
            }
            // Reapply the pose in case something else cleared it.
            if (entity instanceof Player player && player.getForcedPose() != Pose.SWIMMING) {
                player.setForcedPose(Pose.SWIMMING);
            }
        }
    }

    public static State get(int entityId) {
        return DOWNED.get(entityId);
    }

    public static boolean isLocalDowned() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && DOWNED.containsKey(minecraft.player.getId());
    }

    /** Closest *other* downed player within {@code range} blocks, for the rescue hint. */
    public static Player nearestDownedAlly(Minecraft minecraft, double range) {
        if (minecraft.level == null || minecraft.player == null) {
            return null;
        }
        Player nearest = null;
        // Compares squared distances. A range of 64 becomes 4096, and a player exactly at the
        // range does not count.
        double best = range * range;
        for (int id : DOWNED.keySet()) {
            if (minecraft.level.getEntity(id) instanceof Player player && player != minecraft.player) {
                double distance = player.distanceToSqr(minecraft.player);
                if (distance < best) {
                    best = distance;
                    nearest = player;
                }
            }
        }
        return nearest;
    }

    private static void standUp(Entity entity) {
        // Clears the pose only if it is still SWIMMING, so any other forced pose is left alone.
        if (entity instanceof Player player && player.getForcedPose() == Pose.SWIMMING) {
            player.setForcedPose(null);
        }
    }

    private static void followLevel(Minecraft minecraft) {
        if (minecraft.level != lastLevel) {
            lastLevel = minecraft.level;
            // This also fires when the level becomes null, so leaving a world empties the map.
            DOWNED.clear();
        }
    }

    /** Drop all knockdown state. */
    public static void reset() {
        DOWNED.clear();
        lastLevel = null;
    }
}
