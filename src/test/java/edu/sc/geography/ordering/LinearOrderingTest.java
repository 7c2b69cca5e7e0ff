package edu.sc.geography.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class LinearOrderingTest {

	/** Rows are points on a line, given in shuffled order. */
	private static final double[] X = { 13, 0, 11, 2, 14, 1, 12, 3, 10, 4 };

	private static float[][] distances() {
		float[][] d = new float[X.length][X.length];
		for (int i = 0; i < X.length; i++)
			for (int j = 0; j < X.length; j++)
				d[i][j] = (float) Math.abs(X[i] - X[j]);
		return d;
	}

	/** The first five positions hold one group (x < 5) and the last five the other. */
	private static void assertGroupsContiguous(int[] order) {
		assertEquals(X.length, order.length);
		boolean firstLow = X[order[0]] < 5;
		for (int i = 0; i < order.length; i++)
			assertEquals(i < 5 ? firstLow : !firstLow, X[order[i]] < 5);
	}

	/** Along a line, the optimal leaf ordering runs from one end to the other. */
	private static void assertMonotone(int[] order) {
		double sign = Math.signum(X[order[1]] - X[order[0]]);
		for (int i = 1; i < order.length; i++)
			assertTrue(Math.signum(X[order[i]] - X[order[i - 1]]) == sign);
	}

	@Test
	public void averageLinkThenOptimalLeafOrdering() {
		float[][] d = distances();
		LinearOrderingAverageLink alo = new LinearOrderingAverageLink();
		alo.setDistanceMatrix(d, null);
		assertGroupsContiguous(alo.getOrderingResult());
		// the largest step of the encoding lies between the two groups
		double[] enc = alo.getEncodingResult();
		for (int i = 1; i < enc.length; i++)
			assertTrue(i == 5 || enc[i] - enc[i - 1] < enc[5] - enc[4]);

		OptimalLeafOrdering olo = new OptimalLeafOrdering();
		olo.setData(alo.getOrderingResult(), enc, null, d, "ALO");
		assertGroupsContiguous(olo.getOrderingResult());
		assertMonotone(olo.getOrderingResult());
	}

	@Test
	public void completeLinkThenOptimalLeafOrdering() {
		float[][] d = distances();
		LinearOrderingCompleteLinkage clo = new LinearOrderingCompleteLinkage();
		clo.setDistanceMatrix(d, null);
		assertGroupsContiguous(clo.getOrderingResult());

		OptimalLeafOrdering olo = new OptimalLeafOrdering();
		olo.setData(clo.getOrderingResult(), clo.getEncodingResult(), null, d, "CLO");
		assertMonotone(olo.getOrderingResult());
	}

	/** Group boundaries in the encoding are kept while the rows inside each group are rearranged. */
	@Test
	public void optimalLeafOrderingKeepsGivenGroups() {
		float[][] d = distances();
		// groups {13,11,14,12,10} and {0,2,1,3,4} in a poor order, a step of 1 only between them
		int[] order = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };
		double[] enc = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 };
		OptimalLeafOrdering olo = new OptimalLeafOrdering();
		olo.setData(order, enc, null, d, "ALO");
		int[] res = olo.getOrderingResult();
		assertGroupsContiguous(res);
		double cost = 0;
		for (int i = 1; i < res.length; i++)
			cost += d[res[i - 1]][res[i]];
		assertEquals(14.0, cost, 1e-6);
	}
}
