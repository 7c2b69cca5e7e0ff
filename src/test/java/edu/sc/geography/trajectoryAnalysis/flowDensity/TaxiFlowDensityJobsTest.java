package edu.sc.geography.trajectoryAnalysis.flowDensity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/**
 * Taxi flow density (FlowDensity, FlowDensity_Time) and kernel bandwidth (BandwidthEvaluation,
 * KernelBandwidthCaculator) jobs, each run from its main on generated taxi trips.
 */
public class TaxiFlowDensityJobsTest extends JobFolder {

	/** the centre of cell (i, j) of the raster the Sampler lays over [x0, x0 + l]^2 */
	static double[] node(double x0, double y0, double l, int n, int i, int j) {
		double c = Math.sqrt(l * l / n);
		return new double[] { x0 + 0.5 * c + i * c, y0 + 0.5 * c + j * c };
	}

	void trips(List<String> rows, double[] o, double[] d, int n, double h0, double h1) {
		for (int i = 0; i < n; i++)
			rows.add(dt(gauss(o[0], o[1], 0.002), gauss(d[0], d[1], 0.002), hms(h0 + rnd.nextDouble() * (h1 - h0))));
	}

	@Test
	public void flowDensityTimeSplitsNetFlowsByTimeWindow() throws Exception {
		// near the corners of the extent that the long trip sets, so that its ends, when in the
		// random tenth of the points that the job's k-means takes, pull the centres little
		double[] a = node(114, 22.5, 0.3, 300, 1, 1), b = node(114, 22.5, 0.3, 300, 15, 1);
		double[] c = node(114, 22.5, 0.3, 300, 1, 15), d = node(114, 22.5, 0.3, 300, 15, 15);
		List<String> rows = new ArrayList<String>();
		trips(rows, a, b, 200, 6, 8);
		trips(rows, b, a, 100, 17, 20);
		trips(rows, c, d, 150, 10, 12);
		rows.add(dt(new double[] { 114, 22.5 }, new double[] { 114.3, 22.8 }, "12:30:00"));
		csv("C:\\Users\\analyst\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv", "dx,dy,ox,oy,time", rows);
		List<double[]> out = numbers(Arrays.asList(run(FlowDensity_Time.class).split("\\R")));
		List<double[]> samples = new ArrayList<double[]>(), cells = new ArrayList<double[]>();
		for (double[] r : out)
			(r.length == 3 ? samples : cells).add(r);
		assertEquals(4, samples.size());
		// i, j, all, 1-5h, 5-9h, 9-13h, 13-17h, 17-21h for each cell with a positive net flow
		assertEquals(2, cells.size());
		for (double[] r : cells) {
			double[] o = samples.get((int) r[0]), e = samples.get((int) r[1]);
			boolean morning = Math.abs(o[1] - a[0]) < 0.01 && Math.abs(o[2] - a[1]) < 0.01;
			if (!morning)
				assertTrue(Math.abs(o[1] - c[0]) < 0.01 && Math.abs(e[1] - d[0]) < 0.01 && Math.abs(e[2] - d[1]) < 0.01);
			assertTrue(r[2] > (morning ? 150 : 100) && r[2] <= (morning ? 200 : 150));
			assertEquals(r[2], r[morning ? 4 : 5], 0);
			assertEquals(r[2], r[3] + r[4] + r[5] + r[6] + r[7], 0);
		}
	}

