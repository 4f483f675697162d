package net.dorrarex.soulleveling.flask;

import java.util.HashSet;
import java.util.Set;

/**
 * One participant's flask, living on {@link net.dorrarex.soulleveling.expedition.Expedition.Participant}.
 *
 * <p>
 * The flask is not an item in the player's inventory; it is refilled at altars ({@link #usedAltars}).
 * Every mutation sets {@link #dirty}, and the service resyncs when something changed.
 */
public final class FlaskState {

    /**
     * Kept between zero and max by every method here; grow raises both together.
     */
    private int charges;
    private int max;
    /** Remaining ticks of an in-progress drink, 0 when idle. */
    private int drinkTicks;
    /** Length of the current drink, captured at start, for the progress arc. */
    private int drinkTotal;
    /** Altars (by block position as a long) that have already restored this flask. */
    private final Set<Long> usedAltars = new HashSet<>();
    /**
     * Starts dirty so the first tick sends an initial sync.
     */
    private boolean dirty = true;

    public FlaskState(int charges) {
        // A negative starting capacity becomes zero, and the flask starts full.
        this.max = Math.max(0, charges);
        this.charges = this.max;
    }

    /**
     * @return charges remaining to drink with
     */
    public int charges() {
        return this.charges;
    }

    /**
     * @return the flask's current capacity in charges
     */
    public int max() {
        return this.max;
    }

    /**
     * @return remaining drink ticks, 0 when idle
     */
    public int drinkTicks() {
        return this.drinkTicks;
    }

    /**
     * @return the current drink's full length in ticks
     */
    public int drinkTotal() {
        return this.drinkTotal;
    }

    /**
     * @return {@code true} while a drink channel is running
     */
    public boolean isDrinking() {
        return this.drinkTicks > 0;
    }

    /**
     * @return {@code true} when every charge is available
     */
    public boolean isFull() {
        return this.charges >= this.max;
    }

    /**
     * @param pos the altar's block position as a long
     * @return {@code true} if this flask has already been restored at that altar
     */
    public boolean hasUsedAltar(long pos) {
        return this.usedAltars.contains(pos);
    }

    /**
     * @return {@code true} if the state changed since the last sync
     */
    boolean isDirty() {
        return this.dirty;
    }

    /**
     * Acknowledges the current state, without altering it.
     */
    void clean() {
        this.dirty = false;
    }

    /**
     * Starts a drink channel, spending one charge for it up front so cancelling can never refund:
     * a taken drink is gone whether or not the heal lands.
     *
     * @param ticks the channel's length in ticks
     * @return {@code false} when there is nothing to drink with or a drink is already running
     */
    boolean startDrinking(int ticks) {
        if (this.charges <= 0 || isDrinking()) {
            return false;
        }
        this.charges--;
        // Lengths below one are raised to one, so a started drink always counts as drinking.
        this.drinkTicks = Math.max(1, ticks);
        this.drinkTotal = this.drinkTicks;
        this.dirty = true;
        return true;
    }

    /**
     * Advances the running drink channel by one tick.
     *
     * @return {@code true} on the tick the channel completes and the heal should land
     */
    boolean tickDrinking() {
        if (!isDrinking()) {
            return false;
        }
        // Decrements first, so a drink started with N ticks completes on the Nth call.
        if (--this.drinkTicks > 0) {
            return false;
        }
        // drinkTicks is already zero here, so the flask reads idle once the heal is due.
        this.drinkTotal = 0;
        this.dirty = true;
        return true;
    }

    /**
     * Abandons a running drink. The charge stays spent: drinking again costs a fresh charge.
     */
    void cancelDrinking() {
        if (isDrinking()) {
            this.drinkTicks = 0;
            this.drinkTotal = 0;
            this.dirty = true;
        }
    }

    /**
     * Restores the flask to its current capacity. Does not grow the flask.
     */
    void refill() {
        // Only marks dirty on a real change, avoiding needless syncs.
        if (this.charges != this.max) {
            this.charges = this.max;
            this.dirty = true;
        }
    }

    /**
     * Grows capacity and refills by the same amount.
     *
     * @param amount how many charges to add
     */
    void grow(int amount) {
        // Zero or negative amounts are ignored, so capacity never shrinks.
        if (amount > 0) {
            this.max += amount;
            this.charges += amount;
            this.dirty = true;
        }
    }

    /**
     * Blesses the flask at an altar. Each altar serves each flask exactly once.
     *
     * @param pos the altar's block position as a long
     * @param charges permanent capacity the altar grants
     * @return {@code false} for an altar already used
     */
    boolean useAltar(long pos, int charges) {
        // Set add returns false on a duplicate, which both detects reuse and records the first
        // visit.
        if (!this.usedAltars.add(pos)) {
            return false;
        }
        grow(charges);
        refill();
        // Set even when the grant is zero and the flask was already full, so the blessing still
        // syncs.
        this.dirty = true;
        return true;
    }
}
