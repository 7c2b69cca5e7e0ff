/*
 * Plants a flow cluster in generated grids or point sets and checks that each scan reports it on
 * top. The grid tests write counties, centroids, queen contiguity, a shapefile and a flow table at
 * DATA names under a temporary folder. They then either run main in a separate JVM, or reset the
 * job's static flow arrays and call its private readdata and the later steps in order. The Monte
 * Carlo tests score shuffled flows over every pair of neighbourhood sizes and expect each score to
 * fall well below the observed one. Where output is captured, tearDown restores System.out, and it
 * disposes any open window after each test.
 */
package edu.sc.geography.migrationflow.flowscan;

import static edu.sc.geography.migrationflow.JobFixture.call;
import static edu.sc.geography.migrationflow.JobFixture.csv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.migrationflow.JobFixture;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The flow scans find a flow cluster planted in small input: the circle scans between
 * population circles of a grid of counties, the point scan between neighbourhoods of flow end
 * points, the graph scan as a tunnel over contiguity; their Monte Carlo variants score shuffled
 * flows below the cluster. Each test takes the steps of the job's run on files it writes.
 */
public class FlowScanJobsTest {
	/**
	 * Prefix of every input and output name; path and csv place it inside the temporary folder.
	 */
	static final String DATA = "C:/_DATA/migration_census_2000/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Holds the System.out text after capture; stdout keeps the original stream so it can be put
	 * back.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream stdout;
	private double[] pop;
	private double[][] cen;
	private Set<Integer> a, b;

	@After
	public void tearDown() {
		// stdout stays null in tests that never call capture.
		if (stdout != null)
			System.setOut(stdout);
		JobFixture.disposeWindows();
	}

