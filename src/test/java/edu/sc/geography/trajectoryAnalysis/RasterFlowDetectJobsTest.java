package edu.sc.geography.trajectoryAnalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.psu.geovista.io.geog.ShapeFile;

import org.junit.Test;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/** Raster flow detection with a fixed Gaussian bandwidth (Rasterbased_FlowDetect). */
public class RasterFlowDetectJobsTest extends BatchJobSupport {

	@Test
	public void sampleToSampleFlowIsTheGaussianProductOfTheTrips() throws Exception {
		box("C:\\temp\\shenzhen_boundary", 113.75, 22.45, 114.65, 22.85);
		// 150 trips A -> B and 150 trips C -> D, all at the same places
		double[][] hot = { { 114.00, 22.55 }, { 114.10, 22.60 }, { 114.30, 22.70 }, { 114.20, 22.50 } };
		StringBuilder csv = new StringBuilder("dx,dy,time,ox,oy\n");
		for (int i = 0; i < 300; i++) {
			double[] o = hot[2 * (i % 2)], d = hot[2 * (i % 2) + 1];
			csv.append(d[0] + "," + d[1] + ",08:00:00," + o[0] + "," + o[1] + "\n");
		}
		String dir = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\";
		write(dir + "data_sta0.csv", csv.toString());
		run(Rasterbased_FlowDetect.class);

		String out = dir + "flow_detect\\clusters_circle_bandwithfix_raster_0.005_4000";
		Geometry[] circles = new ShapeFile(file(out + ".shp").getPath()).getGeometries();
		double[][] w = matrix(out + ".csv");
		// samples are kept where more than 100 trip ends lie within 0.01: around the 4 places only
		assertTrue(circles.length > 4);
		assertEquals(circles.length, w.length);
		double b = 0.005, top = 0;
		for (int i = 0; i < w.length; i++)
			for (int j = 0; j < w.length; j++) {
				double expected = 0;
				for (int f = 0; f < 4; f += 2)
					expected += 150 * kernel(circles[i], hot[f], b) * kernel(circles[j], hot[f + 1], b);
				// the circles are float paths: their centres are the samples to about 1e-6 degrees
				assertEquals(expected, w[i][j], 1e-3 * expected);
				top = Math.max(top, w[i][j]);
			}
		// the samples next to A and B (at most 0.0028 off) carry most of the 150 trips
		assertTrue(top > 100);
	}

	/** the Gaussian of the place seen from the sample (centre of its circle), 0 outside the sample's square window */
	private static double kernel(Geometry circle, double[] p, double b) {
		Envelope e = circle.getEnvelopeInternal();
		double dx = p[0] - e.centre().x, dy = p[1] - e.centre().y;
		return Math.abs(dx) > b || Math.abs(dy) > b ? 0 : Math.exp(-0.5 * (dx * dx + dy * dy) / (b * b));
	}
}
