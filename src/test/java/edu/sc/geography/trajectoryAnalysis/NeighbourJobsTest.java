package edu.sc.geography.trajectoryAnalysis;

import static edu.sc.geography.trajectoryAnalysis.JobsInFolder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

/**
 * Delaunay / nearest-neighbour flow detection (Clusterbased_FlowDetect_Local_minmax,
 * STR_nearestNeighbor, DelauaryEdgeFactory) and Voronoi k-nearest neighbours
 * (Voronoi_kNearestNeighbor). Four points (0,0) (0.1,0) (0,0.1) (0.12,0.11), shifted: the
 * Delaunay diagonal is the one between the second and the third.
 */
public class NeighbourJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Set<String> EDGES = new HashSet<String>(Arrays.asList("0,1", "0,2", "1,2", "1,3", "2,3"));

	private static Set<String> edges(List<String> lines) {
		Set<String> e = new HashSet<String>();
		for (String l : lines) {
			String[] ab = l.split(",");
			int a = Integer.parseInt(ab[0].trim()), b = Integer.parseInt(ab[1].trim());
			e.add(Math.min(a, b) + "," + Math.max(a, b));
		}
		return e;
	}

	/** both jobs print the Delaunay edges of the trip ends as point ids (origin 2i, destination 2i+1) */
	@Test
	public void delaunayJobsPrintTheEdgesOfTheTripEnds() throws Exception {
		File dir = tmp.getRoot();
		csv(dir, "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv", "dx,dy,time,ox,oy",
				od(114.0, 22.5, 114.1, 22.5), od(114.0, 22.6, 114.12, 22.61));
		String out = run(dir, Clusterbased_FlowDetect_Local_minmax.class, false);
		assertEquals(EDGES, edges(lines(out, "").subList(1, 6)));

		out = run(dir, STR_nearestNeighbor.class, false);
		List<String> l = lines(out, "");
		assertEquals("5", l.get(1)); // the edge count on a line of its own, then the edges
		assertEquals(EDGES, edges(l.subList(2, 7)));
	}

	/** the Voronoi edges give the same Delaunay edges, printed as end coordinates and drawn with the points */
	@Test
	public void delauaryEdgeFactoryShowsVoronoiDualEdges() throws Exception {
		File dir = tmp.getRoot();
		csv(dir, "C:\\_Work\\ip\\ip_points.csv", "n,x,y,w,tag,id", "0,0,0,1,a,10", "1,1000,0,2,b,11", "2,0,1000,1,c,12",
				"3,1200,1100,3,d,13");
		String out = run(dir, DelauaryEdgeFactory.class, true);
		List<String> l = lines(out, "");
		Set<String> e = new HashSet<String>();
		List<String> ends = Arrays.asList("0,0", "1000,0", "0,1000", "1200,1100");
		for (int i = 2; i < 12; i += 2)
			e.add(edges(Arrays.asList(ends.indexOf(l.get(i)) + "," + ends.indexOf(l.get(i + 1)))).iterator().next());
		assertEquals(EDGES, e);
		assertEquals(Arrays.asList("5", "4"), lines(out, "layer "));
	}

	/** Writes nine country points around (x, y), each with population pop; returns them as "x,y". */
	private static List<String> countryPoints(File dir, double x, double y, String pop) throws Exception {
		double[][] p = { { 100, 100 }, { 9000, 0 }, { 0, 9500 }, { -10500, 0 }, { 0, -11000 }, { 10000, 10000 },
				{ -10000, 10000 }, { 10000, -10000 }, { -10000, -10000 } };
		String[] rows = new String[p.length + 1];
		List<String> xy = new ArrayList<String>();
		rows[0] = "n,x,y,pop,id";
		for (int i = 0; i < p.length; i++) {
			rows[i + 1] = i + "," + (x + p[i][0]) + "," + (y + p[i][1]) + "," + pop + "," + i;
			xy.add((x + p[i][0]) + "," + (y + p[i][1]));
		}
		csv(dir, "C:\\Users\\user\\workspace\\lab\\data\\migration2000\\country_point.csv", rows);
		return xy;
	}

	/** from the query point, neighbours join in order of distance while the population stays below 1e7 */
	@Test
	public void voronoiNeighboursCollectPopulationAroundThePoint() throws Exception {
		File dir = tmp.getRoot();
		double x = 501489.06, y = 972825.2;
		countryPoints(dir, x, y, "3000000");
		String out = run(dir, Voronoi_kNearestNeighbor.class, false);
		List<String> l = lines(out, "");
		assertEquals(Arrays.asList((x + 100) + "," + (y + 100), (x + 9000) + "," + y, x + "," + (y + 9500)),
				l.subList(l.size() - 3, l.size()));
		assertEquals(4, l.size());
	}

	/** all the population stays below 1e7: every point joins and the walk ends when no candidate is left */
	@Test
	public void voronoiNeighboursTakeAllPointsWhenThePopulationStaysBelowTheThreshold() throws Exception {
		File dir = tmp.getRoot();
		double x = 501489.06, y = 972825.2;
		Set<String> all = new HashSet<String>(countryPoints(dir, x, y, "1000000"));
		List<String> l = lines(run(dir, Voronoi_kNearestNeighbor.class, false), "");
		assertEquals((x + 100) + "," + (y + 100), l.get(l.size() - 9));
		assertEquals(all, new HashSet<String>(l.subList(l.size() - 9, l.size())));
		assertEquals(10, l.size());
	}

	/** the first circle holds none of the five points; the search widens until it holds two of the four at sqrt(2) */
	@Test(timeout = 20000)
	public void nearestNeighboursAreFoundWhenTheFirstCircleIsEmpty() {
		double[][] xy = { { -1, -1 }, { 1, -1 }, { -1, 1 }, { 1, 1 }, { 1.2, 1.2 } };
		Point[] pts = new Point[xy.length];
		STRtree tree = new STRtree();
		for (int i = 0; i < xy.length; i++) {
			pts[i] = new Point(i, xy[i][0], xy[i][1]);
			tree.insert(new Envelope(xy[i][0], xy[i][0], xy[i][1], xy[i][1]), i);
		}
		tree.build();
		List<Integer> k = STR_nearestNeighbor.findNearestKNeigbor(tree, 2, 0, 0, pts);
		assertEquals(2, new HashSet<Integer>(k).size());
		assertTrue(Arrays.asList(0, 1, 2, 3).containsAll(k));
	}
}
