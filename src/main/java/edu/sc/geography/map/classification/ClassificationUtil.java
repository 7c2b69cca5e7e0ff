package edu.sc.geography.map.classification;

import java.util.Arrays;

/**
 * Class breaks for choropleth classes. The methods are coded as the programs code them:
 * 11111 natural breaks (Jenks: the classes with the least sum of squared deviations), 22222
 * quantile, 3333 equal interval ("equal break"), 4444 equal count ("equal class", as quantile).
 * The breaks are the upper bounds of the classes, the last one the maximum of the data; there are
 * as many as classes, but never more than values.
 */
public class ClassificationUtil {

	private static final int NATURAL_BREAKS = 11111, QUANTILE = 22222, EQUAL_INTERVAL = 3333, EQUAL_COUNT = 4444;

	public static double[] getBreaks(float[] data, int method, int numClasses) {
		double[] d = new double[data.length];
		for (int i = 0; i < d.length; i++)
			d[i] = data[i];
		return getBreaks(d, method, numClasses);
	}

	public static double[] getBreaks(double[] data, int method, int numClasses) {
		double[] sorted = data.clone();
		Arrays.sort(sorted);
		int n = sorted.length;
		int k = Math.min(numClasses, n);
		double[] breaks = new double[k];
		if (k == 0)
			return breaks;
		switch (method) {
		case NATURAL_BREAKS:
			return jenks(sorted, k);
		case EQUAL_INTERVAL:
			for (int j = 0; j < k; j++)
				breaks[j] = sorted[0] + (sorted[n - 1] - sorted[0]) * (j + 1) / k;
			break;
		case QUANTILE:
		case EQUAL_COUNT:
		default:
			for (int j = 0; j < k; j++)
				breaks[j] = sorted[(int) Math.ceil((double) (j + 1) * n / k) - 1];
		}
		breaks[k - 1] = sorted[n - 1];
		return breaks;
	}

	/**
	 * Fisher-Jenks: the split of the sorted values into k classes with the least total sum of
	 * squared deviations from the class means, by dynamic programming.
	 */
	private static double[] jenks(double[] x, int k) {
		int n = x.length;
		double[] s1 = new double[n + 1], s2 = new double[n + 1];
		for (int i = 0; i < n; i++) {
			s1[i + 1] = s1[i] + x[i];
			s2[i + 1] = s2[i] + x[i] * x[i];
		}
		// cost[c][m]: least cost of the first m values in c + 1 classes; last[c][m]: start of the last class
		double[][] cost = new double[k][n + 1];
		int[][] last = new int[k][n + 1];
		for (int m = 1; m <= n; m++)
			cost[0][m] = ssd(s1, s2, 0, m);
		for (int c = 1; c < k; c++)
			for (int m = c + 1; m <= n; m++) {
				cost[c][m] = Double.MAX_VALUE;
				for (int j = c; j < m; j++) {
					double v = cost[c - 1][j] + ssd(s1, s2, j, m);
					if (v < cost[c][m]) {
						cost[c][m] = v;
						last[c][m] = j;
					}
				}
			}
		double[] breaks = new double[k];
		int m = n;
		for (int c = k - 1; c >= 0; c--) {
			breaks[c] = x[m - 1];
			m = last[c][m];
		}
		return breaks;
	}

	/** sum of squared deviations of the values from index a to b - 1 */
	private static double ssd(double[] s1, double[] s2, int a, int b) {
		double sum = s1[b] - s1[a];
		return Math.max(0, s2[b] - s2[a] - sum * sum / (b - a));
	}

	/** The class of each value: the first class whose break it does not exceed (else the last). */
	public static int[] getDataClasses(float[] data, double[] breaks) {
		int[] classes = new int[data.length];
		for (int i = 0; i < data.length; i++)
			classes[i] = classOf(data[i], breaks);
		return classes;
	}

	static int classOf(double v, double[] breaks) {
		for (int j = 0; j < breaks.length - 1; j++)
			if (v <= breaks[j])
				return j;
		return breaks.length - 1;
	}

	/** The class of each value by the given method and number of classes. */
	public static int[] getClassifiedData(double[] data, int method, int numClasses) {
		double[] breaks = getBreaks(data, method, numClasses);
		int[] classes = new int[data.length];
		for (int i = 0; i < data.length; i++)
			classes[i] = classOf(data[i], breaks);
		return classes;
	}
}
