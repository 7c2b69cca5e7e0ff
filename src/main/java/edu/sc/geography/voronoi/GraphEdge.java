package edu.sc.geography.voronoi;

/**
 * A Voronoi edge, given by the two sites it bisects; joining them gives the dual Delaunay edge.
 * The public no-argument constructor lets JGraphT create it as an edge class.
 */
public class GraphEdge {
	public Site bisectPointA;
	public Site bisectPointB;

	public GraphEdge() {
	}
}
