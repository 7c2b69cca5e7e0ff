/*
 * Shows the records of one layer of a TestArrowGraph_MV (flows, units or regions) as a sortable
 * table with summary statistics beneath it, and mirrors the selected rows in a second table with
 * its own statistics. setDataValues reads the layer's data from the caller into the core arrays,
 * appends any weighted or normalized variables, and then createTable rebuilds the left side.
 * showSelection rebuilds the right side from the rows currently selected on the left. Submit, Back
 * and incoming selection events all go through selectionChanged, which reselects rows by the ID in
 * column 0 and keeps a history that Back walks through. Nothing is shown until setDataValues has
 * run.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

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

/**
 * Receives selection, indication and colour events from other views and sends out selection events
 * to its own registered listeners.
 */
public class MeasureTable extends javax.swing.JPanel
		implements SelectionListener, IndicationListener, ColorArrayListener {

	private DecimalFormat df = new DecimalFormat("0.##");
	private RegionExplorer_MV re;
	/**
	 * Holds earlier selection events: a new selection pushes the one it replaces, and Back pops
	 * them.
	 */
	private Stack selectionHistory = new Stack();
	/**
	 * The current selection; it is pushed onto the history only when the next new selection
	 * arrives.
	 */
	private SelectionEvent lastSelectionEvent;
	/**
	 * False only while Back replays a popped event, so that the replay is not pushed onto the
	 * history again.
	 */
	private boolean isNewSelection = true;
	private TestArrowGraph_MV callerMV;
	JComboBox dataSelectionCombo, selectionModeCombo;
	JScrollPane fullTableScrollPane, statTableScrollPane, subTableScrollPane,
			subStatTableScrollPane;
	JPanel fullTablePane = new JPanel(), subTablePane = new JPanel(),
			statLabelPane = new JPanel(), subStatLabelPane = new JPanel(),
			fullStatP = new JPanel(), subStatP = new JPanel(),
			leftPanel = new JPanel(), rightPanel = new JPanel();
	JTable fullDataTable = new JTable(), subDataTable = new JTable(),
			fullStatT = new JTable(), subStatT = new JTable(),
			queryTable = new JTable();
	JLabel subDataLabel;
	JButton selectButton, backButton;
	/**
	 * The layer constant also indexes tableTypes in the labels, so it must lie between 0 and 2.
	 * selModeIdx picks from selModeValue; 0 gives multiple-interval selection.
	 */
	int tableIdx = -1, selModeIdx = 0, selModeValue[] = { ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
			ListSelectionModel.SINGLE_INTERVAL_SELECTION, ListSelectionModel.SINGLE_SELECTION };
	/**
	 * The core arrays hold the layer data as built. dataValues and fullDataObj alias them until
	 * appendWtedVariables swaps in widened copies, and their rows are parallel.
	 */
	float[][] dataValuesCore = null, dataValues = null;
	String[] tableTypes = new String[] { "flows", "units", "regions" };
	String colNamesCore[] = null, colNames[] = null, statColNames[];
	Object fullDataObjCore[][] = null, fullDataObj[][] = null,
			subDataObj[][] = null, fullStatObj[][] = null,
			subStatObj[][] = null;
	String statNames[] = { "Min", "Max", "Sum", "Mean", "Std.D" };
	/**
	 * Row indices into the statistics arrays, in the same order as statNames.
	 */
	static int min = 0, max = 1, sum = 2, mean = 3, stdv = 4;
	/**
	 * numeric marks which columns get statistics; the others show "N/A". selShowed turns true once
	 * a sub-table has been built, so that reloading data rebuilds it as well.
	 */
	boolean numericCore[] = null, numeric[] = null, selShowed = false;
	/**
	 * Copy-on-write lists: add and remove replace the Vector with a changed clone, so a fire loop
	 * already running keeps the list it started with.
	 */
	private transient Vector selectionListeners;
	private transient Vector indicationListeners;

	/**
	 * Only stores the caller and layer and builds the buttons; the tables appear once
	 * setDataValues is called.
	 */
	public MeasureTable(TestArrowGraph_MV caller, int layer) {
		callerMV = caller;
		tableIdx = layer;
		initGui();
	}

	/**
	 * Both buttons are created once and re-added to the new config pane that every createTable
	 * call builds.
	 */
	protected void initGui() {
		selectButton = new JButton("Submit selection");
		selectButton.setForeground(new Color(0, 104, 55));
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Selected view rows are turned into record IDs through column 0, so the IDs stay
				// correct after the user sorts. For example, if sorting puts ID 7 in the first
				// row, selecting that row yields 7.
				int selRows[] = fullDataTable.getSelectedRows();
				int selection[] = new int[selRows.length];
				for (int i = 0; i < selRows.length; i++) {
					Object idx = fullDataTable.getValueAt(selRows[i], 0);
					selection[i] = ((Integer) idx).intValue();
				}
				// Applying the selection locally first records the history and reselects the rows;
				// only then are the other views notified.
				selectionChanged(new SelectionEvent(this, selection));
				fireSelectionChanged(new SelectionEvent(this, selection));
				showSelection();
			}
		});

		backButton = new JButton("Back");
		backButton.setForeground(new Color(0, 104, 55));
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Replays the previous selection to the listeners and to this table, with
				// isNewSelection cleared so that the popped event is not pushed back.
				if (selectionHistory.hasMoreObjects()) {
					SelectionEvent se = (SelectionEvent) selectionHistory.popOut();
					fireSelectionChanged(se);
					isNewSelection = false;
					selectionChanged(se);
					showSelection();
					isNewSelection = true;
					// The restored event becomes the current one, so the next new selection pushes
					// it onto the history.
					lastSelectionEvent = se;
				} else {
					JOptionPane.showMessageDialog(callerMV, "No more selection history");
				}
			}
		});
	}

	/**
	 * Builds the core arrays for the layer, adds weighted variables, rebuilds the left side and,
	 * if a selection was shown, the right side too.
	 */
	public void setDataValues() {

		// For flows, each row is one origin-destination pair: ID, origin and destination columns,
		// then either volume and measure from the flow map or the multivariate attributes.
		if (this.tableIdx == TestArrowGraph_MV.FLOWLAYER) {
			float flwMatrix[][] = callerMV.flowMapControl.flowMap.getRegionFlowMatrix();
			int flowIDs[][] = callerMV.flowMapControl.flowMap.getOrgDestPairs();
			// With no flow data, only the core arrays are cleared and the method returns before
			// the displayed fields or tables are touched.
			if ((flwMatrix == null) || (flwMatrix.length == 0) || (flowIDs == null)) {
				fullDataObjCore = null;
				colNamesCore = null;
				return;
			}
			float measureMatrix[][] = null;
			DataSetByInstances dataInstances = null;

			// When noFlwMVdata is set, dataInstances stays null, which selects the matrix columns
			// below.
			if (callerMV.noFlwMVdata) {
				measureMatrix = null;
			} else {
				dataInstances = callerMV.getMvDataInstanceses(this.tableIdx);
			}

			if (dataInstances == null) {
				measureMatrix = callerMV.flowMapControl.flowMap.getMeasureMatrix();
				colNamesCore = new String[] { "ID", "Origin", "Destination", "Volume", "Meausure" };
			} else {
				String part1[] = { "ID", "Origin", "Destination" };
				String part2[] = dataInstances.getAttNames();

				colNamesCore = new String[part1.length + part2.length];
				System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
				System.arraycopy(part2, 0, colNamesCore, part1.length, part2.length);
			}
			fullDataObjCore = new Object[flowIDs.length][colNamesCore.length];
			dataValuesCore = new float[flowIDs.length][colNamesCore.length];
			numericCore = new boolean[colNamesCore.length];
			Arrays.fill(numericCore, true);
			// ID, origin and destination are index values, so they get no statistics.
			numericCore[2] = numericCore[1] = numericCore[0] = false;

			for (int i = 0; i < fullDataObjCore.length; i++) {
				// The ID equals the row position. showSelection and colorArrayChanged rely on this
				// when they use an ID as an index into the data arrays.
				dataValuesCore[i][0] = new Integer(i).intValue();
				fullDataObjCore[i][0] = new Integer(i);
				dataValuesCore[i][1] = flowIDs[i][0];
				// Origin is shown as text such as "(3)", while its number is kept in
				// dataValuesCore.
				fullDataObjCore[i][1] = new String("(" + flowIDs[i][0] + ")");
				dataValuesCore[i][2] = flowIDs[i][1];
				fullDataObjCore[i][2] = new String("(" + flowIDs[i][1] + ")");
				if (measureMatrix == null) {
					// Column v takes attribute v-3 of instance i, so instance i must describe flow
					// pair i.
					for (int v = 3; v < colNamesCore.length; v++) {
						dataValuesCore[i][v] = new Float(
								Double.valueOf(dataInstances.getInstance(i).getOriginalElementValue(v - 3)).doubleValue());
						fullDataObjCore[i][v] = dataValuesCore[i][v];
					}
				} else {
					// Volume and measure are read at [origin][destination]. For example, the pair
					// (2,5) reads flwMatrix[2][5].
					fullDataObjCore[i][3] = dataValuesCore[i][3] = new Float(flwMatrix[flowIDs[i][0]][flowIDs[i][1]]);
					fullDataObjCore[i][4] = dataValuesCore[i][4] = new Float(measureMatrix[flowIDs[i][0]][flowIDs[i][1]]);

				}

			}
		} else {
			// Units and regions get one row per instance: an ID column, then every attribute.
			// Column 0 of dataValuesCore keeps its default 0 here, which is harmless because
			// statistics start at column 1.
			DataSetByInstances dataInstances = callerMV.getMvDataInstanceses(this.tableIdx);
			String part1[] = { "ID" };
			if (this.tableIdx == TestArrowGraph_MV.REGLAYER) {
				part1 = new String[] { "Region ID" };
			}
			String part2[] = dataInstances.getAttNames();

			colNamesCore = new String[part1.length + part2.length];
			System.arraycopy(part1, 0, colNamesCore, 0, part1.length);
			System.arraycopy(part2, 0, colNamesCore, part1.length, part2.length);
			fullDataObjCore = new Object[dataInstances.getInstSize()][colNamesCore.length];
			dataValuesCore = new float[dataInstances.getInstSize()][colNamesCore.length];
			numericCore = new boolean[colNamesCore.length];
			Arrays.fill(numericCore, true);
			numericCore[0] = false;
			// For units, the first attribute column is also left out of the statistics.
			if (this.tableIdx == TestArrowGraph_MV.UNITLAYER) {
				numericCore[1] = false;
			}

			for (int i = 0; i < fullDataObjCore.length; i++) {
				fullDataObjCore[i][0] = new Integer(i);
				for (int v = 1; v < colNamesCore.length; v++) {
					fullDataObjCore[i][v] = dataValuesCore[i][v] = new Float(
							Double.valueOf(dataInstances.getInstance(i).getOriginalElementValue(v - 1)).doubleValue());
				}
			}
		}
		// Without weighted variables the display shows exactly these core arrays.
		colNames = colNamesCore;
		fullDataObj = fullDataObjCore;
		dataValues = dataValuesCore;
		numeric = numericCore;

		// These are the variables chosen for the analysis; if there are no names, nothing is
		// appended.
		String names[] = callerMV.getInstancesToEntries(tableIdx).getAttNames();

		if (names != null) {
			int index[] = callerMV.getInstancesToEntries(tableIdx).getSelectedDimensions();
			// A variable counts as changed unless its weight is 1 and its normalization index is
			// 0. For example, weight 2 with index 0 is changed and gets a "name*" column.
			boolean changed[] = new boolean[names.length];
			for (int i = 0; i < names.length; i++) {
				changed[i] = true;
				float wt = callerMV.getInstancesToEntries(tableIdx).getAllWt()[index[i]];
				int nor = callerMV.getInstancesToEntries(tableIdx).getAllNorVarIdx()[index[i]];
				if ((nor == 0) && (wt == 1)) {
					changed[i] = false;
				}
			}

			float values[][] = callerMV.getInstancesToEntries(tableIdx).getValues_unstandardized();
			// Two identical names collapse to one column that keeps the first value column and the
			// first changed flag. For example, {"Pop","Pop"} becomes {"Pop"}.
			if ((names.length == 2) && (names[0] != null) && (names[1] != null)
					&& (names[0].compareTo(names[1]) == 0)) {
				String n = names[0];
				names = new String[1];
				names[0] = n;
				float v[][] = new float[values.length][1];
				for (int i = 0; i < values.length; i++) {
					v[i][0] = values[i][0];
				}
				values = v;

				boolean temp = changed[0];
				changed = new boolean[1];
				changed[0] = temp;

			}
			appendWtedVariables(names, values, changed);
		}
		createTable();
		if (this.selShowed) {
			showSelection();
		}
	}

	// Appends the weighted or normalized variables as extra columns marked with "*"
	private void appendWtedVariables(String attNames[], float originalValues[][], boolean changed[]) {
		// Without names or values, the displayed fields keep aliasing the core arrays.
		if ((attNames == null) || (originalValues == null)) {
			return;
		}

		int changedAtt = 0;

		for (int i = 0; i < changed.length; i++) {
			if (changed[i]) {
				changedAtt++;
			}
		}

		// The new arrays are the core width plus one column per changed variable and have as many
		// rows as the core data; originalValues needs at least that many rows.
		String colNamesNew[] = new String[this.colNamesCore.length + changedAtt];
		boolean numericNew[] = new boolean[this.numericCore.length + changedAtt];
		float dataValuesNew[][] = new float[this.dataValuesCore.length][this.colNamesCore.length + changedAtt];
		Object fullDataObjNew[][] = new Object[this.dataValuesCore.length][this.colNamesCore.length + changedAtt];
		System.arraycopy(this.colNamesCore, 0, colNamesNew, 0, this.colNamesCore.length);
		if (changedAtt > 0) {
			// i visits every variable, but attIdx moves on only for changed ones, so the new
			// columns are packed. With 4 core columns and changed {true,false,true}, the names go
			// to columns 4 and 5.
			for (int i = this.colNamesCore.length, attIdx = this.colNamesCore.length; i < this.colNamesCore.length
					+ changed.length; i++) {
				if (changed[i - this.colNamesCore.length]) {
					colNamesNew[attIdx++] = attNames[i - this.colNamesCore.length] + "*";
				}

			}
		}
		// Filling with true and then copying the core flags makes every appended column numeric.
		Arrays.fill(numericNew, true);
		System.arraycopy(this.numericCore, 0, numericNew, 0, this.numericCore.length);

		for (int i = 0; i < dataValuesNew.length; i++) {
			// Each row is copied into a new array, so the core data stays as built and the next
			// call starts from it again.
			System.arraycopy(this.dataValuesCore[i], 0, dataValuesNew[i], 0, this.colNamesCore.length);
			System.arraycopy(this.fullDataObjCore[i], 0, fullDataObjNew[i], 0, this.colNamesCore.length);
		}
		for (int i = 0; i < dataValuesNew.length; i++) {

			// Packs the values with the same attIdx rule as the names, so each value lines up with
			// its starred header.
			for (int j = this.colNamesCore.length, attIdx = this.colNamesCore.length; 
					j < this.colNamesCore.length
					+ changed.length; j++) {
				if (changed[j - this.colNamesCore.length]) {
					dataValuesNew[i][attIdx] = originalValues[i][j - this.colNamesCore.length];
					fullDataObjNew[i][attIdx] = new Float(dataValuesNew[i][attIdx]);
					attIdx++;
				}

			}

		}
		// Only the displayed fields switch to the widened arrays; the core arrays are left for
		// later rebuilds.
		this.colNames = colNamesNew;
		numeric = numericNew;

		this.dataValues = dataValuesNew;
		this.fullDataObj = fullDataObjNew;
	}

	private void createTable() {

		// Without data, the current table is hidden and nothing is rebuilt.
		if ((fullDataObj == null) || (colNames == null)) {
			fullDataTable.setVisible(false);
			return;
		}

		// Create table containing region/unit/flow attributes
		MyTableModel fullTableModel = new MyTableModel(fullDataObj, colNames);
		// A new JTable replaces the field on every rebuild, so any selection on the old table is
		// dropped.
		fullDataTable = new JTable(fullTableModel);
		// Once sorting is on, view rows differ from model rows, which is why other methods read
		// the ID from column 0 and convert the indices.
		fullDataTable.setAutoCreateRowSorter(true);
		fullDataTable.setSelectionMode(selModeValue[selModeIdx]);

		fullDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
		setTableColumnWidth(fullDataTable, tableIdx, false);

		JPanel tableConfigPane = new JPanel(new FlowLayout());
		tableConfigPane.add(selectButton);
		tableConfigPane.add(backButton);
		tableConfigPane.setPreferredSize(new Dimension(400, 30));
		// Create scrollbar and panels that contain table components
		fullTableScrollPane = new JScrollPane(fullDataTable);
		fullTableScrollPane.setPreferredSize(new Dimension(400, 350));
		fullTablePane = new JPanel(new BorderLayout());
		fullTablePane.add(tableConfigPane, BorderLayout.PAGE_START);
		fullTablePane.add(fullTableScrollPane, BorderLayout.CENTER);

		fullDataTable.setVisible(true);

		// Transposes the data to one array per column, ID column excluded. For example, 3 rows by
		// 5 columns gives 4 arrays of 3, where fullDataT[v-1] is column v. At least one data row
		// is needed.
		float fullDataT[][] = new float[dataValues[0].length - 1][dataValues.length];
		fullStatObj = new Object[5][colNames.length];
		subStatObj = new Object[5][colNames.length];
		// A clone, so that the "Stat" header does not overwrite the ID header in colNames.
		statColNames = colNames.clone();
		statColNames[0] = "Stat";

		for (int i = 0; i < fullDataT.length; i++) {
			for (int j = 0; j < fullDataT[0].length; j++) {
				fullDataT[i][j] = dataValues[j][i + 1];
			}
		}

		// Column 0 is skipped because it carries the statistic names.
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

		MyTableModel tableModelStat = new MyTableModel(fullStatObj, statColNames);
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

		leftPanel = new JPanel();
		leftPanel.add(fullTablePane, BorderLayout.CENTER);

		// Clears the earlier layout. The left cell gets the table; the right cell holds a blank
		// 400 by 500 placeholder until showSelection replaces it.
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
	 * Rebuilds the right side from the rows currently selected in the full table, with statistics
	 * computed over those rows only.
	 */
	public void showSelection() {

		if ((fullDataObj == null) || (fullDataTable == null)) {

			return;
		}

		if (fullDataTable.getSelectedRows() == null) {
			return;
		}

		selShowed = true;
		// Build subData tabel data model
		int sel[] = fullDataTable.getSelectedRows();

		subDataObj = new Object[sel.length][colNames.length];
		// Same per-column transposition as in createTable, limited to the selected rows.
		float subDataT[][] = new float[colNames.length - 1][subDataObj.length];

		for (int i = 0; i < sel.length; i++) {
			// The ID is used directly as the index into fullDataObj and dataValues, because
			// setDataValues makes the ID equal to the model row.
			int index = ((Integer) fullDataTable.getValueAt(sel[i], 0)).intValue();
			Integer id = (Integer) fullDataObj[index][0];
			subDataObj[i][0] = id;

			for (int v = 1; v < colNames.length; v++) {
				subDataObj[i][v] = fullDataObj[index][v];
				subDataT[v - 1][i] = dataValues[index][v];
			}
		}

		// Create selected region data table
		MyTableModel tableModel = new MyTableModel(subDataObj, colNames);

		subDataTable = new JTable(tableModel);
		subDataTable.setAutoCreateRowSorter(true);

		subDataTable.setPreferredScrollableViewportSize(new Dimension(400, 350));
		setTableColumnWidth(subDataTable, tableIdx, false);

		subDataLabel = new JLabel();
		// For example, "Selected flows (n=3):".
		subDataLabel.setText("Selected " + tableTypes[tableIdx] + " (n=" + sel.length + "):");

		subDataLabel.setPreferredSize(new Dimension(400, 30));
		subDataLabel.setForeground(new Color(0, 104, 55));

		subTableScrollPane = new JScrollPane(subDataTable);
		subTableScrollPane.setPreferredSize(new Dimension(400, 350));
		subTablePane = new JPanel(new BorderLayout());
		subTablePane.add(subDataLabel, BorderLayout.PAGE_START);
		subTablePane.add(subTableScrollPane, BorderLayout.CENTER);

		// Create summary table of selected records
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

		// Reuses the statColNames built by createTable, so createTable must have run first.
		MyTableModel tableModelStat = new MyTableModel(subStatObj, statColNames);

		subStatT = new JTable(tableModelStat);
		// Sorting stays off so that the rows keep the Min to Std.D order.
		subStatT.setAutoCreateRowSorter(false);
		subStatT.setSelectionMode(selModeValue[selModeIdx]);
		subStatT.setPreferredScrollableViewportSize(new Dimension(400, 80));
		setTableColumnWidth(subStatT, tableIdx, true);
		subStatLabelPane = new JPanel(new GridLayout(1, 2));
		subStatLabelPane.setPreferredSize(new Dimension(400, 30));

		JLabel subStatLabel = new JLabel("Statistics of selected " + tableTypes[tableIdx] + " :");
		subStatLabel.setForeground(new Color(0, 104, 55));
		subStatLabelPane.add(subStatLabel);
		subStatLabelPane.add(new JLabel());
		subStatTableScrollPane = new JScrollPane(subStatT);
		subStatP = new JPanel(new BorderLayout());
		subStatP.add(subStatLabelPane, BorderLayout.PAGE_START);
		subStatP.add(subStatTableScrollPane, BorderLayout.CENTER);

		subStatT.setVisible(true);
		// Add panels to display
		subTablePane.add(subStatP, BorderLayout.SOUTH);

		rightPanel = new JPanel();
		rightPanel.add(subTablePane, BorderLayout.CENTER);

		// Rebuilds both halves inside the 1 by 2 grid that createTable set up, which removes the
		// placeholder.
		this.removeAll();

		this.add(leftPanel);
		this.add(rightPanel);
		this.validate();
		this.repaint();
	}

	/**
	 * Right-aligns and narrows the identifier columns: the first three for flows, the first one
	 * otherwise. On statistics tables the first column widens to 40 to fit the statistic names.
	 */
	private void setTableColumnWidth(JTable t, int idx, boolean stats) {
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		TableColumn column = null;

		if (idx == TestArrowGraph_MV.FLOWLAYER) {
			for (int x = 0; x < 3; x++) {
				column = t.getColumnModel().getColumn(x);
				column.setCellRenderer(rightRenderer);

				column.setPreferredWidth(25);
				if ((x == 0) && stats) {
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

		// Up to 7 columns fit by stretching the last column; wider tables keep their widths and
		// scroll sideways.
		if (t.getColumnCount() <= 7) {
			t.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		} else {
			t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		t.setFillsViewportHeight(true);
	}

	/**
	 * Selects the table rows whose ID matches the event, records history and rebuilds the
	 * sub-table.
	 */
	public void selectionChanged(SelectionEvent e) {

		int sel[] = e.getSelection();

		// An empty selection changes nothing, not even the history.
		if (sel.length == 0) {
			return;
		}

		this.fullDataTable.clearSelection();
		// Each ID is matched against every view row, so the order of rows in the view does not
		// matter. IDs with no matching row select nothing.
		for (int i = 0; i < sel.length; i++) {
			for (int j = 0; j < fullDataTable.getRowCount(); j++) {

				Object idx = fullDataTable.getValueAt(j, 0);
				int temp = ((Integer) idx).intValue();
				if (sel[i] == temp) {

					this.fullDataTable.addRowSelectionInterval(j, j);
				}
			}
		}

		subStatP = new JPanel();
		this.repaint();
		// With selections A and then B, the history holds [A] and the current event is B; Back
		// then restores A.
		if (this.isNewSelection) {

			if (this.lastSelectionEvent != null) {
				selectionHistory.pushIn(this.lastSelectionEvent);
			}
			this.lastSelectionEvent = e;
		}
		showSelection();

	}

	/**
	 * Colours are applied only when there is exactly one per record.
	 */
	public void colorArrayChanged(ColorArrayEvent e) {
		if ((this.fullDataObjCore == null) || (e.getColors() == null) || (e.getColors().length == 0)
				|| (e.getColors().length != this.fullDataObjCore.length)) {
			return;
		}

		Color clrs[] = e.getColors();
		Color clrs_[] = new Color[clrs.length];

		for (int r = 0; r < fullDataTable.getRowCount(); r++) {
			int colorIdx = ((Integer) fullDataTable.getValueAt(r, 0)).intValue();
			// Colours arrive indexed by ID and are placed at the model row of that record,
			// because the renderer looks them up by model row.
			clrs_[fullDataTable.convertRowIndexToModel(r)] = clrs[colorIdx];

		}
		// The renderer is set as the default and also on each column, because a column renderer
		// (such as the right-aligned ones) would otherwise take precedence.
		MyTableCellRenderer render = new MyTableCellRenderer();
		render.setCellColorByRow(fullDataObj[0].length, clrs_);
		try {
			fullDataTable.setDefaultRenderer(Class.forName("java.lang.Object"), render);
			for (int i = 0; i < fullDataObj[0].length; i++) {
				TableColumn column = fullDataTable.getColumnModel().getColumn(i);
				column.setCellRenderer(render);
			}
		} catch (ClassNotFoundException ex) {
		}
		fullDataTable.repaint();
	}

	/**
	 * Removes a listener by replacing the list with a clone that lacks it; an unknown listener is
	 * ignored.
	 */
	public synchronized void removeSelectionListener(SelectionListener l) {
		if ((selectionListeners == null) || (!selectionListeners.contains(l))) {
			return;
		}
		Vector v = (Vector) this.selectionListeners.clone();
		v.removeElement(l);
		selectionListeners = v;
	}

	/**
	 * Adds a listener once; a duplicate is ignored.
	 */
	public synchronized void addSelectionListener(SelectionListener l) {
		@SuppressWarnings("unchecked")
		Vector v = (selectionListeners == null) ? new Vector(2) : (Vector) selectionListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * Iterates the list as it was when firing began; listeners added meanwhile go into a new
	 * Vector and are not called this time.
	 */
	protected void fireSelectionChanged(SelectionEvent e) {
		if (selectionListeners != null) {
			Vector listeners = selectionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SelectionListener) listeners.elementAt(i)).selectionChanged(e);
			}
		}
	}

	/**
	 * Same copy-on-write rule as for selection listeners.
	 */
	public synchronized void addIndicationListener(IndicationListener l) {
		@SuppressWarnings("unchecked")
		Vector v = (indicationListeners == null) ? new Vector(2) : (Vector) indicationListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			indicationListeners = v;
		}
	}

	public synchronized void removeIndicationListener(IndicationListener l) {
		if ((indicationListeners == null) || (!indicationListeners.contains(l))) {
			return;
		}
		Vector v = (Vector) indicationListeners.clone();
		v.removeElement(l);
		indicationListeners = v;
	}

	protected void fireIndicationChanged(IndicationEvent e) {
		if (indicationListeners != null) {
			Vector listeners = indicationListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((IndicationListener) listeners.elementAt(i)).indicationChanged(e);
			}
		}
	}

	public void indicationChanged(IndicationEvent e) {
		e.getIndication();
	}

	/**
	 * Wraps the given arrays without copying, so setValueAt writes straight into them. Cells are
	 * not editable through the table, because isCellEditable is not overridden.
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
			Object o = null;
			o = data[row][col];
			return o;
		}

		/**
		 * The column type comes from row 0, so the sorter compares Integer, Float or String values
		 * per column. This needs at least one row and a non-null first cell.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;

		}
	}

	/**
	 * Sets each cell's text colour from its record's colour, looked up by model row so that
	 * colours follow sorting.
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer {
		Color cellColors[][] = null;

		/**
		 * Every cell in a row gets that row's colour. The rows follow the model order given by the
		 * caller.
		 */
		public void setCellColorByRow(int nCols, Color rowClr[]) {
			// Each row gets nCols copies of its colour, one for every column.
			cellColors = new Color[rowClr.length][nCols];
			for (int i = 0; i < rowClr.length; i++) {
				for (int j = 0; j < nCols; j++) {
					cellColors[i][j] = rowClr[i];
				}
			}

		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			int mRow = table.convertRowIndexToModel(row);
			// Cells without a colour get white text.
			if (cellColors[mRow][column] != null) {
				cell.setForeground(cellColors[mRow][column]);
			} else {
				cell.setForeground(Color.white);
			}
			return cell;
		}

	}

	/**
	 * This is a standalone launcher that shows the flow table of the loaded data in a 500 by 500 frame.
	 */
	public static void main(String[] args) {
		MeasureSI_MODULARITY si = new MeasureSI_MODULARITY();
		ExpectationSI_FLOW exp = new ExpectationSI_FLOW();
		// Opens the flow layer only.
		TestArrowGraph_MV callerMV = new TestArrowGraph_MV();
		MeasureTable omm = new MeasureTable(callerMV, TestArrowGraph_MV.FLOWLAYER);
		omm.setDataValues();
		JFrame f = new JFrame();
		f.setLayout(new BorderLayout());
		f.add(omm, BorderLayout.CENTER);
		f.setBounds(0, 0, 500, 500);
		f.setVisible(true);

	}
}
