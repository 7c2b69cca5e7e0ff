package edu.sc.geography.data;

/**
 * An object carrying a numeric key that it can be ordered by.
 */
public interface Sortable {

	public double getKey();

	public void setKey(double key);
}
