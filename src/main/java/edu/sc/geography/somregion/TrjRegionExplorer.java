/*
 * Builds a Swing control panel for a flow map over spatial units grouped into regions at several
 * levels, and keeps it in step with the map's layers. setData has to run first: it picks the
 * available flow measures from whether population data exists, builds the unit flow matrix, calls
 * setupUI, creates the FamilyTreeMap and wires it in as a layer control listener. The check boxes
 * and combo boxes then send LayerEvents, DataEvents, MatrixEvents and ChangeEvents to registered
 * listeners, and layerChanged copies layer events from the map back into the check boxes.
 * updateOrderedIDs, reordering and configureGroupedVariables order the regions of currentLevel by
 * their measure profiles and group them under a coarser level, while processMVData aggregates
 * multivariate flow CSV files to every regionalization level. These parts share regionalization,
 * regNum, currentLevel, orderedIDs and regionMeasure.
 */
package edu.sc.geography.somregion;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.DataEvent;
import edu.sc.geography.data.DataListener;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.GroupedVariables;
import edu.sc.geography.dimension.MatrixEvent;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.dimension.Variable;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.SymbolLayer;
import edu.sc.geography.map.SymbolLine;
import edu.sc.geography.map.event.LayerEvent;
import edu.sc.geography.map.event.LayerListener;
import edu.sc.geography.migrationAnalysis.FamilyTreeInteractionAnalysis_MV;
import edu.sc.geography.migrationAnalysis.FamilyTreeMap;
import edu.sc.geography.migrationAnalysis.ProcessMultivariateFlow;
import edu.sc.geography.ordering.LinearOrderingAverageLink;
import edu.sc.geography.ordering.LinearOrderingCompleteLinkage;
import edu.sc.geography.ordering.OptimalLeafOrdering;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_FE;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW_Adjusted;
import edu.sc.geography.regionalization.si.ExpectationSI_NET;
import edu.sc.geography.regionalization.si.ExpectationSI_POP;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_FE;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SortableStringWithID;
import edu.sc.geography.util.SystemOutput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as a LayerListener so the map can report layer changes back, which layerChanged turns into
 * check box states.
 */
public class TrjRegionExplorer extends JPanel implements LayerListener {

	private static final long serialVersionUID = 7625554330461671626L;

	private DefaultListModel valueListModel = new DefaultListModel();
	// TextArea for the message
	private JTextArea messageTextAreaUnitFlw = new JTextArea();
	private JTextArea messageTextAreaFlw = new JTextArea();
	private JTextArea messageTextAreaUnit = new JTextArea();
	private JTextArea messageTextAreaReg = new JTextArea();
	// Scroll pane for the message
	private JScrollPane messagePaneUnitFlw = new JScrollPane(messageTextAreaUnitFlw);
	private JScrollPane messagePaneFlw = new JScrollPane(messageTextAreaFlw);
	private JScrollPane messagePaneUnit = new JScrollPane(messageTextAreaUnit);
	private JScrollPane messagePaneReg = new JScrollPane(messageTextAreaReg);

	/**
	 * regionButtonPanel pairs the "Region#" label with regionSelection, which updateRegSelection
	 * swaps for a new combo box.
	 */
	private JPanel unitButtonPanel = new JPanel(new GridLayout(1, 2));
	private JPanel regionButtonPanel = new JPanel(new GridLayout(1, 2));
	/**
	 * p and p2 each pair a "Min Flow" label with the unit or the region threshold text field.
	 */
	private JPanel p = new JPanel(new GridLayout(1, 2));
	private JPanel p2 = new JPanel(new GridLayout(1, 2));
	private JPanel regFlowP = new JPanel(new GridLayout(1, 3));
	private JPanel unitFlowP = new JPanel(new GridLayout(1, 3));
	private JPanel regFlowControlPane = new JPanel(new GridLayout(2, 2));
	private JPanel unitFlowControlPane = new JPanel(new GridLayout(2, 2));
	private JPanel unitControlPane = new JPanel(new GridLayout(1, 3));
	private JPanel regControlPane = new JPanel(new GridLayout(1, 2));
	/**
	 * The four *ControlMsgPane panels are what the getters hand out; setupUI fills each with
	 * controls in NORTH, settings or lists in CENTER and a message area in SOUTH.
	 */
	private JPanel regFlwControlMsgPane = new JPanel(new BorderLayout());
	private JPanel unitFlwControlMsgPane = new JPanel(new BorderLayout());
	private JPanel unitControlMsgPane = new JPanel(new BorderLayout());
	private JPanel regControlMsgPane = new JPanel(new BorderLayout());
	/**
	 * Positions in this list match INFLOW through OUTGINI, and the indices selected in
	 * unitGraphList and regGraphList are passed on as measure choices to
	 * addNetworkMeasureAtUnitAndRegLayer.
	 */
	public String[] graphAttrbuteNames = { "In-flow", "Out-flow", "Gross-flow", "Net-flow", "In-degree", "Out-degree ", "Gross-degree ", "In-CV",
			"Out-CV", "In-Gini", "Out-Gini" };
	public static int INFLOW = 0, OUTFLOW = 1, GROSSFLOW = 2, NETFLOW = 3;
	public static int INDEGREE = 4, OUTDEGREE = 5, GROSSDEGREE = 6;
	public static int INCV = 7, OUTCV = 8, INGINI = 9, OUTGINI = 10;

	/**
	 * Index i here matches the constant at the same position below and the entry of styleInLayer;
	 * the pairs at 0 and 2 and at 1 and 3 share one SymbolLine shape, so styleInLayer alone
	 * carries no direction.
	 */
	public static String[] lineTypes = { "Line: Directed Straight ", "Line: Directed Curved ", "Line: Undirected Straight ", "Line: Undirected Curved " };
	public static int DIRECTIONALSTRAIGHT = 0, DIRECTIONALCURVED = 1, UNDIRECTIONALSTRAIGHT = 2, UNDIRECTIONALCURVED = 3;
	public static int[] style = { DIRECTIONALSTRAIGHT, DIRECTIONALCURVED, UNDIRECTIONALSTRAIGHT, UNDIRECTIONALCURVED };
	public static int[] styleInLayer = { SymbolLine.STRAIGHT, SymbolLine.CURVED, SymbolLine.STRAIGHT, SymbolLine.CURVED };

	/**
	 * Both boxes index lineTypes, and their selected index is handed to familyTreeMap as the line
	 * type.
	 */
	private JComboBox lineTypeSelection = new JComboBox(lineTypes);
	private JComboBox unitLineTypeSelection = new JComboBox(lineTypes);

	/**
	 * One label per regionalization level, such as "12 regs" when regNum holds 12 there; setData
	 * fills it and updateRegSelection lists it.
	 */
	public String[] reg;
	public String curMeasureName;
	/**
	 * Parallel to measures and measureTypes, and indexed by the indx_* fields that setData
	 * assigns.
	 */
	public ExpectationSI[] expectations;
	public MeasureSI[] measures;
	private JList unitGraphList = new JList(graphAttrbuteNames);
	private JList regGraphList = new JList(graphAttrbuteNames);
	private JList mvUnitAttrList, mvRegAttrList;
	private JComboBox measureSelection;
	/**
	 * Placeholder with two items; updateRegSelection removes it from regionButtonPanel and adds a
	 * new box built from reg.
	 */
	private JComboBox regionSelection = new JComboBox(new String[] { "select regions", "" });
	private JTextField regFlowThresholdTextField = new JTextField("0");
	private JTextField unitFlowThresholdTextField = new JTextField("0");
	private JButton setExFlowThresholdButton = new JButton("Min Flow");
	private JButton setIntFlowThresholdButton = new JButton("Region#");
	private JButton setUnitGraphMeasureButton = new JButton("Get Measure");
	private JButton graphUnitMeasureInfoButton = new JButton("<-what?");
	private JButton graphRegMeasureInfoButton = new JButton("<-what's this?");
	private JButton setRegGraphMeasureButton = new JButton("Get Measure");
	private JLabel setExThreshLabel = new JLabel(" Min Flow:");
	private JLabel setInThreshLabel = new JLabel(" Region#:");
	/**
	 * Starts from the static showUnitBoundary, which is false unless changed before this panel is
	 * made.
	 */
	private JCheckBox unitBoundaryCheckBox = new JCheckBox("Boundary", showUnitBoundary);
	private JCheckBox regBoundaryCheckBox = new JCheckBox("Boundary", true);
	private JCheckBox unitFillCheckBox = new JCheckBox("Coloring", true);
	private JCheckBox regFillCheckBox = new JCheckBox("Coloring", true);
	private JCheckBox unitFlowsCheckBox = new JCheckBox("Show Unit Flows", true);
	private JCheckBox regFlowsCheckBox = new JCheckBox("Show Region Flows", true);
	private JCheckBox nodesCheckBox = new JCheckBox("Show Nodes", true);
	private JCheckBox nodesMVCheckBox = new JCheckBox("Flows/Nodes", false);
	private JButton unitColorButton = new JButton("Unit Boundary Color");
	private JButton regColorButton = new JButton("Region Boundary Color");
	private JProgressBar progressBar = new JProgressBar(0, 100);
	private JRadioButton classColorButton, singleColorButton;
	private ButtonGroup colorButtonGroup;
	public FamilyTreeInteractionAnalysis_MV callerMV;
	public FamilyTreeMap familyTreeMap;

	private JFrame frame;
	private float[][] attrArrays; // data matrix of currently loaded units
	/**
	 * Points at the entry of mvAggreFull for the level now selected; processMVData sets it to the
	 * finest level and the region box moves it.
	 */
	private float[][] mvAggre_CUR;// multi-variate aggregated network
	/**
	 * Rows of (origin unit id, destination unit id, volume) as given to setData.
	 */
	private int[][] flowData;
	/**
	 * Unit-by-unit volumes summed from flowData, locCnt by locCnt.
	 */
	private float[][] flowMatrix;
	/**
	 * One table per regionalization level: rows are region flows, columns are the variables of all
	 * loaded multivariate files without the two id columns.
	 */
	private float[][][] mvAggreFull;
	private float[] unitAreas; // array of unit areas
	private float[] unitPopulation; // array of unit population
	private float currentThreshold = 0;
	/**
	 * Public scratch rows used by the region ordering; after updateOrderedIDs they may be rows of
	 * regionMeasure itself.
	 */
	public float[] tempA, tempB;
	private Shape[] unitShapes; // array of units

	private ExpectationSI ex;
	private MeasureSI ms;
	/**
	 * Column of regionalization and index into regNum for the level on show; setData starts it at
	 * the last level.
	 */
	private int currentLevel;
	/**
	 * Region count at each level; regions at level l carry ids 0 to regNum[l]-1, which are used as
	 * array indices.
	 */
	private int[] regNum;
	/**
	 * Maps a flattened cell index to its (row, column) region pair: with 3 regions, index 5 gives
	 * (1, 2).
	 */
	private int[][] cell2Did;
	/**
	 * One row per unit and one column per level, each entry the unit's region id at that level.
	 */
	private int[][] regionalization;
	private int selAttrId = 1;

