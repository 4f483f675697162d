package net.dorrarex.soulleveling.expedition;

import java.util.List;
import java.util.Locale;

/**
 * The pure rules of expedition watching: admission, member cycling, follow decisions and
 * boundary checks. No Minecraft types are used here.
 */
public final class WatchRules {
    /** Beyond this distance the watcher is moved to the target before attaching. */
    public static final double ATTACH_DISTANCE = 24.0;

    public enum Refusal {
        NONE, DISABLED, NO_PERMISSION, IN_RUN, PREVIEW, BUSY, STASHED,
        NOT_STARTED, ENDING, CLOSED, FULL;

        public String messageKey() {
            return "message.soulleveling.watch.refused." + name().toLowerCase(Locale.ROOT);
        }
    }

    public record Request(boolean enabled, boolean permitted, boolean admin, boolean participant,
                          boolean previewing, boolean busy, boolean stashed, boolean alreadyHere,
                          boolean watchingElse, boolean runPreparing, boolean runEnding,
                          boolean runOpen, int watchers, int maxWatchers) {
    }

    private WatchRules() {
    }

    /** First blocking reason, or NONE. Someone already watching skips the busy and stash
     *  checks; admins and watchers of this same run skip the open and capacity checks. */
    public static Refusal check(Request request) {
        // The order is significant: the first failing check decides the message. Global toggles
        // come first, then player state, then run state.
        if (!request.enabled()) {
            return Refusal.DISABLED;
        }
        if (!request.permitted()) {
            return Refusal.NO_PERMISSION;
        }
        if (request.participant()) {
            return Refusal.IN_RUN;
        }
        if (request.previewing()) {
            return Refusal.PREVIEW;
        }
        // A player already watching is in spectator mode and holds a stash by design, so busy and
        // stashed would always refuse a switch.
        boolean switching = request.alreadyHere() || request.watchingElse();
        if (!switching) {
            if (request.busy()) {
                return Refusal.BUSY;
            }
            if (request.stashed()) {
                return Refusal.STASHED;
            }
        }
        if (request.runPreparing()) {
            return Refusal.NOT_STARTED;
        }
        if (request.runEnding()) {
            return Refusal.ENDING;
        }
        // This return comes after the preparing and ending checks, so even admins and current
        // watchers cannot enter a run that has not started or is finishing.
        if (request.alreadyHere() || request.admin()) {
            return Refusal.NONE;
        }
        if (!request.runOpen()) {
            return Refusal.CLOSED;
        }
        // Watchers of this same run returned earlier, so a full run never refuses a re-selection.
        // Example: with 3 watchers and a maximum of 3, the result is FULL.
        return request.watchers() < request.maxWatchers() ? Refusal.NONE : Refusal.FULL;
    }

    /** Next/previous member after {@code current}, wrapping; an unknown current starts at the
     *  first or last member. Null result means no member is present at all. */
    public static <T> T cycle(List<T> present, T current, int direction) {
        if (present.isEmpty()) {
            return null;
        }
        // A null current, or one not in the list, gives -1 and starts at the first or last member,
        // depending on direction.
        int index = current == null ? -1 : present.indexOf(current);
        if (index < 0) {
            return direction < 0 ? present.get(present.size() - 1) : present.get(0);
        }
        // Only the sign of direction matters, so any magnitude steps by one. floorMod wraps index
        // 0 with -1 to the last member.
        int next = Math.floorMod(index + (direction < 0 ? -1 : 1), present.size());
        return present.get(next);
    }

    public enum CameraChange {
        /** The attached entity is no longer available: try the target again after a delay. */
        LOST,
        /** The camera went back to the watcher's own body: stay free-roaming. */
        FREED,
        /** Another entity took the camera: adopt it. */
        CHOSEN
    }

    /** Classifies why the camera left the attached entity. */
    public static CameraChange cameraLeft(boolean attachedAlive, boolean cameraOnSelf) {
        // The loss check comes before the camera check, so a dead or removed entity counts as LOST
        // even when the camera is back on the watcher.
        return !attachedAlive ? CameraChange.LOST
                : cameraOnSelf ? CameraChange.FREED : CameraChange.CHOSEN;
    }

    public enum Follow {
        /** Target unreachable or the attach delay still running: wait. */
        WAIT,
        /** Target too far away: move the watcher to them first. */
        MOVE,
        /** Attach the camera to the target. */
        ATTACH,
        /** The target left the run: pick the next member. */
        NEXT
    }

    public static Follow follow(boolean followedInRun, boolean followedAlive, double distance,
                                int attachDelay) {
        // The checks are ordered: leaving the run overrides everything. An unreachable member
        // waits before distance is considered, and a far member is moved to first even during the
        // attach delay.
        if (!followedInRun) {
            return Follow.NEXT;
        }
        if (!followedAlive) {
            return Follow.WAIT;
        }
        // A distance of exactly 24 still attaches, because the comparison is strictly greater.
        if (distance > ATTACH_DISTANCE) {
            return Follow.MOVE;
        }
        return attachDelay > 0 ? Follow.WAIT : Follow.ATTACH;
    }

    /** Clamps a coordinate into [min, max] (inset borders live in the caller's arithmetic). */
    public static double clamp(double value, double min, double max) {
        // Assumes min <= max. When min > max, values below min get min and all others get max.
        return value < min ? min : Math.min(value, max);
    }

    public static boolean outside(double x, double y, double z,
                                  double minX, double maxX, double minZ, double maxZ, double minY) {
        // Only the lower y bound is checked. There is no ceiling, and points exactly on a bound
        // count as inside.
        return x < minX || x > maxX || z < minZ || z > maxZ || y < minY;
    }
}