	/**
	 * Writes a cols x rows grid of counties of 300,000 people each at the names the county scans
	 * read: each county i sends 100 to county (37i+11) mod n, scattered over the grid, and every
	 * county of the k x k block a at (ar, ar) sends 40 to every county of block b at (br, br).
	 */
	private void counties(int cols, int rows, int k, int ar, int br, String flowfile) throws Exception {
		File dir = tmp.getRoot();
		int n = cols * rows;
		a = new HashSet<Integer>();
		b = new HashSet<Integer>();
		for (int i = 0; i < k * k; i++) {
			a.add((ar + i / k) * cols + ar + i % k);
			b.add((br + i / k) * cols + br + i % k);
		}
		pop = new double[n];
		cen = new double[n][];
		List<String> pops = new ArrayList<String>(), cens = new ArrayList<String>(), flows = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			pop[i] = 300000;
			// The centroid of county i is the centre of its unit square in the grid shapefile.
			cen[i] = new double[] { i % cols + 0.5, i / cols + 0.5 };
			pops.add(i + "," + i + ",300000");
			cens.add(cen[i][0] + "," + cen[i][1]);
			// Skips the self-flow when 37i+11 maps i to itself.
			if ((37 * i + 11) % n != i)
				flows.add(i + "," + (37 * i + 11) % n + ",100");
		}
		for (int o : a)
			for (int d : b)
				flows.add(o + "," + d + ",40");
		csv(dir, DATA + "cnty/census2000_pop_age.csv", "ID,FIPS,TOTAL", pops);
		csv(dir, DATA + "census_county_centroid.csv", "X,Y", cens);
		csv(dir, DATA + "continental_cnty_simplified.shp.ctg", "ID1,ID2", JobFixture.queenPairs(cols, rows));
		csv(dir, DATA + flowfile, "O,D,FLOW", flows);
		JobFixture.gridShapefile(dir, DATA + "continental_cnty_simplified.shp", cols, rows);
	}

	private String path(String name) {
		return new File(tmp.getRoot(), DATA + name).getPath();
	}

	private void capture() {
		stdout = System.out;
		System.setOut(new PrintStream(printed, true));
	}

	@Test
	public void flowCircleScanFindsTheClusterBetweenMillionPeopleCircles() throws Exception {
		int n = 64;
		counties(8, 8, 2, 1, 5, "Age/formatflow_age25_29.csv");
		// The job's flow arrays are static, so they are replaced before readdata fills them.
		FlowCircleScan.flow = new double[n][n];
		FlowCircleScan.inflow = new double[n];
		FlowCircleScan.outflow = new double[n];
		FlowCircleScan.totalflow = 0;
		call(FlowCircleScan.class, "readdata", path("Age/formatflow_age25_29.csv"), 2);
		HashSet<Integer>[] contiguity = FlowCircleScan.loadContiguity(path("continental_cnty_simplified.shp.ctg"), n);
		FlowCircleScan.centroid = cen;
		HashSet<Integer>[] neighbor = new HashSet[n];
		// A circle grows until it holds 1e6 people. At 300,000 per county that takes four
		// counties, which is checked below.
		for (int i = 0; i < n; i++)
			neighbor[i] = new HashSet<Integer>(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, 1e6, cen));
		double tf = FlowCircleScan.totalflow;
		double[][] expflow = FlowCircleScan.expectedflow(FlowCircleScan.flow, FlowCircleScan.inflow,
				FlowCircleScan.outflow, tf);
		TreeMap<Double, Integer> maxflows = FlowCircleScan.circlescan(FlowCircleScan.flow, expflow, contiguity, tf,
				neighbor, Double.MIN_VALUE);
		FlowCircleScan.shapefilename = path("continental_cnty_simplified.shp");
		capture();
		FlowCircleScan.drawflowmap(maxflows, neighbor, 120);

		// Tab-separated: origin in field 1, destination in field 2, ratio in field 3.
		String[] top = printed.toString().split("\n")[0].split("\t");
		int o = Integer.parseInt(top[1]), d = Integer.parseInt(top[2]);
		assertTrue(a.contains(o) && b.contains(d));
		assertEquals(4, neighbor[o].size());
		// Recomputes the circle-pair flow and its expectation, outflow times inflow over the
		// total, summed over every county pair.
		double f = 0, e = 0;
		for (int i : neighbor[o])
			for (int j : neighbor[d]) {
				f += FlowCircleScan.flow[i][j];
				e += FlowCircleScan.outflow[i] * FlowCircleScan.inflow[j] / tf;
			}
		double llr = f * Math.log(f / e) + (tf - f) * Math.log((tf - f) / (tf - e));
		assertEquals(llr, Double.parseDouble(top[3]), 1e-9 * llr);
		// The first printed line carries the highest score kept in maxflows.
		assertEquals(maxflows.lastKey(), Double.parseDouble(top[3]), 0);
	}

	@Test
	public void flowCircleScanMulticirclesWritesTheClusterFirst() throws Exception {
		// 75 x 41 = 3075 counties, with the planted blocks at (10,10) and (30,30).
		counties(75, 41, 2, 10, 30, "census_county_migration_format.csv");
		String out = JobFixture.runMain(tmp.getRoot(), FlowCircleScanMulticircles.class);
		List<String> rows = Files.readAllLines(new File(tmp.getRoot(), DATA
				+ "cnty/sig_flowtable_above65_all5t5m_allflows.csv").toPath());
		assertEquals(out, "ObjectID,1,2,3,4,5", rows.get(0));
		String[] first = rows.get(1).split(",");
		assertTrue(rows.get(1), a.contains((int) Double.parseDouble(first[1]))
				&& b.contains((int) Double.parseDouble(first[2])));
		// The rows after the first must be in descending order of column 3.
		for (int i = 2; i < rows.size(); i++)
			assertTrue(Double.parseDouble(rows.get(i).split(",")[3]) <= Double.parseDouble(rows.get(i - 1).split(",")[3]));
	}

	@Test
	public void flowCircleScanMulticirclesRndScoresShuffledFlowsBelowTheCluster() throws Exception {
		int n = 100;
		counties(10, 10, 2, 1, 7, "census_county_migration_format.csv");
		FlowCircleScanMulticirclesRnd.flow = new double[n][n];
		FlowCircleScanMulticirclesRnd.inflow = new double[n];
		FlowCircleScanMulticirclesRnd.outflow = new double[n];
		FlowCircleScanMulticirclesRnd.totalflow = 0;
		call(FlowCircleScanMulticirclesRnd.class, "readdata", path("census_county_migration_format.csv"), 2);
		HashSet<Integer>[] contiguity = FlowCircleScanMulticirclesRnd.loadContiguity(
				path("continental_cnty_simplified.shp.ctg"), n);
		// Five neighbourhood sizes, of 1 to 5 million people, for each county.
		HashSet<Integer>[][] nei = new HashSet[5][n];
		for (int i = 0; i < n; i++)
			for (int l = 0; l < 5; l++)
				nei[l][i] = new HashSet<Integer>(ScanUtil.contiguityItemReturnHashSet(i, contiguity, pop, (l + 1) * 1E06, cen));
		double[][] flow = FlowCircleScanMulticirclesRnd.flow;
		double[] in = FlowCircleScanMulticirclesRnd.inflow, out = FlowCircleScanMulticirclesRnd.outflow;
		double tf = FlowCircleScanMulticirclesRnd.totalflow;
		double observed = FlowCircleScanMulticirclesRnd.circlescanRND(flow,
				FlowCircleScanMulticirclesRnd.expectedflow(flow, in, out, tf), contiguity, tf, nei[0], nei[0]);
		// Three shuffles, each scanned at all 25 pairs of origin size k/5 and destination size
		// k%5.
		double[][] tempmaxm = new double[3][25];
		for (int i = 0; i < 3; i++) {
			// The total flow is cast to int for the shuffle.
			double[][] rndFlow = FisherYatesShuffle.naiveshuffleflow(flow, (int) tf);
			double[][] expflow = FlowCircleScanMulticirclesRnd.expectedflow(rndFlow, in, out, tf);
			for (int k = 0; k < 25; k++)
				tempmaxm[i][k] = FlowCircleScanMulticirclesRnd.circlescanRND(rndFlow, expflow, contiguity, tf,
						nei[k / 5], nei[k % 5]);
		}
		ScanUtil.saveCSVResult(tempmaxm, new File(tmp.getRoot(), "rndmaxllr").getPath());

		List<String> rows = Files.readAllLines(new File(tmp.getRoot(), "rndmaxllr.csv").toPath());
		// A header line plus one line per shuffle; each line holds a leading field and the 25
		// scores.
		assertEquals(4, rows.size());
		assertTrue(observed > 100);
		for (String r : rows.subList(1, 4)) {
			String[] v = r.split(",");
			assertEquals(26, v.length);
			// Each shuffled score must be non-negative and less than a fifth of the observed one.
			for (int k = 1; k < 26; k++)
				assertTrue(r, Double.parseDouble(v[k]) >= 0 && Double.parseDouble(v[k]) < observed / 5);
		}
	}

	@Test(timeout = 20000)
	public void populationCircleOfAnIslandCountyIsTheCountyAlone() throws Exception {
		File ctg = csv(tmp.getRoot(), "island.ctg", "ID1,ID2", Arrays.asList("1,2"));
		HashSet<Integer>[] contiguity = FlowCircleScan.loadContiguity(ctg.getPath(), 3);
		// County 0 has no neighbour, and 100 exceeds the 15 people of all three counties, so
		// growth stops when contiguity runs out. County 0 stays alone, and county 1 takes in
		// county 2.
		double[] p = { 5, 5, 5 };
		double[][] c = { { 0, 0 }, { 1, 0 }, { 2, 0 } };
		assertEquals(new HashSet<Integer>(Arrays.asList(0)), ScanUtil.contiguityItemReturnHashSet(0, contiguity, p, 100, c));
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), ScanUtil.contiguityItemReturnHashSet(1, contiguity, p, 100, c));
	}

	/** 700 point flows, the first 100 from around (200,200) to around (800,800), the rest uniform */
	private File pointFlows() throws Exception {
		// A fixed seed keeps the points, and so the result, reproducible.
		Random r = new Random(7);
		List<String> rows = new ArrayList<String>();
		// Each planted end lies in a 60-wide square centred on (200,200) or (800,800).
		for (int i = 0; i < 700; i++)
			if (i < 100)
				rows.add((170 + 60 * r.nextDouble()) + "," + (170 + 60 * r.nextDouble()) + ","
						+ (770 + 60 * r.nextDouble()) + "," + (770 + 60 * r.nextDouble()));
			else
				rows.add(1000 * r.nextDouble() + "," + 1000 * r.nextDouble() + "," + 1000 * r.nextDouble() + ","
						+ 1000 * r.nextDouble());
		return csv(tmp.getRoot(), "c:/temp/rndflow3.csv", "x1,y1,x2,y2", rows);
	}

	@Test
	public void flowCircleScanPointFindsTheClusterOfPointFlows() throws Exception {
		pointFlows();
		String out = JobFixture.runMain(tmp.getRoot(), FlowCircleScanPoint.class);
		// Matches the line of the top cluster, "#0", with each end written as id(x,y), and
		// captures both coordinate pairs.
		Matcher m = Pattern.compile("\n#0\t\\d+\\(([-\\d.E]+),([-\\d.E]+)\\)\t\\d+\\(([-\\d.E]+),([-\\d.E]+)\\)\t").matcher(out);
		assertTrue(out, m.find());
		for (int i = 1; i <= 4; i++) {
			double v = Double.parseDouble(m.group(i));
			double c = i <= 2 ? 200 : 800;
			// Within 30 of the planted centres, the half-width of the planted squares.
			assertTrue(out, v > c - 30 && v < c + 30);
		}
	}

	@Test
	public void flowCircleScanPointRndScoresRepairedFlowsBelowTheCluster() throws Exception {
		// Fills the static org, dst and flowlist arrays read below.
		FlowCircleScanPointRnd.loadCSVData(pointFlows().getPath());
		Point[] org = FlowCircleScanPointRnd.org, dst = FlowCircleScanPointRnd.dst;
		PointFlow[] flows = FlowCircleScanPointRnd.flowlist;
		Map<Point, ArrayList<Point>> dn = ScanUtil.buildVoronoiIndexJTS(dst), on = ScanUtil.buildVoronoiIndexJTS(org);
		HashSet<Integer>[][] onei = new HashSet[6][org.length], dnei = new HashSet[6][dst.length];
		FlowCircleScanPointRnd.oriNeiDist = new double[6][org.length];
		FlowCircleScanPointRnd.dstNeiDist = new double[6][dst.length];
		// A shared marker array, reset to -1 before every search.
		int[] flags = new int[flows.length * 2 + 1];
		for (int i = 0; i < org.length; i++)
			for (int l = 0; l < 6; l++) {
				Arrays.fill(flags, -1);
				// Neighbourhoods of 100 to 600 points. The distance at each level goes into
				// oriNeiDist[l] or dstNeiDist[l].
				onei[l][i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, org, (l + 1) * 100,
						FlowCircleScanPointRnd.minDist, FlowCircleScanPointRnd.maxDist, on, flags,
						FlowCircleScanPointRnd.oriNeiDist[l]));
				Arrays.fill(flags, -1);
				dnei[l][i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, dst, (l + 1) * 100,
						FlowCircleScanPointRnd.minDist, FlowCircleScanPointRnd.maxDist, dn, flags,
						FlowCircleScanPointRnd.dstNeiDist[l]));
			}
		double observed = FlowCircleScanPointRnd.circlescan(flows, org, dst, onei[0], dnei[0], 100, 100, 0);
		assertTrue("" + observed, observed > 50);
		for (int i = 0; i < 2; i++) {
			// Each round rescans all 36 pairs of origin and destination sizes. It expects every
			// score to be less than an eighth of the observed one.
			FlowCircleScanPointRnd.shuffleflow();
			for (int k = 0; k < 36; k++) {
				double m = FlowCircleScanPointRnd.circlescan(flows, org, dst, onei[k / 6], dnei[k % 6],
						(k / 6 + 1) * 100, (k % 6 + 1) * 100, 0);
				assertTrue(m >= 0 && m < observed / 8);
			}
		}
	}

	@Test
	public void flowGraphScanGrowsATunnelFromTheClusterSeed() throws Exception {
		int n = 144, cols = 12;
		// 12 x 12 counties, with 3 x 3 blocks at (1,1) and (8,8).
		counties(cols, 12, 3, 1, 8, "cnty_yhat.csv");
		FlowGraphScan.maxoverlap = 0;
		FlowGraphScan.maxpoppct = 0.25;
		FlowGraphScan.flow = new double[n][n];
		FlowGraphScan.inflow = new double[n];
		FlowGraphScan.outflow = new double[n];
		FlowGraphScan.totalflow = 0;
		call(FlowGraphScan.class, "readdata", path("cnty_yhat.csv"), 2);
		HashSet<Integer>[] contiguity = FlowGraphScan.loadContiguity(path("continental_cnty_simplified.shp.ctg"), n);
		FlowGraphScan.centroid = cen;
		FlowGraphScan.distance = ScanUtil.calDistance(cen);
		FlowGraphScan.graphdist = new int[n][n];
		// Chebyshev distance on the grid, the number of queen steps between two counties.
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				FlowGraphScan.graphdist[i][j] = Math.max(Math.abs(i / cols - j / cols), Math.abs(i % cols - j % cols));
		TreeSet<FlowTunnel> maxFT = FlowGraphScan.graphbasedscan(FlowGraphScan.flow, contiguity, FlowGraphScan.inflow,
				FlowGraphScan.outflow, FlowGraphScan.totalflow, 144 * 300000, 2);
		FlowGraphScan.shapefilename = path("continental_cnty_simplified.shp");
		capture();
		FlowGraphScan.drawflowmap(maxFT, -1);

		FlowTunnel top = maxFT.last();
		// The top tunnel's seed must run from a to b, and all its members must stay inside the
		// blocks. It must also have grown beyond the seed pair.
		assertTrue(top.toString(), a.contains(top.getOid()) && b.contains(top.getDid()));
		assertTrue(top.toString(), a.containsAll(top.getOriIds()) && b.containsAll(top.getDstIds())
				&& top.getOriIds().size() + top.getDstIds().size() > 2);
		// The first printed line starts with the top tunnel's seed and measure.
		assertTrue(printed.toString().startsWith("#0\t" + top.getOid() + "\t" + top.getDid() + "\t" + top.getMeasure()));
	}

	@Test
	public void flowGraphScanRescoresTheCandidatesAfterEachMerge() {
		// six units in a row: once destination 2 joins the seed 0->3, origin 1, which sends
		// nothing to 2, still raises the measure
		int n = 6;
		double[][] f = new double[n][n];
		f[0][2] = 50;
		f[0][3] = 20;
		f[1][3] = 10;
		// Total flow is 50+20+10+50 = 130, which is passed below as the total.
		f[3][0] = 50;
		double[] in = new double[n], out = new double[n];
		HashSet<Integer>[] contiguity = new HashSet[n];
		FlowGraphScan.graphdist = new int[n][n];
		// Distances share the graphdist array, |i - j| along the row.
		FlowGraphScan.distance = FlowGraphScan.graphdist;
		FlowGraphScan.maxpoppct = 0.5;
		for (int i = 0; i < n; i++) {
			contiguity[i] = new HashSet<Integer>();
			for (int j = 0; j < n; j++) {
				out[i] += f[i][j];
				in[j] += f[i][j];
				FlowGraphScan.graphdist[i][j] = Math.abs(i - j);
				if (Math.abs(i - j) == 1)
					contiguity[i].add(j);
			}
		}
		FlowTunnel top = FlowGraphScan.graphbasedscan(f, contiguity, in, out, 130, 1e9, 1).last();
		// The tunnel ends with origins 0 and 1 and destinations 2 and 3.
		assertEquals("[0, 1]->[2, 3]", top.getOriIds() + "->" + top.getDstIds());
	}
}
