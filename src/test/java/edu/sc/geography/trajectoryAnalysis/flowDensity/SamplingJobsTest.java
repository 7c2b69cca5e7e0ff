/*
 * Writes generated point sets where each sampling or neighbour job reads them, runs the job, and
 * checks the counts, ids and ranges of its printed output. uniform spreads points over a
 * 0.3-degree square from (114, 22.5). The dense-raster jobs get hotspots added on top of this
 * background. The sample count the Sampler prints is compared with denseSamples for the same
 * points.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.DelauaryEdgeFactory;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Sampling and neighbour jobs (Sampler, STR_nearestNeighbor, RandomSelector,
 * Sampling.DelauaryEdgeFactory), each run from its main.
 */
public class SamplingJobsTest extends JobFolder {

	List<double[]> uniform(int n) {
		List<double[]> pts = new ArrayList<double[]>();
		for (int i = 0; i < n; i++)
			pts.add(new double[] { 114 + 0.3 * rnd.nextDouble(), 22.5 + 0.3 * rnd.nextDouble() });
		return pts;
	}

	@Test
	public void samplerMovesTheDenseRasterSamplesToKMeansCentres() throws Exception {
		// 600 background points plus three hotspots of 500 points each.
		List<double[]> pts = uniform(600);
		double[][] hot = { { 0.1, 0.1, 0.003 }, { 0.4, 0.1, 0.004 }, { 0.25, 0.4, 0.003 } };
		for (double[] h : hot)
			for (int i = 0; i < 500; i++)
				pts.add(gauss(114 + h[0], 22.5 + h[1], h[2]));
		sta("C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv", pts);
		String out = run(Sampler.class);
		List<String> sizes = lines(out, "size:");
		// The first "size:" value is the number of dense samples, and the second is the number of
		// centres printed.
		assertEquals(denseSamples(pts, 5000).size(), Integer.parseInt(sizes.get(0)));
		List<double[]> centres = numbers(lines(out, ""));
		assertEquals(Integer.parseInt(sizes.get(1)), centres.size());
		// There must be at least one centre per hotspot and no more centres than dense samples.
		assertTrue(centres.size() >= hot.length && centres.size() <= Integer.parseInt(sizes.get(0)));
		for (double[] c : centres)
			assertTrue(c[0] > 114 && c[0] < 114.5 && c[1] > 22.5 && c[1] < 23);
	}

	/** spread points leave no dense raster cell: no seeds for the k-means, and no samples */
	@Test
	public void samplerPrintsNoSamplesWhenNoCellIsDense() throws Exception {
		sta("C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv", uniform(600));
		String out = run(Sampler.class);
		// Both sizes are printed as 0, and no centre rows follow.
		assertEquals(Arrays.asList("0", "0"), lines(out, "size:"));
		assertEquals(0, numbers(lines(out, "")).size());
	}

	@Test
	public void strNearestNeighborPrintsTheDelaunayEdgesAsPointIds() throws Exception {
		sta("C:\\Users\\analyst\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv", uniform(300));
		// The first row is the edge count n. Each of the n rows after it is a pair of point ids.
		List<double[]> out = numbers(lines(run(STR_nearestNeighbor.class), ""));
		int n = (int) out.get(0)[0];
		assertEquals(n + 1, out.size());
		Set<Integer> ids = new HashSet<Integer>();
		for (double[] e : out.subList(1, out.size())) {
			// The ids are positions in the written list, from 0 to 299.
			assertTrue(e[0] != e[1] && e[0] >= 0 && e[1] < 300);
			ids.add((int) e[0]);
			ids.add((int) e[1]);
		}
		// Every point must belong to at least one edge.
		assertEquals(300, ids.size());
		// A triangulation of 300 points has at most 3 · 300 − 6 = 894 edges. It has more than 600
		// edges unless almost every point lies on the hull.
		assertTrue(n > 2 * 300 && n <= 3 * 300 - 6);
	}

	@Test
	public void randomSelectorPrintsATenthOfTheOrigins() throws Exception {
		List<double[]> pts = uniform(190);
		sta("C:\\Users\\user\\workspace\\project\\data\\SZ_Taxi\\data_sta0.csv", pts);
		Set<String> origins = new HashSet<String>();
		// Points at even positions are taken as origins, which gives 95 of them.
		for (int i = 0; i + 1 < pts.size(); i += 2)
			origins.add(pts.get(i)[0] + "," + pts.get(i)[1]);
		Set<String> out = new HashSet<String>();
		for (double[] p : numbers(lines(run(RandomSelector.class), "")))
			out.add(p[0] + "," + p[1]);
		// A tenth of 95 origins, truncated, gives 9 distinct points.
		assertEquals(9, out.size());
		assertTrue(origins.containsAll(out));
	}

	@Test
	public void delaunayEdgeFactoryCountsUniquePointsAndContiguityPairs() throws Exception {
		List<String> rows = new ArrayList<String>();
		// 300 points in a 60000-unit square, each with a random weight from 1 to 500 and an id
		// from 1000 to 1299.
		for (int i = 0; i < 300; i++)
			rows.add("p" + i + "," + (500000 + 60000 * rnd.nextDouble()) + "," + (3500000 + 60000 * rnd.nextDouble()) + ","
					+ (1 + rnd.nextInt(500)) + "," + (1000 + i));
		// Ten extra rows copy the coordinates of points 0, 7, …, 63 under new names and ids.
		for (int i = 0; i < 10; i++) {
			String[] c = rows.get(i * 7).split(",");
			rows.add("d" + i + "," + c[1] + "," + c[2] + ",5," + (5000 + i));
		}
		csv("C:\\_Work\\ip\\ip_points.csv", "name,x,y,weight,id", rows);
		List<double[]> out = numbers(lines(run(DelauaryEdgeFactory.class), ""));
		// The unique point count stays 300, so the copies must collapse onto their originals.
		assertEquals(300, out.get(0)[0], 0);
		assertTrue(out.get(1)[0] > 2 * 300 && out.get(1)[0] <= 3 * 300 - 6);
	}
}
