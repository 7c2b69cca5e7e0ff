package edu.sc.geography.util;

/**
 * A number (kept as a double) with two ids; sorts by ascending value.
 */
public class SortableNumberWithID implements Comparable<SortableNumberWithID> {

	private double val;
	private int id;
	private int id2;

	public SortableNumberWithID() {
	}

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

	public int compareTo(SortableNumberWithID o) {
		return Double.compare(val, o.val);
	}
}
