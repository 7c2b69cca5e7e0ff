/*
 * Writes each job's inputs under a temporary working folder, at the paths the job reads. It then
 * runs the job's main in a separate JVM through JobFixture.runMain and checks the printed text or
 * the written matrix. Expected values are recomputed from the same inputs, so the ratio f ln(f/e)
 * + (tf - f) ln((tf - f)/(tf - e)) is checked number for number.
 */
package edu.sc.geography.migrationflow;

import static edu.sc.geography.migrationflow.JobFixture.csv;
import static edu.sc.geography.migrationflow.JobFixture.runMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The flow statistics jobs run from their main in a working folder holding small input at the
 * names they read, and print or write what their code computes.
 */
public class FlowStatJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void flowStatPrintsTheLikelihoodOfEachRegionPair() throws Exception {
		File dir = tmp.getRoot();
		String base = "C:/_DATA/migration_census_2000/REDCAPLUS_100Region/";
		csv(dir, base + "100reg_attri.csv", "ID,A,B,C,POP", Arrays.asList("0,0,0,0,100", "1,1,0,0,200",
				"2,2,0,0,300", "3,3,0,0,400"));
		List<String> flows = new ArrayList<String>();
		// Twelve ordered pairs of four regions. 0 to 1 has flow 150 against an expectation of 100,
		// and the other eleven have 100 against 90, so the total is 150 + 11*100 = 1250.
		for (int o = 0; o < 4; o++)
			for (int d = 0; d < 4; d++)
				if (o != d)
					flows.add(o + "," + d + "," + (o == 0 && d == 1 ? 150 : 100) + "," + (o == 0 && d == 1 ? 100.0 : 90.0));
		csv(dir, base + "100regs_flowmapdata_poisson.csv", "O,D,FLOW,EXP", flows);
		// A 2 x 2 grid gives one polygon per region.
		JobFixture.gridShapefile(dir, base + "cnty_redcaplus_100regs.shp", 2, 2);

		String out = runMain(dir, FlowStat.class);
		assertTrue(out, out.contains("Total #flow is 1250.") && out.contains("Done!"));
		double f = 150, e = 100, tf = 1250;
		double llr = f * Math.log(f / e) + (tf - f) * Math.log((tf - f) / (tf - e));
		// The printed row starts with "0, 1, " after a newline. Its fields are separated by ", ",
		// with the flow in field 2 and the ratio in field 4.
		String line = out.substring(out.indexOf("\n0, 1, ") + 1).split("\n")[0].trim();
		String[] v = line.split(", ");
		assertEquals("150.0", v[2]);
		assertEquals(llr, Double.parseDouble(v[4]), 1e-6 * Math.abs(llr));

