package edu.sc.geography.ordering;

/**
 * Optimal leaf ordering of a hierarchical clustering tree: among all orderings got by swapping
 * the two branches of tree nodes, finds the one with the least sum of distances between
 * neighbouring leaves (dynamic programming over the pairs of end leaves of each subtree).
 * The tree is given as an ordering with an encoding, as LinearOrderingCompleteLinkage makes
 * them: a subtree is a run of the ordering and splits where the encoding takes its largest step.
 * Where several steps of a run tie for the largest, the pieces between them are free to take any
 * order, and are joined into a binary tree by average link first.
 */
public class OptimalLeafOrdering {
	private int[] ordering;
	private double[] encoding;
	private float[][] distances;
	// by position in the ordering: pd[a][b] is the distance, cost[a][b] the least cost of the
	// subtree whose ordering runs from a to b (a, b on either side of its split); inner[a][b] is
	// the end next to the split on a's side, across[a][b] the one on b's side
	private float[][] pd;
	private double[][] cost;
	private int[][] inner;
	private int[][] across;
	private int[] result;

	/** A subtree: its leaves (positions) in order, the steps between them and its height. */
	private static class Run {
		int[] leaves;
		double[] steps;
		double height;
	}

	/**
	 * names (may be null) label the rows and name the ordering; neither is used for it.
	 */
	public void setData(int[] ordering, double[] encoding, String[] names, float[][] distances, String name) {
		this.ordering = ordering;
		this.encoding = encoding;
		this.distances = distances;
		int n = ordering.length;

		// rewrite the tree with one split per node: steps are node heights
		Run root = tree(0, n);
		int[] binOrdering = new int[n];
		double[] binEncoding = new double[n];
		for (int i = 0; i < n; i++) {
			binOrdering[i] = ordering[root.leaves[i]];
			if (i > 0)
				binEncoding[i] = binEncoding[i - 1] + root.steps[i - 1];
		}
		this.ordering = binOrdering;
		this.encoding = binEncoding;

		pd = new float[n][n];
		for (int a = 0; a < n; a++)
			for (int b = 0; b < n; b++)
				pd[a][b] = (float) dist(a, b);
		cost = new double[n][n];
		inner = new int[n][n];
		across = new int[n][n];
		solve(0, n);

		int[] pos = new int[n];
		if (n > 1) {
			int m = split(0, n);
			int bestA = 0, bestB = m;
			for (int a = 0; a < m; a++)
				for (int b = m; b < n; b++)
					if (cost[a][b] < cost[bestA][bestB]) {
						bestA = a;
						bestB = b;
					}
			build(0, n, bestA, bestB, pos, 0);
		}
		result = new int[n];
		for (int i = 0; i < n; i++)
			result[i] = binOrdering[pos[i]];
		pd = null;
		cost = null;
		inner = null;
		across = null;
	}

	private double dist(int a, int b) {
		return (distances[ordering[a]][ordering[b]] + distances[ordering[b]][ordering[a]]) / 2.0;
	}

	/**
	 * The binary tree over the run [s, e) of the given ordering.
	 */
	private Run tree(int s, int e) {
		if (e - s == 1) {
			Run r = new Run();
			r.leaves = new int[] { s };
			r.steps = new double[0];
			return r;
		}
		double max = encoding[s + 1] - encoding[s];
		for (int p = s + 2; p < e; p++)
			max = Math.max(max, encoding[p] - encoding[p - 1]);
		java.util.ArrayList<Run> parts = new java.util.ArrayList<Run>();
		int from = s;
		for (int p = s + 1; p <= e; p++) {
			if (p == e || encoding[p] - encoding[p - 1] == max) {
				parts.add(tree(from, p));
				from = p;
			}
		}
		int m = parts.size();
		// average distances between the parts, merged pair by pair
		double[][] ad = new double[m][m];
		for (int i = 0; i < m; i++)
			for (int j = i + 1; j < m; j++) {
				double sum = 0;
				for (int a : parts.get(i).leaves)
					for (int b : parts.get(j).leaves)
						sum += dist(a, b);
				ad[i][j] = ad[j][i] = sum / (parts.get(i).leaves.length * parts.get(j).leaves.length);
			}
		boolean[] live = new boolean[m];
		java.util.Arrays.fill(live, true);
		for (int left = m; left > 1; left--) {
			int bi = -1, bj = -1;
			for (int i = 0; i < m; i++)
				for (int j = i + 1; j < m; j++)
					if (live[i] && live[j] && (bi < 0 || ad[i][j] < ad[bi][bj])) {
						bi = i;
						bj = j;
					}
			int si = parts.get(bi).leaves.length, sj = parts.get(bj).leaves.length;
			for (int k = 0; k < m; k++)
				ad[bi][k] = ad[k][bi] = (ad[bi][k] * si + ad[bj][k] * sj) / (si + sj);
			parts.set(bi, join(parts.get(bi), parts.get(bj)));
			live[bj] = false;
		}
		for (int i = 0; i < m; i++)
			if (live[i])
				return parts.get(i);
		return null;
	}

