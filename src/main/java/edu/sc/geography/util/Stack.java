package edu.sc.geography.util;

import java.util.ArrayList;

/**
 * A last-in first-out history of objects (the selection events of a view, for "Back").
 */
public class Stack {

	private ArrayList<Object> items = new ArrayList<Object>();

	public void pushIn(Object o) {
		items.add(o);
	}

	/** removes and returns the object pushed last */
	public Object popOut() {
		return items.remove(items.size() - 1);
	}

	public boolean hasMoreObjects() {
		return !items.isEmpty();
	}

	public void clear() {
		items.clear();
	}
}
