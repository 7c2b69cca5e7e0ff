/*
 * Pairs a double with ids so that a sorted array can give back the ids in order of their values.
 */
package edu.sc.geography.util;

/**
 * A double value with one or two ids; sorts by ascending value.
 */
public class SortableDoubleWithID implements Comparable<SortableDoubleWithID> {

	private double val;
	private int id;
	private int id2;

	public SortableDoubleWithID() {
	}

	public SortableDoubleWithID(double val, int id) {
		this.val = val;
		this.id = id;
	}

	/**
	 * This is the only setter of id2; the two-argument constructor leaves it 0.
	 */
	public void setValueAndID(double val, int id, int id2) {
		this.val = val;
		this.id = id;
		this.id2 = id2;
	}

	public double getVal() {
		return val;
	}

	public int getId() {
		return id;
	}

	public int getID2() {
		return id2;
	}

	public int compareTo(SortableDoubleWithID o) {
		// Equal values compare as 0, so the ids do not break ties.
		return Double.compare(val, o.val);
	}
}