		// only 0 -> 1 has a flow, so it carries the total flow and the (tf - f) term is 0
		flows.replaceAll(r -> r.startsWith("0,1,") ? r : r.replaceFirst(",100,", ",0,"));
		// By now ",100," has become ",0," in every row except 0 to 1; the expected column is
		// unchanged.
		csv(dir, base + "100regs_flowmapdata_poisson.csv", "O,D,FLOW,EXP", flows);
		// With tf = f = 150, the value is 150 ln 1.5, about 60.8.
		out = runMain(dir, FlowStat.class);
		assertTrue(out, out.contains("Total #flow is 150.") && out.contains("\n0, 1, 150.0, 100.0, " + 150 * Math.log(1.5) + "\n"));
	}

	@Test
	public void flowStatAAAGWritesTheHighHighClusterOfObservedOverExpectedFlows() throws Exception {
		File dir = tmp.getRoot();
		String base = "C:/_DATA/migration_census_2000/metropolitan/";
		// 358 metros on an 18-column grid, rook contiguity; the plus-shaped block a sends 200 times
		// the expected flow to block b
		int n = 358;
		List<String> ctg = new ArrayList<String>();
		// 358 ids on 18 columns give 20 grid rows, the last one partial. Each id pairs with its
		// right neighbour in the row and with the id below.
		for (int i = 0; i < n; i++) {
			if (i % 18 < 17 && i + 1 < n)
				ctg.add(i + "," + (i + 1));
			if (i + 18 < n)
				ctg.add(i + "," + (i + 18));
		}
		csv(dir, base + "metro_cnty_2003_5nearest_nei.ctg", "ID1,ID2", ctg);
		// 20 is row 1, column 2, together with its four rook neighbours; 200 is row 11, column 2,
		// likewise.
		Set<Integer> a = new HashSet<Integer>(Arrays.asList(20, 2, 19, 21, 38));
		Set<Integer> b = new HashSet<Integer>(Arrays.asList(200, 182, 199, 201, 218));
		List<String> flows = new ArrayList<String>(); // from grid rows 0-3 to rows 9-14 only
		// Origins 0 to 71 and destinations 162 to 269 give 72 x 108 = 7776 rows. Each has an
		// expectation of 5 in its last column, and each sends 5, except the 25 a-to-b pairs, which
		// send 1000.
		for (int o = 0; o < 72; o++)
			for (int d = 162; d < 270; d++)
				flows.add(o + "," + d + "," + (a.contains(o) && b.contains(d) ? 1000 : 5) + ",0,0,0,0,5");
		csv(dir, base + "migration_metro_cd_yhat.csv", "O,D,FLOW,C3,C4,C5,C6,YHAT", flows);

		String out = runMain(dir, FlowStatAAAG.class);
		// Exactly the 5 x 5 planted pairs.
		assertTrue(out, out.contains("Count of flow with significant HH p-value: 25"));
		List<String> lines = Files.readAllLines(new File(dir, base + "templocalmoranipvalue.csv").toPath());
		assertEquals(n + 1, lines.size());
		for (int o = 0; o < n; o++) {
			String[] v = lines.get(o + 1).split(",");
			assertEquals(n + 1, v.length);
			// Planted pairs must stay below 0.05 divided by the 7776 tested flows. Every other
			// cell, whether or not it has an input row, must read exactly 1.0.
			for (int d = 0; d < n; d++)
				if (a.contains(o) && b.contains(d))
					assertTrue(v[d + 1], Double.parseDouble(v[d + 1]) < 0.05 / flows.size());
				else
					assertEquals("1.0", v[d + 1]);
		}
	}

	@Test
	public void migrationflowstatPrintsObservedMinusExpectedFlowBetweenStates() throws Exception {
		File dir = tmp.getRoot();
		String base = "C:/_DATA/migration_census_2000/STATE/";
		// Centroid distances are 5 between states 0 and 1 and between 1 and 2, and 10 between 0
		// and 2. These distances lead the expected printed rows.
		csv(dir, base + "continental_cnty_state_centroid.csv", "X,Y", Arrays.asList("0,0", "3,4", "6,8"));
		csv(dir, base + "census_migration_state.csv", "O,D,FLOW", Arrays.asList("0,1,50", "1,0,20", "0,2,30",
				"2,0,10", "1,2,40", "2,1,5"));
		csv(dir, base + "census_migration_state_pop2000.csv", "POP", Arrays.asList("1000", "2000", "3000"));
		csv(dir, base + "STATE_tempid.csv", "A,B,C,D,TEMPID", Arrays.asList("0,0,0,0,0", "0,0,0,0,1", "0,0,0,0,2"));
		csv(dir, base + "census_migration_state_predicted.csv", "O,D,C2,C3,C4,C5,C6,YHAT", Arrays.asList(
				"0,1,0,0,0,0,0,40.5", "1,0,0,0,0,0,0,25", "0,2,0,0,0,0,0,30", "2,0,0,0,0,0,0,4",
				"1,2,0,0,0,0,0,39", "2,1,0,0,0,0,0,1"));

		String out = runMain(dir, migrationflowstat.class);
		assertTrue(out, out.contains("\n5, 0, 1, 50.0, 40.5, 9.5\n"));
		// 20 - 25 is negative, and the expected difference is printed as 0.0.
		assertTrue(out, out.contains("\n5, 1, 0, 20.0, 25.0, 0.0\n"));
		// 10 - 4 = 6, at distance 10.
		assertTrue(out, out.contains("\n10, 2, 0, 10.0, 4.0, 6.0\n"));
		assertTrue(out, out.contains("\n5, 1, 2, 40.0, 39.0, 1.0\n"));
		assertTrue(out, out.contains("Done!"));
	}
}
