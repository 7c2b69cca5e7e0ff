/*
 * Runs four batch jobs of the package and one static aggregation step on small inputs written to a
 * temporary folder. It then checks the written lines or the captured console text. Jobs find their
 * inputs through static path fields, fields of an instance, or the datafolder system property,
 * which is cleared after each test. printed swaps System.out for a buffer, so console output can
 * be asserted even when the job then throws.
 */
package edu.sc.geography.migrationAnalysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/**
 * The batch jobs of migrationAnalysis run from their main (or its calls) on small generated
 * input: family-tree smoothing, matrix to list, symmetric list, regionalization.
 */
public class MigrationBatchJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearDataFolder() {
		// Keeps one test's folder from leaking into a later job that reads the property.
		System.clearProperty("datafolder");
	}

	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Needed for nested names such as data/familytree/uniqueNyEn.csv.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	private List<String> lines(String path) throws Exception {
		return Files.readAllLines(new File(path).toPath());
	}

	/** What the job prints to System.out. */
	private static String printed(ThrowingRunnable job) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			job.run();
		} finally {
			// Restored in finally, so a failing job does not leave the buffer installed for later
			// tests.
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void familyTreeFlowsAreSummedOverNeighbourhoods() throws Exception {
		// two clusters of 26 locations each, so every neighbourhood is the own cluster
		StringBuilder loc = new StringBuilder("id,lon,lat\n");
		// Ids run from 1000 to 1051. The first 26 sit near longitude 0 and the rest near 100, each
		// group on a 5-wide lattice of step 0.1, so the two groups lie far apart.
		for (int i = 0; i < 52; i++)
			loc.append(1000 + i).append(',').append(i < 26 ? 0.1f * (i % 5) : 100 + 0.1f * (i % 5)).append(',')
					.append(0.1f * (i / 5)).append('\n');
		write("data/familytree/uniqueNyEn.csv", loc.toString());
		// One flow from group A to group B (5) and one inside B (2).
		write("data/familytree/newNyEnFlow.csv", "o,d,flow\n1000,1030,5\n1030,1040,2\n");
		System.setProperty("datafolder", tmp.getRoot() + "/data");
		ProcessFamiltyTreeData.main(null);
		List<String> out = lines(tmp.getRoot() + "/data/familytree/newNyEnFlow_neighbor26.csv");
		// cluster A to cluster B: 26*26 pairs of 5, within B: 26*25 pairs of 2
		assertEquals(1 + 26 * 26 + 26 * 25, out.size());
		assertEquals("o,d,flow", out.get(0));
		// Ids and flows come back as floats; the first row pairs 1000 with 1026, the first id of
		// group B.
		assertEquals("1000.0,1026.0,5.0", out.get(1));
		assertTrue(out.contains("1051.0,1026.0,2.0"));
	}

	@Test
	public void stateMatrixBecomesFlowList() throws Throwable {
		// IDs are written with leading zeros, but the expected list shows them as 1, 4 and 5.
		ProcessIRSMigrationData.idReferenceSt = write("ref.csv", "ID,NAME\n01,a\n04,b\n05,c\n");
		// Two header rows come first, names then IDs. Only nonzero cells become lines, and the
		// diagonal cell 5,5,1 is kept.
		ProcessIRSMigrationData.flowMatrixSt = write("matrix.csv",
				"ID,a,b,c\nID,01,04,05\n01,0,3,0\n04,2,0,0\n05,0,7,1\n");
		ProcessIRSMigrationData.flowListSt = tmp.getRoot() + "/list.csv";
		ProcessIRSMigrationData.main(null);
		assertEquals(List.of("1,4,3", "4,1,2", "5,4,7", "5,5,1"), lines(ProcessIRSMigrationData.flowListSt));
		// a repeated reference ID is reported; the job gets no ID list back and stops
		ProcessIRSMigrationData.idReferenceSt = write("dup.csv", "ID,NAME\n01,a\n04,b\n04,c\n");
		// The assertion runs inside printed, so the duplicate message is captured even though main
		// throws.
		String out = printed(() -> assertThrows(NullPointerException.class, () -> ProcessIRSMigrationData.main(null)));
		assertTrue(out, out.contains("Duplicate IDs 4 ,in: "));
	}

	@Test
	public void countyMatrixBecomesSymmetricList() throws Exception {
		SpatialInteractionReader r = new SpatialInteractionReader();
		// The expected volume of a pair is the sum of both directions: 45001 with itself gives 4+4
		// = 8, 45001 and 45003 give 12+4 = 16, and 45003 and 45005 give 0+1 = 1. 45001 and 45005
		// are blank both ways and give no line.
		r.flowMatrixF = write("cnty.csv", "ID,a,b,c\n45001,4,12,\n45003,4,0,0\n45005,,1,\n");
		r.symmFlowListF = tmp.getRoot() + "/symm.csv";
		r.init();
		assertEquals(List.of("OrigId,destId, flowVol", "45001,45001,8.0", "45001,45003,16.0", "45003,45001,16.0",
				"45003,45005,1.0", "45005,45003,1.0"), lines(r.symmFlowListF));
	}

	@Test
	public void eachRegionLevelSumsTheNextFinerLevel() throws Exception {
		String csv = write("units.csv", "ID,POP\n1,1\n2,2\n3,3\n4,4\n");
		Hashtable<String, Integer> ids = new Hashtable<String, Integer>();
		// Maps each unit ID to its row index, 0 to 3.
		for (int i = 0; i < 4; i++)
			ids.put("" + (i + 1), i);
		// Each unit's row gives its region at three levels, with 1, 2 and 4 regions. With POP 1 to
		// 4, the single region sums to 10 and the two regions to 1+2 = 3 and 3+4 = 7.
		float[][][] t = ProcessMultivariateFlow.aggregateMVdataAtRegions(csv, null, true,
				new int[][] { { 0, 0, 0 }, { 0, 0, 1 }, { 0, 1, 2 }, { 0, 1, 3 } }, new int[] { 1, 2, 4 }, ids, 0);
		assertArrayEquals(new float[][] { { 10, 10 } }, t[0]);
		assertArrayEquals(new float[][] { { 3, 3 }, { 7, 7 } }, t[1]);
	}

	@Test
	public void regionalizationSplitsTwoFlowBlocks() throws Throwable {
		// 6 x 4 grid, columns 0-2 and 3-5 exchange most flows among themselves
		int w = 6, n = 24;
		StringBuilder pop = new StringBuilder("NAME,a,b,c,d,POP\n"), flow = new StringBuilder("NAME");
		StringBuilder ctg = new StringBuilder("ID1,ID2\n");
		for (int i = 0; i < n; i++) {
			// Populations cycle through 1.0, 1.25 and 1.5 million.
			pop.append("c" + i + ",0,0,0,0,").append(1000000 + 250000 * (i % 3)).append('\n');
			flow.append(",c" + i);
			// Rook contiguity: each unit pairs with its right neighbour unless it is in the last
			// column, and with the unit below unless it is in the last row.
			if (i % w < w - 1)
				ctg.append(i).append(',').append(i + 1).append('\n');
			if (i + w < n)
				ctg.append(i).append(',').append(i + w).append('\n');
		}
		flow.append('\n');
		for (int i = 0; i < n; i++) {
			flow.append("c" + i);
			// Two units on the same side of column 3 exchange 50 to 52, and units across it
			// exchange 2 to 4. For example, 0 to 1 is 51 and 0 to 3 is 2. The diagonal is blank.
			for (int j = 0; j < n; j++)
				flow.append(',').append(i == j ? "" : ((i % w < 3) == (j % w < 3) ? 50 : 2) + (i + j) % 3);
			flow.append('\n');
		}
		TestRegionalizationForSI.popF = write("pop.csv", pop.toString());
		TestRegionalizationForSI.flowF = write("flows.csv", flow.toString());
		TestRegionalizationForSI.contigF = write("rook.ctg", ctg.toString());
		String out = printed(() -> TestRegionalizationForSI.main(null));
		assertTrue(out, out.contains("Best partition: 2 regions"));
		// unit rows: "unit,<region at 1, 2, ... regions>"; at 2 regions unit 0 and 3 part, 0 and 20 stay
		assertTrue(out, out.contains("\n0,0,0,") && out.contains("\n3,0,1,") && out.contains("\n20,0,0,"));
	}
}
