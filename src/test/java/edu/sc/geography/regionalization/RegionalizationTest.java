/*
 * Checks the modularity regionalization on a 2-by-3 grid. Contiguity is read from a written .ctg
 * file, flows are 10 within a group and 1 between groups, and modularity under a population
 * expectation is turned into the distance 1 - (m_ij + m_ji). An ALK tree is built over contiguous
 * units, and TreePartition's printed output is captured and parsed so the 2-region labels must
 * match the groups.
 */
package edu.sc.geography.regionalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.regionalization.si.ExpectationSI_POP;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A 2-by-3 grid (0 1 2 / 3 4 5) with heavy flows inside {0,1,3} and inside {2,4,5}: the
 * modularity regionalization (ALK, then tree partitioning) must find these two regions.
 */
public class RegionalizationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gridFromContiguityFile() throws Exception {
		File ctg = tmp.newFile("grid.ctg");
		FileWriter w = new FileWriter(ctg);
		w.write("id1,id2\n0,1\n1,2\n3,4\n4,5\n0,3\n1,4\n2,5\n");
		w.close();
		int n = 6;
		Hashtable[] cc = new Hashtable[n];
		RegUtil.readCCMatrix(cc, ctg.getPath(), null);
		// Unit 1 touches units 0, 2 and 4, and each pair is stored in both directions.
		assertEquals(3, cc[1].size());
		assertTrue(cc[4].containsKey(1) && cc[1].containsKey(4) && !cc[1].containsKey(3));

		int[] group = { 0, 0, 1, 0, 1, 1 };
		float[][] flows = new float[n][n];
		float[] pop = new float[n];
		for (int i = 0; i < n; i++) {
			pop[i] = 1;
			for (int j = 0; j < n; j++)
				if (i != j)
					flows[i][j] = group[i] == group[j] ? 10 : 1;
		}
		ExpectationSI_POP ex = new ExpectationSI_POP();
		ex.setFlowData(flows, pop);
		MeasureSI measure = new MeasureSI_MODULARITY();
		measure.setData(ex);
		// similarity to distance, as the regionalization program does it
		float[][] dis = new float[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				dis[i][j] = 1 - (float) (measure.calculateBetweenUnitMeasure(i, j) + measure
						.calculateBetweenUnitMeasure(j, i));

		ALKDynamicRegionalization alk = new ALKDynamicRegionalization();
		alk.setDataByMatrix(cc, dis, null, null, null);
		int[][] edges = alk.getTreeEdges();
		// A spanning tree over six units has five edges, each joining contiguous units.
		assertEquals(n - 1, edges.length);
		for (int[] e : edges)
			assertTrue(cc[e[0]].containsKey(e[1]));
		assertEquals(n, alk.getOrderingResult().length);

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			new TreePartition(alk.getOrderingResult(), edges, 50, true, alk.toString(), new double[] {
					1, 1, 1, 1, 1, 1 }, 1, measure);
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().split("\\r?\\n");
		int row = 0;
		// Earlier printed lines are skipped; if the "Best partition" line never appears, indexing
		// past the end throws.
		while (!lines[row].startsWith("Best partition: "))
			row++;
		assertTrue(lines[row], lines[row].startsWith("Best partition: 2 regions"));
		String[] header = lines[row + 1].split(",");
		// The header column named "2" holds the labels of the 2-region partition, one row per unit
		// after the header.
		int col = java.util.Arrays.asList(header).indexOf("2");
		int[] label = new int[n];
		for (int u = 0; u < n; u++)
			label[u] = Integer.parseInt(lines[row + 2 + u].split(",")[col]);
		// Two units must share a label exactly when they share a group.
		for (int u = 0; u < n; u++)
			for (int v = 0; v < n; v++)
				assertEquals(group[u] == group[v], label[u] == label[v]);
		assertNotEquals(label[0], label[2]);
	}
}
