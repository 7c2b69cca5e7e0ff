/*
 * Runs the node-measure mains on synthetic data and checks their output. The CV and Gini mains
 * print to standard output, which printed captures. The entropy and net-migration mains run in a
 * child JVM whose working folder is the temporary folder, so their fixed paths land under it.
 * Goodness of fit runs in this JVM and finds its folder through the "datafolder" property. For
 * these three jobs, counties writes a 5 x 5 grid of square cells with population and flow files
 * built from flow and pop, so each test can recompute its expected numbers from the same two
 * functions.
 */
package edu.sc.geography.networkMeasures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The node-measure mains: CV and Gini on their test table, and entropy, goodness of fit and net
 * migration rate on a generated 5 x 5 grid of 50 km counties.
 */
public class NodeMeasureJobsTest {

	/**
	 * Each test gets a new empty folder, so files from one job never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One row per grid cell; each result file has N + 1 lines, counting its header.
	 */
	static final int N = 25;

	@After
	public void clearDataFolder() {
		// Only the goodness-of-fit test sets this property, and it is cleared so it cannot leak
		// into later tests in the same JVM.
		System.clearProperty("datafolder");
	}

	/**
	 * The old stream is restored in finally, so a main that throws still leaves System.out as it
	 * was; carriage returns are removed so the expected strings with "\n" match on any platform.
	 */
	private static String printed(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// With autoflush on, everything the main prints reaches buf before it is read.
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString().replace("\r", "");
	}

	static float flow(int a, int b) {
		// The diagonal is zero; every flow to or from county 0 is 1000, so its exchanges are all
		// equal. Other pairs get 1000 + 150 * ((7a + 3b) mod 5), from 1000 to 1600; e.g. flow(1,
		// 2) = 1000 + 150 * (13 mod 5) = 1450.
		return a == b ? 0 : a == 0 || b == 0 ? 1000 : 1000 + 150 * ((a * 7 + b * 3) % 5);
	}

	static int pop(int i) {
		// Ranges from 200000 to 422000 and repeats every 7 counties; e.g. pop(8) = 200000 + 37000
		// = 237000.
		return 200000 + 37000 * (i % 7);
	}

	/** the grid as base.shp, ids 45001, 45003, ... with population (and area) in base.csv, flows as a list */
	private void counties(File dir, String base, String flowList) throws Exception {
		Shape[] cells = new Shape[N];
		StringBuilder csv = new StringBuilder("FIPS,POP,AREA\n"), list = new StringBuilder("o,d,flow\n");
		for (int i = 0; i < N; i++) {
			// Cell i sits at column i % 5 and row i / 5; e.g. cell 7 has its corner at (100000,
			// 50000).
			cells[i] = new Rectangle2D.Double(50000 * (i % 5), 50000 * (i / 5), 50000, 50000);
			// IDs are odd numbers 45001 + 2i, and every area is 2500.0.
			csv.append(45001 + 2 * i).append(',').append(pop(i)).append(",2500.0\n");
			for (int j = 0; j < N; j++)
				if (i != j)
					list.append(45001 + 2 * i).append(',').append(45001 + 2 * j).append(',').append((int) flow(i, j)).append('\n');
		}
		// The shapes are always written; the CSV and the flow list are written only when flowList
		// is given, because the goodness-of-fit test writes its own population table and matrix.
		ShapefileDataReader.writeShapes(cells, new File(dir, base).getPath(), ShapeType.POLYGON);
		if (flowList != null) {
			Files.write(new File(dir, base + ".csv").toPath(), csv.toString().getBytes());
			Files.write(new File(dir, flowList).toPath(), list.toString().getBytes());
		}
	}

