package edu.sc.geography.regionalization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JProgressBar;

/**
 * Contiguity-constrained hierarchical clustering with average linkage (ALK): starting from single
 * units, the two contiguous clusters with the smallest average dissimilarity between their units
 * are merged, until one cluster (per connected part of the contiguity graph) is left. Each merge
 * adds a tree edge: the most similar contiguous unit pair joining the two clusters, so the edges
 * form a spanning tree of contiguous units that TreePartition cuts into regions. The ordering
 * lists the units as the dendrogram leaves, so each cluster is a run of it.
 */
public class ALKDynamicRegionalization {

	/** prints every merge (with unit names) when true */
	public static boolean debug = false;

	private int[] ordering;

	private int[][] treeEdges;

	/**
	 * Runs the clustering.
	 * 
	 * @param contiguity
	 *            contiguity[i] holds the units contiguous to unit i as Integer keys
	 * @param dissimilarity
	 *            unit-by-unit dissimilarity (the mean of [i][j] and [j][i] is used)
	 * @param names
	 *            unit names, for the debug output
	 * @param weights
	 *            unit weights of the weighted average linkage; null weighs every unit 1
	 * @param progress
	 *            advanced by merges if not null
	 */
	public void setDataByMatrix(Hashtable[] contiguity, float[][] dissimilarity, String[] names,
			float[] weights, JProgressBar progress) {
		int n = dissimilarity.length;
		double[][] dist = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				dist[i][j] = (dissimilarity[i][j] + dissimilarity[j][i]) / 2.0;
		// clusters are named by one of their units; adj[c] maps each contiguous cluster to the
		// shortest unit edge between the two
		double[] w = new double[n];
		ArrayList<Integer>[] members = new ArrayList[n];
		HashMap<Integer, int[]>[] adj = new HashMap[n];
		for (int i = 0; i < n; i++) {
			w[i] = weights == null ? 1 : weights[i];
			members[i] = new ArrayList<Integer>();
			members[i].add(i);
			adj[i] = new HashMap<Integer, int[]>();
		}
		for (int i = 0; i < n; i++)
			for (Object key : contiguity[i].keySet()) {
				int j = ((Integer) key).intValue();
				if (j != i) {
					adj[i].put(j, new int[] { i, j });
					adj[j].put(i, new int[] { j, i });
				}
			}
		if (progress != null)
			progress.setMaximum(n - 1);

		ArrayList<int[]> edges = new ArrayList<int[]>();
		while (true) {
			int a = -1, b = -1;
			double min = Double.MAX_VALUE;
			for (int c = 0; c < n; c++) {
				if (adj[c] == null)
					continue;
				for (Integer d : adj[c].keySet())
					if (c < d && (dist[c][d] < min || (dist[c][d] == min && c == a && d < b))) {
						min = dist[c][d];
						a = c;
						b = d;
					}
			}
			if (a < 0)
				break;
			int[] edge = adj[a].get(b);
			edges.add(edge);
			if (debug)
				System.out.println("\t" + names[edge[0]] + " -> " + names[edge[1]] + " (" + min
						+ ")");
			// average linkage of the merged cluster to every other cluster
			for (int c = 0; c < n; c++)
				if (adj[c] != null && c != a && c != b) {
					double d = (w[a] * dist[a][c] + w[b] * dist[b][c]) / (w[a] + w[b]);
					dist[a][c] = dist[c][a] = d;
				}
			adj[a].remove(b);
			for (Map.Entry<Integer, int[]> e : adj[b].entrySet()) {
				int c = e.getKey();
				if (c == a)
					continue;
				int[] eb = e.getValue();
				int[] ea = adj[a].get(c);
				int[] keep = ea;
				if (ea == null || unitDist(dissimilarity, eb) < unitDist(dissimilarity, ea))
					keep = eb;
				adj[a].put(c, keep);
				adj[c].remove(b);
				adj[c].put(a, new int[] { keep[1], keep[0] });
			}
			adj[b] = null;
			w[a] += w[b];
			members[a].addAll(members[b]);
			members[b] = null;
			if (progress != null)
				progress.setValue(edges.size());
		}

		ordering = new int[n];
		int k = 0;
		for (int c = 0; c < n; c++)
			if (members[c] != null)
				for (int u : members[c])
					ordering[k++] = u;
		treeEdges = edges.toArray(new int[edges.size()][]);
	}

	private static double unitDist(float[][] dis, int[] e) {
		return (dis[e[0]][e[1]] + dis[e[1]][e[0]]) / 2.0;
	}

	/** the units in dendrogram order */
	public int[] getOrderingResult() {
		return ordering;
	}

	/** the tree edges {unit, unit} in the order of the merges */
	public int[][] getTreeEdges() {
		return treeEdges;
	}

	public String toString() {
		return "ALK";
	}
}
