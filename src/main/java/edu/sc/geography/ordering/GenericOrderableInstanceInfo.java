package edu.sc.geography.ordering;

/**
 * Working state of an orderable item during a linkage: the item and its chain.
 */
public class GenericOrderableInstanceInfo {

	public GenericOrderableInstance instance;
	public GenericChain chain;

	public GenericOrderableInstanceInfo(GenericOrderableInstance instance) {
		this.instance = instance;
	}
}
