/*
 * Builds a BSpline through a start point, three bend points and an end point, and walks its path
 * iterator one segment at a time. The first segment must be a move to the start. Each later
 * segment must be a cubic ending on the next input point. No corner may form at a joint: each
 * cubic's first control leg must be parallel to the previous cubic's last leg.
 */
package edu.sc.geography.trajectorymapping;

import static org.junit.Assert.assertEquals;

import java.awt.geom.PathIterator;
import java.util.ArrayList;

import org.junit.Test;

public class BSplineTest
{
	@Test
	public void trajectoryCurveRunsFromStartThroughTheBendPointsToTheEnd()
	{
		// as TrajectoryMapConfigurer builds it: start, weighted region points, end
		double[][] xy = {{0, 0}, {10, 5}, {20, -3}, {30, 0}, {45, 10}};
		ArrayList<Point> points = new ArrayList<Point>();
		for (double[] p : xy) points.add(new Point(p[0], p[1]));

		PathIterator it = new BSpline(points).getPathIterator(null);
		double[] c = new double[6];
		double[] lastTangent = null;
		int k = 0;
		for (; !it.isDone(); it.next(), k++)
		{
			int type = it.currentSegment(c);
			// A move stores its point in c[0..1], and a cubic stores its end point in c[4..5].
			int end = type == PathIterator.SEG_MOVETO ? 0 : 4;
			assertEquals(xy[k][0], c[end], 1e-9);
			assertEquals(xy[k][1], c[end + 1], 1e-9);
			if (type == PathIterator.SEG_CUBICTO)
			{
				// no corner at the point where two pieces meet
				if (lastTangent != null)
					assertEquals(0, lastTangent[0] * (c[1] - xy[k - 1][1]) - lastTangent[1] * (c[0] - xy[k - 1][0]), 1e-9);
				// The direction from the second control point to the end point, which the cross
				// product of the next cubic must cancel.
				lastTangent = new double[] {c[4] - c[2], c[5] - c[3]};
			}
		}
		// One move plus four cubics gives five segments, one per input point.
		assertEquals(xy.length, k);
	}
}
