package edu.sc.geography.ordering;

/**
 * A weighted link between two orderable items.
 */
public interface GenericEdge {

	public GenericOrderableInstance getOrg();

	public GenericOrderableInstance getDest();

	public double getLength();

	public double getDistanceBetweenTwoInstances(GenericOrderableInstance a, GenericOrderableInstance b);
}
