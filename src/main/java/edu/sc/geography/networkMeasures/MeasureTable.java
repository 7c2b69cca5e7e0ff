/*
 * Builds a Swing panel that shows one layer of the caller's data in a table: flows between origin
 * and destination units, or per-unit or per-region attributes. A second table beside it holds
 * whatever rows the user selects. After construction, setDataValues must run to fill the parallel
 * arrays colNames, fullDataObj, dataValues and numeric, and then createTable lays out the full
 * table above a Min/Max/Sum/Mean/Std.D table. Selections arrive from the Submit button or from
 * other views through selectionChanged, which marks the matching rows, records the previous event
 * for the Back button and calls showSelection to rebuild the right-hand side. Color arrays recolor
 * rows by ID.
 */
package edu.sc.geography.networkMeasures;

import edu.psu.geovista.ui.event.ColorArrayEvent;
import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.IndicationEvent;
import edu.psu.geovista.ui.event.IndicationListener;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
import edu.sc.geography.somregion.RegionExplorer_MV;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.Stack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Listens for selection, indication and color-array events, and passes its own selections on to
 * registered listeners through fireSelectionChanged.
 */
public class MeasureTable extends JPanel implements SelectionListener,
		IndicationListener, ColorArrayListener {
	private DecimalFormat df = new DecimalFormat("0.##");
	private RegionExplorer_MV re;
	/**
	 * History of earlier SelectionEvents; selectionChanged pushes the previous current event here
	 * and the Back button pops it.
	 */
	private Stack selectionHistory = new Stack();
	/**
	 * The selection currently shown; it is pushed onto selectionHistory when the next new
	 * selection replaces it, so the first selection leaves nothing to go back to.
	 */
	private SelectionEvent lastSelectionEvent;
	/**
	 * Cleared by the Back button while it replays a popped event, so replaying does not push that
	 * event back onto the history.
	 */
	private boolean isNewSelection = true;
	private TestNodeMeasuresMapping_MV callerMV;
	JComboBox dataSelectionCombo;
	JComboBox selectionModeCombo;
	JScrollPane fullTableScrollPane;
	JScrollPane statTableScrollPane;
	JScrollPane subTableScrollPane;
	JScrollPane subStatTableScrollPane;
	JPanel fullTablePane = new JPanel();
	JPanel subTablePane = new JPanel();
	JPanel statLabelPane = new JPanel();
	JPanel subStatLabelPane = new JPanel();
	JPanel fullStatP = new JPanel();
	JPanel subStatP = new JPanel();
	JPanel leftPanel = new JPanel();
	JPanel rightPanel = new JPanel();
	JTable fullDataTable = new JTable();
	JTable subDataTable = new JTable();
	JTable fullStatT = new JTable();
	JTable subStatT = new JTable();
	JTable queryTable = new JTable();
	JLabel subDataLabel;
	JButton selectButton;
	JButton backButton;

	/**
	 * Which layer this table shows; it is compared with the caller's layer constants and also
	 * indexes tableTypes, so it must be 0, 1 or 2.
	 */
	int tableIdx = -1;
	int selModeIdx = 0;
	/**
	 * selModeIdx picks one of these Swing list selection modes; with the default 0 the user may
	 * select several separate row ranges.
	 */
	int[] selModeValue = new int[] { DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
			DefaultListSelectionModel.SINGLE_INTERVAL_SELECTION,
			DefaultListSelectionModel.SINGLE_SELECTION };
	/**
	 * The Core arrays hold the layer's own columns as built by setDataValues; the unsuffixed
	 * arrays are what the tables show, either the same arrays or wider copies with weighted
	 * variables appended.
	 */
	float[][] dataValuesCore = null;
	float[][] dataValues = null;
	String[] tableTypes = new String[] { "flows", "units", "regions" };
	String[] colNamesCore = null;
	String[] colNames = null;
	String[] statColNames;
	Object[][] fullDataObjCore = null;
	Object[][] fullDataObj = null;
	Object[][] subDataObj = null;
	Object[][] fullStatObj = null;
	Object[][] subStatObj = null;
	/**
	 * Row labels for both statistics tables, in the order of the static row indices below.
	 */
	String[] statNames = new String[] { "Min", "Max", "Sum", "Mean", "Std.D" };

	/**
	 * Row indices into fullStatObj and subStatObj; they must stay in step with statNames.
	 */
	static int min = 0;
	static int max = 1;
	static int sum = 2;
	static int mean = 3;
	static int stdv = 4;

	/**
	 * A false entry marks an identifier column whose statistics are shown as N/A.
	 */
	boolean[] numericCore = null;
	boolean[] numeric = null;
	/**
	 * Set by the first showSelection so that a later setDataValues rebuild also rebuilds the
	 * selection side.
	 */
	boolean selShowed = false;

	/**
	 * Copy-on-write listener lists: add and remove replace the Vector, so a fire loop keeps
	 * iterating the snapshot it read.
	 */
	private transient Vector selectionListeners;
	private transient Vector indicationListeners;

	/**
	 * The panel stays empty until setDataValues is called.
	 */
	public MeasureTable(TestNodeMeasuresMapping_MV caller, int layer) {
		callerMV = caller;
		tableIdx = layer;
		initGui();
	}

	/**
	 * Creates only the two buttons; createTable places them above the full table each time it
	 * rebuilds.
	 */
	protected void initGui() {
		selectButton = new JButton("Submit selection");
		selectButton.setForeground(new Color(0, 104, 55));
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selected rows are view indices, which change under sorting, so each is turned
				// into the row's ID from column 0 instead.
				int[] selRows = fullDataTable.getSelectedRows();
				int[] selection = new int[selRows.length];
				for (int i = 0; i < selRows.length; i++) {
					Object idx = fullDataTable.getValueAt(selRows[i], 0);
					selection[i] = ((Integer) idx).intValue();
				}
				// Updating this table first pushes the prior selection onto the history before
				// other views are notified.
				selectionChanged(new SelectionEvent(this, selection));
				fireSelectionChanged(new SelectionEvent(this, selection));
				showSelection();
			}
		});
		backButton = new JButton("Back");
		backButton.setForeground(new Color(0, 104, 55));
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selectionHistory.hasMoreObjects()) {
					SelectionEvent se = (SelectionEvent) selectionHistory
							.popOut();
					fireSelectionChanged(se);
					// A replayed selection must not be pushed back, or Back would keep returning
					// to the same two selections.
					isNewSelection = false;
					selectionChanged(se);
					showSelection();
					isNewSelection = true;
					// Keep the restored event as the current one so the next new selection pushes
					// it back onto the history.
					lastSelectionEvent = se;
				} else {
					JOptionPane.showMessageDialog(callerMV,
							"No more selection history");
				}
			}
		});
	}

	/**
	 * Rebuilds all table data for tableIdx from the caller and then redraws; call it after
	 * construction and whenever the caller's data change.
	 */
	public void setDataValues() {
		if (tableIdx == TestNodeMeasuresMapping_MV.FLOWLAYER) {
			float[][] flwMatrix = callerMV.flowMapControl.flowMap
					.getRegionFlowMatrix();
			int[][] flowIDs = callerMV.flowMapControl.getOrgDestPair();
			// With no flows the arrays are cleared and nothing is redrawn, so the panel keeps
			// whatever it showed last.
			if (flwMatrix == null || flwMatrix.length == 0 || flowIDs == null) {
				fullDataObjCore = null;
				colNamesCore = null;
				return;
			}

			float[][] measureMatrix = null;
			DataSetByInstances dataInstances = null;
			// Flow attributes come from the caller's data set unless the caller has none; a null
			// data set falls back to the flow map's volume and measure matrices.
			if (callerMV.noFlwMVdata) {
				measureMatrix = null;
			} else {
				dataInstances = callerMV.getMvDataInstanceses(tableIdx);
			}

			if (dataInstances == null) {
				measureMatrix = callerMV.flowMapControl.flowMap
						.getMeasureMatrix();
				colNamesCore = new String[] { "ID", "Origin", "Destination",
						"Volume", "Meausure" };
			} else {
				String[] part1 = new String[] { "ID", "Origin", "Destination" };
				String[] part2 = dataInstances.getAttNames();
				colNamesCore = new String[part1.length + part2.length];
				System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
				System.arraycopy(part2, 0, colNamesCore, part1.length,
						part2.length);
			}

			// One row per origin-destination pair; row i gets ID i, which later code uses as the
			// index back into these arrays.
			fullDataObjCore = new Object[flowIDs.length][colNamesCore.length];
			dataValuesCore = new float[flowIDs.length][colNamesCore.length];
			numericCore = new boolean[colNamesCore.length];
			Arrays.fill(numericCore, true);
			// ID, Origin and Destination are identifiers, so statistics skip them.
			numericCore[0] = numericCore[1] = numericCore[2] = false;

			for (int i = 0; i < fullDataObjCore.length; i++) {
				dataValuesCore[i][0] = new Integer(i).intValue();
				fullDataObjCore[i][0] = new Integer(i);
				dataValuesCore[i][1] = flowIDs[i][0];
				// Unit numbers are displayed in parentheses, e.g. pair {3, 7} shows as (3) and
				// (7), while dataValuesCore keeps the raw numbers.
				fullDataObjCore[i][1] = new String("(" + flowIDs[i][0] + ")");
				dataValuesCore[i][2] = flowIDs[i][1];
				fullDataObjCore[i][2] = new String("(" + flowIDs[i][1] + ")");

				// A null measure matrix means the attribute path was chosen: attribute k of
				// instance i fills column k + 3.
				if (measureMatrix == null) {
					for (int v = 3; v < colNamesCore.length; v++) {
						// The float lands in dataValuesCore and, boxed as a Float, in the display
						// array.
						fullDataObjCore[i][v] = dataValuesCore[i][v] = new Float(
								Double.valueOf(dataInstances.getInstance(i)
										.getOriginalElementValue(v - 3))
										.doubleValue()).floatValue();
					}
				} else {
					// Volume and measure are read from the square matrices at
					// [origin][destination].
					fullDataObjCore[i][3] = dataValuesCore[i][3] = new Float(
							flwMatrix[flowIDs[i][0]][flowIDs[i][1]])
							.floatValue();
					fullDataObjCore[i][4] = dataValuesCore[i][4] = new Float(
							measureMatrix[flowIDs[i][0]][flowIDs[i][1]])
							.floatValue();
				}
			}
		} else {

			DataSetByInstances dataInstances = callerMV
					.getMvDataInstanceses(tableIdx);

			String[] part1 = new String[] { "ID" };
			// Unit and region tables have a single identifier column; for the unit layer the first
			// attribute is also flagged non-numeric below.
			if (tableIdx == TestNodeMeasuresMapping_MV.REGLAYER) {
				part1 = new String[] { "Region ID" };
			}

			String[] part2 = dataInstances.getAttNames();
			colNamesCore = new String[part1.length + part2.length];
			System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
			System.arraycopy(part2, 0, colNamesCore, part1.length, part2.length);

			fullDataObjCore = new Object[dataInstances.getInstSize()][colNamesCore.length];
			dataValuesCore = new float[dataInstances.getInstSize()][colNamesCore.length];
			numericCore = new boolean[colNamesCore.length];
			Arrays.fill(numericCore, true);
			numericCore[0] = false;
			if (tableIdx == TestNodeMeasuresMapping_MV.UNITLAYER) {
				numericCore[1] = false;
			}
			for (int i = 0; i < fullDataObjCore.length; i++) {
				fullDataObjCore[i][0] = new Integer(i);

				// Attribute k of instance i fills column k + 1; column 0 of dataValuesCore stays 0
				// for these layers.
				for (int v = 1; v < colNamesCore.length; v++) {
					fullDataObjCore[i][v] = dataValuesCore[i][v] = new Float(
							Double.valueOf(dataInstances.getInstance(i)
									.getOriginalElementValue(v - 1))
									.doubleValue()).floatValue();
				}
			}
		}
		// Until appendWtedVariables replaces them, the displayed arrays are the core arrays
		// themselves.
		colNames = colNamesCore;
		fullDataObj = fullDataObjCore;
		dataValues = dataValuesCore;
		numeric = numericCore;
		// Variables chosen in the caller's entry settings may be appended as extra columns after
		// the layer's own ones.
		String[] names = callerMV.getInstancesToEntries(tableIdx)
				.getAttNames();
		if (names != null) {
			int[] index = callerMV.getInstancesToEntries(tableIdx)
					.getSelectedDimensions();
			boolean[] changed = new boolean[names.length];
			for (int i = 0; i < names.length; i++) {
				changed[i] = true;
				float wt = callerMV.getInstancesToEntries(tableIdx).getAllWt()[index[i]];
				int nor = callerMV.getInstancesToEntries(tableIdx).getAllNorVarIdx()[index[i]];
				// A variable with normalization index 0 and weight 1 is unchanged and is not
				// appended; any other weight or normalization marks it changed.
				if (nor == 0 && wt == 1)
					changed[i] = false;
			}
			float[][] values = callerMV.getInstancesToEntries(tableIdx)
					.getValues_unstandardized();
			// Two selected variables with the same name collapse into one: names {"A", "A"} become
			// {"A"}, and values and changed keep only their first entry.
			if (names.length == 2 && names[0] != null && names[1] != null
					&& names[0].compareTo(names[1]) == 0) {
				String n = names[0];
				names = new String[1];
				names[0] = n;
				float[][] v = new float[values.length][1];
				for (int i = 0; i < values.length; i++) {
					v[i][0] = values[i][0];
				}
				values = v;
				boolean temp = changed[0];
				changed = new boolean[1];
				changed[0] = temp;
			}
			this.appendWtedVariables(names, values, changed);
		}
		// createTable must follow the array updates because it reads the unsuffixed arrays.
		this.createTable();

		// Re-shows the selection side if the user has shown one before.
		if (this.selShowed) {
			this.showSelection();
		}
	}

	/**
	 * Widens the core arrays by one column per changed variable and stores the result in the
	 * displayed arrays; attNames, originalValues columns and changed line up by index, and
	 * originalValues needs a row for each core row.
	 */
	private void appendWtedVariables(String[] attNames,
			float[][] originalValues, boolean[] changed) {
		// On null input the displayed arrays stay aliased to the core arrays.
		if (attNames == null || originalValues == null) {
			return;
		}

		int changedAtt = 0;
		for (int i = 0; i < changed.length; i++) {
			if (changed[i]) {
				changedAtt++;
			}
		}

		String[] colNamesNew = new String[colNamesCore.length + changedAtt];
		boolean[] numericNew = new boolean[numericCore.length + changedAtt];
		float[][] dataValuesNew = new float[dataValuesCore.length][colNamesCore.length
				+ changedAtt];
		Object[][] fullDataObjNew = new Object[dataValuesCore.length][colNamesCore.length
				+ changedAtt];
		System.arraycopy(colNamesCore, 0, colNamesNew, 0, colNamesCore.length);

		// Changed variables keep their order and get a trailing asterisk; e.g. with 5 core columns
		// and changed {true, false, true}, names[0]* goes to column 5 and names[2]* to column 6.
		if (changedAtt > 0) {
			int attIdx = colNamesCore.length;
			for (int i = colNamesCore.length; i < (colNamesCore.length + changed.length); i++) {
				if (changed[i - colNamesCore.length]) {
					colNamesNew[attIdx++] = attNames[i - colNamesCore.length]
							+ "*";
				}
			}
		}

		// Appended columns default to numeric; the copy then restores the core flags over the
		// first columns.
		Arrays.fill(numericNew, true);
		System.arraycopy(numericCore, 0, numericNew, 0, numericCore.length);

		for (int i = 0; i < dataValuesNew.length; i++) {
			System.arraycopy(dataValuesCore[i], 0, dataValuesNew[i], 0,
					colNamesCore.length);
			System.arraycopy(fullDataObjCore[i], 0, fullDataObjNew[i], 0,
					colNamesCore.length);

			int attIdx = colNamesCore.length;
			if (changedAtt > 0) {
				// j walks all variables while attIdx advances only for changed ones, so skipped
				// variables leave no gaps.
				for (int j = colNamesCore.length; j < (colNamesCore.length + changed.length); j++) {
					if (changed[j - colNamesCore.length]) {
						dataValuesNew[i][attIdx] = originalValues[i][j
								- colNamesCore.length];
						fullDataObjNew[i][attIdx] = new Float(
								dataValuesNew[i][attIdx]);
						attIdx++;
					}
				}
			}
		}

		colNames = colNamesNew;
		numeric = numericNew;
		dataValues = dataValuesNew;
		fullDataObj = fullDataObjNew;
	}

	/**
	 * Builds the left half: the sortable full table with Submit and Back above it and its
	 * statistics table below, plus an empty placeholder on the right until showSelection fills it.
	 */
	private void createTable() {
		// When there are no rows the table is hidden and the rest of the layout is left as it was.
		if (fullDataObj == null || colNames == null || fullDataObj.length == 0) { // no rows (e.g. all flows below the threshold)
			fullDataTable.setVisible(false);
			return;
		}

		MyTableModel fullTableModel = new MyTableModel(fullDataObj, colNames);
		// A new JTable replaces the old one each time, dropping any row selection and renderer set
		// on the old table.
		fullDataTable = new JTable(fullTableModel);
		fullDataTable.setAutoCreateRowSorter(true);
		fullDataTable.setSelectionMode(selModeValue[selModeIdx]);
		fullDataTable.setPreferredScrollableViewportSize(new Dimension(400,
				350));

		setTableColumnWidth(fullDataTable, tableIdx, false);

		JPanel tableConfigPane = new JPanel(new FlowLayout());
		tableConfigPane.add(selectButton);
		tableConfigPane.add(backButton);
		tableConfigPane.setPreferredSize(new Dimension(400, 30));

		this.fullTableScrollPane = new JScrollPane(fullDataTable);
		fullTableScrollPane.setPreferredSize(new Dimension(400, 350));

		fullTablePane = new JPanel(new BorderLayout());
		fullTablePane.add(tableConfigPane, BorderLayout.PAGE_START);
		fullTablePane.add(this.fullTableScrollPane, BorderLayout.CENTER);
		fullDataTable.setVisible(true);
		// fullDataT is the transpose of dataValues without column 0, so fullDataT[v - 1] holds
		// every value of display column v; e.g. 3 rows by 5 columns give 4 arrays of 3 values.
		float[][] fullDataT = new float[dataValues[0].length - 1][dataValues.length];
		this.fullStatObj = new Object[5][colNames.length];
		this.subStatObj = new Object[5][colNames.length];
		// copy so that the data tables keep their own first column name
		this.statColNames = colNames.clone();
		statColNames[0] = "Stat";
		for (int i = 0; i < fullDataT.length; i++) {
			for (int j = 0; j < fullDataT[0].length; j++) {
				fullDataT[i][j] = dataValues[j][i + 1];
			}
		}

		// Column 0 is skipped here and filled with the statistic names below.
		for (int v = 1; v < fullStatObj[0].length; v++) {
			if (numeric[v]) {
				fullStatObj[min][v] = MathUtil.getMin(fullDataT[v - 1]);
				fullStatObj[max][v] = MathUtil.getMax(fullDataT[v - 1]);
				fullStatObj[sum][v] = MathUtil.getSum(fullDataT[v - 1]);
				fullStatObj[mean][v] = MathUtil.getMean(fullDataT[v - 1]);
				fullStatObj[stdv][v] = MathUtil.getStdDev(fullDataT[v - 1]);
			} else {
				fullStatObj[min][v] = "N/A";
				fullStatObj[max][v] = "N/A";
				fullStatObj[sum][v] = "N/A";
				fullStatObj[mean][v] = "N/A";
				fullStatObj[stdv][v] = "N/A";
			}
		}

		for (int i = 0; i < fullStatObj.length; i++) {
			fullStatObj[i][0] = statNames[i];
		}

		MyTableModel tableModelStat = new MyTableModel(fullStatObj,
				statColNames);
		fullStatT = new JTable(tableModelStat);
		fullStatT.setAutoCreateRowSorter(true);
		fullStatT.setSelectionMode(selModeValue[selModeIdx]);
		fullStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));
		setTableColumnWidth(fullStatT, tableIdx, true);

		statLabelPane = new JPanel(new GridLayout(1, 2));
		statLabelPane.setPreferredSize(new Dimension(400, 30));
		JLabel statLabel = new JLabel("Statistics of attributes:");
		statLabel.setForeground(new Color(0, 104, 55));
		statLabelPane.add(statLabel);
		statLabelPane.add(new JLabel());
		this.statTableScrollPane = new JScrollPane(fullStatT);
		fullStatP = new JPanel(new BorderLayout());
		fullStatP.add(statLabelPane, BorderLayout.NORTH);
		fullStatP.add(statTableScrollPane, BorderLayout.CENTER);

		fullTablePane.add(fullStatP, BorderLayout.SOUTH);
		fullStatT.setVisible(true);

		leftPanel = new JPanel();
		leftPanel.add(fullTablePane, BorderLayout.CENTER);

		// removeAll clears the previous halves before the two-column grid is rebuilt.
		this.removeAll();
		this.setLayout(new GridLayout(1, 2));
		this.add(leftPanel);
		this.validate();
		this.repaint();

		JPanel tP = new JPanel();
		tP.setPreferredSize(new Dimension(400, 500));
		this.add(tP);
		this.validate();
		this.repaint();

	}

	/**
	 * Rebuilds the right half from the rows currently selected in the full table, together with
	 * their statistics.
	 */
	public void showSelection() {
		if (this.fullDataObj == null || this.fullDataObj.length == 0) {
			return;
		}
		if (this.fullDataTable == null) {
			return;
		}
		if (this.fullDataTable.getSelectedRows() == null) {
			return;
		}
		this.selShowed = true;
		int[] sel = fullDataTable.getSelectedRows();
		subDataObj = new Object[sel.length][colNames.length];
		// subDataT is transposed like fullDataT, so each column's selected values form one array.
		float[][] subDataT = new float[colNames.length - 1][subDataObj.length];
		// Each selected view row is mapped through its ID to its row in fullDataObj, which holds
		// under any sort order because setDataValues gives row i the ID i.
		for (int i = 0; i < sel.length; i++) {
			int index = ((Integer) fullDataTable.getValueAt(sel[i], 0))
					.intValue();
			Integer id = (Integer) fullDataObj[index][0];
			subDataObj[i][0] = id;
			for (int v = 1; v < colNames.length; v++) {
				subDataObj[i][v] = fullDataObj[index][v];
				subDataT[v - 1][i] = dataValues[index][v];
			}
		}

		MyTableModel tableModel = new MyTableModel(subDataObj, colNames);
		subDataTable = new JTable(tableModel);
		subDataTable.setAutoCreateRowSorter(true);
		subDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
		setTableColumnWidth(subDataTable, tableIdx, false);

		subDataLabel = new JLabel();
		// tableTypes[tableIdx] names the layer, e.g. "Selected flows (n=12):".
		subDataLabel.setText("Selected " + tableTypes[tableIdx] + " (n="
				+ sel.length + "):");
		subDataLabel.setPreferredSize(new Dimension(400, 30));
		subDataLabel.setForeground(new Color(0, 104, 55));
		subTableScrollPane = new JScrollPane(subDataTable);
		subTableScrollPane.setPreferredSize(new Dimension(400, 350));
		subTablePane = new JPanel(new BorderLayout());
		subTablePane.add(subDataLabel, BorderLayout.PAGE_START);
		subTablePane.add(subTableScrollPane, BorderLayout.CENTER);

		subStatObj = new Object[5][colNames.length];
		for (int v = 1; v < subStatObj[0].length; v++) {
			if (numeric[v]) {
				subStatObj[min][v] = MathUtil.getMin(subDataT[v - 1]);
				subStatObj[max][v] = MathUtil.getMax(subDataT[v - 1]);
				subStatObj[sum][v] = MathUtil.getSum(subDataT[v - 1]);
				subStatObj[mean][v] = MathUtil.getMean(subDataT[v - 1]);
				subStatObj[stdv][v] = MathUtil.getStdDev(subDataT[v - 1]);
			} else {
				subStatObj[min][v] = "N/A";
				subStatObj[max][v] = "N/A";
				subStatObj[sum][v] = "N/A";
				subStatObj[mean][v] = "N/A";
				subStatObj[stdv][v] = "N/A";
			}
		}

		for (int i = 0; i < subStatObj.length; i++) {
			subStatObj[i][0] = statNames[i];
		}

		MyTableModel tableModelStat = new MyTableModel(subStatObj,
				statColNames);
		subStatT = new JTable(tableModelStat);
		// Statistics of the selection are not sortable, unlike the full statistics table.
		subStatT.setAutoCreateRowSorter(false);
		subStatT.setSelectionMode(selModeValue[selModeIdx]);
		subStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));
		setTableColumnWidth(subStatT, tableIdx, true);

		subStatLabelPane = new JPanel(new GridLayout(1, 2));
		subStatLabelPane.setPreferredSize(new Dimension(400, 30));
		JLabel subStatLabel = new JLabel("Statistics of selected "
				+ tableTypes[tableIdx] + " :");
		subStatLabel.setForeground(new Color(0, 104, 55));
		subStatLabelPane.add(subStatLabel);
		subStatLabelPane.add(new JLabel());
		this.subStatTableScrollPane = new JScrollPane(subStatT);
		subStatP = new JPanel(new BorderLayout());
		subStatP.add(subStatLabelPane, BorderLayout.PAGE_START);
		subStatP.add(subStatTableScrollPane, BorderLayout.CENTER);

		subStatT.setVisible(true);

		subTablePane.add(subStatP, BorderLayout.SOUTH);

		rightPanel = new JPanel();
		rightPanel.add(subTablePane, BorderLayout.CENTER);

		// The two-column grid set in createTable is kept; both halves are re-added in order so the
		// full table stays on the left.
		this.removeAll();
		this.add(leftPanel);
		this.add(rightPanel);
		this.validate();
		this.repaint();
	}

	/**
	 * Narrows and right-aligns the identifier columns, the first three for flows and the first one
	 * otherwise; in statistics tables the first column is widened to 40 to fit the statistic
	 * names.
	 */
	private void setTableColumnWidth(JTable t, int idx, boolean stats) {
		TableColumn column = null;
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		if (idx == TestNodeMeasuresMapping_MV.FLOWLAYER) {
			for (int x = 0; x < 3; x++) {
				column = t.getColumnModel().getColumn(x);
				column.setCellRenderer(rightRenderer);
				column.setPreferredWidth(25);
				if (x == 0 && stats) {
					column.setPreferredWidth(40);
				}
			}
		} else {
			column = t.getColumnModel().getColumn(0);
			column.setCellRenderer(rightRenderer);
			column.setPreferredWidth(25);
			if (stats) {
				column.setPreferredWidth(40);
			}
		}

		// Up to seven columns fit the viewport; with more, auto-resize is off so the scroll pane
		// scrolls sideways.
		if (t.getColumnCount() <= 7) {
			t.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		} else {
			t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		t.setFillsViewportHeight(true);
	}

	/**
	 * Selects every row whose ID appears in the event, replacing the current selection, then
	 * records the event and redraws the sub-table. An empty selection returns at once, leaving
	 * selection and history untouched.
	 */
	public void selectionChanged(SelectionEvent e) {
		int[] sel = e.getSelection();
		if (sel.length == 0)
			return;
		fullDataTable.clearSelection();
		// Each ID is compared with every row, so the cost grows with selection size times row
		// count; IDs not in the table are ignored.
		for (int i = 0; i < sel.length; i++) {
			for (int j = 0; j < fullDataTable.getRowCount(); j++) {
				Object idx = fullDataTable.getValueAt(j, 0);
				int temp = ((Integer) idx).intValue();
				if (sel[i] == temp) {
					fullDataTable.addRowSelectionInterval(j, j);
				}
			}
		}
		subStatP = new JPanel();
		this.repaint();
		// Push the previous current event, not e, so Back returns to what was shown before this
		// one.
		if (isNewSelection) {
			if (lastSelectionEvent != null) {
				selectionHistory.pushIn(lastSelectionEvent);
			}
			lastSelectionEvent = e;
		}
		this.showSelection();
	}

	/**
	 * Recolors the full table's text by row when another view sends one color per core row; arrays
	 * of any other length are ignored.
	 */
	public void colorArrayChanged(ColorArrayEvent e) {
		if (e.getColors() == null) {
			return;
		}
		if (e.getColors().length == 0) {
			return;
		}
		if (fullDataObjCore == null || e.getColors().length != fullDataObjCore.length) {
			return;
		}
		Color[] clrs = e.getColors();
		Color[] clrs_ = new Color[clrs.length];
		// Colors arrive in ID order and are stored by model row through the ID column; the
		// renderer maps each view row to its model row, so sorting keeps them in place.
		for (int r = 0; r < fullDataTable.getRowCount(); r++) {
			int f = ((Integer) fullDataTable.getValueAt(r, 0)).intValue();
			clrs_[fullDataTable.convertRowIndexToModel(r)] = clrs[f];
		}
		MyTableCellRenderer render = new MyTableCellRenderer();
		// The grid width counts appended columns too, since fullDataObj is the displayed array.
		render.setCellColorByRow(fullDataObj[0].length, clrs_);
		try {
			// Installed both as the Object default and on each column, because setTableColumnWidth
			// gave the identifier columns their own renderer.
			fullDataTable.setDefaultRenderer(Class.forName("java.lang.Object"),
					render);
			for (int i = 0; i < fullDataObj[0].length; i++) {
				TableColumn column = fullDataTable.getColumnModel()
						.getColumn(i);
				column.setCellRenderer(render);
			}
		} catch (ClassNotFoundException e1) {
		}
		fullDataTable.repaint();
	}

	/**
	 * Does nothing when l was never registered.
	 */
	public synchronized void removeSelectionListener(SelectionListener l) {
		if (selectionListeners != null && selectionListeners.contains(l)) {
			Vector v = (Vector) selectionListeners.clone();
			v.removeElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * A listener already registered is not added a second time.
	 */
	public synchronized void addSelectionListener(SelectionListener l) {
		Vector v = selectionListeners == null ? new Vector(2)
				: (Vector) selectionListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * Reads the listener Vector once; listeners added or removed during delivery take effect from
	 * the next event.
	 */
	protected void fireSelectionChanged(SelectionEvent e) {
		if (selectionListeners != null) {
			Vector listeners = selectionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
				((SelectionListener) listeners.elementAt(i))
						.selectionChanged(e);
		}
	}

	public synchronized void addIndicationListener(IndicationListener l) {
		Vector v = indicationListeners == null ? new Vector(2)
				: (Vector) indicationListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			indicationListeners = v;
		}
	}

	public synchronized void removeIndicationListener(IndicationListener l) {
		if (indicationListeners != null && indicationListeners.contains(l)) {
			Vector v = (Vector) indicationListeners.clone();
			v.removeElement(l);
			indicationListeners = v;
		}
	}

	protected void fireIndicationChanged(IndicationEvent e) {
		if (indicationListeners != null) {
			Vector listeners = indicationListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
				 ((IndicationListener) listeners.elementAt(i))
						.indicationChanged(e);
		}
	}

	public void indicationChanged(IndicationEvent e) {
		e.getIndication();
	}

	/**
	 * Table model over an array passed in by reference, so it reads and writes that same array.
	 */
	class MyTableModel extends AbstractTableModel {
		private String[] columnNames = null;
		private Object[][] data = null;

		public MyTableModel(Object[][] dataItems, String[] colnames) {
			data = dataItems;
			columnNames = colnames;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		/**
		 * The column type comes from the first row, so Integer and Float columns sort numerically
		 * while String columns sort as text.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		/**
		 * AbstractTableModel's default isCellEditable returns false, so the table UI never edits
		 * cells; only direct calls reach this.
		 */
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
		}
	}

	class MyTableCellRenderer extends DefaultTableCellRenderer {
		Color[][] cellColors = null;

		public MyTableCellRenderer() {

		}

		/**
		 * Builds a rows-by-columns grid in which every cell of row i gets rowClr[i]; rowClr must
		 * be indexed by model row.
		 */
		public void setCellColorByRow(int nCols, Color[] rowClr) {
			cellColors = new Color[rowClr.length][nCols];
			for (int i = 0; i < rowClr.length; i++) {
				for (int j = 0; j < nCols; j++) {
					cellColors[i][j] = rowClr[i];
				}
			}
		}

		/**
		 * Colors follow model rows, looked up from the view row; a cell without a color gets a
		 * white foreground.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The default renderer sets text, background and selection look; only the foreground
			// is then replaced.
			Component cell = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			int m = table.convertRowIndexToModel(row);
			if (cellColors[m][column] != null) {
				cell.setForeground(cellColors[m][column]);
			} else {
				cell.setForeground(Color.white);
			}
			return cell;
		}
	}

	/**
	 * Standalone launch of the flow table; setDataValues must run before the panel is shown, or it
	 * stays empty.
	 */
	public static void main(String[] args) {
		new MeasureSI_MODULARITY();
		new ExpectationSI_FLOW();
		TestNodeMeasuresMapping_MV callerMV = new TestNodeMeasuresMapping_MV();
		MeasureTable omm = new MeasureTable(callerMV, TestNodeMeasuresMapping_MV.FLOWLAYER);
		omm.setDataValues();
		JFrame f = new JFrame();
		f.setLayout(new BorderLayout());
		f.add(omm, BorderLayout.CENTER);
		f.setBounds(0, 0, 500, 500);
		f.setVisible(true);
	}
}
