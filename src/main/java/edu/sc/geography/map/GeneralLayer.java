package edu.sc.geography.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Base of the map layers: the shapes in world coordinates, their screen copies (shapes, made by
 * transform), and how they are drawn (fill and outline colours, line widths, one colour per
 * observation, labels). The type follows the shapefile codes: 1 point, 3 line, 5 polygon.
 */
public abstract class GeneralLayer {

	public static final int POINT = 1, LINE = 3, POLYGON = 5;
	/** findPointSelection modes: a new selection, or the hit added to the given selection */
	public static final int SELECTION_NEW = 11111, SELECTION_ADD = 22222;

	protected int id = -1;
	protected int type;
	protected String name;
	protected boolean removable = true;
	/** the shapes in world coordinates */
	protected Shape[] originalShapes;
	/** the shapes in screen coordinates, as last transformed (the world shapes until then) */
	public Shape[] shapes;
	public boolean visible = true;
	protected boolean fill = true, drawBoundary = true;
	protected Color drawColor = Color.darkGray, fillColor = Color.lightGray;
	protected float defaultLineWidth = 1f;
	protected Color[] observationColors;
	protected int[] observationSizes;
	/** alpha given to every fill colour; -1 keeps the colours' own alpha */
	protected int fillClrTransparency = -1;
	protected String[] shpNames;
	protected boolean labelVisible = false;
	protected Color labelColor = Color.black;
	/** the world-to-screen transform of shapes; null when shapes are not (or no longer) transformed */
	protected AffineTransform transform;

	protected GeneralLayer(Shape[] shps, int type) {
		this.type = type;
		setWorldShapes(shps);
	}

	/** New world shapes; their screen copies are made on the next transform. */
	protected void setWorldShapes(Shape[] shps) {
		originalShapes = shps;
		shapes = shps;
		transform = null;
	}

	/** Makes the screen shapes from the world shapes. */
	void transform(AffineTransform at) {
		Shape[] s = new Shape[originalShapes.length];
		for (int i = 0; i < s.length; i++)
			if (originalShapes[i] != null)
				s[i] = at.createTransformedShape(originalShapes[i]);
		shapes = s;
		transform = new AffineTransform(at);
	}

	/** Union of the bounds of the world shapes, null when there is none. */
	Rectangle2D getBounds() {
		Rectangle2D r = null;
		for (Shape s : originalShapes) {
			if (s == null || s.getPathIterator(null).isDone())
				continue;
			Rectangle2D b = s.getBounds2D();
			if (r == null)
				r = (Rectangle2D) b.clone();
			else
				r.add(b);
		}
		return r;
	}

	public int getId() {
		return id;
	}

	public Shape[] getShapes() {
		return shapes;
	}

	public Color getDrawColor() {
		return drawColor;
	}

	public void setDrawColor(Color c) {
		drawColor = c;
	}

