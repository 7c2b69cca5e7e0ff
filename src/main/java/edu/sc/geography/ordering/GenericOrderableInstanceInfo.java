package edu.sc.geography.ordering;

/**
 * Working state of an orderable item during a linkage: its chain. (The item given is not kept:
 * nothing reads it.)
 */
public class GenericOrderableInstanceInfo {

	public GenericChain chain;

	public GenericOrderableInstanceInfo(GenericOrderableInstance instance) {
	}
}
