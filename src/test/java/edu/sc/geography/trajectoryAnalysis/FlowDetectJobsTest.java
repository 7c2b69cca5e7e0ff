package edu.sc.geography.trajectoryAnalysis;

import static org.junit.Assert.assertEquals;

import edu.psu.geovista.io.geog.ShapeFile;

import java.util.Random;

import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/** SNN flow detection (FlowDetect_FixedRadius): cluster outlines and the cluster-to-cluster flow matrix. */
public class FlowDetectJobsTest extends BatchJobSupport {

	@Test
	public void tripsBetweenTwoHotspotsGoToTheirClusterPair() throws Exception {
		// inside the Voronoi frame (the points' envelope grown by its larger side), so the cells reach it
		box("C:\\temp\\shenzhen_boundary", 113.75, 22.45, 114.55, 22.85);
		// 500 trips A -> B and 500 trips C -> D, ends spread by 0.002 degrees; hotspots > 0.05 apart
		double[][] hot = { { 114.00, 22.55 }, { 114.10, 22.60 }, { 114.30, 22.70 }, { 114.20, 22.50 } };
		StringBuilder csv = new StringBuilder("dx,dy,time,ox,oy\n");
		Random rnd = new Random(3);
		for (int i = 0; i < 1000; i++) {
			double[] o = hot[2 * (i % 2)], d = hot[2 * (i % 2) + 1];
			csv.append(String.format("%.6f,%.6f,%02d:%02d:00,%.6f,%.6f%n", d[0] + 0.002 * rnd.nextGaussian(),
					d[1] + 0.002 * rnd.nextGaussian(), 1 + i % 12, i % 60, o[0] + 0.002 * rnd.nextGaussian(),
					o[1] + 0.002 * rnd.nextGaussian()));
		}
		String dir = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\";
		write(dir + "data_sta0.csv", csv.toString());
		run(FlowDetect_FixedRadius.class);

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
}
