package edu.sc.geography.map;

import java.awt.Shape;

/**
 * Nodes of a flow map: a circle on each region that has flows, its area growing with the
 * region's own value (e.g. the flow within it). Only regions with a value above zero or a flow
 * at or above the threshold get a node; getNodeIds tells which region each node stands for.
 * The size scale multiplies the radii.
 */
public class SymbolNode extends SymbolLayer {

	/** node radii in pixels, smallest and largest (before the size scale) */
	private static final float MIN_R = 3, MAX_R = 15;

	private double[][] xy;
	private float[] flows, nodeValues;
	private float threshold;
	private int[] nodeIds;
	private int[] sizes;

	/**
	 * @param baseLayer the region layer the nodes stand on
	 * @param fill whether the nodes are filled
	 * @param drawBoundary whether the nodes are outlined
	 */
	public SymbolNode(Layer baseLayer, boolean fill, boolean drawBoundary) {
		super(baseLayer, fill, drawBoundary, 1f);
	}

	/**
	 * @param scale world units per pixel
	 * @param xy the region centres, [region][x, y]
	 * @param flows the flow matrix row by row (flows[i * n + j] from region i to j)
	 * @param nodeValues the value of each region, which sizes its node
	 * @param threshold flows below it do not make a node
	 */
	public void setData(double scale, double[][] xy, float[] flows, float[] nodeValues, float threshold) {
		this.scale = scale;
		this.xy = xy;
		this.flows = flows;
		this.nodeValues = nodeValues;
		this.threshold = threshold;
		build();
	}

	protected void build() {
		if (xy == null)
			return;
		int n = xy.length;
		boolean[] shown = new boolean[n];
		int count = 0;
		float max = 0;
		for (int i = 0; i < n; i++) {
			shown[i] = nodeValues[i] > 0;
			for (int j = 0; j < n && !shown[i]; j++)
				shown[i] = j != i && (isFlow(flows[i * n + j]) || isFlow(flows[j * n + i]));
			if (shown[i]) {
				count++;
				max = Math.max(max, nodeValues[i]);
			}
		}
		sizes = new int[n];
		nodeIds = new int[count];
		Shape[] s = new Shape[count];
		String[] names = new String[count];
		int k = 0;
		for (int i = 0; i < n; i++) {
			if (!shown[i])
				continue;
			double v = (max > 0 && nodeValues[i] > 0) ? Math.sqrt(nodeValues[i] / max) : 0;
			sizes[i] = Math.round((float) (MIN_R + (MAX_R - MIN_R) * v) * sizeScale * sizeFactor);
			nodeIds[k] = i;
			s[k] = circle(xy[i][0], xy[i][1], sizes[i] * scale);
			if (baseLayer != null && baseLayer.shpNames != null && i < baseLayer.shpNames.length)
				names[k] = baseLayer.shpNames[i];
			k++;
		}
		shpNames = names;
		setWorldShapes(s);
	}

	private boolean isFlow(float v) {
		return v > 0 && v >= threshold;
	}

	/** The region of each node, in the order of the shapes. */
	public int[] getNodeIds() {
		return nodeIds;
	}

	/** The node radius of each region in pixels (0 for regions without a node). */
	public int[] getSizeArray() {
		return sizes;
	}
}
