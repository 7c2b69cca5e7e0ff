/*
 * Generates synthetic taxi trips and county migration data, writes them where each job reads its
 * input, runs the job and checks its output rows against brute-force recomputations made in the
 * test. For the taxi measures, balance is the reference. Every trip becomes an origin tagged +1
 * and a destination tagged -1, and balance sums the tags of the k nearest points to a sample.
 * trips both appends the CSV rows fed to the job and returns the tagged points used by the checks.
 * The migration checks rebuild neighbourhood sums from covers and bandwidths and compare them with
 * the job's file or printed rows.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.psu.geovista.io.geog.ShapeFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.vividsolutions.jts.geom.Geometry;

/**
 * Taxi location measures (LocationMeasurement, Spatial_temporal_measurement,
 * Spatial_temporal_measurement_NYC) and migration location measures (MigrationLocationMeasure,
 * MigrationDataProcessing2), each run from its main.
 */
public class LocationMeasureJobsTest extends JobFolder {

	/** origins (+1) minus destinations (-1) among the k nearest of the points {x, y, time, +-1} */
	static int balance(List<double[]> pts, double x, double y, int k) {
		// Each entry pairs the squared distance with the point's tag. The square root is skipped
		// because it does not change the ordering.
		double[][] d = new double[pts.size()][];
		for (int i = 0; i < d.length; i++) {
			double[] p = pts.get(i);
			d[i] = new double[] { (p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y), p[3] };
		}
		// Sorting object arrays is stable, so points at equal distance keep their list order.
		Arrays.sort(d, (a, b) -> Double.compare(a[0], b[0]));
		int s = 0;
		// k must not exceed pts.size(), or the loop indexes past the array. For example, if the
		// three nearest tags are +1, +1 and -1, the result for k = 3 is 1.
		for (int i = 0; i < k; i++)
			s += (int) d[i][1];
		return s;
	}

	/** taxi trips between four hotspots of the box and at random, at hours from the given range */
	List<double[]> trips(List<String> rows, int n, double h0, double h1, boolean hhmmss) {
		// Four hotspot centres near the corners of the box from 113.95 to 114.15 by 22.50 to 22.62
		// that the tests write as the boundary.
		double[][] hot = { { 114.00, 22.54 }, { 114.10, 22.54 }, { 114.00, 22.59 }, { 114.10, 22.59 } };
		List<double[]> pts = new ArrayList<double[]>();
		for (int i = 0; i < n; i++) {
			// Each trip gets a uniform hour in [h0, h1).
			double t = h0 + rnd.nextDouble() * (h1 - h0);
			// Every third trip starts at a hotspot picked by i % 4, with spread 0.003. The rest
			// start uniformly in the box.
			double[] o = i % 3 == 0 ? gauss(hot[i % 4][0], hot[i % 4][1], 0.003) : new double[] { 113.95 + 0.2 * rnd.nextDouble(), 22.5 + 0.12 * rnd.nextDouble() };
			// Every fifth trip ends at the next hotspot, (i + 1) % 4, so a trip can join two
			// hotspots.
			double[] d = i % 5 == 0 ? gauss(hot[(i + 1) % 4][0], hot[(i + 1) % 4][1], 0.003) : new double[] { 113.95 + 0.2 * rnd.nextDouble(), 22.5 + 0.12 * rnd.nextDouble() };
			// The job receives the time as hh:mm:ss or as plain seconds, depending on the flag.
			rows.add(dt(o, d, hhmmss ? hms(t) : String.valueOf((int) (t * 3600))));
			// The returned points keep whole seconds. For example, hour 17.5 becomes 63000.
			pts.add(new double[] { o[0], o[1], (int) (t * 3600), 1 });
			pts.add(new double[] { d[0], d[1], (int) (t * 3600), -1 });
		}
		return pts;
	}

	@Test
	public void locationMeasurementCountsOriginsAndDestinationsNearDenseSamples() throws Exception {
		List<String> rows = new ArrayList<String>();
		// Only the evening points are kept for the reference.
		List<double[]> pts = trips(rows, 900, 17.01, 20.99, true);
		// These morning rows reach the job, but their points are discarded. The assertions
		// therefore pass only if the job leaves hours 6 to 9 out of its counts.
		trips(rows, 300, 6, 9, true);
		List<double[]> out = locationMeasurement(rows, pts);
		for (double[] r : out)
			assertEquals(100, r[2] + r[3], 0);
		for (double[] r : out.subList(0, 5))
			assertEquals(balance(pts, r[0], r[1], 100), r[2] - r[3], 0);
	}

