package edu.sc.geography.data.HD;

import java.awt.Color;

import edu.sc.geography.ordering.GenericOrderableInstance;
import edu.sc.geography.ordering.GenericOrderableInstanceInfo;

/**
 * A cell (e.g. a SOM node or a location) with an id, a display colour and the indices of the data
 * instances it holds; it can be ordered by the linkage methods.
 */
public class BasicCell implements GenericOrderableInstance {

	private int id;
	public Color color;
	private int[] instanceIndice = new int[0];
	private GenericOrderableInstanceInfo info;

	public BasicCell(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int[] getInstanceIndice() {
		return instanceIndice;
	}

	public void setInstanceIndice(int[] indices) {
		instanceIndice = indices;
	}

	public int getCountOfInstances() {
		return instanceIndice.length;
	}

	public void setInfoObject(GenericOrderableInstanceInfo info) {
		this.info = info;
	}

	public GenericOrderableInstanceInfo getInfoObject() {
		return info;
	}
}
