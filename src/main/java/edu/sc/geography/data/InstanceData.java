package edu.sc.geography.data;

/**
 * A data item: its attribute values. Callers also pass a map location (x, y) and an id, which
 * nothing reads, so they are not kept.
 */
public class InstanceData {

	private DataElement[] elements;

	public InstanceData(DataElement[] elements, double x, double y, int id) {
		this.elements = elements;
	}

	/** value of attribute v as given */
	public double getOriginalElementValue(int v) {
		return elements[v].getOriginalValue();
	}
}
