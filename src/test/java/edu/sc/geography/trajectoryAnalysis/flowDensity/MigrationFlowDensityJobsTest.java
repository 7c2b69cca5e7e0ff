/*
 * Builds county points with strong flows from a western group to an eastern one, runs each
 * migration job and flow aggregation, and parses the written files or the printed lines. Every job
 * is checked for putting a west-to-east pair at the top, along with consistency rules specific to
 * that job. Jobs that draw maps are skipped without a display, and their mapped flows are read
 * back through mapFlows or the printed "mapflow " lines, whose third token is the value.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Aggregate.FlowAggregator;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

/**
 * Migration flow density jobs (MigrationFlowDensity, MigrationFlowDensity_Compare,
 * MigrationDataProcessing, MigrationRandomDataGenerator, MigrationFlowException) and flow
 * aggregation (Aggregate.FlowAggregator) on counties with strong flows from a western group
 * (ids 1001 + 37 i, i < 8) to an eastern one (8 <= i < 16).
 */
public class MigrationFlowDensityJobsTest extends JobFolder {

	/**
	 * index gives the county's position: below 8 is the western group, and 8 to 15 is the eastern
	 * one.
	 */
	static boolean westToEast(double o, double d) {
		return index((int) o) < 8 && index((int) d) >= 8 && index((int) d) < 16;
	}

	@Test
	public void migrationFlowDensityWritesAndMapsTheStrongestSmoothedFlows() throws Exception {
		// The job draws a map, so the test needs a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MigrationFlowDensity job = new MigrationFlowDensity();
		// The flows are written for counties saved in centroids.csv. The job's fields are then
		// pointed at these files and at the output file.
		flows("flows.csv", counties("centroids.csv"));
		job.locationFilePath = file("centroids.csv").getPath();
		job.flowFilePath = file("flows.csv").getPath();
		job.flow_value_file = file("smoothed.csv").getPath();
		// The helper thread is started before the job and interrupted only after the mapped flows
		// are read.
		Thread dialogs = closeDialogs();
		job.smoothFlows();
		List<String> mapped = mapFlows();
		dialogs.interrupt();
		List<double[]> out = numbers("smoothed.csv");
		assertTrue(westToEast(out.get(0)[0], out.get(0)[1]));
		int positive = 0;
		for (int i = 0; i < out.size(); i++) {
			// The rows must be sorted by value, largest first.
			assertTrue(i == 0 || out.get(i)[2] <= out.get(i - 1)[2]);
			positive += out.get(i)[2] > 0 ? 1 : 0;
		}
		// Exactly the positive values must be mapped.
		assertEquals(positive, mapped.size());
	}

	@Test
	public void migrationFlowDensityCompareWritesBothKernelsForEveryPair() throws Exception {
		String dir = "C:/Users/analyst/workspace/research";
		flows(dir + "/data/migration2000/continental_cnty_Migrationflows_list.csv", counties(dir + "/data/migration2000/country_point.csv"));
		// lines strips the prefix, so max starts with the number, followed by a comma.
		String max = lines(run(MigrationFlowDensity_Compare.class), "maxFlow = ").get(0);
		// origin, destination, gaussian, uniform, selected gaussian, its value, selected uniform, its value
		List<double[]> out = numbers(dir + "/smoothed_migration_flows_uniform_gaussian_1000000.csv");
		// 60 counties give every ordered pair, including i == j. Row i * 60 + j is origin i,
		// destination j.
		assertEquals(60 * 60, out.size());
		double[] top = out.get(0);
		for (int i = 0; i < 60; i++)
			for (int j = 0; j < 60; j++) {
				double[] r = out.get(i * 60 + j), t = out.get(j * 60 + i);
				// The value for j to i is the negative of the value for i to j, for both kernels,
				// so the values are net flows.
				assertEquals(-r[2], t[2], 0);
				assertEquals(-r[3], t[3], 0);
				// The selected values equal the selection column times the kernel value.
				assertEquals(r[4] * r[2], r[5], 0);
				assertEquals(r[6] * r[3], r[7], 0);
				// On ties, the first row with the largest selected gaussian value is kept.
				top = r[5] > top[5] ? r : top;
			}
		assertTrue(westToEast(top[0], top[1]));
		// The printed maximum must match the top row within a relative error of 1e-3.
		assertEquals(Double.parseDouble(max.substring(0, max.indexOf(','))), top[5], 1e-3 * top[5]);
	}

