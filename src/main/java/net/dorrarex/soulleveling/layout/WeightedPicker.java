package net.dorrarex.soulleveling.layout;

import java.util.List;
import java.util.Random;
import java.util.function.ToIntFunction;

/** Picks one item with odds weight / total; items with no positive weight are never picked. */
public final class WeightedPicker {
    private WeightedPicker() {
    }

    /**
     * Returns null when the list is empty or no weight is positive. The same Random state gives the
     * same pick, so layouts repeat per seed.
     */
    public static <T> T pick(List<T> items, ToIntFunction<? super T> weight, Random random) {
        long total = 0;
        // Summed in a long so many large int weights cannot overflow. Negative weights count as
        // zero.
        for (T item : items) total += Math.max(0, weight.applyAsInt(item));
        if (total <= 0) return null;
        long roll = random.nextLong(total);
        for (T item : items) {
            int itemWeight = Math.max(0, weight.applyAsInt(item));
            // Weights 2, 0, 3 give total 5: rolls 0–1 pick the first and 2–4 the third. A zero
            // weight never matches, since roll is never below 0.
            if (roll < itemWeight) return item;
            roll -= itemWeight;
        }
        return null;
    }
}