	public int nodeMode = 0;
	/**
	 * Values for nodeMode; the Flows/Nodes check box switches between them.
	 */
	public int NORMAL = 0, MV = 1;
	/**
	 * Positions of each measure in expectations, measures and measureTypes; these starting values
	 * match the five-measure layout, and setData reassigns them.
	 */
	private int indx_FLOW = 0, indx_POP = 1, indx_RAW = 2, indx_NET = 3, indx_FE = 4, indx_IPFP = 5;
	/**
	 * lineType and unitLineType stay -1 until a line type box is used.
	 */
	public int curMeasureIdx = indx_FLOW, lineType = -1, unitLineType = -1;
	private int defaultExMsIndex = 0;

	/**
	 * Feature codes; features lists them in the order of targetCombo's items, so features[target]
	 * turns the selected item into its code.
	 */
	public static int UNIT = 1000, REGION = 2000, UNITFLOW = 3000, REGFLOW = 4000, NODE = 5000;
	public static int[] features = { UNIT, REGION, UNITFLOW, REGFLOW, NODE };

	/**
	 * setData replaces this before setupUI builds measureSelection from it.
	 */
	public String[] measureTypes = { "Modularity (flow)", "Modularity (pop)", "Original Flow", "Net Flow", "Flow Efficiency" };

	public String[] selectedVarNames;
	private String[] varNames;
	private String[] defaultMVfnames;
	private boolean reconfigure = false;

	public static boolean showUnitBoundary = false;
	public static boolean showFlowBoundary = false;

	public boolean withSpatialConstraint = true;// true for making regions
												// shared boundaries based on
												// spatial contiguity
	public boolean unitRegion = false;
	
	
	/**
	 * Region ids of currentLevel in display order, produced by updateOrderedIDs and refined by
	 * reordering.
	 */
	protected int[] orderedIDs;
	/**
	 * Region id at currentLevel for each unit, the input to calculateMeasureMatrixForRegions.
	 */
	protected int[] regionIDs;
	/**
	 * Per level, [0] is the region order and [1] the prefix-summed encoding from
	 * getOrderingFromRegions.
	 */
	protected int[][][] orderingAndEncoding;
	/**
	 * Region-by-region measure at currentLevel; when ordering, rows serve as out-going profiles
	 * and columns as in-coming profiles.
	 */
	protected float[][] regionMeasure;
	
	/**
	 * Copy of regionMeasure as doubles, [i][j][0] holding the value for origin i and destination
	 * j.
	 */
	public double [][][] dataMatrix;
	private LinearOrderingCompleteLinkage clo;
	private LinearOrderingAverageLink alo;
	private OptimalLeafOrdering optlo;
	private Variable[] variables;
	private Variable[] rowValuesAsVariables;
	private Variable[] colValuesAsVariables;
	
	private Variable[] rowVariablesSep;
	private Variable[] colVariablesSep;
	
	/**
	 * Row and column groupings of orderedIDs built by configureGroupedVariables, or by
	 * updateOrderedIDs when there is only one region.
	 */
	public GroupedVariables grouppedRowVars;
	public GroupedVariables grouppedColVars;
	public GroupedVariables[] separateRowVars;
	public GroupedVariables[] separateColVars;
	public GroupedVariables[] grouppedVVars;

