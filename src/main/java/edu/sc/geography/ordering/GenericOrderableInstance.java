package edu.sc.geography.ordering;

/**
 * An item that linkage / ordering methods can place in a linear order. The info object holds the
 * chain the item currently belongs to.
 */
public interface GenericOrderableInstance {

	public int getId();

	public void setInfoObject(GenericOrderableInstanceInfo info);

	public GenericOrderableInstanceInfo getInfoObject();
}