	public void setFillColor(Color c) {
		fillColor = c;
	}

	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean b) {
		fill = b;
	}

	public boolean isDrawBoundary() {
		return drawBoundary;
	}

	public void setDrawBoundary(boolean b) {
		drawBoundary = b;
	}

	public void setDefaultLineWidth(float w) {
		defaultLineWidth = w;
	}

	public void setFillClrTransparency(int alpha) {
		fillClrTransparency = alpha;
	}

	public Color[] getObservationColors() {
		return observationColors;
	}

	public void setObservationColors(Color[] c) {
		observationColors = c;
	}

	/** Outline widths in pixels, one per shape; shapes beyond the array use the default width. */
	public void setObservationSizes(int[] sizes) {
		observationSizes = sizes;
	}

	public void setShpNames(String[] names) {
		shpNames = names;
	}

	/**
	 * The shape under the screen point (x, y), the one drawn last when several are: {i}, or the
	 * current selection plus i in mode SELECTION_ADD. Null when no shape is hit.
	 */
	public int[] findPointSelection(int x, int y, int[] current, int mode) {
		int hit = -1;
		for (int i = shapes.length - 1; i >= 0 && hit < 0; i--)
			if (shapes[i] != null && hitShape(i).contains(x, y))
				hit = i;
		if (hit < 0)
			return null;
		if (mode != SELECTION_ADD || current == null)
			return new int[] { hit };
		return merge(current, new int[] { hit });
	}

	/** The shapes that meet the screen rectangle r (in ascending order; empty when none). */
	int[] findRectSelection(Rectangle r) {
		int[] sel = new int[shapes.length];
		int n = 0;
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i] == null)
				continue;
			Shape s = hitShape(i);
			if (type == POINT ? r.contains(s.getBounds2D().getCenterX(), s.getBounds2D().getCenterY()) : s.intersects(r))
				sel[n++] = i;
		}
		return Arrays.copyOf(sel, n);
	}

	/** Sorted union of two selections. */
	static int[] merge(int[] a, int[] b) {
		int[] all = new int[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return Arrays.stream(all).distinct().sorted().toArray();
	}

	/** The screen area of shape i a mouse can hit: a marker for points, the stroked line for lines. */
	private Shape hitShape(int i) {
		if (type == POINT)
			return marker(i);
		if (type == LINE)
			return new BasicStroke(lineWidth(i) + 4).createStrokedShape(shapes[i]);
		return shapes[i];
	}

	/** A point is drawn as a circle around the centre of its shape. */
	private Shape marker(int i) {
		Rectangle2D b = shapes[i].getBounds2D();
		double r = Math.max(3, defaultLineWidth);
		return new Ellipse2D.Double(b.getCenterX() - r, b.getCenterY() - r, 2 * r, 2 * r);
	}

	protected float lineWidth(int i) {
		return (observationSizes != null && i < observationSizes.length) ? observationSizes[i] : defaultLineWidth;
	}

	/** The fill colour of shape i: its own colour, else the layer's; with the layer's transparency. */
	protected Color fillColorOf(int i) {
		Color c = (observationColors != null && i < observationColors.length && observationColors[i] != null)
				? observationColors[i] : fillColor;
		if (c != null && fillClrTransparency >= 0)
			c = new Color(c.getRed(), c.getGreen(), c.getBlue(), fillClrTransparency);
		return c;
	}

	/** How shape i is filled with colour c (symbol layers paint flows with a gradient). */
	protected Paint fillPaint(int i, Color c) {
		return c;
	}

	private static Color fade(Color c) {
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 4);
	}

	/**
	 * Draws the screen shapes. With a selection, the other shapes are faded and the selected ones
	 * outlined in yellow; the indicated shape (>= 0) is outlined in red.
	 */
	void paint(Graphics2D g, int[] selection, int indication) {
		boolean[] selected = null;
		if (selection != null) {
			selected = new boolean[shapes.length];
			for (int s : selection)
				if (s >= 0 && s < shapes.length)
					selected[s] = true;
		}
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i] == null)
				continue;
			boolean faded = selected != null && !selected[i];
			Shape s = type == POINT ? marker(i) : shapes[i];
			g.setStroke(new BasicStroke(lineWidth(i)));
			if (type == LINE) {
				// a line is drawn in its own colour, else in the draw colour
				Color c = (observationColors != null && i < observationColors.length && observationColors[i] != null)
						? observationColors[i] : drawColor;
				if (c != null) {
					g.setColor(faded ? fade(c) : c);
					g.draw(s);
				}
				continue;
			}
			Color c = fill ? fillColorOf(i) : null;
			if (c != null) {
				g.setPaint(faded ? fade(c) : fillPaint(i, c));
				g.fill(s);
			}
			if (drawBoundary && drawColor != null) {
				g.setColor(faded ? fade(drawColor) : drawColor);
				g.draw(s);
			}
		}
		g.setStroke(new BasicStroke(2f));
		if (selected != null) {
			g.setColor(Color.yellow);
			for (int i = 0; i < shapes.length; i++)
				if (selected[i] && shapes[i] != null)
					g.draw(type == POINT ? marker(i) : shapes[i]);
		}
		if (indication >= 0 && indication < shapes.length && shapes[indication] != null) {
			g.setColor(Color.red);
			g.draw(type == POINT ? marker(indication) : shapes[indication]);
		}
		if (labelVisible) {
			g.setColor(labelColor);
			for (int i = 0; i < shapes.length; i++) {
				if (shapes[i] == null)
					continue;
				String label = (shpNames != null && i < shpNames.length) ? shpNames[i] : String.valueOf(i);
				if (label == null)
					continue;
				Rectangle2D b = shapes[i].getBounds2D();
				int w = g.getFontMetrics().stringWidth(label);
				g.drawString(label, (float) (b.getCenterX() - w / 2.0), (float) b.getCenterY());
			}
		}
	}
}
