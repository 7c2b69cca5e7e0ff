package edu.sc.geography.clustering;

import edu.sc.geography.data.DataSetByInstances;

import java.util.Random;

/**
 * k-means clustering on chosen columns of a data set. The k starting means are drawn by k-means++
 * (each next one picked with odds growing with the squared distance to the nearest mean so far),
 * from a fixed seed so a run can be repeated.
 */
public class KMeans {
	private static final int MAXPASSES = 100;

	/**
	 * Batch k-means: assigns every instance to its nearest mean, then moves every mean to the
	 * centre of its instances, until no instance changes cluster. means[c][j] ends as the mean of
	 * column dims[j] over cluster c; a cluster left empty keeps its previous mean.
	 */
	public static void doKMeans(DataSetByInstances data, int[] dims, int k, double[][] means) {
		int n = data.getInstSize();
		double[][] x = new double[n][dims.length];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < dims.length; j++)
				x[i][j] = data.getInstance(i).getOriginalElementValue(dims[j]);

		seed(x, k, means);
		int[] cluster = new int[n];
		java.util.Arrays.fill(cluster, -1);
		for (int pass = 0; pass < MAXPASSES; pass++) {
			boolean changed = false;
			for (int i = 0; i < n; i++) {
				int c = nearest(x[i], means);
				if (c != cluster[i]) {
					cluster[i] = c;
					changed = true;
				}
			}
			if (!changed)
				break;
			double[][] sum = new double[k][dims.length];
			int[] count = new int[k];
			for (int i = 0; i < n; i++) {
				count[cluster[i]]++;
				for (int j = 0; j < dims.length; j++)
					sum[cluster[i]][j] += x[i][j];
			}
			for (int c = 0; c < k; c++)
				if (count[c] > 0)
					for (int j = 0; j < dims.length; j++)
						means[c][j] = sum[c][j] / count[c];
		}
	}

	/**
	 * Progressive (online) k-means on the rows of data: the rows are taken one by one and the mean
	 * of the cluster a row joins moves at once to take it in. Later passes move a row to the
	 * cluster with the nearest mean, updating both means, until no row moves. Returns one row
	 * {data[i][0], cluster of row i} per row of data; means[c][j] is the mean of column dims[j]
	 * over cluster c.
	 */
	public static long[][] doProgressiveKMeans(double[][] data, int[] dims, int k, double[][] means) {
		int n = data.length;
		double[][] x = new double[n][dims.length];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < dims.length; j++)
				x[i][j] = data[i][dims[j]];

		seed(x, k, means);
		int[] cluster = new int[n];
		int[] count = new int[k];
		for (int i = 0; i < n; i++) {
			int c = nearest(x[i], means);
			cluster[i] = c;
			count[c]++;
			for (int j = 0; j < dims.length; j++)
				means[c][j] += (x[i][j] - means[c][j]) / count[c];
		}
		for (int pass = 1; pass < MAXPASSES; pass++) {
			boolean moved = false;
			for (int i = 0; i < n; i++) {
				int c = nearest(x[i], means);
				int old = cluster[i];
				if (c == old)
					continue;
				moved = true;
				cluster[i] = c;
				count[old]--;
				count[c]++;
				for (int j = 0; j < dims.length; j++) {
					if (count[old] > 0)
						means[old][j] -= (x[i][j] - means[old][j]) / count[old];
					means[c][j] += (x[i][j] - means[c][j]) / count[c];
				}
			}
			if (!moved)
				break;
		}

		long[][] result = new long[n][2];
		for (int i = 0; i < n; i++) {
			result[i][0] = (long) data[i][0];
			result[i][1] = cluster[i];
		}
		return result;
	}

	private static void seed(double[][] x, int k, double[][] means) {
		int n = x.length;
		Random random = new Random(1);
		double[] d2 = new double[n];
		java.util.Arrays.fill(d2, Double.MAX_VALUE);
		int pick = random.nextInt(n);
		for (int c = 0; c < k; c++) {
			System.arraycopy(x[pick], 0, means[c], 0, x[pick].length);
			double total = 0;
			for (int i = 0; i < n; i++) {
				d2[i] = Math.min(d2[i], distance2(x[i], means[c]));
				total += d2[i];
			}
			// when every row already sits on a mean, the remaining means repeat a row
			double r = random.nextDouble() * total;
			for (int i = 0; i < n; i++) {
				r -= d2[i];
				pick = i;
				if (r < 0 && d2[i] > 0)
					break;
			}
		}
	}

	private static int nearest(double[] p, double[][] means) {
		int best = 0;
		double bestD = distance2(p, means[0]);
		for (int c = 1; c < means.length; c++) {
			double d = distance2(p, means[c]);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		return best;
	}

	private static double distance2(double[] p, double[] q) {
		double s = 0;
		for (int j = 0; j < p.length; j++)
			s += (p[j] - q[j]) * (p[j] - q[j]);
		return s;
	}
}
