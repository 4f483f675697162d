/*
 * Shows one notification at a time, keeps a waiting queue of up to three more, and reports how
 * visible the current one is at any moment. push decides whether a new notification replaces the
 * one on screen, clears the queue, or waits in it. getCurrent and getVisibility move on to the
 * next queued entry lazily, once the current one has finished its enter, hold and exit phases. All
 * state is static and unsynchronized, shared by every caller.
 */
package net.dorrarex.soulleveling.client.notification;

import java.util.ArrayDeque;
import java.util.Deque;

import net.dorrarex.soulleveling.network.notification.SoulNotificationType;

public final class ClientNotificationManager {
    private static final long ENTER_MS = 180L;
    private static final long HOLD_MS = 1900L;
    private static final long EXIT_MS = 220L;
    private static final int MAX_QUEUE_SIZE = 3;

    private static final Deque<Notification> QUEUE = new ArrayDeque<>();
    private static Notification current;

    private ClientNotificationManager() {}

    public static void push(SoulNotificationType type, long value) {
        if (type == null) {
            return;
        }
        // An identical type and value already on screen is dropped rather than restarted.
        if (current != null && current.type() == type && current.value() == value) {
            return;
        }
        // REST_COMPLETE supersedes REST_STARTED, so any queued or showing start notice is removed
        // before the completion is placed.
        if (type == SoulNotificationType.REST_COMPLETE) {
            QUEUE.removeIf(notification -> notification.type() == SoulNotificationType.REST_STARTED);
            if (current != null && current.type() == SoulNotificationType.REST_STARTED) {
                current = null;
            }
        }
        Notification notification = new Notification(type, value, 0L);
        // High-priority types discard everything waiting and take the slot at once, even in the
        // middle of another notification's animation.
        if (isHighPriority(type)) {
            QUEUE.clear();
            current = notification.start();
            return;
        }
        // The same type with a new value restarts the current slot instead of queuing behind
        // itself.
        if (current != null && current.type() == type) {
            current = notification.start();
            return;
        }
        // At most one queued entry per type is kept, and the newest value replaces the older one.
        QUEUE.removeIf(queued -> queued.type() == type);
        if (current == null) {
            current = notification.start();
            return;
        }
        // The oldest waiting entries are evicted first, so with three queued a fourth push drops
        // the head of the queue.
        while (QUEUE.size() >= MAX_QUEUE_SIZE) {
            QUEUE.pollFirst();
        }
        QUEUE.addLast(notification);
    }

    public static Notification getCurrent() {
        advanceIfNeeded();
        return current;
    }

    public static float getVisibility() {
        Notification notification = getCurrent();
        if (notification == null) {
            return 0.0f;
        }
        // Example: at 90 ms the enter progress is 0.5 and easeOutCubic gives 1 - 0.125 = 0.875;
        // from 180 to 2079 ms the value is 1; at 2190 ms the exit progress is 110/220 = 0.5,
        // giving 1 - 0.125 = 0.875.
        long elapsed = notification.elapsedMillis();
        if (elapsed < ENTER_MS) {
            return easeOutCubic(elapsed / (float) ENTER_MS);
        }
        if (elapsed < ENTER_MS + HOLD_MS) {
            return 1.0f;
        }
        long exitElapsed = elapsed - ENTER_MS - HOLD_MS;
        return 1.0f - easeInCubic(exitElapsed / (float) EXIT_MS);
    }

    public static void clear() {
        current = null;
        QUEUE.clear();
    }

    private static void advanceIfNeeded() {
        if (current == null) {
            startNext();
            return;
        }
        // 180 + 1900 + 220 = 2300 ms, after which the slot is freed and the next queued entry
        // starts.
        long totalDuration = ENTER_MS + HOLD_MS + EXIT_MS;
        if (current.elapsedMillis() < totalDuration) {
            return;
        }
        current = null;
        startNext();
    }

    private static void startNext() {
        Notification next = QUEUE.pollFirst();
        if (next != null) {
            current = next.start();
        }
    }

    private static boolean isHighPriority(SoulNotificationType type) {
        return switch (type) {
            case SOULS_LOST, SOULS_RECOVERED, OLD_SOULS_LOST, EXPEDITION_STARTED, NIGHT_FALLS, BOSS_DEFEATED,
                    FIELD_BOSS_DEFEATED, FALLEN -> true;
            default -> false;
        };
    }

    private static float easeOutCubic(float value) {
        float t = clamp(value);
        float inverse = 1.0f - t;
        return 1.0f - (inverse * inverse * inverse);
    }

    private static float easeInCubic(float value) {
        float t = clamp(value);
        return t * t * t;
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * startNanos of 0 marks an entry that has not started; queued entries keep 0 until start
     * stamps them with the current time.
     */
    public record Notification(SoulNotificationType type, long value, long startNanos) {
        private Notification start() {
            return new Notification(type, value, System.nanoTime());
        }

        public long elapsedMillis() {
            // Unstarted entries report 0 elapsed, so they would show the very start of the enter
            // phase.
            if (startNanos <= 0L) {
                return 0L;
            }
            return (System.nanoTime() - startNanos) / 1_000_000L;
        }
    }
}