	/** 140 evening points, fewer than twice k = 100: each dense sample still counts its 100 nearest */
	@Test
	public void locationMeasurementCountsTheNearestHundredOfFewerThanTwoHundredPoints() throws Exception {
		List<String> rows = new ArrayList<String>();
		List<double[]> pts = new ArrayList<double[]>();
		// 70 trips give 140 points. The first 60 trips put both ends in a tight cluster, spread
		// 0.002, so about 120 points sit together.
		for (int i = 0; i < 70; i++) {
			double[] o = i < 60 ? gauss(114.05, 22.56, 0.002) : new double[] { 113.95 + 0.2 * rnd.nextDouble(), 22.5 + 0.12 * rnd.nextDouble() };
			double[] d = i < 60 ? gauss(114.05, 22.56, 0.002) : new double[] { 113.95 + 0.2 * rnd.nextDouble(), 22.5 + 0.12 * rnd.nextDouble() };
			rows.add(dt(o, d, "18:30:00"));
			// Time is stored as 0 because balance ignores it.
			pts.add(new double[] { o[0], o[1], 0, 1 });
			pts.add(new double[] { d[0], d[1], 0, -1 });
		}
		List<double[]> out = locationMeasurement(rows, pts);
		// Guards the subList(0, 5) below.
		assertTrue(out.size() >= 5);
		for (double[] r : out.subList(0, 5)) {
			assertEquals(100, r[2] + r[3], 0);
			assertEquals(balance(pts, r[0], r[1], 100), r[2] - r[3], 0);
		}
	}

	/** Writes the trips and the boundary, runs LocationMeasurement and returns its rows, one per dense sample of pts. */
	private List<double[]> locationMeasurement(List<String> rows, List<double[]> pts) throws Exception {
		// The job reads its input and writes its result under this folder.
		String dir = "C:\\Users\\researcher\\workspace\\project\\data\\SZ_Taxi\\";
		csv(dir + "downtownflow\\downtownflow.csv", "dx,dy,ox,oy,time", rows);
		box(dir + "shenzhen_downtown.shp", new double[] { 113.95, 22.50, 114.15, 22.62 });
		run(LocationMeasurement.class);
		List<double[]> out = numbers(dir + "sample_points_measure_100_evening.csv");
		// The job must produce one row per dense sample, matching the count denseSamples gives for
		// the same points.
		assertEquals(denseSamples(pts, 30000).size(), out.size());
		return out;
	}

	/** the id, pop, x, y columns and the polygons of the shapefile the Spatial_temporal jobs write */
	List<double[]> measures(String csv, int columns) throws Exception {
		List<double[]> out = numbers(csv);
		// The polygons are read in file order and must pair one-to-one with the CSV rows.
		Geometry[] cells = new ShapeFile(file("C:\\_papers\\location_measure\\sample_points_shape_500.shp").getPath()).getGeometries();
		assertEquals(out.size(), cells.length);
		for (int i = 0; i < cells.length; i++) {
			assertEquals(columns, out.get(i).length);
			// Columns 2 and 3 hold the sample's x and y, which must fall inside polygon i.
			assertTrue(cells[i].contains(cells[i].getFactory().createPoint(new com.vividsolutions.jts.geom.Coordinate(out.get(i)[2], out.get(i)[3]))));
		}
		return out;
	}

	@Test
	public void spatialTemporalMeasurementBalancesOriginsPerHourAroundClusterSamples() throws Exception {
		List<String> rows = new ArrayList<String>();
		// 2400 trips spread over the day.
		List<double[]> pts = trips(rows, 2400, 0.01, 23.99, true);
		// 700 more trips fall in the last hour, crowding the late window that column 4 checks.
		pts.addAll(trips(rows, 700, 23.01, 23.99, true));
		csv("C:\\Users\\analyst\\workspace\\projectlab\\data\\SZ_Taxi\\downtownflow.csv", "dx,dy,ox,oy,time", rows);
		box("C:\\temp\\taxi\\shenzhen_downtown.shp", new double[] { 113.95, 22.50, 114.15, 22.62 });
		run(Spatial_temporal_measurement.class);
		List<double[]> out = measures("C:\\_papers\\location_measure\\sample_points_measure_normal_scale_test.csv", 29);
		assertTrue(out.size() > 5);
		// hour 12 (10:00-14:00) is column 16, hour 0 (22:00-02:00, across midnight) column 4: the
		// 499 nearest points of that window
		for (int[] w : new int[][] { { 16, 36000, 50400 }, { 4, 79200, 7200 } }) {
			// For start < end, the window is the half-open range [start, end). Otherwise it wraps
			// past midnight. For example, with {4, 79200, 7200}, points at 82800 and 3600 both
			// fall in the window.
			List<double[]> win = new ArrayList<double[]>();
			for (double[] p : pts)
				if (w[1] < w[2] ? p[2] >= w[1] && p[2] < w[2] : p[2] >= w[1] || p[2] < w[2])
					win.add(p);
			// Only the first three samples are compared, each against its 499 nearest points in
			// the window.
			for (double[] r : out.subList(0, 3))
				assertEquals(balance(win, r[2], r[3], 499), r[w[0]], 0);
		}
	}

