package edu.sc.geography.regionalization;

import edu.sc.geography.regionalization.si.MeasureSI;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Cuts a spanning tree of contiguous units (from ALKDynamicRegionalization) into regions, top
 * down: each step removes the tree edge that most raises the sum of the within-region measures
 * (lowers it for a dissimilarity measure), such that both new regions keep a control population
 * of at least the minimum. It stops at the maximum number of regions or when no edge can be cut,
 * then prints the objective of every level and picks the best one. Region values are sums of
 * unit-pair values, as for the additive measures (modularity, raw flow).
 */
public class TreePartition {

	private int n;

	/** unit-pair measure, with the sign that makes larger better */
	private double[][] m;

	private ArrayList<Integer>[] tree;

	private double[] pop;

	private int minPop;

	/**
	 * @param order
	 *            units in the clustering order; regions are numbered in the order their first
	 *            unit appears in it
	 * @param treeEdges
	 *            tree edges {unit, unit}
	 * @param maxRegions
	 *            largest number of regions
	 * @param printResult
	 *            also print the region of every unit at every level (CSV: unit, then one column
	 *            per level)
	 * @param name
	 *            name of the clustering method, for the output
	 * @param controlPop
	 *            population of each unit
	 * @param minRegionPop
	 *            smallest population of a region
	 * @param measure
	 *            measure whose within-region values are summed
	 */
	public TreePartition(int[] order, int[][] treeEdges, int maxRegions, boolean printResult,
			String name, double[] controlPop, int minRegionPop, MeasureSI measure) {
		n = order.length;
		pop = controlPop;
		minPop = minRegionPop;
		double sign = measure.isDissimillarityForClustering() ? -1 : 1;
		m = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				m[i][j] = sign * measure.calculateBetweenUnitMeasure(i, j);
		tree = new ArrayList[n];
		for (int i = 0; i < n; i++)
			tree[i] = new ArrayList<Integer>();
		for (int[] e : treeEdges) {
			tree[e[0]].add(e[1]);
			tree[e[1]].add(e[0]);
		}

		// the connected parts of the tree are the first regions
		int[] label = new int[n];
		Arrays.fill(label, -1);
		ArrayList<Cut> cuts = new ArrayList<Cut>();
		for (int u : order)
			if (label[u] < 0)
				cuts.add(bestCut(label, u, cuts.size()));

		ArrayList<int[]> levels = new ArrayList<int[]>();
		ArrayList<Double> objectives = new ArrayList<Double>();
		while (true) {
			double obj = 0;
			for (Cut c : cuts)
				obj += c.within;
			levels.add(renumber(label, order));
			objectives.add(sign * obj);
			if (cuts.size() >= maxRegions)
				break;
			Cut best = null;
			for (Cut c : cuts)
				if (c.side != null && (best == null || c.gain > best.gain))
					best = c;
			if (best == null)
				break;
			int newID = cuts.size();
			for (int u : best.side)
				label[u] = newID;
			cuts.set(best.region, bestCut(label, best.root, best.region));
			cuts.add(bestCut(label, best.side[0], newID));
		}

		int bestLevel = 0;
		for (int l = 1; l < objectives.size(); l++)
			if (sign * objectives.get(l) > sign * objectives.get(bestLevel))
				bestLevel = l;
		System.out.println(name + " tree partitioning (" + measure + ", minimum region population "
				+ minRegionPop + ")");
		System.out.println("regions\tobjective");
		for (int l = 0; l < levels.size(); l++)
			System.out.println(max(levels.get(l)) + 1 + "\t" + objectives.get(l));
		System.out.println("Best partition: " + (max(levels.get(bestLevel)) + 1)
				+ " regions, objective = " + objectives.get(bestLevel));
		if (printResult) {
			StringBuilder sb = new StringBuilder("unit");
			for (int[] level : levels)
				sb.append(",").append(max(level) + 1);
			System.out.println(sb);
			for (int u = 0; u < n; u++) {
				sb = new StringBuilder(Integer.toString(u));
				for (int[] level : levels)
					sb.append(",").append(level[u]);
				System.out.println(sb);
			}
		}
	}

	/** a region and the best cut of it */
	private static class Cut {
		int region, root;

		/** within-region sum of the region */
		double within;

		/** units cut off by the best feasible edge (null if none) and the gain of that cut */
		int[] side;

		double gain;
	}

	/**
	 * Lists the region holding root (its units carry label == region, or -1 for a new one) in
	 * depth-first order, so every subtree is a run, and evaluates cutting each tree edge with 2D
	 * prefix sums of the measure.
	 */
	private Cut bestCut(int[] label, int root, int region) {
		int oldLabel = label[root];
		int[] pre = new int[n];
		int[] parent = new int[n];
		int k = 0;
		boolean[] seen = new boolean[n];
		int[] stack = new int[n];
		int sp = 0;
		stack[sp++] = root;
		parent[root] = -1;
		seen[root] = true;
		while (sp > 0) {
			int u = stack[--sp];
			label[u] = region;
			pre[k++] = u;
			for (int v : tree[u])
				if (label[v] == oldLabel && !seen[v]) {
					seen[v] = true;
					parent[v] = u;
					stack[sp++] = v;
				}
		}
		// subtree sizes (children come after their parent in pre)
		int[] size = new int[n];
		for (int x = k - 1; x >= 0; x--) {
			int u = pre[x];
			size[u]++;
			if (parent[u] >= 0)
				size[parent[u]] += size[u];
		}
		double[][] s = new double[k + 1][k + 1];
		for (int a = 0; a < k; a++)
			for (int b = 0; b < k; b++)
				s[a + 1][b + 1] = m[pre[a]][pre[b]] + s[a][b + 1] + s[a + 1][b] - s[a][b];
		double[] ps = new double[k + 1];
		for (int a = 0; a < k; a++)
			ps[a + 1] = ps[a] + pop[pre[a]];

		Cut c = new Cut();
		c.region = region;
		c.root = root;
		c.within = s[k][k];
		for (int x = 1; x < k; x++) {
			int u = pre[x];
			int e = x + size[u];
			double popA = ps[e] - ps[x];
			if (popA < minPop || ps[k] - popA < minPop)
				continue;
			double wA = s[e][e] - s[x][e] - s[e][x] + s[x][x];
			double rows = s[e][k] - s[x][k];
			double cols = s[k][e] - s[k][x];
			double wB = c.within - rows - cols + wA;
			double gain = wA + wB - c.within;
			if (c.side == null || gain > c.gain) {
				c.gain = gain;
				c.side = Arrays.copyOfRange(pre, x, e);
			}
		}
		return c;
	}

	/** region ids renumbered 0.. in the order their first unit appears in order */
	private static int[] renumber(int[] label, int[] order) {
		int[] map = new int[label.length];
		Arrays.fill(map, -1);
		int next = 0;
		int[] result = new int[label.length];
		for (int u : order) {
			if (map[label[u]] < 0)
				map[label[u]] = next++;
			result[u] = map[label[u]];
		}
		return result;
	}

	private static int max(int[] a) {
		int mx = -1;
		for (int v : a)
			mx = Math.max(mx, v);
		return mx;
	}
}
