/*
 * Checks that DataInstancesToDataEntries turns raw instances into SOM entries with normalising,
 * weighting, scaling and dimension selection, and that SomUmat training followed by SomVis keeps
 * two separated clusters in distinct nodes.
 */
package edu.sc.geography.SOM;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.HD.BasicCell;

import java.util.Random;

import org.junit.Test;

public class SomTest {

	/** population normalised by area, a weight of 2, and entries scaled to [0, weight] */
	@Test
	public void entriesAreNormalisedScaledAndWeighted() {
		// Rows are instances and columns are pop, area and x, so pop per area is 10, 30 and 2.
		double[][] v = { { 100, 10, 1 }, { 300, 10, 3 }, { 50, 25, 2 } };
		DataSetByInstances data = new DataSetByInstances(v, new double[3], new double[3],
				new String[] { "pop", "area", "x" });
		DataInstancesToDataEntries entries = new DataInstancesToDataEntries();
		entries.setDataInstances(data);
		final int[] fired = { 0 };
		entries.addChangeListener(e -> fired[0]++);
		// The expected values below show pop divided by area, x given weight 2 and dimensions 0
		// and 2 kept; the call fires one change event.
		entries.weightsSet(new int[] { 2, 0, 0 }, new float[] { 1, 1, 2 }, new int[] { 0, 2 });

		assertEquals(1, fired[0]);
		assertArrayEquals(new String[] { "pop", "x" }, entries.getAttNames());
		float[][] u = entries.getValues_unstandardized();
		assertArrayEquals(new float[] { 10, 2 }, u[0], 1e-6f);
		// Unstandardised values are weighted but not scaled: row 2 has 50 / 25 = 2 and x = 2 * 2 =
		// 4.
		assertArrayEquals(new float[] { 2, 4 }, u[2], 1e-6f);
		double[][] m = entries.getMtEntries();
		// density 10, 30, 2 -> (d - 2) / 28; x 1, 3, 2 -> (x - 1) / 2 * 2
		assertArrayEquals(new double[] { 8 / 28.0, 0 }, m[0], 1e-9);
		// Row 1 has the largest density, so (30 - 2) / 28 = 1, and x = 3 gives (3 - 1) / 2 * 2 =
		// 2.
		assertArrayEquals(new double[] { 1, 2 }, m[1], 1e-9);
		assertArrayEquals(new double[] { 0, 1 }, m[2], 1e-9);
		// The data cells keep the density before scaling: 300 / 10 = 30.
		assertEquals(30, entries.getDataCells()[1].getElement(0), 1e-9);
	}

	/** {v, v}, as the programs select a single attribute, gives one dimension, as getUnivariate says */
	@Test
	public void sameDimensionTwiceIsOneDimension() {
		double[][] v = { { 100, 10, 1 }, { 300, 10, 3 }, { 50, 25, 2 } };
		DataInstancesToDataEntries entries = new DataInstancesToDataEntries();
		entries.setDataInstances(new DataSetByInstances(v, new double[3], new double[3],
				new String[] { "pop", "area", "x" }));
		entries.setSelectedDimensions(new int[] { 2, 2 });

		assertTrue(entries.getUnivariate());
		assertArrayEquals(new String[] { "x" }, entries.getAttNames());
		// x 1, 3, 2 -> (x - 1) / 2
		assertArrayEquals(new double[][] { { 0 }, { 1 }, { 0.5 } }, entries.getMtEntries());
		assertArrayEquals(new float[] { 3 }, entries.getValues_unstandardized()[1], 1e-6f);
	}

	/** two well separated groups never share a SOM node, and every instance lands in one node */
	@Test
	public void trainingSeparatesTwoGroups() {
		// A fixed seed makes the noise, and so the test, repeatable.
		Random r = new Random(7);
		double[][] input = new double[40][3];
		for (int i = 0; i < input.length; i++)
			for (int k = 0; k < 3; k++)
				input[i][k] = (i < 20 ? 0 : 1) + 0.05 * r.nextGaussian();
		DataSetByInstances data = new DataSetByInstances(input, new double[40], new double[40],
				new String[] { "a", "b", "c" });
		DataInstancesToDataEntries entries = new DataInstancesToDataEntries();
		entries.setDataInstances(data);
		entries.setSelectedDimensions(new int[] { 0, 1, 2 });

		SomUmat som = new SomUmat();
		SomVis vis = new SomVis();
		// The listener is registered before training, so the trained SOM reaches vis when training
		// fires its change event.
		som.addChangeListener(e -> vis.setSomUmat(som.getThis()));
		som.setInputData(entries.getMtEntries());
		vis.setDataCells(entries.getDataCells());
		som.startTraining();

		BasicCell[] cells = vis.getDenseSOMCellsAsBasicCells();
		int total = 0;
		for (BasicCell c : cells) {
			int[] ids = c.getInstanceIndice();
			total += ids.length;
			for (int id : ids)
				assertTrue("node " + c.getId() + " mixes the groups", (id < 20) == (ids[0] < 20));
		}
		// The sum equals the instance count, so none was dropped.
		assertEquals(40, total);
	}
}
