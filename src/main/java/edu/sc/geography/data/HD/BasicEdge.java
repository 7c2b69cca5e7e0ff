package edu.sc.geography.data.HD;

import edu.sc.geography.ordering.GenericEdge;
import edu.sc.geography.ordering.GenericOrderableInstance;

/**
 * An edge between two cells. Its length is the dissimilarity of the two cells in both directions,
 * matrix[org][dest] + matrix[dest][org] (cells index the matrix by id), until set otherwise.
 * Edges sort by ascending length.
 */
public class BasicEdge implements GenericEdge, Comparable<BasicEdge> {

	private BasicCell org;
	private BasicCell dest;
	private float[][] matrix;
	private double length;

	public BasicEdge(BasicCell org, BasicCell dest, float[][] matrix) {
		this.org = org;
		this.dest = dest;
		this.matrix = matrix;
		this.length = getDistanceBetweenTwoInstances(org, dest);
	}

	public GenericOrderableInstance getOrg() {
		return org;
	}

	public GenericOrderableInstance getDest() {
		return dest;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getDistanceBetweenTwoInstances(GenericOrderableInstance a, GenericOrderableInstance b) {
		return (double) matrix[a.getId()][b.getId()] + (double) matrix[b.getId()][a.getId()];
	}

	public int compareTo(BasicEdge e) {
		return Double.compare(length, e.length);
	}
}
