/*
 * Checks that both k-means entry points split 100 seeded points into two clusters. Half the points
 * lie near (0,0) and half near (100,100), and each cluster mean must land within 1 of its group
 * centre. The mean check accepts either cluster order.
 */
package edu.sc.geography.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Random;

import org.junit.Test;

import edu.sc.geography.data.DataSetByInstances;

public class KMeansTest {

	/** Rows {id, x, y, weight}: 50 around (0,0), then 50 around (100,100). */
	private static double[][] twoGroups() {
		Random r = new Random(7);
		double[][] data = new double[100][4];
		for (int i = 0; i < 100; i++) {
			// Rows 0 to 49 are centred on 0 and rows 50 to 99 on 100. The unit-variance Gaussian
			// noise keeps the two groups far apart.
			double c = i < 50 ? 0 : 100;
			data[i][0] = i + 1;
			data[i][1] = c + r.nextGaussian();
			data[i][2] = c + r.nextGaussian();
			data[i][3] = 1000 * r.nextDouble();
		}
		return data;
	}

	private static void assertMeansAtGroups(double[][] means) {
		// Cluster order is not fixed, so the mean whose x is below 50 is treated as the low group.
		int low = means[0][0] < 50 ? 0 : 1;
		assertEquals(0, means[low][0], 1);
		assertEquals(0, means[low][1], 1);
		assertEquals(100, means[1 - low][0], 1);
		assertEquals(100, means[1 - low][1], 1);
	}

	@Test
	public void progressiveKMeansSeparatesTwoGroups() {
		double[][] data = twoGroups();
		double[][] means = new double[2][2];
		long[][] res = KMeans.doProgressiveKMeans(data, new int[] { 1, 2 }, 2, means);
		assertEquals(100, res.length);
		for (int i = 0; i < 100; i++) {
			assertEquals(i + 1, res[i][0]);
			// Column 1 of each row must match row 0 for the first half and row 99 for the second
			// half.
			assertEquals(res[i < 50 ? 0 : 99][1], res[i][1]);
		}
		assertNotEquals(res[0][1], res[99][1]);
		assertMeansAtGroups(means);
	}

	@Test
	public void batchKMeansSeparatesTwoGroups() {
		double[][] data = twoGroups();
		DataSetByInstances ds = new DataSetByInstances(data, new double[100], new double[100],
				new String[] { "id", "x", "y", "w" });
		double[][] means = new double[2][2];
		KMeans.doKMeans(ds, new int[] { 1, 2 }, 2, means);
		assertMeansAtGroups(means);
	}
}
