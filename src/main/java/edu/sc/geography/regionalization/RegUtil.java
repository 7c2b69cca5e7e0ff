package edu.sc.geography.regionalization;

import java.awt.geom.Area;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.JProgressBar;

/**
 * Helpers for regionalization results (one region id per unit, or [unit][level] for several
 * levels) and for contiguity files.
 */
public class RegUtil {

	/**
	 * Groups units by region id. On return dataIDs holds the unit ids ordered by region (units of
	 * one region in their original order), and the units of region r sit at
	 * dataIDs[regIdx[r]] .. dataIDs[regIdx[r+1]-1] of the returned regIdx, which has one entry
	 * per id from 0 to the largest id, plus one (ids without units give empty ranges).
	 */
	public static int[] parseRegionResult(int[] regionIDs, int[] dataIDs) {
		int maxID = -1;
		for (int i = 0; i < regionIDs.length; i++)
			if (regionIDs[i] > maxID)
				maxID = regionIDs[i];
		int[] regIdx = new int[maxID + 2];
		for (int i = 0; i < regionIDs.length; i++)
			regIdx[regionIDs[i] + 1]++;
		for (int r = 1; r < regIdx.length; r++)
			regIdx[r] += regIdx[r - 1];
		int[] next = Arrays.copyOf(regIdx, maxID + 1);
		for (int i = 0; i < regionIDs.length; i++)
			dataIDs[next[regionIDs[i]]++] = i;
		return regIdx;
	}

	/**
	 * True when every region of a level (column j >= 1) lies inside one region of the level before
	 * it. A null or single-level result is not a hierarchy.
	 */
	public static boolean isHierarchy(int[][] regResult) {
		if (regResult == null)
			return false;
		if (regResult[0] != null && regResult[0].length == 1)
			return false;
		int maxID = -999;
		for (int j = 1; j < regResult[0].length; j++)
			for (int i = 0; i < regResult.length; i++)
				if (regResult[i][j] > maxID)
					maxID = regResult[i][j];
		int[] superRegID = new int[maxID + 1];
		for (int j = 1; j < regResult[0].length; j++) {
			Arrays.fill(superRegID, -999);
			for (int i = 0; i < regResult.length; i++) {
				int regID = regResult[i][j];
				if (superRegID[regID] == -999)
					superRegID[regID] = regResult[i][j - 1];
				else if (superRegID[regID] != regResult[i][j - 1])
					return false;
			}
		}
		return true;
	}

	/**
	 * Reads a contiguity file (.ctg): a CSV with a header line, then one neighbour pair per line
	 * in columns 0 and 1. Without idToIndex the values are unit indices; with it they are ids
	 * looked up (as strings) to unit indices. Fills cc[i] with the neighbours of unit i as Integer
	 * keys (value 1); pairs are stored both ways and a unit is not its own neighbour.
	 */
	public static void readCCMatrix(Hashtable[] cc, String filename, HashMap idToIndex)
			throws IOException {
		for (int i = 0; i < cc.length; i++)
			cc[i] = new Hashtable();
		Float value = new Float(1);
		BufferedReader in = new BufferedReader(new FileReader(filename));
		try {
		String line = in.readLine(); // header
		while ((line = in.readLine()) != null) {
			String[] cols = line.split(",");
			if (cols.length < 2)
				continue;
			String a = cols[0].trim().replace("\"", "");
			String b = cols[1].trim().replace("\"", "");
			int o, d;
			if (idToIndex == null) {
				o = Integer.parseInt(a);
				d = Integer.parseInt(b);
			} else {
				o = ((Integer) idToIndex.get(a)).intValue();
				d = ((Integer) idToIndex.get(b)).intValue();
			}
			if (o != d) {
				cc[o].put(d, value);
				cc[d].put(o, value);
			}
		}
		} finally {
			in.close();
		}
	}

	/**
	 * Merges unit shapes into region shapes for every level of regResult ([unit][level]):
	 * result[level][region id]. Each region is unioned pairwise (balanced), which is much faster
	 * than adding units one by one. A progress bar, if given, advances by level.
	 */
	public static Area[][] extractShapesFaster(Area[] units, int[][] regResult,
			JProgressBar progress) {
		int levels = regResult[0].length;
		Area[][] regions = new Area[levels][];
		int[] regionIDs = new int[regResult.length];
		int[] dataIDs = new int[regResult.length];
		if (progress != null)
			progress.setMaximum(levels);
		for (int l = 0; l < levels; l++) {
			for (int i = 0; i < regResult.length; i++)
				regionIDs[i] = regResult[i][l];
			int[] regIdx = parseRegionResult(regionIDs, dataIDs);
			regions[l] = new Area[regIdx.length - 1];
			for (int r = 0; r < regions[l].length; r++) {
				Area[] parts = new Area[regIdx[r + 1] - regIdx[r]];
				for (int k = 0; k < parts.length; k++)
					parts[k] = units[dataIDs[regIdx[r] + k]];
				regions[l][r] = union(parts);
			}
			if (progress != null)
				progress.setValue(l + 1);
		}
		return regions;
	}

	/** pairwise union; the input areas are not changed */
	private static Area union(Area[] parts) {
		if (parts.length == 0)
			return new Area();
		Area[] cur = new Area[parts.length];
		for (int k = 0; k < parts.length; k++)
			cur[k] = new Area(parts[k]);
		int n = cur.length;
		while (n > 1) {
			int m = 0;
			for (int k = 0; k < n; k += 2) {
				if (k + 1 < n)
					cur[k].add(cur[k + 1]);
				cur[m++] = cur[k];
			}
			n = m;
		}
		return cur[0];
	}
}
