package edu.sc.geography.map;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Flows and nodes in one layer: the flow of a region to itself (the diagonal of the matrix) is
 * drawn as a node on the region, sized by that flow, and the flows between regions as directed
 * half arrows between the nodes (see SymbolLine). The nodes come first in the shapes, then the
 * flows from small to large; getIDPair gives [region, region] for a node.
 */
public class SymbolLineAndNodes extends SymbolLayer {

	private static final float MIN_R = 3, MAX_R = 15, MIN_W = 1, MAX_W = 12;
	private static final Color NODE_COLOR = new Color(128, 128, 128, 100);

	private double[][] xy;
	private float[][] values;
	private float threshold;
	private int[] sizes;
	private int[][] idPair = new int[0][];
	/** the node sizes given with the data (null: sized here by the diagonal) */
	private int[] givenSizes;

	/**
	 * @param baseLayer the region layer the symbols stand on
	 * @param fill whether the symbols are filled
	 * @param drawBoundary whether the symbols are outlined
	 */
	public SymbolLineAndNodes(Layer baseLayer, boolean fill, boolean drawBoundary) {
		super(baseLayer, fill, drawBoundary, MAX_W);
	}

	/**
	 * @param scale world units per pixel
	 * @param xy the region centres, [region][x, y]
	 * @param values the flow matrix, [origin][destination]
	 * @param threshold flows between regions below it are not drawn
	 * @param nodeSizes node radii in pixels, or null to size the nodes by the diagonal
	 */
	public void setData(double scale, double[][] xy, float[][] values, float threshold, int[] nodeSizes) {
		this.scale = scale;
		this.xy = xy;
		this.values = values;
		this.threshold = threshold;
		this.givenSizes = nodeSizes;
		build();
	}

	protected void build() {
		if (xy == null)
			return;
		final int n = values.length;
		float maxNode = 0, maxFlow = 0;
		List<int[]> flows = new ArrayList<int[]>();
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				float v = values[i][j];
				if (i == j)
					maxNode = Math.max(maxNode, v);
				else if (v > 0 && v >= threshold) {
					flows.add(new int[] { i, j });
					maxFlow = Math.max(maxFlow, v);
				}
			}
		Collections.sort(flows, (a, b) -> Float.compare(values[a[0]][a[1]], values[b[0]][b[1]]));
		sizes = givenSizes;
		if (sizes == null) {
			sizes = new int[n];
			for (int i = 0; i < n; i++) {
				double v = (maxNode > 0 && values[i][i] > 0) ? Math.sqrt(values[i][i] / maxNode) : 0;
				sizes[i] = Math.round((float) (MIN_R + (MAX_R - MIN_R) * v) * sizeFactor);
			}
		}
		List<int[]> pairs = new ArrayList<int[]>();
		for (int i = 0; i < n; i++)
			if (values[i][i] > 0)
				pairs.add(new int[] { i, i });
		int nodes = pairs.size();
		pairs.addAll(flows);
		idPair = pairs.toArray(new int[pairs.size()][]);
		Shape[] s = new Shape[idPair.length];
		float[] flowValues = new float[idPair.length - nodes];
		for (int k = 0; k < idPair.length; k++) {
			int o = idPair[k][0], d = idPair[k][1];
			if (k < nodes) {
				s[k] = circle(xy[o][0], xy[o][1], sizes[o] * scale);
				continue;
			}
			flowValues[k - nodes] = values[o][d];
			double w = (MIN_W + (sizeScale * sizeFactor - MIN_W) * values[o][d] / maxFlow) * scale;
			s[k] = flowShape(xy[o][0], xy[o][1], xy[d][0], xy[d][1], w, sizes[o] * scale, sizes[d] * scale,
					style == CURVED, true);
		}
		if (observationColors == null || observationColors.length != s.length) {
			Color[] flowColors = valueColors(flowValues);
			observationColors = new Color[s.length];
			for (int k = 0; k < s.length; k++)
				observationColors[k] = k < nodes ? NODE_COLOR : flowColors[k - nodes];
		}
		setWorldShapes(s);
	}

	/** [symbol][origin, destination] in the order of the shapes */
	public int[][] getIDPair() {
		return idPair;
	}

	/** The node radius of each region in pixels; null before the data is set. */
	public int[] getSizeArray() {
		return sizes;
	}
}
