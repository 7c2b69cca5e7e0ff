package edu.sc.geography.vis.hd;

import edu.psu.geovista.ui.event.ColorArrayEvent;
import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.HD.BasicCell;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.util.ColorSetting;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;

/**
 * Parallel coordinates of the instances of a set of cells (clusters, SOM nodes or classes): one
 * vertical axis per attribute, scaled from the smallest to the largest value, one line per
 * instance in its cell's colour. Setting the cells sends the colour of every instance (by its
 * index; instances in no cell get the disabled colour) to the colour-array listeners. Dragging
 * along an axis selects the instances whose value lies in the dragged range and tells the
 * selection listeners; a click off the axes clears the selection. Selections and colours from
 * other views are shown too. Only cells that carry their instances (DataCell) give lines.
 */
public class HDClusterViewer_New extends JPanel implements SelectionListener, ColorArrayListener {

	private static final long serialVersionUID = 1L;
	private static final int MARGIN = 30;

	/** a cell that carries the instances it holds, so their values can be drawn */
	public static class DataCell extends BasicCell {

		private BasicInstance[] instances;

		public DataCell(int id, Color color, BasicInstance[] instances) {
			super(id);
			this.color = color;
			this.instances = instances;
			int[] idx = new int[instances.length];
			for (int i = 0; i < idx.length; i++)
				idx[i] = instances[i].getId();
			setInstanceIndice(idx);
		}

		public BasicInstance[] getInstances() {
			return instances;
		}
	}

	private String[] attNames = new String[0];
	private BasicCell[] cells = new BasicCell[0];
	private Color[] colors = new Color[0];
	private boolean[] selected = new boolean[0];
	private boolean anySelected = false;
	private double[] min = new double[0], max = new double[0];
	private int dragAxis = -1, dragY0, dragY1;

	public HDClusterViewer_New() {
		setBackground(ColorSetting.background);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				dragAxis = axisAt(e.getX());
				dragY0 = dragY1 = e.getY();
			}

