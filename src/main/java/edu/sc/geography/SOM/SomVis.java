package edu.sc.geography.SOM;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.HD.BasicCell;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.util.ColorSetting;
import edu.sc.geography.vis.hd.HDClusterViewer_New;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a trained SOM: each node as a square grey by its U-matrix value, with a disc whose area
 * grows with the number of instances the node holds, in the node's colour. Colours blend four
 * corner colours over the grid, so that neighbouring nodes look alike. The nodes holding
 * instances become cells (getDenseSOMCellsAsBasicCells, ids row * columns + column) carrying
 * those instances. Clicking a node selects its instances (Ctrl or Shift adds or removes them)
 * and tells the selection listeners; nodes holding selected instances are outlined.
 */
public class SomVis extends JPanel implements SelectionListener {

	private static final long serialVersionUID = 1L;
	private static final Color[] CORNERS = { new Color(215, 48, 39), new Color(254, 224, 139), new Color(69, 117, 180),
			new Color(26, 152, 80) };

	private SomUmat som;
	private String[] attNames;
	private BasicInstance[] dataCells;
	private int[] counts;
	private boolean[] selected = new boolean[0];
	private JPanel viewer;

	public SomVis() {
		super(new BorderLayout());
		viewer = new JPanel() {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				paintSom((Graphics2D) g);
			}
		};
		viewer.setBackground(ColorSetting.background);
		viewer.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				nodeClicked(e.getX(), e.getY(), e.isControlDown() || e.isShiftDown());
			}
		});
		add(viewer, BorderLayout.CENTER);
	}

	/** names of the attributes the SOM was trained on */
	public void setAttNames(String[] attNames) {
		this.attNames = attNames;
	}

	public String[] getAttNames() {
		return attNames;
	}

	/** the instances, in the order of the SOM's input entries */
	public void setDataCells(BasicInstance[] dataCells) {
		this.dataCells = dataCells;
	}

	/** shows the trained map and tells the change listeners */
	public void setSomUmat(SomUmat som) {
		this.som = som;
		counts = new int[som.getRows() * som.getCols()];
		for (int b : som.getBmus())
			counts[b]++;
		selected = new boolean[som.getBmus().length];
		viewer.repaint();
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}

	public JPanel getSomViewer() {
		return viewer;
	}

	/** the nodes holding instances, in grid order, each with its colour and instances */
	public BasicCell[] getDenseSOMCellsAsBasicCells() {
		if (som == null)
			return null;
		int[] bmus = som.getBmus();
		ArrayList<BasicCell> cells = new ArrayList<BasicCell>();
		for (int node = 0; node < counts.length; node++) {
			if (counts[node] == 0)
				continue;
			BasicInstance[] inst = new BasicInstance[counts[node]];
			int k = 0;
			for (int i = 0; i < bmus.length; i++)
				if (bmus[i] == node)
					inst[k++] = dataCells[i];
			cells.add(new HDClusterViewer_New.DataCell(node, nodeColor(node), inst));
		}
		return cells.toArray(new BasicCell[cells.size()]);
	}

	/** asks for a file and writes, per instance, its node and the node's row and column as CSV */
	public void saveToFile() {
		JFileChooser chooser = new JFileChooser();
		if (som == null || chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File f = chooser.getSelectedFile();
		try (PrintWriter out = new PrintWriter(f)) {
			out.println("instance,node,row,col");
			int[] bmus = som.getBmus();
			for (int i = 0; i < bmus.length; i++)
				out.println(i + "," + bmus[i] + "," + bmus[i] / som.getCols() + "," + bmus[i] % som.getCols());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Cannot write " + f + ": " + ex.getMessage());
		}
	}

	public void selectionChanged(SelectionEvent e) {
		Arrays.fill(selected, false);
		for (int id : e.getSelection())
			if (id < selected.length)
				selected[id] = true;
		viewer.repaint();
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void addSelectionListener(SelectionListener l) {
		listenerList.add(SelectionListener.class, l);
	}

	public void removeSelectionListener(SelectionListener l) {
		listenerList.remove(SelectionListener.class, l);
	}

	/** colour of a node: the corner colours blended by its place in the grid */
	private Color nodeColor(int node) {
		int rows = som.getRows(), cols = som.getCols();
		double u = cols > 1 ? (node % cols) / (double) (cols - 1) : 0;
		double v = rows > 1 ? (node / cols) / (double) (rows - 1) : 0;
		double[] w = { (1 - u) * (1 - v), u * (1 - v), (1 - u) * v, u * v };
		double r = 0, g = 0, b = 0;
		for (int k = 0; k < 4; k++) {
			r += w[k] * CORNERS[k].getRed();
			g += w[k] * CORNERS[k].getGreen();
			b += w[k] * CORNERS[k].getBlue();
		}
		return new Color((int) Math.round(r), (int) Math.round(g), (int) Math.round(b));
	}

	private int cellSize() {
		return Math.max(1, Math.min(viewer.getWidth() / som.getCols(), viewer.getHeight() / som.getRows()));
	}

	private void nodeClicked(int x, int y, boolean keep) {
		if (som == null)
			return;
		int s = cellSize(), c = x / s, r = y / s;
		if (c >= som.getCols() || r >= som.getRows())
			return;
		int node = r * som.getCols() + c;
		int[] bmus = som.getBmus();
		boolean nodeSelected = false;
		for (int i = 0; i < bmus.length; i++)
			nodeSelected |= bmus[i] == node && selected[i];
		if (!keep)
			Arrays.fill(selected, false);
		for (int i = 0; i < bmus.length; i++)
			if (bmus[i] == node)
				selected[i] = !(keep && nodeSelected);
		ArrayList<Integer> sel = new ArrayList<Integer>();
		for (int i = 0; i < selected.length; i++)
			if (selected[i])
				sel.add(i);
		viewer.repaint();
		SelectionEvent e = new SelectionEvent(this, sel.stream().mapToInt(Integer::intValue).toArray());
		for (SelectionListener l : listenerList.getListeners(SelectionListener.class))
			l.selectionChanged(e);
	}

	private void paintSom(Graphics2D g) {
		if (som == null)
			return;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int rows = som.getRows(), cols = som.getCols(), s = cellSize();
		int maxCount = Arrays.stream(counts).max().getAsInt();
		boolean[] nodeSelected = new boolean[counts.length];
		int[] bmus = som.getBmus();
		for (int i = 0; i < bmus.length; i++)
			nodeSelected[bmus[i]] |= selected[i];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				int node = r * cols + c;
				g.setColor(som.umatrixGray(r, c));
				g.fillRect(c * s, r * s, s, s);
				if (counts[node] > 0) {
					int d = (int) Math.round(0.9 * s * Math.sqrt(counts[node] / (double) maxCount));
					d = Math.max(d, 3);
					g.setColor(nodeColor(node));
					g.fillOval(c * s + (s - d) / 2, r * s + (s - d) / 2, d, d);
				}
				if (nodeSelected[node]) {
					g.setColor(Color.black);
					g.setStroke(new BasicStroke(2f));
					g.drawRect(c * s + 1, r * s + 1, s - 2, s - 2);
				}
			}
	}
}
