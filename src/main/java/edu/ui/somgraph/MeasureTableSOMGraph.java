/*
 * Shows one layer's records (flows, units, regions or trajectories) in a sortable Swing table with
 * a statistics table under it, and a second table with its own statistics for the rows currently
 * selected. setDataValues pulls the layer's data from the caller, builds the core column arrays,
 * appends copies of weighted or normalized variables, and calls createTable to rebuild the left
 * pane. showSelection then builds the right pane from the selected rows. Selections come from the
 * Submit button or from other components through selectionChanged. They are recorded in a history
 * stack that Back walks, and they are sent to registered selection listeners. Color arrays from
 * other views recolor the full table's rows by record ID.
 */
package edu.ui.somgraph;

import edu.psu.geovista.ui.event.ColorArrayEvent;
import edu.psu.geovista.ui.event.ColorArrayListener;
import edu.psu.geovista.ui.event.IndicationEvent;
import edu.psu.geovista.ui.event.IndicationListener;
import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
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
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class MeasureTableSOMGraph extends JPanel implements SelectionListener,
		IndicationListener, ColorArrayListener {
	private DecimalFormat df = new DecimalFormat("0.##");
	private RegionExplorer_MV_SOMGraph re;
	/**
	 * Holds earlier SelectionEvents for the Back button. An event is pushed only when a newer
	 * selection replaces it as lastSelectionEvent.
	 */
	private Stack selectionHistory = new Stack();
	private SelectionEvent lastSelectionEvent;
	/**
	 * Set to false while Back replays a stored event, so that selectionChanged does not push that
	 * event onto the history again.
	 */
	private boolean isNewSelection = true;
	private TestInteractionAnalysis_SOMGraph callerMV;
	JComboBox dataSelectionCombo, selectionModeCombo;
	JScrollPane fullTableScrollPane, statTableScrollPane, subTableScrollPane,
			subStatTableScrollPane;
	JPanel fullTablePane = new JPanel(), subTablePane = new JPanel(),
			statLabelPane = new JPanel(), subStatLabelPane = new JPanel(),
			fullStatP = new JPanel(), subStatP = new JPanel(), leftPanel = new JPanel(),
			rightPanel = new JPanel();
	JTable fullDataTable = new JTable(), subDataTable = new JTable(),
			fullStatT = new JTable(), subStatT = new JTable(),
			queryTable = new JTable();
	JLabel subDataLabel;
	JButton selectButton, backButton;
	/**
	 * tableIdx is the layer chosen at construction and is also used to index tableTypes for
	 * labels. selModeIdx picks an entry of selModeValue, so 0 gives multiple-interval selection to
	 * every table built here.
	 */
	int tableIdx = -1, selModeIdx = 0, selModeValue[] = { ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, ListSelectionModel.SINGLE_INTERVAL_SELECTION, ListSelectionModel.SINGLE_SELECTION };
	/**
	 * The Core arrays hold only the columns built directly from the layer's data. dataValues,
	 * colNames, numeric and fullDataObj are the arrays displayed, which are the core arrays plus
	 * any appended weighted columns. dataValues mirrors fullDataObj as floats for the statistics.
	 */
	float[][] dataValuesCore = null, dataValues = null;
	String[] tableTypes = { "flows", "units", "regions" };
	String[] colNamesCore = null, colNames = null, statColNames;
	Object[][] fullDataObjCore = null, fullDataObj = null, subDataObj = null,
			fullStatObj = null, subStatObj = null;
	String[] statNames = { "Min", "Max", "Sum", "Mean", "Std.D" };
	/**
	 * Row indices into the statistics object arrays; they match the order of statNames.
	 */
	static int min = 0, max = 1, sum = 2, mean = 3, stdv = 4;
	/**
	 * A column flagged false (IDs, origins, destinations, family) gets "N/A" in every statistic
	 * instead of computed values.
	 */
	boolean[] numericCore = null, numeric = null;
	boolean selShowed = false;
	/**
	 * Copy-on-write listener lists. add and remove swap in a modified clone, so a fire loop keeps
	 * iterating the snapshot it started with.
	 */
	private transient Vector selectionListeners;
	private transient Vector indicationListeners;

	public MeasureTableSOMGraph( TestInteractionAnalysis_SOMGraph caller, int layer) {
		callerMV = caller;
		tableIdx = layer;
		initGui();
	}

	protected void initGui() {
		selectButton = new JButton("Submit selection");
		selectButton.setForeground(new Color(0, 104, 55));
		selectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedRows returns view indices, and getValueAt on the JTable also takes
				// view indices, so column 0 yields the record ID even after the user has sorted
				// the table.
				int[] selRows = fullDataTable.getSelectedRows();
				int[] selection = new int[selRows.length];
				int idx;
				for (int i = 0; i < selRows.length; i++) {
					Object idx_obj = fullDataTable.getValueAt(selRows[i], 0);
					idx = ((Integer) idx_obj).intValue();
					selection[i] = idx;
				}

				// get selected OIDs
				selectionChanged(new SelectionEvent(this, selection));
				// The selection is applied locally first, so it is recorded in the history before
				// listeners are told about it.
				fireSelectionChanged(new SelectionEvent(this, selection));
				showSelection();
			}
		});

		backButton = new JButton("Back");
		backButton.setForeground(new Color(0, 104, 55));
		backButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (selectionHistory.hasMoreObjects()) {
					SelectionEvent se = (SelectionEvent) selectionHistory
							.popOut();
					// Listeners get the restored event, and the local table then reselects it with
					// history recording turned off.
					fireSelectionChanged(se);
					isNewSelection = false;
					selectionChanged(se);
					showSelection();
					isNewSelection = true;
					// The restored event becomes the current one, so the next new selection pushes
					// it onto the history. Back itself pushes nothing, so repeated Back walks
					// further into the past.
					lastSelectionEvent = se;
				} else {
					JOptionPane.showMessageDialog(callerMV,
							"No more selection history");
				}
			}
		});
	}

	/**
	 * Rebuilds every column array for the layer in tableIdx, then rebuilds the table. The layer's
	 * data must already be loaded in callerMV, because each branch reads it directly.
	 */
	public void setDataValues(HashMap<Integer, Integer> pairToIdx) {
		if (tableIdx == TestInteractionAnalysis_SOMGraph.FLOWLAYER) {
			float[][] flwMatrix = callerMV.flowMapControl.flowMap
					.getRegionFlowMatrix();
			int[][] flowIDs = callerMV.flowMapControl.getOrgDestPair();

			// Returns before createTable when there is no flow data, so the panel keeps showing
			// whatever it had built before.
			if (flwMatrix == null || flwMatrix.length == 0 || flowIDs == null) {
				fullDataObjCore = null;
				colNamesCore = null;
				return;
			}

			// Create table data columns with flow variables and raw data
			// variables
			float[][] measureMatrix = null;
			DataSetByInstances dataInstances = null;

			// measureMatrix stays null whenever raw instance data exists. That null later chooses
			// the raw-data fill path over the flow/measure path.
			if (callerMV.noFlwMVdata) {
				measureMatrix = null;
			} else {
				dataInstances = callerMV.getMvDataInstanceses(tableIdx);
			}

			if (dataInstances == null) {
				// raw data is not defined, only OD flows and measures are
				// calculated

				measureMatrix = callerMV.flowMapControl.flowMap
						.getMeasureMatrix();
				// Without raw data the table has exactly five columns: ID, origin, destination,
				// the flow taken from the flow matrix, and its measure.
				colNamesCore = new String[] { "ID", "Origin", "Destination",
						"Orginal Flow", "Meausure" };
			} else {
				// raw data is defined
				String[] part1 = new String[] { "ID", "Origin", "Destination" };
				String[] part2 = dataInstances.getAttNames();

				colNamesCore = new String[part1.length + part2.length];
				System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
				System.arraycopy(part2, 0, colNamesCore, part1.length,
						part2.length);
			}

			// Create table data values with flow measures and raw data
			fullDataObjCore = new Object[flowIDs.length][colNamesCore.length];
			dataValuesCore = new float[flowIDs.length][colNamesCore.length];
			this.numericCore = new boolean[colNamesCore.length];
			Arrays.fill(this.numericCore, true);
			// ID, origin and destination are kept as numbers in dataValuesCore but are excluded
			// from the statistics.
			numericCore[2] = false;
			this.numericCore[1] = false;
			this.numericCore[0] = false;

			for (int i = 0; i < fullDataObjCore.length; i++) {
				dataValuesCore[i][0] = new Integer(i).intValue();
				fullDataObjCore[i][0] = new Integer(i);
				dataValuesCore[i][1] = flowIDs[i][0];
				// Origin and destination are shown as text such as "(12)", while their numeric IDs
				// stay in dataValuesCore.
				fullDataObjCore[i][1] = new String("(" + flowIDs[i][0] + ")");
				dataValuesCore[i][2] = flowIDs[i][1];
				fullDataObjCore[i][2] = new String("(" + flowIDs[i][1] + ")");

				if (measureMatrix == null) {
					// Column v takes attribute v-3 of instance i, so instance i must describe the
					// same origin-destination pair as flowIDs[i].
					for (int v = 3; v < colNamesCore.length; v++) {
						fullDataObjCore[i][v] = dataValuesCore[i][v] = new Float(
								Double.valueOf(dataInstances.getInstance(i)
										.getOriginalElementValue(v - 3))
										.doubleValue());
					}
				} else {
					// Both matrices are indexed [origin][destination]. For pair (2,5) the row
					// shows flwMatrix[2][5] and measureMatrix[2][5].
					fullDataObjCore[i][3] = dataValuesCore[i][3] = new Float(
							flwMatrix[flowIDs[i][0]][flowIDs[i][1]]);
					fullDataObjCore[i][4] = dataValuesCore[i][4] = new Float(
							measureMatrix[flowIDs[i][0]][flowIDs[i][1]]);
				}
			}

		} else if (tableIdx == TestInteractionAnalysis_SOMGraph.TRAJECTORY) {
			ReadCSVFile trjcsv = callerMV.trjCSV;
			int colCnt = trjcsv.colCount;
			int rowCnt = trjcsv.rowCount;
			String[] part1 = new String[] { "ID", "Family" };
			// The first two CSV columns become ID and Family and the rest are named FlowID1,
			// FlowID2, and so on. With five CSV columns this gives ID, Family, FlowID1, FlowID2,
			// FlowID3.
			String[] part2 = new String[colCnt - 2];

			for (int i = 0; i < part2.length; i++) {
				part2[i] = "FlowID" + (i + 1);
			}

			colNamesCore = new String[part1.length + part2.length];
			System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
			System.arraycopy(part2, 0, colNamesCore, part1.length, part2.length);

			fullDataObjCore = new Object[rowCnt][colNamesCore.length];
			dataValuesCore = new float[rowCnt][colNamesCore.length];
			this.numericCore = new boolean[colNamesCore.length];
			Arrays.fill(numericCore, true);
			this.numericCore[0] = false;
			this.numericCore[1] = false;

			for (int i = 0; i < fullDataObjCore.length; i++) {
				fullDataObjCore[i][0] = trjcsv.values[i][0];
				fullDataObjCore[i][1] = trjcsv.values[i][1];
				for (int v = 2; v < colNamesCore.length; v++) {
					// Flow IDs are parsed as integers. The chained assignment stores them as
					// floats in dataValuesCore and as boxed Floats in the object table.
					fullDataObjCore[i][v] = dataValuesCore[i][v] = Integer
							.valueOf(trjcsv.values[i][v]).intValue();
				}
			}
		} else { // instances for units or regions

			DataSetByInstances dataInstances = callerMV
					.getMvDataInstanceses(tableIdx);
			// Without instances for this layer, nothing is rebuilt and the previous table stays on
			// screen.
			if (dataInstances == null) {
				return;
			}
			
			String[] part1 = new String[] { "ID" };
			if ( tableIdx == TestInteractionAnalysis_SOMGraph.REGLAYER)
				part1  = new String[] { "Region ID" };
			String[] part2 = dataInstances.getAttNames();

			colNamesCore = new String[part1.length + part2.length];
			System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
			System.arraycopy(part2, 0, colNamesCore, part1.length, part2.length);

			fullDataObjCore = new Object[dataInstances.getInstSize()][colNamesCore.length];
			dataValuesCore = new float[dataInstances.getInstSize()][colNamesCore.length];
			this.numericCore = new boolean[colNamesCore.length];
			Arrays.fill(this.numericCore, true);
			this.numericCore[0] = false;
			// On the unit layer the first attribute is also excluded from the statistics. The
			// length check keeps a table with only an ID column from indexing past its end.
			if (tableIdx == TestInteractionAnalysis_SOMGraph.UNITLAYER
					&& this.numericCore.length > 1) {
				this.numericCore[1] = false;
			}

			for (int i = 0; i < fullDataObjCore.length; i++) {
				// Column 0 holds the row index as an Integer. Selection handling and coloring read
				// it back as the record ID and as the index into fullDataObj.
				fullDataObjCore[i][0] = new Integer(i);
				for (int v = 1; v < colNamesCore.length; v++) {
					// data value
					fullDataObjCore[i][v] = dataValuesCore[i][v] = new Float(
							Double.valueOf(dataInstances.getInstance(i)
									.getOriginalElementValue(v - 1))
									.doubleValue());
				}
			}
		}

		// Until appendWtedVariables replaces them, the displayed arrays are the core arrays
		// themselves.
		colNames = colNamesCore;
		fullDataObj = fullDataObjCore;
		dataValues = dataValuesCore;
		numeric = numericCore;

		if (tableIdx < 3) {
			String[] names = callerMV.getInstancesToEntries(tableIdx)
					.getAttNames();

			if (names != null) {
				// index maps each selected attribute to its position in the full weight and
				// normalization arrays.
				int[] index = callerMV.getInstancesToEntries(tableIdx)
						.getSelectedDimensions();
				boolean[] changed = new boolean[names.length];

				for (int i = 0; i < names.length; i++) {
					changed[i] = true;
					float wt = callerMV.getInstancesToEntries(tableIdx)
							.getAllWt()[index[i]];
					int nor = callerMV.getInstancesToEntries(tableIdx)
							.getAllNorVarIdx()[index[i]];
					// An attribute with weight 1 and normalization index 0 is treated as identical
					// to its raw column, so no starred copy is appended for it.
					if (nor == 0 && wt == 1f) {
						changed[i] = false;
					}
				}

				float[][] v = callerMV.getInstancesToEntries(tableIdx)
						.getValues_unstandardized();

				// When the two selected attributes have the same name, they collapse to a single
				// column that uses the first values column and the first changed flag.
				if (names.length == 2 && names[0] != null && names[1] != null
						&& names[0].compareTo(names[1]) == 0) {
					String n = names[0];
					names = new String[] { n };

					float[][] v1 = new float[v.length][1];
					for (int i = 0; i < v.length; i++) {
						v1[i][0] = v[i][0];
					}

					v = v1;
					boolean temp = changed[0];
					changed = new boolean[] { temp };
				}
				appendWtedVariables(names, v, changed);
			}
		}

		createTable();

		if (selShowed) {
			showSelection();
		}
	}

	/**
	 * Builds new displayed arrays as the core columns followed by one starred column for each
	 * changed attribute. The core arrays themselves stay untouched, so a later reload starts from
	 * raw columns again. originalValues must have one row per core row, in the same order.
	 */
	private void appendWtedVariables(String[] attNames,
			float[][] originalValues, boolean[] changed) {
		if (attNames == null || originalValues == null) {
			return;
		}

		// append the values of the weighted or normalized variables as
		// extra columns (marked with "*")
		int changedAtt = 0;
		for (int i = 0; i < changed.length; i++) {
			if (changed[i]) {
				changedAtt++;
			}
		}

		// Example: with 5 core columns and changed = {true, false, true}, changedAtt is 2. Columns
		// 5 and 6 become attNames[0]+"*" and attNames[2]+"*" and take originalValues[i][0] and
		// originalValues[i][2].
		String[] colNamesNew = new String[colNamesCore.length + changedAtt];
		boolean[] numericNew = new boolean[numericCore.length + changedAtt];
		float[][] dataValuesNew = new float[dataValuesCore.length][colNamesCore.length
				+ changedAtt];
		Object[][] fullDataObjNew = new Object[dataValuesCore.length][colNamesCore.length
				+ changedAtt];

		System.arraycopy(colNamesCore, 0, colNamesNew, 0, colNamesCore.length);

		if (changedAtt > 0) {
			int attIdx = colNamesCore.length;
			for (int i = colNamesCore.length; i < colNamesCore.length
					+ changed.length; i++) {
				if (changed[i - colNamesCore.length]) {
					colNamesNew[attIdx++] = attNames[i - colNamesCore.length]
							+ "*";
				}
			}
		}

		// Appended columns stay true from the fill, so they always get statistics. The core flags
		// then overwrite the leading entries.
		Arrays.fill(numericNew, true);
		System.arraycopy(numericCore, 0, numericNew, 0, numericCore.length);

		for (int i = 0; i < dataValuesNew.length; i++) {
			System.arraycopy(dataValuesCore[i], 0, dataValuesNew[i], 0,
					colNamesCore.length);
			System.arraycopy(fullDataObjCore[i], 0, fullDataObjNew[i], 0,
					colNamesCore.length);

			int attIdx = colNamesCore.length;
			if (changedAtt > 0) {
				for (int j = colNamesCore.length; j < colNamesCore.length
						+ changed.length; j++) {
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

	private void createTable() {
		// Needs at least one data row. dataValues[0] below, and getColumnClass in the model, both
		// read row 0.
		if (fullDataObj == null || colNames == null) {
			fullDataTable.setVisible(false);
			return;
		}

		final MyTableModel fullTableModel = new MyTableModel(fullDataObj,
				colNames);
		// A new JTable replaces the old one on each call, which drops any selection and any color
		// renderer set on the previous table.
		fullDataTable = new JTable(fullTableModel);
		fullDataTable.setAutoCreateRowSorter(true);
		fullDataTable.setSelectionMode(selModeValue[selModeIdx]);
		fullDataTable.setPreferredScrollableViewportSize(new Dimension(400,
				350));
		setTableColumnWidth(fullDataTable, tableIdx, false);

		final JPanel tableConfigPane = new JPanel(new FlowLayout());
		tableConfigPane.add(selectButton);
		tableConfigPane.add(backButton);

		tableConfigPane.setPreferredSize(new Dimension(400, 30));

		fullTableScrollPane = new JScrollPane(fullDataTable);
		fullTableScrollPane.setPreferredSize(new Dimension(400, 350));

		fullTablePane = new JPanel(new BorderLayout());
		fullTablePane.add(tableConfigPane, BorderLayout.PAGE_START);
		fullTablePane.add(fullTableScrollPane, BorderLayout.CENTER);

		fullDataTable.setVisible(true);

		// create statistics table
		float[][] fullDataT = new float[dataValues[0].length - 1][dataValues.length];
		fullStatObj = new Object[5][colNames.length];
		subStatObj = new Object[5][colNames.length];
		// Cloned so that renaming column 0 to "Stat" does not rename the data table's ID column.
		statColNames = colNames.clone();
		statColNames[0] = "Stat";

		for (int i = 0; i < fullDataT.length; i++) {
			for (int j = 0; j < fullDataT[0].length; j++) {
				fullDataT[i][j] = dataValues[j][i + 1];
			}
		}

		for ( int v = 1; v < fullStatObj[0].length; v++) {
			if ( numeric[v] ) {
				fullStatObj[ this.min][ v] = MathUtil.getMin( fullDataT[v - 1]);
				fullStatObj[this.max][ v] = MathUtil.getMax( fullDataT[v - 1]);			
				fullStatObj[ this.sum][ v] = MathUtil.getSum( fullDataT[v - 1]);
				fullStatObj[ this.mean][ v] = MathUtil.getMean( fullDataT[v - 1]);
				fullStatObj[ this.stdv][ v] = MathUtil.getStdDev( fullDataT[v-1]);
			}
			else{
				fullStatObj[ this.min][ v] = "N/A";
				fullStatObj[ this.max][ v] = "N/A";			
				fullStatObj[ this.sum][ v] = "N/A";
				fullStatObj[ this.mean][ v] = "N/A";
				fullStatObj[ this.stdv][ v] = "N/A";
			}
		}
		
		for (int i = 0; i < fullStatObj.length; i++) {
			fullStatObj[i][0] = statNames[i];
		}

		final MyTableModel tableModelStat = new MyTableModel(fullStatObj,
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

		statTableScrollPane = new JScrollPane(fullStatT);
		fullStatP = new JPanel(new BorderLayout());
		fullStatP.add(statLabelPane, BorderLayout.NORTH);
		fullStatP.add(statTableScrollPane, BorderLayout.CENTER);
		fullTablePane.add(fullStatP, BorderLayout.SOUTH);
		fullStatT.setVisible(true);

		// add table to left Panel
		leftPanel = new JPanel();
		leftPanel.add(fullTablePane, BorderLayout.CENTER);

		removeAll();
		// Two equal grid cells. The empty tP placeholder fills the right cell until showSelection
		// swaps in the subset pane.
		setLayout(new GridLayout(1, 2));
		add(leftPanel);
		validate();
		repaint();

		final JPanel tP = new JPanel();
		tP.setPreferredSize(new Dimension(400, 500));
		add(tP);
		validate();
		repaint();
	}

	private void createTrajectoryTable() {
		if (fullDataObj == null || colNames == null) {
			fullDataTable.setVisible(false);
			return;
		}

		final MyTableModel fullTableModel = new MyTableModel(fullDataObj,
				colNames);
		fullDataTable = new JTable(fullTableModel);
		fullDataTable.setAutoCreateRowSorter(true);
		fullDataTable.setSelectionMode(selModeValue[selModeIdx]);
		fullDataTable.setPreferredScrollableViewportSize(new Dimension(400,
				350));
		setTableColumnWidth(fullDataTable, tableIdx, false);

		final JPanel tableConfigPane = new JPanel(new FlowLayout());
		tableConfigPane.add(selectButton);
		tableConfigPane.add(backButton);

		tableConfigPane.setPreferredSize(new Dimension(400, 30));

		fullTableScrollPane = new JScrollPane(fullDataTable);
		fullTableScrollPane.setPreferredSize(new Dimension(400, 350));

		fullTablePane = new JPanel(new BorderLayout());
		fullTablePane.add(tableConfigPane, BorderLayout.PAGE_START);
		fullTablePane.add(fullTableScrollPane, BorderLayout.CENTER);

		fullDataTable.setVisible(true);

		// create statistics table
		float[][] fullDataT = new float[dataValues[0].length - 1][dataValues.length];
		fullStatObj = new Object[5][colNames.length];
		subStatObj = new Object[5][colNames.length];
		statColNames = colNames.clone();
		statColNames[0] = "Stat";

		for (int i = 0; i < fullDataT.length; i++) {
			for (int j = 0; j < fullDataT[0].length; j++) {
				fullDataT[i][j] = dataValues[j][i + 1];
			}
		}

		for ( int v = 1; v < fullStatObj[0].length; v++) {
			if ( numeric[v] ) {
				fullStatObj[ this.min][ v] = MathUtil.getMin( fullDataT[v - 1]);
				fullStatObj[this.max][ v] = MathUtil.getMax( fullDataT[v - 1]);			
				fullStatObj[ this.sum][ v] = MathUtil.getSum( fullDataT[v - 1]);
				fullStatObj[ this.mean][ v] = MathUtil.getMean( fullDataT[v - 1]);
				fullStatObj[ this.stdv][ v] = MathUtil.getStdDev( fullDataT[v-1]);
			}
			else{
				fullStatObj[ this.min][ v] = "N/A";
				fullStatObj[ this.max][ v] = "N/A";			
				fullStatObj[ this.sum][ v] = "N/A";
				fullStatObj[ this.mean][ v] = "N/A";
				fullStatObj[ this.stdv][ v] = "N/A";
			}
		}
		
		for (int i = 0; i < fullStatObj.length; i++) {
			fullStatObj[i][0] = statNames[i];
		}

		final MyTableModel tableModelStat = new MyTableModel(fullStatObj,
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

		statTableScrollPane = new JScrollPane(fullStatT);
		fullStatP = new JPanel(new BorderLayout());
		fullStatP.add(statLabelPane, BorderLayout.NORTH);
		fullStatP.add(statTableScrollPane, BorderLayout.CENTER);
		fullTablePane.add(fullStatP, BorderLayout.SOUTH);
		fullStatT.setVisible(true);

		// add table to left Panel
		leftPanel = new JPanel();
		leftPanel.add(fullTablePane, BorderLayout.CENTER);

		removeAll();
		setLayout(new GridLayout(1, 2));
		add(leftPanel);
		validate();
		repaint();

		final JPanel tP = new JPanel();
		tP.setPreferredSize(new Dimension(400, 500));
		add(tP);
		validate();
		repaint();
	}

	/**
	 * Builds the right pane from the rows currently selected in fullDataTable. It relies on
	 * leftPanel from the last createTable and on column 0 holding an Integer row index.
	 */
	public void showSelection() {
		if (fullDataObj == null || fullDataTable == null) {
			return;
		}
		if (fullDataTable.getSelectedRows() == null) {
			return;
		}

		selShowed = true;
		int[] sel = fullDataTable.getSelectedRows();

		subDataObj = new Object[sel.length][colNames.length];
		// Same transposed layout as the full statistics: subDataT[v-1] holds column v of the
		// selected rows only.
		float[][] subDataT = new float[colNames.length - 1][subDataObj.length];

		for (int i = 0; i < sel.length; i++) {
			// The view row is turned into a record ID through column 0, and that ID indexes
			// fullDataObj and dataValues directly. This holds because setDataValues stores the row
			// index as the ID.
			int index = ((Integer) fullDataTable.getValueAt(sel[i], 0))
					.intValue();
			Integer id = (Integer) fullDataObj[index][0];
			subDataObj[i][0] = id;

			for (int v = 1; v < colNames.length; v++) {
				subDataObj[i][v] = fullDataObj[index][v];
				subDataT[v - 1][i] = dataValues[index][v];
			}
		}

		final MyTableModel tableModel = new MyTableModel(subDataObj, colNames);
		subDataTable = new JTable(tableModel);
		subDataTable.setAutoCreateRowSorter(true);
		subDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
		setTableColumnWidth(subDataTable, tableIdx, false);

		subDataLabel = new JLabel();
		subDataLabel.setText("Selected " + tableTypes[tableIdx] + " (n="
				+ sel.length + "):");
		subDataLabel.setPreferredSize(new Dimension(400, 30));
		subDataLabel.setForeground(new Color(0, 104, 55));

		subTableScrollPane = new JScrollPane(subDataTable);
		subTableScrollPane.setPreferredSize(new Dimension(400, 350));
		subTablePane = new JPanel(new BorderLayout());
		subTablePane.add(subDataLabel, BorderLayout.PAGE_START);
		subTablePane.add(subTableScrollPane, BorderLayout.CENTER);

		//create statistics for subset
		subStatObj = new Object[5][colNames.length];

		for ( int v = 1; v < subStatObj[0].length; v++) {
			if ( numeric[v] ) {
				subStatObj[ this.min][ v] = MathUtil.getMin( subDataT[v - 1]);
				subStatObj[this.max][ v] = MathUtil.getMax( subDataT[v - 1]);			
				subStatObj[ this.sum][ v] = MathUtil.getSum( subDataT[v - 1]);
				subStatObj[ this.mean][ v] = MathUtil.getMean( subDataT[v - 1]);
				subStatObj[ this.stdv][ v] = MathUtil.getStdDev( subDataT[v-1]);
			}
			else{
				subStatObj[ this.min][ v] = "N/A";
				subStatObj[ this.max][ v] = "N/A";			
				subStatObj[ this.sum][ v] = "N/A";
				subStatObj[ this.mean][ v] = "N/A";
				subStatObj[ this.stdv][ v] = "N/A";
			}
		}

		for (int i = 0; i < subStatObj.length; i++) {
			subStatObj[i][0] = statNames[i];
		}

		final MyTableModel tableModelStat = new MyTableModel(subStatObj,
				statColNames);
		subStatT = new JTable(tableModelStat);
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

		subStatTableScrollPane = new JScrollPane(subStatT);
		subStatP = new JPanel(new BorderLayout());
		subStatP.add(subStatLabelPane, BorderLayout.PAGE_START);
		subStatP.add(subStatTableScrollPane, BorderLayout.CENTER);
		subStatT.setVisible(true);
		subTablePane.add(subStatP, BorderLayout.SOUTH);

		// add table to right Panel
		rightPanel = new JPanel();
		rightPanel.add(subTablePane, BorderLayout.CENTER);

		// The layout is still the two-column grid set by createTable, so this puts the full table
		// on the left and the subset on the right.
		removeAll();
		add(leftPanel);
		add(rightPanel);
		validate();
		repaint();
	}

	private void setTableColumnWidth(JTable t, int idx, boolean stats) {
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

		TableColumn column = null;
		if (idx == TestInteractionAnalysis_SOMGraph.FLOWLAYER) {
			// set ID column width
			for (int x = 0; x < 3; x++) {
				// The first three columns of the flow table (ID, origin, destination) are narrow
				// and right-aligned. In statistics tables column 0 is widened to 40 to fit the
				// statistic names.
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

		// Up to seven columns fit the viewport by stretching the last one. Wider tables keep their
		// widths and scroll horizontally.
		if ( t.getColumnCount() <= 7 )
			t.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN);
		else
			t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		t.setFillsViewportHeight(true);
	}

	@Override
	public void selectionChanged(SelectionEvent e) {
		// An empty selection changes nothing: the table, the history and the subset pane are left
		// as they were.
		int[] sel = e.getSelection(); // selected ids
		if (sel.length == 0) {
			return;// no need to change since empty selection
		}

		fullDataTable.clearSelection();
		for (int i = 0; i < sel.length; i++) {
			// Each selected ID is matched against every row's column 0, so the cost is selected
			// count times row count. IDs without a matching row are ignored.
			for (int j = 0; j < fullDataTable.getRowCount(); j++) {
				Object idx = fullDataTable.getValueAt(j, 0);
				int temp = ((Integer) idx).intValue();
				if (sel[i] == temp) {
					fullDataTable.addRowSelectionInterval(j, j);
				}
			}
		}
		subStatP = new JPanel();
		repaint();

		if (isNewSelection == true) {
			// The event being replaced goes onto the history, not the new one, so Back returns to
			// the selection in effect before it.
			if (lastSelectionEvent != null) {
				selectionHistory.pushIn(lastSelectionEvent);
			}
			lastSelectionEvent = e;
		}

		showSelection();
	}

	@Override
	public void colorArrayChanged(ColorArrayEvent e) {
		if (e.getColors() == null || e.getColors().length == 0) {
			return; // don't want nulls or unpopulated color arrays in this
					// method....
		}

		// Ignores arrays whose length differs from the core row count, because colors are looked
		// up by record ID.
		if (this.fullDataObjCore == null
				|| e.getColors().length != this.fullDataObjCore.length) {
			return;
		}

		Color[] clrs = e.getColors();

		// Colors are indexed by ID, while the renderer is indexed by model row, so a later sort
		// keeps each color with its row: the model row behind view row r gets the color of the
		// ID shown in that row.
		Color[] clrs_ = new Color[clrs.length];
		for (int r = 0; r < fullDataTable.getRowCount(); r++) {
			Object idx = fullDataTable.getValueAt(r, 0);
			int f = ((Integer) idx).intValue();
			clrs_[fullDataTable.convertRowIndexToModel(r)] = clrs[f];
		}

		MyTableCellRenderer render = new MyTableCellRenderer();
		// Replacing every column's renderer also replaces the right-aligned renderer from
		// setTableColumnWidth, so ID columns lose that alignment once colors are applied.
		render.setCellColorByRow(fullDataObj[0].length, clrs_);
		try {
			String thisClass = "java.lang.Object";
			fullDataTable.setDefaultRenderer(Class.forName(thisClass), render);

			for (int i = 0; i < fullDataObj[0].length; i++) {
				TableColumn column = fullDataTable.getColumnModel().getColumn(i);
				column.setCellRenderer(render);
			}
		} catch (ClassNotFoundException e1) {
		}

		fullDataTable.repaint();
	}

	public synchronized void removeSelectionListener(SelectionListener l) {
		if (selectionListeners != null && selectionListeners.contains(l)) {
			// The vector is cloned and swapped rather than edited in place, so a fire loop already
			// running over the old vector is not disturbed.
			Vector v = (Vector) selectionListeners.clone();
			v.removeElement(l);
			selectionListeners = v;
		}
	}

	public synchronized void addSelectionListener(SelectionListener l) {
		Vector v = (selectionListeners == null) ? new Vector(2)
				: (Vector) selectionListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			selectionListeners = v;
		}
	}

	protected void fireSelectionChanged(SelectionEvent e) {
		if (selectionListeners == null)
			return;
		// Reads the field once, so listeners added or removed during this loop take effect only on
		// the next fire.
		Vector listeners = selectionListeners;
		int count = listeners.size();

		for (int i = 0; i < count; i++) {
			((SelectionListener) listeners.elementAt(i)).selectionChanged(e);
		}
	}

	public synchronized void addIndicationListener(IndicationListener l) {
		Vector v = (indicationListeners == null) ? new Vector(2)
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
		if (indicationListeners == null)
			return;
		Vector listeners = indicationListeners;
		int count = listeners.size();

		for (int i = 0; i < count; i++) {
			((IndicationListener) listeners.elementAt(i)).indicationChanged(e);
		}
	}

	@Override
	public void indicationChanged(IndicationEvent e) {
		e.getIndication();
	}

	/**
	 * Wraps the given arrays by reference, so fullDataObj and the model share their cells.
	 * setValueAt writes straight into them.
	 */
	class MyTableModel extends AbstractTableModel {
		private String[] columnNames = null;
		private Object[][] data = null;

		public MyTableModel(Object[][] dataItems, String[] colnames) {
			this.data = dataItems;
			this.columnNames = colnames;
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return data.length;
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		@Override
		public Class getColumnClass(int c) {
			// The class comes from row 0's value, so the row sorter orders Integer and Float
			// columns numerically and String columns as text. This needs at least one row and no
			// null in row 0.
			return getValueAt(0, c).getClass();
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
		}
	}

	class MyTableCellRenderer extends DefaultTableCellRenderer {
		Color[][] cellColors = null;

		/**
		 * Rows are indexed by model row, which keeps each color attached to its record after the
		 * view is sorted.
		 */
		public void setCellColorByRow(int nCols, Color[] rowClr) {
			// Every cell in a row gets that row's color; rows are model rows.
			cellColors = new Color[rowClr.length][nCols];
			for (int i = 0; i < rowClr.length; i++) {
				for (int j = 0; j < nCols; j++) {
					cellColors[i][j] = rowClr[i];
				}
			}
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component cell = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);

			int modelRow = table.convertRowIndexToModel(row);
			// Rows without a color get a white foreground.
			if (cellColors[modelRow][column] != null) {
				cell.setForeground(cellColors[modelRow][column]);
			} else {
				cell.setForeground(Color.white);
			}
			return cell;
		}
	}

	/**
	 * Shows the flow table of the loaded data in a 500 x 500 frame.
	 */
	public static void main(String[] args) {
		new MeasureSI_MODULARITY();
		new ExpectationSI_FLOW();
		// The caller must exist first, because setDataValues reads its flow map control and data.
		TestInteractionAnalysis_SOMGraph callerMV = new TestInteractionAnalysis_SOMGraph();
		MeasureTableSOMGraph omm = new MeasureTableSOMGraph(callerMV, TestInteractionAnalysis_SOMGraph.FLOWLAYER);
		omm.setDataValues(callerMV.flowMapControl.getPairToIdx());
		JFrame f = new JFrame();
		f.setLayout(new BorderLayout());
		f.add(omm, BorderLayout.CENTER);
		f.setBounds(0, 0, 500, 500);
		f.setVisible(true);
	}
}
