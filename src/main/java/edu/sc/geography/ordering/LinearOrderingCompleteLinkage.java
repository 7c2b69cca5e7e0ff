package edu.sc.geography.ordering;

/**
 * Orders the rows of a distance matrix by complete-linkage hierarchical clustering: each merge
 * joins the two closest clusters end to end, so every cluster stays contiguous in the ordering.
 * The encoding gives each ordered row a position: from one row to the next it grows by the height
 * of the merge that first joins the two, so the tree can be read back by splitting at the largest
 * step. The distance of two rows is the mean of both matrix directions.
 */
public class LinearOrderingCompleteLinkage {
	private int[] ordering;
	private double[] encoding;

	/**
	 * names (may be null) label the rows; the ordering does not use them.
	 */
	public void setDistanceMatrix(float[][] distances, String[] names) {
		int n = distances.length;
		float[][] d = new float[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				d[i][j] = (distances[i][j] + distances[j][i]) / 2;

		// d holds the distances between clusters, each live cluster sitting in the slot of one of
		// its rows; the slot also holds the cluster's rows in order and the steps between them
		int[][] members = new int[n][];
		double[][] steps = new double[n][];
		boolean[] live = new boolean[n];
		for (int i = 0; i < n; i++) {
			members[i] = new int[] { i };
			steps[i] = new double[0];
			live[i] = true;
		}

		// nearest-neighbour chain: follow nearest neighbours until two clusters are each other's
		// nearest, then merge them. This gives the same tree as always merging the closest pair,
		// since both linkages never bring a merged cluster closer to the others.
		int[] chain = new int[n];
		int top = 0;
		for (int left = n; left > 1; left--) {
			while (true) {
				if (top == 0) {
					for (int i = 0; i < n; i++)
						if (live[i]) {
							chain[top++] = i;
							break;
						}
				}
				int a = chain[top - 1];
				int prev = top > 1 ? chain[top - 2] : -1;
				int b = prev;
				for (int k = 0; k < n; k++) {
					if (k == a || !live[k])
						continue;
					if (b < 0 || d[a][k] < d[a][b])
						b = k;
				}
				if (b == prev) {
					top -= 2;
					merge(a, b, distances, d, members, steps, live);
					break;
				}
				chain[top++] = b;
			}
		}

		for (int i = 0; i < n; i++) {
			if (live[i]) {
				ordering = members[i];
				encoding = new double[n];
				for (int k = 1; k < n; k++)
					encoding[k] = encoding[k - 1] + steps[i][k - 1];
			}
		}
	}

	/**
	 * Joins cluster b into cluster a, turning both so that the two rows that meet are the closest
	 * of the four possible pairs of ends, and updates the distances of a to the others.
	 */
	private void merge(int a, int b, float[][] rows, float[][] d, int[][] members, double[][] steps,
			boolean[] live) {
		int[] ma = members[a];
		int[] mb = members[b];
		int lastA = ma[ma.length - 1], firstA = ma[0];
		int lastB = mb[mb.length - 1], firstB = mb[0];
		float best = rows[lastA][firstB] + rows[firstB][lastA];
		boolean turnA = false, turnB = false;
		if (rows[lastA][lastB] + rows[lastB][lastA] < best) {
			best = rows[lastA][lastB] + rows[lastB][lastA];
			turnB = true;
		}
		if (rows[firstA][firstB] + rows[firstB][firstA] < best) {
			best = rows[firstA][firstB] + rows[firstB][firstA];
			turnA = true;
			turnB = false;
		}
		if (rows[firstA][lastB] + rows[lastB][firstA] < best) {
			turnA = true;
			turnB = true;
		}
		if (turnA)
			turn(ma, steps[a]);
		if (turnB)
			turn(mb, steps[b]);

		int[] m = new int[ma.length + mb.length];
		System.arraycopy(ma, 0, m, 0, ma.length);
		System.arraycopy(mb, 0, m, ma.length, mb.length);
		double[] s = new double[m.length - 1];
		System.arraycopy(steps[a], 0, s, 0, steps[a].length);
		s[steps[a].length] = d[a][b];
		System.arraycopy(steps[b], 0, s, steps[a].length + 1, steps[b].length);

		for (int k = 0; k < d.length; k++) {
			if (!live[k] || k == a || k == b)
				continue;
			d[a][k] = d[k][a] = (float) linkage(d[a][k], d[b][k], ma.length, mb.length);
		}
		members[a] = m;
		steps[a] = s;
		live[b] = false;
		members[b] = null;
		steps[b] = null;
	}

	private static void turn(int[] m, double[] s) {
		for (int i = 0, j = m.length - 1; i < j; i++, j--) {
			int t = m[i];
			m[i] = m[j];
			m[j] = t;
		}
		for (int i = 0, j = s.length - 1; i < j; i++, j--) {
			double t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
	}

	/**
	 * Distance from the union of clusters A and B to another cluster, given its distances to A
	 * and to B: the larger one.
	 */
	protected double linkage(double toA, double toB, int sizeA, int sizeB) {
		return Math.max(toA, toB);
	}

	/**
	 * The rows of the matrix in the clustering's order.
	 */
	public int[] getOrderingResult() {
		return ordering;
	}

	/**
	 * The position of each ordered row; see the class comment.
	 */
	public double[] getEncodingResult() {
		return encoding;
	}
}
