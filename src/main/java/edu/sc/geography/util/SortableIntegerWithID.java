/*
 * Pairs an int with an id so that a sort can give back the ids ordered by value.
 */
package edu.sc.geography.util;

/**
 * An int value with an id; sorts by ascending value.
 */
public class SortableIntegerWithID implements Comparable<SortableIntegerWithID> {

	private int val;
	private int id;

	public SortableIntegerWithID() {
	}

	public SortableIntegerWithID(int val, int id) {
		this.val = val;
		this.id = id;
	}

	public void setValueAndID(int val, int id) {
		this.val = val;
		this.id = id;
	}

	public int getVal() {
		return val;
	}

	public int getId() {
		return id;
	}

	public int compareTo(SortableIntegerWithID o) {
		// Integer.compare cannot overflow, as subtracting the values could; equal values give 0,
		// so the id does not break ties.
		return Integer.compare(val, o.val);
	}
}
