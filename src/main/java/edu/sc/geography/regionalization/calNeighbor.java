package edu.sc.geography.regionalization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Neighbourhoods from a contiguity table (cc[i] holds the neighbours of unit i as Integer keys):
 * the first-order neighbours of every unit, or a contiguous neighbourhood grown from one unit.
 */
public class calNeighbor {

	private Hashtable[] contiguity;

	public calNeighbor() {
	}

	public calNeighbor(Hashtable[] contiguity) {
		this.contiguity = contiguity;
	}

	/**
	 * For every unit i: i itself first, then its contiguous units in ascending order.
	 */
	public int[][] getNeighbor() {
		int[][] neighbor = new int[contiguity.length][];
		for (int i = 0; i < contiguity.length; i++) {
			int[] nei = new int[contiguity[i].size() + 1];
			nei[0] = i;
			int k = 1;
			for (Object key : contiguity[i].keySet())
				nei[k++] = ((Integer) key).intValue();
			Arrays.sort(nei, 1, nei.length);
			neighbor[i] = nei;
		}
		return neighbor;
	}

	/**
	 * Grows a contiguous neighbourhood from unit id: id first, then the units in the order they
	 * join. Each step adds, among the units contiguous to the neighbourhood, the one whose centroid
	 * is nearest to that of id, until the neighbourhood holds id and k more units (or no
	 * contiguous unit is left).
	 */
	public int[] contiguityItem(int id, Hashtable[] cc, int k, double[][] centroids) {
		return contiguityItem(id, cc, null, k, centroids);
	}

	/**
	 * Same growth, weighted: units are added while the weight of the whole neighbourhood, id
	 * included, is at most k, so the last unit added takes the sum over k; a unit whose own
	 * weight is above k gives just [id]. A null weight counts every unit as 1.
	 */
	public int[] contiguityItem(int id, Hashtable[] cc, double[] weight, int k,
			double[][] centroids) {
		ArrayList<Integer> output = new ArrayList<Integer>();
		HashSet<Integer> members = new HashSet<Integer>();
		HashSet<Integer> frontier = new HashSet<Integer>();
		output.add(id);
		members.add(id);
		double sum = weight == null ? 1 : weight[id];
		int cur = id;
		while (sum <= k) {
			for (Object key : cc[cur].keySet())
				if (!members.contains(key))
					frontier.add((Integer) key);
			if (frontier.isEmpty())
				break;
			int best = -1;
			double bestDist = Double.MAX_VALUE;
			Iterator<Integer> it = frontier.iterator();
			while (it.hasNext()) {
				int c = it.next();
				double d = Math.hypot(centroids[c][0] - centroids[id][0], centroids[c][1]
						- centroids[id][1]);
				if (d < bestDist) {
					bestDist = d;
					best = c;
				}
			}
			frontier.remove(best);
			members.add(best);
			output.add(best);
			sum += weight == null ? 1 : weight[best];
			cur = best;
		}
		int[] result = new int[output.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = output.get(i);
		return result;
	}
}
