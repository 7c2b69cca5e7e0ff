package edu.sc.geography.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Draws line segments: points 2i and 2i + 1 of the data are the ends of segment i, drawn with
 * the width and colour of point 2i (a segment with equal ends shows as a dot). x and y share one
 * scale, fitted to the data extent or to the one given, so shapes keep their proportions.
 */
public class LinePlot extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 40;

	/** fill the background with a white to light blue gradient */
	public boolean drawGradientBackground = true;
	/** draw grid lines at the tick marks */
	public boolean drawGrids = true;

	private double[] x, y;
	private float[] widths;
	private Color[] colors;
	private double minX, minY, maxX, maxY;
	private String xLabel = "", yLabel = "", title;

	/** the extent is that of the data */
	public void setData(double[] x, double[] y, float[] widths, Color[] colors) {
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < x.length; i++) {
			minX = Math.min(minX, x[i]);
			maxX = Math.max(maxX, x[i]);
			minY = Math.min(minY, y[i]);
			maxY = Math.max(maxY, y[i]);
		}
		setData(x, y, widths, colors, minX, minY, maxX, maxY);
	}

	public void setData(double[] x, double[] y, float[] widths, Color[] colors, double minX, double minY, double maxX,
			double maxY) {
		this.x = x;
		this.y = y;
		this.widths = widths;
		this.colors = colors;
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		repaint();
	}

	/** axis labels and a title (may be null) */
	public void setLabel(String xLabel, String yLabel, String title) {
		this.xLabel = xLabel;
		this.yLabel = yLabel;
		this.title = title;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth(), h = getHeight();
		if (drawGradientBackground) {
			g2.setPaint(new GradientPaint(0, 0, Color.white, 0, h, new Color(198, 219, 239)));
			g2.fillRect(0, 0, w, h);
		}
		g2.setColor(Color.black);
		if (title != null)
			g2.drawString(title, w / 2 - g2.getFontMetrics().stringWidth(title) / 2, 15);
		g2.drawString(xLabel, w / 2, h - 5);
		g2.drawString(yLabel, 5, 28);
		if (x == null)
			return;
		double spanX = Math.max(maxX - minX, 1e-12), spanY = Math.max(maxY - minY, 1e-12);
		double scale = Math.min((w - 2 * MARGIN) / spanX, (h - 2 * MARGIN) / spanY);
		int left = MARGIN, bottom = h - MARGIN;
		int right = left + (int) Math.round(spanX * scale), top = bottom - (int) Math.round(spanY * scale);
		// ticks (and grid lines) at ten equal steps of each axis
		g2.setStroke(new BasicStroke(1f));
		for (int k = 0; k <= 10; k++) {
			int tx = left + (right - left) * k / 10, ty = bottom - (bottom - top) * k / 10;
			g2.setColor(Color.lightGray);
			if (drawGrids) {
				g2.drawLine(tx, top, tx, bottom);
				g2.drawLine(left, ty, right, ty);
			}
			g2.setColor(Color.black);
			g2.drawLine(tx, bottom, tx, bottom + 4);
			g2.drawLine(left - 4, ty, left, ty);
			if (k % 5 == 0) {
				g2.drawString(String.valueOf((float) (minX + spanX * k / 10)), tx - 10, bottom + 16);
				g2.drawString(String.valueOf((float) (minY + spanY * k / 10)), 2, ty - 2);
			}
		}
		g2.drawRect(left, top, right - left, bottom - top);
		for (int i = 0; i + 1 < x.length; i += 2) {
			g2.setColor(colors[i]);
			g2.setStroke(new BasicStroke(widths[i], BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.drawLine(left + (int) Math.round((x[i] - minX) * scale), bottom - (int) Math.round((y[i] - minY) * scale),
					left + (int) Math.round((x[i + 1] - minX) * scale),
					bottom - (int) Math.round((y[i + 1] - minY) * scale));
		}
	}
}
