package edu.sc.geography.network;

/**
 * A directed edge of a Network from one node to another, carrying a number as its weight.
 */
public class Edge {
	private Object from;
	private Object to;
	private Number info;

	Edge(Object from, Object to, Number info) {
		this.from = from;
		this.to = to;
		this.info = info;
	}

	/**
	 * The end of the edge that is not node (the origin when node is neither end).
	 */
	public Object getOtherNode(Object node) {
		return node.equals(from) ? to : from;
	}

	public double getWeight() {
		return info.doubleValue();
	}
}
