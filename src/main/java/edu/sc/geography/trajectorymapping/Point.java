package edu.sc.geography.trajectorymapping;

/*
 * A point of a drawn trajectory: the start, end and bend points a BSpline runs through.
 */
public class Point {
	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point(float x, float y) {
		this((double) x, (double) y);
	}

	public double x() {
		return x;
	}

	public double y() {
		return y;
	}
}
