/*
 * Presents and drives the controls for a flow map built from a hierarchy of regionalizations.
 * setData takes the per-unit region ids for every level, a unit-to-unit flow matrix, shapes and
 * unit attributes. It then builds one expectation/measure pair per measure type, lays out the
 * control panes, orders the regions and creates the FlowMap. Region ordering comes from a
 * hierarchical encoding (getOrderingFromRegions), refined by optimal leaf ordering in
 * updateOrderedIDs and optionally regrouped in reordering; the result is pushed to the caller's
 * measure matrix. Checkbox, combo and text-field handlers change the FlowMap and fire change,
 * data, matrix and layer events, while layerChanged mirrors layer events back into the checkboxes.
 * processMVData aggregates multivariate flow files for every level, and those tables are swapped
 * in when the level changes; setData must run before any handler or processMVData, since they use
 * flowMap, regNum and the measures it sets.
 */
package edu.sc.geography.networkMeasures;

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
import edu.sc.geography.migrationAnalysis.ProcessMultivariateFlow;
import edu.sc.geography.mvflowmapping.FlowMap;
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
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements LayerListener so that layer events coming from the flow map's Map are reflected in
 * this panel's checkboxes through layerChanged.
 */
public class RegionExplorer_MV extends JPanel implements LayerListener {

	private static final long serialVersionUID = 7625554330461671626L;

	private DefaultListModel valueListModel = new DefaultListModel();

	// defining the control panes
	private JTextArea messageTextAreaFlw = new JTextArea(); // simple text for
															// flow messages
															// to user
	private JTextArea messageTextAreaUnit = new JTextArea(); // simple text for
																// Unit messages
																// to user
	private JTextArea messageTextAreaReg = new JTextArea(); // simple text for
															// Reg messages to
															// user
	private JScrollPane messagePaneFlw = new JScrollPane(messageTextAreaFlw); // holding
																				// the
																				// simple
																				// text
																				// pane
	private JScrollPane messagePaneUnit = new JScrollPane(messageTextAreaUnit); // holding
																					// the
																					// simple
																					// text
																					// pane
	private JScrollPane messagePaneReg = new JScrollPane(messageTextAreaReg); // holding
																				// the
																				// simple
																				// text
																				// pane
	private JPanel regionButtonPanel = new JPanel(new GridLayout(1, 2));
	/**
	 * Holds the threshold label and text field side by side as the first cell of flowControlPane.
	 */
	private JPanel p = new JPanel(new GridLayout(1, 2));
	/**
	 * One row with the flows, nodes and shared-layer checkboxes, placed at the top of the flow
	 * pane.
	 */
	private JPanel flowP = new JPanel(new GridLayout(1, 3));
	/**
	 * Two-by-two grid filled in order with the threshold pane, measure combo, region-level panel
	 * and line-type combo.
	 */
	private JPanel flowControlPane = new JPanel(new GridLayout(2, 2));
	/**
	 * A GridLayout with a fixed row count adds columns as needed, so the four components added in
	 * setupUI sit in a single row.
	 */
	private JPanel unitControlPane = new JPanel(new GridLayout(1, 3));
	/**
	 * Receives four components in setupUI and, like the unit pane, lays them out in one row.
	 */
	private JPanel regControlPane = new JPanel(new GridLayout(1, 2));
	/**
	 * The three BorderLayout panes stack controls in the north and center with a text area in the
	 * south; getters hand them to the calling frame.
	 */
	private JPanel flwControlMsgPane = new JPanel(new BorderLayout());
	private JPanel unitControlMsgPane = new JPanel(new BorderLayout());
	private JPanel regControlMsgPane = new JPanel(new BorderLayout());

	/**
	 * Entries of both node-measure lists; a selected index is passed as is to the caller, so
	 * positions must stay aligned with the INFLOW to NETMIGSMOOTHED1M constants below.
	 */
	public String[] graphAttrbuteNames = { "In-flow", "Out-flow", "Gross-flow",
			"Net-flow", "In-degree", "Out-degree ", "Gross-degree ",
			"Sm In-CV 1m Gaus", "Sm Out-CV 1m Gaus", "NetMigRate",
			"NetMigSm 1M GAUSSIAN", "NetMigSm 1M UNIFORM" };
	/**
	 * Index constants into graphAttrbuteNames, from 0 to 11 in list order.
	 */
	public static int INFLOW = 0, OUTFLOW = 1, GROSSFLOW = 2, NETFLOW = 3,
			INDEGREE = 4, OUTDEGREE = 5, GROSSDEGREE = 6,
			SM_INCV_SM1MGAUSSIAN = 7, SM_OUTCV_1MGAUSSIAN = 8, NETMIGRATE = 9,
			NETMIGSMOOTHED1MGAUSSIAN = 10, NETMIGSMOOTHED1M = 11;
	/**
	 * Entries of lineTypeSelection; the selected index becomes lineType and is handed to
	 * flowMap.setLineType.
	 */
	public static String[] lineTypes = { "Line: Directed Straight ",
			"Line: Directed Curved ", "Line: Undirected Straight ",
			"Line: Undirected Curved " };

	public static int DIRECTIONALSTRAIGHT = 0, DIRECTIONALCURVED = 1,
			UNDIRECTIONALSTRAIGHT = 2, UNDIRECTIONALCURVED = 3;
	/**
	 * Style ids in the same order as lineTypes, so a combo index is also a style index.
	 */
	public static int style[] = { DIRECTIONALSTRAIGHT, DIRECTIONALCURVED,
			UNDIRECTIONALSTRAIGHT, UNDIRECTIONALCURVED };
	/**
	 * Maps each style index to the SymbolLine geometry: indices 0 and 2 draw straight lines, 1 and
	 * 3 curved ones, so directed and undirected variants share shapes.
	 */
	public static int styleInLayer[] = { SymbolLine.STRAIGHT,
			SymbolLine.CURVED, SymbolLine.STRAIGHT, SymbolLine.CURVED };

	private JComboBox lineTypeSelection = new JComboBox(lineTypes);
	public String[] reg;
	public String curMeasureName;
	/**
	 * Built in setData with four or five entries depending on callerMV.hasPop, indexed by the
	 * indx_* fields, and paired position by position with measures.
	 */
	public ExpectationSI[] expectations; // expectations for selections
	/**
	 * measures[r] is bound to expectations[r] in setData, so both arrays must keep the same
	 * indexing.
	 */
	public MeasureSI[] measures; // measures for selections
	// for the graph measures
	private JList unitGraphList = new JList(graphAttrbuteNames);
	private JList regGraphList = new JList(graphAttrbuteNames);
	private JList mvUnitAttrList;
	private JList mvRegAttrList;

	// for the hierarchical clustering
	private JComboBox measureSelection; // to select measures for the whole flow
										// map
	private JComboBox regionSelection = new JComboBox(new String[] {
			"select regions", "" }); // to change region selection
	/**
	 * Parsed with Float.valueOf when Enter is pressed; text that is not a float makes the handler
	 * throw NumberFormatException before the flow map threshold is touched.
	 */
	private JTextField flowThresholdTextField = new JTextField("0"); // text
	// box for
														// the
														// threshold
	private JButton setExFlowThresholdButton = new JButton("Min Flow"); // currently
																		// not
																		// used
	private JButton setIntFlowThresholdButton = new JButton("Region#"); // currently
																		// not
																		// used
	private JButton setUnitGraphMeasureButton = new JButton("Get Measure");
	private JButton graphUnitMeasureInfoButton = new JButton("<-what?");
	private JButton graphRegMeasureInfoButton = new JButton("<-what's this?");
	private JButton setRegGraphMeasureButton = new JButton("Get Measure");
	private JLabel setExThreshLabel = new JLabel(" Min Flow:");
	private JLabel setInThreshLabel = new JLabel(" Region#:");
	/**
	 * Initialised from the static showUnitBoundary, which is set before any instance exists, so
	 * the box starts unchecked unless that flag was changed first.
	 */
	private JCheckBox unitBoundaryCheckBox = new JCheckBox("Boundary",
			showUnitBoundary);
	private JCheckBox regBoundaryCheckBox = new JCheckBox("Boundary", true);
	private JCheckBox unitFillCheckBox = new JCheckBox("Coloring", true);
	private JCheckBox regFillCheckBox = new JCheckBox("Coloring", true);
	private JCheckBox flowsCheckBox = new JCheckBox("Show Flows", true);
	private JCheckBox nodesCheckBox = new JCheckBox("Show Nodes", true);
	private JCheckBox nodesMVCheckBox = new JCheckBox("Flows/Nodes", false);
	private JButton unitColorButton = new JButton("Unit Boundary Color");
	private JButton regColorButton = new JButton("Region Boundary Color");
	// other utilities...
	private JProgressBar progressBar = new JProgressBar(0, 100); // a progress
																	// bar,
																	// currently
																	// not used

	// Variable Declarations
	public TestNodeMeasuresMapping_MV callerMV;
	/**
	 * Null until setData; every handler and most getters dereference it.
	 */
	public FlowMap flowMap; // the map for showing the ordered cluster results
							// in flow-map
	private JFrame frame; // The frame controlling all maps
	/**
	 * Kept as passed to setData; the same array is handed to each expectation and to the flow map.
	 */
	private float[][] flowMatrix; // the original flow matrix
	private float[][] attrArrays; // the attribute array cell in each entry is
									// of the size of # units
	private float[][] mvAggre_CUR; // the aggregated multivariate flow data at
									// the current level
	private float[][][] mvAggreFull;
	/**
	 * Both arrays are rows of attrArrays assigned directly in setData, not copies.
	 */
	private float[] unitAreas; // the area of all polygon units
	private float[] unitPopulation; // the population of all polygon units
	private float currentThreshold = 0f; // the threshold currently used for
											// flow map
	public float[] tempA, tempB; // temporal variables
	private Shape[] unitShapes;
	private ExpectationSI ex;
	private MeasureSI ms;