	/**
	 * Registers every control handler and lays out the four message panes. setData calls it before
	 * familyTreeMap exists, which works because the handlers read familyTreeMap only when a user
	 * acts. measureSelection is built here from measureTypes as setData left it.
	 */
	private void setupUI() {

		// checkmarks for the different layers / layer settings
		unitFlowsCheckBox.addActionListener(new ActionListener() {
			// Checking or unchecking first tells layer control listeners through two events, then
			// sets the layer's visibility and records it on familyTreeMap.
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int f = familyTreeMap.getUnitFlowLayerId();
				// A negative id means the map has no such layer, and the click changes nothing.
				if (f < 0) {// no flow layer
					return; // do nothing
				}
				Map m = familyTreeMap.getMap();
				if (b) {
					// Checked sends 55550 and unchecked 55551, each followed by 66661.
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55550));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55551));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				}
				m.getLayer(f).setVisible(b);
				familyTreeMap.unitFlowLayerVisible = b;
			}
		});

		// Same steps as the unit flow box, for the region flow layer and its regFlowLayerVisible
		// flag.
		regFlowsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int f = familyTreeMap.getRegFlowLayerId();
				if (f < 0) {// no flow layer
					return; // do nothing
				}
				Map m = familyTreeMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55550));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55551));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				}
				m.getLayer(f).setVisible(b);
				familyTreeMap.regFlowLayerVisible = b;
			}
		});

		// For the node layer, checking sends 55550 then 66660 and unchecking sends 55551 then
		// 66661, before the layer's visibility and nodeLayerVisible are set.
		nodesCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int n = familyTreeMap.getNodeLayerId();
				if (n < 0) {// no node layer
					return; // do nothing
				}
				Map m = familyTreeMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(n), 55550));
					fireLayerChanged(new LayerEvent(m.getLayer(n), 66660));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(n), 55551));
					fireLayerChanged(new LayerEvent(m.getLayer(n), 66661));
				}
				m.getLayer(n).setVisible(b);
				familyTreeMap.nodeLayerVisible = b;
			}
		});

		// Starts disabled.
		nodesMVCheckBox.setEnabled(false);

		// Switches nodeMode between NORMAL and MV and merges or splits the flow and node layers;
		// comparing with the current mode first means a repeated state causes no second merge or
		// split.
		nodesMVCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int n = familyTreeMap.getNodeLayerId();
				int k = familyTreeMap.getRegFlowLayerId();
				// Both the node layer and the region flow layer must exist.
				if ((n < 0) || (k < 0)) {// no node or flow layer
					return; // do nothing
				}
				if (b && (nodeMode != MV)) {
					nodeMode = MV;
					FlowAndNodesSameLayers();
				} else if (!b && (nodeMode != NORMAL)) {
					nodeMode = NORMAL;
					FlowAndNodesSeparateLayers();

				}

			}

		});

		unitFlowThresholdTextField.setForeground(new Color(129, 15, 124));
		unitFlowThresholdTextField.setFont(new Font("Dialog", 1, 12));
		unitFlowThresholdTextField.setEditable(true);
		unitFlowThresholdTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = unitFlowThresholdTextField.getText();
				// Float.valueOf throws NumberFormatException on text that is not a number, so the
				// handler stops and the threshold stays as it was.
				float x = Float.valueOf(text).floatValue();
				familyTreeMap.setUnitFlowFilterThreshold(x);
			}
		});

		regFlowThresholdTextField.setForeground(new Color(129, 15, 124));
		regFlowThresholdTextField.setFont(new Font("Dialog", 1, 12));
		regFlowThresholdTextField.setEditable(true);
		// After the region threshold changes, matrix and change listeners are told and only the
		// shown-flow part of the info text is rebuilt.
		regFlowThresholdTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = regFlowThresholdTextField.getText();
				float x = Float.valueOf(text).floatValue();
				familyTreeMap.setRegFlowFilterThreshold(x);
				fireMVDataChangeEvent(new MatrixEvent(this));
				fireStateChanged(new ChangeEvent(this));
				updateInfo(false, true, false);
			}
		});

		regionSelection.setForeground(new Color(0, 104, 55));

		// Created here rather than at the field so it lists measureTypes as setData chose it;
		// index 0 is selected first.
		measureSelection = new JComboBox(measureTypes);
		measureSelection.setSelectedIndex(defaultExMsIndex);
		measureSelection.setForeground(new Color(0, 104, 55));

		// The order matters: the region ordering is recomputed for the new measure, then the map
		// switches measure, data listeners are told, the threshold the map now uses is shown, and
		// all three info parts are rebuilt.
		measureSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				curMeasureIdx = measureSelection.getSelectedIndex();
				curMeasureName = (String) measureSelection.getSelectedItem();
				updateOrderedIDs(curMeasureIdx, false);
				
				changeFlowMeasure(curMeasureIdx);
				fireMeasureChanged(new DataEvent(this));
				regFlowThresholdTextField.setText(familyTreeMap.getFlowThreshold() + "");

				updateInfo(true, true, true);
			}
		});

		lineTypeSelection.setForeground(new Color(0, 104, 55));
		// Both line type boxes start at the directed curved style; the index is set before any
		// listener is added, so nothing fires.
		lineTypeSelection.setSelectedIndex(DIRECTIONALCURVED);
		lineTypeSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lineType = lineTypeSelection.getSelectedIndex();
				// setLineType reports whether anything changed, and only then are data listeners
				// told; the threshold field and info text are refreshed either way.
				boolean changed = familyTreeMap.setLineType(lineType);
				if (changed) {
					fireMeasureChanged(new DataEvent(this));
				}
				regFlowThresholdTextField.setText(familyTreeMap.getFlowThreshold() + "");

				updateInfo(false, true, true);
			}
		});
		unitLineTypeSelection.setForeground(new Color(0, 104, 55));
		unitLineTypeSelection.setSelectedIndex(DIRECTIONALCURVED);
		unitLineTypeSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				unitLineType = unitLineTypeSelection.getSelectedIndex();
				boolean changed = familyTreeMap.setUnitLineType(unitLineType);
				if (changed) {
					fireMeasureChanged(new DataEvent(this));
				}
				unitFlowThresholdTextField.setText(familyTreeMap.getUnitFlowThreshold() + "");

				updateInfo(false, true, true);
			}
		});
		// Boundary boxes send 66660 or 66661 and fill boxes 55550 or 55551; neither kind changes
		// layer visibility here.
		unitBoundaryCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int u = familyTreeMap.getUnitLayerId();
				if (u < 0) {// no unit layer
					return; // do nothing
				}
				Map m = familyTreeMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 66660));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 66661));
				}

			}
		});

		unitFillCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int u = familyTreeMap.getUnitLayerId();
				if (u < 0) {// no unit layer
					return; // do nothing
				}
				Map m = familyTreeMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 55550));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 55551));
				}

			}
		});
		// Needs at least one multivariate variable and one node measure selected; the chosen
		// indices and currentLevel go to callerMV, which adds the new measures at the unit layer.
		setUnitGraphMeasureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] mvSels = mvUnitAttrList.getSelectedIndices();
				int[] meaSels = unitGraphList.getSelectedIndices();
				if ((mvSels == null) || (meaSels == null) || (mvSels.length <= 0) || (meaSels.length <= 0)) { // no unit(s)
																												// selected
					JOptionPane.showMessageDialog(null, "At least one variable and one node measure need to be selected.");
					return;
				}
				callerMV.addNetworkMeasureAtUnitAndRegLayer(FamilyTreeInteractionAnalysis_MV.UNITLAYER, mvSels, meaSels, currentLevel, true);
				JOptionPane.showMessageDialog(null,
						"Node measure(s) based on selected flow subset(s) have been created and " + "added to the varible list.");

			}
		});

		// Starts with one empty item; processMVData replaces it with the variable names.
		mvUnitAttrList = new JList(new String[] { "" });
		// HORIZONTAL_WRAP with a visible row count of -1 lets the list wrap its items to fill the
		// available width.
		mvUnitAttrList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		mvUnitAttrList.setVisibleRowCount(-1);
		mvUnitAttrList.setForeground(new Color(0, 104, 55));
		JScrollPane mvAttrUnitListScrollpane = new JScrollPane(mvUnitAttrList);
		mvAttrUnitListScrollpane.setPreferredSize(new Dimension(200, 60));
		mvAttrUnitListScrollpane.setAlignmentX(LEFT_ALIGNMENT);

		unitGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		unitGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		unitGraphList.setVisibleRowCount(-1);
		unitGraphList.setForeground(new Color(0, 104, 55));
		JScrollPane unitListScrollpane = new JScrollPane(unitGraphList);
		unitListScrollpane.setPreferredSize(new Dimension(200, 60));
		unitListScrollpane.setAlignmentX(LEFT_ALIGNMENT);

		JPanel unitMVAndMeasurePane = new JPanel(new GridLayout(1, 2));
		unitMVAndMeasurePane.add(mvAttrUnitListScrollpane);
		unitMVAndMeasurePane.add(unitListScrollpane);

		regBoundaryCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int r = familyTreeMap.getRegionLayerId();
				if (r < 0) {// no region layer
					return; // do nothing
				}
				Map m = familyTreeMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 66660));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 66661));
				}

			}
		});

		regFillCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int r = familyTreeMap.getRegionLayerId();
				if (r < 0) {// no region layer
					return; // do nothing
				}
				Map m = familyTreeMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 55550));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 55551));
				}

			}
		});

		// Same as the unit button, but builds the measures at the region layer.
		setRegGraphMeasureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] mvSels = mvRegAttrList.getSelectedIndices();
				int[] meaSels = regGraphList.getSelectedIndices();
				if ((mvSels == null) || (meaSels == null) || (mvSels.length <= 0) || (meaSels.length <= 0)) { // no
																												// region(s)
																												// selected
					JOptionPane.showMessageDialog(null, "At least one variable and one node measure need to be selected.");
					return;
				}
				callerMV.addNetworkMeasureAtUnitAndRegLayer(FamilyTreeInteractionAnalysis_MV.REGLAYER, mvSels, meaSels, currentLevel, true);
				JOptionPane.showMessageDialog(null,
						"Node measure(s) based on selected flow subset(s) have been created and " + "added to the varible list.");
			}
		});

		graphUnitMeasureInfoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message = "If subset(s) flows and node measure(s) are selected, node measure(s)"
						+ " based on the flow subset(s) will be created and listed as a varible.";
				JOptionPane.showMessageDialog(null, message);
			}
		});

		graphRegMeasureInfoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message = "If subset(s) flows and node measure(s) are selected, node measure(s)"
						+ " based on the flow subset(s) will be created and listed as a varible.";
				JOptionPane.showMessageDialog(null, message);
			}
		});

		mvRegAttrList = new JList(new String[] { "" });
		mvRegAttrList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		mvRegAttrList.setVisibleRowCount(-1);
		mvRegAttrList.setForeground(new Color(0, 104, 55));
		JScrollPane mvRegAttrListScrollpane = new JScrollPane(mvRegAttrList);
		mvRegAttrListScrollpane.setPreferredSize(new Dimension(200, 60));
		mvRegAttrListScrollpane.setAlignmentX(LEFT_ALIGNMENT);

		regGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		regGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		regGraphList.setVisibleRowCount(-1);
		regGraphList.setForeground(new Color(0, 104, 55));
		JScrollPane regListScrollpane = new JScrollPane(regGraphList);
		regListScrollpane.setPreferredSize(new Dimension(200, 60));
		regListScrollpane.setAlignmentX(LEFT_ALIGNMENT);

		JPanel regMVAndMeasurePane = new JPanel(new GridLayout(1, 2));
		regMVAndMeasurePane.add(mvRegAttrListScrollpane);
		regMVAndMeasurePane.add(regListScrollpane);

		// With GridLayout rows fixed at 1, the column count follows the number of components, so
		// four controls sit in one row although the layout was made with three columns.
		unitControlPane.add(unitBoundaryCheckBox);
		unitControlPane.add(unitFillCheckBox);
		unitControlPane.add(setUnitGraphMeasureButton);
		unitControlPane.add(graphUnitMeasureInfoButton); // the arrow button

		regControlPane.add(regBoundaryCheckBox);
		regControlPane.add(regFillCheckBox);
		regControlPane.add(setRegGraphMeasureButton);
		regControlPane.add(graphRegMeasureInfoButton); // the arrow button and
														// explaination

		// do the layout for all the unit control windows
		unitFlowP.add(unitFlowsCheckBox);

		// p gets a new label while p2 uses setExThreshLabel; both read " Min Flow:".
		p.add(new JLabel(" Min Flow:"));

		p.add(unitFlowThresholdTextField);

		unitFlowControlPane.add(p);
		// measureSelection and setInThreshLabel are added again to the region panes below; a Swing
		// component has only one parent, so each ends up shown in the region pane.
		unitFlowControlPane.add(measureSelection);
		unitButtonPanel.add(setInThreshLabel);

		unitFlowControlPane.add(unitButtonPanel);
		unitFlowControlPane.add(unitLineTypeSelection);

		regFlowP.add(regFlowsCheckBox);
		regFlowP.add(nodesCheckBox);
		regFlowP.add(nodesMVCheckBox);

		p2.add(setExThreshLabel);
		p2.add(regFlowThresholdTextField);

		regFlowControlPane.add(p2);
		regFlowControlPane.add(measureSelection);
		regionButtonPanel.add(setInThreshLabel);
		regionButtonPanel.add(regionSelection);

		regFlowControlPane.add(regionButtonPanel);
		regFlowControlPane.add(lineTypeSelection); // dropt down box to define
													// the looks of lines used
													// in flows
		messagePaneUnitFlw.setPreferredSize(new Dimension(200, 130));
		// Controls go NORTH, settings CENTER, and the message pane SOUTH at its preferred height
		// of 130 pixels.
		unitFlwControlMsgPane.add(unitFlowP, BorderLayout.NORTH);
		unitFlwControlMsgPane.add(unitFlowControlPane, BorderLayout.CENTER);
		unitFlwControlMsgPane.add(messagePaneUnitFlw, BorderLayout.SOUTH);

		messagePaneFlw.setPreferredSize(new Dimension(200, 130));
		regFlwControlMsgPane.add(regFlowP, BorderLayout.NORTH);
		regFlwControlMsgPane.add(regFlowControlPane, BorderLayout.CENTER);
		regFlwControlMsgPane.add(messagePaneFlw, BorderLayout.SOUTH);

		// The unit and region panes use shorter message areas of 70 pixels.
		messagePaneUnit.setPreferredSize(new Dimension(200, 70));
		unitControlMsgPane.add(unitControlPane, BorderLayout.NORTH);
		unitControlMsgPane.add(unitMVAndMeasurePane, BorderLayout.CENTER);
		unitControlMsgPane.add(messagePaneUnit, BorderLayout.SOUTH);

		messagePaneReg.setPreferredSize(new Dimension(200, 70));
		regControlMsgPane.add(regControlPane, BorderLayout.NORTH);
		regControlMsgPane.add(regMVAndMeasurePane, BorderLayout.CENTER);
		regControlMsgPane.add(messagePaneReg, BorderLayout.SOUTH);

	}

	/**
	 * One dialog, one target box and one target index are shared by both color dialogs; each
	 * dialog empties the content pane and rebuilds it, and target keeps the last choice between
	 * openings.
	 */
	JDialog dialog = new JDialog();
	JColorChooser clrChooser;
	JComboBox sizeCombo = new JComboBox();
	JComboBox targetCombo = new JComboBox(new String[] { "Unit", "Region", "UnitFlow", "RegFlow", "Node" });

	/**
	 * Index into features and targetCombo; 0 is the unit layer.
	 */
	int target = 0;// unit layer
	String infoInTxtArea;
	/**
	 * Cached parts of the flow info text; null makes updateInfo rebuild a part whatever its flag
	 * says.
	 */
	String msForm, shownFlowInfo, msInfo;

	/**
	 * Opens the shared dialog with a feature choice, a color chooser and a line width box. Color
	 * changes go to the map as soon as the chooser's selection changes. Width index k gives every
	 * shape width 1 when k is 0 and k+1 otherwise, so "3x" at index 2 yields width 3; the array
	 * length is the shape count of the chosen layer, or currentLevel+1 for regions.
	 */
	public void changeBoundaryColorAndSize() {
		// creating three sub panels: features to change,
		// color chooser, and size of boundary line
		JPanel targetP = new JPanel(new GridLayout(1, 2));

		targetP.add(new JLabel(" Choose the feature:"));
		targetP.add(targetCombo);
		targetCombo.setForeground(new Color(129, 15, 124));
		targetCombo.setFont(new Font("Dialog", 1, 12));
		// Listeners left by an earlier dialog are removed first so only one handler updates
		// target, and the stored index is restored before the new one is added, so restoring it
		// fires nothing.
		for (ActionListener l : targetCombo.getActionListeners()) {
			targetCombo.removeActionListener(l);
		}
		targetCombo.setSelectedIndex(target);
		targetCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				target = targetCombo.getSelectedIndex();
			}
		});

		JPanel sizeP = new JPanel(new GridLayout(1, 2));
		clrChooser = new JColorChooser();

		sizeP.add(new JLabel("Width of boundary lines::"));
		String[] sizes = { "default", "2x", "3x", "4x", "5x" };
		sizeCombo = new JComboBox(sizes);
		sizeP.add(sizeCombo);
		// Applies each new color at once to the feature selected at that moment; a null color is
		// skipped.
		clrChooser.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {

				Color c = clrChooser.getColor();
				if (c != null) {
					familyTreeMap.setBoundaryColor(features[target], c);
				}
			}
		});

		sizeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx = sizeCombo.getSelectedIndex();
				int[] widths = null;
				// Unit widths follow unitShapes and flow and node widths the shapes of their
				// layers; any other code leaves the sizes as they are.
				if (features[target] == UNIT) {
					widths = new int[unitShapes.length];
				} else if (features[target] == REGION) {
					widths = new int[currentLevel + 1];
				} else if (features[target] == NODE) {
					widths = new int[familyTreeMap.getNodeLayer().getShapes().length];
				} else if (features[target] == UNITFLOW) {
					widths = new int[familyTreeMap.getUnitFlowLayer().getShapes().length];
				} else if (features[target] == REGFLOW) {
					widths = new int[familyTreeMap.getRegFlowLayer().getShapes().length];

				} else {
					return;
				}
				Arrays.fill(widths, 1);
				if (idx > 0) {
					for (int i = 0; i < widths.length; i++) {
						widths[i] *= (idx + 1);
					}
				}
				familyTreeMap.setBoundarySizes(features[target], widths);
			}
		});

		targetP.setPreferredSize(new Dimension(460, 30));
		sizeP.setPreferredSize(new Dimension(460, 30));
		clrChooser.setPreferredSize(new Dimension(460, 300));
		dialog.getContentPane().removeAll();
		JPanel jp = new JPanel(new BorderLayout());

		jp.add(targetP, BorderLayout.NORTH);
		jp.add(clrChooser, BorderLayout.CENTER);
		jp.add(sizeP, BorderLayout.SOUTH);
		dialog.getContentPane().add(jp);
		dialog.setSize(new Dimension(460, 360));
		dialog.setTitle("Set the Boundary of Feature Layers");
		Point p = new Point(100, 30);
		// Turns the offset (100, 30) from this panel's corner into screen coordinates so the
		// dialog opens over the panel.
		SwingUtilities.convertPointToScreen(p, this);
		dialog.setLocation(p);
		dialog.setVisible(true);

	}

	/**
	 * Opens the shared dialog with a feature choice and two radio options: colors classed by the
	 * map, or one color picked by the user. Colors that familyTreeMap returns for units, regions
	 * or region flows are passed on to callerMV.SetPCPColors; node colors are not.
	 */
	public void changeFillColor() {
		// creating two sub panels: features to change
		// and the coloring options
		JPanel targetP = new JPanel(new GridLayout(1, 2));

		targetP.add(new JLabel(" Choose the feature:"));
		targetP.add(targetCombo);
		targetCombo.setForeground(new Color(129, 15, 124));
		targetCombo.setFont(new Font("Dialog", 1, 12));
		for (ActionListener l : targetCombo.getActionListeners()) {
			targetCombo.removeActionListener(l);
		}
		targetCombo.setSelectedIndex(target);
		// Switching feature clears both options and relabels or disables the class option;
		// UNITFLOW matches no branch, so the option keeps its previous state and label.
		targetCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				target = targetCombo.getSelectedIndex();
				classColorButton.setSelected(false);
				singleColorButton.setSelected(false);

				if (features[target] == UNIT) {
					classColorButton.setEnabled(true);
					classColorButton.setText("Based on population density");
				} else if (features[target] == REGION) {
					classColorButton.setEnabled(true);
					classColorButton.setText("Based on population density");

				} else if (features[target] == REGFLOW) {
					classColorButton.setEnabled(true);
					classColorButton.setText("Based on flows above threshold");
				} else if (features[target] == NODE) {
					classColorButton.setEnabled(false);
				}

			}
		});

		JPanel colorPanel = null;

		colorPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;

		classColorButton = new JRadioButton();
		classColorButton.setText("Based on population density");
		classColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// A null result means the map applied nothing, and the step ends there.
				Color[] clrs = familyTreeMap.setFillColor(features[target]);
				if (clrs == null) {
					return;
				}
				if ((features[target] == UNIT) || (features[target] == REGION) || (features[target] == REGFLOW)) {
					callerMV.SetPCPColors(features[target], clrs);
				}
			}
		});
		singleColorButton = new JRadioButton("Use a single color");
		singleColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null when the user cancels, leaving colors unchanged.
				Color c = JColorChooser.showDialog(dialog, "Choose a color", Color.blue);
				if (c == null) {
					return;
				}
				Color[] clrs = familyTreeMap.setFillColor(features[target], c);
				if (clrs == null) {
					return;
				}
				if ((features[target] == UNIT) || (features[target] == REGION) || (features[target] == REGFLOW)) {
					callerMV.SetPCPColors(features[target], clrs);
				}
			}
		});

		colorButtonGroup = new ButtonGroup();

		colorButtonGroup.add(classColorButton);
		colorButtonGroup.add(singleColorButton);
		// Without both area and population the class option starts disabled.
		if (!callerMV.hasArea || !callerMV.hasPop) {
			classColorButton.setEnabled(false);
			classColorButton.setSelected(false);
		}

		c.anchor = GridBagConstraints.WEST;
		colorPanel.add(classColorButton, c);

		c.gridx = 0;
		c.gridy = 1;
		colorPanel.add(singleColorButton, c);

		targetP.setPreferredSize(new Dimension(300, 30));
		colorPanel.setPreferredSize(new Dimension(300, 150));

		dialog.getContentPane().removeAll();

		JPanel jp = new JPanel(new BorderLayout());
		jp.add(targetP, BorderLayout.NORTH);
		jp.add(colorPanel, BorderLayout.CENTER);

		dialog.getContentPane().add(jp);
		dialog.setTitle("Set the Color of Feature Layers");
		dialog.setSize(new Dimension(300, 200));

		Point p = new Point(100, 30);
		SwingUtilities.convertPointToScreen(p, this);
		dialog.setLocation(p);
		dialog.setVisible(true);

	}

	/**
	 * Splits flows and nodes into their own layers again, tells matrix listeners, and re-enables
	 * the separate flow and node boxes.
	 */
	protected void FlowAndNodesSeparateLayers() {
		familyTreeMap.flowsAndNodesSameLayer(false);
		familyTreeMap.removeFlow_NodesLayer();
		fireMVDataChangeEvent(new MatrixEvent(this));
		regFlowsCheckBox.setEnabled(true);
		nodesCheckBox.setEnabled(true);
	}

	/**
	 * Merges flows and nodes into one layer; while merged, the separate flow and node boxes are
	 * disabled.
	 */
	protected void FlowAndNodesSameLayers() {
		familyTreeMap.flowsAndNodesSameLayer(true);
		familyTreeMap.addFlow_NodesLayer();
		fireMVDataChangeEvent(new MatrixEvent(this));
		regFlowsCheckBox.setEnabled(false);
		nodesCheckBox.setEnabled(false);

	}

	/**
	 * Passes the expectation and measure at idx to the map. Asking for the population measure
	 * without population data falls back to the flow measure and moves the combo box there;
	 * JComboBox fires its action listeners when its selection is set, so the measure handler runs
	 * again for the flow index.
	 */
	protected void changeFlowMeasure(int idx) {
		if (idx == indx_POP) {
			if (callerMV.hasPop) {
				familyTreeMap.updateMeasure(expectations[idx], measures[idx]);
			} else {
				JOptionPane.showMessageDialog(null,
						"Invalid option since no field chosen for population. " + "Default Measure (Flow-based modularity) is used.");
				familyTreeMap.updateMeasure(expectations[indx_FLOW], measures[indx_FLOW]);
				measureSelection.setSelectedIndex(indx_FLOW);
			}
		} else {
			familyTreeMap.updateMeasure(expectations[idx], measures[idx]);
		}
	}

	/**
	 * Rebuilds the region flow message from three cached parts: formula text, shown-flow shares
	 * and measure statistics. Each flag rebuilds its part, and a part still null is built anyway,
	 * so the first call builds all three. The unit and region texts are always rewritten from
	 * unitShapes and regNum[currentLevel].
	 */
	public void updateInfo(boolean msFormChanged, boolean shownFlowChanged, boolean msValueChanged) {
		if (msFormChanged || (msForm == null)) {
			// curMeasureIdx is compared with the indx_* values as setData left them, so without
			// population index 0 shows the raw-flow formula; an index that matches no branch keeps
			// the previous text.
			if (curMeasureIdx == indx_FLOW) {
				msForm = "\n Flow-modularity(between) = F(AB)-Ex(AB) ";
				msForm += "\n     = Sum(Fab)-F(A.)*F(.B)/adjD";
				msForm += "\n Flow-modularity(within) = F(AA)-Ex(AA)";
				msForm += "\n     = Sum(Faa'+Fa'a)-F(A.)*F(.A)/adjD";
			} else if (curMeasureIdx == indx_POP) {
				msForm = "\n Pop-modularity(between) = F(AB)-Ex(AB) ";
				msForm += "\n      = Sum(Fab)-Pop(A)*Pop(B)/adjD";
				msForm += "\n Pop-modularity(within) = F(AA)-Ex(AA)";
				msForm += "\n     = Sum(Faa'+Fa'a)-[Pop(A)*Pop(A)-sum(Pa*Pa)]/adjD";
			} else if (curMeasureIdx == indx_RAW) {
				msForm = "\n Raw Flow(between) = F(AB) = Sum(Fab)";
				msForm += "\n Raw Flow(within) = F(AA) = Sum(Faa'+Fa'a)";
			} else if (curMeasureIdx == indx_NET) {
				msForm = "\n Net Flow(between) = |F(AB)| = |Sum(Fab-Fba)|";
				msForm += "\n Net Flow(within) = |F(AA)| = |Sum(Faa'-Fa'a)|";
			} else if (curMeasureIdx == indx_FE) {
				msForm = "\n Flow Efficiency(between) = 1000*[F(AB)-F(BA)]/Sum(F(AB)+F(BA))";
				msForm += "\n     = Sum(Fab-Fba)/Sum(Fab+Fba)";
				msForm += "\n Flow Efficiency(within) = 1000*F|(AA)||/|F(AA)";
				msForm += "\n     = Sum(|faa'-fa'a|)/Sum(faa'+fa'a)";
			} else if (curMeasureIdx == indx_IPFP) {
				msForm = "\n IPFP(between) = IPFP(F(AB)) = Sum(IPFP(Fab))";
				msForm += "\n IPFP(within) = IPFP(F(AA)) = Sum(IPFP(faa')+IPFP(fa'a))";
			}
		}
		if (shownFlowChanged || (shownFlowInfo == null)) {
			float total = 0, shownBetFlow = 0, shownWthFlow = 0, notShownFlw = 0;

			// Between-region flow sums the matrix cells of the shown origin-destination pairs;
			// within-region flow sums the diagonal cells of the shown nodes.
			float[][] flows = familyTreeMap.getRegionFlowMatrix();
			total = MathUtil.getSum(flows);
			int[][] regPair = familyTreeMap.getOrgDestPairs();
			if (regPair != null) {
				for (int i = 0; i < regPair.length; i++) {
					shownBetFlow += flows[regPair[i][0]][regPair[i][1]];
				}
			}
			int[] nodeIds = familyTreeMap.getShownNodeIds();
			if (nodeIds != null) {
				for (int i = 0; i < nodeIds.length; i++) {
					shownWthFlow += flows[nodeIds[i]][nodeIds[i]];
				}
			}

			shownFlowInfo = " Total Flow = " + total;
			// Shares are truncated to whole percents and the rest is reported as below threshold:
			// a total of 200 with 120 shown between and 50 within gives 60%, 25% and 15%, while 33
			// of 200 would show as 16%.
			int ptgShownBet = (int) (100 * shownBetFlow / total);
			int ptgShownWth = (int) (100 * shownWthFlow / total);
			int ptgNotShown = 100 - ptgShownBet - ptgShownWth;

			shownFlowInfo += ("\n Flows between regions = " + ptgShownBet + "%");
			shownFlowInfo += ("\n Flows within regions = " + ptgShownWth + "%");
			shownFlowInfo += ("\n Flows below threshold = " + ptgNotShown + "%");
		}

		if (msValueChanged || (msInfo == null)) {
			float[][] ms = familyTreeMap.getRegionMeasureMatrix();
			// Each statistic is truncated to an int before display.
			msInfo = ("\n Max between-region Measure: " + (int) MathUtil.getMax(ms, true));
			msInfo += ("\n Mean between-region Measure: " + (int) MathUtil.getMean(ms, true));
			msInfo += ("\n Min between-region Measure: " + (int) MathUtil.getMin(ms, true));

		}

		String infoInTxtAreaFlw = shownFlowInfo + "\n" + msInfo + "\n" + msForm;
		messageTextAreaFlw.setText(infoInTxtAreaFlw);
		messageTextAreaFlw.validate();

		// unitShapes and regNum must already be set, as setData does.
		String stat = "\n The data set includes " + unitShapes.length + " units.";
		String help = "This panel allows you to turn on/off unit layer and";
		help += "\n color the shapes based on variables you selected.";

		String infoInTxtAreaUnit = help + "\n" + stat;
		messageTextAreaUnit.setText(infoInTxtAreaUnit);
		messageTextAreaUnit.validate();

		stat = "\n The data set includes " + regNum[currentLevel] + " regions.";
		help = "This panel allows you to turn on/off region layer and";
		help += "\n color the shapes based on variables you selected.";

		String infoInTxtAreaReg = help + "\n" + stat;
		messageTextAreaReg.setText(infoInTxtAreaReg);
		messageTextAreaReg.validate();

	}

	/**
	 * Takes the regionalization (units by levels), the region count per level, unit flows as
	 * (origin, destination, volume) rows, unit shapes, attribute rows indexed by the POP and AREA
	 * constants, and the owning frame. The frame is cast to FamilyTreeInteractionAnalysis_MV, so
	 * any other frame throws ClassCastException. Steps run in a set order: choose measures, build
	 * controls, build the flow matrix, feed each expectation and measure, seed the threshold, then
	 * create and wire the map and build the region level box.
	 */
	public void setData(int[][] reg_result, int[] regNum, int[][] flows, Shape[] shps, float[][] weights, float[][][] regMetadata_, JFrame f) {
		this.regionalization = reg_result;
		this.regNum = regNum;
		flowData = flows;
		unitShapes = shps;
		attrArrays = weights;
		frame = f;
		callerMV = (FamilyTreeInteractionAnalysis_MV) f;

		int locCnt = shps.length;
		// Without population data, only the raw-flow measure exists, at index 0, and indx_POP = -1
		// marks the population measure as absent. setupUI selects defaultExMsIndex, 0, in the
		// measure box, so index 0 must be valid in measureTypes here.
		if (!callerMV.hasPop) {
			int meaCnt = 1;
			indx_FLOW = 1;
			indx_RAW = 0;
			indx_NET = 2;
			indx_FE = 3;

			indx_POP = -1;
			this.expectations = new ExpectationSI[meaCnt];
			expectations[indx_RAW] = new ExpectationSI_RAW();
			measures = new MeasureSI[meaCnt];
			measures[indx_RAW] = new MeasureSI_RAW();
			measureTypes = new String[meaCnt];
			measureTypes[indx_RAW] = "Original Flow";
		} else {
			int meaCnt = 5;
			// Default expectation function is flow-based:
			indx_FLOW = 0;
			indx_POP = 1;
			indx_RAW = 2;
			indx_NET = 3;
			indx_FE = 4;

			this.expectations = new ExpectationSI[meaCnt];
			expectations[indx_FLOW] = new ExpectationSI_FLOW_Adjusted();
			expectations[indx_POP] = new ExpectationSI_POP();
			expectations[indx_RAW] = new ExpectationSI_RAW();
			expectations[indx_NET] = new ExpectationSI_NET();
			expectations[indx_FE] = new ExpectationSI_FE();
			measures = new MeasureSI[meaCnt];
			measures[indx_FLOW] = new MeasureSI_MODULARITY();
			measures[indx_POP] = new MeasureSI_MODULARITY();
			measures[indx_RAW] = new MeasureSI_RAW();
			measures[indx_NET] = new MeasureSI_FE();
			measures[indx_FE] = new MeasureSI_FE();
			measureTypes = new String[meaCnt];
			measureTypes[indx_FLOW] = "Modularity (flow)";
			measureTypes[indx_POP] = "Modularity (pop)";
			measureTypes[indx_RAW] = "Original Flow";
			measureTypes[indx_NET] = "Net Flow";
			measureTypes[indx_FE] = "Flow Efficiency";
		}
		callerMV.unitAsRegions = unitRegion;
		setupUI();// builds the control panels

		// pop is a separate array holding the first locCnt population values.
		float[] pop = new float[locCnt];
		for (int i = 0; i < locCnt; i++) {
			pop[i] = weights[FamilyTreeInteractionAnalysis_MV.POP][i];
		}

		// Each flow row is (origin, destination, volume), with unit ids 0..locCnt-1. The volumes
		// of a repeated pair are added.
		flowMatrix = new float[locCnt][locCnt];
		for (int i = 0; i < flows.length; i++) {
			flowMatrix[flows[i][0]][flows[i][1]] += flows[i][2];
		}

		// Each measure is bound to its expectation only after the expectation has received shapes,
		// the flow matrix and population.
		for (int r = 0; r < this.expectations.length; r++) {
			this.expectations[r].setUnitShapes(shps);
			this.expectations[r].setFlowData(flowMatrix, pop);
			measures[r].setData(expectations[r]);

			for (int j = 1; j < reg_result[0].length; j++) {
				int maxID = -999;
				for (int i = 0; i < reg_result.length; i++) {
					if (reg_result[i][j] > maxID) {
						maxID = reg_result[i][j];
					}
				}
			}

		}

		unitPopulation = (float[]) attrArrays[FamilyTreeInteractionAnalysis_MV.POP];
		unitAreas = (float[]) attrArrays[FamilyTreeInteractionAnalysis_MV.AREA];
		// The default measure sits at index 0; ex and ms keep it, and ms is assigned nowhere else
		// in this class, so later pair lists from getOrgDestPair use it whichever measure is
		// selected.
		ex = this.expectations[defaultExMsIndex];
		ms = (MeasureSI) measures[defaultExMsIndex];
		curMeasureName = measureTypes[defaultExMsIndex];

		// Regions of the last level seed the region threshold text with the mean of their measure
		// matrix.
		int[] curRegions = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++) {
			curRegions[i] = regionalization[i][regionalization[0].length - 1];
		}
		float[][] measureVs = ms.calculateMeasureMatrixForRegions(curRegions);
		String vString = Double.toString(MathUtil.getMean(measureVs, false));

		regFlowThresholdTextField.setText(vString);

		// create list of regionalization levels
		reg = new String[regionalization[0].length];
		for (int i = 0; i < reg.length; i++) {
			reg[i] = regNum[i] + " regs";
		}

		// set initial selection and selectable options
		currentLevel = regNum.length - 1;

		// create flow map
		familyTreeMap = new FamilyTreeMap(ex, ms);
		// Events go both ways: the map reports layer changes to this panel, while familyTreeMap
		// and its Map receive the events this panel fires through fireLayerChanged; this panel is
		// also added as a layer control listener of the Map.
		familyTreeMap.addLayerListener(this);

		addLayerControlListener(familyTreeMap);
		familyTreeMap.setUnitShapeFileName(callerMV.getShapeFileName());
		addLayerControlListener(familyTreeMap.getMap());
		familyTreeMap.getMap().addLayerControlListener(this);
		familyTreeMap.setAreaPop(callerMV.hasArea, callerMV.hasPop);

		// shapeNames is optional; without it the map is given no unit names.
		if (callerMV.shapeNames == null) {
			familyTreeMap.setData(unitShapes, unitAreas, unitPopulation, flowData, regionalization, ex, ms);
		} else {
			familyTreeMap.setData(unitShapes, unitAreas, unitPopulation, callerMV.shapeNames, flowData, regionalization, ex, ms);
		}
		// The new region box selects the last level, matching currentLevel as set above.
		updateRegSelection();

		// Without both area and population, unit filling is switched off and disabled, and the
		// fill menu items of the unit and region layers are disabled by passing a 55550 event to
		// enablePopMenuItems.
		if (!callerMV.hasArea || !callerMV.hasPop) {
			unitFillCheckBox.setSelected(false);
			unitFillCheckBox.setEnabled(false);
			Layer unitLayer = familyTreeMap.getUnitLayer();
			if (unitLayer != null) {
				getMap().enablePopMenuItems(new LayerEvent(unitLayer, 55550), false);
			}
			Layer regionLayer = familyTreeMap.getRegionLayer();
			if (regionLayer != null) {
				getMap().enablePopMenuItems(new LayerEvent(regionLayer, 55550), false);
			}
		}
		
	}
	
	/**
	 * Orders the regions of currentLevel so that regions with similar flow profiles sit together.
	 * It computes the region measure matrix, takes the distance of two regions as the distance of
	 * their rows plus that of their columns, and passes it to OptimalLeafOrdering seeded with the
	 * order and encoding that getOrderingFromRegions gives for this level. The population measure
	 * is swapped for the flow measure when there is no population data.
	 */
	public void updateOrderedIDs(int measureidx, boolean update){
		int measureIdx = measureidx;
		if ((measureidx == indx_POP) && (!callerMV.hasPop)) {
			measureIdx = indx_FLOW;
		}
		int currentRegNum = regNum[currentLevel];
		orderedIDs = new int[currentRegNum];
		regionMeasure= new float[currentRegNum][currentRegNum];
		orderingAndEncoding=getOrderingFromRegions(regionalization);
		
		regionIDs = new int[unitShapes.length];
		dataMatrix = new double[currentRegNum][currentRegNum][1];
		// Filled row by row, so cell index i*n+j holds (i, j).
		cell2Did = new int[currentRegNum*currentRegNum][2];
		int localcount=0;
		for (int i=0; i<currentRegNum;++i){
			for (int j=0; j<currentRegNum;++j){
				cell2Did[localcount][0]=i;
				cell2Did[localcount][1]=j;
				++localcount;
			}
		}
		
		for (int i=0; i<regionIDs.length;++i){
			regionIDs[i]=regionalization[i][currentLevel]; 
		}
		regionMeasure = measures[measureIdx].calculateMeasureMatrixForRegions(regionIDs); 
		for (int i=0; i<currentRegNum;++i){
			for (int j=0; j<currentRegNum;++j){
				dataMatrix[i][j][0]=(double)regionMeasure[i][j];
			}
		}

		// A single region needs no ordering; its row and column groups are built directly and the
		// method ends before the distance steps.
		if (currentRegNum==1){
			orderedIDs[0]=0;
			rowValuesAsVariables = new Variable[1];
			rowValuesAsVariables[0] = new Variable("0", orderedIDs[0]);
			grouppedRowVars = new GroupedVariables(rowValuesAsVariables);
			colValuesAsVariables = new Variable[1];
			colValuesAsVariables[0] = new Variable("0", orderedIDs[0]);
			grouppedColVars = new GroupedVariables(colValuesAsVariables);
			return;
		}
		float[][] matrixData=new float[currentRegNum][currentRegNum];
		tempA = new float[currentRegNum];
		tempB = new float[currentRegNum];
/*
 * Method 1
 */
		for(int i=0; i<currentRegNum; i++){
			// Row distance compares regionMeasure[i] with regionMeasure[j], the out-going
			// profiles; tempA and tempB are set to those rows themselves, and mirroring the upper
			// triangle keeps matrixData symmetric.
			for(int j=i; j<currentRegNum; j++){
				tempA=regionMeasure[i];
				tempB=regionMeasure[j];
				matrixData[i][j]=MathUtil.getEuclideanDistance(tempA, tempB);
				// A NaN distance is reported on the console and the ordering goes on.
				if (Float.isNaN(matrixData[i][j]))
					System.out.println("wrong");
				matrixData[j][i]=matrixData[i][j];
			}
		}
/*
 * Method 2
 */
		tempA = new float[currentRegNum];
		tempB = new float[currentRegNum];
		// Fresh tempA and tempB are needed here because they still point at rows of regionMeasure,
		// and writing into them would change the measure matrix. Column distance: for n = 3, j = 0
		// and k = 2 compares (m[0][0], m[1][0], m[2][0]) with (m[0][2], m[1][2], m[2][2]), the
		// in-coming profiles, and adds it to the row distance.
		for(int j=0; j<currentRegNum; j++){
			for(int k=j; k<currentRegNum; k++){
				for(int i=0; i<currentRegNum; i++){
					tempA[i] = regionMeasure[i][j];
					tempB[i] = regionMeasure[i][k];
				}
				matrixData[j][k]+=MathUtil.getEuclideanDistance(tempA, tempB);
				matrixData[k][j]=matrixData[j][k];
			}
		}

		optlo= new OptimalLeafOrdering();
		// The encoding for this level is copied to doubles for OptimalLeafOrdering.
		double[] encoding = new double[currentRegNum]; 
		for (int i=0; i<encoding.length; ++i){
			encoding[i]=orderingAndEncoding[currentLevel][1][i]; 
		}
		optlo.setData(orderingAndEncoding[currentLevel][0], encoding, null, matrixData, "ALO");
		orderedIDs=optlo.getOrderingResult();
		int highlevel=0;

	}
	
	/**
	 * Refines orderedIDs within each region of the coarser level highLevel. It maps current
	 * regions to their high-level region, takes the runs of orderedIDs that share one, and
	 * reorders each run of more than two regions by average-link ordering refined with optimal
	 * leaf ordering, using the same row plus column distances as updateOrderedIDs. Runs are cut by
	 * position, so each high-level group has to sit contiguously in orderedIDs.
	 */
	public void reordering(int highLevel){
		int highLevelRegNum=regNum[highLevel];
		int[] currentToHighLevel=new int[regNum[currentLevel]];
		// Each unit writes its high-level id for its current region, so the last unit listed
		// decides when one current region spans several high-level regions.
		for (int i=0; i<regionalization.length;++i){
			currentToHighLevel[regionalization[i][currentLevel]]=regionalization[i][highLevel]; 
		}
		
        int[] orderedCurToHighLevel=new int[regNum[currentLevel]];
        for (int i=0; i<regNum[currentLevel];++i){
        	orderedCurToHighLevel[i]=currentToHighLevel[orderedIDs[i]]; 
        }
        
		int[] groupSizes=new int[highLevelRegNum];
		Arrays.fill(groupSizes, 0);
        for (int i=0; i<regNum[currentLevel];++i){
        	++groupSizes[orderedCurToHighLevel[i]];
        }
        
        int startIdx=0,tempSize=0;
        int[] newOrderedIDs = new int[orderedIDs.length]; 
    
		for (int r=0;r<highLevelRegNum;++r){
			// The run length is the size of the group of the region at the run's first position.
			tempSize=groupSizes[orderedCurToHighLevel[startIdx]];
			
			// Runs of one or two regions are copied unchanged.
			if (tempSize<=2){
				
				for (int i=0;i<tempSize;++i){
					newOrderedIDs[i+startIdx]=orderedIDs[i+startIdx];
				}
				startIdx+=tempSize;
			}else{
		float[][] matrixData=new float[tempSize][tempSize];
		tempA = new float[tempSize];
		tempB = new float[tempSize];

		for(int i=0; i<tempSize; i++){
			for(int j=i; j<tempSize; j++){
				// Row distances use the full measure rows; the column distances below use only the
				// run's members as origins.
				tempA=regionMeasure[orderedIDs[i+startIdx]];
				tempB=regionMeasure[orderedIDs[j+startIdx]];
				matrixData[i][j]=MathUtil.getEuclideanDistance(tempA, tempB);
				matrixData[j][i]=matrixData[i][j];
			}
		}

		tempA = new float[tempSize];
		tempB = new float[tempSize];
		for(int j=0; j<tempSize; j++){
			for(int k=j; k<tempSize; k++){
				for(int i=0; i<tempSize; i++){
					tempA[i] = regionMeasure[orderedIDs[i+startIdx]][orderedIDs[j+startIdx]];
					tempB[i] = regionMeasure[orderedIDs[i+startIdx]][orderedIDs[k+startIdx]];
				}
				matrixData[j][k]+=MathUtil.getEuclideanDistance(tempA, tempB);
				matrixData[k][j]=matrixData[j][k];
			}
			
		}

		/*
		 * average-link ordering
		 */
		alo= new LinearOrderingAverageLink();
		alo.setDistanceMatrix(matrixData, null);
		/*
		 * optimal leaf ordering of the average-link result
		 */
		optlo= new OptimalLeafOrdering();
		// tempOrderedIds holds positions within the run, 0 to tempSize-1.
		optlo.setData(alo.getOrderingResult(), alo.getEncodingResult(), null, matrixData, "CLO");
		int[] tempOrderedIds=optlo.getOrderingResult();

		// reverse the order when the last member ends up in the first half
		 for (int i=0;i<tempSize;++i){
				// If the last position lands in the first half, the whole order is reversed: with
				// tempSize 5, [1,4,0,2,3] has 4 at index 1, below 5/2 = 2, so it becomes
				// [3,2,0,4,1].
				if ((tempOrderedIds[i] == (tempSize-1)) && (i< tempSize/2)){
				int right=tempSize-1;
				int left=0;
				while (left< right){
					int temp2=tempOrderedIds[left];
					tempOrderedIds[left]=tempOrderedIds[right];
					tempOrderedIds[right]=temp2;
					++left;
					--right;
				}
				break;
				}
		 }
		 
			for (int i=0; i<tempSize;++i){
				// Results go into newOrderedIDs so the old orderedIDs stay readable while later
				// runs are processed; positions are shifted by startIdx back to region ids.
				newOrderedIDs[i+startIdx]=orderedIDs[tempOrderedIds[i]+startIdx];
				}
			startIdx+=tempSize;
			}
		}
			
		orderedIDs=newOrderedIDs;

	}

    /**
     * Returns two arrays for each level: [0] lists region ids as they first appear in the units
     * sorted by their multi-level code, and [1] holds prefix-summed marks. The units are sorted
     * with Arrays.sort on SortableStringWithID objects that carry a code joining a unit's region
     * ids at all levels, together with the unit's index.
     */
    private int[][][] getOrderingFromRegions(int[][] regResult) {

        int levels =regResult[0].length;

        // get the maximum id value for each level of the regionalization
        int[] maxID = new int[levels];
        // -999 starts below any valid id; the arrays are sized maxID+1 per level, so ids must be
        // non-negative.
        Arrays.fill(maxID, -999);
        for (int r = 0; r < levels; r++) {
            for (int i = 0; i < regResult.length; i++) {
                if (regResult[i][r] > maxID[r]) {
                    maxID[r] = regResult[i][r];
                }
            }
        }

        int[][][] orderingAndEncoding = new int[levels][][];

        for (int r = 0; r < levels; ++r) {
            orderingAndEncoding[r] = new int[2][maxID[r] + 1];
        }

        // ordering for each level
        int n = regResult.length;

        String[] strCodes = new String[n];
        for (int i = 0; i < n; ++i) {
            // A unit in region 0 at level 0, 3 at level 1 and 7 at level 2 gets the code "0 3 7";
            // the code is split on whitespace later to recover the ids in sorted order.
            strCodes[i] = Integer.toString(regResult[i][0]);
            for (int j = 1; j < levels; ++j) {
                strCodes[i] += " " + Integer.toString(regResult[i][j]);
            }
        }
        SortableStringWithID[] stringCodeWithIDs = new SortableStringWithID[strCodes.length];
        for (int i = 0; i < stringCodeWithIDs.length; i++) {
            stringCodeWithIDs[i] = new SortableStringWithID(strCodes[i], i);// the string code and its true id
        }
        Arrays.sort(stringCodeWithIDs);
        int[][] orderedReg = new int[n][levels];
        for (int i = 0; i < n; i++) {
            String strCode = (String) stringCodeWithIDs[i].getVal();
            String[] temp = strCode.split("\\s");
            for (int j = 0; j < levels; j++)
                orderedReg[i][j] = Integer.parseInt(temp[j]);
        }

        for (int r = 0; r < levels; ++r) {

            int regionCnt = 0;
            // Walking the sorted units, each change of id at level r appends the new id to the
            // order.
            orderingAndEncoding[r][0][0] = orderedReg[0][r];
            regionCnt++;
            int currentID = orderedReg[0][r];
            for (int i = 1; i < n; ++i) {
                if (orderedReg[i][r] != currentID) {
                    currentID = orderedReg[i][r];
                    orderingAndEncoding[r][0][regionCnt] = currentID;
                    regionCnt++;
                }
                // ID2 records, for sorted entry i, the position of its level-r region in that
                // order; it is overwritten for each level, so the marks loop below has to read it
                // within the same pass.
                stringCodeWithIDs[i].setID2(regionCnt - 1);
            }

            // Marks start at maxID[r] and count down by one for each region that begins right
            // after a break at levels 0 to r. A region that already has a mark keeps its first
            // value.
            int length = maxID[r];
            for (int j = 0; j <= r; ++j) {
                currentID = orderedReg[0][j];
                for (int i = 1; i < n; ++i) {
                    if (orderedReg[i][j] != currentID) {
                        currentID = orderedReg[i][j];

                        if (orderingAndEncoding[r][1][stringCodeWithIDs[i].getID2()] == 0) {
                            orderingAndEncoding[r][1][stringCodeWithIDs[i].getID2()] = length;
                            length--;
                        }

                    }
                }
            }
            // Prefix sum of the marks, so [0,5,0,4] becomes [0,5,5,9].
            for (int i = 1; i < orderingAndEncoding[r][1].length; ++i)
                orderingAndEncoding[r][1][i] += orderingAndEncoding[r][1][i - 1];

        }
        return orderingAndEncoding;
    }

    /**
     * Builds row and column GroupedVariables over orderedIDs, each variable named by its id. With
     * at most 50 high-level regions, each group is named "reg" plus its high-level id and takes
     * the next run of orderedIDs whose length is that group's count; above 50 all regions of the
     * level go into one group "reg0". For orderedIDs [3,0,2,1], with 3 and 0 in high-level region
     * 1 and 2 and 1 in region 0, the groups are reg1 {3,0} and reg0 {2,1}. The currentLevel
     * parameter hides the field of that name.
     */
    public void configureGroupedVariables(int highLevel, int currentLevel){
    	//group variables: when regions>50, then won't consider regions IDs
        int highLevelRegNum=regNum[highLevel];
        String [] highLevelRegionNames;
        String[][] regionVarNames;
        
    	if (highLevelRegNum <=50){
            int[] currentToHighLevel=new int[regNum[currentLevel]];
            for (int i=0; i<regionalization.length;++i){
            	currentToHighLevel[regionalization[i][currentLevel]]=regionalization[i][highLevel]; 
            }
            int[] orderedCurToHighLevel=new int[regNum[currentLevel]];
            for (int i=0; i<regNum[currentLevel];++i){
            	orderedCurToHighLevel[i]=currentToHighLevel[orderedIDs[i]]; 
            }
            int[] groupSizes=new int[highLevelRegNum];
            Arrays.fill(groupSizes, 0);
            for (int i=0; i<regNum[currentLevel];++i){
            	++groupSizes[orderedCurToHighLevel[i]];
            }
    		highLevelRegionNames=new String[highLevelRegNum];
    		regionVarNames=new String[highLevelRegNum][];
    		int startIdx=0,tempSize=0;
    		for (int i=0;i<highLevelRegNum;++i){
    			// As in reordering, runs are cut by position, so the groups have to be contiguous
    			// in orderedIDs.
    			tempSize=groupSizes[orderedCurToHighLevel[startIdx]];
    			highLevelRegionNames[i]="reg"+orderedCurToHighLevel[startIdx]; 
    			regionVarNames[i]=new String [tempSize];
    			for (int j=0; j<tempSize;++j){
    				regionVarNames[i][j]=""+orderedIDs[j+startIdx]; 
    			}
    			startIdx+=tempSize;
    		}
    	}else{
    		highLevelRegNum=1;
    		highLevelRegionNames=new String[highLevelRegNum];
    		regionVarNames=new String[highLevelRegNum][];
    		highLevelRegionNames[0]="reg0";
    			regionVarNames[0]=new String [regNum[currentLevel]];
    			for (int j=0; j<regNum[currentLevel];++j){
    				regionVarNames[0][j]=""+orderedIDs[j]; 
    			}
    	}

	// Row and column variables hold the same ids but are built as separate arrays of separate
	// Variable objects.
	rowValuesAsVariables = new Variable[regNum[currentLevel]];
	for (int i=0; i<rowValuesAsVariables.length; ++i){
		rowValuesAsVariables[i]= new Variable(""+orderedIDs[i], orderedIDs[i]);	
	}
	grouppedRowVars = new GroupedVariables(rowValuesAsVariables, "test",highLevelRegionNames ,regionVarNames,null);
	
	colValuesAsVariables = new Variable[regNum[currentLevel]];
	for (int i=0; i<colValuesAsVariables.length; ++i){
		colValuesAsVariables[i]= new Variable(""+orderedIDs[i], orderedIDs[i]);	
	}
	
	grouppedColVars = new GroupedVariables(colValuesAsVariables, "test", highLevelRegionNames,regionVarNames,null);

    }

	/**
	 * Replaces the placeholder box with one listing reg. The listener is added before the last
	 * level is selected, and setSelectedIndex fires it, but it acts only when the chosen level
	 * differs from the map's current level. On a change it sets currentLevel, recomputes the
	 * order, moves the map to that level, switches the multivariate table when such data exists,
	 * and rebuilds the info text.
	 */
	private void updateRegSelection() {
		regionButtonPanel.remove(regionSelection);
		regionSelection = new JComboBox(reg);
		regionSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int regIdx = regionSelection.getSelectedIndex();
				int oldLevel = familyTreeMap.getCurrentLevel();

				if (oldLevel != regIdx) {
					currentLevel = regIdx;
					updateOrderedIDs(curMeasureIdx, false);
					familyTreeMap.setLevel(regIdx);
					if(!callerMV.noFlwMVdata)
					{
						// mvAggreFull holds one table per level, so the selected index picks it
						// directly.
						mvAggre_CUR = (float[][]) mvAggreFull[regIdx];
						fireMVDataChangeEvent(new MatrixEvent(this));
					}
					updateInfo(false, true, true);
				}

			}
		});

		regionSelection.setSelectedIndex(reg.length - 1);
		regionSelection.setEnabled(!unitRegion);// reset #regions selectable if
												// not unit as regions

		regionButtonPanel.add(regionSelection);

	}

	private void changeDensity(int sel_colId) {

		selAttrId = sel_colId;

	}

	/**
	 * Paths read later by automaticMVDataload.
	 */
	public void setDefaultMVDataPaths(String[] fNames) {
		defaultMVfnames = fNames;
	}

	/**
	 * Processes the default files and reports true only when the list is not empty and processing
	 * succeeded.
	 */
	public boolean automaticMVDataload(int[] regNum) {
		boolean success = false;
		success = processMVData(defaultMVfnames, regNum);
		if ((defaultMVfnames.length == 0) || !success) {
			return false;
		}
		return true;

	}
	
	/**
	 * Running total of variables per file: files with 3 and 2 variables give [3,5].
	 */
	int[] vCommulativeCntInMVfiles=null;
	Vector selectionListeners;

	/**
	 * Reads each CSV, whose first two numeric columns are origin and destination ids and the rest
	 * variables, and aggregates it to the regions of the last level over the map's current
	 * origin-destination pairs. The variables of all files are joined side by side per flow row,
	 * taking the ids and row count from the first file. Each coarser level is then built, from the
	 * next finer level's result when the levels are hierarchical and from the finest table
	 * otherwise, and both variable lists are filled.
	 */
	private boolean processMVData(String[] fNames, int[] regNum) {
		ProcessMultivariateFlow dataPro = new ProcessMultivariateFlow();
		SystemOutput.println("Aggregating multivariate data...");
		int lastRegSet = regionalization[0].length;
		mvAggreFull = new float[lastRegSet][][];
		int regID[] = new int[regionalization.length];
		for (int i = 0; i < regionalization.length; i++) {
			regID[i] = regionalization[i][lastRegSet - 1];
		}

		int fCnt = fNames.length;

		int varCnt = 0;
		int flowCnt = 0;
		int[] varCntInFile = new int[fCnt];
		int varCntSum = 0;

		float[][][] mvAggr_f = new float[fCnt][][];
		String[][] varNamesInFiles = new String[fCnt][];
		int[][] orgDestPair = getOrgDestPair();
		vCommulativeCntInMVfiles = new int[fCnt];
		for (int file = 0; file < fCnt; file++) {
			ReadCSVFile mvCSV = new ReadCSVFile(fNames[file], true);
			// A file with fewer than three columns ends the load with false, dropping what earlier
			// files produced.
			if (mvCSV.colCount < 3) {

				SystemOutput.error("The MV file" + fNames[file] + " does not contain the minimum of attributes: "
						+ "the origin Id, the destination Id and the flow volulme");
				return false;
			} else {
				int minRegID = MathUtil.getMin(regID);
				
				File mvFile = new File(fNames[file]);
				SystemOutput.print("minRegionID=" + minRegID + "  Region set# = " + lastRegSet + "  Variables: " + mvFile.getName());

				mvAggr_f[file] = dataPro.aggregateMVData(regID, mvCSV, orgDestPair, callerMV.getUnitShapeIDHash(), true, null);
				varNamesInFiles[file] = mvCSV.colNameNumeric;
				
				// colNameNumeric includes the two id columns, so two are taken off.
				varCntInFile[file] = mvCSV.colNameNumeric.length - 2;
				varCntSum += varCntInFile[file];
				vCommulativeCntInMVfiles[file] += varCntSum;

			}

		}

		// The row count comes from the first file; the others must give the same rows in the same
		// order to be joined.
		flowCnt = mvAggr_f[0].length;

		varNames = new String[varCntSum];
		String[] varNames_wIDs = new String[varCntSum + 2];
		varNames_wIDs[0] = "fromID";
		varNames_wIDs[1] = "toID";
		int varN = 0;
		for (int k = 0; k < fCnt; k++) {
			System.arraycopy(varNamesInFiles[k], 2, varNames, varN, varCntInFile[k]);
			System.arraycopy(varNamesInFiles[k], 2, varNames_wIDs, 2 + varN, varCntInFile[k]);
			varN += varCntInFile[k];
		}
		// Ids plus all variables, the input for the coarser levels.
		float[][] mvAggr_MAX_all_wIDs = new float[flowCnt][varCntSum + 2];
		
		mvAggreFull[lastRegSet - 1] = new float[flowCnt][varCntSum];
		for (int i = 0; i < flowCnt; i++) {
			mvAggr_MAX_all_wIDs[i][0] = mvAggr_f[0][i][0];
			mvAggr_MAX_all_wIDs[i][1] = mvAggr_f[0][i][1];
		}
		
		int v;
		for (int i = 0; i < flowCnt; i++) {
			v = 2;
			for (int k = 0; k < fCnt; k++) {
				for (int j = 2; j < varCntInFile[k] + 2; j++) {
					mvAggreFull[lastRegSet - 1][i][v - 2] = mvAggr_f[k][i][j];
					mvAggr_MAX_all_wIDs[i][v] = mvAggr_f[k][i][j];
					v++;
				}
			}
		}
		mvAggre_CUR = mvAggreFull[lastRegSet - 1];

		familyTreeMap.setLevel(lastRegSet);
		if (RegUtil.isHierarchy(regionalization)) {
			System.out.println("The regions are hierarchical");
			/** multi region levels, each level aggregated from the next finer one */
			float[][] temp = mvAggr_MAX_all_wIDs;
			for (int r = lastRegSet - 2; r >= 0; r--) {
				// Indexed by finer region id: the first unit found in each finer region stands for
				// it, and the scan stops once every finer region has one.
				int[][] newregresult = new int[regNum[r + 1]][];
				int[] regID_t = new int[regNum[r + 1]];
				int count = 0;
				for (int i = 0; i < regionalization.length; i++) {
					if (newregresult[regionalization[i][r + 1]] == null) {
						newregresult[regionalization[i][r + 1]] = regionalization[i];
						count++;
						if (count == newregresult.length) {
							break;
						}
					}
				}
				for (int i = 0; i < newregresult.length; i++) {
					// regID_t maps each finer region to its coarser region at level r, which holds
					// for every unit when the levels are hierarchical.
					regID_t[i] = newregresult[i][r];
				}

				orgDestPair = getOrgDestPair(r);
				// temp is replaced by this level's output, so the next pass aggregates the level
				// just built; the copy below drops the two id columns.
				temp = dataPro.aggregateMVData(regID_t, temp, orgDestPair, true, null);
				mvAggreFull[r] = new float[temp.length][temp[0].length];
				for (int x = 0; x < temp.length; x++) {
					for (int y = 0; y < temp[0].length - 2; y++) {
						mvAggreFull[r][x][y] = temp[x][y + 2];
					}
				}
			}
		} else {
			System.out.println("The regions are not hierarchical");

			for (int r = 0; r < lastRegSet - 1; r++) {
				for (int i = 0; i < regionalization.length; i++) {
					// regID is reused, overwritten with each level's unit ids, and every level is
					// aggregated from the finest table.
					regID[i] = regionalization[i][r];
				}
				orgDestPair = getOrgDestPair(r);
				float[][] temp = dataPro.aggregateMVData(regID, mvAggr_MAX_all_wIDs, orgDestPair, true, null);
				mvAggreFull[r] = new float[temp.length][temp[0].length];
				for (int x = 0; x < temp.length; x++) {
					for (int y = 0; y < temp[x].length - 2; y++) {
						mvAggreFull[r][x][y] = temp[x][y + 2];
					}
				}
			}
		}
		// Both variable lists get the joined names, and their panes are laid out again.
		mvUnitAttrList.setListData(varNames);
		unitControlMsgPane.validate();
		unitControlMsgPane.repaint();

		mvRegAttrList.setListData(varNames);
		regControlMsgPane.validate();
		regControlMsgPane.repaint();
		return true;

	}
	


 public int[] getCommuVCntInMVfiles(){
	 return vCommulativeCntInMVfiles;
 }
	/**
	 * Lists every ordered pair of distinct regions at the given level whose value in ms's measure
	 * matrix is not NaN, row by row. With three regions and NaN only at (0,2), it returns (0,1),
	 * (1,0), (1,2), (2,0), (2,1). The region count is the largest id plus one, and the pairs are
	 * first gathered in a buffer of m*m rows, then copied to an array of exact length.
	 */
	private int[][] getOrgDestPair(int regLevelIndex) {
		int[] currentRegionIDs = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++) {
			currentRegionIDs[i] = regionalization[i][regLevelIndex];
		}
		float[][] regionFlowsMeasure = (float[][]) ms.calculateMeasureMatrixForRegions(currentRegionIDs);

		int m = MathUtil.getMax(currentRegionIDs)+1;
		int totalPossibleFlwCnt = m * m;
		int[][] temporgDestPair = new int[totalPossibleFlwCnt][2];
		for (int i = 0; i < totalPossibleFlwCnt; i++) {
			temporgDestPair[i][0] = -1;
			temporgDestPair[i][1] = -1;
		}
		int countFlows = 0;
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < m; j++) {
				if ((i != j) && !Float.isNaN(regionFlowsMeasure[i][j])) {
					temporgDestPair[countFlows][0] = i;
					temporgDestPair[countFlows][1] = j;
					countFlows++;
				}
			}
		}
		int[][] orgDestPair = new int[countFlows][2];
		for (int i = 0; i < countFlows; i++) {
			orgDestPair[i][0] = temporgDestPair[i][0];
			orgDestPair[i][1] = temporgDestPair[i][1];

		}

		return orgDestPair;
	}

	/**
	 * Copy-on-write: a listener is added to a clone that then replaces the vector, so a fire loop
	 * already holding the old vector is not disturbed; a listener already present is not added
	 * twice.
	 */
	public synchronized void addSelectionListener(SelectionListener l) {
		Vector v = (selectionListeners == null) ? new Vector(2) : (Vector) selectionListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * Removing an absent listener, or any when none are registered, does nothing.
	 */
	public synchronized void removeSelectionListener(SelectionListener l) {
		if ((selectionListeners == null) || (selectionListeners.contains(l) == false)) {
		} else {
			Vector v = (Vector) selectionListeners.clone();
			v.removeElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * Calls each listener in registration order on the vector read at the start.
	 */
	protected void fireSelectionChanged(SelectionEvent e) {
		if (selectionListeners != null) {
			Vector listeners = selectionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((SelectionListener) listeners.elementAt(i)).selectionChanged(e);
			}
		} else {
		}
	}

	public FamilyTreeMap getFlowMap() {
		return familyTreeMap;
	}

	public Map getMap() {
		return familyTreeMap.getMap();
	}

	public SymbolLayer getRegFlowLayer() {
		return familyTreeMap.getRegFlowLayer();
	}

	public SymbolLayer getNodeLayer() {
		return familyTreeMap.getNodeLayer();
	}

	public Layer getUnitLayer() {
		return familyTreeMap.getUnitLayer();
	}

	public Layer getRegionLayer() {
		return familyTreeMap.getRegionLayer();
	}

	public int[][] getCurRegResults() {
		return regionalization;
	}

	/**
	 * Reads the level from the map, not from currentLevel.
	 */
	public int getCurRegionCount() {
		return regNum[familyTreeMap.getCurrentLevel()];
	}

	public int[][] getUnitOrgDestPair() {
		return familyTreeMap.getUnitOrgDestPairs();
	}

	public int[][] getOrgDestPair() {
		return familyTreeMap.getOrgDestPairs();
	}

	/**
	 * Null until processMVData has run.
	 */
	public float[][] getMVAggreFlowData() {
		return mvAggre_CUR;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public String[] getVarNames() {
		return varNames;
	}

	public JPanel getUnitFlwControlMsgPane() {
		return unitFlwControlMsgPane;
	}

	public JPanel getRegFlwControlMsgPane() {
		return regFlwControlMsgPane;
	}

	public JPanel getUnitControlMsgPane() {
		return unitControlMsgPane;
	}

	public JPanel getRegControlMsgPane() {
		return regControlMsgPane;
	}

	/**
	 * Transient, so they are not serialized and come back null; every add and fire method handles
	 * a null vector.
	 */
	private transient Vector changeListeners;
	private transient Vector dataListeners;
	private transient Vector matrixListeners;
	private transient Vector layerControlListeners;

	/**
	 * Same copy-on-write scheme as addSelectionListener.
	 */
	public synchronized void addChangeListener(ChangeListener l) {
		Vector v = (changeListeners == null) ? new Vector(2) : (Vector) changeListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			changeListeners = v;
		}
	}

	/**
	 * Tells change listeners; called when the region flow threshold changes.
	 */
	private void fireStateChanged(ChangeEvent e) {
		if (changeListeners != null) {
			Vector listeners = changeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((ChangeListener) listeners.elementAt(i)).stateChanged(e);
			}
		} else {
		}
	}

	public synchronized void addDataListener(DataListener dataListener) {
		Vector v = (dataListeners == null) ? new Vector(2) : (Vector) dataListeners.clone();
		if (!v.contains(dataListener)) {
			v.addElement(dataListener);
			dataListeners = v;
		}
	}

	/**
	 * Tells data listeners through DataChangedEvent when the measure or a line type changes.
	 */
	private void fireMeasureChanged(DataEvent e) {
		if (dataListeners != null) {
			Vector listeners = dataListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((DataListener) listeners.elementAt(i)).DataChangedEvent(e);
			}
		} else {
		}
	}

	public synchronized void addMatrixListener(MatrixListener l) {
		Vector v = (matrixListeners == null) ? new Vector(2) : (Vector) matrixListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			matrixListeners = v;
		}
	}

	/**
	 * Tells matrix listeners when the threshold, the flow and node layout, or the multivariate
	 * table changes.
	 */
	private void fireMVDataChangeEvent(MatrixEvent e) {
		if (matrixListeners != null) {
			Vector listeners = matrixListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((MatrixListener) listeners.elementAt(i)).matrixDataChanged(e);
			}
		} else {
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	// Layer listeners and Events
	// /////////////////////////////////////////////////////////////////////////////////////////////////////

	public synchronized void addLayerControlListener(LayerListener l) {
		// setData adds familyTreeMap and its Map here, so layer events from the check boxes reach
		// both.
		Vector v = (layerControlListeners == null) ? new Vector(2) : (Vector) layerControlListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			layerControlListeners = v;
		}
	}

	public synchronized void removeLayerControlListener(LayerListener l) {
		if ((layerControlListeners == null) || (layerControlListeners.contains(l) == false)) {
		} else {
			Vector v = (Vector) layerControlListeners.clone();
			v.removeElement(l);
			layerControlListeners = v;
		}
	}

	/**
	 * Calls layerChanged on each control listener in registration order.
	 */
	protected void fireLayerChanged(LayerEvent e) {
		if (layerControlListeners != null) {
			Vector listeners = layerControlListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
				((LayerListener) listeners.elementAt(i)).layerChanged(e);
		} else {
		}
	}

	/**
	 * Keeps the check boxes in step with layer events from the map. Type 5555 on the unit or
	 * region layer makes callerMV refresh that layer's connection. On the unit and region layers,
	 * 55550 and 55551 set the fill box and 66660 and 66661 the boundary box; on the node and
	 * region flow layers, 55550 and 66660 check the visibility box, 55551 clears it, and 66661 has
	 * no case. JCheckBox.setSelected does not fire action listeners, so nothing is sent back.
	 */
	public void layerChanged(LayerEvent e) {
		int layer = e.getLayer().getId();
		int t = e.getType();
		int unitLayer = familyTreeMap.getUnitLayerId();
		int regionLayer = familyTreeMap.getRegionLayerId();
		int nodeLayer = familyTreeMap.getNodeLayerId();
		int flowLayer = familyTreeMap.getRegFlowLayerId();

		if ((layer == unitLayer) && (t == 5555)) {
			callerMV.refreshConnectionUnitlayer();
		}
		if ((layer == regionLayer) && (t == 5555)) {
			callerMV.refreshConnectionReglayer();
		}

		if (layer == unitLayer) {
			switch (t) {
			case 55550:
				unitFillCheckBox.setSelected(true);
				break;
			case 55551:
				unitFillCheckBox.setSelected(false);
				break;
			case 66660:
				unitBoundaryCheckBox.setSelected(true);
				break;
			case 66661:
				unitBoundaryCheckBox.setSelected(false);
				break;
			}
		}
		if (layer == regionLayer) {
			switch (t) {
			case 55550:
				regFillCheckBox.setSelected(true);
				break;
			case 55551:
				regFillCheckBox.setSelected(false);
				break;
			case 66660:
				regBoundaryCheckBox.setSelected(true);
				break;
			case 66661:
				regBoundaryCheckBox.setSelected(false);
				break;
			}

		}
		if (layer == nodeLayer) {
			switch (t) {
			case 55550:
				nodesCheckBox.setSelected(true);
				break;
			case 55551:
				nodesCheckBox.setSelected(false);
				break;
			case 66660:
				nodesCheckBox.setSelected(true);
				break;
			}
		}
		if (layer == flowLayer) {
			switch (t) {
			case 55550:
				regFlowsCheckBox.setSelected(true);
				break;
			case 55551:
				regFlowsCheckBox.setSelected(false);
				break;
			case 66660:
				regFlowsCheckBox.setSelected(true);
				break;
			}
		}

	}

}
