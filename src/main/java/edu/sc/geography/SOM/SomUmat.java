package edu.sc.geography.SOM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A self-organising map on a rectangular grid of rows x columns nodes, trained on the input
 * entries, shown as its U-matrix (each node grey by the mean distance of its weight vector to
 * those of its 4 grid neighbours: white near, black far), with controls for the grid size, the
 * epochs and a "Train" button.
 * <p>
 * Training is sequential: for epochs x n steps a random entry pulls its best-matching node and
 * the grid neighbours towards itself, with a learning rate falling linearly from 0.5 to 0 and a
 * Gaussian neighbourhood whose radius falls linearly from half the larger grid side to 0.5. Nodes
 * start as randomly drawn entries; the random seed is fixed, so the same input gives the same map.
 * Missing values (NaN) are left out of distances and updates. Change listeners are told when
 * training ends.
 */
public class SomUmat extends JPanel {

	private static final long serialVersionUID = 1L;

	private double[][] input;
	private double[][][] weights;
	private double[][] umatrix;
	private double umin, umax;
	private int[] bmus;

	private JSpinner rowSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 100, 1));
	private JSpinner colSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 100, 1));
	private JSpinner epochSpinner = new JSpinner(new SpinnerNumberModel(50, 1, 10000, 10));

	public SomUmat() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("SOM"));
		JPanel controls = new JPanel(new GridLayout(4, 2));
		controls.add(new JLabel("Rows"));
		controls.add(rowSpinner);
		controls.add(new JLabel("Columns"));
		controls.add(colSpinner);
		controls.add(new JLabel("Epochs"));
		controls.add(epochSpinner);
		JButton train = new JButton("Train");
		train.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startTraining();
			}
		});
		controls.add(train);
		add(controls, BorderLayout.WEST);
		JPanel view = new JPanel() {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (umatrix == null)
					return;
				int rows = umatrix.length, cols = umatrix[0].length;
				int s = Math.max(1, Math.min(getWidth() / cols, getHeight() / rows));
				for (int r = 0; r < rows; r++)
					for (int c = 0; c < cols; c++) {
						g.setColor(umatrixGray(r, c));
						g.fillRect(c * s, r * s, s, s);
					}
			}
		};
		view.setPreferredSize(new Dimension(100, 100));
		add(view, BorderLayout.CENTER);
	}

	/** the entries to train on, [entry][dimension] */
	public void setInputData(double[][] input) {
		this.input = input;
	}

	public SomUmat getThis() {
		return this;
	}

	/** trains a new map on the input with the sizes set in the panel, then tells the listeners */
	public void startTraining() {
		int rows = ((Number) rowSpinner.getValue()).intValue();
		int cols = ((Number) colSpinner.getValue()).intValue();
		int epochs = ((Number) epochSpinner.getValue()).intValue();
		if (input == null || input.length == 0)
			return;
		int n = input.length, dim = input[0].length;
		Random rand = new Random(1);
		weights = new double[rows][cols][];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				weights[r][c] = input[rand.nextInt(n)].clone();
				for (int k = 0; k < dim; k++)
					if (Double.isNaN(weights[r][c][k]))
						weights[r][c][k] = 0;
			}
		long steps = (long) epochs * n;
		double radius0 = Math.max(rows, cols) / 2.0;
		for (long t = 0; t < steps; t++) {
			double frac = (double) t / steps;
			double alpha = 0.5 * (1 - frac);
			double radius = radius0 + (0.5 - radius0) * frac;
			double[] x = input[rand.nextInt(n)];
			int b = bestMatch(x);
			int br = b / cols, bc = b % cols;
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++) {
					double d2 = (r - br) * (r - br) + (c - bc) * (c - bc);
					double h = alpha * Math.exp(-d2 / (2 * radius * radius));
					if (h < 1e-6)
						continue;
					double[] w = weights[r][c];
					for (int k = 0; k < dim; k++)
						if (!Double.isNaN(x[k]))
							w[k] += h * (x[k] - w[k]);
				}
		}
		bmus = new int[n];
		for (int i = 0; i < n; i++)
			bmus[i] = bestMatch(input[i]);
		umatrix = new double[rows][cols];
		int[][] steps4 = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				int cnt = 0;
				for (int[] s : steps4) {
					int r2 = r + s[0], c2 = c + s[1];
					if (r2 < 0 || c2 < 0 || r2 >= rows || c2 >= cols)
						continue;
					umatrix[r][c] += Math.sqrt(distance2(weights[r][c], weights[r2][c2]));
					cnt++;
				}
				if (cnt > 0)
					umatrix[r][c] /= cnt;
			}
		umin = Double.MAX_VALUE;
		umax = -Double.MAX_VALUE;
		for (double[] row : umatrix)
			for (double v : row) {
				umin = Math.min(umin, v);
				umax = Math.max(umax, v);
			}
		repaint();
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/** number of grid rows of the trained map */
	int getRows() {
		return weights.length;
	}

	int getCols() {
		return weights[0].length;
	}

	/** best-matching node (row * columns + column) of each input entry */
	int[] getBmus() {
		return bmus;
	}

	/** grey of node (r, c) in the U-matrix: white for the smallest value, black for the largest */
	Color umatrixGray(int r, int c) {
		int g = umax > umin ? (int) Math.round(255 * (1 - (umatrix[r][c] - umin) / (umax - umin))) : 255;
		return new Color(g, g, g);
	}

	/** index (row * columns + column) of the node nearest to x */
	private int bestMatch(double[] x) {
		int best = 0;
		double bestD = Double.MAX_VALUE;
		int cols = weights[0].length;
		for (int r = 0; r < weights.length; r++)
			for (int c = 0; c < cols; c++) {
				double d = distance2(x, weights[r][c]);
				if (d < bestD) {
					bestD = d;
					best = r * cols + c;
				}
			}
		return best;
	}

	/** squared Euclidean distance over the dimensions where both have values */
	private static double distance2(double[] a, double[] b) {
		double s = 0;
		for (int k = 0; k < a.length; k++) {
			double d = a[k] - b[k];
			if (!Double.isNaN(d))
				s += d * d;
		}
		return s;
	}
}
