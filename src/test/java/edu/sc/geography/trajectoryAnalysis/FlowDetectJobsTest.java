package edu.sc.geography.trajectoryAnalysis;

import static org.junit.Assert.assertEquals;

import edu.psu.geovista.io.geog.ShapeFile;

import java.util.Random;

import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/** SNN flow detection (FlowDetect_FixedRadius, FlowDetect): cluster outlines and the cluster-to-cluster flow matrix. */
public class FlowDetectJobsTest extends BatchJobSupport {

	private static final double[][] hot = { { 114.00, 22.55 }, { 114.10, 22.60 }, { 114.30, 22.70 }, { 114.20, 22.50 } };

	/**
	 * runs the job on n/2 trips A -> B and n/2 trips C -> D, ends spread by 0.002 degrees; hotspots >
	 * 0.05 apart. The boundary lies inside the Voronoi frame (the points' envelope grown by its larger
	 * side), so the cells reach it
	 */
	private void detect(Class<?> job, String dir, int n) throws Exception {
		box("C:\\temp\\shenzhen_boundary", 113.75, 22.45, 114.55, 22.85);
		StringBuilder csv = new StringBuilder("dx,dy,time,ox,oy\n");
		Random rnd = new Random(3);
		for (int i = 0; i < n; i++) {
			double[] o = hot[2 * (i % 2)], d = hot[2 * (i % 2) + 1];
			csv.append(String.format("%.6f,%.6f,%02d:%02d:00,%.6f,%.6f%n", d[0] + 0.002 * rnd.nextGaussian(),
					d[1] + 0.002 * rnd.nextGaussian(), 1 + i % 12, i % 60, o[0] + 0.002 * rnd.nextGaussian(),
					o[1] + 0.002 * rnd.nextGaussian()));
		}
		write(dir + "data_sta0.csv", csv.toString());
		run(job);
	}

	@Test
	public void tripsBetweenTwoHotspotsGoToTheirClusterPair() throws Exception {
		String dir = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\";
		detect(FlowDetect_FixedRadius.class, dir, 1000);

		Geometry[] outlines = new ShapeFile(file(dir + "flow_detect\\clusters_fixedr_99_400.shp").getPath()).getGeometries();
		double[][] w = matrix(dir + "flow_detect\\flow_value_fixedr_99_400.csv");
		assertEquals(outlines.length, w.length);
		int[] c = new int[4];
		double area = 0, total = 0;
		for (int i = 0; i < outlines.length; i++) {
			area += outlines[i].getArea();
			for (int h = 0; h < 4; h++)
				if (outlines[i].contains(new GeometryFactory().createPoint(new Coordinate(hot[h][0], hot[h][1]))))
					c[h] = i;
			for (double v : w[i])
				total += v;
		}
		// the outlines are unions of the Thiessen cells clipped to the boundary
		assertEquals(0.8 * 0.4, area, 1e-5);
		// every trip adds exp(-d1^2/2) exp(-d2^2/2), d in degrees (about 1), to its hotspots' clusters only
		assertEquals(500, w[c[0]][c[1]], 0.01);
		assertEquals(500, w[c[2]][c[3]], 0.01);
		assertEquals(w[c[0]][c[1]] + w[c[2]][c[3]], total, 1e-9);
	}

	/** the circles and the full matrix (the names Flow_Show reads): each strong flow is a matrix entry between two circles */
	@Test
	public void flowDetectWritesTheClusterCirclesAndTheMatrix() throws Exception {
		String dir = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\";
		detect(FlowDetect.class, dir, 4000);

		Geometry[] circles = new ShapeFile(file(dir + "flow_detect\\clusters_circle_minmax_99_400_3000_0.0025.shp").getPath()).getGeometries();
		double[][] w = matrix(dir + "flow_detect\\flow_value_minmax_99_400_3000_0.0025.csv");
		double[][] strong = matrix(dir + "flow_detect\\flowfile_0.0025_0.1.csv");
		assertEquals(circles.length, w.length);
		int n = 0;
		for (int i = 0; i < w.length; i++)
			for (int j = 0; j < w.length; j++)
				if (i != j && w[i][j] > 0.1) {
					double[] f = strong[n++];
					assertEquals(f[4], w[i][j], 0);
					assertEquals(0, circles[i].getEnvelopeInternal().centre().distance(new Coordinate(f[0], f[1])), 1e-5);
					assertEquals(0, circles[j].getEnvelopeInternal().centre().distance(new Coordinate(f[2], f[3])), 1e-5);
				}
		assertEquals(strong.length, n);
	}
}
