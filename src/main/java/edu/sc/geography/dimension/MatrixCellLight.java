package edu.sc.geography.dimension;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * One cell of a matrix view (not a component: the matrix panel draws it). It holds the values of
 * the cell (one per variable), its colour, its column (x) and row (y), and whether it is selected
 * or indicated.
 */
public class MatrixCellLight {

	private Matrix matrix;
	private double[] values;
	private double[] maxvalue;
	private Color color;
	private int x, y;
	private boolean selected = false;
	private boolean indicated = false;

	public MatrixCellLight(Matrix matrix, double[] values, Color color, int x, int y) {
		this.matrix = matrix;
		this.values = values;
		this.color = color;
		this.x = x;
		this.y = y;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public double[] getValues() {
		return values;
	}

	/** largest value of each variable over the matrix; scales the cell when its size varies */
	public void setMaxvalue(double[] maxvalue) {
		this.maxvalue = maxvalue;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setIndicated(boolean indicated) {
		this.indicated = indicated;
	}

	/**
	 * Draws the cell in the box (px, py, w, h). With varyingSize the filled part shrinks to the
	 * share values[idx] / maxvalue[idx] of the box area (of the logs, log(1 + v), with logTrans).
	 */
	public void paint(Graphics2D g, int px, int py, int w, int h, int idx, boolean varyingSize, boolean logTrans) {
		int fw = w, fh = h;
		if (varyingSize && maxvalue != null && maxvalue[idx] > 0) {
			double v = Math.max(values[idx], 0);
			double share = logTrans ? Math.log1p(v) / Math.log1p(maxvalue[idx]) : v / maxvalue[idx];
			share = Math.sqrt(Math.min(share, 1));
			fw = (int) Math.round(w * share);
			fh = (int) Math.round(h * share);
		}
		if (color != null) {
			g.setColor(color);
			g.fillRect(px + (w - fw) / 2, py + (h - fh) / 2, fw, fh);
		}
		if (selected || indicated) {
			g.setColor(indicated ? Color.red : Color.black);
			g.drawRect(px, py, w - 1, h - 1);
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
