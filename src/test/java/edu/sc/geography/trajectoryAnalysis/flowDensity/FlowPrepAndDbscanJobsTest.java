package edu.sc.geography.trajectoryAnalysis.flowDensity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Assume;
import org.junit.Test;

/**
 * Flow-map input preparation (MultiScaleMap, FlowmapFile_generate) and flow DBSCAN
 * (DBSCAN_flow, DBSCAN_FLOW_NYC, DBSCAN_parameters) jobs on taxi trips in a downtown boundary
 * [113.95, 114.15] x [22.50, 22.62].
 */
public class FlowPrepAndDbscanJobsTest extends JobFolder {

	static final String SHP = "C:\\temp\\taxi\\shenzhen_downtown.shp", LAB = "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv";
	static final double[] BOUNDARY = { 113.95, 22.50, 114.15, 22.62 };
	static final double[][] HOT = { { 114.00, 22.54 }, { 114.10, 22.54 }, { 114.00, 22.59 }, { 114.10, 22.59 } };

	double[] inside() {
		return new double[] { 113.95 + 0.2 * rnd.nextDouble(), 22.50 + 0.12 * rnd.nextDouble() };
	}

	/** n trips between hotspots o and d, between hours h0 and h1 */
	void bundle(List<String> rows, int o, int d, int n, double h0, double h1) {
		for (int i = 0; i < n; i++)
			rows.add(dt(gauss(HOT[o][0], HOT[o][1], 0.003), gauss(HOT[d][0], HOT[d][1], 0.003), hms(h0 + rnd.nextDouble() * (h1 - h0))));
	}

	/** n trips at random places and times, and n / 10 that end outside the boundary */
	void noise(List<String> rows, int n) {
		for (int i = 0; i < n + n / 10; i++)
			rows.add(dt(inside(), i < n ? inside() : new double[] { 114.2, 22.55 }, hms(rnd.nextDouble() * 23.9)));
	}

	/** n trips from one taxi stand to random places, between hours h0 and h1 */
	void stand(List<String> rows, int n, double h0, double h1) {
		for (int i = 0; i < n; i++)
			rows.add(dt(new double[] { 114.05, 22.52 }, inside(), hms(h0 + rnd.nextDouble() * (h1 - h0))));
	}

	@Test
	public void multiScaleMapCountsFlowsInsideAndUniquePoints() throws Exception {
		List<String> rows = new ArrayList<String>();
		noise(rows, 200);
		for (int i = 0; i < 10; i++)
			rows.add(rows.get(i).substring(0, rows.get(i).indexOf(',', rows.get(i).indexOf(',') + 1) + 1) + rows.get(20 + i).substring(
					rows.get(20 + i).indexOf(',', rows.get(20 + i).indexOf(',') + 1) + 1));
		csv("C:\\Users\\user\\workspace\\project\\data\\SZ_Taxi\\downtownflow.csv", "dx,dy,ox,oy,time", rows);
		box(SHP, BOUNDARY);
		List<double[]> out = numbers(lines(run(MultiScaleMap.class), ""));
		// 210 trips inside; the last 10 repeat the destination of one trip and the origin of another
		assertEquals(210, out.get(0)[0], 0);
		assertEquals(400, out.get(1)[0], 0);
	}

	@Test
	public void flowmapFileGenerateCountsMorningTripsBetweenRegions() throws Exception {
		List<String> rows = new ArrayList<String>();
		bundle(rows, 0, 1, 40, 5.1, 8.9);
		bundle(rows, 3, 2, 25, 5.1, 8.9);
		bundle(rows, 0, 2, 10, 5.1, 8.9);
		bundle(rows, 0, 1, 15, 12, 14);
		csv(LAB, "dx,dy,ox,oy,time", rows);
		box(SHP, BOUNDARY);
		box("C:\\_papers\\location_measure\\redcap_reg30_200_7am.shp", new double[] { 113.95, 22.50, 114.05, 22.62 },
				new double[] { 114.05, 22.50, 114.15, 22.62 });
		List<String> out = lines(run(FlowmapFile_generate.class), "");
		assertEquals("75", out.get(0));
		assertEquals("0,1,40.0", out.get(1));
		assertEquals("1,0,25.0", out.get(2));
		assertEquals(3, out.size());
	}

