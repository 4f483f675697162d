/*
 * Holds an inclusive int range, normalised so that min never exceeds max. It can be parsed from
 * text, sampled uniformly with a Random and printed back in the same text form.
 */
package net.dorrarex.soulleveling.layout;

import java.util.Optional;
import java.util.Random;

/** A small inclusive integer range parsed from configuration strings such as {@code 1-2}. */
public record IntRange(int min, int max) {
    public IntRange {
        // Reversed bounds are swapped, so "5-2" becomes 2..5.
        if (max < min) {
            int oldMin = min;
            min = max;
            max = oldMin;
        }
    }

    public static IntRange exactly(int value) {
        return new IntRange(value, value);
    }

    public static Optional<IntRange> parse(String value) {
        if (value == null || value.isBlank()) return Optional.empty();
        String trimmed = value.trim();
        // The dash search starts at index 1 so that a leading minus counts as a sign: "-3" parses
        // as exactly -3, and "-3-2" as -3..2.
        int dash = trimmed.indexOf('-', 1);
        try {
            if (dash < 0) return Optional.of(exactly(Integer.parseInt(trimmed)));
            return Optional.of(new IntRange(
                    Integer.parseInt(trimmed.substring(0, dash).trim()),
                    Integer.parseInt(trimmed.substring(dash + 1).trim())));
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    public int pick(Random random) {
        // Adding one makes max inclusive: the range 1-2 gives 1 + nextInt(2), which is 1 or 2.
        return min + random.nextInt(max - min + 1);
    }

    @Override
    public String toString() {
        return min == max ? Integer.toString(min) : min + "-" + max;
    }
}
