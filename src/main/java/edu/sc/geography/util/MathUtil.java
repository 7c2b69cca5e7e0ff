package edu.sc.geography.util;

/**
 * Basic statistics over arrays. Results have the element type of the array (float for float
 * arrays); the standard deviation is the population one (divided by n). For matrices with a
 * boolean, true leaves out the diagonal cells [i][i].
 */
public class MathUtil {

	public static int getMax(int[] a) {
		int m = a[0];
		for (int i = 1; i < a.length; i++)
			if (a[i] > m)
				m = a[i];
		return m;
	}

	public static int getMin(int[] a) {
		int m = a[0];
		for (int i = 1; i < a.length; i++)
			if (a[i] < m)
				m = a[i];
		return m;
	}

	public static double getMax(double[] a) {
		double m = a[0];
		for (int i = 1; i < a.length; i++)
			if (a[i] > m)
				m = a[i];
		return m;
	}

	public static double getMin(double[] a) {
		double m = a[0];
		for (int i = 1; i < a.length; i++)
			if (a[i] < m)
				m = a[i];
		return m;
	}

	public static float getMax(float[] a) {
		float m = Float.NEGATIVE_INFINITY; // so that an empty array (e.g. no rows selected) gives no error
		for (int i = 0; i < a.length; i++)
			if (a[i] > m)
				m = a[i];
		return m;
	}

	public static float getMin(float[] a) {
		float m = Float.POSITIVE_INFINITY;
		for (int i = 0; i < a.length; i++)
			if (a[i] < m)
				m = a[i];
		return m;
	}

	public static float getMax(float[][] a) {
		return getMax(a, false);
	}

	public static float getMin(float[][] a) {
		return getMin(a, false);
	}

	public static float getMax(float[][] a, boolean noDiagonal) {
		float m = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++)
				if (!(noDiagonal && i == j) && a[i][j] > m)
					m = a[i][j];
		return m;
	}

	public static float getMin(float[][] a, boolean noDiagonal) {
		float m = Float.POSITIVE_INFINITY;
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++)
				if (!(noDiagonal && i == j) && a[i][j] < m)
					m = a[i][j];
		return m;
	}

	public static float getMean(float[][] a, boolean noDiagonal) {
		double sum = 0;
		int n = 0;
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++)
				if (!(noDiagonal && i == j)) {
					sum += a[i][j];
					n++;
				}
		return (float) (sum / n);
	}

	public static float getSum(float[] a) {
		double sum = 0;
		for (int i = 0; i < a.length; i++)
			sum += a[i];
		return (float) sum;
	}

	public static float getSum(float[][] a) {
		double sum = 0;
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++)
				sum += a[i][j];
		return (float) sum;
	}

	public static double getMean(double[] a) {
		double sum = 0;
		for (int i = 0; i < a.length; i++)
			sum += a[i];
		return sum / a.length;
	}

	public static float getMean(float[] a) {
		return (float) ((double) getSum(a) / a.length);
	}

	public static double getStdDev(double[] a) {
		double mean = getMean(a);
		double ss = 0;
		for (int i = 0; i < a.length; i++)
			ss += (a[i] - mean) * (a[i] - mean);
		return Math.sqrt(ss / a.length);
	}

	public static float getStdDev(float[] a) {
		double mean = 0;
		for (int i = 0; i < a.length; i++)
			mean += a[i];
		mean /= a.length;
		double ss = 0;
		for (int i = 0; i < a.length; i++)
			ss += (a[i] - mean) * (a[i] - mean);
		return (float) Math.sqrt(ss / a.length);
	}

	public static double getEuclideanDistance(double[] a, double[] b) {
		double ss = 0;
		for (int i = 0; i < a.length; i++)
			ss += (a[i] - b[i]) * (a[i] - b[i]);
		return Math.sqrt(ss);
	}

	public static float getEuclideanDistance(float[] a, float[] b) {
		double ss = 0;
		for (int i = 0; i < a.length; i++)
			ss += ((double) a[i] - b[i]) * ((double) a[i] - b[i]);
		return (float) Math.sqrt(ss);
	}

	/** v rounded to the given number of decimal places */
	public static double roundDouble(double v, int decimals) {
		double f = Math.pow(10, decimals);
		return Math.round(v * f) / f;
	}

	/**
	 * Replaces each row by its shares of the row total (a row then sums to 1); rows summing to 0
	 * stay unchanged.
	 */
	public static void convertToPercentageData(double[][] data) {
		for (int i = 0; i < data.length; i++) {
			double sum = 0;
			for (int j = 0; j < data[i].length; j++)
				sum += data[i][j];
			if (sum == 0)
				continue;
			for (int j = 0; j < data[i].length; j++)
				data[i][j] /= sum;
		}
	}
}
