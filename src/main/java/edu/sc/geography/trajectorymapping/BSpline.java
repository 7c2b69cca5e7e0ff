package edu.sc.geography.trajectorymapping;

import java.awt.geom.Path2D;
import java.util.ArrayList;

/*
 * A smooth curve through the given points, in order: the natural cubic spline written as a
 * cubic B-spline whose control points are solved so that the curve passes through every point.
 * Each piece between two points is drawn as a cubic Bezier segment; two points give a straight line.
 */
public class BSpline extends Path2D.Double {

	private static final long serialVersionUID = 1L;

	public BSpline(ArrayList<Point> points) {
		int n = points.size() - 1;
		// B-spline control points: d[0] and d[n] are the end points; the inner ones solve
		// d[i-1] + 4 d[i] + d[i+1] = 6 p[i] for i = 1..n-1 (tridiagonal, Thomas algorithm).
		double[] dx = new double[n + 1];
		double[] dy = new double[n + 1];
		dx[0] = points.get(0).x();
		dy[0] = points.get(0).y();
		dx[n] = points.get(n).x();
		dy[n] = points.get(n).y();
		if (n > 1) {
			double[] c = new double[n];
			double[] rx = new double[n];
			double[] ry = new double[n];
			for (int i = 1; i < n; i++) {
				rx[i] = 6 * points.get(i).x();
				ry[i] = 6 * points.get(i).y();
			}
			rx[1] -= dx[0];
			ry[1] -= dy[0];
			rx[n - 1] -= dx[n];
			ry[n - 1] -= dy[n];
			c[1] = 0.25;
			rx[1] /= 4;
			ry[1] /= 4;
			for (int i = 2; i < n; i++) {
				double m = 4 - c[i - 1];
				c[i] = 1 / m;
				rx[i] = (rx[i] - rx[i - 1]) / m;
				ry[i] = (ry[i] - ry[i - 1]) / m;
			}
			dx[n - 1] = rx[n - 1];
			dy[n - 1] = ry[n - 1];
			for (int i = n - 2; i >= 1; i--) {
				dx[i] = rx[i] - c[i] * dx[i + 1];
				dy[i] = ry[i] - c[i] * dy[i + 1];
			}
		}

		moveTo(points.get(0).x(), points.get(0).y());
		for (int i = 0; i < n; i++) {
			curveTo((2 * dx[i] + dx[i + 1]) / 3, (2 * dy[i] + dy[i + 1]) / 3,
					(dx[i] + 2 * dx[i + 1]) / 3, (dy[i] + 2 * dy[i + 1]) / 3,
					points.get(i + 1).x(), points.get(i + 1).y());
		}
	}
}
