package edu.sc.geography.ordering;

import java.util.ArrayList;

/**
 * An ordered group of items built up by a linkage. When two chains are joined, the absorbed one
 * points to the joint chain through parent, so the top chain of an item is found by following
 * parents from the chain in the item's info object.
 */
public class GenericChain {

	public GenericChain parent = null;
	/** the items of the chain in order */
	public ArrayList<GenericOrderableInstance> instances = new ArrayList<GenericOrderableInstance>();

	public GenericChain(GenericOrderableInstance instance) {
		instances.add(instance);
	}

	public static GenericChain findTopParent(GenericOrderableInstance instance) {
		GenericChain c = instance.getInfoObject().chain;
		while (c.parent != null)
			c = c.parent;
		return c;
	}
}
