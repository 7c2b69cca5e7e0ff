/*
 * Checks that naiveshuffleflow returns a matrix with the same row and column totals as its input,
 * and that it returns on a matrix where no two cards can be swapped.
 */
package edu.sc.geography.migrationflow.flowscan;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FisherYatesShuffleTest
{
	@Test
	public void shuffleKeepsRowAndColumnTotals()
	{
		int[][] data = {{0, 3, 1, 2}, {4, 0, 2, 0}, {1, 1, 0, 5}, {2, 0, 3, 0}};
		int[][] shuffled = FisherYatesShuffle.naiveshuffleflow(data);
		assertArrayEquals(rowTotals(data), rowTotals(shuffled));
		assertArrayEquals(columnTotals(data), columnTotals(shuffled));
	}

	@Test(timeout = 10000)
	public void shuffleEndsWhenNoCardCanSwap()
	{
		// Only cells (0,1) and (2,0) hold a count, and the result must equal the input. The
		// timeout fails the test if the shuffle never returns.
		int[][] data = {{0, 1, 0}, {0, 0, 0}, {1, 0, 0}};
		assertArrayEquals(data, FisherYatesShuffle.naiveshuffleflow(data));
		double[][] flow = {{0, 1, 0}, {0, 0, 0}, {1, 0, 0}};
		assertArrayEquals(flow[2], FisherYatesShuffle.naiveshuffleflow(flow, 0)[2], 0);
	}

	private static int[] rowTotals(int[][] m)
	{
		// Sums over m.length columns, so m must be square.
		int[] t = new int[m.length];
		for (int i = 0; i < m.length; i++) for (int j = 0; j < m.length; j++) t[i] += m[i][j];
		return t;
	}

	private static int[] columnTotals(int[][] m)
	{
		int[] t = new int[m.length];
		for (int i = 0; i < m.length; i++) for (int j = 0; j < m.length; j++) t[j] += m[i][j];
		return t;
	}
}
