package edu.sc.geography.data;

/**
 * A data item: its attribute values, a map location (x, y) and an id.
 */
public class InstanceData {

	private DataElement[] elements;
	private double x;
	private double y;
	private int id;

	public InstanceData(DataElement[] elements, double x, double y, int id) {
		this.elements = elements;
		this.x = x;
		this.y = y;
		this.id = id;
	}

	/** value of attribute v as given */
	public double getOriginalElementValue(int v) {
		return elements[v].getOriginalValue();
	}

	public int getId() {
		return id;
	}
}
