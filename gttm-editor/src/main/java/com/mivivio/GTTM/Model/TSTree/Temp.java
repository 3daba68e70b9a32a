package com.mivivio.GTTM.Model.TSTree;

import java.util.HashSet;
import java.util.Set;

/**
 * The temporal structure of one time-span node. A link to a Temp is a link to its owner node,
 * whose time is its head note. The stable link goes to the parent's Temp, the non-stable link is
 * the one the user edits; each Temp keeps the Temps whose non-stable link points at it, so they
 * can be pointed elsewhere when its node goes.
 */
public class Temp {

	/** The shared marker for "unbounded on this side"; it has no owner and counts as active. */
	public static final Temp INF = new Temp(null);
	static {
		// The static block runs once when the class is loaded. INF is one shared instance, so a
		// later setStatus on it changes the status every node sees for an unbounded side.
		INF.setStatus(true);
	}

	private TSNode owner;
	private Temp stable;
	private double difference = 0.0;
	private boolean status = false;
	private Temp nonStable;
	/**
	 * This holds the Temps whose nonStable field points at this one, and only setNonStable changes
	 * it. Because it is a HashSet, a source is listed at most once, however often it is
	 * registered.
	 */
	private Set nonStableSource = new HashSet();

	/**
	 * stable and nonStable start as null and difference as 0.0, so getStableDirection returns 0
	 * until setStable is called. INF is the instance shown with a null owner.
	 */
	public Temp(TSNode owner) {
		this.owner = owner;
	}

	public TSNode getOwner() {
		return owner;
	}

	/**
	 * Sets the stable link and the time of this node's head minus that of the stable one.
	 */
	public void setStable(Temp stable, double difference) {
		this.stable = stable;
		this.difference = difference;
	}

	public Temp getStable() {
		return stable;
	}

	public double getDifference() {
		return difference;
	}

	/**
	 * -1 when the stable Temp precedes this node, 1 when it follows, 0 when both start together.
	 */
	public int getStableDirection() {
		// Worked numbers: a difference of 2.5 gives signum 1.0 and returns -1, meaning the stable
		// head comes first. A difference of -0.5 returns 1, and 0.0 returns 0. Math.signum of NaN
		// is NaN, which the int cast turns into 0.
		return -(int) Math.signum(difference);
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * A primary child shares its parent's stable link, difference and status.
	 */
	public void inheritParent(Temp parent) {
		// This copies the parent's stable reference, not the parent itself, so the child points
		// where the parent points. nonStable and the source set are left as they are.
		stable = parent.getStable();
		difference = parent.getDifference();
		status = parent.getStatus();
	}

	/**
	 * Points the non-stable link at target and registers this Temp with it, leaving the old
	 * target's set. Setting the same value again registers it again.
	 */
	@SuppressWarnings("unchecked")
	public void setNonStable(Temp target) {
		// INF and null are never registered as targets, so they are skipped on removal as well.
		// This keeps INF's own source set empty, even though many Temps point at it.
		if (nonStable != null && nonStable != INF) {
			nonStable.nonStableSource.remove(this);
		}
		nonStable = target;
		// The new target is registered only after the old one has let go. Passing the current
		// target again therefore removes and re-adds this Temp, leaving the set unchanged.
		if (target != null && target != INF) {
			target.nonStableSource.add(this);
		}
	}

	public Temp getNonStable() {
		return nonStable;
	}

	/**
	 * A copy of the Temps whose non-stable link points at this one.
	 */
	@SuppressWarnings("unchecked")
	public Set getNonStableSource() {
		// A copy is returned so a caller can walk the sources and call setNonStable on each. Doing
		// that on the live set would change it during the iteration.
		return new HashSet(nonStableSource);
	}
}
