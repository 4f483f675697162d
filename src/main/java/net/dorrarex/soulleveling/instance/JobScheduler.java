package net.dorrarex.soulleveling.instance;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import net.dorrarex.soulleveling.config.SoulLevelConfig;

import org.slf4j.Logger;

/**
 * Steps the world jobs once per server tick within the configured {@code buildBudgetMs}; urgent
 * jobs (run placement) always go before background copy builds.
 */
public final class JobScheduler {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<WorldJob> URGENT = new ArrayList<>();
    private static final List<WorldJob> BACKGROUND = new ArrayList<>();

    private JobScheduler() {
    }

    public static void submit(WorldJob job, boolean urgent) {
        (urgent ? URGENT : BACKGROUND).add(job);
    }

    /** One tick's slice: urgent jobs first, oldest first, background jobs only with time to spare. */
    static void tick() {
        // The budget is read each tick, so config changes take effect at once.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(SoulLevelConfig.BUILD_BUDGET_MS.get());
        for (List<WorldJob> queue : List.of(URGENT, BACKGROUND)) {
            // Iterates over a snapshot, because stepping or finishing may submit or drop jobs.
            for (WorldJob job : List.copyOf(queue)) {
                // Once the budget is spent, the jobs left over, including every background job,
                // wait for the next tick.
                if (System.nanoTime() >= deadline) {
                    return;
                }
                boolean finished;
                try {
                    finished = job.step(deadline);
                } catch (RuntimeException exception) {
                    LOGGER.error("SoulLeveling: world job '{}' failed", job.name(), exception);
                    // A failed job is removed and told false exactly once. With finished false,
                    // the remove below does not tell it again.
                    finished = false;
                    queue.remove(job);
                    job.onFinished(false);
                }
                // A job dropped while it stepped has already been told.
                if (finished && queue.remove(job)) {
                    job.onFinished(true);
                }
            }
        }
    }

    /** Drops the jobs that match, telling each it did not finish. */
    static void drop(Predicate<WorldJob> which) {
        List<WorldJob> dropped = new ArrayList<>();
        for (List<WorldJob> queue : List.of(URGENT, BACKGROUND)) {
            // add always returns true, so it records the job without changing the match.
            queue.removeIf(job -> which.test(job) && dropped.add(job));
        }
        // Jobs are told only after both queues are pruned, so onFinished can submit new jobs
        // safely.
        dropped.forEach(job -> job.onFinished(false));
    }
}
