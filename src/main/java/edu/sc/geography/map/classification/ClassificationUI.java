package edu.sc.geography.map.classification;

import edu.sc.geography.data.HD.BasicCell;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.map.Legend;
import edu.sc.geography.vis.hd.HDClusterViewer_New;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Classifies one attribute of a set of data instances into coloured classes: a colour scheme
 * (tune) and a number of classes to pick, the classes with their breaks drawn as a legend. Each
 * new classification is told to the ChangeListeners; getClassCells gives the classes as cells
 * (class colour and the indices of the instances in the class).
 */
public class ClassificationUI extends JPanel {

	private static final long serialVersionUID = 1L;

	/** colour schemes */
	public static final int GREEN = 0, RED = 1, REDBLUE = 2, BLUE = 3;
	private static final String[] TUNES = { "Green", "Red", "Red-blue", "Blue" };
	private static final Color[][] ANCHORS = {
			{ new Color(247, 252, 245), new Color(116, 196, 118), new Color(0, 68, 27) },
			{ new Color(254, 229, 217), new Color(251, 106, 74), new Color(103, 0, 13) },
			{ new Color(33, 102, 172), new Color(247, 247, 247), new Color(178, 24, 43) },
			{ new Color(239, 243, 255), new Color(107, 174, 214), new Color(8, 48, 107) } };

	private int tune = GREEN;
	private int method = 22222;
	private double[] values;
	private BasicInstance[] instances;
	private double[] breaks;
	private boolean showStats;
	private double[] stats;
	private boolean updating = false;
	private JComboBox<String> tuneBox = new JComboBox<String>(TUNES);
	private JSpinner classSpinner = new JSpinner(new SpinnerNumberModel(5, 2, 12, 1));
	private JPanel legend = new JPanel() {
		private static final long serialVersionUID = 1L;

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			paintLegend(g);
		}
	};

	public ClassificationUI() {
		super(new BorderLayout());
		JPanel choice = new JPanel();
		choice.add(tuneBox);
		choice.add(classSpinner);
		add(choice, BorderLayout.NORTH);
		legend.setPreferredSize(new Dimension(200, 200));
		add(legend, BorderLayout.CENTER);
		tuneBox.addActionListener(e -> {
			if (!updating) {
				tune = tuneBox.getSelectedIndex();
				changed();
			}
		});
		classSpinner.addChangeListener(e -> {
			if (!updating && values != null) {
				breaks = ClassificationUtil.getBreaks(values, method, (Integer) classSpinner.getValue());
				changed();
			}
		});
	}

	public void setTune(int tune) {
		this.tune = tune;
		updating = true;
		tuneBox.setSelectedIndex(tune);
		updating = false;
	}

	/** the method code of ClassificationUtil (11111 natural breaks, 22222 quantile ...) */
	public void setClassificationMethod(int method) {
		this.method = method;
	}

	public void setData(BasicInstance[] cells, int element, int numClasses) {
		setData(cells, element, numClasses, false, null);
	}

	/**
	 * Classifies element `element` of the instances into numClasses classes.
	 *
	 * @param showStats whether the legend shows stats
	 * @param stats min, max, mean and standard deviation of the values
	 */
	public void setData(BasicInstance[] cells, int element, int numClasses, boolean showStats, double[] stats) {
		read(cells, element, showStats, stats);
		breaks = ClassificationUtil.getBreaks(values, method, numClasses);
		changed();
	}

	/** Classifies by the given breaks (the upper bounds of the classes, in the units of the values). */
	public void setDataAndArbitraryBreaksOnOriginal(BasicInstance[] cells, int element, boolean showStats,
			double[] stats, double[] breaks) {
		read(cells, element, showStats, stats);
		this.breaks = breaks.clone();
		changed();
	}

	private void read(BasicInstance[] cells, int element, boolean showStats, double[] stats) {
		values = new double[cells.length];
		instances = cells;
		for (int i = 0; i < cells.length; i++)
			values[i] = cells[i].getElement(element);
		this.showStats = showStats;
		this.stats = stats;
	}

	public double[] getOriginalBreaks() {
		return breaks;
	}

	private Color[] colors() {
		return Legend.getColors(ANCHORS[tune], breaks.length);
	}

	/** One cell per class: its colour and its instances (so that a PCP can draw them). */
	public BasicCell[] getClassCells() {
		if (breaks == null)
			return new BasicCell[0];
		Color[] colors = colors();
		BasicInstance[][] members = new BasicInstance[breaks.length][values.length];
		int[] count = new int[breaks.length];
		for (int i = 0; i < values.length; i++) {
			int c = ClassificationUtil.classOf(values[i], breaks);
			members[c][count[c]++] = instances[i];
		}
		BasicCell[] cells = new BasicCell[breaks.length];
		for (int c = 0; c < cells.length; c++)
			cells[c] = new HDClusterViewer_New.DataCell(c, colors[c], Arrays.copyOf(members[c], count[c]));
		return cells;
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	private void changed() {
		if (breaks == null)
			return;
		updating = true;
		classSpinner.setValue(Math.max(2, Math.min(12, breaks.length)));
		updating = false;
		legend.repaint();
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}

	/** A box of each class colour with the upper bound of the class; then the stats. */
	private void paintLegend(Graphics g) {
		if (breaks == null)
			return;
		Color[] colors = colors();
		int y = 5;
		for (int c = 0; c < breaks.length; c++, y += 18) {
			g.setColor(colors[c]);
			g.fillRect(5, y, 24, 14);
			g.setColor(Color.black);
			g.drawRect(5, y, 24, 14);
			g.drawString(breaks[c] == Double.MAX_VALUE ? "max" : "<= " + (float) breaks[c], 35, y + 12);
		}
		if (showStats && stats != null)
			g.drawString("min " + (float) stats[0] + "  max " + (float) stats[1] + "  mean " + (float) stats[2]
					+ "  sd " + (float) stats[3], 5, y + 12);
	}
}
