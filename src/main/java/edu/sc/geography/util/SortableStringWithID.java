package edu.sc.geography.util;

/**
 * A string value with a second, settable id; sorts by the string (String.compareTo). The id
 * callers pass is not kept: nothing reads it.
 */
public class SortableStringWithID implements Comparable<SortableStringWithID> {

	private String val;
	private int id2;

	public SortableStringWithID(String val, int id) {
		this.val = val;
	}

	public String getVal() {
		return val;
	}

	public int getID2() {
		return id2;
	}

	public void setID2(int id2) {
		this.id2 = id2;
	}

	public int compareTo(SortableStringWithID o) {
		return val.compareTo(o.val);
	}
}