	@Test
	public void dbscanFlowClustersEveningBundlesAndMapsThem() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		List<String> rows = new ArrayList<String>();
		bundle(rows, 0, 1, 300, 17.1, 20.9);
		bundle(rows, 2, 3, 250, 17.1, 20.9);
		noise(rows, 400);
		// more pick-ups at one stand than k = 200: each still gets its neighbours
		stand(rows, 250, 17.1, 20.9);
		csv(LAB, "dx,dy,ox,oy,time", rows);
		box(SHP, BOUNDARY);
		String out = run(DBSCAN_flow.class);
		// id, origin id, x, y, destination id, x, y, cluster of each trip of the evening
		Map<Integer, Integer> cluster = new HashMap<Integer, Integer>();
		for (double[] r : numbers(lines(out, "")))
			if (r.length == 8)
				cluster.put((int) r[0], (int) r[7]);
		Set<Integer> a = new HashSet<Integer>(), b = new HashSet<Integer>();
		for (int i = 0; i < 550; i++)
			(i < 300 ? a : b).add(cluster.get(i));
		assertEquals(1, a.size());
		assertEquals(1, b.size());
		assertTrue(!a.contains(-1) && !b.contains(-1) && !a.equals(b));
		// the window maps each cluster as a flow weighing its number of trips
		List<String> mapped = lines(out, "mapflow ");
		assertEquals(Integer.parseInt(lines(out, "cluster number:").get(0)), mapped.size());
		assertTrue(Double.parseDouble(mapped.get(0).split(" ")[2]) >= 300);
	}

	@Test
	public void dbscanFlowNycClustersMiddayBundles() throws Exception {
		double[][] hot = { { -74.00, 40.72 }, { -73.97, 40.78 }, { -73.94, 40.70 }, { -73.98, 40.81 } };
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 1100; i++) {
			double[] o = i < 300 ? gauss(hot[0][0], hot[0][1], 0.003) : i < 500 ? gauss(hot[2][0], hot[2][1], 0.003)
					: new double[] { -74.05 + 0.15 * rnd.nextDouble(), 40.68 + 0.16 * rnd.nextDouble() };
			double[] d = i < 300 ? gauss(hot[1][0], hot[1][1], 0.003) : i < 500 ? gauss(hot[3][0], hot[3][1], 0.003)
					: new double[] { -74.05 + 0.15 * rnd.nextDouble(), 40.68 + 0.16 * rnd.nextDouble() };
			int t = i < 500 ? 36100 + rnd.nextInt(7000) : rnd.nextInt(86400);
			rows.add(d[0] + "," + d[1] + "," + t + "," + o[0] + "," + o[1] + "," + (t + 900));
		}
		for (int i = 0; i < 250; i++) // more pick-ups at one stand than k = 200
			rows.add((-74.05 + 0.15 * rnd.nextDouble()) + "," + (40.68 + 0.16 * rnd.nextDouble()) + ",40000,-73.93,40.75,40900");
		csv("C:\\Users\\analyst\\workspace\\research\\data\\NYC_Taxi\\flow_event.csv", "dx,dy,otime,ox,oy,dtime", rows);
		box("C:\\Users\\analyst\\workspace\\research\\data\\NYC_Taxi\\NYC_boudary.shp", new double[] { -74.05, 40.68, -73.90, 40.84 });
		// origin id, destination id, number of trips of each cluster
		List<Double> sizes = new ArrayList<Double>();
		for (double[] r : numbers(lines(run(DBSCAN_FLOW_NYC.class), "")))
			if (r.length == 3 && r[1] == r[0] + 1)
				sizes.add(r[2]);
		assertTrue(sizes.contains(300.0) && sizes.contains(200.0));
	}

	@Test
	public void dbscanParametersCountsTheNeighboursOfEveryMorningTrip() throws Exception {
		List<String> rows = new ArrayList<String>();
		bundle(rows, 0, 1, 120, 5.1, 8.9);
		noise(rows, 300);
		stand(rows, 60, 5.1, 8.9); // more than k = 50 at one place
		csv(LAB, "dx,dy,ox,oy,time", rows);
		box(SHP, BOUNDARY);
		int morning = 0;
		for (String r : rows) {
			double[] c = numbers(java.util.Arrays.asList(r.substring(0, r.lastIndexOf(',')))).get(0);
			int h = Integer.parseInt(r.substring(r.lastIndexOf(',') + 1, r.lastIndexOf(',') + 3));
			morning += h >= 5 && h < 9 && c[0] < 114.15 ? 1 : 0;
		}
		List<double[]> hist = numbers(lines(run(DBSCAN_parameters.class), ""));
		hist = hist.subList(hist.size() - 20, hist.size());
		double sum = 0;
		for (double[] h : hist)
			sum += h[0];
		// every trip is its own neighbour; the bundle trips have at least 19
		assertEquals(morning, sum, 0);
		assertEquals(0, hist.get(0)[0], 0);
		assertTrue(hist.get(19)[0] >= 60);
	}

	@Test
	public void dbscanParametersKdistPrintsTheDistancesOfTheSixNearestFlows() throws Exception {
		List<String> many = new ArrayList<String>(), nine = new ArrayList<String>();
		bundle(many, 0, 1, 120, 5.1, 8.9);
		noise(many, 300);
		// so few flows that the walk would reach every trip end; flow 0's farthest end is a neighbour
		nine.add(dt(new double[] { 114.00, 22.54 }, new double[] { 114.01, 22.54 }, hms(7)));
		nine.add(dt(new double[] { 114.05, 22.54 }, new double[] { 114.01, 22.54 }, hms(7)));
		for (int q = 1; q <= 7; q++)
			nine.add(dt(new double[] { 114.000 + 0.001 * q, 22.541 }, new double[] { 113.955 + 0.0005 * q, 22.54 }, hms(7)));
		for (List<String> rows : java.util.Arrays.asList(many, nine)) {
			csv("C:\\Users\\analyst\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv", "dx,dy,ox,oy,time", rows);
			box(SHP, BOUNDARY);
			// dx, dy, ox, oy of the morning trips inside
			List<double[]> trips = new ArrayList<double[]>();
			for (String r : rows) {
				double[] c = numbers(java.util.Arrays.asList(r.substring(0, r.lastIndexOf(',')))).get(0);
				int h = Integer.parseInt(r.substring(r.lastIndexOf(',') + 1, r.lastIndexOf(',') + 3));
				if (h >= 5 && h < 9 && c[0] < 114.15)
					trips.add(c);
			}
			List<double[]> out = new ArrayList<double[]>();
			for (double[] r : numbers(lines(run(DBSCAN_parameters_kdist.class), "")))
				if (r.length == 7)
					out.add(r);
			assertEquals(trips.size(), out.size());
			// a flow's distance to another is the larger of the start and end distances
			for (int i = 0; i < trips.size(); i++) {
				double[] a = trips.get(i), d = new double[trips.size()];
				for (int j = 0; j < d.length; j++) {
					double[] b = trips.get(j);
					d[j] = Math.max(Math.hypot(a[2] - b[2], a[3] - b[3]), Math.hypot(a[0] - b[0], a[1] - b[1]));
				}
				java.util.Arrays.sort(d);
				assertEquals(java.util.Arrays.toString(java.util.Arrays.copyOf(d, 7)), java.util.Arrays.toString(out.get(i)));
			}
		}
	}
}