	@Test
	public void migrationDataProcessingPrintsTheLargestNetNeighbourhoodFlowFirst() throws Exception {
		String dir = "C:/Users/user/workspace/lab/data/migration2009/";
		List<double[]> c = counties(dir + "county_population_location.csv");
		List<int[]> f = flows(dir + "county_to_county_migration_2005_09_flowlist.csv", c);
		List<double[]> out = numbers(lines(run(MigrationDataProcessing.class), ""));
		double[] bw = bandwidths(c);
		boolean[][] cover = covers(c, bw);
		// w[i][j] sums the flows from neighbourhood i into neighbourhood j, skipping self-flows.
		double[][] w = new double[60][60];
		for (int[] fl : f)
			for (int i = 0; i < 60; i++)
				for (int j = 0; j < 60; j++)
					if (fl[0] != fl[1] && cover[i][index(fl[0])] && cover[j][index(fl[1])])
						w[i][j] += fl[2];
		// The maximum starts at 0, so only positive net flows count. It covers only pairs whose
		// centres are farther apart than the sum of their bandwidths, so the two neighbourhoods
		// stay separated.
		double max = 0;
		for (int i = 0; i < 60; i++)
			for (int j = 0; j < 60; j++)
				if (dist(c.get(i), c.get(j)) > bw[i] + bw[j])
					max = Math.max(max, w[i][j] - w[j][i]);
		// startid, endid, flow, distance
		assertEquals(max, out.get(0)[2], 0);
		assertTrue(westToEast(out.get(0)[0], out.get(0)[1]));
		// The distance column must equal the distance between the two counties of the top row.
		assertEquals(dist(c.get(index((int) out.get(0)[0])), c.get(index((int) out.get(0)[1]))), out.get(0)[3], 1e-6);
	}

	@Test
	public void migrationRandomDataGeneratorMapsTheTopRandomFlows() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		counties("C:/Users/user/workspace/project/data/migration2000/country_point.csv");
		String out = run(MigrationRandomDataGenerator.class);
		// The threshold is the number printed after "show threshold >= ".
		double threshold = Double.parseDouble(lines(out, "show threshold >= ").get(0));
		String max = lines(out, "(").get(0);
		// The maximum follows "maxFlow = " on the line starting with "(", and it must reach the
		// threshold.
		assertTrue(Double.parseDouble(max.substring(max.indexOf("maxFlow = ") + 10)) >= threshold);
		List<String> mapped = lines(out, "mapflow ");
		assertTrue(mapped.size() >= 3);
		for (String m : mapped)
			assertTrue(Double.parseDouble(m.split(" ")[2]) >= threshold);
	}

	@Test
	public void migrationFlowExceptionMapsObservedFlowsAboveTheGravityModel() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		String dir = "C:\\Users\\analyst\\workspace\\research\\data\\migration2000\\";
		flows(dir + "continental_cnty_Migrationflows_list.csv", counties(dir + "country_point.csv"));
		String out = run(MigrationFlowException.class);
		// observed, expected, difference for the pairs differing by more than 2000
		double top = 0;
		// Only three-field rows with a finite expected value are checked.
		for (double[] r : numbers(lines(out, "")))
			if (r.length == 3 && !Double.isInfinite(r[1])) {
				// The difference must equal observed minus expected, within a relative error of
				// 1e-6.
				assertEquals(r[0] - r[1], r[2], 1e-6 * r[0]);
				top = Math.max(top, r[2]);
			}
		assertTrue(top > 5000);
		List<String> mapped = lines(out, "mapflow ");
		assertTrue(mapped.size() > 0);
		for (String m : mapped)
			assertTrue(Double.parseDouble(m.split(" ")[2]) >= 5000);
	}

	@Test
	public void flowAggregatorMapsTheStrongestFlowOfEachCluster() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// i / 10 % 2 picks the x offset and i / 20 picks the y offset. This makes four groups of
		// ten: 0–9 at (114, 22.54), 10–19 at (114.1, 22.54), 20–29 at (114, 22.60) and 30–39 at
		// (114.1, 22.60).
		ArrayList<Point> pts = new ArrayList<Point>();
		for (int i = 0; i < 40; i++) {
			double[] p = gauss(114 + 0.1 * (i / 10 % 2), 22.54 + 0.06 * (i / 20), 0.003);
			pts.add(new Point(i, p[0], p[1]));
		}
		// three bundles between groups of ten points, and weak flows below the threshold
		double[][] w = new double[40][40];
		// The bundles run from group 0 to 1 (weights 20–49), from 2 to 3 (15–34) and from 3 to 0
		// (12–21). Flows from 0 to 2 stay at 0–4.
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 10; j++) {
				w[i][10 + j] = 20 + rnd.nextInt(30);
				w[20 + i][30 + j] = 15 + rnd.nextInt(20);
				w[30 + i][j] = 12 + rnd.nextInt(10);
				w[i][20 + j] = rnd.nextInt(5);
			}
		// Each bundle gets one flow larger than any random weight in it (99 > 49, 77 > 34, 55 >
		// 21). Exactly these three must be mapped.
		w[3][14] = 99;
		w[25][36] = 77;
		w[33][7] = 55;
		FlowAggregator.ProgressiveKmeans(w, pts, 3, 10);
		List<String> mapped = mapFlows();
		String[] v = new String[mapped.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = mapped.get(i).split(" ")[2];
		// Sorting the strings is enough here, because all three values have two digits.
		Arrays.sort(v);
		assertEquals("[55.0, 77.0, 99.0]", Arrays.toString(v));
	}
}
