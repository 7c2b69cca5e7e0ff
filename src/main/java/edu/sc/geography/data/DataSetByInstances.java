package edu.sc.geography.data;

/**
 * A table of instances (rows) with named attributes (columns).
 */
public class DataSetByInstances {

	private InstanceData[] instances;
	private String[] attNames;

	public DataSetByInstances(InstanceData[] instances, String[] attNames) {
		this.instances = instances;
		this.attNames = attNames;
	}

	/** row i of values becomes instance i, located at (x[i], y[i]) */
	public DataSetByInstances(double[][] values, double[] x, double[] y, String[] attNames) {
		this.attNames = attNames;
		instances = new InstanceData[values.length];
		for (int i = 0; i < values.length; i++) {
			DataElement[] elements = new DataElement[values[i].length];
			for (int v = 0; v < elements.length; v++)
				elements[v] = new DataElement(Double.valueOf(values[i][v]));
			instances[i] = new InstanceData(elements, x[i], y[i], i);
		}
	}

	public String[] getAttNames() {
		return attNames;
	}

	public int getInstSize() {
		return instances.length;
	}

	public InstanceData getInstance(int i) {
		return instances[i];
	}
}
