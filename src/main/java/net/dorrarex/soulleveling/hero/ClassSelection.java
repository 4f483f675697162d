package net.dorrarex.soulleveling.hero;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/** Class-selection state; the deadline and current time are passed in as ticks. */
public final class ClassSelection {
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Map<UUID, String> picks = new LinkedHashMap<>();
    private final int deadline;

    public ClassSelection(int deadline) {
        this.deadline = deadline;
    }

    public void add(UUID id) { members.add(id); }

    /** A removed member no longer blocks allLocked(). */
    public void remove(UUID id) {
        members.remove(id);
        // Clearing the pick as well keeps lockedCount() and allLocked() consistent if the player
        // is added back.
        picks.remove(id);
    }

    public boolean isMember(UUID id) { return members.contains(id); }

    /** The first valid, final choice wins. */
    public boolean lock(UUID id, String classId) {
        // Returning false lets callers tell a rejected pick from an accepted one; an existing pick
        // is never overwritten here.
        if (!members.contains(id) || picks.containsKey(id) || classId == null || classId.isEmpty()) {
            return false;
        }
        picks.put(id, classId);
        return true;
    }

    /** Records a pick unconditionally and adds the player as a member. */
    public void force(UUID id, String classId) {
        // Unlike lock(), this overwrites any existing pick and accepts null or empty ids.
        members.add(id);
        picks.put(id, classId);
    }

    public boolean isLocked(UUID id) { return picks.containsKey(id); }

    public Optional<String> pick(UUID id) { return Optional.ofNullable(picks.get(id)); }

    /**
     * True when there are no members, so an empty selection counts as fully locked.
     */
    public boolean allLocked() { return picks.keySet().containsAll(members); }

    /**
     * Counts only current members, since force() may have recorded picks for players who were
     * removed afterwards.
     */
    public int lockedCount() { return (int) members.stream().filter(picks::containsKey).count(); }

    public int size() { return members.size(); }

    public boolean expired(int nowTick) { return nowTick >= deadline; }

    /** Remaining whole seconds, rounded up. */
    public int secondsLeft(int nowTick, int ticksPerSecond) {
        // Integer ceiling division: 21 ticks left at 20 per second shows 2, and 0 or a past
        // deadline shows 0.
        return Math.max(0, (deadline - nowTick + ticksPerSecond - 1) / ticksPerSecond);
    }

    /**
     * Locks every member who has no pick yet. A valid previous selection is kept;
     * otherwise a random one of the currently offered ids is chosen.
     */
    public Map<UUID, String> resolveMissing(Function<UUID, Optional<String>> previous,
                                            List<String> offered, Random random) {
        Map<UUID, String> resolved = new LinkedHashMap<>();
        // With nothing offered, nobody is assigned, so allLocked() can stay false after the
        // deadline.
        if (offered.isEmpty()) return resolved;
        for (UUID id : members) {
            if (picks.containsKey(id)) continue;
            // A previous class that is no longer offered is ignored in favour of a random offered
            // one.
            String chosen = previous.apply(id).filter(offered::contains)
                    .orElseGet(() -> offered.get(random.nextInt(offered.size())));
            picks.put(id, chosen);
            resolved.put(id, chosen);
        }
        return resolved;
    }
}
