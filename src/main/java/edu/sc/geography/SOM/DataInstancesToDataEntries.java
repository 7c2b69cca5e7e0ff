package edu.sc.geography.SOM;

import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.HD.BasicInstance;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Turns the instances of a data set into entries for the selected dimensions, shown as a panel
 * with one row per selected dimension: its normaliser and its weight.
 * <p>
 * Normaliser k of a dimension: 0 keeps the value, k &gt; 0 divides it by attribute k - 1 of the
 * same instance (e.g. population by area gives density). The normalised value times the weight
 * is the unstandardised value. The entries (for the SOM) scale each normalised dimension to
 * [0, 1] over the instances (min to max; a constant one becomes 0) and multiply it by the weight.
 * With aggregation enabled and ticked, the selected dimensions are summed into one.
 * <p>
 * "Apply" (or weightsSet) computes the entries and tells the change listeners.
 */
public class DataInstancesToDataEntries extends JPanel {

	private static final long serialVersionUID = 1L;

	/** names of all attributes of the data set */
	public String[] allOrigAttNames;

	private DataSetByInstances data;
	private int[] allNor;
	private float[] allWt;
	private int[] presetNor;
	private float[] presetWt;
	private int[] selDims;

	private double[][] entries;
	private double[][] unstandardized;
	private String[] attNames;

	private boolean aggregateEnabled = false;
	private JCheckBox aggregateBox = new JCheckBox("Aggregate");
	private JPanel rowsPanel = new JPanel();
	private int[] rowDims = new int[0];
	private JComboBox[] norBoxes = new JComboBox[0];
	private JSpinner[] wtSpinners = new JSpinner[0];

