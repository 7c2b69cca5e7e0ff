package edu.sc.geography.voronoi;

/**
 * A vertex of a Voronoi cell.
 */
public class VoronorPoint {
	private double x;
	private double y;

	public VoronorPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
