package edu.sc.geography.map;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Flow lines between region centres, one per origin-destination pair whose value is above zero
 * and at or above the threshold, straight or curved, their width growing with the value up to
 * the size scale (the widest line in pixels). Directed flows are half arrows, so the two flows of
 * a pair lie side by side; undirected flows (one per pair) are plain bands. A flow is filled from
 * its origin to its destination with a gradient between the origin and destination
 * transparencies, taken at orgLocPer of its length and at desLocPer before its end. Larger flows
 * are drawn last; getIDPair gives the pair of each flow in drawing order.
 */
public class SymbolLine extends SymbolLayer {

	private static final float MIN_W = 1, MAX_W = 12;

	private double[][] xy;
	private float[][] values;
	private float threshold;
	private int[] nodeSizes;
	private boolean undirected = false;
	private int[][] idPair = new int[0][];
	private float[] flowValues = new float[0];
	private int orgTransparency = 180, desTransparency = 180;
	private float orgLocPer = 0f, desLocPer = 0.1f;

	/**
	 * @param baseLayer the region layer the flows run between
	 * @param fill whether the flows are filled
	 * @param drawBoundary whether the flows are outlined
	 */
	public SymbolLine(Layer baseLayer, boolean fill, boolean drawBoundary) {
		super(baseLayer, fill, drawBoundary, MAX_W);
	}

	/**
	 * @param scale world units per pixel
	 * @param xy the region centres, [region][x, y]
	 * @param values the flow (or measure) matrix, [origin][destination]
	 * @param threshold smaller values get no line
	 * @param nodeSizes node radii in pixels, where flows stop short of the centres (may be null)
	 */
	public void setData(double scale, double[][] xy, float[][] values, float threshold, int[] nodeSizes) {
		this.scale = scale;
		this.xy = xy;
		this.values = values;
		this.threshold = threshold;
		this.nodeSizes = nodeSizes;
		build();
	}

	protected void build() {
		if (xy == null)
			return;
		final int n = values.length;
		List<int[]> pairs = new ArrayList<int[]>();
		float max = 0;
		for (int i = 0; i < n; i++)
			for (int j = undirected ? i + 1 : 0; j < n; j++) {
				float v = values[i][j];
				if (j != i && v > 0 && v >= threshold) {
					pairs.add(new int[] { i, j });
					max = Math.max(max, v);
				}
			}
		Collections.sort(pairs, (a, b) -> Float.compare(values[a[0]][a[1]], values[b[0]][b[1]]));
		idPair = pairs.toArray(new int[pairs.size()][]);
		flowValues = new float[idPair.length];
		Shape[] s = new Shape[idPair.length];
		for (int k = 0; k < idPair.length; k++) {
			int o = idPair[k][0], d = idPair[k][1];
			flowValues[k] = values[o][d];
			s[k] = flow(o, d, flowValues[k] / max, !undirected);
		}
		if (observationColors == null || observationColors.length != s.length)
			observationColors = defaultColors();
		setWorldShapes(s);
	}

	/** The flow shape from o to d, w being its value relative to the largest one. */
	Shape flow(int o, int d, float w, boolean oneSided) {
		double width = (MIN_W + (sizeScale * sizeFactor - MIN_W) * w) * scale;
		double r0 = nodeSizes == null ? 0 : nodeSizes[o] * scale;
		double r1 = nodeSizes == null ? 0 : nodeSizes[d] * scale;
		return flowShape(xy[o][0], xy[o][1], xy[d][0], xy[d][1], width, r0, r1, style == CURVED, oneSided);
	}

	private Color[] defaultColors() {
		Color[] c = valueColors(flowValues);
		if (fillClrTransparency >= 0)
			for (int i = 0; i < c.length; i++)
				c[i] = new Color(c[i].getRed(), c[i].getGreen(), c[i].getBlue(), fillClrTransparency);
		return c;
	}

	/** Gives the flows back their colours by value (with the fill transparency) and returns them. */
	public Color[] resetObservationColors() {
		observationColors = defaultColors();
		return observationColors;
	}

	protected Paint fillPaint(int i, Color c) {
		if (transform == null)
			return c;
		double[] a = xy[idPair[i][0]], b = xy[idPair[i][1]];
		double dx = b[0] - a[0], dy = b[1] - a[1];
		Point2D p0 = transform.transform(new Point2D.Double(a[0] + dx * orgLocPer, a[1] + dy * orgLocPer), null);
		Point2D p1 = transform.transform(new Point2D.Double(b[0] - dx * desLocPer, b[1] - dy * desLocPer), null);
		if (p0.distance(p1) < 1)
			return c;
		return new GradientPaint(p0, new Color(c.getRed(), c.getGreen(), c.getBlue(), orgTransparency), p1,
				new Color(c.getRed(), c.getGreen(), c.getBlue(), desTransparency));
	}

	/** Flows stop at the rim of the nodes of a node layer this one listens to. */
	protected void symbolLayerChanged(SymbolLayer source) {
		if (source instanceof SymbolNode) {
			nodeSizes = ((SymbolNode) source).getSizeArray();
			build();
		}
	}

	/** [flow][origin, destination] in the order of the shapes */
	public int[][] getIDPair() {
		return idPair;
	}

	/** Undirected flows: one band per pair, from the (symmetric) matrix above its diagonal. */
	public void setUndirected(boolean b) {
		undirected = b;
		build();
	}

	public int getOrgTransparency() {
		return orgTransparency;
	}

	public void setOrgTransparency(int alpha) {
		orgTransparency = alpha;
	}

	public int getDesTransparency() {
		return desTransparency;
	}

	public void setDesTransparency(int alpha) {
		desTransparency = alpha;
	}

	public void setOrgLocPer(float per) {
		orgLocPer = per;
	}

	public void setDesLocPer(float per) {
		desLocPer = per;
	}
}
