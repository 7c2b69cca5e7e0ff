package edu.sc.geography.trajectorymapping;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.util.Arrays;

import javax.swing.JPanel;

/*
 * Space-time view of trajectories: time steps run left to right, regions are horizontal bands
 * from top to bottom in the given region order, and each trajectory is a line through the band
 * of the region it is in at each time step. Inside every band the trajectories keep the same
 * lane, in the given trajectory order, so similar trajectories run side by side.
 * Trajectory i is coloured with colors[i]; a selection (trajectory indices) from the linked
 * views is drawn thicker and the rest lighter.
 */
public class TrajectorySpaceTimeViewer extends JPanel implements SelectionListener {

	private static final long serialVersionUID = 1L;

	private static final Color DEFAULT_COLOR = new Color(90, 90, 90);
	private static final int LEFT = 50, RIGHT = 10, TOP = 10, BOTTOM = 25;

	private int[][] data; // [trajectory][time step] = region id, -1 = unknown
	private int[] regOrder; // region ids, top band first
	private int[] trjOrder; // trajectory indices in lane order
	private Color[] colors;
	private boolean[] selected;

	public TrajectorySpaceTimeViewer() {
		setBackground(Color.white);
		setPreferredSize(new Dimension(680, 300));
	}

	/**
	 * @param data region id of each trajectory (row) at each time step (column)
	 * @param regOrder region ids in the order of the bands, top to bottom
	 * @param trjOrder trajectory (row) indices in the order of the lanes inside each band
	 */
	public void setData(int[][] data, int[] regOrder, int[] trjOrder) {
		this.data = data;
		this.regOrder = regOrder;
		this.trjOrder = trjOrder;
		selected = null;
		repaint();
	}

	/** One colour per trajectory (row of the data). */
	public void setColors(Color[] colors) {
		this.colors = colors;
		repaint();
	}

	public void selectionChanged(SelectionEvent e) {
		int[] sel = e.getSelection();
		if (data == null)
			return;
		if (sel == null || sel.length == 0) {
			selected = null;
		} else {
			selected = new boolean[data.length];
			for (int i = 0; i < sel.length; i++)
				if (sel[i] >= 0 && sel[i] < data.length)
					selected[sel[i]] = true;
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (data == null || data.length == 0 || regOrder == null || regOrder.length == 0)
			return;
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int nTime = data[0].length;
		int nReg = regOrder.length;
		int nTrj = data.length;
		double plotW = getWidth() - LEFT - RIGHT;
		double bandH = (getHeight() - TOP - BOTTOM) / (double) nReg;
		double stepX = nTime > 1 ? plotW / (nTime - 1) : 0;

		// band of each region id
		int maxReg = 0;
		for (int r = 0; r < nReg; r++)
			maxReg = Math.max(maxReg, regOrder[r]);
		int[] band = new int[maxReg + 1];
		Arrays.fill(band, -1);
		for (int r = 0; r < nReg; r++)
			band[regOrder[r]] = r;

		// lane of each trajectory
		int[] lane = new int[nTrj];
		for (int i = 0; i < nTrj; i++)
			lane[i] = i;
		if (trjOrder != null)
			for (int k = 0; k < trjOrder.length; k++)
				lane[trjOrder[k]] = k;

		// bands, region labels and time axis
		g2.setFont(new Font("Verdana", Font.PLAIN, 9));
		for (int r = 0; r < nReg; r++) {
			int y = (int) (TOP + r * bandH);
			g2.setColor(r % 2 == 0 ? new Color(245, 245, 245) : Color.white);
			g2.fillRect(LEFT, y, (int) plotW, (int) Math.ceil(bandH));
			g2.setColor(Color.gray);
			g2.drawLine(LEFT, y, (int) (LEFT + plotW), y);
			g2.setColor(Color.black);
			g2.drawString("reg" + regOrder[r], 5, (int) (y + bandH / 2) + 4);
		}
		int axisY = (int) (TOP + nReg * bandH);
		g2.setColor(Color.gray);
		g2.drawLine(LEFT, axisY, (int) (LEFT + plotW), axisY);
		g2.setColor(Color.black);
		int labelStep = Math.max(1, (int) Math.ceil(30 / Math.max(stepX, 1)));
		for (int t = 0; t < nTime; t += labelStep) {
			int x = (int) (LEFT + t * stepX);
			g2.drawLine(x, axisY, x, axisY + 3);
			g2.drawString(String.valueOf(t), x - 3, axisY + 14);
		}

		// trajectories; selected ones last so they lie on top
		for (int pass = 0; pass < 2; pass++) {
			for (int k = 0; k < nTrj; k++) {
				int i = trjOrder != null && k < trjOrder.length ? trjOrder[k] : k;
				boolean sel = selected != null && selected[i];
				if ((pass == 1) != sel)
					continue;
				Color c = colors != null && i < colors.length && colors[i] != null ? colors[i] : DEFAULT_COLOR;
				if (selected != null && !sel)
					c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 60);
				g2.setColor(c);
				g2.setStroke(new BasicStroke(sel ? 3f : 1.2f));
				double laneY = (lane[i] + 0.5) * bandH / nTrj;
				Path2D.Double path = new Path2D.Double();
				boolean open = false;
				for (int t = 0; t < nTime; t++) {
					int reg = data[i][t];
					if (reg < 0 || reg > maxReg || band[reg] < 0) {
						open = false; // unknown region: break the line
						continue;
					}
					double x = LEFT + t * stepX;
					double y = TOP + band[reg] * bandH + laneY;
					if (open)
						path.lineTo(x, y);
					else
						path.moveTo(x, y);
					open = true;
				}
				g2.draw(path);
			}
		}
	}
}
