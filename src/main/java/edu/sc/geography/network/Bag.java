package edu.sc.geography.network;

/**
 * A growable array of objects whose backing array and count are open to the reader: the first
 * numObjs entries of objs are the contents.
 */
public class Bag {
	public Object[] objs = new Object[4];
	public int numObjs = 0;

	public Object get(int index) {
		return objs[index];
	}

	void add(Object o) {
		if (numObjs == objs.length) {
			Object[] bigger = new Object[objs.length * 2];
			System.arraycopy(objs, 0, bigger, 0, numObjs);
			objs = bigger;
		}
		objs[numObjs++] = o;
	}

	void clear() {
		java.util.Arrays.fill(objs, 0, numObjs, null);
		numObjs = 0;
	}
}