	@Test
	public void spatialTemporalMeasurementNycBalancesOriginsPerWindowAroundDenseSamples() throws Exception {
		List<String> rows = new ArrayList<String>();
		List<double[]> pts = new ArrayList<double[]>();
		// The first 600 origins alternate between two clusters, at latitudes 40.72 and 40.82.
		// Every other end is uniform in the boundary box.
		for (int i = 0; i < 8000; i++) {
			double[] o = i < 600 ? gauss(-74.0, 40.72 + 0.1 * (i % 2), 0.003) : new double[] { -74.15 + 0.3 * rnd.nextDouble(), 40.6 + 0.3 * rnd.nextDouble() };
			double[] d = new double[] { -74.15 + 0.3 * rnd.nextDouble(), 40.6 + 0.3 * rnd.nextDouble() };
			// Origin times span two days in seconds. Each destination is stamped 600 s later, so
			// it may fall in the next window.
			int t = rnd.nextInt(48 * 3600);
			// The column order matches the header written below: destination, origin time, origin,
			// destination time.
			rows.add(d[0] + "," + d[1] + "," + t + "," + o[0] + "," + o[1] + "," + (t + 600));
			pts.add(new double[] { o[0], o[1], t, 1 });
			pts.add(new double[] { d[0], d[1], t + 600, -1 });
		}
		String dir = "C:\\Users\\sampleuser\\workspace\\samplelab\\data\\NYC_Taxi\\";
		csv(dir + "flow_event.csv", "dx,dy,otime,ox,oy,dtime", rows);
		box(dir + "NYC_boudary.shp", new double[] { -74.15, 40.6, -73.85, 40.9 });
		run(Spatial_temporal_measurement_NYC.class);
		List<double[]> out = measures("C:\\_papers\\location_measure\\nyc_sample_points_measure_normal_scale_test_1000.csv", 49);
		assertEquals(denseSamples(pts, 1000).size(), out.size());
		// window 20 (20:00-24:00 of the first day) is column 24: the 999 nearest points of it
		List<double[]> w = new ArrayList<double[]>();
		for (double[] p : pts)
			if (p[2] >= 72000 && p[2] < 86400)
				w.add(p);
		assertEquals(balance(w, out.get(0)[2], out.get(0)[3], 999), out.get(0)[24], 0);
	}

	@Test
	public void migrationLocationMeasureSumsTheFlowsOfTheNeighbourhoods() throws Exception {
		String dir = "C:/Users/analyst/workspace/research";
		// index maps a county id to its position in c, and each flow is read as origin id,
		// destination id, volume.
		List<double[]> c = counties(dir + "/data/migration2000/country_point.csv");
		List<int[]> f = flows(dir + "/data/migration2000/continental_cnty_Migrationflows_list.csv", c);
		run(MigrationLocationMeasure.class);
		// cover[i][k] marks county k as inside the neighbourhood of county i.
		boolean[][] cover = covers(c, bandwidths(c));
		double[][] m = new double[c.size()][4];
		// Every flow between distinct counties is added for each pair of neighbourhoods covering
		// its ends. Column 0 counts out of i and column 1 into j. Columns 2 and 3 count the same
		// flows but skip i == j. For example, a flow of 50 whose ends are both covered only by
		// county 3 adds 50 to m[3][0] and m[3][1] and nothing to columns 2 and 3.
		for (int[] fl : f)
			if (fl[0] != fl[1])
				for (int i = 0; i < c.size(); i++)
					for (int j = 0; j < c.size(); j++)
						if (cover[i][index(fl[0])] && cover[j][index(fl[1])]) {
							m[i][0] += fl[2];
							m[j][1] += fl[2];
							m[i][2] += i != j ? fl[2] : 0;
							m[j][3] += i != j ? fl[2] : 0;
						}
		List<double[]> out = numbers(dir + "/location_measure_1000000.csv");
		// Columns 1 to 4 of row i are compared as text, so both the values and their order must
		// match exactly.
		for (int i = 0; i < c.size(); i++)
			assertEquals(Arrays.toString(m[i]), Arrays.toString(Arrays.copyOfRange(out.get(i), 1, 5)));
	}

	@Test
	public void migrationDataProcessing2SumsTheOutAndInFlowsOfTheNeighbourhoods() throws Exception {
		String dir = "C:/Users/user/workspace/lab/data/migration2009/";
		List<double[]> c = counties(dir + "county_population_location.csv");
		List<int[]> f = flows(dir + "county_to_county_migration_2005_09_flowlist.csv", c);
		// The printed rows are parsed one per county, in the order of c.
		List<double[]> out = numbers(lines(run(MigrationDataProcessing2.class), ""));
		boolean[][] cover = covers(c, bandwidths(c));
		for (int i = 0; i < c.size(); i++) {
			double in = 0, outs = 0;
			for (int[] fl : f)
				if (fl[0] != fl[1]) {
					// Out-flow sums flows leaving a county inside neighbourhood i. In-flow sums
					// flows arriving in it, with self-flows skipped.
					outs += cover[i][index(fl[0])] ? fl[2] : 0;
					in += cover[i][index(fl[1])] ? fl[2] : 0;
				}
			// The first column repeats the first field of the county record.
			assertEquals(c.get(i)[0], out.get(i)[0], 0);
			assertEquals(outs, out.get(i)[1], 0);
			assertEquals(in, out.get(i)[2], 0);
		}
	}
}