			public void mouseDragged(MouseEvent e) {
				dragY1 = e.getY();
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				if (dragAxis >= 0 && dragY0 != dragY1)
					brush(dragAxis, valueAt(dragAxis, Math.max(dragY0, dragY1)),
							valueAt(dragAxis, Math.min(dragY0, dragY1)));
				else if (dragAxis < 0)
					brush(-1, 0, 0);
				dragAxis = -1;
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void setAttributeNames(String[] names) {
		if (names.length != attNames.length)
			cells = new BasicCell[0]; // the old cells have other attributes; new ones follow
		attNames = names;
		findRanges();
		repaint();
	}

	/** shows the cells' instances and sends their colours on */
	public void setCells(BasicCell[] cells) {
		this.cells = cells;
		int n = 0;
		for (BasicCell c : cells)
			for (int id : c.getInstanceIndice())
				n = Math.max(n, id + 1);
		colors = new Color[n];
		Arrays.fill(colors, ColorSetting.disabled);
		for (BasicCell c : cells)
			for (int id : c.getInstanceIndice())
				colors[id] = c.color;
		selected = new boolean[n];
		anySelected = false;
		findRanges();
		repaint();
		ColorArrayEvent e = new ColorArrayEvent(this, colors.clone());
		for (ColorArrayListener l : listenerList.getListeners(ColorArrayListener.class))
			l.colorArrayChanged(e);
	}

	/** smallest and largest value of each attribute over the instances of the cells, NaN (missing) left out */
	private void findRanges() {
		int d = attNames.length;
		min = new double[d];
		max = new double[d];
		Arrays.fill(min, Double.POSITIVE_INFINITY);
		Arrays.fill(max, Double.NEGATIVE_INFINITY);
		for (BasicCell c : cells)
			if (c instanceof DataCell)
				for (BasicInstance inst : ((DataCell) c).getInstances())
					for (int k = 0; k < d; k++) {
						if (inst.getElement(k) < min[k])
							min[k] = inst.getElement(k);
						if (inst.getElement(k) > max[k])
							max[k] = inst.getElement(k);
					}
	}

	public void selectionChanged(SelectionEvent e) {
		Arrays.fill(selected, false);
		anySelected = false;
		for (int id : e.getSelection())
			if (id < selected.length) {
				selected[id] = true;
				anySelected = true;
			}
		repaint();
	}

	public void colorArrayChanged(ColorArrayEvent e) {
		Color[] c = e.getColors();
		for (int i = 0; i < colors.length && i < c.length; i++)
			colors[i] = c[i];
		repaint();
	}

	public void addSelectionListener(SelectionListener l) {
		listenerList.add(SelectionListener.class, l);
	}

	public void removeSelectionListener(SelectionListener l) {
		listenerList.remove(SelectionListener.class, l);
	}

	public void addColorArrayListener(ColorArrayListener l) {
		listenerList.add(ColorArrayListener.class, l);
	}

	public void removeColorArrayListener(ColorArrayListener l) {
		listenerList.remove(ColorArrayListener.class, l);
	}

	/** selects the instances whose value on axis k lies in [lo, hi] (none for k = -1) and tells the listeners */
	private void brush(int k, double lo, double hi) {
		Arrays.fill(selected, false);
		ArrayList<Integer> sel = new ArrayList<Integer>();
		if (k >= 0)
			for (BasicCell c : cells)
				if (c instanceof DataCell)
					for (BasicInstance inst : ((DataCell) c).getInstances()) {
						double v = inst.getElement(k);
						if (v >= lo && v <= hi) {
							selected[inst.getId()] = true;
							sel.add(inst.getId());
						}
					}
		anySelected = !sel.isEmpty();
		SelectionEvent e = new SelectionEvent(this, sel.stream().mapToInt(Integer::intValue).toArray());
		for (SelectionListener l : listenerList.getListeners(SelectionListener.class))
			l.selectionChanged(e);
	}

	private int axisX(int k) {
		int d = attNames.length;
		return d == 1 ? getWidth() / 2 : MARGIN + k * (getWidth() - 2 * MARGIN) / (d - 1);
	}

	/** the axis within 6 pixels of x, or -1 */
	private int axisAt(int x) {
		for (int k = 0; k < attNames.length; k++)
			if (Math.abs(axisX(k) - x) <= 6)
				return k;
		return -1;
	}

	private int axisY(int k, double v) {
		double share = max[k] > min[k] ? (v - min[k]) / (max[k] - min[k]) : 0.5;
		return getHeight() - MARGIN - (int) Math.round(share * (getHeight() - 2 * MARGIN));
	}

	private double valueAt(int k, int y) {
		return min[k] + (getHeight() - MARGIN - y) * (max[k] - min[k]) / (getHeight() - 2 * MARGIN);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int d = attNames.length;
		// unselected lines first, so that selected ones lie on top
		for (int pass = 0; pass < 2; pass++)
			for (BasicCell c : cells)
				if (c instanceof DataCell)
					for (BasicInstance inst : ((DataCell) c).getInstances()) {
						boolean sel = selected[inst.getId()];
						if (sel != (pass == 1))
							continue;
						g2.setColor(anySelected && !sel ? ColorSetting.disabled : colors[inst.getId()]);
						g2.setStroke(new BasicStroke(sel ? 2f : 1f));
						for (int k = 1; k < d; k++)
							g2.drawLine(axisX(k - 1), axisY(k - 1, inst.getElement(k - 1)), axisX(k),
									axisY(k, inst.getElement(k)));
					}
		g2.setStroke(new BasicStroke(1f));
		for (int k = 0; k < d; k++) {
			int x = axisX(k);
			g2.setColor(ColorSetting.labelcolor);
			g2.drawLine(x, MARGIN, x, getHeight() - MARGIN);
			g2.drawString(attNames[k], x - g2.getFontMetrics().stringWidth(attNames[k]) / 2, MARGIN - 12);
			if (max[k] >= min[k]) {
				// value labels right of the axes, left of the last one
				String hi = String.valueOf((float) max[k]), lo = String.valueOf((float) min[k]);
				int right = k == d - 1 && d > 1 ? -3 - g2.getFontMetrics().stringWidth(hi) : 3;
				g2.drawString(hi, x + right, MARGIN + 10);
				right = k == d - 1 && d > 1 ? -3 - g2.getFontMetrics().stringWidth(lo) : 3;
				g2.drawString(lo, x + right, getHeight() - MARGIN);
			}
		}
		if (dragAxis >= 0) {
			g2.setColor(Color.black);
			g2.drawRect(axisX(dragAxis) - 5, Math.min(dragY0, dragY1), 10, Math.abs(dragY1 - dragY0));
		}
	}
}
