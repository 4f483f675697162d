/*
 * Keeps one editor Session per player UUID in a static map. Sessions are created lazily by get(),
 * read without creating by peek(), and dropped one at a time on logout or all together by
 * clearAll(). all() returns a copy for iteration. Each Session holds a token bucket for request
 * rate limiting, a throttle for denial notices, the export-in-progress flag, and the preview-watch
 * state with the last stage and progress reported.
 */
package net.dorrarex.soulleveling.editor;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player runtime state for the Editor: the rate-limit bucket and a handful of flags.
 */
final class EditorSessions {
    static final class Session {
        private final java.util.UUID owner;
        /**
         * The bucket starts full, so a new session can send a burst right away.
         */
        private double tokens = EditorAccess.BUCKET_CAPACITY;
        private long lastRefillMillis = System.currentTimeMillis();
        private long lastDeniedMillis;

        private boolean exporting;
        private boolean watchPreview;
        /**
         * -1 never matches a real stage, so the first previewChanged call always reports.
         */
        private int lastPreviewStage = -1;
        private float lastPreviewProgress = -1;

        private Session(java.util.UUID owner) {
            this.owner = owner;
        }

        java.util.UUID owner() {
            return owner;
        }

        /** Spends {@code cost} tokens from a bucket of 40 that refills 20 per second; false when too few. */
        boolean spend(int cost) {
            long now = System.currentTimeMillis();
            // Tokens accrue in proportion to the time since the last call and are capped at
            // capacity. At 20 per second, 250 ms adds 5 tokens.
            tokens = Math.min(EditorAccess.BUCKET_CAPACITY, tokens + (now - lastRefillMillis) * EditorAccess.BUCKET_REFILL_PER_SECOND / 1000.0);
            lastRefillMillis = now;
            // A denied call spends nothing, but the refill time has already moved forward, so the
            // next refill counts only time after this call.
            if (tokens < cost) {
                return false;
            }
            tokens -= cost;
            return true;
        }

        /** At most one "too fast" notice per second, whatever the incoming rate. */
        boolean mayReportDenial() {
            long now = System.currentTimeMillis();
            if (now - lastDeniedMillis < 1000) {
                return false;
            }
            lastDeniedMillis = now;
            return true;
        }

        boolean exporting() {
            return exporting;
        }

        void setExporting(boolean exporting) {
            this.exporting = exporting;
        }

        boolean watchPreview() {
            return watchPreview;
        }

        void setWatchPreview(boolean watch) {
            this.watchPreview = watch;
            // Resetting the last-seen values means the first poll after any toggle always sends a
            // status.
            lastPreviewStage = -1;
            lastPreviewProgress = -1;
        }

        /** True only when the status worth telling the client actually changed. */
        boolean previewChanged(int stage, float progress) {
            // For example, with stage 2 last sent at progress 0.500, progress 0.505 is suppressed
            // and 0.510 is sent.
            if (stage == lastPreviewStage && Math.abs(progress - lastPreviewProgress) < 0.01f) {
                return false;
            }
            lastPreviewStage = stage;
            lastPreviewProgress = progress;
            return true;
        }
    }

    private static final Map<java.util.UUID, Session> SESSIONS = new HashMap<>();

    private EditorSessions() {
    }

    static Session get(ServerPlayer player) {
        // The UUID becomes the session's owner.
        return SESSIONS.computeIfAbsent(player.getUUID(), Session::new);
    }

    static Session peek(java.util.UUID owner) {
        return SESSIONS.get(owner);
    }

    static Collection<Session> all() {
        return List.copyOf(SESSIONS.values());
    }

    static void remove(java.util.UUID owner) {
        SESSIONS.remove(owner);
    }

    static void clearAll() {
        SESSIONS.clear();
    }
}
