package edu.sc.geography.plot;

import edu.sc.geography.util.ColorSetting;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JPanel;

/**
 * Plots column yCol (and, if given, column y2Col on its own scale at the right) of a table
 * against column xCol, one point per row, and marks a threshold with a vertical line the user
 * drags. The line snaps to the row nearest in x; the threshold becomes that row's value in
 * column thresholdCol, and the plot listeners are told it. names[c] names column c. A plot
 * without data shows its axes and keeps the threshold it is given.
 */
public class Plot extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 40;

	private float[][] data;
	private String[] names;
	private int xCol, thresholdCol, yCol, y2Col;
	private Integer[] order;
	private float threshold;
	private int markRow = -1;

	public Plot(float[][] data, String[] names, int thresholdCol, int xCol, int yCol, float threshold) {
		this(data, names, thresholdCol, xCol, yCol, -1, threshold);
	}

	public Plot(float[][] data, String[] names, int thresholdCol, int xCol, int yCol, int y2Col, float threshold) {
		this.data = data;
		this.names = names;
		this.xCol = xCol;
		this.thresholdCol = thresholdCol;
		this.yCol = yCol;
		this.y2Col = y2Col;
		this.threshold = threshold;
		setBackground(ColorSetting.background);
		if (data != null) {
			order = new Integer[data.length];
			for (int i = 0; i < order.length; i++)
				order[i] = i;
			Arrays.sort(order, Comparator.comparingDouble(i -> data[i][xCol]));
		}
		setInitialYandXFromThreshold(threshold);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				moveTo(e.getX());
			}

			public void mouseDragged(MouseEvent e) {
				moveTo(e.getX());
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public float getThreshold() {
		return threshold;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
		repaint();
	}

	/** puts the line on the row whose threshold column is nearest t */
	public void setInitialYandXFromThreshold(float t) {
		if (data == null || data.length == 0)
			return;
		markRow = 0;
		for (int i = 1; i < data.length; i++)
			if (Math.abs(data[i][thresholdCol] - t) < Math.abs(data[markRow][thresholdCol] - t))
				markRow = i;
		repaint();
	}

	public void addPlotListener(PlotListener l) {
		listenerList.add(PlotListener.class, l);
	}

	/** snaps the line to the row nearest to pixel column px and reports its threshold */
	private void moveTo(int px) {
		if (data == null || data.length == 0)
			return;
		double x = min(xCol) + (px - MARGIN) * (max(xCol) - min(xCol)) / (getWidth() - 2.0 * MARGIN);
		markRow = 0;
		for (int i = 1; i < data.length; i++)
			if (Math.abs(data[i][xCol] - x) < Math.abs(data[markRow][xCol] - x))
				markRow = i;
		threshold = data[markRow][thresholdCol];
		repaint();
		PlotEvent e = new PlotEvent(this, threshold);
		for (PlotListener l : listenerList.getListeners(PlotListener.class))
			l.plotChanged(e);
	}

	private double min(int col) {
		double m = Double.MAX_VALUE;
		for (float[] row : data)
			m = Math.min(m, row[col]);
		return m;
	}

	private double max(int col) {
		double m = -Double.MAX_VALUE;
		for (float[] row : data)
			m = Math.max(m, row[col]);
		return m;
	}

	private int px(double x) {
		double lo = min(xCol), hi = max(xCol);
		return MARGIN + (int) Math.round(hi > lo ? (x - lo) / (hi - lo) * (getWidth() - 2 * MARGIN) : 0);
	}

	private int py(double y, int col) {
		double lo = min(col), hi = max(col);
		return getHeight() - MARGIN - (int) Math.round(hi > lo ? (y - lo) / (hi - lo) * (getHeight() - 2 * MARGIN) : 0);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = getWidth(), h = getHeight();
		g2.setColor(ColorSetting.labelcolor);
		g2.drawLine(MARGIN, h - MARGIN, w - MARGIN, h - MARGIN);
		g2.drawLine(MARGIN, MARGIN, MARGIN, h - MARGIN);
		g2.drawString(names[xCol], w / 2, h - 8);
		g2.drawString(names[yCol], 4, MARGIN - 10);
		if (y2Col >= 0) {
			g2.drawLine(w - MARGIN, MARGIN, w - MARGIN, h - MARGIN);
			g2.drawString(names[y2Col], w - MARGIN - 20, MARGIN - 10);
		}
		g2.drawString(names[thresholdCol] + " = " + threshold, MARGIN + 10, MARGIN - 24);
		if (data == null || data.length == 0)
			return;
		int[] cols = y2Col >= 0 ? new int[] { yCol, y2Col } : new int[] { yCol };
		Color[] colors = { new Color(33, 102, 172), new Color(178, 24, 43) };
		g2.setStroke(new BasicStroke(2f));
		for (int k = 0; k < cols.length; k++) {
			g2.setColor(colors[k]);
			for (int i = 1; i < order.length; i++)
				g2.drawLine(px(data[order[i - 1]][xCol]), py(data[order[i - 1]][cols[k]], cols[k]),
						px(data[order[i]][xCol]), py(data[order[i]][cols[k]], cols[k]));
		}
		if (markRow >= 0) {
			int x = px(data[markRow][xCol]), y = py(data[markRow][yCol], yCol);
			g2.setStroke(new BasicStroke(1f));
			g2.setColor(Color.darkGray);
			g2.drawLine(x, MARGIN, x, h - MARGIN);
			g2.fillOval(x - 4, y - 4, 8, 8);
		}
	}
}