	/** runs the main in a new JVM in dir, as the jobs read paths relative to the working folder */
	private static void runIn(File dir, Class<?> main) throws Exception {
		// The surefire test class path is preferred; java.class.path is the fallback when the test
		// is not run by surefire.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp", cp,
				main.getName()).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "log.txt")).start();
		// waitFor blocks until the child exits; an exit code other than 0 fails the test with the
		// child's merged log as the message.
		assertEquals(new String(Files.readAllBytes(new File(dir, "log.txt").toPath())), 0, p.waitFor());
	}

	private static float[] column(List<String> lines, int c) {
		float[] v = new float[lines.size() - 1];
		for (int i = 1; i < lines.size(); i++)
			v[i - 1] = Float.parseFloat(lines.get(i).split(",")[c]);
		return v;
	}

	@Test
	public void coefficientOfVariationOfTestTable() {
		String out = printed(() -> NodeMeasureSI_CoefficientVariation_Smoothed.main(null));
		assertEquals("inCV 0.2\noutCV 0.0\ninCV 0.5\noutCV 0.0\ninCV 0.33333334\noutCV 0.0\n", out);
	}

	@Test
	public void giniIndexOfTestTable() {
		String out = printed(() -> NodeMeasureSI_GiniIndex.main(null));
		assertEquals("ingini 0.05\noutgini 0.0\ningini 0.0\noutgini 0.0625\ningini 0.10714286\noutgini 0.0\n", out);
	}

	@Test
	public void entropiesArePerCounty() throws Exception {
		// The job's fixed input paths are rebuilt as names under the temporary folder, which is
		// the child's working folder.
		String p = "C:\\user01\\java\\lab\\data\\migration2000\\";
		counties(tmp.getRoot(), p + "continental_cnty_simplified", p + "continental_cnty_Migrationflows_list.csv");
		runIn(tmp.getRoot(), NodeMeasureSI_Entropy_Smoothed.class);
		List<String> out = Files.readAllLines(
				new File(tmp.getRoot(), "C:\\user01\\research papers\\locationalmeasures\\results\\smentropy.csv").toPath());
		assertEquals(N + 1, out.size());
		assertTrue(out.get(0).startsWith("fips,entropy,inflowentropy,outflowentropy,smentropy"));
		// county 0 exchanges equal flows with all 24 others: normalized entropy 1
		assertEquals(1f, column(out, 1)[0], 1e-5);
		// Column 4 is smentropy; smoothing must give counties 1 and 2 different values.
		assertNotEquals(column(out, 4)[1], column(out, 4)[2], 1e-6);
	}

	@Test
	public void smoothedChiSquareOfInflows() throws Exception {
		File data = tmp.newFolder("data");
		// Only the shapefile is written here, because flowList is null.
		counties(data, "\\migrationdata\\TransformedToList\\continental_cnty_simplified", null);
		StringBuilder pop = new StringBuilder("FIPS,POP\n"), matrix = new StringBuilder("ID");
		for (int i = 0; i < N; i++)
			matrix.append(',').append(45001 + 2 * i);
		for (int i = 0; i < N; i++) {
			pop.append(45001 + 2 * i).append(',').append(pop(i)).append('\n');
			matrix.append('\n').append(45001 + 2 * i);
			for (int j = 0; j < N; j++)
				matrix.append(',').append(i == j ? "" : "" + (int) flow(i, j));
		}
		Files.write(new File(data, "\\migrationdata\\continental_cnty_Population.csv").toPath(), pop.toString().getBytes());
		Files.write(new File(data, "\\migrationdata\\continental_cnty_Migrationflows.csv").toPath(), matrix.toString().getBytes());
		// The main takes its input and output folder from this property.
		System.setProperty("datafolder", data.getPath());
		NodeMeasureSI_GoodnessOfFit.main(null);
		List<String> out = Files.readAllLines(new File(data, "\\smoothedChiSquare.csv").toPath());
		assertEquals(N + 1, out.size());
		assertEquals("fips,inflow,outflow,weightedinflow,weightedoutflow", out.get(0));
		// checked by hand: county 0 pools counties 1, 5 and 6 to pass 1 million people
		assertEquals(185.12f, column(out, 1)[0], 0.01f);
		assertEquals(0f, column(out, 2)[0], 0);
	}

	@Test
	public void netMigrationRateAndItsSmoothing() throws Exception {
		// The folder matches the job's fixed data path, taken relative to the temporary folder
		// that serves as the child's working folder.
		File dir = new File(tmp.getRoot(), "F:/work/researchlab/data/migration2009");
		dir.mkdirs();
		counties(dir, "census2010_counties", "county_to_county_migration_2005_09_flowlist.csv");
		runIn(tmp.getRoot(), TestSmoothingNetMigRate.class);
		List<String> out = Files.readAllLines(new File(dir, "smnetmigrationrate2009.csv").toPath());
		assertEquals(N + 1, out.size());
		assertEquals("fips,netmigrate,smnetmigrate", out.get(0));
		float[] rate = column(out, 1), smoothed = column(out, 2);
		for (int i = 0; i < N; i++) {
			float in = 0, outflow = 0;
			for (int j = 0; j < N; j++) {
				in += flow(j, i);
				outflow += flow(i, j);
			}
			assertEquals(1000 * (in - outflow) / pop(i), rate[i], 1e-3);
			// IDs up to 45049 are exact as floats, so a delta of 0 is enough.
			assertEquals(45001 + 2 * i, column(out, 0)[i], 0);
		}
		assertNotEquals(rate[7], smoothed[7], 1e-3);

		// the same populations written as decimals ("200000.0") give the same rates
		File pops = new File(dir, "census2010_counties.csv");
		// ",2500" follows each population, so "200000,2500.0" becomes "200000.0,2500.0"; the
		// second run must write a file identical to the first.
		Files.write(pops.toPath(), new String(Files.readAllBytes(pops.toPath())).replace(",2500", ".0,2500").getBytes());
		runIn(tmp.getRoot(), TestSmoothingNetMigRate.class);
		assertEquals(out, Files.readAllLines(new File(dir, "smnetmigrationrate2009.csv").toPath()));
	}
}
