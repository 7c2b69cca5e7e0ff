package edu.sc.geography.map;

import edu.sc.geography.map.classification.ClassificationUtil;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
 * A layer of symbols built from data rather than read from a file: flow lines and nodes drawn
 * over the regions of a base layer. Symbol sizes are given in pixels and turned into world units
 * by the scale (world units per pixel) passed with the data. Symbol layers that listen to each
 * other rebuild when one changes its symbol sizes (flows end at the rim of their nodes).
 */
public abstract class SymbolLayer extends Layer {

	/** line styles */
	public static final int STRAIGHT = 0, CURVED = 1;

	/** a 5-step red ramp, light to dark, for flows by value */
	private static final Color[] REDS = { new Color(252, 187, 161), new Color(252, 146, 114),
			new Color(251, 106, 74), new Color(222, 45, 38), new Color(165, 15, 21) };

	/** the layer whose observations (regions) the symbols stand for */
	protected Layer baseLayer;
	/** world units per pixel */
	protected double scale = 1;
	protected int style = STRAIGHT;
	/** the size of the symbols: a line width or a radius factor, as the subclass says */
	protected float sizeScale;
	/** the user's enlargement of the symbols (symbol size up/down/original) */
	protected float sizeFactor = 1f;
	private Vector<SymbolLayer> symbolLayerListeners = new Vector<SymbolLayer>();

	protected SymbolLayer(Layer baseLayer, boolean fill, boolean drawBoundary, float sizeScale) {
		super(new Shape[0], POLYGON);
		this.baseLayer = baseLayer;
		this.fill = fill;
		this.drawBoundary = drawBoundary;
		this.sizeScale = sizeScale;
	}

	/** Builds the world shapes from the data; does nothing before the data is set. */
	protected abstract void build();

	/** Called when a symbol layer this one listens to has changed its symbols. */
	protected void symbolLayerChanged(SymbolLayer source) {
	}

	public void addSymbolLayerListener(SymbolLayer l) {
		if (!symbolLayerListeners.contains(l))
			symbolLayerListeners.addElement(l);
	}

	public void setStyle(int style) {
		this.style = style;
		build();
	}

	public void setSizeScale(float s) {
		sizeScale = s;
		build();
		for (SymbolLayer l : symbolLayerListeners)
			l.symbolLayerChanged(this);
	}

	/** Enlarges (factor > 1) or shrinks the symbols; factor 0 restores their original size. */
	void resize(float factor) {
		sizeFactor = factor == 0 ? 1f : sizeFactor * factor;
		build();
		for (SymbolLayer l : symbolLayerListeners)
			l.symbolLayerChanged(this);
	}

	/** A circle of radius r around (x, y). */
	protected static Shape circle(double x, double y, double r) {
		return new GeneralPath(new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r));
	}

	/**
	 * A flow from (x0, y0) to (x1, y1) of width w, leaving a gap r0 at the origin and r1 at the
	 * destination (the node radii). Curved flows bend to the left of their direction. A one-sided
	 * (directed) flow lies left of its centre line and ends in a half arrow head, so the two flows
	 * of a pair lie side by side; otherwise it is a band about the centre line. Flows shorter than
	 * the two gaps give an empty shape.
	 */
	protected static GeneralPath flowShape(double x0, double y0, double x1, double y1, double w, double r0,
			double r1, boolean curved, boolean oneSided) {
		GeneralPath p = new GeneralPath();
		double dx = x1 - x0, dy = y1 - y0, len = Math.hypot(dx, dy);
		if (len <= r0 + r1)
			return p;
		double ux = dx / len, uy = dy / len, nx = -uy, ny = ux;
		double sx = x0 + ux * r0, sy = y0 + uy * r0, ex = x1 - ux * r1, ey = y1 - uy * r1;
		double l = len - r0 - r1;
		double bend = curved ? 0.2 * l : 0;
		double cx = (sx + ex) / 2 + nx * bend, cy = (sy + ey) / 2 + ny * bend;
		if (!oneSided) {
			double h = w / 2;
			p.moveTo(sx + nx * h, sy + ny * h);
			p.quadTo(cx + nx * h, cy + ny * h, ex + nx * h, ey + ny * h);
			p.lineTo(ex - nx * h, ey - ny * h);
			p.quadTo(cx - nx * h, cy - ny * h, sx - nx * h, sy - ny * h);
			p.closePath();
			return p;
		}
		// direction and left normal at the end of the centre line
		double tx = ex - cx, ty = ey - cy, tl = Math.hypot(tx, ty);
		tx /= tl;
		ty /= tl;
		double mx = -ty, my = tx;
		double head = Math.min(2.5 * w, l / 3);
		double bx = ex - tx * head, by = ey - ty * head;
		p.moveTo(sx, sy);
		p.quadTo(cx, cy, ex, ey);
		p.lineTo(bx + mx * w * 1.8, by + my * w * 1.8);
		p.lineTo(bx + mx * w, by + my * w);
		p.quadTo(cx + nx * w, cy + ny * w, sx + nx * w, sy + ny * w);
		p.closePath();
		return p;
	}

	/** Colours from the red ramp by natural-breaks class of the values. */
	protected static Color[] valueColors(float[] values) {
		Color[] c = new Color[values.length];
		if (values.length == 0)
			return c;
		int k = Math.min(REDS.length, values.length);
		int[] classes = ClassificationUtil.getDataClasses(values, ClassificationUtil.getBreaks(values, 11111, k));
		for (int i = 0; i < c.length; i++)
			c[i] = REDS[k == 1 ? REDS.length - 1 : classes[i] * (REDS.length - 1) / (k - 1)];
		return c;
	}
}
