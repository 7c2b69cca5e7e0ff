package edu.sc.geography.regionalization;

/**
 * An array position (id) with its value, sorting ascending by value, so that sorting an array of
 * them gives the positions of the values from smallest to largest.
 */
public class ArrayOrder implements Comparable<ArrayOrder> {

	public int id;

	public int value;

	public ArrayOrder(int id, int value) {
		this.id = id;
		this.value = value;
	}

	public int compareTo(ArrayOrder o) {
		return Integer.compare(value, o.value);
	}
}
