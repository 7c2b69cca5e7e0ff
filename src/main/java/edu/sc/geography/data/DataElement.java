package edu.sc.geography.data;

/**
 * One attribute value of an instance.
 */
public class DataElement {

	private Double value;

	public DataElement(Double value) {
		this.value = value;
	}

	public double getOriginalValue() {
		return value.doubleValue();
	}
}
