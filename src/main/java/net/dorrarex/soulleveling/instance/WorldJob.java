package net.dorrarex.soulleveling.instance;

/**
 * Work on the world split into steps, so a build never takes a whole server tick. The
 * {@link JobScheduler} steps it each tick within the build budget.
 */
public interface WorldJob {
    /** Works until the deadline (System.nanoTime) has passed; true once the job is finished. */
    boolean step(long deadlineNanos);

    /** 0 when nothing is done yet, 1 when finished. */
    float progress();

    /** Called once: true when the job finished, false when it was dropped. */
    void onFinished(boolean complete);

    /** A short description for logs. */
    String name();
}
