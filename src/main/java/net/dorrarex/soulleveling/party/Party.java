package net.dorrarex.soulleveling.party;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One party: membership, ready flags, the start countdown and the linked
 * expedition. While {@link State#IN_RUN} joins, kicks and setup changes are refused.
 */
public final class Party {

	public enum State { IDLE, IN_RUN }

	private final UUID id;
	private final List<UUID> members = new ArrayList<>();
	private final Set<UUID> ready = new HashSet<>();
	/** player -> invite expiry. */
	private final Map<UUID, Long> invites = new LinkedHashMap<>();

	private UUID leader;
	private int targetSize;
	private boolean open;
	/** Leader-toggled watchers flag. Default open. */
	private boolean watchable = true;
	private State state = State.IDLE;
	private UUID expeditionId;

	/** Ticks until the start fires; negative = no countdown running. */
	private int countdown = -1;
	/** A forced start lets the countdown run without a full party. */
	private boolean forced;
	/** The start countdown is suppressed until cancelled. */
	private boolean waiting;

	public Party(UUID id, UUID leader, int targetSize, boolean open) {
		this.id = id;
		this.leader = leader;
		// A target below one is raised to one, so a lone leader always counts as a full party.
		this.targetSize = Math.max(1, targetSize);
		this.open = open;
		this.members.add(leader);
	}

	public UUID id() { return id; }
	public UUID leader() { return leader; }
	public List<UUID> members() { return Collections.unmodifiableList(members); }
	public int size() { return members.size(); }
	public int targetSize() { return targetSize; }
	public boolean isOpen() { return open; }
	public boolean isWatchable() { return watchable; }
	public State state() { return state; }
	public boolean inRun() { return state == State.IN_RUN; }
	public UUID expeditionId() { return expeditionId; }

	public boolean isMember(UUID who) { return members.contains(who); }
	public boolean isLeader(UUID who) { return leader.equals(who); }
	public boolean isReady(UUID who) { return ready.contains(who); }
	public boolean isFull() { return members.size() >= targetSize; }

	/** Every member has toggled ready. */
	public boolean allReady() { return ready.containsAll(members); }

	public int countdown() { return countdown; }
	public boolean isWaiting() { return waiting; }

	public Set<UUID> invited() { return Collections.unmodifiableSet(invites.keySet()); }

	// ---- membership ----

	/** Joins {@code who}. @return false when full, already in, or in a run. */
	public boolean join(UUID who) {
		// A successful join drops any pending invite for the same player and clears everyone's
		// ready flags.
		if (inRun() || isFull() || isMember(who)) return false;
		members.add(who);
		invites.remove(who);
		changed();
		return true;
	}

	/**
	 * Removes {@code who}. The leader passes on to the earliest remaining member.
	 *
	 * @return true when the party is empty and should be discarded.
	 */
	public boolean leave(UUID who) {
		// Removing a non-member changes nothing; the result still reports whether the party is
		// empty.
		if (!members.remove(who)) return members.isEmpty();
		ready.remove(who);
		if (members.isEmpty()) {
			countdown = -1;
			return true;
		}
		// Members keep join order, so the earliest remaining member inherits the lead.
		if (leader.equals(who)) leader = members.get(0);
		// During a run, departures leave other members' ready flags and the countdown untouched.
		if (!inRun()) changed();
		return false;
	}

	public boolean kick(UUID actor, UUID target) {
		if (!isLeader(actor) || actor.equals(target) || !isMember(target) || inRun()) return false;
		leave(target);
		return true;
	}

	public boolean promote(UUID actor, UUID target) {
		// Unlike most setters, promotion is allowed while a run is in progress.
		if (!isLeader(actor) || actor.equals(target) || !isMember(target)) return false;
		leader = target;
		return true;
	}

	public boolean setTargetSize(UUID actor, int newSize, int hardCap) {
		// The new size may not drop below the current member count; with three members, a size of
		// two is refused.
		if (!isLeader(actor) || inRun() || newSize < Math.max(1, members.size()) || newSize > hardCap) {
			return false;
		}
		if (newSize != targetSize) {
			targetSize = newSize;
			changed();
		}
		return true;
	}

	public boolean setOpen(UUID actor, boolean value) {
		if (!isLeader(actor) || inRun()) return false;
		open = value;
		return true;
	}

	public boolean setWatchable(UUID actor, boolean value) {
		if (!isLeader(actor)) return false;
		watchable = value;
		return true;
	}

	public boolean setReady(UUID who, boolean value) {
		if (!isMember(who) || inRun()) return false;
		// Only un-readying cancels the countdown; readying up lets the next tick start it.
		if (value) ready.add(who);
		else {
			ready.remove(who);
			cancelCountdown();
		}
		return true;
	}

	// ---- invites ----

	public boolean invite(UUID actor, UUID target, long expiresAt) {
		if (!isLeader(actor) || inRun() || isMember(target) || isFull()) return false;
		// Removing first moves the player to the end of the insertion-ordered map, so a re-invite
		// counts as newest.
		invites.remove(target);
		invites.put(target, expiresAt);
		return true;
	}

	public boolean hasInvite(UUID who, long now) {
		Long expiry = invites.get(who);
		// An invite is still valid at exactly its expiry time; expireInvites removes it only once
		// now is past it.
		return expiry != null && expiry >= now;
	}

	public boolean removeInvite(UUID who) {
		return invites.remove(who) != null;
	}

	/** @return the players whose invites expired. */
	public List<UUID> expireInvites(long now) {
		List<UUID> expired = new ArrayList<>();
		Iterator<Map.Entry<UUID, Long>> iterator = invites.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Long> entry = iterator.next();
			if (entry.getValue() < now) {
				expired.add(entry.getKey());
				iterator.remove();
			}
		}
		return expired;
	}

	// ---- ready / countdown ----

	/**
	 * Forced start ("start with who's here"): lets the countdown run without a
	 * full party. Refused when anyone sits unready, so the force overrides
	 * the seat target, not anyone's consent.
	 */
	public boolean forceStart(UUID actor) {
		if (!isLeader(actor) || inRun()) return false;
		// The leader is marked ready even when the forced start is then refused.
		ready.add(actor);
		if (!allReady()) return false;
		forced = true;
		return true;
	}

	/**
	 * Per-tick countdown control.
	 *
	 * @return true exactly once when the countdown completes
	 */
	public boolean tickCountdown(int lengthTicks) {
		// Normal starts need a full table; forced starts do not.
		if (inRun() || !(isFull() || forced) || !allReady()) {
			// Any broken condition resets forced and waiting too, so a forced start lasts only
			// while everyone stays ready.
			cancelCountdown();
			return false;
		}
		if (waiting) return false;
		if (countdown < 0) {
			// The first eligible tick only arms the countdown; with a length of 3 it fires on the
			// third tick after that.
			countdown = Math.max(1, lengthTicks);
			return false;
		}
		countdown--;
		if (countdown <= 0) {
			countdown = -1;
			return true;
		}
		return false;
	}

	public void cancelCountdown() {
		countdown = -1;
		forced = false;
		waiting = false;
	}

	/** Halts the countdown until it is cancelled. */
	public void startWaiting() {
		// Waiting also clears the countdown, and tickCountdown never rearms it until
		// cancelCountdown clears the flag.
		if (!inRun()) {
			countdown = -1;
			waiting = true;
		}
	}

	/** All ready flags cleared: set-up changes demand a fresh affirmation. */
	public void resetReady() {
		ready.clear();
		cancelCountdown();
	}

	// ---- run linkage ----

	public void startRun(UUID expeditionId) {
		state = State.IN_RUN;
		this.expeditionId = expeditionId;
		// Invites are dropped so no one can join mid-run through an old invitation.
		invites.clear();
		resetReady();
	}

	public void endRun() {
		state = State.IDLE;
		expeditionId = null;
		resetReady();
	}

	private void changed() {
		resetReady();
	}
}
