/*
 * Builds the control panels for a flow map that draws flows between spatial units and between
 * regions at several regionalization levels, and keeps a FlowMap, its layers and the hosting
 * TestInteractionAnalysis_SOMGraph frame in step. setData must run first: it stores the
 * regionalization, flows and shapes, builds the measure set, calls setupUI, creates the FlowMap
 * and builds the transparency dialog, and most other methods read fields it sets. Widget listeners
 * turn check boxes, combo boxes and text input into FlowMap calls, then broadcast layer, matrix,
 * change and data events to registered listeners. layerChanged listens back, so the check boxes
 * follow layer state changed elsewhere. processMVData aggregates multivariate flow files for every
 * level, and updateOrderedIDs orders regions for the caller's measure matrix.
 */
package edu.ui.somgraph;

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
import edu.sc.geography.mvflowmapping.TestInteractionAnalysis_MV;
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
import edu.sc.geography.util.SortableIntegerWithID;
import edu.sc.geography.util.SortableStringWithID;
import edu.sc.geography.util.SystemOutput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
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
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements LayerListener so it can register on the FlowMap and on its Map and receive the layer
 * events they fire. Those events arrive in layerChanged.
 */
public class RegionExplorer_MV_SOMGraph extends JPanel implements
		LayerListener {
	private static final long serialVersionUID = 7625554330461671626L;
	private DefaultListModel valueListModel = new DefaultListModel();
	/**
	 * Filled by updateInfo with the shown-flow percentages, the measure statistics and the formula
	 * of the current measure, in that order.
	 */
	private JTextArea messageTextAreaFlw = new JTextArea();// create an
															// area to put
															// info
	private JTextArea messageTextAreaUnit = new JTextArea();// create an
															// area to put
															// info
	private JTextArea messageTextAreaReg = new JTextArea();// create an
															// area to put
															// info
	private JScrollPane messagePaneFlw = new JScrollPane(messageTextAreaFlw);
	/**
	 * Scroll panes sized in setupUI and placed at the bottom of each of the three control panes
	 * returned by the getters.
	 */
	private JScrollPane messagePaneUnit = new JScrollPane(messageTextAreaUnit);
	private JScrollPane messagePaneReg = new JScrollPane(messageTextAreaReg);

	/**
	 * Holds the Region# label and the level combo box. updateRegSelection removes the combo box
	 * and adds a new one, so the label keeps its place at the front.
	 */
	private JPanel regionButtonPanel = new JPanel(new GridLayout(1, 2));
	private JPanel p = new JPanel(new GridLayout(1, 2));
	private JPanel flowP = new JPanel(new GridLayout(1, 2));
	/**
	 * Two-by-two grid filled row by row in setupUI: threshold panel, measure combo, region panel,
	 * line type combo.
	 */
	private JPanel flowControlPane = new JPanel(new GridLayout(2, 2));
	private JPanel unitControlPane = new JPanel(new GridLayout(1, 3));
	private JPanel regControlPane = new JPanel(new GridLayout(1, 2));
	/**
	 * Border-layout containers that the host frame obtains through getFlwControlMsgPane,
	 * getUnitControlMsgPane and getRegControlMsgPane.
	 */
	private JPanel flwControlMsgPane = new JPanel(new BorderLayout());
	private JPanel unitControlMsgPane = new JPanel(new BorderLayout());
	private JPanel regControlMsgPane = new JPanel(new BorderLayout());

	/**
	 * Index positions match INFLOW through GROSSDEGREE. The selected indices of unitGraphList and
	 * regGraphList are passed straight to callerMV as measure ids, so these names and the
	 * constants must stay aligned. INCV through OUTGINI (7 to 10) have no entry here and cannot be
	 * picked from those lists.
	 */
	public String[] graphAttrbuteNames = new String[] { "In-flow", "Out-flow",
			"Gross-flow", "Net-flow", "In-degree", "Out-degree ", "Gross-degree " };
	public static int INFLOW = 0;
	public static int OUTFLOW = 1;
	public static int GROSSFLOW = 2;
	public static int NETFLOW = 3;
	public static int INDEGREE = 4;
	public static int OUTDEGREE = 5;
	public static int GROSSDEGREE = 6;
	public static int INCV = 7;
	public static int OUTCV = 8;
	public static int INGINI = 9;
	public static int OUTGINI = 10;

	/**
	 * Only two entries, so the line type combo offers only the directed styles. Its selected
	 * index, 0 or 1, is what flowMap.setLineType receives.
	 */
	public static String[] lineTypes = new String[] {
			"Line: Directed Straight ", "Line: Directed Curved " };
	public static int DIRECTIONALSTRAIGHT = 0;
	public static int DIRECTIONALCURVED = 1;
	public static int UNDIRECTIONALSTRAIGHT = 2;
	public static int UNDIRECTIONALCURVED = 3;

	/**
	 * style and styleInLayer are parallel arrays: entry i pairs a style constant with the
	 * SymbolLine shape it uses. Both undirected styles reuse the straight and curved shapes of the
	 * directed ones.
	 */
	public static int[] style = new int[] { DIRECTIONALSTRAIGHT,
			DIRECTIONALCURVED, UNDIRECTIONALSTRAIGHT, UNDIRECTIONALCURVED };

	public static int[] styleInLayer = new int[] { SymbolLine.STRAIGHT,
			SymbolLine.CURVED, SymbolLine.STRAIGHT, SymbolLine.CURVED };

	private JComboBox lineTypeSelection = new JComboBox(lineTypes);

	/**
	 * One label per regionalization level, such as "12 regs", built in setData and listed by the
	 * combo box from updateRegSelection.
	 */
	public String[] reg;
	public String curMeasureName;
	/**
	 * expectations and measures are parallel arrays indexed by the indx_ fields. Their length is 5
	 * when the caller has a population field and 4 without one, and setData fills both.
	 */
	public ExpectationSI[] expectations;
	public MeasureSI[] measures;

	private JList unitGraphList = new JList(graphAttrbuteNames);
	private JList regGraphList = new JList(graphAttrbuteNames);
	private JList mvUnitAttrList; // contain attributes from flowMV file
	private JList mvRegAttrList; // contain attributes from flowMV file
	private JComboBox measureSelection;
	/**
	 * Placeholder until updateRegSelection swaps in a combo box built from reg.
	 */
	private JComboBox regionSelection = new JComboBox(new String[] { "select regions", "" });
	/**
	 * Parsed with Float.valueOf when Enter is pressed. setflowThresholdTextFieldText and the
	 * measure and line type listeners overwrite its text.
	 */
	private JTextField flowThresholdTextField = new JTextField("0");
	private JButton setExFlowThresholdButton = new JButton("Min Flow");
	private JButton setIntFlowThresholdButton = new JButton("Region#");
	private JButton setUnitGraphMeasureButton = new JButton("Get Measure");
	private JButton graphUnitMeasureInfoButton = new JButton("Help");
	private JButton graphRegMeasureInfoButton = new JButton("Help");
	private JButton setRegGraphMeasureButton = new JButton("Get Measure");
	private JLabel setExThreshLabel = new JLabel(" Min Flow:");
	private JLabel setInThreshLabel = new JLabel(" Region#:");
	/**
	 * Takes the static showUnitBoundary, which is already initialised when instance fields are
	 * set, so the box starts unticked unless that flag was changed before construction.
	 */
	private JCheckBox unitBoundaryCheckBox = new JCheckBox("Boundary",
			showUnitBoundary);
	private JCheckBox regBoundaryCheckBox = new JCheckBox("Boundary", true);
	private JCheckBox unitFillCheckBox = new JCheckBox("Coloring", true);
	private JCheckBox regFillCheckBox = new JCheckBox("Coloring", true);
	private JCheckBox flowsCheckBox = new JCheckBox("Show Flows", true);
	private JCheckBox nodesCheckBox = new JCheckBox("Show Nodes", true);
	/**
	 * setupUI disables this box, so nodeMode changes only if other code enables it.
	 */
	private JCheckBox nodesMVCheckBox = new JCheckBox("Flows/Nodes", false);
	private JButton unitColorButton = new JButton("Unit Boundary Color");
	private JButton regColorButton = new JButton("Region Boundary Color");
	private JProgressBar progressBar = new JProgressBar(0, 100);
	private JRadioButton classColorButton;
	private JRadioButton singleColorButton;
	private ButtonGroup colorButtonGroup;
	/**
	 * Set in setData by casting the frame argument. The listeners, changeFlowMeasure,
	 * updateOrderedIDs and processMVData all dereference it.
	 */
	public TestInteractionAnalysis_SOMGraph callerMV;

	/**
	 * Created near the end of setData. The listeners added in setupUI reach it only when fired,
	 * which happens after setData has created it.
	 */
	public FlowMap flowMap;
	/**
	 * Built in setData and shown by changeFlowTransparency. Its spinners are loaded from the flow
	 * layer every time it opens.
	 */
	private JDialog flowTransDialog;
	private JLabel orgFlowLabel;
	private JLabel desFlowLabel;
	private JSpinner orgSpinner;
	private JSpinner desSpinner;
	private SpinnerNumberModel orgSpinModel;
	private SpinnerNumberModel desSpinModel;
	private JButton okButton;
	private JButton applyButton;
	private JFrame frame;

	// data
	private float[][] flowTable;

	/**
	 * Attribute rows indexed by the POP and AREA constants of the caller classes, one column per
	 * unit.
	 */
	private float[][] attrArrays;

	/**
	 * Multivariate aggregate of the current level. It is one element of mvAggreFull, and
	 * pairToIdx_CUR is the matching element of pairToIdx. Both are swapped by the level combo box
	 * and are null until processMVData runs.
	 */
	private float[][] mvAggre_CUR;
	private float[][][] mvAggreFull;
	private HashMap<Integer, Integer>[] pairToIdx;
	private HashMap<Integer, Integer> pairToIdx_CUR;
	private float[] unitAreas;
	private float[] unitPopulation;
	private float currentThreshold = 0;

	/**
	 * Scratch vectors reused by updateOrderedIDs and reordering. Sometimes they alias rows of
	 * regionMeasure, so writing into them at those points would change the measure matrix.
	 */
	public float[] tempA;
	public float[] tempB;

	private Shape[] unitShapes;
	private ExpectationSI ex;
	private MeasureSI ms;
	/**
	 * Index into regNum and into the level columns of regionalization. setData starts it at the
	 * last level, and the level combo box changes it.
	 */
	private int currentLevel;

	/**
	 * Region count of each level; entry i belongs to column i of regionalization.
	 */
	private int[] regNum;
	/**
	 * For cell index i*n+j of an n-by-n region matrix it stores the pair (i, j). With n = 3, cell
	 * 5 maps to (1, 2). The caller's matrix view receives it.
	 */
	private int[][] cell2Did;

	// [unit][level]
	private int[][] regionalization;

	private int selAttrId = 1;

	/**
	 * NORMAL keeps flows and nodes in separate layers; MV puts them into one layer. The
	 * nodesMVCheckBox listener switches between them.
	 */
	public int nodeMode = 0;
	public int NORMAL = 0;
	public int MV = 1;


	/**
	 * Positions of each measure in expectations, measures and measureTypes. setData reassigns
	 * them. Without population indx_POP becomes -1, so no combo index equals it. setData never
	 * reassigns indx_IPFP and creates no array entry for it.
	 */
	private int indx_FLOW = 0;
	private int indx_POP = 1;
	private int indx_RAW = 2;
	private int indx_NET = 3;
	private int indx_FE = 4;
	private int indx_IPFP = 5;

	/**
	 * Combo index of the chosen measure. It equals an indx_ value because measureTypes is filled
	 * at those same positions.
	 */
	public int curMeasureIdx = indx_FLOW;
	/**
	 * Stays -1 until the user picks from the line type combo, because its default is set before
	 * the listener is attached.
	 */
	public int lineType = -1;
	/**
	 * Set to indx_RAW (2), so Original Flow is the default. Without population setData decrements
	 * it to 1, which is where Original Flow moves when the population entry is dropped.
	 */
	private int defaultExMsIndex = indx_RAW;// 0: flow-based modularity,
											// 1:pop-based modularity, 2: raw
											// flow, 3: net flow, 4: flow
											// efficiency

	public static int UNIT = 1000;
	/**
	 * Feature codes passed to FlowMap and to callerMV.SetPCPColors.
	 */
	public static int REGION = 2000;
	public static int FLOW = 3000;
	public static int NODE = 4000;
	/**
	 * Maps the index of targetCombo (Unit, Region, Flow, Node) to the feature code, so its order
	 * must match that combo's items.
	 */
	public static int[] features = new int[] { UNIT, REGION, FLOW, NODE };

	/**
	 * setData replaces this list with 4 or 5 names before setupUI creates measureSelection, so the
	 * combo always shows the replaced list.
	 */
	public String[] measureTypes = new String[] { "Modularity (flow)",
			"Modularity (pop)", "Original Flow", "Net Flow", "Flow Efficiency" };

	public String[] selectedVarNames;
	private String[] varNames;

	private String[] defaultMVfnames;
	private boolean reconfigure = false;
	/**
	 * Static, so the value is shared by every panel instance and read when each is constructed.
	 */
	public static boolean showUnitBoundary = false;
	public static boolean showFlowBoundary = false;
	/**
	 * When false, updateOrderedIDs also calls reordering to sort regions inside each higher-level
	 * group.
	 */
	public boolean withSpatialConstraint = false;

	/**
	 * Copied to callerMV.unitAsRegions in setData. When true, the level combo box is disabled.
	 */
	public boolean unitRegion = false;
	/**************** these variables are for individual matrices ***************/
	protected int[] orderedIDs;
	/**
	 * Region id of each unit at currentLevel, filled by updateOrderedIDs and passed to
	 * calculateMeasureMatrixForRegions.
	 */
	protected int[] regionIDs;
	/**
	 * Per level: [0] lists region ids in sorted order and [1] holds cumulative spacing values,
	 * both from getOrderingFromRegions.
	 */
	protected int[][][] orderingAndEncoding;
	/**
	 * Region-by-region measure at currentLevel. Rows are origins and columns are destinations, as
	 * used by the distance and triangle computations.
	 */
	protected float[][] regionMeasure;
	/**
	 * The same values as regionMeasure with one trailing variable slot, in the shape
	 * measureMatrix.setData expects.
	 */
	public double dataMatrix[][][];

	private LinearOrderingCompleteLinkage clo;
	private LinearOrderingAverageLink alo;
	private OptimalLeafOrdering optlo;
	private Variable[] variables;
	private Variable[] rowValuesAsVariables;
	private Variable[] colValuesAsVariables;
	private Variable[] rowVariablesSep;
	private Variable[] colVariablesSep;
	public GroupedVariables grouppedRowVars;
	public GroupedVariables grouppedColVars;
	public GroupedVariables[] separateRowVars;
	public GroupedVariables[] separateColVars;
	public GroupedVariables[] grouppedVVars;

	/*********** initialize buttons used *****************/
	private void setupUI() {
		// Sends the fill code (55550 or 55551), then 66661, and only then changes layer
		// visibility. layerChanged has no 66661 case for the flow layer, so only the fill code
		// moves the flow check box here.
		flowsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int f = flowMap.getFlowLayerId();
				// a negative id means the flow layer has not been generated
				if (f < 0) {
					return;
				}
				Map m = flowMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55550));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55551));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				}
				// Visibility is set after the events, so listeners run while the layer still has
				// its old visibility. The flowMap flag is kept equal to the check box.
				m.getLayer(f).setVisible(b);
				flowMap.flowLayerVisible = b;
			}
		});

		// Like the flow box, except that turning nodes on sends 66660, which layerChanged maps to
		// ticking the node box.
		nodesCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int n = flowMap.getNodeLayerId();
				// a negative id means the nodes layer has not been generated
				if (n < 0)
					return;
				Map m = flowMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(n), 55550));
					fireLayerChanged(new LayerEvent(m.getLayer(n), 66660));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(n), 55551));
					fireLayerChanged(new LayerEvent(m.getLayer(n), 66661));
				}
				m.getLayer(n).setVisible(b);
				flowMap.nodeLayerVisible = b;
			}
		});
		nodesMVCheckBox.setEnabled(false);
		// Needs both the node and flow layers. The mode check prevents a repeated click from
		// adding or removing the combined layer twice.
		nodesMVCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int n = flowMap.getNodeLayerId();
				int k = flowMap.getFlowLayerId();
				if (n < 0 || k < 0)
					return;
				if (b) {
					if (nodeMode != MV) {
						nodeMode = MV;
						FlowAndNodesSameLayers();
					}
				} else {
					if (nodeMode != NORMAL) {
						nodeMode = NORMAL;
						FlowAndNodesSeparateLayers();
					}
				}

			}
		});

		flowThresholdTextField.setForeground(new Color(129, 15,124));
		flowThresholdTextField.setFont(new Font("Dialog", 1, 12));
		flowThresholdTextField.setEditable(true);
		// Non-numeric text makes Float.valueOf throw NumberFormatException out of the listener, so
		// the threshold and the events that follow are skipped. A valid number updates FlowMap,
		// notifies matrix and change listeners, then refreshes only the shown-flow section of the
		// text.
		flowThresholdTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// get number from the textfield and update data
				String text = flowThresholdTextField.getText();
				float x = Float.valueOf(text);
				flowMap.setFlowFilterThreshold(x);
				fireMVDataChangeEvent(new MatrixEvent(this));
				fireStateChanged(new ChangeEvent(this));
				updateInfo(false, true, false);
			}
		});

		regionSelection.setForeground(new Color(0, 104, 55));

		// Created here rather than at the field, so it lists the measureTypes that setData already
		// replaced. Its default index is set before the listener is added, so no event fires
		// during setup.
		measureSelection = new JComboBox(measureTypes);
		measureSelection.setSelectedIndex(defaultExMsIndex);
		measureSelection.setForeground(new Color(0, 104, 55));
		measureSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both the index and the name are read from the combo. Other code uses
				// curMeasureName as the label of the active measure.
				curMeasureIdx = measureSelection.getSelectedIndex();
				curMeasureName = (String) measureSelection.getSelectedItem();

				if (!"release".equals("release")) {
					updateOrderedIDs(curMeasureIdx, false);
				}

				// Switches FlowMap to the chosen pair, tells data listeners, then shows the
				// threshold FlowMap now uses and recomputes all three text sections.
				changeFlowMeasure(curMeasureIdx);
				fireMeasureChanged(new DataEvent(this));
				flowThresholdTextField.setText(new String(""
						+ flowMap.getFlowThreshold()));
				updateInfo(true, true, true);
			}
		});

		lineTypeSelection.setForeground(new Color(0, 104, 55));
		// Selected before the listener exists, so the curved default fires nothing and lineType
		// stays -1 until the user chooses.
		lineTypeSelection.setSelectedIndex(DIRECTIONALCURVED);// default
		lineTypeSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lineType = lineTypeSelection.getSelectedIndex();
				// Data listeners are told only when FlowMap reports a change. The threshold text
				// is refreshed either way, because FlowMap may have chosen a new threshold.
				boolean changed = flowMap.setLineType(lineType);
				if (changed) {
					fireMeasureChanged(new DataEvent(this));
				}
				flowThresholdTextField.setText(new String(""
						+ flowMap.getFlowThreshold()));
				updateInfo(false, true, true);
			}
		});

		// Only fires the boundary code. The layer listeners registered in setData act on it, and
		// layerChanged keeps the box in step.
		unitBoundaryCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int u = flowMap.getUnitLayerId();
				// a negative id means the unit layer has not been generated
				if (u < 0) {
					return;
				}
				Map m = flowMap.getMap();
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
				int u = flowMap.getUnitLayerId();
				// a negative id means the unit layer has not been generated
				if (u < 0) {
					return;
				}
				Map m = flowMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 55550));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(u), 55551));
				}
			}
		});

		// JList.getSelectedIndices returns an empty array when nothing is selected, so the length
		// test is the check that rejects. On success it clears the caller's unit-layer selections,
		// then asks the caller to build every chosen measure for every chosen subset at
		// currentLevel.
		setUnitGraphMeasureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] mvSels = mvUnitAttrList.getSelectedIndices();
				int[] meaSels = unitGraphList.getSelectedIndices();
				if ((mvSels != null && meaSels != null) && (mvSels.length>0 && meaSels.length>0)) {
					callerMV
							.clearSelectedDimensions(TestInteractionAnalysis_SOMGraph.UNITLAYER);
					callerMV.addNetworkMeasureAtUnitAndRegLayer(
							TestInteractionAnalysis_SOMGraph.UNITLAYER, mvSels, meaSels,
							currentLevel, true);
					JOptionPane
							.showMessageDialog(
									null,
									"Node measure(s) based on selected flow subset(s) have been created and added to the varible list.");
				} else {
					JOptionPane
							.showMessageDialog(
									null,
									"At least one variable and one node measure need to be selected.");
				}
			}
		});

		// Starts with one blank entry. processMVData replaces it with the variable names of the
		// loaded files, and those indices are what the buttons send.
		mvUnitAttrList = new JList(new String[] { "" });
		// HORIZONTAL_WRAP with a visible row count of -1 lets Swing fit as many entries per row as
		// the width allows.
		mvUnitAttrList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		mvUnitAttrList.setVisibleRowCount(-1);
		mvUnitAttrList.setForeground(new Color(0, 104, 55));
		JScrollPane mvAttrUnitListScrollpane = new JScrollPane(mvUnitAttrList);
		mvAttrUnitListScrollpane.setPreferredSize(new Dimension(200, 60));
		mvAttrUnitListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
		mvAttrUnitListScrollpane.setBorder(BorderFactory
				.createTitledBorder("Subsets"));

		// Multiple interval selection lets several network measures be produced in one click.
		unitGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		unitGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		unitGraphList.setVisibleRowCount(-1);
		unitGraphList.setForeground(new Color(0, 104, 55));
		JScrollPane unitListScrollpane = new JScrollPane(unitGraphList);
		unitListScrollpane.setPreferredSize(new Dimension(200, 60));
		unitListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
		unitListScrollpane.setBorder(BorderFactory
				.createTitledBorder("Network Measures"));

		// Subset list on the left, measure list on the right, both 200 by 60 preferred.
		JPanel unitMVAndMeasurePane = new JPanel(new GridLayout(1, 2));
		unitMVAndMeasurePane.add(mvAttrUnitListScrollpane);
		unitMVAndMeasurePane.add(unitListScrollpane);

		// --- regions
		regBoundaryCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				int r = flowMap.getRegionLayerId();
				// a negative id means the region layer has not been generated
				if (r < 0) {
					return;
				}
				Map m = flowMap.getMap();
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
				int r = flowMap.getRegionLayerId();
				// a negative id means the region layer has not been generated
				if (r < 0) {
					return;
				}

				Map m = flowMap.getMap();
				if (b) {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 55550));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(r), 55551));
				}
			}
		});

		// Same as the unit button but for the region layer. It uses the region subset list, which
		// processMVData fills with the same names.
		setRegGraphMeasureButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] mvSels = mvRegAttrList.getSelectedIndices();
				int[] meaSels = regGraphList.getSelectedIndices();
				if ((mvSels != null && meaSels != null) && (mvSels.length>0 && meaSels.length>0)) {
					callerMV.clearSelectedDimensions(TestInteractionAnalysis_SOMGraph.REGLAYER);
					callerMV.addNetworkMeasureAtUnitAndRegLayer(TestInteractionAnalysis_SOMGraph.REGLAYER,
							mvSels, meaSels, currentLevel, true);
					JOptionPane
							.showMessageDialog(
									null,
									"Node measure(s) based on selected flow subset(s) have been created and added to the varible list.");
				} else {
					JOptionPane
							.showMessageDialog(
									null,
									"At least one variable and one node measure need to be selected.");
				}
			}
		});
		
		// The two help buttons show the same text, which describes the Get Measure buttons.
		graphUnitMeasureInfoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message = "If subset(s) flows and node measure(s) are selected, " +
						"node measure(s) based on the flow subset(s) will be created and " +
						"listed as a varible.";
				JOptionPane.showMessageDialog(null, message);
			}
		});
		
		graphRegMeasureInfoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String message = "If subset(s) flows and node measure(s) are selected, " +
					"node measure(s) based on the flow subset(s) will be created and " +
					"listed as a varible.";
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
		mvRegAttrListScrollpane.setBorder(BorderFactory
				.createTitledBorder("Subsets"));

		regGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		regGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		regGraphList.setVisibleRowCount(-1);
		regGraphList.setForeground(new Color(0, 104, 55));
		JScrollPane regListScrollpane = new JScrollPane(regGraphList);
		regListScrollpane.setPreferredSize(new Dimension(200, 60));
		regListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
		regListScrollpane.setBorder(BorderFactory
				.createTitledBorder("Network Measures"));

		JPanel regMVAndMeasurePane = new JPanel(new GridLayout(1, 2));
		regMVAndMeasurePane.add(mvRegAttrListScrollpane);
		regMVAndMeasurePane.add(regListScrollpane);

		/*********************************************************************************************/
		unitControlPane.add(unitBoundaryCheckBox);
		unitControlPane.add(unitFillCheckBox);
		unitControlPane.add(setUnitGraphMeasureButton);
		unitControlPane.add(graphUnitMeasureInfoButton);

		regControlPane.add(regBoundaryCheckBox);
		regControlPane.add(regFillCheckBox);
		regControlPane.add(setRegGraphMeasureButton);
		regControlPane.add(graphRegMeasureInfoButton);

		// flows and nodes
		flowP.add(flowsCheckBox);
		flowP.add(nodesCheckBox);

		p.add(setExThreshLabel);
		p.add(flowThresholdTextField);
		// GridLayout fills row by row, so the threshold panel and measure combo form the first
		// row, and the region panel and line type combo form the second.
		flowControlPane.add(p);
		flowControlPane.add(measureSelection);
		regionButtonPanel.add(setInThreshLabel);
		regionButtonPanel.add(regionSelection);
		flowControlPane.add(regionButtonPanel);
		flowControlPane.add(lineTypeSelection);

		// The flow message area is taller because updateInfo writes three sections into it.
		messagePaneFlw.setPreferredSize(new Dimension(200, 130));
		flwControlMsgPane.add(flowP, BorderLayout.NORTH);
		flwControlMsgPane.add(flowControlPane, BorderLayout.CENTER);
		flwControlMsgPane.add(messagePaneFlw, BorderLayout.SOUTH);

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
	 * One dialog shared by changeBoundaryColorAndSize and changeFillColor. Each call clears its
	 * content pane and builds its own contents.
	 */
	JDialog dialog = new JDialog();
	JColorChooser clrChooser;
	JComboBox/* <String> */sizeCombo = new JComboBox();
	/**
	 * Shared by both dialogs. Each opening strips its listeners and adds its own, so only the last
	 * opened dialog's behaviour applies.
	 */
	JComboBox/* <String> */targetCombo = new JComboBox(new String[] { "Unit",
			"Region", "Flow", "Node" });
	/**
	 * Index into features, kept between openings so the combo reopens on the last chosen feature.
	 */
	int target = 0;
	String infoInTxtArea;
	/**
	 * Cached sections of the flow message. updateInfo rebuilds each one only when its flag is true
	 * or the section is still null.
	 */
	String msForm;
	String shownFlowInfo;
	String msInfo;

	/**
	 * Shows the shared dialog with a feature chooser, a color chooser and a width combo. Changes
	 * apply immediately: each color change in the chooser model and each width pick goes straight
	 * to FlowMap for the feature selected at that moment.
	 */
	public void changeBoundaryColorAndSize() {
		JPanel targetP = new JPanel(new GridLayout(1, 2));
		targetP.add(new JLabel(" Choose the feature:"));
		targetP.add(targetCombo);
		targetCombo.setForeground(new Color(129, 15,124));
		targetCombo.setFont(new Font("Dialog", 1, 12));
		// Removes the listeners left by earlier openings, including the one changeFillColor adds
		// that touches the radio buttons. The selection is restored before the new listener is
		// attached.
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

		clrChooser.getSelectionModel().addChangeListener(
				new ChangeListener() { // choose
											// color
					public void stateChanged(ChangeEvent e) {
						Color c = clrChooser.getColor();
						if (c != null) {
							// Reads target when the event fires, so after switching the feature
							// combo, later color picks go to the new feature.
							flowMap.setBoundaryColor(features[target], c);
						}
					}
				});

		sizeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every width starts at 1 and is multiplied by index+1 when the index is above 0.
				// "3x" is index 2, so each width becomes 3. "default" keeps 1.
				int idx = sizeCombo.getSelectedIndex();
				int[] widths = null;
				// The unit count comes from unitShapes. The other features ask FlowMap for their
				// layer's shapes, so those layers must already exist.
				if (features[target] == UNIT) {
					widths = new int[unitShapes.length];
				} else if (features[target] == REGION) {
					widths = new int[flowMap.getRegionLayer().getShapes().length];
				} else if (features[target] == NODE) {
					widths = new int[flowMap.getNodeLayer().getShapes().length];
				} else if (features[target] == FLOW) {
					widths = new int[flowMap.getFlowLayer().getShapes().length];
				} else {
					return;
				}
				Arrays.fill(widths, 1);
				if (idx > 0) {
					for (int i = 0; i < widths.length; i++) {
						widths[i] *= idx + 1;
					}
				}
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
		// (100, 30) relative to this panel is turned into screen coordinates, so the dialog opens
		// near the panel's top-left corner.
		Point p = new Point(100, 30);
		SwingUtilities.convertPointToScreen(p, this);
		dialog.setLocation(p);
		dialog.setVisible(true);
	}

	/**
	 * Shows the shared dialog with a feature chooser and two radio buttons: class-based coloring
	 * from FlowMap, or one color from a chooser. The colors FlowMap returns for unit, region and
	 * flow are also sent to the caller's PCP view.
	 */
	public void changeFillColor() {
		JPanel targetP = new JPanel(new GridLayout(1, 2));
		targetP.add(new JLabel(" Choose the feature:"));
		targetP.add(targetCombo);
		targetCombo.setForeground(new Color(129, 15,124));
		targetCombo.setFont(new Font("Dialog", 1, 12));
		for (ActionListener l : targetCombo.getActionListeners()) {
			targetCombo.removeActionListener(l);
		}
		targetCombo.setSelectedIndex(target);
		targetCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				target = targetCombo.getSelectedIndex();

				classColorButton.setSelected(false);
				singleColorButton.setSelected(false);
				// The class option is relabelled for the chosen feature. Node has no class option,
				// so it is disabled there.
				if (features[target] == UNIT) {
					classColorButton.setEnabled(true);
					classColorButton.setText("Based on population density");
				} else if (features[target] == REGION) {
					classColorButton.setEnabled(true);
					classColorButton.setText("Based on population density");
				} else if (features[target] == FLOW) {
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
		// add classification
		c.gridx = 0;
		c.gridy = 0;
		// New radio buttons and a new group are made at each opening. The combo listener above
		// reaches them through the fields, so it always refers to the current ones.
		classColorButton = new JRadioButton();
		classColorButton.setText("Based on population density");
		classColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color[] clrs = flowMap.setFillColor(features[target]);
				// FlowMap chooses the colors. Only unit, region and flow colors go to the caller;
				// node colors stay on the map.
				if (clrs!=null && (features[target] == UNIT || features[target] == REGION || features[target]==FLOW )) {
				
				callerMV.SetPCPColors(features[target], clrs);}
			}
		});
		// add one color
		singleColorButton = new JRadioButton("Use a single color");
		singleColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null when cancelled, and then nothing changes.
				Color c = JColorChooser.showDialog(dialog, "Choose a color",
						Color.blue);
				if (c != null) {
					Color[] clrs = flowMap.setFillColor(features[target], c);
					if (clrs!=null && (features[target] == UNIT || features[target] == REGION || features[target]==FLOW )) {
						callerMV.SetPCPColors(features[target], clrs);
					}
				}
			}
		});

		colorButtonGroup = new ButtonGroup();
		colorButtonGroup.add(classColorButton);
		colorButtonGroup.add(singleColorButton);

		// Class coloring uses density, so it needs both area and population. Without them it is
		// disabled.
		if (!callerMV.hasArea || !callerMV.hasPop) {
			classColorButton.setEnabled(false);
			classColorButton.setSelected(false);
		}

		c.anchor = GridBagConstraints.WEST;// alignment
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
	 * Returns to separate flow and node layers, tells matrix listeners and re-enables both
	 * visibility boxes, which act on those separate layers.
	 */
	protected void FlowAndNodesSeparateLayers() {
		flowMap.flowsAndNodesSameLayer(false);
		flowMap.removeFlow_NodesLayer();
		fireMVDataChangeEvent(new MatrixEvent(this));
		flowsCheckBox.setEnabled(true);
		nodesCheckBox.setEnabled(true);
	}

	/**
	 * Merges flows and nodes into one layer, tells matrix listeners and disables the separate
	 * visibility boxes, whose layers no longer show apart.
	 */
	protected void FlowAndNodesSameLayers() {
		flowMap.flowsAndNodesSameLayer(true);
		flowMap.addFlow_NodesLayer();
		fireMVDataChangeEvent(new MatrixEvent(this));
		flowsCheckBox.setEnabled(false);
		nodesCheckBox.setEnabled(false);
	}

	/**
	 * Hands FlowMap the expectation and measure at idx. Picking the population measure without a
	 * population field shows a message, falls back to flow modularity and moves the combo to it.
	 */
	protected void changeFlowMeasure(int idx) {

		if (idx == indx_POP) {
			if (callerMV.hasPop) {
				flowMap.updateMeasure(expectations[idx], measures[idx]);
			} else {
				JOptionPane
						.showMessageDialog(
								null,
								"Invalid option since no field chosen for population. "
										+ "Default Measure (Flow-based modularity) is used.");
				// fall back to modularity
				flowMap.updateMeasure(expectations[indx_FLOW], measures[indx_FLOW]);
				measureSelection.setSelectedIndex(indx_FLOW);

			}
		} else {
			flowMap.updateMeasure(expectations[idx], measures[idx]);
		}
	}

	/**
	 * Rebuilds the three flow-message sections according to the flags, reusing cached text for any
	 * section whose flag is false, then rewrites all three text areas. Percentages are truncated
	 * to ints, so the rounding remainder ends up in the below-threshold share: with total 200,
	 * shown between 121 and within 50, the lines read 60%, 25% and 15%.
	 */
	public void updateInfo(boolean msFormChanged, boolean shownFlowChanged,
			boolean msValueChanged) {

		// to update measure formula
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

		// to update number of flows shown and measure info
		if (shownFlowChanged || shownFlowInfo == null) {
			float total = 0f;
			float shownBetFlow = 0f, shownWthFlow = 0f, notShownFlw = 0f;

			// Region flow matrix at FlowMap's level. Off-diagonal cells are flows between regions
			// and diagonal cells are flows within a region.
			float[][] flows = flowMap.getRegionFlowMatrix();
			total = MathUtil.getSum(flows);

			// Only the origin-destination pairs FlowMap currently draws add to the between share.
			int[][] regPair = flowMap.getOrgDestPairs();
			if (regPair != null) {
				for (int i = 0; i < regPair.length; i++) {
					shownBetFlow += flows[regPair[i][0]][regPair[i][1]];
				}
			}
			int[] nodeIds = flowMap.getShownNodeIds();
			if (nodeIds != null) {
				for (int i = 0; i < nodeIds.length; i++) {
					// Each shown node adds its diagonal cell, the flow inside that region.
					shownWthFlow += flows[nodeIds[i]][nodeIds[i]];
				}
			}

			shownFlowInfo = " Total Flow = " + total;

			int ptgShownBet = (int) (100 * shownBetFlow / total);
			int ptgShownWth = (int) (100 * shownWthFlow / total);
			int ptgNotShown = 100 - ptgShownBet - ptgShownWth;
			shownFlowInfo += "\n Flows between regions = " + ptgShownBet + "%";
			shownFlowInfo += "\n Flows within regions = " + ptgShownWth + "%";
			shownFlowInfo += "\n Flows below threshold = " + ptgNotShown + "%";
		}// end of shownFlowChanged

		// to update info about measure
		if (msValueChanged || msInfo == null) {
			// Statistics of FlowMap's current measure matrix, each cut to an int before display.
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

		// Unit count comes from the shape array, so it stays the same across levels.
		String stat = "\n The data set includes " + unitShapes.length
				+ " units.";
		String help = "This panel allows you to turn on/off unit layer and";
		help += "\n color the shapes based on variables you selected.";
		String infoInTxtAreaUnit = help + "\n" + stat;
		messageTextAreaUnit.setText(infoInTxtAreaUnit);
		messageTextAreaUnit.validate();

		stat = "\n The data set includes " + regNum[currentLevel] + " regions.";
		help = "This panel allows you to turn on/off region layer and";
		help += "\n color the shapes based on variables you selected.";
		String infoInTxtAreaReg = help + "\n";
		messageTextAreaReg.setText(infoInTxtAreaReg);
		messageTextAreaReg.validate();
	}

	/**
	 * Entry point; it must run once before the other public methods. It stores the inputs, picks
	 * the measure set by population availability, builds the widgets, binds every expectation and
	 * measure to the data, computes the default measure for the last level, builds level labels
	 * and the ordering, then creates and wires the FlowMap, fills it and builds the transparency
	 * dialog.
	 */
	public void setData(int[][] reg_result, int[] regNum, float[][] flows,
			Shape[] shps, float[][] weights,
			float[][][] regMetadata, 
			JFrame f
	) {
		this.regionalization = reg_result;
		this.regNum = regNum;
		this.flowTable = flows;
		this.unitShapes = shps;
		this.attrArrays = weights;

		this.frame = f;
		// The frame must be a TestInteractionAnalysis_SOMGraph, otherwise the cast throws
		// ClassCastException before anything else is built.
		callerMV = (TestInteractionAnalysis_SOMGraph) frame;
		int locCnt = flows.length;

		// Without population the pop-modularity entry is dropped and the indices close up: FLOW 0,
		// RAW 1, NET 2, FE 3. POP becomes -1.
		if (!callerMV.hasPop) {
			if (defaultExMsIndex >= indx_POP) {
				defaultExMsIndex--;
			}

			int meaCnt = 4;
			indx_FLOW = 0;
			indx_RAW = 1;
			indx_NET = 2;
			indx_FE = 3;

			indx_POP = -1;

			expectations = new ExpectationSI[meaCnt];
			expectations[indx_FLOW] = new ExpectationSI_FLOW_Adjusted();
			expectations[indx_RAW] = new ExpectationSI_RAW();
			expectations[indx_NET] = new ExpectationSI_NET();
			expectations[indx_FE] = new ExpectationSI_FE();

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
			int meaCnt = 5;// update if add/remove new measures
			indx_FLOW = 0;
			indx_POP = 1;
			indx_RAW = 2;
			indx_NET = 3;
			indx_FE = 4;

			expectations = new ExpectationSI[meaCnt];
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

		// Runs after measureTypes is replaced, so measureSelection lists the right names, and
		// before FlowMap exists, which the listeners need only once they fire.
		setupUI();

		// The population row covers the first locCnt units, where locCnt is the row count of the
		// flow table.
		float[] pop = new float[locCnt];
		for (int i = 0; i < locCnt; i++) {
			pop[i] = weights[TestInteractionAnalysis_SOMGraph.POP][i];
		}
		// Each expectation receives the shapes, flows and population, and its measure is bound to
		// it, so any measure can later be evaluated for any regionalization.
		for (int r = 0; r < expectations.length; r++) {
			expectations[r].setUnitShapes(shps);
			expectations[r].setFlowData(flows, pop);
			measures[r].setData(expectations[r]);
			for (int j = 1; j < reg_result[0].length; j++) { 
				int maxID = -999;
				for (int i = 0; i < reg_result.length; i++) {
					if (reg_result[i][j] > maxID) {
						maxID = reg_result[i][j];
					}
				}
				int[][] region = new int[maxID + 1][reg_result.length];
				int[] cnt = new int[maxID + 1];
				Arrays.fill(cnt, 0);
				for (int i = 0; i < reg_result.length; i++) {
					int regID = reg_result[i][j];
					region[regID][cnt[regID]++] = i;
				}
			}
		}

		unitPopulation = attrArrays[TestInteractionAnalysis_MV.POP];
		unitAreas = attrArrays[TestInteractionAnalysis_MV.AREA];

		// The default pair picked here is the one FlowMap is constructed with, and its name
		// becomes curMeasureName.
		ex = expectations[defaultExMsIndex];
		ms = measures[defaultExMsIndex];
		curMeasureName = measureTypes[defaultExMsIndex];

		// Takes the last level column of each unit. A row {0, 3, 7} gives region 7.
		int[] curRegions = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++) {
			curRegions[i] = regionalization[i][regionalization[0].length - 1];
		}
		ms.calculateMeasureMatrixForRegions(curRegions);

		String vString = "0";
		flowThresholdTextField.setText(vString);

		// One label per level. regNum {2, 5, 12} gives "2 regs", "5 regs", "12 regs".
		reg = new String[regionalization[0].length];
		for (int i = 0; i < reg.length; i++) {
			reg[i] = regNum[i] + " regs";
		}

		orderingAndEncoding = getOrderingFromRegions(this.regionalization);

		// Starts on the last level, the same one the level combo box selects in
		// updateRegSelection.
		currentLevel = regNum.length - 1;// can change levels for region layer
		if (!"release".equals("release")) {
			updateOrderedIDs(0, false);
		}

		// Wiring: FlowMap and its Map report to layerChanged here, and fireLayerChanged here
		// reaches both of them, so a check box click and a map menu action end in the same state.
		flowMap = new FlowMap(ex, ms);
		flowMap.addLayerListener(this);
		addLayerControlListener(flowMap);
		flowMap.setUnitShapeFileName(callerMV.getShapeFileName());
		addLayerControlListener(flowMap.getMap());
		flowMap.getMap().addLayerControlListener(this);

		flowMap.setAreaPop(callerMV.hasArea, callerMV.hasPop);
		// Shape names are optional. FlowMap gets them only when the caller supplies them.
		if (callerMV.shapeNames == null) {
			flowMap.setData(unitShapes, unitAreas, unitPopulation, flowTable,
					regionalization, ex, ms);
		} else {
			flowMap.setData(unitShapes, unitAreas, unitPopulation,
					callerMV.shapeNames, flowTable, regionalization, ex, ms);
		}
		// Must come after FlowMap exists: selecting the last level inside updateRegSelection can
		// fire the new combo's listener, which reads flowMap.
		updateRegSelection();

		// Without area or population there is no density fill, so both fill boxes are cleared and
		// the matching popup menu items of the unit and region layers are disabled.
		if (!callerMV.hasArea || !callerMV.hasPop) {
			unitFillCheckBox.setSelected(false);
			regFillCheckBox.setSelected(false);
			Layer unitLayerObj = flowMap.getUnitLayer();
			if (unitLayerObj != null) {
				getMap().enablePopMenuItems(new LayerEvent(unitLayerObj, 55550), false);
			}
			Layer regionLayerObj = flowMap.getRegionLayer();
			if (regionLayerObj != null) {
				getMap().enablePopMenuItems(new LayerEvent(regionLayerObj, 55550), false);
			}
		}

		// Dialog with two spinners from 0 to 255 for origin and destination transparency,
		// defaulting to 100 and 255. OK applies the values and hides the dialog; Apply applies
		// them and leaves it open.
		flowTransDialog = new JDialog(callerMV, "Change the flow transparency");
		flowTransDialog.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// add origin spinner with a label in the first row
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 0;
		c.weightx = 0.5;
		c.anchor = GridBagConstraints.EAST;// alignment
		c.insets = new Insets(10, 0, 10, 0);
		c.fill = GridBagConstraints.NONE;
		orgFlowLabel = new JLabel("Origin transparency: ");
		panel.add(orgFlowLabel, c);

		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 0;
		c.weightx = 0.5;
		c.anchor = GridBagConstraints.EAST;// alignment
		c.insets = new Insets(10, 0, 10, 10);
		c.fill = GridBagConstraints.HORIZONTAL;
		orgSpinModel = new SpinnerNumberModel(100, 0, 255, 1);
		orgSpinner = new JSpinner(orgSpinModel);
		panel.add(orgSpinner, c);

		// add destination spinner with a label in the second row
		c.gridx = 0;
		c.gridy = 1;
		c.ipadx = 0;
		c.weightx = 0.5;
		c.anchor = GridBagConstraints.EAST;// alignment
		c.insets = new Insets(10, 0, 10, 0);
		c.fill = GridBagConstraints.NONE;
		desFlowLabel = new JLabel("Destination transparency: ");
		panel.add(desFlowLabel, c);

		c.gridx = 1;
		c.gridy = 1;
		c.ipadx = 0;
		c.weightx = 0.5;
		c.anchor = GridBagConstraints.EAST;// alignment
		c.insets = new Insets(10, 0, 10, 10);
		c.fill = GridBagConstraints.HORIZONTAL;
		desSpinModel = new SpinnerNumberModel(255, 0, 255, 1);
		desSpinner = new JSpinner(desSpinModel);
		panel.add(desSpinner, c);

		flowTransDialog.add(panel, BorderLayout.CENTER);

		panel = new JPanel(new GridBagLayout());
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 0;
		c.weightx = 0.8;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(0, 0, 10, 0);
		c.fill = GridBagConstraints.NONE;
		okButton = new JButton(" OK  ");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int orgTrans = ((Integer) orgSpinner.getValue()).intValue();
				int desTrans = ((Integer) desSpinner.getValue()).intValue();

				flowMap.setOrgTransparency(orgTrans);
				flowMap.setDesTransparency(desTrans);
				flowMap.getMap().repaint();

				flowTransDialog.setVisible(false);
			}
		});
		panel.add(okButton, c);

		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 0;
		c.weightx = 0.2;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);
		applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int orgTrans = ((Integer) orgSpinner.getValue()).intValue();
				int desTrans = ((Integer) desSpinner.getValue()).intValue();

				flowMap.setOrgTransparency(orgTrans);
				flowMap.setDesTransparency(desTrans);
				flowMap.getMap().repaint();
			}
		});
		panel.add(applyButton, c);

		flowTransDialog.add(panel, BorderLayout.SOUTH);

		flowTransDialog.setSize(250, 200);
		flowTransDialog.setResizable(false);
	}

	/**
	 * Computes the region measure at currentLevel and orders regions for the caller's matrix. It
	 * builds a distance that adds row (outgoing) and column (incoming) Euclidean distances, runs
	 * optimal leaf ordering from the hierarchical order, optionally regroups within higher-level
	 * regions, then fills or updates callerMV.measureMatrix. With update false the cell map and
	 * names are set as well; with true only the grouped variables change.
	 */
	public void updateOrderedIDs(int measureidx, boolean update) {

		// -- This measureIdx is the global one
		int measureIdx = measureidx;
		// Falls back to flow modularity when population measures were requested but are not
		// available.
		if (measureidx == indx_POP && !callerMV.hasPop) {
			measureIdx = indx_FLOW;
		}

		int currentRegNum = regNum[currentLevel];
		this.orderedIDs = new int[currentRegNum];
		this.regionMeasure = new float[currentRegNum][currentRegNum];
		this.orderingAndEncoding = getOrderingFromRegions(this.regionalization);

		regionIDs = new int[this.unitShapes.length];
		this.dataMatrix = new double[currentRegNum][currentRegNum][1];

		// Row-major enumeration of all region pairs. With 3 regions, cell 4 is (1, 1).
		cell2Did = new int[currentRegNum * currentRegNum][2];
		int localcount = 0;
		for (int i = 0; i < currentRegNum; i++) {
			for (int j = 0; j < currentRegNum; j++) {
				cell2Did[localcount][0] = i;
				cell2Did[localcount][1] = j;
				localcount++;
			}
		}

		for (int i = 0; i < regionIDs.length; i++) {
			regionIDs[i] = regionalization[i][currentLevel];
		}
		
		regionMeasure = measures[measureIdx].calculateMeasureMatrixForRegions(regionIDs);

		for (int i = 0; i < currentRegNum; i++) {
			for (int j = 0; j < currentRegNum; j++) {
				dataMatrix[i][j][0] = regionMeasure[i][j];
			}
		}

		// With one region there is nothing to order. A single variable is made for each axis, and
		// the method returns before measureMatrix is touched.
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

		// calculate euclidean distance between objects
		float matrixData[][] = new float[currentRegNum][currentRegNum];

		// calculate distance between objects
		// by stepping through columns and using each value as a dimension
		this.tempA = new float[currentRegNum];
		this.tempB = new float[currentRegNum];
		// First pass: distance between the outgoing profiles (rows) of regions i and j. The matrix
		// is mirrored, so only j >= i is computed.
		for (int i = 0; i < currentRegNum; i++) {
			for (int j = i; j < currentRegNum; j++) {
				this.tempA = regionMeasure[i];
				this.tempB = regionMeasure[j];
				matrixData[i][j] = MathUtil
						.getEuclideanDistance(this.tempA, this.tempB);
				// A NaN distance is only printed. The value stays in the matrix and reaches the
				// ordering.
				if (Float.isNaN(matrixData[i][j])) {
					System.out.println("wrong");
				}
				matrixData[j][i] = matrixData[i][j];
			}
		}

		// find the distance between rows by using each row as
		// a dimension and stepping through columns
		this.tempA = new float[currentRegNum];
		this.tempB = new float[currentRegNum];
		// Second pass adds the distance between incoming profiles (columns), so each entry is row
		// distance plus column distance.
		for (int j = 0; j < currentRegNum; j++) {
			for (int k = j; k < currentRegNum; k++) {
				for (int i = 0; i < currentRegNum; i++) {
					this.tempA[i] = regionMeasure[i][j];
					this.tempB[i] = regionMeasure[i][k];
				}
				matrixData[j][k] += MathUtil.getEuclideanDistance(tempA, tempB);
				matrixData[k][j] = matrixData[j][k];
			}
		}

		// optlo algorithm
		optlo = new OptimalLeafOrdering();
		// Uses the cumulative spacing of the current level from getOrderingFromRegions, turned
		// into doubles as OptimalLeafOrdering takes them.
		double encoding[] = new double[currentRegNum];
		for(int i=0;i<encoding.length;i++) {
			encoding[i]=(double) (orderingAndEncoding[currentLevel][1][i]);
		}
		
		optlo.setData(orderingAndEncoding[currentLevel][0],
				encoding, null, matrixData, "ALO");
		orderedIDs = optlo.getOrderingResult();
		
		// The higher level for grouping is the caller's level combo choice when it is set and not
		// past currentLevel; otherwise level 0.
		int highlevel=0;
		if (callerMV.measureMatrix.levelOptions!=null 
				&& callerMV.measureMatrix.levelOptions.getSelectedIndex() <=currentLevel ) {
			highlevel=callerMV.measureMatrix.levelOptions.getSelectedIndex();
		}
		
		if (!withSpatialConstraint) {
			reordering(highlevel,measureIdx);
		}

		configureGroupedVariables(highlevel, this.currentLevel, measureIdx);
		if (update == false) { // setup
			selectedVarNames = new String[] { measureTypes[measureIdx] };
			callerMV.measureMatrix.setSelectableCells(this.cell2Did, 0);
			callerMV.measureMatrix.setData(grouppedRowVars, grouppedColVars,
					selectedVarNames, this.dataMatrix, false, true,
					this.currentLevel);
		} else {
			callerMV.measureMatrix.updateData(grouppedRowVars, grouppedColVars);
		}

	}

	/**
	 * Orders one group of tempSize regions, starting at startIdx in orderedIDs, so that positive
	 * measures fall on one side of the diagonal. Each region is first sorted by how many other
	 * group members send it a positive measure, using SortableIntegerWithID's ordering. Then
	 * fineTune runs until it makes no swap. The returned values are positions relative to
	 * startIdx.
	 */
	public int[] makeTriangleOrder(int tempSize, int startIdx) {
		SortableIntegerWithID[] positiveCnt = new SortableIntegerWithID[tempSize];

		for (int i = 0; i < tempSize; i++) {
			positiveCnt[i] = new SortableIntegerWithID();
			int colCnt = 0;

			for (int j = 0; j < tempSize; j++) { //colCnt
				if (j != i && regionMeasure[orderedIDs[j + startIdx]][orderedIDs[i + startIdx]]> 0) {
					colCnt++;
				}
			}

			positiveCnt[i].setValueAndID(colCnt, i);
		}// end counting i

		Arrays.sort(positiveCnt);
		int[] tempOrderedIds = new int[tempSize];
		for (int i = 0; i < tempSize; i++) {
			tempOrderedIds[i] = positiveCnt[i].getId();
		}

		// do some fine tuning to make lower triangle as much as possible
		int maxMoveCnt = tempSize * 2;
		int[][] moves = new int[maxMoveCnt][2];

		int iterationCount = 0;
		boolean improvement;
		do {
			iterationCount++;
			improvement = fineTune(tempSize, startIdx, tempOrderedIds);
		} while (improvement);

		System.out.println("Iteration Count= " + iterationCount);
		return tempOrderedIds;
	}

	/**
	 * Scans adjacent pairs (a, b) of the current order and computes m[b][a] - m[a][b]. It swaps
	 * only the pair with the largest positive difference. With m[b][a] = 5 and m[a][b] = 2 the
	 * difference is 3, and b moves ahead of a; that pair then scores -3 and is not swapped back at
	 * once. Returns whether a swap happened.
	 */
	public boolean fineTune(int tempSize, int startIdx, int[] tempOrderedIds) {
		boolean improvement = false;

		double bestImprove = 0;
		int bestMove = -1;
		for (int i = 0; i < tempSize - 1; i++) {
			double diff = regionMeasure[orderedIDs[tempOrderedIds[i + 1]+ startIdx]][orderedIDs[tempOrderedIds[i]+ startIdx]]
					- regionMeasure[orderedIDs[tempOrderedIds[i]+ startIdx]][orderedIDs[tempOrderedIds[i+ 1]+ startIdx]];

			if (diff > bestImprove) {
				bestImprove = diff;
				bestMove = i;
			}
		}

		if (bestMove != -1) {
			improvement = true;
			int temp = tempOrderedIds[bestMove];
			tempOrderedIds[bestMove] = tempOrderedIds[bestMove + 1];
			tempOrderedIds[bestMove + 1] = temp;
		}

		return improvement;
	}// end of fineTune

	/**
	 * Reorders orderedIDs inside each region of level highLevel, keeping each group together. It
	 * walks the groups as contiguous blocks, so orderedIDs must already hold each group in one
	 * run. Groups of one or two regions keep their order. The net flow measure uses the triangle
	 * order; the others use average-link clustering followed by optimal leaf ordering.
	 */
	public void reordering(int highLevel, int measureIdx) {

		int highLevelRegNum = regNum[highLevel];

		// order each higher level group separately, keeping the grouped
		// regions together

		// Get the group sizes
		int[] currentToHighLevel = new int[regNum[currentLevel]];
		for (int i = 0; i < this.regionalization.length; i++) {
			// Maps each current region to its higher-level region. If units of one region
			// disagree, the last unit wins.
			currentToHighLevel[this.regionalization[i][currentLevel]] = this.regionalization[i][highLevel];
		}
		int[] orderedCurToHighLevel = new int[regNum[currentLevel]];
		for (int i = 0; i < regNum[currentLevel]; i++) {
			orderedCurToHighLevel[i] = currentToHighLevel[this.orderedIDs[i]];
		}
		int[] groupSizes = new int[highLevelRegNum];
		Arrays.fill(groupSizes, 0);
		for (int i = 0; i < regNum[currentLevel]; i++) {
			groupSizes[orderedCurToHighLevel[i]]++;
		}

		int startIdx = 0;
		int[] newOrderedIDs = new int[this.orderedIDs.length];
		for (int r = 0; r < highLevelRegNum; r++) {
			// check the size
			int tempSize = groupSizes[orderedCurToHighLevel[startIdx]];
			if (tempSize <= 2) { // trivial cases, don't use Ordering
				for (int i = 0; i < tempSize; i++) {
					newOrderedIDs[i + startIdx] = this.orderedIDs[i+ startIdx];
				}
				startIdx += tempSize;
			} else {
				int[] tempOrderedIds;
				// Same row-plus-column distance as in updateOrderedIDs, restricted to the group's
				// regions.
				if (measureIdx != indx_NET) {
					// calculate euclidean distance between objects
					float matrixData[][] = new float[tempSize][tempSize];

					// calculate distance between objects
					// by stepping through columns and using
					// each value as a dimension
					this.tempA = new float[tempSize];
					this.tempB = new float[tempSize];
					for (int i = 0; i < tempSize; i++) {
						for (int j = i; j < tempSize; j++) {
							this.tempA = regionMeasure[this.orderedIDs[i+ startIdx]];
							this.tempB = regionMeasure[this.orderedIDs[j+ startIdx]];
							matrixData[i][j] = MathUtil.getEuclideanDistance( tempA, tempB);
							matrixData[j][i] = matrixData[i][j];
						}
					}
					// find the distance between rows by using each row as
					// a dimension and stepping through columns
					this.tempA = new float[tempSize];
					this.tempB = new float[tempSize];
					for (int j = 0; j < tempSize; j++) {
						for (int k = j; k < tempSize; k++) {
							for (int i = 0; i < tempSize; i++) {
								this.tempA[i] = regionMeasure[this.orderedIDs[i+ startIdx]][this.orderedIDs[j+ startIdx]];
								this.tempB[i] = regionMeasure[this.orderedIDs[i+ startIdx]][this.orderedIDs[k+ startIdx]];
							}
							matrixData[j][k] += MathUtil.getEuclideanDistance( tempA, tempB);
							matrixData[k][j] = matrixData[j][k];
						}
					}
					// Ordering algorithm
					alo = new LinearOrderingAverageLink();
					alo.setDistanceMatrix(matrixData, null);
 
					optlo = new OptimalLeafOrdering();
					// average link
					optlo.setData(alo.getOrderingResult(),
							alo.getEncodingResult(), null, matrixData, "ALO");

					tempOrderedIds = optlo.getOrderingResult();
					// make the larger half to the left to make the lower part
					// more dense for the upper triangle matrix overview
					for (int i = 0; i < tempSize; i++) {
						if (tempOrderedIds[i] == tempSize - 1
								&& i < tempSize / 2) {

							for (int left = 0, right = tempSize - 1; left < right; left++, right--) {
								int temp = tempOrderedIds[left];
								tempOrderedIds[left] = tempOrderedIds[right]; // swap
																				// the
																				// elements
								tempOrderedIds[right] = temp;
							}
							break;
						}
					}

				} else {
					tempOrderedIds = makeTriangleOrder(tempSize, startIdx);
				}

				// Turns positions within the block back into region ids taken from the old order.
				for (int i = 0; i < tempSize; i++) {
					newOrderedIDs[i + startIdx] = this.orderedIDs[tempOrderedIds[i]+ startIdx];
				}

				startIdx += tempSize;
			}
		}

		this.orderedIDs = newOrderedIDs;
	}// end of reordering

	/**
	 * For every level, lists region ids in the order they appear when units are sorted by their
	 * code of region ids across all levels, for example "0 3 7" for row {0, 3, 7}. It also builds
	 * a cumulative spacing per region. Both arrays have maxID+1 slots per level.
	 */
	private int[][][] getOrderingFromRegions(int[][] regResult) {
		int levels = regResult[0].length;
		int[] maxID = new int[levels];
		Arrays.fill(maxID, -999);
		for (int r = 0; r < levels; r++) {
			for (int i = 0; i < regResult.length; i++) {
				if (regResult[i][r] > maxID[r]) {
					maxID[r] = regResult[i][r];
				}
			}
		}
		int[][][] orderingAndEncoding = new int[levels][][];
		for (int r = 0; r < levels; r++) {
			orderingAndEncoding[r] = new int[2][maxID[r] + 1];
		}

		// build a sortable code of the region ids at every level for each unit
		int n = regResult.length;
		String[] strCodes = new String[n];
		for (int i = 0; i < n; i++) {
			strCodes[i] = Integer.toString(regResult[i][0]);
			for (int j = 1; j < levels; j++) {
				strCodes[i] += " " + Integer.toString(regResult[i][j]);
			}
		}
		SortableStringWithID[] stringCodeWithIDs = new SortableStringWithID[strCodes.length];
		for (int i = 0; i < stringCodeWithIDs.length; i++) {
			stringCodeWithIDs[i] = new SortableStringWithID(strCodes[i], i);
		}
		Arrays.sort(stringCodeWithIDs);

		int[][] orderedReg = new int[n][levels];
		for (int i = 0; i < n; i++) {
			String strCode = (String) stringCodeWithIDs[i].getVal();
			String[] temp = strCode.split("\\s");
			for (int j = 0; j < levels; j++) {
				orderedReg[i][j] = Integer.parseInt(temp[j]);
			}
		}

		for (int r = 0; r < levels; r++) {
			// ordering: region ids in the sorted order
			int regionCnt = 0;
			// Records each new id seen while walking the sorted units, so each run of equal ids
			// adds one entry. setID2 stores, for each sorted unit, the position of its run.
			orderingAndEncoding[r][0][0] = orderedReg[0][r];
			regionCnt++;
			int currentID = orderedReg[0][r];
			for (int i = 1; i < n; i++) {
				if (orderedReg[i][r] != currentID) {
					currentID = orderedReg[i][r];
					orderingAndEncoding[r][0][regionCnt] = currentID;
					regionCnt++;
				}
				stringCodeWithIDs[i].setID2(regionCnt - 1);
			}

			// encoding: distances between neighbouring regions from the
			// levels above
			int length = maxID[r];
			for (int j = 0; j <= r; j++) {
				currentID = orderedReg[0][j];
				for (int i = 1; i < n; i++) {
					if (orderedReg[i][j] != currentID) {
						currentID = orderedReg[i][j];
						if (orderingAndEncoding[r][1][stringCodeWithIDs[i].getID2()] == 0) {
							orderingAndEncoding[r][1][stringCodeWithIDs[i].getID2()] = length;
							length--;
						}
					}
				}
			}
			for (int i = 1; i < orderingAndEncoding[r][1].length; i++) {
				orderingAndEncoding[r][1][i] += orderingAndEncoding[r][1][i - 1];
			}
		}
		return orderingAndEncoding;
	}

	/**
	 * Builds row and column variables in orderedIDs order, grouped under "reg" plus the
	 * higher-level id when there are at most 50 groups. Above that, all regions go into a single
	 * group "reg0". Group blocks are read as contiguous runs, as in reordering.
	 */
	public void configureGroupedVariables(int highLevel, int currentLevel, int measureIdx) {
		int highLevelRegNum = regNum[highLevel];
		String[] highLevelRegionNames;
		String[][] regionVarNames;
		if (highLevelRegNum <= 50) {
			int[] currentToHighLevel = new int[regNum[currentLevel]];
			for (int i = 0; i < regionalization.length; i++) {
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
				int tempSize = groupSizes[orderedCurToHighLevel[startIdx]];
				highLevelRegionNames[i] = "reg" + orderedCurToHighLevel[startIdx];
				regionVarNames[i] = new String[tempSize];
				for (int j = 0; j < tempSize; j++) {
					regionVarNames[i][j] = "" + orderedIDs[j + startIdx];
				}
				startIdx += tempSize;
			}
		} else {
			// too many groups: put all regions into one group
			highLevelRegNum = 1;
			highLevelRegionNames = new String[highLevelRegNum];
			regionVarNames = new String[highLevelRegNum][];
			highLevelRegionNames[0] = "reg0";
			regionVarNames[0] = new String[regNum[currentLevel]];
			for (int j = 0; j < regNum[currentLevel]; j++) {
				regionVarNames[0][j] = "" + orderedIDs[j];
			}
		}

		rowValuesAsVariables = new Variable[regNum[currentLevel]];
		for (int i = 0; i < rowValuesAsVariables.length; i++) {
			rowValuesAsVariables[i] = new Variable("" + orderedIDs[i], orderedIDs[i]);
		}
		grouppedRowVars = new GroupedVariables(rowValuesAsVariables, "test",
				highLevelRegionNames, regionVarNames, null);

		colValuesAsVariables = new Variable[regNum[currentLevel]];
		for (int i = 0; i < colValuesAsVariables.length; i++) {
			colValuesAsVariables[i] = new Variable("" + orderedIDs[i], orderedIDs[i]);
		}
		grouppedColVars = new GroupedVariables(colValuesAsVariables, "test",
				highLevelRegionNames, regionVarNames, null);
	}

	/**
	 * Replaces the level combo box with one listing reg and selects the last level. Its listener
	 * switches FlowMap's level, swaps the current multivariate aggregate and pair map when such
	 * data is loaded, tells matrix listeners and refreshes the flow and measure text.
	 */
	private void updateRegSelection() {
		regionButtonPanel.remove(regionSelection);
		regionSelection = new JComboBox(reg);
		regionSelection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int regIdx = regionSelection.getSelectedIndex();
				int oldLevel = flowMap.getCurrentLevel();
				// Compares with FlowMap's level rather than currentLevel, so re-selecting the
				// level already shown does nothing.
				if (oldLevel != regIdx) {
					currentLevel = regIdx;
					if (!"release".equals("release")) {
						updateOrderedIDs(curMeasureIdx, false);
					}
					flowMap.setLevel(regIdx);
					if (!callerMV.noFlwMVdata) {
						mvAggre_CUR = mvAggreFull[regIdx];
						pairToIdx_CUR = pairToIdx[regIdx];
						fireMVDataChangeEvent(new MatrixEvent(this));
					}
					updateInfo(false, true, true);
				}
			}
		});
		regionSelection.setSelectedIndex(reg.length - 1);
		regionSelection.setEnabled(!unitRegion);
		regionButtonPanel.add(regionSelection);
	}

	private void changeDensity(int sel_colId) {
		selAttrId = sel_colId;
	}

	public void setDefaultMVDataPaths(String[] fNames) {
		defaultMVfnames = fNames;
	}

	/**
	 * Loads the files set earlier by setDefaultMVDataPaths; if none were set, defaultMVfnames is
	 * null and processMVData throws on its length. Returns true only when there is at least one
	 * path and processing succeeded.
	 */
	public boolean automaticMVDataload(int[] regNum) {
		boolean success = false;
		success = processMVData(defaultMVfnames, regNum);
		if (defaultMVfnames.length != 0 && success) {
			return true;
		}
		return false;
	}

	/**
	 * Per file, the number of variables in that file plus all earlier ones: files with 3 and 2
	 * variables give [3, 5]. A file rejected for too few columns keeps 0.
	 */
	int[] vCommulativeCntInMVfiles = null;
	/**
	 * The listener vectors are copied on every add or remove, so a fire loop that already holds
	 * the old vector is not affected by changes made during it.
	 */
	Vector selectionListeners;
	private transient Vector changeListeners;
	private transient Vector dataListeners;
	private transient Vector matrixListeners;
	private transient Vector layerControlListeners;

	/**
	 * Aggregates each CSV file to the origin-destination pairs FlowMap shows at the last level,
	 * merges the variables of all accepted files into one table with two leading id columns, then
	 * derives every other level from it. Returns false when no file was accepted. On success it
	 * fills mvAggreFull, pairToIdx and both subset lists, and points the current aggregate at the
	 * last level.
	 */
	private boolean processMVData(String[] fNames, int[] regNum) {
		ProcessMultivariateFlow dataPro = new ProcessMultivariateFlow();
		SystemOutput.println("Aggregating multivariate data...");
		// Count of levels; the last level's column index is lastRegSet - 1.
		int lastRegSet = regionalization[0].length;
		mvAggreFull = new float[lastRegSet][][];
		pairToIdx = new HashMap[lastRegSet];
		int[] regID = new int[regionalization.length];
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
		// Pairs come from FlowMap's current display, so flowMap must already exist.
		int[][] orgDestPair = getOrgDestPair();
		pairToIdx[lastRegSet - 1] = new HashMap<Integer, Integer>(orgDestPair.length);
		vCommulativeCntInMVfiles = new int[fCnt];

		// aggregate each file at the last region level
		for (int file = 0; file < fCnt; file++) {
			ReadCSVFile mvCSV = new ReadCSVFile(fNames[file], true);
			// A file with fewer than three columns is reported and skipped. Its aggregate and
			// names stay null, and its variable count stays 0.
			if (mvCSV.colCount < 3) {
				SystemOutput.error("The MV file" + fNames[file]
						+ " does not contain the minimum of attributes: "
						+ "the origin Id, the destination Id and the flow volulme");
			} else {
				int minRegID = MathUtil.getMin(regID);
				File mvFile = new File(fNames[file]);
				SystemOutput.print("minRegionID=" + minRegID + "  Region set# = "
						+ lastRegSet + "  Variables: " + mvFile.getName());
				mvAggr_f[file] = dataPro.aggregateMVData(regID, mvCSV, orgDestPair,
						callerMV.getUnitShapeIDHash(), false, pairToIdx[lastRegSet - 1]);
				// With a first column type of 2, the names are the first two column names plus
				// every numeric name, and all numeric columns are variables. Otherwise the numeric
				// names already include the two id columns, so two are subtracted from the count.
				if (mvCSV.types[0] == 2) {
					varNamesInFiles[file] = new String[mvCSV.colNameNumeric.length + 2];
					varNamesInFiles[file][0] = mvCSV.colName[0];
					varNamesInFiles[file][1] = mvCSV.colName[1];
					System.arraycopy(mvCSV.colNameNumeric, 0, varNamesInFiles[file], 2,
							mvCSV.colNameNumeric.length);
					varCntInFile[file] = mvCSV.colNameNumeric.length;
				} else {
					varNamesInFiles[file] = mvCSV.colNameNumeric;
					varCntInFile[file] = mvCSV.colNameNumeric.length - 2;
				}
				varCntSum += varCntInFile[file];
				vCommulativeCntInMVfiles[file] += varCntSum;
			}
		}

		int first = 0;
		// The first accepted file supplies the row count and the two id columns of the merged
		// table.
		while (first < fCnt && mvAggr_f[first] == null) {
			first++;
		}
		if (first == fCnt) {
			return false;
		}
		flowCnt = mvAggr_f[first].length;
		varNames = new String[varCntSum];
		String[] varNames_wIDs = new String[varCntSum + 2];
		varNames_wIDs[0] = "fromID";
		varNames_wIDs[1] = "toID";
		int varN = 0;
		for (int k = 0; k < fCnt; k++) {
			if (varNamesInFiles[k] == null) {
				continue;
			}
			System.arraycopy(varNamesInFiles[k], 2, varNames, varN, varCntInFile[k]);
			System.arraycopy(varNamesInFiles[k], 2, varNames_wIDs, 2 + varN, varCntInFile[k]);
			varN += varCntInFile[k];
		}

		// merge the variables of all files; the first two columns are the ids
		float[][] mvAggr_MAX_all_wIDs = new float[flowCnt][varCntSum + 2];
		mvAggreFull[lastRegSet - 1] = new float[flowCnt][varCntSum];
		for (int i = 0; i < flowCnt; i++) {
			mvAggr_MAX_all_wIDs[i][0] = mvAggr_f[first][i][0];
			mvAggr_MAX_all_wIDs[i][1] = mvAggr_f[first][i][1];
		}
		for (int i = 0; i < flowCnt; i++) {
			int v = 2;
			// Files are walked in order and each adds varCntInFile[k] columns. A skipped file adds
			// none, so with files of 3, 0 and 2 variables the merged columns 2 to 4 come from the
			// first and 5 to 6 from the third.
			for (int k = 0; k < fCnt; k++) {
				for (int j = 2; j < varCntInFile[k] + 2; j++) {
					mvAggreFull[lastRegSet - 1][i][v - 2] = mvAggr_f[k][i][j];
					mvAggr_MAX_all_wIDs[i][v] = mvAggr_f[k][i][j];
					v++;
				}
			}
		}
		mvAggre_CUR = mvAggreFull[lastRegSet - 1];
		pairToIdx_CUR = pairToIdx[lastRegSet - 1];
		flowMap.setLevel(lastRegSet);

		// For hierarchical regionalizations each lower level index is built from the level just
		// above it: regID_t maps each region of level r+1 to its region at level r, using one
		// sample unit per region, and the previous aggregate (ids included) is aggregated again.
		// The sampling loop stops once every region has a sample.
		if (RegUtil.isHierarchy(regionalization)) {
			System.out.println("The regions are hierarchical");
			// aggregate each level from the level below it
			float[][] temp = mvAggr_MAX_all_wIDs;
			for (int r = lastRegSet - 2; r >= 0; r--) {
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
					regID_t[i] = newregresult[i][r];
				}
				orgDestPair = getOrgDestPair(r);
				pairToIdx[r] = new HashMap<Integer, Integer>(orgDestPair.length);
				temp = dataPro.aggregateMVData(regID_t, temp, orgDestPair, false, pairToIdx[r]);
				mvAggreFull[r] = new float[temp.length][temp[0].length];
				for (int x = 0; x < temp.length; x++) {
					for (int y = 0; y < temp[0].length - 2; y++) {
						// The two id columns are dropped when storing a level, so column y holds
						// variable y as at the last level.
						mvAggreFull[r][x][y] = temp[x][y + 2];
					}
				}
			}
		} else {
			System.out.println("The regions are not hierarchical");
			// aggregate each level from the last level
			for (int r = 0; r < lastRegSet - 1; r++) {
				for (int i = 0; i < regionalization.length; i++) {
					regID[i] = regionalization[i][r];
				}
				orgDestPair = getOrgDestPair(r);
				pairToIdx[r] = new HashMap<Integer, Integer>(orgDestPair.length);
				float[][] temp = dataPro.aggregateMVData(regID, mvAggr_MAX_all_wIDs, orgDestPair, false, pairToIdx[r]);
				mvAggreFull[r] = new float[temp.length][];
				for (int x = 0; x < temp.length; x++) {
					mvAggreFull[r][x] = new float[temp[x].length];
					for (int y = 0; y < temp[x].length - 2; y++) {
						mvAggreFull[r][x][y] = temp[x][y + 2];
					}
				}
			}
		}

		// Both subset lists show the merged variable names. Their indices are what the Get Measure
		// buttons send to the caller.
		mvUnitAttrList.setListData(varNames);
		unitControlMsgPane.validate();
		unitControlMsgPane.repaint();
		mvRegAttrList.setListData(varNames);
		regControlMsgPane.validate();
		regControlMsgPane.repaint();
		return true;
	}

	public int[] getCommuVCntInMVfiles() {
		return vCommulativeCntInMVfiles;
	}

	/**
	 * Computes the selected measure at level regLevelIndex and lists every ordered pair of
	 * distinct regions whose measure is not NaN. The region count m is the largest id plus one, so
	 * with m = 3 there are at most 6 pairs.
	 */
	private int[][] getOrgDestPair(int regLevelIndex) {
		int[] currentRegionIDs = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++) {
			currentRegionIDs[i] = regionalization[i][regLevelIndex];
		}
		float[][] regionFlowsMeasure = ms.calculateMeasureMatrixForRegions(currentRegionIDs);
		int m = MathUtil.getMax(currentRegionIDs) + 1;
		int totalPossibleFlwCnt = m * m;
		int[][] temporgDestPair = new int[totalPossibleFlwCnt][2];
		for (int i = 0; i < totalPossibleFlwCnt; i++) {
			temporgDestPair[i][0] = -1;
			temporgDestPair[i][1] = -1;
		}
		int countFlows = 0;
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < m; j++) {
				if (i != j && !Float.isNaN(regionFlowsMeasure[i][j])) {
					temporgDestPair[countFlows][0] = i;
					temporgDestPair[countFlows][1] = j;
					countFlows++;
				}
			}
		}
		int[][] orgDestPair = new int[countFlows][2];
		countFlows = 0;
		for (int i = 0; i < orgDestPair.length; i++) {
			orgDestPair[countFlows][0] = temporgDestPair[i][0];
			orgDestPair[countFlows][1] = temporgDestPair[i][1];
			countFlows++;
		}
		return orgDestPair;
	}

	/**
	 * Adds only listeners not already present. The vector is replaced rather than changed in
	 * place.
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
		if (selectionListeners != null && selectionListeners.contains(l)) {
			Vector v = (Vector) selectionListeners.clone();
			v.removeElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * Iterates over the vector read at the start, so listeners added or removed during the loop
	 * take effect on the next fire.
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

	public FlowMap getFlowMap() {
		return flowMap;
	}

	public Map getMap() {
		return flowMap.getMap();
	}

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

	public int[][] getCurRegResults() {
		return regionalization;
	}

	/**
	 * Uses FlowMap's level rather than currentLevel; both are changed together by the level combo
	 * box.
	 */
	public int getCurRegionCount() {
		return regNum[flowMap.getCurrentLevel()];
	}

	/**
	 * Returns the pairs FlowMap currently draws. The overload with a level argument computes pairs
	 * from the measure instead.
	 */
	public int[][] getOrgDestPair() {
		return flowMap.getOrgDestPairs();
	}

	/**
	 * Null until processMVData has run. After that it follows the level combo box.
	 */
	public float[][] getMVAggreFlowData() {
		return mvAggre_CUR;
	}

	public HashMap<Integer, Integer> getPairToIdx() {
		return pairToIdx_CUR;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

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
	 * Only sets the text. The field's listener fires on Enter, so FlowMap's threshold does not
	 * change here.
	 */
	public void setflowThresholdTextFieldText(float t_threshold) {
		flowThresholdTextField.setText(Float.toString(t_threshold));
	}

	public synchronized void addChangeListener(ChangeListener l) {
		Vector v = changeListeners == null ? new Vector(2)
				: (Vector) changeListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			changeListeners = v;
		}
	}

	private void fireStateChanged(ChangeEvent e) {
		if (changeListeners != null) {
			Vector listeners = changeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((ChangeListener) listeners.elementAt(i)).stateChanged(e);
			}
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

	/**
	 * Notifies data listeners through DataChangedEvent. The measure and line type listeners call
	 * it.
	 */
	private void fireMeasureChanged(DataEvent e) {
		if (dataListeners != null) {
			Vector listeners = dataListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((DataListener) listeners.elementAt(i)).DataChangedEvent(e);
			}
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
	 * Matrix listeners are told when the threshold, the flow/node layer mode or the level changes.
	 */
	private void fireMVDataChangeEvent(MatrixEvent e) {
		if (matrixListeners != null) {
			Vector listeners = matrixListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((MatrixListener) listeners.elementAt(i)).matrixDataChanged(e);
			}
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
		if (layerControlListeners != null && layerControlListeners.contains(l)) {
			Vector v = (Vector) layerControlListeners.clone();
			v.removeElement(l);
			layerControlListeners = v;
		}
	}

	/**
	 * Reaches FlowMap and its Map, which setData registered, plus any other registered listener.
	 */
	protected void fireLayerChanged(LayerEvent e) {
		if (layerControlListeners != null) {
			Vector listeners = layerControlListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((LayerListener) listeners.elementAt(i)).layerChanged(e);
			}
		}
	}

	// keeps the check boxes in step with the layer state
	public void layerChanged(LayerEvent e) {
		// Keeps the check boxes in step with layer events from FlowMap, its Map or this panel.
		// setSelected does not fire ActionListeners, so the boxes change without sending events
		// back. Code 5555 on the unit or region layer asks the caller to refresh that layer's
		// connection.
		int layer = e.getLayer().getId();
		int t = e.getType();
		int unitLayer = flowMap.getUnitLayerId();
		int regionLayer = flowMap.getRegionLayerId();
		int nodeLayer = flowMap.getNodeLayerId();
		int flowLayer = flowMap.getFlowLayerId();
		if (layer == unitLayer && t == 5555) {
			callerMV.refreshConnectionUnitlayer();
		}
		if (layer == regionLayer && t == 5555) {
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
			default:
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
			default:
				break;
			}
		}
		// The node and flow layers have no case for 66661, so a boundary-off code leaves their
		// boxes unchanged.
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
			default:
				break;
			}
		}
		if (layer == flowLayer) {
			switch (t) {
			case 55550:
				flowsCheckBox.setSelected(true);
				break;
			case 55551:
				flowsCheckBox.setSelected(false);
				break;
			case 66660:
				flowsCheckBox.setSelected(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the spinners from the flow layer's current transparencies before showing the dialog,
	 * so the flow layer must exist. The dialog is centred on the caller frame.
	 */
	public void changeFlowTransparency() {
		orgSpinner.setValue(Integer.valueOf(flowMap.getFlowLayer().getOrgTransparency()));
		desSpinner.setValue(Integer.valueOf(flowMap.getFlowLayer().getDesTransparency()));
		flowTransDialog.setLocationRelativeTo(callerMV);
		flowTransDialog.setVisible(true);
	}
}