	// Regionalization Variables
	private int currentLevel; // currently used level number
	/**
	 * regNum[level] is the region count of that level; updateOrderedIDs, reordering and
	 * configureGroupedVariables size their arrays from it.
	 */
	private int[] regNum; // number of regions at each level
	/**
	 * Rebuilt by updateOrderedIDs as a row-major list of (row, column) pairs of the
	 * region-by-region matrix; with 3 regions, entry 4 is (1, 1).
	 */
	private int[][] cell2Did; // row and column matrix index of each cell
	/**
	 * One row per unit and one column per level; each cell is the unit's region id at that level,
	 * and the last column is the finest level used at startup.
	 */
	private int[][] regionalization; // regionalization results
	private int selAttrId = 1;
	/**
	 * Takes NORMAL or MV; the shared-layer checkbox handler compares it before switching so the
	 * layer is only added or removed once per change.
	 */
	public int nodeMode = 0;
	public int NORMAL = 0;
	public int MV = 1;

	// Measure Types
	private int indx_FLOW = 0, indx_POP = 1, indx_RAW = 2, indx_NET = 3,
			indx_FE = 4, indx_IPFP = 5;
	/**
	 * Index of the measure picked in measureSelection; updateOrderedIDs and the region-level
	 * handler read it.
	 */
	public int curMeasureIdx = indx_FLOW;

	// Flow Line Types
	public int lineType = -1;
	/**
	 * Captures indx_FLOW's initial value 0, which is the flow modularity slot in both setData
	 * branches.
	 */
	private int defaultExMsIndex = indx_FLOW;

	// Layer Types
	public static int UNIT = 1000;
	public static int REGION = 2000;
	public static int FLOW = 3000;
	public static int NODE = 4000;
	public static int[] features = { UNIT, REGION, FLOW, NODE };
	/*******************************
	 * Measure Type
	 ********************************/
	public String[] measureTypes = { "Modularity (flow)", "Modularity (pop)",
			"Original Flow", "Net Flow", "Flow Efficiency" }; // the default
																// measure
	public String[] selectedVarNames;
	private String[] varNames;
	// MV aggregation default file names
	private String[] defaultMVfnames;
	private boolean reconfigure = false;

	// New, migration data
	public static boolean showUnitBoundary = false;
	public static boolean showFlowBoundary = false;

	// Other
	public boolean withSpatialConstraint = true;
	public boolean unitRegion = false;

	// ************BEGIN: Region Ordering ****************
	protected int[] orderedIDs; // ordered region IDs
	protected int[] regionIDs;
	/**
	 * For each level: [0] lists region ids in encoded order, [1] holds the cumulative gap encoding
	 * that seeds optimal leaf ordering.
	 */
	protected int[][][] orderingAndEncoding; // ordering/encoding results for all
												// reg(regID) levels
	protected float[][] regionMeasure; // the measure matrix at the current
										// levels with weight for ordering
	public double[][][] dataMatrix; // matrix for table lens

	// ************END: Region Ordering ****************

	private LinearOrderingCompleteLinkage clo;
	private LinearOrderingAverageLink alo;
	private OptimalLeafOrdering optlo;
	private Variable[] variables; // for table lens

	private Variable[] rowValuesAsVariables;
	private Variable[] colValuesAsVariables;
	private Variable[] rowVariablesSep;
	private Variable[] colVariablesSep;
	/**
	 * Rebuilt by configureGroupedVariables and sent to callerMV.measureMatrix; row and column
	 * groupings are built from the same ordering.
	 */
	public GroupedVariables grouppedRowVars;
	public GroupedVariables grouppedColVars;
	public GroupedVariables[] separateRowVars; // separate group
	public GroupedVariables[] separateColVars; // separate group
	public GroupedVariables[] grouppedVVars; // the set of all grouped
												// variables

