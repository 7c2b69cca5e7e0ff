package edu.sc.geography.network;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A directed weighted graph. Nodes are any objects told apart by equals; allNodes holds them in
 * the order they were added. Each node keeps its incoming and outgoing edges.
 */
public class Network {
	public Bag allNodes = new Bag();
	private HashMap<Object, Integer> index = new HashMap<Object, Integer>();
	private ArrayList<Bag> in = new ArrayList<Bag>();
	private ArrayList<Bag> out = new ArrayList<Bag>();

	public void addNode(Object node) {
		index.put(node, allNodes.numObjs);
		allNodes.add(node);
		in.add(new Bag());
		out.add(new Bag());
	}

	/**
	 * Adds an edge from one added node to another, weighted by weight.
	 */
	public void addEdge(Object from, Object to, Number weight) {
		Edge e = new Edge(from, to, weight);
		out.get(index.get(from)).add(e);
		in.get(index.get(to)).add(e);
	}

	public Bag getEdgesIn(Object node) {
		return in.get(index.get(node));
	}

	public Bag getEdgesOut(Object node) {
		return out.get(index.get(node));
	}

	/**
	 * The incoming then the outgoing edges of node, put into result (emptied first) or into a new
	 * Bag when result is null.
	 */
	public Bag getEdges(Object node, Bag result) {
		if (result == null)
			result = new Bag();
		else
			result.clear();
		Bag b = getEdgesIn(node);
		for (int i = 0; i < b.numObjs; i++)
			result.add(b.objs[i]);
		b = getEdgesOut(node);
		for (int i = 0; i < b.numObjs; i++)
			result.add(b.objs[i]);
		return result;
	}
}
