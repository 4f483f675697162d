/*
 * Holds the latest expedition snapshot sent by the server and answers HUD and effect queries from
 * it, moving time forward locally between packets. apply stores a payload and stamps it with the
 * local tick counter, and tick raises that counter on each unpaused client tick. phaseTicks adds
 * the ticks elapsed since the stamp to the server's phase tick count, and remainingSeconds and
 * circle are built on phaseTicks. All state is static, so apply or reset replaces it for every
 * caller at once.
 */
package net.dorrarex.soulleveling.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionPhase;
import net.dorrarex.soulleveling.expedition.RainCircle;
import net.dorrarex.soulleveling.network.s2c.ExpeditionSyncPayload;

public final class ClientExpeditionData {
    /**
     * Starts as the inactive snapshot, so queries made before any packet arrives see an inactive
     * run rather than null.
     */
    private static ExpeditionSyncPayload state = ExpeditionSyncPayload.INACTIVE;
    private static long clientTicks;
    /**
     * Value of clientTicks when the current snapshot arrived; subtracting it from clientTicks
     * gives the ticks elapsed since that packet.
     */
    private static long receivedAt;

    private ClientExpeditionData() {}

    public static void apply(ExpeditionSyncPayload payload) {
        state = payload;
        receivedAt = clientTicks;
    }

    public static void reset() {
        apply(ExpeditionSyncPayload.INACTIVE);
    }

    public static void tick(Minecraft minecraft) {
        // Paused ticks are not counted, so the interpolated phase clock stands still while the
        // game is paused.
        if (!minecraft.isPaused()) clientTicks++;
    }

    public static boolean isActive() { return state.active(); }
    public static int day() { return state.day(); }
    public static ExpeditionPhase phase() { return ExpeditionPhase.fromId(state.phase()); }
    public static boolean isFallen() { return state.fallen(); }
    public static int standing() { return state.standing(); }
    public static int partySize() { return state.partySize(); }
    public static int revivesLeft() { return state.revivesLeft(); }

    public static boolean isPreparing() { return state.active() && state.preparing(); }
    public static float preparationProgress() { return state.progress(); }
    public static boolean isLanding() { return state.active() && state.landing(); }
    public static int landed() { return state.landed(); }
    public static boolean isThirdPersonOnly() {
        return state.active() && state.thirdPersonOnly() && !state.preparing();
    }

    /**
     * A negative outcome means the run has none yet; any value of zero or more means the run is
     * concluding.
     */
    public static boolean isConcluding() { return state.active() && state.outcome() >= 0; }
    public static boolean isVictory() {
        return isConcluding()
                && state.outcome() == Expedition.Outcome.VICTORY.ordinal();
    }
    public static int outcomeSeconds() { return state.outcomeSeconds(); }

    public static boolean isWatching() { return state.active() && state.watching(); }

    public static int watchers() { return state.watchers(); }

    /** The camera entity, or the local player when there is none. */
    public static Entity viewer(Minecraft minecraft) {
        Entity camera = minecraft.getCameraEntity();
        return camera != null ? camera : minecraft.player;
    }

    /**
     * True when an active, non-preparing run without hunger is shown in the expedition dimension.
     */
    public static boolean hidesFood(Minecraft minecraft) {
        return state.active() && state.noHunger()
                && !state.preparing() && isInExpeditionDimension(minecraft);
    }

    public static RainCircle targetCircle() {
        return new RainCircle(state.toX(), state.toZ(), state.toRadius());
    }

    /** Ticks into the current phase, interpolated between server packets. */
    public static int phaseTicks() {
        // Example: the packet said 100 ticks, and 30 unpaused ticks have passed since it arrived,
        // so value is 130.
        long value = state.phaseTicks() + (clientTicks - receivedAt);
        // Timed phases are capped at their duration, so the local clock cannot run past the end
        // while it waits for the next packet.
        if (phase().isTimed()) value = Math.min(value, state.phaseDuration());
        // Clamped before the cast, so a long untimed phase cannot overflow into a negative int.
        return (int) Math.min(Integer.MAX_VALUE, value);
    }

    public static int remainingSeconds() {
        if (!phase().isTimed()) return 0;
        // Rounds partial seconds up: 21 ticks left gives (21 + 19) / 20 = 2 seconds, and 0 ticks
        // left gives 0.
        return (Math.max(0, state.phaseDuration() - phaseTicks()) + 19) / 20;
    }

    /** The circle as the rain should draw it. The animation advances locally from the last packet. */
    public static RainCircle circle() {
        RainCircle from = new RainCircle(state.fromX(), state.fromZ(), state.fromRadius());
        RainCircle to = new RainCircle(state.toX(), state.toZ(), state.toRadius());
        if (!phase().isShrinking()) return to;

        // Fraction of the phase elapsed, where max(1, ...) avoids division by zero for a zero
        // duration; 300 of 600 ticks gives t = 0.5 for lerp.
        double t = phaseTicks() / (double) Math.max(1, state.phaseDuration());
        return from.lerp(to, t);
    }

    /** True when the client level is the dimension of the active run. */
    public static boolean isInExpeditionDimension(Minecraft minecraft) {
        return minecraft.level != null
                && minecraft.level.dimension().location().toString().equals(state.dimension());
    }

    /** Distance of the viewer past the wall, in blocks. */
    public static double distanceOutside(Minecraft minecraft) {
        Entity viewer = viewer(minecraft);
        if (viewer == null) return 0.0;
        // Outside the run's dimension the viewer counts as infinitely far past the wall, so any
        // distance threshold treats them as outside.
        if (!isInExpeditionDimension(minecraft)) return Double.POSITIVE_INFINITY;
        return circle().distanceOutside(viewer.getX(), viewer.getZ());
    }
}