	private void setupUI() {

		// **METHODs which require the access to regionalization data
		// ************************************
		// Controller Panel for flows
		flowsCheckBox.addActionListener(new ActionListener() {
			// Events go to every registered layer-control listener, which setData makes the flow
			// map and its Map; the layer's visibility and the flowMap flag are then set directly.
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int f = flowMap.getFlowLayerId();
				// A negative layer id makes the handler return without firing or changing
				// anything.
				if (f < 0)
					return;
				Map m = flowMap.getMap();
				// if b is true, we make the layer handles show and redraw
				if (b) {

					// Showing flows fires 55550 then 66661; hiding fires 55551 then 66661.
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55550));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				}
				// in other cases we just put all the handles invisible
				else {
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55551));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				}
				m.getLayer(f).setVisible(b);
				flowMap.flowLayerVisible = b;

			}
		});

		// Controller Panel for nodes
		nodesCheckBox.addActionListener(new ActionListener() {
			// Same pattern as the flow toggle, but showing nodes fires 55550 then 66660 and hiding
			// fires 55551 then 66661.
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int n = flowMap.getNodeLayerId();
				if (n < 0)
					return;
				Map m = flowMap.getMap();
				// if b is true, we make the layer handles show and redraw
				if (b) {

					fireLayerChanged(new LayerEvent(m.getLayer(n), 55550));
					fireLayerChanged(new LayerEvent(m.getLayer(n), 66660));
				}
				// in other cases we just put all the handles invisible
				else {
					fireLayerChanged(new LayerEvent(m.getLayer(n), 55551));
					fireLayerChanged(new LayerEvent(m.getLayer(n), 66661));
				}
				m.getLayer(n).setVisible(b);
				flowMap.nodeLayerVisible = b;

			}
		});

		// Starts disabled; while enabled its handler moves flows and nodes into one shared layer
		// or back to separate ones.
		nodesMVCheckBox.setEnabled(false);

		nodesMVCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int n = flowMap.getNodeLayerId();
				int k = flowMap.getFlowLayerId();
				// Both the node and the flow layer must exist before the layers can be merged or
				// split.
				if (n < 0 || k < 0)
					return;
				// if b is true, flows and nodes share one layer
				if (b && nodeMode != MV) {
					nodeMode = MV;
					FlowAndNodesSameLayers();
				} else if (!b && nodeMode != NORMAL) {
					nodeMode = NORMAL;
					FlowAndNodesSeparateLayers();
				}

			}
		});

		// threshold for filtering the shown flows
		flowThresholdTextField.setForeground(new Color(129, 15, 124));
		flowThresholdTextField.setFont(new Font("Dialog", 1, 12));
		flowThresholdTextField.setEditable(true);
		flowThresholdTextField.addActionListener(new ActionListener() {
			// when threshold value is changed
			public void actionPerformed(ActionEvent e) {
				String text = flowThresholdTextField.getText();
				// The flow map filters its shown flows with this value, after which matrix and
				// change listeners are told, and only the shown-flow percentages are recomputed.
				float x = Float.valueOf(text).floatValue();
				flowMap.setFlowFilterThreshold(x);
				// Firing a Measure Changed Event to the data listeners
				fireMVDataChangeEvent(new MatrixEvent(this));
				fireStateChanged(new ChangeEvent(this));
				updateInfo(false, true, false);
			}

		});

		// Selection of Regions (Levels)
		regionSelection.setForeground(new Color(0, 104, 55));

		// Selection of Measures
		measureSelection = new JComboBox(measureTypes);
		// The index is set before the listener is added, so building the combo during setData does
		// not run the handler while flowMap is still null.
		measureSelection.setSelectedIndex(indx_FLOW);

		measureSelection.setForeground(new Color(0, 104, 55));
		measureSelection.addActionListener(new ActionListener() {
			// when the measure is changed
			public void actionPerformed(ActionEvent e) {
				// Reordering happens first with the new measure index, then the flow map swaps its
				// expectation and measure, and data listeners are notified so they can recolor.
				curMeasureIdx = measureSelection.getSelectedIndex();
				curMeasureName = (String) measureSelection.getSelectedItem();
				updateOrderedIDs(curMeasureIdx, false);
				changeFlowMeasure(curMeasureIdx);
				fireMeasureChanged(new DataEvent(this));
				// The flow map may pick a new threshold for the new measure, so the field is
				// refreshed from it instead of keeping the user's last value.
				flowThresholdTextField
						.setText(flowMap.getFlowThreshold() + "");
				updateInfo(true, true, true);
			}

		});

		// flow line types
		lineTypeSelection.setForeground(new Color(0, 104, 55));
		lineTypeSelection.addActionListener(new ActionListener() {
			// when the line type is changed
			public void actionPerformed(ActionEvent e) {
				// setLineType reports whether anything changed; data listeners are notified only
				// then, while the threshold text and info are refreshed either way.
				lineType = lineTypeSelection.getSelectedIndex();
				boolean changed = flowMap.setLineType(lineType);
				if (changed) {
					fireMeasureChanged(new DataEvent(this)); // this is
																// necessary as
																// we need to
																// change colors
																// based on
																// it...
				}
				flowThresholdTextField
						.setText(flowMap.getFlowThreshold() + "");
				updateInfo(false, true, true);
			}

		});

		// Controller Panel for Unit layer (Unit geography)

		unitBoundaryCheckBox.addActionListener(new ActionListener() {
			// This is the toggle Action for Boundary of Unit Layer
			public void actionPerformed(ActionEvent e) {
				// Only fires 66660 or 66661 for the unit layer; the listeners that receive the
				// event apply the boundary change.
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int u = flowMap.getUnitLayerId();
				if (u < 0)
					return;
				Map m = flowMap.getMap();
				// if b is true, we make the layer handles show and redraw
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 66660));

				}
				// in other cases we just put all the handles invisible
				else {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 66661));
				}

			}
		});

		unitFillCheckBox.addActionListener(new ActionListener() {
			// This is the toggle Action for Fill of Unit Layer
			public void actionPerformed(ActionEvent e) {
				// Fill toggling uses 55550 and 55551, the same codes layerChanged maps back to
				// unitFillCheckBox.
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int u = flowMap.getUnitLayerId();
				if (u < 0)
					return;
				Map m = flowMap.getMap();
				// if b is true, we make the layer handles show and redraw
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 55550));

				}
				// in other cases we just put all the handles invisible
				else {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 55551));
				}

			}
		});

		setUnitGraphMeasureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Indices from the variable list and the node-measure list go unchanged to the
				// caller, which builds the new node measures for the unit layer at the current
				// level.
				int[] mvSels = mvUnitAttrList.getSelectedIndices();
				int[] meaSels = unitGraphList.getSelectedIndices();
				if (mvSels == null || meaSels == null || mvSels.length <= 0
						|| meaSels.length <= 0) {
					JOptionPane
							.showMessageDialog(
									null,
									"At least one variable and one node measure need to be selected.");
					return;
				}
				callerMV.addNetworkMeasureAtUnitAndRegLayer(
						TestNodeMeasuresMapping_MV.UNITLAYER, mvSels, meaSels,
						currentLevel, true);
				JOptionPane
						.showMessageDialog(
								null,
								"Node measure(s) based on selected flow subset(s) have been created and added to the varible list.");
			}
		});

		// Starts with a single empty entry; processMVData replaces the content with the
		// multivariate variable names.
		mvUnitAttrList = new JList(new String[] { "" });
		mvUnitAttrList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// With HORIZONTAL_WRAP a visible row count of -1 lets Swing fit as many entries per row as
		// the width allows.
		mvUnitAttrList.setVisibleRowCount(-1);
		mvUnitAttrList.setForeground(new Color(0, 104, 55));
		JScrollPane mvAttrUnitListScrollpane = new JScrollPane(mvUnitAttrList);
		mvAttrUnitListScrollpane.setPreferredSize((new Dimension(200, 60)));
		mvAttrUnitListScrollpane.setAlignmentX(Component.LEFT_ALIGNMENT);

		unitGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		unitGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		unitGraphList.setVisibleRowCount(-1);
		unitGraphList.setForeground(new Color(0, 104, 55));
		JScrollPane unitListScrollpane = new JScrollPane(unitGraphList);
		unitListScrollpane.setPreferredSize((new Dimension(200, 60)));
		unitListScrollpane.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel unitMVAndMeasurePane = new JPanel(new GridLayout(1, 2));
		unitMVAndMeasurePane.add(mvAttrUnitListScrollpane);
		unitMVAndMeasurePane.add(unitListScrollpane);

		// Controller Panel for region layer

		regBoundaryCheckBox.addActionListener(new ActionListener() {
			// This is the toggle Action for Boundary of Region Layer
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int r = flowMap.getRegionLayerId();
				if (r < 0)
					return;
				Map m = flowMap.getMap();
				// if b is true, we make the layer handles show and redraw
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 66660));

				}
				// in other cases we just put all the handles invisible
				else {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 66661));
				}

			}
		});

		regFillCheckBox.addActionListener(new ActionListener() {
			// This is the toggle Action for Fill of Region Layer
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int r = flowMap.getRegionLayerId();
				if (r < 0)
					return;
				Map m = flowMap.getMap();
				// if b is true, we make the layer handles show and redraw
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 55550));

				}
				// in other cases we just put all the handles invisible
				else {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 55551));
				}

			}
		});

		// Same check and call as the unit button, but the caller builds the measures for the
		// region layer.
		setRegGraphMeasureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] mvSels = mvRegAttrList.getSelectedIndices();
				int[] meaSels = regGraphList.getSelectedIndices();
				if (mvSels == null || meaSels == null || mvSels.length <= 0
						|| meaSels.length <= 0) {
					JOptionPane
							.showMessageDialog(
									null,
									"At least one variable and one node measure need to be selected.");
					return;
				}
				callerMV.addNetworkMeasureAtUnitAndRegLayer(
						TestNodeMeasuresMapping_MV.REGLAYER, mvSels, meaSels,
						currentLevel, true);
				JOptionPane
						.showMessageDialog(
								null,
								"Node measure(s) based on selected flow subset(s) have been created and added to the varible list.");
			}
		});

		graphUnitMeasureInfoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String message = "If subset(s) flows and node measure(s) are selected, node measure(s) based on the flow subset(s) will be created and listed as a varible.";
				JOptionPane.showMessageDialog(null, message);

			}
		});

		graphRegMeasureInfoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String message = "If subset(s) flows and node measure(s) are selected, node measure(s) based on the flow subset(s) will be created and listed as a varible.";
				JOptionPane.showMessageDialog(null, message);

			}
		});

		// Placeholder like mvUnitAttrList until processMVData fills it.
		mvRegAttrList = new JList(new String[] { "" });
		mvRegAttrList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		mvRegAttrList.setVisibleRowCount(-1);
		mvRegAttrList.setForeground(new Color(0, 104, 55));
		JScrollPane mvRegAttrListScrollpane = new JScrollPane(mvRegAttrList);
		mvRegAttrListScrollpane.setPreferredSize((new Dimension(200, 60)));
		mvRegAttrListScrollpane.setAlignmentX(Component.LEFT_ALIGNMENT);

		regGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		regGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		regGraphList.setVisibleRowCount(-1);
		regGraphList.setForeground(new Color(0, 104, 55));
		JScrollPane regListScrollpane = new JScrollPane(regGraphList);
		regListScrollpane.setPreferredSize((new Dimension(200, 60)));
		regListScrollpane.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel regMVAndMeasurePane = new JPanel(new GridLayout(1, 2));
		regMVAndMeasurePane.add(mvRegAttrListScrollpane);
		regMVAndMeasurePane.add(regListScrollpane);

		// add the control panel elements to flow map
		{

			// unit pane: boundary check box
			unitControlPane.add(unitBoundaryCheckBox);
			// fill check box
			unitControlPane.add(unitFillCheckBox);
			unitControlPane.add(setUnitGraphMeasureButton);
			unitControlPane.add(graphUnitMeasureInfoButton);
		}
		{
			// region pane: boundary check box
			regControlPane.add(regBoundaryCheckBox);
			// fill check box
			regControlPane.add(regFillCheckBox);
			regControlPane.add(setRegGraphMeasureButton);
			regControlPane.add(graphRegMeasureInfoButton);
		}

		// checkBox for flow and node layer
		flowP.add(flowsCheckBox);
		flowP.add(nodesCheckBox);
		flowP.add(nodesMVCheckBox);

		// label and textfield for threshold
		p.add(setExThreshLabel);
		p.add(flowThresholdTextField);
		// pane for threshold
		flowControlPane.add(p);

		// Part B - Measure Selection
		flowControlPane.add(measureSelection);
		// Part C - Region Selection

		regionButtonPanel.add(setInThreshLabel);
		// regionSelection is the second cell of this panel; updateRegSelection removes and re-adds
		// it, which keeps it after the label.
		regionButtonPanel.add(regionSelection);

		flowControlPane.add(regionButtonPanel);

		// line types
		flowControlPane.add(lineTypeSelection);

		messagePaneFlw.setPreferredSize(new Dimension(200, 130));
		// add message pane
		flwControlMsgPane.add(flowP, BorderLayout.NORTH);
		flwControlMsgPane.add(flowControlPane, BorderLayout.CENTER);
		flwControlMsgPane.add(messagePaneFlw, BorderLayout.SOUTH);

		messagePaneUnit.setPreferredSize((new Dimension(200, 70)));

		unitControlMsgPane.add(unitControlPane, BorderLayout.NORTH);
		unitControlMsgPane.add(unitMVAndMeasurePane, BorderLayout.CENTER);
		unitControlMsgPane.add(messagePaneUnit, BorderLayout.SOUTH);

		messagePaneReg.setPreferredSize((new Dimension(200, 70)));

		regControlMsgPane.add(regControlPane, BorderLayout.NORTH);
		regControlMsgPane.add(regMVAndMeasurePane, BorderLayout.CENTER);
		regControlMsgPane.add(messagePaneReg, BorderLayout.SOUTH);

	}

	/**
	 * One dialog is shared by the boundary and fill editors; each call clears its content and
	 * rebuilds it.
	 */
	JDialog dialog = new JDialog();
	JColorChooser clrChooser;
	JComboBox sizeCombo = new JComboBox();
	/**
	 * Entries follow the order of features, so its selected index is a valid index into features.
	 */
	JComboBox targetCombo = new JComboBox(new String[] { "Unit", "Region",
			"Flow", "Node" });
	/**
	 * Index into features; 1 selects REGION when a dialog first opens.
	 */
	int target = 1;
	/**
	 * Cached text parts for updateInfo; a null value forces that part to be built on the next
	 * call.
	 */
	String infoInTxtArea;
	String msForm;
	String shownFlowInfo;
	String msInfo;

	public void changeBoundaryColorAndSize() {
		// One Panel for choose features: UNIT, REGION, FLOW or NODE
		JPanel targetP = new JPanel(new GridLayout(1, 2));
		targetP.add(new JLabel(" Choose the feature:"));
		targetP.add(targetCombo);
		targetCombo.setForeground(new Color(129, 15, 124));
		targetCombo.setFont(new Font("Dialog", 1, 12));
		targetCombo.setSelectedIndex(target);
		targetCombo.addActionListener(new ActionListener() {
			// when the target feature is changed
			public void actionPerformed(ActionEvent e) {
				target = targetCombo.getSelectedIndex();
			}
		});

		// One panel for line width size
		JPanel sizeP = new JPanel(new GridLayout(1, 2));

		// One color chooser panel
		clrChooser = new JColorChooser();
		// Line widths
		sizeP.add(new JLabel("Width of boundary lines::"));
		String[] sizes = { "default", "2x", "3x", "4x", "5x" };
		sizeCombo = new JComboBox(sizes);
		sizeP.add(sizeCombo);

		// Colors apply live on every chooser change, to whichever feature target names at that
		// moment.
		clrChooser.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Color c = clrChooser.getColor();
				if (c != null)
					flowMap.setBoundaryColor(features[target], c);
			}
		});

		sizeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx = sizeCombo.getSelectedIndex();
				int[] widths = null;

				// One width per drawn shape: units by shape count, regions by currentLevel + 1,
				// nodes and flows by their layer's shape count.
				if (features[target] == UNIT) {
					widths = new int[unitShapes.length];
				} else if (features[target] == REGION) {
					widths = new int[currentLevel + 1];
				} else if (features[target] == NODE) {
					widths = new int[flowMap.getNodeLayer().getShapes().length];
				} else if (features[target] == FLOW) {
					widths = new int[flowMap.getFlowLayer().getShapes().length];
				} else
					return;
				// Every width starts at 1 and is multiplied by idx + 1; picking "3x" (idx 2) gives
				// 3 for every shape, and "default" leaves 1.
				Arrays.fill(widths, 1);
				if (idx > 0)
					for (int i = 0; i < widths.length; i++)
						widths[i] *= (idx + 1);
				flowMap.setBoundarySizes(features[target], widths);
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
		
		// The dialog is placed 100 by 30 pixels from this panel's origin, converted to screen
		// coordinates.
		Point p = new Point(100,30);
		SwingUtilities.convertPointToScreen(p,this);
		dialog.setLocation(p);
		
		dialog.setVisible(true);
	}

	public void changeFillColor() {
		// One Panel for choose features: UNIT, REGION, FLOW or NODE
		JPanel targetP = new JPanel(new GridLayout(1, 2));
		targetP.add(new JLabel(" Choose the feature:"));
		targetP.add(targetCombo);
		targetCombo.setForeground(new Color(129, 15, 124));
		targetCombo.setFont(new Font("Dialog", 1, 12));
		targetCombo.setSelectedIndex(target);
		targetCombo.addActionListener(new ActionListener() {
			// when the target feature is changed
			public void actionPerformed(ActionEvent e) {
				target = targetCombo.getSelectedIndex();
			}
		});

		// One panel for line width size
		JPanel sizeP = new JPanel(new GridLayout(1, 2));

		// One color chooser panel
		clrChooser = new JColorChooser();
		// Line widths
		sizeP.add(new JLabel("Width of boundary lines::"));
		String[] sizes = { "default", "2x", "3x", "4x", "5x" };
		sizeCombo = new JComboBox(sizes);
		sizeP.add(sizeCombo);

		// setFillColor returns the resulting colors; for unit, region and flow layers they are
		// also passed to callerMV.SetPCPColors, while node colors are not forwarded.
		clrChooser.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Color c = clrChooser.getColor();
				if (c != null) {
					Color[] clrs = flowMap
							.setFillColor(features[target], c);
					if (clrs != null
							&& (features[target] == UNIT
									|| features[target] == REGION || features[target] == FLOW))
						callerMV.SetPCPColors(features[target], clrs);

				}
			}
		});

		targetP.setPreferredSize(new Dimension(460, 30));
		clrChooser.setPreferredSize(new Dimension(460, 300));
		

		dialog.getContentPane().removeAll();
		JPanel jp = new JPanel(new BorderLayout());
		jp.add(targetP, BorderLayout.NORTH);
		jp.add(clrChooser, BorderLayout.CENTER);
		dialog.getContentPane().add(jp);

		dialog.setTitle("Set the Color of Feature Layers");
		dialog.setSize(new Dimension(460, 330));
		Point p = new Point(100,30);
		SwingUtilities.convertPointToScreen(p,this);
		dialog.setLocation(p);
		dialog.setVisible(true);
	}

	protected void FlowAndNodesSeparateLayers() {
		// Individual flow and node toggles are re-enabled because each layer can again be shown or
		// hidden on its own.
		flowMap.flowsAndNodesSameLayer(false);
		flowMap.removeFlow_NodesLayer();
		// Firing a Measure Changed Event to the data listeners
		fireMVDataChangeEvent(new MatrixEvent(this));
		flowsCheckBox.setEnabled(true);
		nodesCheckBox.setEnabled(true);
	}

	protected void FlowAndNodesSameLayers() {
		// While flows and nodes share one layer, their separate toggles are disabled.
		flowMap.flowsAndNodesSameLayer(true);
		flowMap.addFlow_NodesLayer();
		// Firing a Measure Changed Event to the data listeners
		fireMVDataChangeEvent(new MatrixEvent(this));
		flowsCheckBox.setEnabled(false);
		nodesCheckBox.setEnabled(false);
	}

	protected void changeFlowMeasure(int idx) {

		// The population measure needs a population field; without one the user is told, the flow
		// modularity pair is applied, and the combo is reset, which fires its action listener
		// again.
		if (idx == indx_POP) {
			if (callerMV.hasPop)
				flowMap.updateMeasure(expectations[idx], measures[idx]);
			else {
				JOptionPane
						.showMessageDialog(
								null,
								"Invalid option since no field chosen for population. Default Measure (Flow-based modularity) is used.");
				flowMap.updateMeasure(expectations[indx_FLOW],
						measures[indx_FLOW]);
				measureSelection.setSelectedIndex(indx_FLOW);
			}
		} else
			flowMap.updateMeasure(expectations[idx], measures[idx]);
	}

	public void updateInfo(boolean msFormChanged, boolean shownFlowChanged,
			boolean msValueChanged) {

		// Each of the three text parts is rebuilt only when its flag is set or it has never been
		// built, then the parts are joined and shown.
		if (msFormChanged || msForm == null) {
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

		// Percentages come from the region flow matrix: between uses the shown origin-destination
		// pairs, within uses the diagonal of shown nodes, and the rest is put below threshold.
		if (shownFlowChanged || shownFlowInfo == null) {
			float total = 0, shownBetFlow = 0;
			float shownWthFlow = 0, notShownFlw = 0;
			float[][] flows = flowMap.getRegionFlowMatrix();
			total = MathUtil.getSum(flows);

			int[][] regPair = flowMap.getOrgDestPairs();
			if (regPair != null) {
				for (int i = 0; i < regPair.length; i++)
					shownBetFlow += flows[regPair[i][0]][regPair[i][1]];

			}

			int[] nodeIds = flowMap.getShownNodeIds();
			if (nodeIds != null) {
				for (int i = 0; i < nodeIds.length; i++)
					shownWthFlow += flows[nodeIds[i]][nodeIds[i]];
			}
			shownFlowInfo = " Total Flow = " + total;
			// The int cast truncates: total 200, between 131 and within 50 give 65% and 25%,
			// leaving 10%. If total and shown sums are 0, the ratios are NaN, cast to 0, and the
			// rest shows 100%.
			int ptgShownBet = (int) (100 * shownBetFlow / total);
			int ptgShownWth = (int) (100 * shownWthFlow / total);
			int ptgNotShown = 100 - ptgShownBet - ptgShownWth;
			shownFlowInfo += "\n Flows between regions = " + ptgShownBet + "%";
			shownFlowInfo += "\n Flows within regions = " + ptgShownWth + "%";
			shownFlowInfo += "\n Flows below threshold = " + ptgNotShown + "%";
		}

		if (msValueChanged || msInfo == null) {
			// The measure statistics are truncated to int before display.
			float[][] ms = flowMap.getMeasureMatrix();
			msInfo = "\n Max between-region Measure: "
					+ (int) MathUtil.getMax(ms, true);
			msInfo += "\n Mean between-region Measure: "
					+ (int) MathUtil.getMean(ms, true);
			msInfo += "\n Min between-region Measure: "
					+ (int) MathUtil.getMin(ms, true);
		}
		String infoInTxtAreaFlw = shownFlowInfo + "\n" + msInfo + "\n" + msForm;
		messageTextAreaFlw.setText(infoInTxtAreaFlw);
		messageTextAreaFlw.validate();

		String stat = "\n The data set includes " + unitShapes.length
				+ " units.";
		String help = "This panel allows you to turn on/off unit layer and";
		help += "\n color the shapes based on variables you selected.";
		String infoInTxtAreaUnit = help + "\n" + stat;
		messageTextAreaUnit.setText(infoInTxtAreaUnit);
		messageTextAreaUnit.validate();

		// Reads regNum at this panel's currentLevel, so it must be called after currentLevel is
		// updated.
		stat = "\n The data set includes " + regNum[currentLevel] + " regions.";
		help = "This panel allows you to turn on/off region layer and";
		help += "\n color the shapes based on variables you selected.";
		String infoInTxtAreaReg = help + "\n" + stat;
		messageTextAreaReg.setText(infoInTxtAreaReg);
		messageTextAreaReg.validate();

	}

	/**
	 * set the data via a preparsed format
	 * 
	 * @param reg_result
	 *            : regionalization results
	 * @param regNum
	 *            : region number for each level
	 * @param flows
	 *            : raw flow matrix
	 * @param shps
	 *            : already existing shapes
	 * @param weights
	 *            : unit attributes (area, population, etc.)
	 * @param regMetadata_
	 *            : region metadata (not used here)
	 * @param f
	 *            : the calling frame
	 */
	public void setData(int[][] reg_result, int[] regNum, float[][] flows,
			Shape[] shps, float[][] weights, float[][][] regMetadata_, JFrame f) {

		this.regionalization = reg_result;
		this.regNum = regNum;
		this.flowMatrix = flows;
		this.unitShapes = shps; // unit shape
		this.attrArrays = weights; // attributes(area, population,
									// etc.)
		frame = f;

		// The frame must be a TestNodeMeasuresMapping_MV, or the cast throws ClassCastException.
		callerMV = (TestNodeMeasuresMapping_MV) f;
		int locCnt = flows.length;
		// The branch fixes the index layout used by measureSelection, changeFlowMeasure and
		// updateOrderedIDs; both branches pair net flow with an ExpectationSI_NET expectation and
		// a MeasureSI_FE measure.
		if (!callerMV.hasPop) {
			int meaCnt = 4;
			indx_FLOW = 0;
			indx_RAW = 1;
			indx_NET = 2;
			indx_FE = 3;
			indx_POP = -1;
			expectations = new ExpectationSI[meaCnt];
			expectations[indx_FLOW] = new ExpectationSI_FLOW_Adjusted(); // flow-based
																			// model
			// (structural
			// influence)
			expectations[indx_RAW] = new ExpectationSI_RAW(); // raw flow
			expectations[indx_NET] = new ExpectationSI_NET(); // net flow

			expectations[indx_FE] = new ExpectationSI_FE(); // flow efficiency

			measures = new MeasureSI[meaCnt];
			measures[indx_FLOW] = new MeasureSI_MODULARITY();
			measures[indx_RAW] = new MeasureSI_RAW();
			measures[indx_NET] = new MeasureSI_FE();
			measures[indx_FE] = new MeasureSI_FE();

			measureTypes = new String[meaCnt];
			measureTypes[indx_FLOW] = "Modularity (flow)";
			measureTypes[indx_RAW] = "Original Flow";
			measureTypes[indx_NET] = "Net Flow";
			measureTypes[indx_FE] = "Flow Efficiency";
		} else {
			int meaCnt = 5;
			indx_FLOW = 0;
			indx_POP = 1;
			indx_RAW = 2;
			indx_NET = 3;
			indx_FE = 4;
			expectations = new ExpectationSI[meaCnt];
			expectations[indx_FLOW] = new ExpectationSI_FLOW_Adjusted(); // flow-based
																			// model
			// (structural
			// influence)
			expectations[indx_POP] = new ExpectationSI_POP();// population
																// modularity
			expectations[indx_RAW] = new ExpectationSI_RAW(); // raw flow
			expectations[indx_NET] = new ExpectationSI_NET(); // net flow

			expectations[indx_FE] = new ExpectationSI_FE(); // flow efficiency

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
		// Set before setupUI so the caller knows whether units act as regions before any controls
		// exist.
		callerMV.unitAsRegions = unitRegion;
		// Runs after measureTypes is replaced, so the measure combo lists the right entries.
		setupUI();
		// set up the population array and the expectations
		float[] pop = new float[locCnt];
		// Population values come from the POP row of weights; each expectation gets the same
		// shapes, flows and population.
		for (int i = 0; i < locCnt; i++)
			pop[i] = weights[TestNodeMeasuresMapping_MV.POP][i];
		for (int r = 0; r < expectations.length; r++) {
			expectations[r].setUnitShapes(shps);
			expectations[r].setFlowData(flows, pop);
			// Each measure is bound to the expectation at its own index, so updating the flow map
			// with a pair keeps them consistent.
			measures[r].setData(expectations[r]);

			for (int j = 1; j < reg_result[0].length; j++) {
				// The largest id in column j sizes the per-region tables; ids need not be
				// contiguous, so missing ids leave empty rows.
				int maxID = -999;
				for (int i = 0; i < reg_result.length; i++)
					if (reg_result[i][j] > maxID)
						maxID = reg_result[i][j];
				// in case some original regions have been filtered out
				int[][] region = new int[maxID + 1][reg_result.length];
				int[] cnt = new int[maxID + 1];
				Arrays.fill(cnt, 0);
				for (int i = 0; i < reg_result.length; i++) {
					int regID = reg_result[i][j];
					region[regID][cnt[regID]++] = i;
				}

			}

		}

		unitPopulation = attrArrays[TestNodeMeasuresMapping_MV.POP];
		unitAreas = attrArrays[TestNodeMeasuresMapping_MV.AREA];

		// Both setData branches put flow modularity at index 0, so this starts the map with it.
		ex = expectations[defaultExMsIndex];
		ms = measures[defaultExMsIndex];
		curMeasureName = measureTypes[defaultExMsIndex];

		// reset the current threshold for flowmap
		int[] curRegions = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++)
			curRegions[i] = regionalization[i][regionalization[0].length - 1];
		float[][] measureVs = ms.calculateMeasureMatrixForRegions(curRegions);

		String vString = Double.toString(MathUtil.getMean(measureVs, false));
		flowThresholdTextField.setText(vString);

		// set region combo boxs....
		reg = new String[regionalization[0].length];
		for (int i = 0; i < reg.length; i++) {
			reg[i] = regNum[i] + " regs";
		}

		orderingAndEncoding = getOrderingFromRegions(regionalization);

		// currentLevel must point at the finest level before updateOrderedIDs, which sizes
		// everything from regNum[currentLevel]; index 0 is the flow measure.
		currentLevel = regNum.length - 1;
		updateOrderedIDs(0, false);
		// setup flowMap

		flowMap = new FlowMap(ex, ms);

		// The flow map's layer events reach layerChanged here; this panel's layer-control events
		// go to the flow map and its Map; the Map also sends its own layer-control events here.
		flowMap.addLayerListener(this);
		addLayerControlListener(flowMap);

		// set the unit shape file name
		flowMap.setUnitShapeFileName(callerMV.getShapeFileName());
		addLayerControlListener(flowMap.getMap());
		flowMap.getMap().addLayerControlListener(this);
		flowMap.setAreaPop(callerMV.hasArea, callerMV.hasPop);

		// Both overloads get the same data; names are passed only when the caller has them.
		if (callerMV.shapeNames == null)
			flowMap.setData(unitShapes, unitAreas, unitPopulation, flows,
					regionalization, ex, ms);
		else
			flowMap.setData(unitShapes, unitAreas, unitPopulation,
					callerMV.shapeNames, flows, regionalization, ex, ms);
		// Needs flowMap to exist, because selecting the last level in the new combo fires its
		// handler, which compares against flowMap's level.
		updateRegSelection();
		// Without both area and population, unit fill is unchecked and disabled, and the popup
		// menu items tied to 55550 are turned off for the unit and region layers.
		if (!callerMV.hasArea || !callerMV.hasPop) {
			unitFillCheckBox.setSelected(false);
			unitFillCheckBox.setEnabled(false);
			Layer unitLayerObj = flowMap.getUnitLayer();
			if (unitLayerObj != null)
				getMap().enablePopMenuItems(
						new LayerEvent(unitLayerObj, 55550), false);
			Layer regionLayerObj = flowMap.getRegionLayer();
			if (regionLayerObj != null)
				getMap().enablePopMenuItems(
						new LayerEvent(regionLayerObj, 55550),
						false);
		}

	}

	public void updateOrderedIDs(int measureidx, boolean update) {
		// When there is no population data indx_POP is -1, so only an index of -1 is replaced by
		// the flow measure here.
		int measureIdx = measureidx;
		if (measureidx == indx_POP && (!callerMV.hasPop))
			measureIdx = indx_FLOW;

		// get measureMatrix -- regionMeasure
		int currentRegNum = regNum[currentLevel];
		orderedIDs = new int[currentRegNum];
		regionMeasure = new float[currentRegNum][currentRegNum];
		// the hierarchical cluster ordering
		orderingAndEncoding = getOrderingFromRegions(regionalization);
		regionIDs = new int[unitShapes.length];

		// for table lens
		dataMatrix = new double[currentRegNum][currentRegNum][1];
		cell2Did = new int[currentRegNum * currentRegNum][2];
		int localcount = 0;
		for (int i = 0; i < currentRegNum; i++) {
			for (int j = 0; j < currentRegNum; j++) {
				cell2Did[localcount][0] = i;
				cell2Did[localcount][1] = j;
				localcount++;
			}
		}

		// Each unit's region id at the current level; the measure matrix is computed over these
		// ids and read for ids 0 to currentRegNum - 1.
		for (int i = 0; i < regionIDs.length; i++) {
			regionIDs[i] = regionalization[i][currentLevel];
		}

		regionMeasure = measures[measureIdx]
				.calculateMeasureMatrixForRegions(regionIDs);
		for (int i = 0; i < currentRegNum; i++)
			for (int j = 0; j < currentRegNum; j++)
				dataMatrix[i][j][0] = regionMeasure[i][j];

		// A single region needs no ordering, so one variable named "0" fills both groupings and
		// the method returns before the measure-matrix update below.
		if (currentRegNum == 1) {
			orderedIDs[0] = 0;
			rowValuesAsVariables = new Variable[1];
			rowValuesAsVariables[0] = new Variable("0", orderedIDs[0]);
			grouppedRowVars = new GroupedVariables(rowValuesAsVariables);
			colValuesAsVariables = new Variable[1];
			colValuesAsVariables[0] = new Variable("0", orderedIDs[0]);
			grouppedColVars = new GroupedVariables(colValuesAsVariables);
			return;
		}

		// cluster
		float[][] matrixData = new float[currentRegNum][currentRegNum];
		tempA = new float[currentRegNum];
		tempB = new float[currentRegNum];
		// USING ROW VECTOR
		for (int i = 0; i < currentRegNum; i++) {
			// Distance between regions i and j is the distance between their rows plus that
			// between their columns. For [[0,3],[4,0]] with plain Euclidean distance, rows give 5
			// and columns [0,4] and [3,0] give 5, so 10.
			for (int j = i; j < currentRegNum; j++) {

				// tempA and tempB now alias rows of regionMeasure rather than copy them.
				tempA = regionMeasure[i];
				tempB = regionMeasure[j];
				matrixData[i][j] = MathUtil.getEuclideanDistance(tempA, tempB);

				// A NaN distance only prints a marker; the value stays in the matrix.
				if (Float.isNaN(matrixData[i][j]))
					System.out.println("wrong");
				matrixData[j][i] = matrixData[i][j];

			}
		} // for i
		// USING COLUMN VECTOR
		tempA = new float[currentRegNum];
		tempB = new float[currentRegNum];
		for (int j = 0; j < currentRegNum; j++) {
			for (int k2 = j; k2 < currentRegNum; k2++) {
				// manually extract the columns
				for (int i = 0; i < currentRegNum; i++) {
					tempA[i] = regionMeasure[i][j];
					tempB[i] = regionMeasure[i][k2];
				}
				matrixData[j][k2] += MathUtil.getEuclideanDistance(tempA, tempB);
				// keep symmetric
				matrixData[k2][j] = matrixData[j][k2];
			}
		} // for j, column vector

		// optimal leaf ordering
		optlo = new OptimalLeafOrdering();
		// The int encoding of the current level is widened to double, as setData of
		// OptimalLeafOrdering expects.
		double[] encoding = new double[currentRegNum];
		for (int i = 0; i < encoding.length; i++)
			encoding[i] = orderingAndEncoding[currentLevel][1][i];
		optlo.setData(orderingAndEncoding[currentLevel][0], encoding,
				null, matrixData,
				"ALO"); // name

		orderedIDs = optlo.getOrderingResult();
		// The high level comes from the caller's level combo only when that level is coarser than
		// the current one; otherwise level 0 is used.
		int highlevel = 0;
		if (callerMV.measureMatrix.levelOptions != null
				&& callerMV.measureMatrix.levelOptions.getSelectedIndex() < currentLevel)
			highlevel = callerMV.measureMatrix.levelOptions.getSelectedIndex();
		{
			// Regrouping within high-level clusters happens only when the spatial constraint is
			// off.
			if (!withSpatialConstraint)
				reordering(highlevel);
		}

		// configure grouped variables, at the current high level
		configureGroupedVariables(highlevel, currentLevel);
		// A full update sends the selectable cells, measure name and data matrix; a partial one
		// only replaces the row and column groupings.
		if (!update) {

			selectedVarNames = new String[] { measureTypes[measureIdx] };
			callerMV.measureMatrix.setSelectableCells(cell2Did, 0);
			callerMV.measureMatrix.setData(grouppedRowVars, grouppedColVars,
					selectedVarNames, dataMatrix, false, true, currentLevel);
		} else
			callerMV.measureMatrix.updateData(grouppedRowVars, grouppedColVars);

	}

	/*
	 * Re-order the regions within each high level cluster
	 */
	public void reordering(int highLevel) {
		// Maps each current-level region to its high-level parent, walks orderedIDs group by
		// group, and reorders each group of more than two regions on its own.
		int highLevelRegNum = regNum[highLevel];
		// get the start and end point for one cluster (from orderedIDs)
		int[] currentToHighLevel = new int[regNum[currentLevel]];
		for (int i = 0; i < regionalization.length; i++) {
			// region IDs are not necessarily a series of 1,2,3, etc.
			currentToHighLevel[regionalization[i][currentLevel]] = regionalization[i][highLevel];
		}
		int[] orderedCurToHighLevel = new int[regNum[currentLevel]];
		for (int i = 0; i < regNum[currentLevel]; i++) {
			orderedCurToHighLevel[i] = currentToHighLevel[orderedIDs[i]];
		}
		int[] groupSizes = new int[highLevelRegNum];
		Arrays.fill(groupSizes, 0);
		for (int i = 0; i < regNum[currentLevel]; i++) {
			groupSizes[orderedCurToHighLevel[i]]++;
		}
		// re-ordering the current low (closest) level for the current level
		int startIdx = 0;
		int newOrderedIDs[] = new int[orderedIDs.length];
		for (int r = 0; r < highLevelRegNum; r++) {
			// The group size is taken from the parent of the region at startIdx, so the walk
			// assumes each group's members sit next to each other in orderedIDs.
			int tempSize = groupSizes[orderedCurToHighLevel[startIdx]];

			// leave as it is (if the size is less or equal to 2)
			if (tempSize <= 2) {
				for (int i = 0; i < tempSize; i++) {
					newOrderedIDs[i + startIdx] = orderedIDs[i + startIdx];
				}
				startIdx += tempSize;
				continue;
			}
			// re-order such group (when the size is larger than 2)
			float[][] matrixData = new float[tempSize][tempSize];
			tempA = new float[tempSize];
			tempB = new float[tempSize];
			// Row distances use full rows of regionMeasure, covering every region, not only the
			// group's members.
			for (int i = 0; i < tempSize; i++)
				for (int j = i; j < tempSize; j++) {
					// using row vector
					tempA = regionMeasure[orderedIDs[i + startIdx]];
					tempB = regionMeasure[orderedIDs[j + startIdx]];
					matrixData[i][j] = MathUtil.getEuclideanDistance(tempA,
							tempB);
					matrixData[j][i] = matrixData[i][j];
				}

			// using column vector
			tempA = new float[tempSize];
			tempB = new float[tempSize];
			for (int j = 0; j < tempSize; j++) {
				for (int k = j; k < tempSize; k++) {
					// manually extract the columns
					for (int i = 0; i < tempSize; i++) {
						// Column vectors here are cut down to the group: entry i is the measure
						// from member i to member j or k.
						tempA[i] = regionMeasure[orderedIDs[i + startIdx]][orderedIDs[j
								+ startIdx]];
						tempB[i] = regionMeasure[orderedIDs[i + startIdx]][orderedIDs[k
								+ startIdx]];
					}
					matrixData[j][k] += MathUtil.getEuclideanDistance(tempA,
							tempB);
					// keep symmetric
					matrixData[k][j] = matrixData[j][k];
				}
			}

			alo = new LinearOrderingAverageLink();
			// Average linkage supplies the starting order and encoding that optimal leaf ordering
			// then refines.
			alo.setDistanceMatrix(matrixData, null);

			optlo = new OptimalLeafOrdering();
			optlo.setData(alo.getOrderingResult(),
					alo.getEncodingResult(), null, matrixData, "CLO"); // name

			// get the ordering; reverse it if the last element lies in the
			// first half
			int[] tempOrderedIds = optlo.getOrderingResult();
			// If local index tempSize - 1 lands in the first half it is moved to the back: with 4
			// members, [3,0,1,2] has 3 at position 0 and becomes [2,1,0,3].
			for (int i = 0; i < tempSize; i++)
				if (tempOrderedIds[i] == tempSize - 1 && i < tempSize / 2) {
					int left = 0, right = tempSize - 1;
					while (left < right) {
						int temp = tempOrderedIds[left];
						tempOrderedIds[left] = tempOrderedIds[right];
						tempOrderedIds[right] = temp;
						left++;
						right--;
					}
					break;
				}

			// Local indices are mapped back to region ids through the group's slice of the old
			// orderedIDs.
			for (int i = 0; i < tempSize; i++) {
				newOrderedIDs[i + startIdx] = orderedIDs[tempOrderedIds[i]
						+ startIdx];
			}
			startIdx += tempSize;
		}// for each region
		orderedIDs = newOrderedIDs;

	}

	private int[][][] getOrderingFromRegions(int[][] regResult) {
		// Region ids need not be contiguous, so each level's arrays are sized by its largest id
		// plus one.
		int levels = regResult[0].length;
		int[] maxID = new int[levels];
		Arrays.fill(maxID, -999);
		for (int r = 0; r < levels; r++)
			for (int i = 0; i < regResult.length; i++)
				if (regResult[i][r] > maxID[r])
					maxID[r] = regResult[i][r];
		int[][][] orderingAndEncoding = new int[levels][][];

		for (int r = 0; r < levels; r++)
			orderingAndEncoding[r] = new int[2][maxID[r] + 1];

		int n = regResult.length;
		String[] strCodes = new String[n];
		// Each unit gets a code listing its ids at every level separated by spaces, e.g. "0 3 7"
		// for three levels; sorting the codes puts units with equal prefixes together.
		for (int i = 0; i < n; i++) {
			strCodes[i] = Integer.toString(regResult[i][0]);
			for (int j = 1; j < levels; j++)
				strCodes[i] += " " + Integer.toString(regResult[i][j]);
		}// for i
		SortableStringWithID[] stringCodeWithIDs = new SortableStringWithID[strCodes.length];

		for (int i = 0; i < stringCodeWithIDs.length; i++) {
			stringCodeWithIDs[i] = new SortableStringWithID(strCodes[i], i);
		}

		Arrays.sort(stringCodeWithIDs);

		int[][] orderedReg = new int[n][levels];

		for (int i = 0; i < n; i++) {
			String strCode = (String) stringCodeWithIDs[i].getVal();
			// The sorted codes are split back into ints, giving one row of level ids per sorted
			// unit.
			String[] temp = strCode.split("\\s");
			for (int j = 0; j < levels; j++) {
				orderedReg[i][j] = Integer.parseInt(temp[j]);
			}// j
		}// i

		for (int r = 0; r < levels; r++) {

			int regionCnt = 0;
			// Ids are listed each time the value in column r changes down the sorted rows; setID2
			// records each row's position in that list.
			orderingAndEncoding[r][0][0] = orderedReg[0][r];
			regionCnt++;

			int currentID = orderedReg[0][r];
			for (int i = 1; i < n; i++) {
				if (orderedReg[i][r] != currentID) {
					currentID = orderedReg[i][r];
					orderingAndEncoding[r][0][regionCnt] = currentID;
					regionCnt++;

				}// if
				stringCodeWithIDs[i].setID2(regionCnt - 1);
			} // for i

			int length = maxID[r];

			// At every break in a column from 0 to r, the position of the level-r region gets
			// a decreasing gap. The first gap is maxID[r], the next one less, and each position is
			// set only once.
			for (int j = 0; j <= r; j++) {
				currentID = orderedReg[0][j];
				for (int i = 1; i < n; i++)
					if (orderedReg[i][j] != currentID) {
						currentID = orderedReg[i][j];

						if (orderingAndEncoding[r][1][stringCodeWithIDs[i]
								.getID2()] == 0) {
							orderingAndEncoding[r][1][stringCodeWithIDs[i]
									.getID2()] = length;
							length--;
						}
					}// if
			}// for j

			// Running sum turns gaps into positions. With sorted codes "0 0","0 1","1 2","1 3" and
			// maxID 3 at level 1, column 0 gives position 2 gap 3; column 1 gives positions 1 and
			// 3 gaps 2 and 1; [0,2,3,1] becomes [0,2,5,6].
			for (int i = 1; i < orderingAndEncoding[r][1].length; i++)
				orderingAndEncoding[r][1][i] += orderingAndEncoding[r][1][i - 1];

		}// for r --level cycle

		return orderingAndEncoding;
	}

	public void configureGroupedVariables(int highLevel, int currentLevel) {
		String[] highLevelRegionNames;
		String[][] regionVarNames;
		int highLevelRegNum = regNum[highLevel];
		// Up to 50 high-level regions each form a named group of their current-level members;
		// above that everything goes into one group named "reg0".
		if (highLevelRegNum <= 50) {
			int[] currentToHighLevel = new int[regNum[currentLevel]];
			for (int i = 0; i < regionalization.length; i++) {
				// region IDs are not necessarily a series of 1,2,3, etc.
				currentToHighLevel[regionalization[i][currentLevel]] = regionalization[i][highLevel];
			}
			int[] orderedCurToHighLevel = new int[regNum[currentLevel]];
			for (int i = 0; i < regNum[currentLevel]; i++) {
				orderedCurToHighLevel[i] = currentToHighLevel[orderedIDs[i]];
			}
			int[] groupSizes = new int[highLevelRegNum];
			Arrays.fill(groupSizes, 0);
			for (int i = 0; i < regNum[currentLevel]; i++) {
				groupSizes[orderedCurToHighLevel[i]]++;
			}

			highLevelRegionNames = new String[highLevelRegNum];
			regionVarNames = new String[highLevelRegNum][];
			int startIdx = 0;
			for (int i = 0; i < highLevelRegNum; i++) {
				// Group size and name come from the parent of the region at startIdx, so members
				// of one parent must be contiguous in orderedIDs.
				int tempSize = groupSizes[orderedCurToHighLevel[startIdx]];
				highLevelRegionNames[i] = "reg"
						+ orderedCurToHighLevel[startIdx];
				regionVarNames[i] = new String[tempSize];
				for (int j = 0; j < tempSize; j++) {
					regionVarNames[i][j] = orderedIDs[j + startIdx] + "";
				}
				startIdx += tempSize;

			}
		} else // ordering at the current levels
		{
			highLevelRegNum = 1;
			highLevelRegionNames = new String[highLevelRegNum];
			regionVarNames = new String[highLevelRegNum][];
			highLevelRegionNames[0] = "reg0";
			regionVarNames[0] = new String[regNum[currentLevel]];
			for (int j = 0; j < regNum[currentLevel]; j++) {
				regionVarNames[0][j] = orderedIDs[j] + "";
			}
		}

		// Linear ordering for the region ordering
		rowValuesAsVariables = new Variable[regNum[currentLevel]];
		// Rows and columns use the same labels, the region ids in ordered sequence, so the matrix
		// view is symmetric in ordering.
		for (int i = 0; i < rowValuesAsVariables.length; i++) {
			rowValuesAsVariables[i] = new Variable(orderedIDs[i] + "",
					orderedIDs[i]);
		}
		grouppedRowVars = new GroupedVariables(rowValuesAsVariables, "test",
				highLevelRegionNames, regionVarNames, null);

		colValuesAsVariables = new Variable[regNum[currentLevel]];
		for (int i = 0; i < colValuesAsVariables.length; i++) {
			colValuesAsVariables[i] = new Variable(orderedIDs[i] + "",
					orderedIDs[i]);
		}
		grouppedColVars = new GroupedVariables(colValuesAsVariables, "test",
				highLevelRegionNames, regionVarNames, null);

	}

	private void updateRegSelection() {

		// The old combo is dropped and a new one built from reg, so labels match the current
		// regionalization.
		regionButtonPanel.remove(regionSelection);
		regionSelection = new JComboBox(reg);
		regionSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {


				int regIdx = regionSelection.getSelectedIndex();
				int oldLevel = flowMap.getCurrentLevel();
				// Work is done only when the picked level differs from the flow map's; the new
				// ordering is computed before the flow map moves to that level.
				if (oldLevel != regIdx) {
					currentLevel = regIdx;
					updateOrderedIDs(curMeasureIdx, false);
					flowMap.setLevel(regIdx);
					// Multivariate tables exist only after processMVData, so the swap and matrix
					// event are skipped when the caller has no such data.
					if (!callerMV.noFlwMVdata) {
						mvAggre_CUR = mvAggreFull[regIdx];
						fireMVDataChangeEvent(new MatrixEvent(this));
					}
					updateInfo(false, true, true);
				}
			}
		});
		// Selecting the last entry after the listener is attached fires it once, which brings the
		// flow map to the finest level if it is elsewhere.
		regionSelection.setSelectedIndex(reg.length - 1);
		// When units act as regions the level cannot be changed.
		regionSelection.setEnabled(!unitRegion);

		regionButtonPanel.add(regionSelection);

	}

	private void changeDensity(int sel_colId) {
		selAttrId = sel_colId;
	}

	public void setDefaultMVDataPaths(String[] fNames) {
		defaultMVfnames = fNames;
	}

	public boolean automaticMVDataload(int[] regNum) {
		boolean success = false;
		// The regNum argument is handed on; inside processMVData this parameter, not the field,
		// sizes the hierarchical aggregation.
		success = processMVData(defaultMVfnames, regNum);

		if (defaultMVfnames.length != 0 && success)
			return true;
		return false;
	}

	int[] vCommulativeCntInMVfiles = null;

	/**
	 * Aggregates the multivariate flow files for every region level.
	 */
	private boolean processMVData(String[] fNames, int[] regNum) {
		// Each file is aggregated to the finest level for the origin-destination pairs the flow
		// map currently shows, the variables are joined in file order, and each coarser level is
		// derived from that table.
		ProcessMultivariateFlow dataPro = new ProcessMultivariateFlow();
		SystemOutput.println("Aggregating multivariate data...");
		int lastRegSet = regionalization[0].length;

		mvAggreFull = new float[lastRegSet][][];
		int[] regID = new int[regionalization.length];

		for (int i = 0; i < regionalization.length; i++)
			regID[i] = regionalization[i][lastRegSet - 1];

		int fCnt = fNames.length;
		int varCnt = 0;
		int flowCnt = 0;
		int[] varCntInFile = new int[fCnt];
		int varCntSum = 0;
		float[][][] mvAggr_f = new float[fCnt][][];

		String[][] varNamesInFiles = new String[fCnt][];
		// read all of the files once

		// filter variables to orgDestPair
		int[][] orgDestPair = getOrgDestPair();
		vCommulativeCntInMVfiles = new int[fCnt];
		for (int file = 0; file < fCnt; file++) {
			ReadCSVFile mvCSV = new ReadCSVFile(fNames[file], true);
			// variable cnt for each file
			if (mvCSV.colCount < 3) {
				SystemOutput
						.error("The MV file"
								+ fNames[file]
								+ " does not contain the minimum of attributes: "
								+ "the origin Id, the destination Id and the flow volulme");
				return false;
			} else {
				int minRegID = MathUtil.getMin(regID);
				File mvFile = new File(fNames[file]);
				SystemOutput.print("minRegionID=" + minRegID + "  Region set# = "
						+ lastRegSet + "  Variables: " + mvFile.getName());
				// regID stores the region mapping for each original unit
				mvAggr_f[file] = dataPro.aggregateMVData(regID, mvCSV,
						orgDestPair, callerMV.getUnitShapeIDHash(), true, null);
				// The first two numeric columns are the origin and destination ids, so a file with
				// numeric columns from, to, a, b contributes 2 variables.
				varNamesInFiles[file] = mvCSV.colNameNumeric; // record file
																// content and
																// variable
																// names
				varCntInFile[file] = mvCSV.colNameNumeric.length - 2;
				varCntSum += varCntInFile[file];
				// Holds the running total of variables after each file: files with 3 and 2
				// variables give [3, 5].
				vCommulativeCntInMVfiles[file] += varCntSum;
			}
		}
		// All files are assumed to give the same number of aggregated flows in the same row order
		// as the first file.
		flowCnt = mvAggr_f[0].length;

		varNames = new String[varCntSum];
		String[] varNames_wIDs = new String[varCntSum + 2];
		varNames_wIDs[0] = "fromID";
		varNames_wIDs[1] = "toID";
		int varN = 0;

		for (int k = 0; k < fCnt; k++) {
			// Names skip the two id columns of each file; varNames_wIDs keeps "fromID" and "toID"
			// in front.
			System.arraycopy(varNamesInFiles[k], 2, varNames, varN,
					varCntInFile[k]);
			System.arraycopy(varNamesInFiles[k], 2, varNames_wIDs, 2 + varN,
					varCntInFile[k]);
			varN += varCntInFile[k];
		}

		// Finest-level table with the id columns kept, used as input for the coarser-level
		// aggregation.
		float[][] mvAggr_MAX_all_wIDs = new float[flowCnt][varCntSum + 2];

		mvAggreFull[lastRegSet - 1] = new float[flowCnt][varCntSum];

		for (int i = 0; i < flowCnt; i++) {
			// Origin and destination ids are copied from the first file only.
			mvAggr_MAX_all_wIDs[i][0] = mvAggr_f[0][i][0];
			mvAggr_MAX_all_wIDs[i][1] = mvAggr_f[0][i][1];
		}

		for (int i = 0; i < flowCnt; i++) {
			int v = 2;
			for (int k = 0; k < fCnt; k++) {
				for (int j = 2; j < varCntInFile[k] + 2; j++) {
					mvAggreFull[lastRegSet - 1][i][v - 2] = mvAggr_f[k][i][j];
					mvAggr_MAX_all_wIDs[i][v] = mvAggr_f[k][i][j];
					v++;
				}
			}
		}// copy mvAggre_f array to mvAggre array
		mvAggre_CUR = mvAggreFull[lastRegSet - 1];

		flowMap.setLevel(lastRegSet);

		// Hierarchical levels are aggregated from the next finer level's table; otherwise each
		// level is aggregated from the finest-level table.
		if (RegUtil.isHierarchy(regionalization)) {
			System.out.println("The regions are hierarchical");
			float[][] temp = mvAggr_MAX_all_wIDs;
			for (int r = lastRegSet - 2; r >= 0; r--) {
				// One representative unit row per level r+1 region gives the map from a level r+1
				// id to its level r id; the loop stops once every slot is filled.
				int[][] newregresult = new int[regNum[r + 1]][];
				int[] regID_t = new int[regNum[r + 1]];
				int count = 0;
				for (int i = 0; i < regionalization.length; i++) {
					if (newregresult[regionalization[i][r + 1]] == null) {
						newregresult[regionalization[i][r + 1]] = regionalization[i];
						count++;
						if (count == newregresult.length)
							break;
					}
				}

				for (int i = 0; i < newregresult.length; i++) {
					regID_t[i] = newregresult[i][r];
				}
				// At coarser levels the pairs come from the measure matrix, not from the flow map.
				orgDestPair = getOrgDestPair(r);
				temp = dataPro.aggregateMVData(regID_t, temp, orgDestPair,
						true, null);
				mvAggreFull[r] = new float[temp.length][temp[0].length];
				for (int x = 0; x < temp.length; x++)
					for (int y = 0; y < temp[0].length - 2; y++) {
						mvAggreFull[r][x][y] = temp[x][y + 2];
					}
			}
		} else {
			System.out.println("The regions are not hierarchical");
			for (int r = 0; r < lastRegSet - 1; r++) {
				for (int i = 0; i < regionalization.length; i++)
					regID[i] = regionalization[i][r];
				orgDestPair = getOrgDestPair(r);

				float[][] temp = dataPro.aggregateMVData(regID,
						mvAggr_MAX_all_wIDs, orgDestPair, true, null);
				mvAggreFull[r] = new float[temp.length][];
				for (int x = 0; x < temp.length; x++) {
					mvAggreFull[r][x] = new float[temp[x].length];
					for (int y = 0; y < temp[x].length - 2; y++) {
						mvAggreFull[r][x][y] = temp[x][y + 2];
					}
				}
			}
		}

		// update the shown attributes for unit and region panel
		// 1. at unit layer

		mvUnitAttrList.setListData(varNames);
		unitControlMsgPane.validate();
		unitControlMsgPane.repaint();

		// 2. at region layer
		mvRegAttrList.setListData(varNames);
		regControlMsgPane.validate();
		regControlMsgPane.repaint();

		return true;
	}

	public int[] getCommuVCntInMVfiles() {
		return vCommulativeCntInMVfiles;
	}

	/** retrieve the orgDestPair list at the given region level */
	private int[][] getOrgDestPair(int regLevelIndex) {
		// Uses the ms field set in setData and returns every ordered pair of distinct regions
		// whose measure is not NaN.
		int[] currentRegionIDs = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++)
			currentRegionIDs[i] = regionalization[i][regLevelIndex];
		float[][] regionFlowsMeasure = ms
				.calculateMeasureMatrixForRegions(currentRegionIDs);
		// Pairs span ids 0 to max id; with ids 0..2 and only measure[0][2] NaN, 9 candidates minus
		// 3 diagonal minus 1 give 5 pairs.
		int m = MathUtil.getMax(currentRegionIDs) + 1;
		int totalPossibleFlwCnt = m * m;

		int[][] temporgDestPair = new int[totalPossibleFlwCnt][2];
		for (int i = 0; i < totalPossibleFlwCnt; i++) {
			temporgDestPair[i][0] = -1;
			temporgDestPair[i][1] = -1;
		}

		// collect all pairs of distinct regions with a valid measure
		int countFlows = 0;
		for (int i = 0; i < m; i++)
			for (int j = 0; j < m; j++) {
				if (i != j && !Float.isNaN(regionFlowsMeasure[i][j])) {
					temporgDestPair[countFlows][0] = i;
					temporgDestPair[countFlows][1] = j;
					countFlows++;

				} // if
			}

		// The oversized buffer is trimmed to the pairs found.
		int[][] orgDestPair = new int[countFlows][2];
		for (int i = 0; i < countFlows; i++) {
			orgDestPair[i][0] = temporgDestPair[i][0];
			orgDestPair[i][1] = temporgDestPair[i][1];
		}

		return orgDestPair;
	}

	// **********LISTENERS**************
	Vector selectionListeners;

	/**
	 * Copy-on-write: a new Vector replaces the old one, so a firing loop keeps its own snapshot; a
	 * listener already present is not added twice.
	 */
	public synchronized void addSelectionListener(SelectionListener l) {
		Vector v = selectionListeners == null ? new Vector(2)
				: (Vector) selectionListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			selectionListeners = v;
		}
	}

	public synchronized void removeSelectionListener(SelectionListener l) {
		if (selectionListeners == null || !selectionListeners.contains(l))
			return;
		Vector v = (Vector) selectionListeners.clone();
		v.removeElement(l);
		selectionListeners = v;
	}

	protected void fireSelectionChanged(SelectionEvent e) {
		if (selectionListeners == null)
			return;
		// Iterates the snapshot referenced at entry, so listeners added or removed during delivery
		// affect only later events.
		Vector listeners = selectionListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			SelectionListener l = (SelectionListener) listeners.elementAt(i);
			l.selectionChanged(e);
		}
	}

	// ------------------------------
	public FlowMap getFlowMap() {
		return flowMap;
	}

	// ------------------------------
	public Map getMap() {
		return flowMap.getMap();
	}

	// ------------------------------
	public SymbolLayer getFlowLayer() {
		return flowMap.getFlowLayer();
	}

	public SymbolLayer getNodeLayer() {
		return flowMap.getNodeLayer();
	}

	public Layer getUnitLayer() {
		return flowMap.getUnitLayer();
	}

	public Layer getRegionLayer() {
		return flowMap.getRegionLayer();
	}

	// ------------------------------
	public int[][] getCurRegResults() {
		return regionalization;
	}

	// ------------------------------
	public int getCurRegionCount() {
		// Uses the flow map's level, which can differ from currentLevel while a level change is in
		// progress.
		return regNum[flowMap.getCurrentLevel()];
	}

	// ------------------------------
	public int[][] getOrgDestPair() {
		return flowMap.getOrgDestPairs();
	}

	// ------------------------------
	public float[][] getMVAggreFlowData() {
		// Null until multivariate data has been processed.
		return mvAggre_CUR;
	}

	// ------------------------------
	public int getCurrentLevel() {
		return currentLevel;
	}

	// ------------------------------
	public String[] getVarNames() {
		return varNames;
	}

	public JPanel getFlwControlMsgPane() {
		return flwControlMsgPane;
	}

	public JPanel getUnitControlMsgPane() {
		return unitControlMsgPane;
	}

	public JPanel getRegControlMsgPane() {
		return regControlMsgPane;
	}

	/**
	 * Marked transient, so these listener lists are not serialized with the panel.
	 */
	private transient Vector changeListeners;
	private transient Vector dataListeners;
	private transient Vector matrixListeners;
	private transient Vector layerControlListeners;

	// ********Event Firing Mechanism*********
	public synchronized void addChangeListener(ChangeListener l) {
		// Same copy-on-write registration as the selection listeners.
		Vector v = changeListeners == null ? new Vector(2)
				: (Vector) changeListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			changeListeners = v;
		}
	}

	private void fireStateChanged(ChangeEvent e) {
		if (changeListeners == null)
			return;
		Vector listeners = changeListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			ChangeListener l = (ChangeListener) listeners.elementAt(i);
			l.stateChanged(e);
		}
	}

	public synchronized void addDataListener(DataListener dataListener) {
		Vector v = dataListeners == null ? new Vector(2)
				: (Vector) dataListeners.clone();
		if (!v.contains(dataListener)) {
			v.addElement(dataListener);
			dataListeners = v;
		}

	}

	private void fireMeasureChanged(DataEvent e) {
		if (dataListeners == null)
			return;
		Vector listeners = dataListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			DataListener l = (DataListener) listeners.elementAt(i);
			l.DataChangedEvent(e);
		}
	}

	public synchronized void addMatrixListener(MatrixListener l) {
		Vector v = matrixListeners == null ? new Vector(2)
				: (Vector) matrixListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			matrixListeners = v;
		}
	}

	/**
	 * Called when the filter threshold, shared-layer mode or level changes, so matrix listeners
	 * can reread getMVAggreFlowData.
	 */
	private void fireMVDataChangeEvent(MatrixEvent e) {
		if (matrixListeners == null)
			return;
		Vector listeners = matrixListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			MatrixListener l = (MatrixListener) listeners.elementAt(i);
			l.matrixDataChanged(e);
		}
	}

	public synchronized void addLayerControlListener(LayerListener l) {
		Vector v = layerControlListeners == null ? new Vector(2)
				: (Vector) layerControlListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			layerControlListeners = v;
		}
	}

	public synchronized void removeLayerControlListener(LayerListener l) {
		if (layerControlListeners == null || !layerControlListeners.contains(l))
			return;
		Vector v = (Vector) layerControlListeners.clone();
		v.removeElement(l);
		layerControlListeners = v;
	}

	protected void fireLayerChanged(LayerEvent e) {
		if (layerControlListeners == null)
			return;
		Vector listeners = layerControlListeners;
		int count = listeners.size();
		for (int i = 0; i < count; i++) {
			LayerListener l = (LayerListener) listeners.elementAt(i);
			l.layerChanged(e);
		}
	}

	// **********Layer Listeners**************
	@Override
	public void layerChanged(LayerEvent e) {

		// The event's layer id is matched against the flow map's current layer ids; an event can
		// match more than one branch only if ids coincide.
		int layer = e.getLayer().getId();
		int t = e.getType();
		int unitLayer = flowMap.getUnitLayerId();
		int regionLayer = flowMap.getRegionLayerId();
		int nodeLayer = flowMap.getNodeLayerId();
		int flowLayer = flowMap.getFlowLayerId();

		// Type 5555 on the unit or region layer makes the caller refresh its links to that layer.
		if (layer == unitLayer && t == 5555) {
			callerMV.refreshConnectionUnitlayer();
		}
		if (layer == regionLayer && t == 5555) {
			callerMV.refreshConnectionReglayer();
		}
		// Mirrors fill and boundary codes into the checkboxes; setSelected does not fire
		// ActionEvent, so this does not send a layer event back.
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
		// For nodes and flows both 55550 and 66660 check the box; 66661 does not change it.
		if (layer == nodeLayer) {
			switch (t) {
			case 55550: // fill is used as show for nodes and flows
				nodesCheckBox.setSelected(true);
				break;
			case 55551:
				nodesCheckBox.setSelected(false);
				break;
			case 66660:
				nodesCheckBox.setSelected(true);
				break;
			default:
				break;
			}
		}
		if (layer == flowLayer) {
			switch (t) {
			case 55550: // fill is used as show for nodes and flows
				flowsCheckBox.setSelected(true);
				break;
			case 55551:
				flowsCheckBox.setSelected(false);
				break;
			case 66660:
				flowsCheckBox.setSelected(true);
				break;
			}
		}
	}

}
