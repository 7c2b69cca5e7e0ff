package edu.sc.geography.data.HD;

/**
 * A data item as a plain vector of attribute values with an id.
 */
public class BasicInstance {

	private int id;
	private double[] elements;

	public BasicInstance(int id, double[] elements) {
		this.id = id;
		this.elements = elements;
	}

	public int getId() {
		return id;
	}

	public double getElement(int i) {
		return elements[i];
	}
}