	private static Run join(Run a, Run b) {
		Run r = new Run();
		r.height = Math.max(a.height, b.height) + 1;
		r.leaves = new int[a.leaves.length + b.leaves.length];
		System.arraycopy(a.leaves, 0, r.leaves, 0, a.leaves.length);
		System.arraycopy(b.leaves, 0, r.leaves, a.leaves.length, b.leaves.length);
		r.steps = new double[r.leaves.length - 1];
		System.arraycopy(a.steps, 0, r.steps, 0, a.steps.length);
		r.steps[a.steps.length] = r.height;
		System.arraycopy(b.steps, 0, r.steps, a.steps.length + 1, b.steps.length);
		return r;
	}

	/**
	 * The split of the run [s, e): the position after its largest step.
	 */
	private int split(int s, int e) {
		int m = s + 1;
		for (int p = s + 2; p < e; p++)
			if (encoding[p] - encoding[p - 1] > encoding[m] - encoding[m - 1])
				m = p;
		return m;
	}

	/**
	 * Fills cost for every pair of end leaves of the subtree over [s, e) and its subtrees.
	 */
	private void solve(int s, int e) {
		if (e - s < 2)
			return;
		int m = split(s, e);
		solve(s, m);
		solve(m, e);
		int ml = m - s > 1 ? split(s, m) : -1;
		int mr = e - m > 1 ? split(m, e) : -1;
		double[] toC = new double[e - m];
		int[] viaK = new int[e - m];
		for (int a = s; a < m; a++) {
			// ends of the left subtree that can pair with a
			int k0 = a, k1 = a + 1;
			if (ml >= 0) {
				k0 = a < ml ? ml : s;
				k1 = a < ml ? m : ml;
			}
			// best left part from a to each leaf c of the right subtree (cost[a][a] is 0)
			double[] fromA = cost[a];
			for (int c = m; c < e; c++) {
				float[] toCRow = pd[c];
				double best = fromA[k0] + toCRow[k0];
				int bestK = k0;
				for (int k = k0 + 1; k < k1; k++) {
					double v = fromA[k] + toCRow[k];
					if (v < best) {
						best = v;
						bestK = k;
					}
				}
				toC[c - m] = best;
				viaK[c - m] = bestK;
			}
			for (int b = m; b < e; b++) {
				int c0 = b, c1 = b + 1;
				if (mr >= 0) {
					c0 = b < mr ? mr : m;
					c1 = b < mr ? e : mr;
				}
				double[] fromB = cost[b];
				double best = toC[c0 - m] + fromB[c0];
				int bestC = c0;
				for (int c = c0 + 1; c < c1; c++) {
					double v = toC[c - m] + fromB[c];
					if (v < best) {
						best = v;
						bestC = c;
					}
				}
				cost[a][b] = cost[b][a] = best;
				inner[a][b] = across[b][a] = viaK[bestC - m];
				across[a][b] = inner[b][a] = bestC;
			}
		}
	}

	/**
	 * Writes the best ordering of the subtree over [s, e) from leaf a to leaf b into pos, starting
	 * at index at.
	 */
	private void build(int s, int e, int a, int b, int[] pos, int at) {
		if (e - s == 1) {
			pos[at] = a;
			return;
		}
		int m = split(s, e);
		int k = inner[a][b];
		int c = across[a][b];
		if (a < m) {
			build(s, m, a, k, pos, at);
			build(m, e, c, b, pos, at + m - s);
		} else {
			build(m, e, a, k, pos, at);
			build(s, m, c, b, pos, at + e - m);
		}
	}

	/**
	 * The rows in the optimal leaf ordering.
	 */
	public int[] getOrderingResult() {
		return result;
	}
}