	public DataInstancesToDataEntries() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Normalisers and weights"));
		add(new JScrollPane(rowsPanel), BorderLayout.CENTER);
		// one row, so that Apply stays in sight in a narrow panel
		JPanel south = new JPanel(new BorderLayout());
		aggregateBox.setVisible(false);
		south.add(aggregateBox, BorderLayout.WEST);
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				weightsSet();
			}
		});
		south.add(apply, BorderLayout.EAST);
		add(south, BorderLayout.SOUTH);
	}

	/**
	 * Takes a new data set. Normalisers and weights preset for as many attributes are used, else
	 * all are 0 and 1. No dimension is selected afterwards.
	 */
	public void setDataInstances(DataSetByInstances data) {
		this.data = data;
		allOrigAttNames = data.getAttNames();
		int n = allOrigAttNames.length;
		if (presetNor != null && presetNor.length == n && presetWt != null && presetWt.length == n) {
			allNor = presetNor.clone();
			allWt = presetWt.clone();
		} else {
			allNor = new int[n];
			allWt = new float[n];
			Arrays.fill(allWt, 1f);
		}
		selDims = null;
		entries = null;
		unstandardized = null;
		attNames = null;
		buildRows();
	}

	/** keeps normalisers and weights for the next data set; applies them now if they fit the current one */
	public void presetNrmlzerAndWts(int[] nor, float[] wt) {
		presetNor = nor == null ? null : nor.clone();
		presetWt = wt == null ? null : wt.clone();
		if (data != null && nor != null && wt != null && nor.length == allNor.length && wt.length == allWt.length) {
			allNor = presetNor.clone();
			allWt = presetWt.clone();
			compute();
			buildRows();
		}
	}

	/** selects the dimensions (attribute indices; {v, v} is v alone) and computes their entries */
	public void setSelectedDimensions(int[] dims) {
		selDims = dims.clone();
		compute();
		buildRows();
	}

	public int[] getSelectedDimensions() {
		return selDims;
	}

	/**
	 * Sets the normalisers from those of an earlier data set, matching attributes by name:
	 * norVarIdx[k] is the normaliser of the attribute named varNames[k] there.
	 */
	public void setNormalizer(int[] norVarIdx, String[] varNames) {
		for (int i = 0; i < allOrigAttNames.length; i++) {
			int k = Arrays.asList(varNames).indexOf(allOrigAttNames[i]);
			allNor[i] = 0;
			if (k >= 0 && norVarIdx[k] > 0)
				allNor[i] = Arrays.asList(allOrigAttNames).indexOf(varNames[norVarIdx[k] - 1]) + 1;
		}
		compute();
		buildRows();
	}

	/** takes the normalisers and weights shown in the panel, computes the entries and tells the listeners */
	public void weightsSet() {
		for (int r = 0; r < rowDims.length; r++) {
			allNor[rowDims[r]] = norBoxes[r].getSelectedIndex();
			allWt[rowDims[r]] = ((Number) wtSpinners[r].getValue()).floatValue();
		}
		compute();
		fireStateChanged();
	}

	/** sets normalisers and weights of all attributes and the selected dimensions, computes and tells the listeners */
	public void weightsSet(int[] nor, float[] wt, int[] dims) {
		allNor = nor.clone();
		allWt = wt.clone();
		selDims = dims.clone();
		compute();
		buildRows();
		fireStateChanged();
	}

	public int[] getAllNorVarIdx() {
		return allNor;
	}

	public float[] getAllWt() {
		return allWt;
	}

	/** lets the user sum the selected dimensions into one */
	public void enableAggregate(boolean b) {
		aggregateEnabled = b;
		aggregateBox.setVisible(b);
		if (!b)
			aggregateBox.setSelected(false);
	}

	/** true when the entries have a single dimension (one selected, the same twice, or aggregated) */
	public boolean getUnivariate() {
		return selDims != null && (selDims.length == 1 || (selDims.length == 2 && selDims[0] == selDims[1])
				|| aggregated());
	}

	/** names of the entry dimensions (null before dimensions are selected) */
	public String[] getAttNames() {
		return attNames;
	}

	/** the entries, [instance][dimension], scaled and weighted */
	public double[][] getMtEntries() {
		return entries;
	}

	/** the unstandardised values, [instance][dimension] */
	public float[][] getValues_unstandardized() {
		if (unstandardized == null)
			return null;
		float[][] v = new float[unstandardized.length][];
		for (int i = 0; i < v.length; i++) {
			v[i] = new float[unstandardized[i].length];
			for (int k = 0; k < v[i].length; k++)
				v[i][k] = (float) unstandardized[i][k];
		}
		return v;
	}

	/** one instance per data instance (id = its position) holding its unstandardised values */
	public BasicInstance[] getDataCells() {
		if (unstandardized == null)
			return null;
		BasicInstance[] cells = new BasicInstance[unstandardized.length];
		for (int i = 0; i < cells.length; i++)
			cells[i] = new BasicInstance(i, unstandardized[i].clone());
		return cells;
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	private void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
			l.stateChanged(e);
	}

	private boolean aggregated() {
		return aggregateEnabled && aggregateBox.isSelected();
	}

	private void compute() {
		if (data == null || selDims == null)
			return;
		// {v, v} is v alone: each attribute counts once
		int[] selDims = Arrays.stream(this.selDims).distinct().toArray();
		int n = data.getInstSize(), d = selDims.length;
		double[][] norm = new double[n][d];
		double[] min = new double[d], max = new double[d];
		Arrays.fill(min, Double.POSITIVE_INFINITY);
		Arrays.fill(max, Double.NEGATIVE_INFINITY);
		for (int i = 0; i < n; i++) {
			InstanceData inst = data.getInstance(i);
			for (int k = 0; k < d; k++) {
				int nor = allNor[selDims[k]];
				double v = inst.getOriginalElementValue(selDims[k]);
				norm[i][k] = nor > 0 ? v / inst.getOriginalElementValue(nor - 1) : v;
				if (norm[i][k] < min[k])
					min[k] = norm[i][k];
				if (norm[i][k] > max[k])
					max[k] = norm[i][k];
			}
		}
		boolean agg = aggregated();
		entries = new double[n][agg ? 1 : d];
		unstandardized = new double[n][agg ? 1 : d];
		for (int i = 0; i < n; i++)
			for (int k = 0; k < d; k++) {
				float w = allWt[selDims[k]];
				double s = max[k] > min[k] ? (norm[i][k] - min[k]) / (max[k] - min[k]) : 0;
				entries[i][agg ? 0 : k] += s * w;
				unstandardized[i][agg ? 0 : k] += norm[i][k] * w;
			}
		String[] names = new String[d];
		for (int k = 0; k < d; k++)
			names[k] = allOrigAttNames[selDims[k]];
		attNames = agg ? new String[] { String.join("+", names) } : names;
	}

	/** one row (name, normaliser, weight) per distinct selected dimension */
	private void buildRows() {
		rowsPanel.removeAll();
		rowDims = selDims == null ? new int[0] : Arrays.stream(selDims).distinct().toArray();
		norBoxes = new JComboBox[rowDims.length];
		wtSpinners = new JSpinner[rowDims.length];
		String[] norNames = new String[allOrigAttNames.length + 1];
		norNames[0] = "none";
		for (int i = 0; i < allOrigAttNames.length; i++)
			norNames[i + 1] = "/ " + allOrigAttNames[i];
		rowsPanel.setLayout(new GridLayout(rowDims.length, 3));
		for (int r = 0; r < rowDims.length; r++) {
			norBoxes[r] = new JComboBox(norNames);
			norBoxes[r].setSelectedIndex(allNor[rowDims[r]]);
			wtSpinners[r] = new JSpinner(new SpinnerNumberModel(allWt[rowDims[r]], 0.0, 100.0, 0.1));
			rowsPanel.add(new JLabel(allOrigAttNames[rowDims[r]]));
			rowsPanel.add(norBoxes[r]);
			rowsPanel.add(wtSpinners[r]);
		}
		rowsPanel.revalidate();
		rowsPanel.repaint();
	}
}