	@Test
	public void flowDensityKeepsTheStrongSeparatedNetFlow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// two districts 1 apart (discs of radius 0.25 with a dense hotspot at the centre): flows
		// between the discs cancel, 600 hotspot trips A->B against 100 back remain
		double[] a = { 113.6, 22.3 }, b = { 114.6, 22.3 };
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 12200; i++) {
			rows.add(dt(disc(a), disc(b), "12:00:00"));
			rows.add(dt(disc(b), disc(a), "12:00:00"));
		}
		trips(rows, a, b, 600, 0, 23);
		trips(rows, b, a, 100, 0, 23);
		Collections.shuffle(rows, rnd);
		csv("C:\\Users\\user\\workspace\\project\\data\\SZ_Taxi\\downtownflow.csv", "dx,dy,ox,oy,time", rows);
		box("C:\\temp\\taxi\\shenzhen_downtown.shp", new double[] { 113.3, 22.2, 114.9, 22.4 });
		String out = run(FlowDensity.class);
		List<double[]> flows = numbers("C:\\Users\\user\\workspace\\project\\data\\SZ_Taxi\\fixweight_flowfile.csv");
		List<double[]> samples = numbers("C:\\Users\\user\\workspace\\project\\data\\SZ_Taxi\\fixweight_sample_points.csv");
		double[] top = flows.get(0), o = samples.get((int) top[0]), d = samples.get((int) top[1]);
		assertTrue(Math.hypot(o[0] - a[0], o[1] - a[1]) < 0.01 && Math.hypot(d[0] - b[0], d[1] - b[1]) < 0.01);
		// about 500 trips weighted 0.399^2 at both ends
		assertTrue(top[2] > 50 && top[2] < 110);
		assertEquals(flows.size(), lines(out, "mapflow ").size());
	}

	double[] disc(double[] c) {
		double t = rnd.nextDouble() * 2 * Math.PI, r = 0.25 * Math.sqrt(rnd.nextDouble());
		return new double[] { c[0] + r * Math.cos(t), c[1] + r * Math.sin(t) };
	}

	@Test
	public void bandwidthEvaluationPrintsRankChangesOfThirtyRadii() throws Exception {
		List<double[]> pts = new ArrayList<double[]>();
		double[][] hot = { { 0.1, 0.1, 0.003, 600 }, { 2.3, 0.2, 0.006, 900 }, { 1.2, 1.1, 0.002, 400 }, { 0.2, 2.3, 0.004, 700 },
				{ 2.2, 2.2, 0.005, 800 } };
		for (double[] h : hot)
			for (int i = 0; i < h[3]; i++)
				pts.add(gauss(114 + h[0], 22.5 + h[1], h[2]));
		sta("C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv", pts);
		String out = run(BandwidthEvaluation.class);
		List<double[]> v = numbers(Arrays.asList(out.substring(out.lastIndexOf("Fix radius")).split("\\R")));
		assertEquals(29, v.size());
		for (double[] x : v)
			assertTrue(x[0] >= 0);
		assertFalse(v.get(0)[0] == v.get(28)[0]);
	}

	@Test
	public void kernelBandwidthIsTheDistanceToThe5000thNearestPoint() throws Exception {
		List<double[]> pts = new ArrayList<double[]>();
		for (int i = 0; i < 4000; i++)
			pts.add(gauss(i < 2000 ? 114.5 : 115.5, i < 2000 ? 23 : 23.7, 0.003));
		for (int i = 0; i < 20000; i++)
			pts.add(new double[] { 114 + 2 * rnd.nextDouble(), 22.5 + 2 * rnd.nextDouble() });
		sta("C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv", pts);
		List<double[]> bw = numbers(lines(run(KernelBandwidthCaculator.class), ""));
		// the dense raster samples, in raster order, and their 5000th nearest points
		List<double[]> samples = denseSamples(pts, 40000);
		assertEquals(samples.size(), bw.size());
		for (int k = 0; k < samples.size(); k++) {
			double[] d = new double[pts.size()];
			for (int i = 0; i < d.length; i++) {
				double dx = pts.get(i)[0] - samples.get(k)[0], dy = pts.get(i)[1] - samples.get(k)[1];
				d[i] = dx * dx + dy * dy;
			}
			Arrays.sort(d);
			assertEquals(Math.sqrt(d[4999]), bw.get(k)[0], 1e-12);
		}
		assertTrue(samples.size() > 0);
	}
}
