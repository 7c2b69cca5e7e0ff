/*
 * Swing control panel that drives a FlowMap view of flows between regions at several
 * regionalization levels and keeps its controls in step with the map. setData must be called
 * first: it stores the unit-to-region table, builds matching lists of expectation and measure
 * objects, lays out three control panes that callers fetch through getters, creates the FlowMap
 * and wires layer events in both directions. Checkbox, combo and text-field handlers push changes
 * into flowMap and then notify the registered change, data, matrix and layer listeners, while
 * layerChanged mirrors map-side changes back into the checkboxes. processMVData aggregates
 * multivariate flow files to every level so the region combo can switch the current arrays, and
 * updateOrderedIDs derives a region order for the caller's measure matrix.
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
import edu.sc.geography.regionalization.si.ExpectationSI_GRAVITYprim;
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
 * The panel itself stays empty; its controls go into flwControlMsgPane, unitControlMsgPane and
 * regControlMsgPane, which callers fetch and place. It also listens to layer events from flowMap
 * and its Map.
 */
public class RegionExplorer_MV extends JPanel implements LayerListener {

	private static final long serialVersionUID = 7625554330461671626L;

	private DefaultListModel valueListModel = new DefaultListModel();

	private JTextArea messageTextAreaFlw = new JTextArea();
	private JTextArea messageTextAreaUnit = new JTextArea();
	private JTextArea messageTextAreaReg = new JTextArea();

	private JScrollPane messagePaneFlw = new JScrollPane(messageTextAreaFlw);
	private JScrollPane messagePaneUnit = new JScrollPane(messageTextAreaUnit);
	private JScrollPane messagePaneReg = new JScrollPane(messageTextAreaReg);

	private JPanel regionButtonPanel = new JPanel(new GridLayout(1, 2));
	private JPanel p = new JPanel(new GridLayout(1, 2));
	private JPanel flowP = new JPanel(new GridLayout(1, 2));

	private JPanel flowControlPane = new JPanel(new GridLayout(2, 2));
	private JPanel unitControlPane = new JPanel(new GridLayout(1, 3));
	private JPanel regControlPane = new JPanel(new GridLayout(1, 2));
	private JPanel flwControlMsgPane = new JPanel(new BorderLayout());
	private JPanel unitControlMsgPane = new JPanel(new BorderLayout());
	private JPanel regControlMsgPane = new JPanel(new BorderLayout());

	/**
	 * Labels of the node measures offered in both "Network Measures" lists; the indices the user
	 * selects there are passed straight to callerMV.addNetworkMeasureAtUnitAndRegLayer.
	 */
	public String[] graphAttrbuteNames = { "In-flow", "Out-flow", "Gross-flow",
			"Net-flow", "In-degree", "Out-degree ", "Gross-degree " };
	public static int INFLOW = 0, OUTFLOW = 1, GROSSFLOW = 2, NETFLOW = 3,
			INDEGREE = 4, OUTDEGREE = 5, GROSSDEGREE = 6, INCV = 7, OUTCV = 8,
			INGINI = 9, OUTGINI = 10;

	/**
	 * Only the first two styles have combo labels, so the combo's selected index (0 or 1) is what
	 * setLineType receives.
	 */
	public static String[] lineTypes = { "Line: Directed Straight ",
			"Line: Directed Curved " };
	public static int DIRECTIONALSTRAIGHT = 0, DIRECTIONALCURVED = 1,
			UNDIRECTIONALSTRAIGHT = 2, UNDIRECTIONALCURVED = 3;
	/**
	 * style and styleInLayer are parallel: entry k of styleInLayer is the SymbolLine drawing mode
	 * for style k, so directed and undirected variants share the straight and curved modes.
	 */
	public static int[] style = { DIRECTIONALSTRAIGHT, DIRECTIONALCURVED,
			UNDIRECTIONALSTRAIGHT, UNDIRECTIONALCURVED };
	public static int[] styleInLayer = { SymbolLine.STRAIGHT,
			SymbolLine.CURVED, SymbolLine.STRAIGHT, SymbolLine.CURVED };

	private JComboBox lineTypeSelection = new JComboBox(lineTypes);

	public String reg[];
	public String curMeasureName;
	public ExpectationSI[] expectations;
	public MeasureSI[] measures;
	private JList unitGraphList = new JList(graphAttrbuteNames);
	private JList regGraphList = new JList(graphAttrbuteNames);
	private JList mvUnitAttrList;
	private JList mvRegAttrList;

	private JComboBox measureSelection;
	/**
	 * Placeholder only; updateRegSelection replaces this combo with one holding a label per
	 * regionalization level.
	 */
	private JComboBox regionSelection = new JComboBox(new String[] {
			"select regions", "" });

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
	 * Static fields are initialized before instance fields, so this reads showUnitBoundary's
	 * current static value, false unless other code changed it first.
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

	private JProgressBar progressBar = new JProgressBar(0, 100);

	private JRadioButton classColorButton;
	private JRadioButton singleColorButton;
	private ButtonGroup colorButtonGroup;

	public TestInteractionAnalysis_MV callerMV;
	public FlowMap flowMap;

	private JDialog flowTransDialog;
	private JLabel orgFlowLabel, desFlowLabel;
	private JSpinner orgSpinner, desSpinner;
	private SpinnerNumberModel orgSpinModel, desSpinModel;
	private JButton okButton, applyButton;
	private JFrame frame;
	/**
	 * flowTable is the unit-to-unit flow matrix from setData, attrArrays the per-unit attribute
	 * rows indexed by TestInteractionAnalysis_MV.POP and AREA, and mvAggre_CUR the multivariate
	 * rows of the level now shown.
	 */
	private float[][] flowTable, attrArrays, mvAggre_CUR;
	/**
	 * One aggregated multivariate table per regionalization level, filled by processMVData;
	 * pairToIdx holds the matching map per level and the _CUR fields point at the current level's
	 * entries.
	 */
	private float[][][] mvAggreFull;
	private HashMap<Integer, Integer>[] pairToIdx;
	private HashMap<Integer, Integer> pairToIdx_CUR;

	private float[] unitAreas, unitPopulation;
	private float currentThreshold = 0;
	public float[] tempA, tempB;
	private Shape[] unitShapes;
	private ExpectationSI ex;
	private MeasureSI ms;
	private int currentLevel;
	private int[] regNum;
	/**
	 * Maps a linear cell index of the region-by-region matrix to its row and column, filled
	 * row-major in updateOrderedIDs.
	 */
	private int[][] cell2Did;
	/**
	 * regionalization[unit][level] gives the region id of each unit at each level; the last column
	 * is the level shown first.
	 */
	private int[][] regionalization;
	private int selAttrId = 1;

	/**
	 * Records whether flows and nodes share one layer (MV) or use separate layers (NORMAL), so the
	 * Flows/Nodes checkbox only switches when the mode actually changes.
	 */
	public int nodeMode = 0;
	public int NORMAL = 0, MV = 1;

	/**
	 * These indices position each measure in expectations, measures and measureTypes. setData
	 * reassigns them, because without population data the population measure is dropped and the
	 * later ones shift down by one.
	 */
	private int indx_FLOW = 0, indx_POP = 1, indx_RAW = 2, indx_NET = 3,
			indx_FE = 4, indx_IPFP = 5, indx_GRAVITYD = 6;
	/**
	 * lineType keeps -1 until the user picks from the line-type combo, even though that combo
	 * starts on index 1.
	 */
	public int curMeasureIdx = indx_FLOW, lineType = -1;
	/**
	 * Index of the measure used at start; setData lowers it by one when population is absent, so
	 * it still points at "Original Flow" (2 becomes 1).
	 */
	private int defaultExMsIndex = indx_RAW;

	public static int UNIT = 1000, REGION = 2000, FLOW = 3000, NODE = 4000;
	/**
	 * The entry order Unit, Region, Flow, Node matches targetCombo, so the dialog's selected index
	 * looks up the feature code passed to flowMap.
	 */
	public static int[] features = { UNIT, REGION, FLOW, NODE };
	/**
	 * Replaced in setData before setupUI builds measureSelection from it, so the combo's indices
	 * line up with the expectations and measures arrays.
	 */
	public String measureTypes[] = { "Modularity (flow)", "Modularity (pop)",
			"Original Flow", "Net Flow", "Flow Efficiency" };
	public String[] selectedVarNames;
	private String[] varNames;
	private String[] defaultMVfnames;
	private boolean reconfigure = false;
	public static boolean showUnitBoundary = false, showFlowBoundary = false;
	public boolean withSpatialConstraint = false, unitRegion = false;

	/**
	 * orderedIDs is the display order of current-level region ids computed by updateOrderedIDs;
	 * regionIDs is the region id per unit at that level.
	 */
	protected int[] orderedIDs;
	protected int[] regionIDs;

	/**
	 * Indexed [level][0 = region ids in hierarchy order, 1 = cumulative spacing
	 * weights][position], as built by getOrderingFromRegions.
	 */
	protected int[][][] orderingAndEncoding;

	/**
	 * Region-by-region measure values at the current level; dataMatrix holds the same values
	 * wrapped in a third dimension of length one for the measure matrix.
	 */
	protected float[][] regionMeasure;
	public double[][][] dataMatrix;

	private LinearOrderingCompleteLinkage clo;
	private LinearOrderingAverageLink alo;
	private OptimalLeafOrdering optlo;

	private Variable[] variables;
	private Variable[] rowValuesAsVariables, colValuesAsVariables;
	private Variable[] rowVariablesSep, colVariablesSep;
	public GroupedVariables grouppedRowVars, grouppedColVars;
	public GroupedVariables[] separateRowVars, separateColVars;
	public GroupedVariables[] grouppedVVars;

	/**
	 * Must run after setData has chosen measureTypes and defaultExMsIndex, and before flowMap
	 * exists; its listeners read flowMap only when the user acts. It also fills the three message
	 * panes that the getters return.
	 */
	private void setupUI() {

		flowsCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				boolean b = ((JCheckBox) e.getSource()).isSelected();

				// A negative layer id means flowMap has no flow layer, so nothing is fired or
				// hidden.
				int f = flowMap.getFlowLayerId();

				if (f < 0)
					return;

				Map m = flowMap.getMap();

				if (b) {
					// The two events go to every registered layer-control listener (flowMap and
					// its Map, added in setData) before the layer's own visibility is set and
					// mirrored into flowMap.flowLayerVisible.
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55550));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				} else {
					fireLayerChanged(new LayerEvent(m.getLayer(f), 55551));
					fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
				}

				m.getLayer(f).setVisible(b);

				flowMap.flowLayerVisible = b;
			}
		});

		nodesCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				boolean b = ((JCheckBox) e.getSource()).isSelected();

				int n = flowMap.getNodeLayerId();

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
		nodesMVCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				boolean b = ((JCheckBox) e.getSource()).isSelected();

				int n = flowMap.getNodeLayerId();
				int k = flowMap.getFlowLayerId();

				if (n < 0 || k < 0)
					return;

				// Compares with nodeMode so that repeated events in the same state do not merge or
				// split the flow and node layers a second time.
				if (b && nodeMode != MV) {
					nodeMode = MV;
					FlowAndNodesSameLayers();
				} else if (!b && nodeMode != NORMAL) {
					nodeMode = NORMAL;
					FlowAndNodesSeparateLayers();
				}

			}
		});

		flowThresholdTextField.setForeground(new Color(129, 15, 124));
		flowThresholdTextField
				.setFont(new Font(Font.DIALOG, Font.BOLD, 12));

		flowThresholdTextField.setEditable(true);
		flowThresholdTextField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// The text is parsed as a float; text that is not a number makes Float.valueOf
				// throw before any state changes.
				String text = flowThresholdTextField.getText();

				float x = Float.valueOf(text);

				flowMap.setFlowFilterThreshold(x);

				// After the threshold changes, matrix listeners and change listeners are told, and
				// only the shown-flow part of the message text is rebuilt.
				fireMVDataChangeEvent(new MatrixEvent(this));
				fireStateChanged(new ChangeEvent(this));

				updateInfo(false, true, false);
			}
		});

		regionSelection.setForeground(new Color(0, 104, 55));
		measureSelection = new JComboBox(measureTypes);
		// The default index is set before the listener is attached, so no measure change reaches
		// flowMap while it is still null.
		measureSelection.setSelectedIndex(defaultExMsIndex);
		measureSelection.setForeground(new Color(0, 104, 55));

		measureSelection.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// The combo index is used directly as the index into expectations and measures,
				// which is why measureTypes must be built with the same layout.
				curMeasureIdx = measureSelection.getSelectedIndex();
				curMeasureName = (String) measureSelection.getSelectedItem();

				if (!"release".equals("release")) {
					updateOrderedIDs(curMeasureIdx, false);
				}

				// changeFlowMeasure may call measureSelection.setSelectedIndex, which fires this
				// listener again with the fallback index before the outer call finishes.
				changeFlowMeasure(curMeasureIdx);

				fireMeasureChanged(new DataEvent(this));

				// Reads back the threshold flowMap holds after the change, so the text field
				// matches what the map now filters on.
				flowThresholdTextField.setText(flowMap.getFlowThreshold() + "");
				updateInfo(true, true, true);
			}
		});

		lineTypeSelection.setForeground(new Color(0, 104, 55));
		// Set before the listener exists, so the initial choice does not call into flowMap, which
		// setupUI runs before.
		lineTypeSelection.setSelectedIndex(1);

		lineTypeSelection.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				lineType = lineTypeSelection.getSelectedIndex();
				// setLineType reports whether anything changed; data listeners hear about it only
				// in that case, but the threshold text and message are refreshed either way.
				boolean changed = flowMap.setLineType(lineType);

				if (changed)
					fireMeasureChanged(new DataEvent(this));

				flowThresholdTextField.setText(flowMap.getFlowThreshold() + "");
				updateInfo(false, true, true);
			}
		});

		// Boundary and fill checkboxes do not touch the layer directly; they only fire layer
		// events, and the listeners registered in setData apply the change.
		unitBoundaryCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				boolean b = ((JCheckBox) e.getSource()).isSelected();

				int u = flowMap.getUnitLayerId();

				if (u < 0)
					return;

				Map m = flowMap.getMap();

				if (b)
					fireLayerChanged(new LayerEvent(m.getLayer(u), 66660));
				else
					fireLayerChanged(new LayerEvent(m.getLayer(u), 66661));
			}
		});

		unitFillCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				boolean b = ((JCheckBox) e.getSource()).isSelected();

				int u = flowMap.getUnitLayerId();

				if (u < 0)
					return;

				Map m = flowMap.getMap();

				if (b)
					fireLayerChanged(new LayerEvent(m.getLayer(u), 55550));
				else
					fireLayerChanged(new LayerEvent(m.getLayer(u), 55551));
			}
		});

		setUnitGraphMeasureButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Subset indices refer to varNames as set into the list by processMVData, measure
				// indices to graphAttrbuteNames; both lists must have a selection.
				int[] mvSels = mvUnitAttrList.getSelectedIndices();
				int[] meaSels = unitGraphList.getSelectedIndices();

				if ((mvSels != null) && (meaSels != null) && mvSels.length > 0
						&& meaSels.length > 0) {

					// Earlier dimensions for the unit layer are cleared first, so each click
					// replaces rather than adds to the previous measures.
					callerMV.clearSelectedDimensions(callerMV.UNITLAYER);

					callerMV.addNetworkMeasureAtUnitAndRegLayer(
							callerMV.UNITLAYER, mvSels, meaSels, currentLevel,
							true);

					JOptionPane
							.showMessageDialog(
									null,
									"Node measure(s) based on selected flow subset(s) have been created and added to the varible list.");
				} else
					JOptionPane
							.showMessageDialog(
									null,
									"At least one variable and one node measure need to be selected.");
			}
		});

		// Starts with a single empty entry until processMVData loads the variable names.
		mvUnitAttrList = new JList(new String[] { "" });
		mvUnitAttrList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// With HORIZONTAL_WRAP, a visible row count of -1 lets the list put as many entries in a
		// row as the width allows.
		mvUnitAttrList.setVisibleRowCount(-1);
		mvUnitAttrList.setForeground(new Color(0, 104, 55));
		JScrollPane mvAttrUnitListScrollpane = new JScrollPane(mvUnitAttrList);
		mvAttrUnitListScrollpane.setPreferredSize(new Dimension(200, 60));
		mvAttrUnitListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
		mvAttrUnitListScrollpane.setBorder(BorderFactory
				.createTitledBorder("Subsets"));

		unitGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		unitGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		unitGraphList.setVisibleRowCount(-1);
		unitGraphList.setForeground(new Color(0, 104, 55));
		JScrollPane unitListScrollpane = new JScrollPane(unitGraphList);
		unitListScrollpane.setPreferredSize(new Dimension(200, 60));
		unitListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
		unitListScrollpane.setBorder(BorderFactory
				.createTitledBorder("Network Measures"));
		JPanel unitMVAndMeasurePane = new JPanel(new GridLayout(1, 2));
		unitMVAndMeasurePane.add(mvAttrUnitListScrollpane);
		unitMVAndMeasurePane.add(unitListScrollpane);

		regBoundaryCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				boolean b = ((JCheckBox) e.getSource()).isSelected();

				int r = flowMap.getRegionLayerId();

				if (r < 0)
					return;

				Map m = flowMap.getMap();

				if (b)
					fireLayerChanged(new LayerEvent(m.getLayer(r), 66660));
				else
					fireLayerChanged(new LayerEvent(m.getLayer(r), 66661));
			}
		});

		regFillCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				boolean b = ((JCheckBox) e.getSource()).isSelected();

				int r = flowMap.getRegionLayerId();

				if (r < 0)
					return;

				Map m = flowMap.getMap();

				if (b)
					fireLayerChanged(new LayerEvent(m.getLayer(r), 55550));
				else
					fireLayerChanged(new LayerEvent(m.getLayer(r), 55551));
			}
		});

		setRegGraphMeasureButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				int[] mvSels = mvRegAttrList.getSelectedIndices();
				int[] meaSels = regGraphList.getSelectedIndices();

				if ((mvSels != null) && (meaSels != null) && mvSels.length > 0
						&& meaSels.length > 0) {

					// Same flow as the unit button but aimed at callerMV.REGLAYER, using the
					// region panel's own subset and measure selections.
					callerMV.clearSelectedDimensions(callerMV.REGLAYER);

					callerMV.addNetworkMeasureAtUnitAndRegLayer(
							callerMV.REGLAYER, mvSels, meaSels, currentLevel,
							true);

					JOptionPane
							.showMessageDialog(
									null,
									"Node measure(s) based on selected flow subset(s) have been created and added to the varible list.");
				} else
					JOptionPane
							.showMessageDialog(
									null,
									"At least one variable and one node measure need to be selected.");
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

		// unitControlPane's GridLayout has a fixed row count of one, so its four components form a
		// single row even though three columns were asked for; regControlPane behaves the same
		// way.
		unitControlPane.add(unitBoundaryCheckBox);
		unitControlPane.add(unitFillCheckBox);
		unitControlPane.add(setUnitGraphMeasureButton);
		unitControlPane.add(graphUnitMeasureInfoButton);

		regControlPane.add(regBoundaryCheckBox);
		regControlPane.add(regFillCheckBox);
		regControlPane.add(setRegGraphMeasureButton);
		regControlPane.add(graphRegMeasureInfoButton);

		flowP.add(flowsCheckBox);
		flowP.add(nodesCheckBox);

		p.add(setExThreshLabel);
		p.add(flowThresholdTextField);
		// flowControlPane is a 2 by 2 grid filled row by row: threshold field and measure combo on
		// top, region combo and line type below.
		flowControlPane.add(p);
		flowControlPane.add(measureSelection);

		// The label goes in first so that updateRegSelection, which removes and re-adds only the
		// combo, keeps the combo to its right.
		regionButtonPanel.add(setInThreshLabel);
		regionButtonPanel.add(regionSelection);
		flowControlPane.add(regionButtonPanel);

		flowControlPane.add(lineTypeSelection);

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
	 * One dialog is shared by the boundary and fill dialogs; each clears its content pane and
	 * rebuilds it before showing.
	 */
	JDialog dialog = new JDialog(); // for color chooser

	JColorChooser clrChooser;
	JComboBox sizeCombo = new JComboBox();
	JComboBox targetCombo = new JComboBox(new String[] { "Unit", "Region",
			"Flow", "Node" });
	/**
	 * Index into features chosen in targetCombo; it persists between dialog openings so the combo
	 * reopens on the last feature.
	 */
	int target = 0;

	/**
	 * Cached text blocks for the flow message pane; updateInfo rebuilds each only when its flag is
	 * set or it is still null.
	 */
	String infoInTxtArea, msForm, shownFlowInfo, msInfo;

	/**
	 * The dialog and targetCombo are shared with changeFillColor. Each call replaces the
	 * combo's earlier listeners with its own.
	 */
	public void changeBoundaryColorAndSize() {

		JPanel targetP = new JPanel(new GridLayout(1, 2));
		targetP.add(new JLabel(" Choose the feature:"));
		targetP.add(targetCombo);

		targetCombo.setForeground(new Color(129, 15, 124));
		targetCombo.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		targetCombo.setSelectedIndex(target);
		for (ActionListener l : targetCombo.getActionListeners())
			targetCombo.removeActionListener(l);
		targetCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				target = targetCombo.getSelectedIndex();
			}
		});

		JPanel sizeP = new JPanel(new GridLayout(1, 2));
		// A new color chooser is created on each call; its change listener applies every color
		// pick at once to the feature selected at that moment.
		clrChooser = new JColorChooser();

		sizeP.add(new JLabel("Width of boundary lines::"));
		String[] sizes = { "default", "2x", "3x", "4x", "5x" };
		// sizeCombo is recreated each time, so its listener never stacks up across openings.
		sizeCombo = new JComboBox(sizes);
		sizeP.add(sizeCombo);

		clrChooser.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Color c = clrChooser.getColor();
				if (c != null) {
					flowMap.setBoundaryColor(features[target], c);
				}
			}
		});

		sizeCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Index 0 keeps width 1; otherwise every width becomes index + 1, e.g. selecting
				// "3x" (index 2) sets all widths to 3.
				int idx = sizeCombo.getSelectedIndex();

				int[] widths = null;
				if (features[target] == UNIT) {
					// Unit widths are sized from the shapes passed to setData, the other features
					// from the current layer's shape count, giving one width per shape.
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
						widths[i] *= (idx + 1);
					}
				}

				flowMap.setBoundarySizes(features[target], widths);
			}
		});

		targetP.setPreferredSize(new Dimension(460, 30));
		sizeP.setPreferredSize(new Dimension(460, 30));
		clrChooser.setPreferredSize(new Dimension(460, 300));

		// Removing old content is what lets the shared dialog switch between the boundary and fill
		// layouts.
		dialog.getContentPane().removeAll();
		JPanel jp = new JPanel(new BorderLayout());

		jp.add(targetP, BorderLayout.NORTH);
		jp.add(clrChooser, BorderLayout.CENTER);
		jp.add(sizeP, BorderLayout.SOUTH);

		dialog.getContentPane().add(jp);
		dialog.setSize(new Dimension(460, 360));
		dialog.setTitle("Set the Boundary of Feature Layers");

		// The offset is taken from this panel's top-left corner and turned into screen
		// coordinates, so the dialog opens near the panel.
		Point p = new Point(100, 30);
		SwingUtilities.convertPointToScreen(p, this);
		dialog.setLocation(p);

		dialog.setVisible(true);

	}

	/**
	 * Builds the fill-color dialog in the shared dialog, reusing targetCombo after dropping its
	 * earlier listeners, and offers a class-based coloring or one chosen color for the selected
	 * feature.
	 */
	public void changeFillColor() {

		JPanel targetP = new JPanel(new GridLayout(1, 2));
		targetP.add(new JLabel(" Choose the feature:"));
		targetP.add(targetCombo);
		targetCombo.setForeground(new Color(129, 15, 124));
		targetCombo.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		targetCombo.setSelectedIndex(target);
		for (ActionListener l : targetCombo.getActionListeners())
			targetCombo.removeActionListener(l);
		// Changing the feature clears both radio buttons and relabels the class option; node fills
		// have no class option, so it is disabled for NODE.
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
		c.gridx = 0;
		c.gridy = 0;

		// Radio buttons and their group are created anew on each call, so only the latest dialog's
		// buttons receive events.
		classColorButton = new JRadioButton();
		classColorButton.setText("Based on population density");
		classColorButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// flowMap computes the fills; the returned colors are forwarded to the caller's
				// parallel-coordinate view for units, regions and flows only.
				Color[] clrs = flowMap.setFillColor(features[target]);

				if (clrs != null
						&& (features[target] == UNIT || features[target] == REGION
								|| features[target] == FLOW)) {
					callerMV.SetPCPColors(features[target], clrs);
				}

			}
		});

		singleColorButton = new JRadioButton("Use a single color");
		singleColorButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// The chooser is modal and returns null when cancelled, in which case nothing is
				// applied.
				Color c = JColorChooser.showDialog(dialog, "Choose a color",
						Color.blue);

				if (c != null) {
					Color[] clrs = flowMap
							.setFillColor(features[target], c);

					if (clrs != null
							&& (features[target] == UNIT
									|| features[target] == REGION || features[target] == FLOW)) {
						callerMV.SetPCPColors(features[target], clrs);
					}
				}

			}
		});

		colorButtonGroup = new ButtonGroup();
		colorButtonGroup.add(classColorButton);
		colorButtonGroup.add(singleColorButton);

		// The density-based option needs both area and population, so it is switched off when
		// either is missing.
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
	 * Splits flows and nodes back into their own layers and re-enables their separate visibility
	 * checkboxes.
	 */
	protected void FlowAndNodesSeparateLayers() {
		flowMap.flowsAndNodesSameLayer(false);
		flowMap.removeFlow_NodesLayer();
		fireMVDataChangeEvent(new MatrixEvent(this));
		flowsCheckBox.setEnabled(true);
		nodesCheckBox.setEnabled(true);
	}

	/**
	 * Merges flows and nodes into one layer; the separate checkboxes are disabled because they
	 * would act on layers that are no longer shown separately.
	 */
	protected void FlowAndNodesSameLayers() {
		flowMap.flowsAndNodesSameLayer(true);
		flowMap.addFlow_NodesLayer();
		fireMVDataChangeEvent(new MatrixEvent(this));
		flowsCheckBox.setEnabled(false);
		nodesCheckBox.setEnabled(false);
	}

	/**
	 * Hands the chosen expectation and measure pair to flowMap. The population choice needs
	 * population data and falls back to flow modularity, resetting the combo, when it is missing.
	 */
	protected void changeFlowMeasure(int idx) {

		if (idx == indx_POP) {

			if (callerMV.hasPop) {
				flowMap.updateMeasure(expectations[idx], measures[idx]);
			} else {
				JOptionPane
						.showMessageDialog(
								null,
								"Invalid option since no field chosen for population. Default Measure (Flow-based modularity) is used.");
				flowMap.updateMeasure(expectations[indx_FLOW],
						measures[indx_FLOW]);
				measureSelection.setSelectedIndex(indx_FLOW);
			}
		} else if (idx == indx_GRAVITYD) {

			// The gravity expectation is given the unit shapes and flows again and the measure
			// rebound to it each time it is chosen, before flowMap uses them.
			expectations[idx].setUnitShapes(unitShapes);
			expectations[idx].setFlowData(flowTable, unitPopulation);
			measures[idx].setData(expectations[idx]);
			flowMap.updateMeasure(expectations[idx], measures[idx]);

		} else {
			flowMap.updateMeasure(expectations[idx], measures[idx]);
		}

	}

	/**
	 * Fills the flow message pane from three cached parts and always rebuilds the unit and region
	 * texts. Each flag forces its part to be recomputed from flowMap; a part that is still null is
	 * built regardless of its flag.
	 */
	public void updateInfo(boolean msFormChanged, boolean shownFlowChanged,
			boolean msValueChanged) {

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
			} else if (curMeasureIdx == indx_GRAVITYD) {

				msForm = "\n DOUBLE-constrained Gravity model which is a general gravity model forcing\r"
						+ "\n(1)the sum of expected flows from one region is equal to the observed, and\r"
						+ "\n(2)the sum of expected flows to one destination is equal to the observed";
			}

		}

		if (shownFlowChanged || shownFlowInfo == null) {

			float total = 0; // total flows
			float shownBetFlow = 0, shownWthFlow = 0, notShownFlw = 0;

			float flows[][] = flowMap.getRegionFlowMatrix();

			total = MathUtil.getSum(flows);

			int[][] regPair = flowMap.getOrgDestPairs();

			// Sums the between-region flows of the origin-destination pairs flowMap currently
			// draws; diagonal cells of shown nodes give the within-region part.
			if (regPair != null) {
				for (int i = 0; i < regPair.length; i++) {
					shownBetFlow += flows[regPair[i][0]][regPair[i][1]];
				}
			}

			int[] nodeIds = flowMap.getShownNodeIds();
			if (nodeIds != null) {
				for (int i = 0; i < nodeIds.length; i++) {
					shownWthFlow += flows[nodeIds[i]][nodeIds[i]];
				}
			}

			shownFlowInfo = " Total Flow = " + total;

			// Percentages are truncated, so the rounding loss lands in the last line: with total
			// 200, shown between 91 and within 49 the result is 45%, 24% and 31%.
			int ptgShownBet = (int) (shownBetFlow * 100 / total);
			int ptgShownWth = (int) (shownWthFlow * 100 / total);
			int ptgNotShown = 100 - ptgShownBet - ptgShownWth;

			shownFlowInfo += "\n Flows between regions = " + ptgShownBet + "%";
			shownFlowInfo += "\n Flows within regions = " + ptgShownWth + "%";
			shownFlowInfo += "\n Flows below threshold = " + ptgNotShown + "%";
		}

		if (msValueChanged || msInfo == null) {
			// Statistics of the measure matrix now in flowMap, each cast to int and so truncated
			// toward zero.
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

		stat = "\n The data set includes " + regNum[currentLevel] + " regions.";
		help = "This panel allows you to turn on/off region layer and";
		help += "\n color the shapes based on variables you selected.";
		String infoInTxtAreaReg = help + "\n";
		messageTextAreaReg.setText(infoInTxtAreaReg);
		messageTextAreaReg.validate();
	}

	/**
	 * Entry point that must precede every other call. The frame must be a
	 * TestInteractionAnalysis_MV or the cast throws. Steps run in order: choose the measure
	 * layout, build the UI, feed every expectation, create and wire flowMap, load its data, build
	 * the region combo, then prepare the transparency dialog.
	 */
	public void setData(int[][] reg_result, int[] regNum, float[][] flows,
			Shape[] shps, float[][] weights, float[][][] regMetadata_, JFrame f) {

		regionalization = reg_result;
		this.regNum = regNum;
		flowTable = flows;
		unitShapes = shps;
		attrArrays = weights;
		frame = f;
		callerMV = (TestInteractionAnalysis_MV) f;

		// Rows of the flow table give the unit count used to size the population array.
		int locCnt = flowTable.length;

		// Without population the population measure is left out: five measures, with RAW moved
		// from index 2 to 1 and the gravity one from 5 to 4.
		if (!callerMV.hasPop) {

			if (defaultExMsIndex >= indx_POP)
				defaultExMsIndex--;

			int meaCnt = 5;

			indx_FLOW = 0;
			indx_RAW = 1;
			indx_NET = 2;
			indx_FE = 3;
			indx_POP = -1;
			indx_GRAVITYD = 4;

			expectations = new ExpectationSI[meaCnt];
			expectations[indx_FLOW] = new ExpectationSI_FLOW_Adjusted();
			expectations[indx_RAW] = new ExpectationSI_RAW();
			expectations[indx_NET] = new ExpectationSI_NET();
			expectations[indx_FE] = new ExpectationSI_FE();
			expectations[indx_GRAVITYD] = new ExpectationSI_GRAVITYprim();

			measures = new MeasureSI[meaCnt];
			measures[indx_FLOW] = new MeasureSI_MODULARITY();
			measures[indx_RAW] = new MeasureSI_RAW();
			measures[indx_NET] = new MeasureSI_FE();
			measures[indx_FE] = new MeasureSI_FE();
			measures[indx_GRAVITYD] = new MeasureSI_MODULARITY();

			measureTypes = new String[meaCnt];
			measureTypes[indx_FLOW] = "Modularity (flow)";
			measureTypes[indx_RAW] = "Original Flow";
			measureTypes[indx_NET] = "Net Flow";
			measureTypes[indx_FE] = "Flow Efficiency";
			measureTypes[indx_GRAVITYD] = "Modularity (gravityd)";

		} else {

			int meaCnt = 6;

			indx_FLOW = 0;
			indx_POP = 1;
			indx_RAW = 2;
			indx_NET = 3;
			indx_FE = 4;
			indx_GRAVITYD = 5;

			expectations = new ExpectationSI[meaCnt];
			expectations[indx_FLOW] = new ExpectationSI_FLOW_Adjusted();
			expectations[indx_POP] = new ExpectationSI_POP();
			expectations[indx_RAW] = new ExpectationSI_RAW();
			expectations[indx_NET] = new ExpectationSI_NET();
			expectations[indx_FE] = new ExpectationSI_FE();
			expectations[indx_GRAVITYD] = new ExpectationSI_GRAVITYprim();

			measures = new MeasureSI[meaCnt];
			measures[indx_FLOW] = new MeasureSI_MODULARITY();
			measures[indx_POP] = new MeasureSI_MODULARITY();
			measures[indx_RAW] = new MeasureSI_RAW();
			measures[indx_NET] = new MeasureSI_FE();
			measures[indx_FE] = new MeasureSI_FE();
			measures[indx_GRAVITYD] = new MeasureSI_MODULARITY();

			measureTypes = new String[meaCnt];
			measureTypes[indx_FLOW] = "Modularity (flow)";
			measureTypes[indx_POP] = "Modularity (pop)";
			measureTypes[indx_RAW] = "Original Flow";
			measureTypes[indx_NET] = "Net Flow";
			measureTypes[indx_FE] = "Flow Efficiency";
			measureTypes[indx_GRAVITYD] = "Modularity (gravityd)";
		}

		callerMV.unitAsRegions = unitRegion;

		setupUI(); // setup left menu panel

		// Copies the population row out of weights so each expectation receives a plain per-unit
		// array.
		float[] pop = new float[locCnt];
		for (int i = 0; i < locCnt; i++)
			pop[i] = weights[TestInteractionAnalysis_MV.POP][i];

		// Every expectation gets the same shapes, flows and population, and each measure is bound
		// to its matching expectation.
		for (int r = 0; r < expectations.length; r++) {
			expectations[r].setUnitShapes(shps);
			expectations[r].setFlowData(flows, pop);
			measures[r].setData(expectations[r]);

			// create region back
			for (int j = 1; j < reg_result[0].length; j++) {

				int maxID = -999;

				for (int i = 0; i < reg_result.length; i++) {

					if (reg_result[i][j] > maxID)
						maxID = reg_result[i][j];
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

		ex = expectations[defaultExMsIndex];
		ms = measures[defaultExMsIndex];

		curMeasureName = measureTypes[defaultExMsIndex];

		// The initial measure is computed for the last regionalization column, the same level that
		// currentLevel and the region combo start on.
		int[] curRegions = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++) {
			curRegions[i] = regionalization[i][regionalization[0].length - 1];
		}
		ms.calculateMeasureMatrixForRegions(curRegions);

		String vString = "0";
		flowThresholdTextField.setText(vString);

		// One combo label per level, e.g. regNum {2, 5, 10} gives "2 regs", "5 regs" and "10
		// regs".
		reg = new String[regionalization[0].length];
		for (int i = 0; i < reg.length; i++)
			reg[i] = regNum[i] + " regs";

		orderingAndEncoding = getOrderingFromRegions(regionalization);

		currentLevel = regNum.length - 1;

		if (!"release".equals("release")) {
			updateOrderedIDs(0, false);
		}

		// flowMap sends its layer changes to this panel, while this panel's fired layer events
		// reach both flowMap and its Map; the Map also reports back here, so checkbox states
		// follow either side.
		flowMap = new FlowMap(ex, ms);
		flowMap.addLayerListener(this);
		addLayerControlListener(flowMap);
		flowMap.setUnitShapeFileName(callerMV.getShapeFileName());

		addLayerControlListener(flowMap.getMap());
		flowMap.getMap().addLayerControlListener(this);

		flowMap.setAreaPop(callerMV.hasArea, callerMV.hasPop);

		// The overload with shape names is used only when the caller supplies them.
		if (callerMV.shapeNames == null)
			flowMap.setData(unitShapes, unitAreas, unitPopulation, flowTable,
					regionalization, ex, ms);
		else
			flowMap.setData(unitShapes, unitAreas, unitPopulation,
					callerMV.shapeNames, flowTable, regionalization, ex, ms);

		// Requires flowMap to exist, because the combo's listener reads its current level as soon
		// as the selection moves.
		updateRegSelection();

		// Without area or population, fills cannot be density based, so both fill boxes are
		// cleared and the matching popup items are disabled.
		if (!callerMV.hasArea || !callerMV.hasPop) {
			unitFillCheckBox.setSelected(false);
			regFillCheckBox.setSelected(false);
			Layer unitLayerRef = flowMap.getUnitLayer();
			if (unitLayerRef != null)
				((Map) getMap()).enablePopMenuItems(new LayerEvent(unitLayerRef,
						55550), false);
			Layer regionLayerRef = flowMap.getRegionLayer();
			if (regionLayerRef != null)
				((Map) getMap()).enablePopMenuItems(new LayerEvent(
						regionLayerRef, 55550), false);
		}

		// initialize the dialog for changing flow transparency
		flowTransDialog = new JDialog(callerMV, "Change the flow transparency");
		flowTransDialog.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 0;
		c.weightx = .5;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 0, 10, 0);
		c.fill = GridBagConstraints.NONE;
		orgFlowLabel = new JLabel("Origin transparency: ");
		panel.add(orgFlowLabel, c);

		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 0;
		c.weightx = .5;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 0, 10, 10);
		c.fill = GridBagConstraints.HORIZONTAL;
		// Both spinners accept 0 to 255; origin starts at 100 and destination at 255 until
		// changeFlowTransparency loads the layer's current values.
		orgSpinModel = new SpinnerNumberModel(100, 0, 255, 1);
		orgSpinner = new JSpinner(orgSpinModel);
		panel.add(orgSpinner, c);

		c.gridx = 0;
		c.gridy = 1;
		c.ipadx = 0;
		c.weightx = .5;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 0, 10, 0);
		c.fill = GridBagConstraints.NONE;
		desFlowLabel = new JLabel("Destination transparency: ");
		panel.add(desFlowLabel, c);

		c.gridx = 1;
		c.gridy = 1;
		c.ipadx = 0;
		c.weightx = .5;
		c.anchor = GridBagConstraints.EAST;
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
		c.weightx = .8;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(0, 0, 10, 0);
		c.fill = GridBagConstraints.NONE;
		okButton = new JButton(" OK  ");
		// OK applies both values, repaints and hides the dialog; Apply below does the same but
		// keeps it open.
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int orgTrans, desTrans;

				orgTrans = (Integer) orgSpinner.getValue();
				desTrans = (Integer) desSpinner.getValue();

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
		c.weightx = .2;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 10, 0);
		applyButton = new JButton("Apply");
		applyButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int orgTrans, desTrans;
				orgTrans = (Integer) orgSpinner.getValue();
				desTrans = (Integer) desSpinner.getValue();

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
	 * Computes the region-by-region measure at currentLevel, orders the regions by optimal leaf
	 * ordering seeded from the hierarchy encoding, regroups them within a higher level, and hands
	 * the grouped rows and columns to callerMV.measureMatrix; update true only refreshes the
	 * groups.
	 */
	public void updateOrderedIDs(int measureidx, boolean update) {

		int measureIdx = measureidx;
		if ((measureidx == indx_POP) && (!callerMV.hasPop)) {

			measureIdx = indx_FLOW;
		}

		int currentRegNum = regNum[currentLevel];

		orderedIDs = new int[currentRegNum];

		regionMeasure = new float[currentRegNum][currentRegNum];
		orderingAndEncoding = getOrderingFromRegions(regionalization);

		regionIDs = new int[this.unitShapes.length];
		dataMatrix = new double[currentRegNum][currentRegNum][1];
		// Row-major cell map: with 3 regions, cell 5 is row 1, column 2, since 1 × 3 + 2 = 5.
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

		regionMeasure = this.measures[measureIdx]
				.calculateMeasureMatrixForRegions(regionIDs);

		for (int i = 0; i < currentRegNum; i++) {
			for (int j = 0; j < currentRegNum; j++) {
				dataMatrix[i][j][0] = regionMeasure[i][j];
			}
		}

		// A single region needs no ordering, so it gets one row and one column variable and
		// returns before callerMV.measureMatrix is updated.
		if (currentRegNum == 1) {
			orderedIDs[0] = 0;

			rowValuesAsVariables = new Variable[1];
			rowValuesAsVariables[0] = new Variable("0", orderedIDs[0]);
			this.grouppedRowVars = new GroupedVariables(rowValuesAsVariables);

			colValuesAsVariables = new Variable[1];

			colValuesAsVariables[0] = new Variable("0", orderedIDs[0]);
			this.grouppedColVars = new GroupedVariables(colValuesAsVariables);

			return;
		}

		float[][] matrixData = new float[currentRegNum][currentRegNum];
		tempA = new float[currentRegNum];
		tempB = new float[currentRegNum];

		for (int i = 0; i < currentRegNum; i++) {
			for (int j = i; j < currentRegNum; j++) {
				// tempA and tempB alias rows of regionMeasure here; they are replaced with fresh
				// arrays below because the column pass writes into them and would otherwise
				// overwrite the measure rows.
				tempA = regionMeasure[i];
				tempB = regionMeasure[j];
				matrixData[i][j] = MathUtil.getEuclideanDistance(tempA, tempB);
				if (Float.isNaN(matrixData[i][j])) {
					System.out.println("wrong");
				}
				matrixData[j][i] = matrixData[i][j];
			}
		}

		tempA = new float[currentRegNum];
		tempB = new float[currentRegNum];

		// Adds the distance between columns to the row distance, so two regions count as close
		// only when both their outgoing and incoming values are alike.
		for (int j = 0; j < currentRegNum; j++) {
			for (int k = j; k < currentRegNum; k++) {
				for (int i = 0; i < currentRegNum; i++) {
					tempA[i] = regionMeasure[i][j];
					tempB[i] = regionMeasure[i][k];
				}
				matrixData[j][k] += MathUtil.getEuclideanDistance(tempA, tempB);
				matrixData[k][j] = matrixData[j][k];
			}
		}

		optlo = new OptimalLeafOrdering();

		// The encoding is converted to double for OptimalLeafOrdering, with the hierarchy order of
		// the same level as the starting leaf order.
		double[] encoding = new double[currentRegNum];
		for (int i = 0; i < encoding.length; i++)
			encoding[i] = orderingAndEncoding[currentLevel][1][i];

		optlo.setData(orderingAndEncoding[currentLevel][0], encoding, null,
				matrixData, "ALO");
		orderedIDs = optlo.getOrderingResult();

		// The grouping level comes from the measure matrix's level combo, but only when it is not
		// finer than the current level; otherwise level 0 is used.
		int highlevel = 0;

		if (callerMV.measureMatrix.levelOptions != null)
			if (callerMV.measureMatrix.levelOptions.getSelectedIndex() <= currentLevel)
				highlevel = callerMV.measureMatrix.levelOptions
						.getSelectedIndex();

		if (!withSpatialConstraint) {
			reordering(highlevel, measureIdx);
		}

		configureGroupedVariables(highlevel, currentLevel, measureIdx);

		// A fresh setup also sets the selectable cells and measure name; an update only replaces
		// the grouped rows and columns.
		if (!update) {
			selectedVarNames = new String[] { this.measureTypes[measureIdx] };
			callerMV.measureMatrix.setSelectableCells(cell2Did, 0);
			callerMV.measureMatrix.setData(grouppedRowVars, grouppedColVars,
					selectedVarNames, dataMatrix, false, true, currentLevel);
		} else {
			callerMV.measureMatrix.updateData(grouppedRowVars, grouppedColVars);
		}
	}

	/**
	 * Orders one block of regions starting at startIdx in orderedIDs. Each region is scored by how
	 * many other block members have a positive value in its column, the scores are sorted, and
	 * then adjacent swaps from fineTune run until none gains anything.
	 */
	public int[] makeTriangleOrder(int tempSize, int startIdx) {

		SortableIntegerWithID[] positiveCnt = new SortableIntegerWithID[tempSize];
		for (int i = 0; i < tempSize; i++) {
			positiveCnt[i] = new SortableIntegerWithID();
			int colCnt = 0;

			for (int j = 0; j < tempSize; j++) {

				if (j != i
						&& regionMeasure[orderedIDs[j + startIdx]][orderedIDs[i
								+ startIdx]] > 0) {
					colCnt++;
				}

			}
			positiveCnt[i].setValueAndID(colCnt, i);
		}

		Arrays.sort(positiveCnt);

		int[] tempOrderedIds = new int[tempSize];

		for (int i = 0; i < tempSize; i++) {
			tempOrderedIds[i] = positiveCnt[i].getId();
		}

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
	 * Scans neighbouring positions and swaps the pair with the largest gain from putting the
	 * larger entry first. If M[b][a] = 7 and M[a][b] = 3 with a ahead of b, the gain is 4, so b
	 * moves ahead of a; the reversed pair then scores -4 and is not swapped back.
	 */
	public boolean fineTune(int tempSize, int startIdx, int[] tempOrderedIds) {
		double bestImprove = 0, diff;
		int bestMove = -1;
		// check if the orders between rows/or cols could be
		// improved by swapping

		for (int i = 0; i < tempSize - 1; i++) {

			diff = regionMeasure[orderedIDs[tempOrderedIds[i + 1] + startIdx]][orderedIDs[tempOrderedIds[i]
					+ startIdx]]
					- regionMeasure[orderedIDs[tempOrderedIds[i] + startIdx]][orderedIDs[tempOrderedIds[i
							+ 1]
							+ startIdx]];

			if (diff > bestImprove) {
				bestImprove = diff;
				bestMove = i;
			}

		}

		if (bestMove != -1) {

			int temp = tempOrderedIds[bestMove];
			tempOrderedIds[bestMove] = tempOrderedIds[bestMove + 1];
			tempOrderedIds[bestMove + 1] = temp; // swap the order

			return true;
		}

		return false;
	}

	/**
	 * Reorders regions inside each higher-level group. It assumes orderedIDs already keeps members
	 * of one higher-level region next to each other, and walks them in blocks whose size comes
	 * from the group at the block start.
	 */
	public void reordering(int highLevel, int measureIdx) {

		int highLevelRegNum = regNum[highLevel];

		// A region's higher-level id is taken from its units; the last unit visited for a region
		// wins, so all its units are expected to share one parent.
		int[] currentToHighLevel = new int[regNum[currentLevel]];
		for (int i = 0; i < regionalization.length; i++)
			currentToHighLevel[regionalization[i][currentLevel]] = regionalization[i][highLevel];
		int[] orderedCurToHighLevel = new int[regNum[currentLevel]];
		for (int i = 0; i < regNum[currentLevel]; i++)
			orderedCurToHighLevel[i] = currentToHighLevel[orderedIDs[i]];

		int[] groupSizes = new int[highLevelRegNum];
		Arrays.fill(groupSizes, 0);
		for (int i = 0; i < regNum[currentLevel]; i++)
			groupSizes[orderedCurToHighLevel[i]]++;

		int startIdx = 0;

		int[] newOrderedIDs = new int[orderedIDs.length];

		for (int r = 0; r < highLevelRegNum; r++) {

			int tempSize = groupSizes[orderedCurToHighLevel[startIdx]];

			// Blocks of one or two regions are copied unchanged because reordering them gives
			// nothing to choose from.
			if (tempSize <= 2) {
				for (int i = 0; i < tempSize; i++)
					newOrderedIDs[i + startIdx] = orderedIDs[i + startIdx];
				startIdx += tempSize;
				continue;

			} else {

				int[] tempOrderedIds;

				// matrix triangle case
				if (measureIdx == indx_NET) {
					tempOrderedIds = makeTriangleOrder(tempSize, startIdx);
				} else {

					float[][] matrixData = new float[tempSize][tempSize];
					tempA = new float[tempSize];
					tempB = new float[tempSize];

					for (int i = 0; i < tempSize; i++) {
						for (int j = i; j < tempSize; j++) {
							tempA = regionMeasure[orderedIDs[i + startIdx]];
							tempB = regionMeasure[orderedIDs[j + startIdx]];
							matrixData[i][j] = MathUtil.getEuclideanDistance(
									tempA, tempB);
							matrixData[j][i] = matrixData[i][j];
						}
					}

					tempA = new float[tempSize];
					tempB = new float[tempSize];

					for (int j = 0; j < tempSize; j++) {
						for (int k = j; k < tempSize; k++) {
							for (int i = 0; i < tempSize; i++) {
								tempA[i] = regionMeasure[orderedIDs[i
										+ startIdx]][orderedIDs[j + startIdx]];
								tempB[i] = regionMeasure[orderedIDs[i
										+ startIdx]][orderedIDs[k + startIdx]];
							}
							matrixData[j][k] += MathUtil.getEuclideanDistance(
									tempA, tempB);
							matrixData[k][j] = matrixData[j][k];
						}
					}

					alo = new LinearOrderingAverageLink();
					alo.setDistanceMatrix(matrixData, null);

					optlo = new OptimalLeafOrdering();
					optlo.setData(alo.getOrderingResult(),
							alo.getEncodingResult(), null, matrixData, "ALO");

					tempOrderedIds = optlo.getOrderingResult();

					// If the last local index ends in the first half, the block is reversed; e.g.
					// for size 5, [4, 0, 1, 2, 3] becomes [3, 2, 1, 0, 4].
					for (int i = 0; i < tempSize; i++)
						if (tempOrderedIds[i] == tempSize - 1
								&& i < tempSize / 2) {
							int right = tempSize - 1;
							for (int left = 0; left < right; left++, right--) {
								int temp = tempOrderedIds[left];
								tempOrderedIds[left] = tempOrderedIds[right];
								tempOrderedIds[right] = temp;
							}

							break;
						}
				}

				for (int i = 0; i < tempSize; i++) {

					// tempOrderedIds holds positions within the block, mapped back to region ids
					// through the block's slice of orderedIDs.
					newOrderedIDs[i + startIdx] = orderedIDs[tempOrderedIds[i]
							+ startIdx];
				}

				startIdx += tempSize;
			}
		}

		orderedIDs = newOrderedIDs;

	}

	/**
	 * Derives, for each level, the order of regions after sorting units by their full code of
	 * region ids across levels, plus cumulative weights that grow with the coarseness of each
	 * split. Region ids must be non-negative, since they size the arrays.
	 */
	private int[][][] getOrderingFromRegions(int[][] regResult) {

		int levels = regResult[0].length;

		int[] maxID = new int[levels];

		Arrays.fill(maxID, -999);
		for (int r = 0; r < levels; r++) {
			for (int i = 0; i < regResult.length; i++) {

				if (regResult[i][r] > maxID[r])
					maxID[r] = regResult[i][r];

			}
		}

		int[][][] orderingAndEncoding = new int[levels][][];

		for (int r = 0; r < levels; r++)
			orderingAndEncoding[r] = new int[2][maxID[r] + 1];

		int n = regResult.length;
		// Each unit's code is its region ids from level 0 onward joined by single spaces, so
		// sorting the codes groups units by coarse region first; the split below relies on single
		// spaces.
		String[] strCodes = new String[n];
		String s;
		for (int i = 0; i < n; i++) {
			strCodes[i] = Integer.toString(regResult[i][0]);
			for (int j = 1; j < levels; ++j) {
				s = strCodes[i];
				strCodes[i] = s + " " + Integer.toString(regResult[i][j]);
			}
		}
		SortableStringWithID[] stringCodeWithIDs = new SortableStringWithID[strCodes.length];
		for (int i = 0; i < stringCodeWithIDs.length; i++) {
			stringCodeWithIDs[i] = new SortableStringWithID(strCodes[i], i);
		}
		Arrays.sort(stringCodeWithIDs);
		int[][] orderedReg = new int[n][levels];
		String strCode;
		String[] temp;
		for (int i = 0; i < n; i++) {
			strCode = (String) stringCodeWithIDs[i].getVal();
			temp = strCode.split("\\s");
			for (int j = 0; j < levels; ++j)
				orderedReg[i][j] = Integer.parseInt(temp[j]);
		}
		int currentID;
		int regionCnt;
		// For two levels with sorted codes "0 0", "0 1", "1 2": level 0 gives ids [0, 1] and
		// weights [0, 1]; level 1 gives ids [0, 1, 2], raw weights [0, 1, 2] and cumulative [0, 1,
		// 3], a wider step where level 0 also changes.
		for (int r = 0; r < levels; r++) { // for all levels
			regionCnt = 0;
			orderingAndEncoding[r][0][0] = orderedReg[0][r];
			regionCnt++;
			currentID = orderedReg[0][r];
			for (int i = 1; i < n; i++) {
				if (orderedReg[i][r] != currentID) {
					currentID = orderedReg[i][r];
					orderingAndEncoding[r][0][regionCnt] = currentID;
					regionCnt++;
				}
				// ID2 is rewritten on each level pass, so during pass r it holds the position of
				// the unit's level-r run; unit 0 always falls in run 0 and is never read.
				stringCodeWithIDs[i].setID2(regionCnt - 1);
			}
			// Levels 0 to r are scanned. Each time a level's value changes, the
			// current level-r run gets the next descending weight, starting at maxID[r], unless a
			// weight was already set.
			int length = maxID[r];
			for (int j = 0; j <= r; j++) {
				currentID = orderedReg[0][j];
				for (int i = 1; i < n; i++) {
					if (orderedReg[i][j] != currentID) {
						currentID = orderedReg[i][j];
						if (orderingAndEncoding[r][1][stringCodeWithIDs[i]
								.getID2()] == 0) {
							orderingAndEncoding[r][1][stringCodeWithIDs[i]
									.getID2()] = length;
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
	 * Builds the row and column variables for the measure matrix from orderedIDs. Up to 50
	 * higher-level regions get one group each, named "reg" plus its id and listing its members in
	 * order; more than 50 collapse into a single "reg0" group.
	 */
	public void configureGroupedVariables(int highLevel, int currentLevel,
			int measureIdx) {

		int highLevelRegNum = regNum[highLevel];
		String[] highLevelRegionNames;
		String[][] regionVarNames;

		if (highLevelRegNum <= 50) {

			int[] currentToHighLevel = new int[regNum[currentLevel]];
			for (int i = 0; i < regionalization.length; i++)
				currentToHighLevel[regionalization[i][currentLevel]] = regionalization[i][highLevel];
			int[] orderedCurToHighLevel = new int[regNum[currentLevel]];
			for (int i = 0; i < regNum[currentLevel]; i++)
				orderedCurToHighLevel[i] = currentToHighLevel[orderedIDs[i]];

			int[] groupSizes = new int[highLevelRegNum];
			Arrays.fill(groupSizes, 0);
			for (int i = 0; i < regNum[currentLevel]; i++)
				groupSizes[orderedCurToHighLevel[i]]++;

			highLevelRegionNames = new String[highLevelRegNum];
			regionVarNames = new String[highLevelRegNum][];

			int startIdx = 0;

			for (int i = 0; i < highLevelRegNum; i++) {

				// Group sizes are read at each block start, which again requires members of one
				// higher-level region to be contiguous in orderedIDs.
				int tempSize = groupSizes[orderedCurToHighLevel[startIdx]];

				highLevelRegionNames[i] = "reg"
						+ orderedCurToHighLevel[startIdx];
				regionVarNames[i] = new String[tempSize];

				for (int j = 0; j < tempSize; j++) {
					regionVarNames[i][j] = orderedIDs[j + startIdx] + "";
				}

				startIdx += tempSize;
			}

		} else {

			highLevelRegNum = 1;
			highLevelRegionNames = new String[highLevelRegNum];
			regionVarNames = new String[highLevelRegNum][];
			highLevelRegionNames[0] = "reg0";
			regionVarNames[0] = new String[regNum[currentLevel]];
			for (int j = 0; j < regNum[currentLevel]; j++) {

				regionVarNames[0][j] = orderedIDs[j] + "";
			}

		}

		rowValuesAsVariables = new Variable[regNum[currentLevel]];
		for (int i = 0; i < rowValuesAsVariables.length; i++) {
			rowValuesAsVariables[i] = new Variable(orderedIDs[i] + "",
					orderedIDs[i]);
		}
		// Rows and columns receive the same ordered variables and groups, so the matrix stays
		// square with matching order.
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

	/**
	 * Replaces the region combo with one built from reg. The listener is attached before the
	 * selection moves to the last level, so that move reaches it and returns early when flowMap
	 * already shows that level.
	 */
	private void updateRegSelection() {

		regionButtonPanel.remove(regionSelection);

		regionSelection = new JComboBox(reg);
		regionSelection.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				int regIdx = regionSelection.getSelectedIndex();

				int oldLevel = flowMap.getCurrentLevel();
				if (oldLevel == regIdx)
					return;

				// currentLevel follows the combo, so later calls to updateInfo and the measure
				// buttons work on the newly chosen level.
				currentLevel = regIdx;

				if (!"release".equals("release")) {
					updateOrderedIDs(curMeasureIdx, false);
				}

				flowMap.setLevel(regIdx);

				// Multivariate arrays are switched to the chosen level and matrix listeners told
				// only when the caller has such data loaded.
				if (!callerMV.noFlwMVdata) {
					mvAggre_CUR = mvAggreFull[regIdx];
					pairToIdx_CUR = pairToIdx[regIdx];

					fireMVDataChangeEvent(new MatrixEvent(this));
				}
				updateInfo(false, true, true);

			}
		});

		regionSelection.setSelectedIndex(reg.length - 1);

		// When units stand in for regions there is only one meaningful level, so the combo is
		// disabled.
		regionSelection.setEnabled(unitRegion ? false : true);

		regionButtonPanel.add(regionSelection);
	}

	private void changeDensity(int sel_colId) {

		selAttrId = sel_colId;

	}

	public void setDefaultMVDataPaths(String[] fNames) {
		defaultMVfnames = fNames;
	}

	/**
	 * Uses the paths stored by setDefaultMVDataPaths, which must be called first; returns false if
	 * the list is empty or aggregation fails.
	 */
	public boolean automaticMVDataload(int[] regNum) {

		boolean success = false;
		success = processMVData(defaultMVfnames, regNum);

		if (defaultMVfnames.length == 0 || !success)
			return false;
		else
			return true;
	}

	/**
	 * Running total of variable counts through each file, e.g. files with 3 and 4 variables give
	 * [3, 7]; a file skipped for too few columns keeps 0.
	 */
	int[] vCommulativeCntInMVfiles = null;

	/**
	 * Aggregates each multivariate CSV to the finest level's origin-destination pairs, joins their
	 * variables, then derives every coarser level. Hierarchical regions are aggregated level by
	 * level from the one below; otherwise each level is aggregated from the finest table.
	 */
	private boolean processMVData(String[] fNames, int[] regNum) {

		ProcessMultivariateFlow dataPro = new ProcessMultivariateFlow();
		SystemOutput.println("Aggregating multivariate data...");

		int lastRegSet = regionalization[0].length;

		mvAggreFull = new float[lastRegSet][][];
		pairToIdx = new HashMap[lastRegSet];

		int[] regID = new int[regionalization.length];
		for (int i = 0; i < regionalization.length; i++) {
			regID[i] = regionalization[i][lastRegSet - 1];
		}

		int fCnt = fNames.length;

		/*
		 * variable counts
		 */
		int varCnt = 0;
		int flowCnt = 0;
		int[] varCntInFile = new int[fCnt];
		int varCntSum = 0;

		float mvAggr_f[][][] = new float[fCnt][][];
		String[][] varNamesInFiles = new String[fCnt][];

		// The finest level's pairs come from flowMap's currently drawn pairs, and pairToIdx for
		// that level is filled during aggregation.
		int[][] orgDestPair = getOrgDestPair();

		pairToIdx[lastRegSet - 1] = new HashMap<Integer, Integer>(
				orgDestPair.length);

		vCommulativeCntInMVfiles = new int[fCnt];

		for (int file = 0; file < fCnt; file++) {

			// A file needs at least an origin id, a destination id and one flow column; shorter
			// files are reported and skipped.
			ReadCSVFile mvCSV = new ReadCSVFile(fNames[file], true);

			/* minimum number of attributes */
			if (mvCSV.colCount < (3)) {
				SystemOutput
						.error("The MV file"
								+ fNames[file]
								+ " does not contain the minimum of attributes: "
								+ "the origin Id, the destination Id and the flow volulme");
				continue;

			}

			int minRegID = MathUtil.getMin(regID); // get minRegionID

			File mvFile = new File(fNames[file]);
			SystemOutput.print("minRegionID=" + minRegID + "  Region set# = "
					+ lastRegSet + "  Variables: " + mvFile.getName());

			mvAggr_f[file] = dataPro.aggregateMVData(regID, mvCSV, orgDestPair,
					callerMV.getUnitShapeIDHash(), false, pairToIdx[lastRegSet
							- 1]);

			// When the first column's type code is 2, the two id column names come from colName
			// and every numeric column is a variable; otherwise the numeric names include the two
			// id columns, so two are subtracted from the count.
			if (mvCSV.types[0] == 2) {
				varNamesInFiles[file] = new String[mvCSV.colNameNumeric.length + 2];
				varNamesInFiles[file][0] = mvCSV.colName[0];
				varNamesInFiles[file][1] = mvCSV.colName[1];
				System.arraycopy(mvCSV.colNameNumeric, 0, varNamesInFiles[file],
						2, mvCSV.colNameNumeric.length);
				varCntInFile[file] = mvCSV.colNameNumeric.length;
			} else {
				varNamesInFiles[file] = mvCSV.colNameNumeric;
				varCntInFile[file] = mvCSV.colNameNumeric.length - 2;
			}

			varCntSum += varCntInFile[file];

			this.vCommulativeCntInMVfiles[file] += varCntSum;

		}

		// The first file that was not skipped sets the number of flow rows and supplies the origin
		// and destination ids.
		int firstF = 0;
		while (firstF < fCnt && mvAggr_f[firstF] == null)
			firstF++;
		if (firstF == fCnt)
			return false;

		flowCnt = mvAggr_f[firstF].length;

		varNames = new String[varCntSum];

		String[] varNames_wIDs = new String[varCntSum + 2];
		varNames_wIDs[0] = "fromID";
		varNames_wIDs[1] = "toID";

		int varN = 0;
		for (int k = 0; k < fCnt; k++) {
			if (varNamesInFiles[k] == null)
				continue;
			// copy var names (without ID names) from varNamesInFiles to
			// varNames, don't use orgDest Ids by default
			System.arraycopy(varNamesInFiles[k], 2, varNames, varN,
					varCntInFile[k]);

			// copy var names (with ID names) from varNamesInFiles to
			// varNames_wIDs
			System.arraycopy(varNamesInFiles[k], 2, varNames_wIDs, 2 + varN,
					varCntInFile[k]);
			varN += varCntInFile[k];
		}

		// Rows hold origin id, destination id, then all variables; the coarser levels are
		// aggregated from this layout.
		float[][] mvAggr_MAX_all_wIDs = new float[flowCnt][varCntSum + 2];

		mvAggreFull[lastRegSet - 1] = new float[flowCnt][varCntSum];
		for (int i = 0; i < flowCnt; i++) {

			// copy orgDest id from current mvAggregate to all
			mvAggr_MAX_all_wIDs[i][0] = mvAggr_f[firstF][i][0];
			mvAggr_MAX_all_wIDs[i][1] = mvAggr_f[firstF][i][1];
		}

		// Variables are joined file after file in column order, e.g. files with 3 and 2 variables
		// fill columns 0 to 2 and then 3 to 4.
		for (int i = 0; i < flowCnt; i++) {

			int v = 2;
			for (int k = 0; k < fCnt; k++) {
				for (int j = 2; j < varCntInFile[k] + 2; j++) {
					// copy values from current mvAggregate to all
					mvAggreFull[lastRegSet - 1][i][v - 2] = mvAggr_f[k][i][j];

					// copy values from current mvAggregate to all
					mvAggr_MAX_all_wIDs[i][v] = mvAggr_f[k][i][j];
					v++;
				}
			}
		}

		mvAggre_CUR = mvAggreFull[lastRegSet - 1];
		pairToIdx_CUR = pairToIdx[lastRegSet - 1];

		flowMap.setLevel(lastRegSet);

		if (RegUtil.isHierarchy(regionalization)) {

			System.out.println("The regions are hierarchical");

			float[][] temp = mvAggr_MAX_all_wIDs;

			for (int r = lastRegSet - 2; r >= 0; r--) {

				// For each region at the finer level r + 1, the first unit found supplies its
				// parent id at level r; the loop stops once every region has one.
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

				for (int i = 0; i < newregresult.length; i++)
					regID_t[i] = newregresult[i][r];

				orgDestPair = getOrgDestPair(r);

				pairToIdx[r] = new HashMap<Integer, Integer>(orgDestPair.length);
				// Each pass aggregates the previous pass's table, so level r is built from level r
				// + 1 rather than from the finest data.
				temp = dataPro.aggregateMVData(regID_t, temp, orgDestPair,
						false, pairToIdx[r]);

				mvAggreFull[r] = new float[temp.length][temp[0].length];

				// The first two columns are origin and destination ids, so values are shifted left
				// by two when copied into the per-level table.
				for (int x = 0; x < temp.length; x++) {
					for (int y = 0; y < temp[0].length - 2; y++) {
						/* copy values from current mvAggregate to all */
						mvAggreFull[r][x][y] = temp[x][y + 2];

					}
				}
			}

		} else {

			System.out.println("The regions are not hierarchical");

			// Without a hierarchy, each coarser level's unit ids are written into regID and the
			// finest table is aggregated with them directly.
			for (int r = 0; r < lastRegSet - 1; r++) {

				for (int i = 0; i < regionalization.length; i++) {
					regID[i] = regionalization[i][r];
				}

				orgDestPair = getOrgDestPair(r);

				pairToIdx[r] = new HashMap<Integer, Integer>(orgDestPair.length);
				float[][] temp = dataPro
						.aggregateMVData(regID, mvAggr_MAX_all_wIDs,
								orgDestPair, false, pairToIdx[r]);

				mvAggreFull[r] = new float[temp.length][];
				for (int x = 0; x < temp.length; x++) {
					mvAggreFull[r][x] = new float[temp[x].length];
					for (int y = 0; y < temp[x].length - 2; y++)
						mvAggreFull[r][x][y] = temp[x][y + 2];
				}

			}

		}

		// Both subset lists now show varNames, so indices selected there match columns of the
		// aggregated tables.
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
	 * Lists ordered pairs of distinct regions at the given level, origin-major: for three regions
	 * the first pairs are (0,1), (0,2), (1,0). The region count is the largest id plus one.
	 */
	private int[][] getOrgDestPair(int regLevelIndex) {

		int[] currentRegionIDs = new int[unitShapes.length];
		for (int i = 0; i < unitShapes.length; i++) {
			currentRegionIDs[i] = regionalization[i][regLevelIndex];

		}

		// Runs the current measure over the level's unit-to-region ids; its matrix is consulted
		// per pair below.
		float regionFlowsMeasure[][] = ms
				.calculateMeasureMatrixForRegions(currentRegionIDs);

		int m = MathUtil.getMax(currentRegionIDs) + 1; /*
														 * region no. in this
														 * level
														 */
		int totalPossibleFlwCnt = m * m;
		int[][] temporgDestPair = new int[totalPossibleFlwCnt][2];

		for (int i = 0; i < totalPossibleFlwCnt; i++) {
			temporgDestPair[i][0] = -1;
			temporgDestPair[i][1] = -1;
		}

		int countFlows = 0;

		for (int i = 0; i < m; i++) { /* origin id */
			for (int j = 0; j < m; j++) { /* destination id */
				if (i != j && regionFlowsMeasure[i][j] != Float.NaN) {

					temporgDestPair[countFlows][0] = i;
					temporgDestPair[countFlows][1] = j;
					countFlows++;
				}
			}
		}

		// The scratch array was sized for m × m pairs; only the first countFlows filled entries
		// are copied out.
		int[][] orgDestPair = new int[countFlows][2];

		countFlows = 0;

		for (int i = 0; i < orgDestPair.length; i++) {

			orgDestPair[countFlows][0] = temporgDestPair[i][0];
			orgDestPair[countFlows][1] = temporgDestPair[i][1];
			countFlows++;
		}

		return orgDestPair; /* return ordered pairs of distinct regions */
	}

	/**
	 * Each listener list is copy-on-write: add and remove work on a clone and then swap it in, so
	 * a fire loop iterating the old Vector is unaffected by changes made while it runs.
	 */
	Vector selectionListeners;
	private transient Vector changeListeners;
	private transient Vector dataListeners;
	private transient Vector matrixListeners;
	private transient Vector layerControlListeners;

	public synchronized void addSelectionListener(SelectionListener l) {
		// A duplicate listener is ignored, so each one is notified at most once per event.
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
	 * The field is read once into a local, so the loop walks one snapshot even if the list is
	 * replaced meanwhile.
	 */
	protected void fireSelectionChanged(SelectionEvent e) {
		if (selectionListeners != null) {
			Vector listeners = selectionListeners;
			int count = listeners.size();

			for (int i = 0; i < count; i++) {
				((SelectionListener) listeners.elementAt(i))
						.selectionChanged(e);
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
	 * Uses flowMap's level, not currentLevel, so it reports the level the map is showing.
	 */
	public int getCurRegionCount() {
		return regNum[flowMap.getCurrentLevel()];
	}

	public int[][] getOrgDestPair() {
		return flowMap.getOrgDestPairs();
	}

	/**
	 * Returns the table of the level chosen in the region combo, or the finest one right after
	 * processMVData.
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

		return this.flwControlMsgPane;
	}

	public JPanel getUnitControlMsgPane() {

		return this.unitControlMsgPane;
	}

	public JPanel getRegControlMsgPane() {

		return this.regControlMsgPane;
	}

	/**
	 * Only updates the text; flowMap's threshold changes when the user confirms the field.
	 */
	public void setflowThresholdTextFieldText(float t_threshold) {

		this.flowThresholdTextField.setText(Float.toString(t_threshold));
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
		Vector v = matrixListeners == null ? new Vector(2) : (Vector) matrixListeners
				.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			matrixListeners = v;
		}
	}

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

	protected void fireLayerChanged(LayerEvent e) {
		if (layerControlListeners != null) {
			Vector listeners = layerControlListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((LayerListener) listeners.elementAt(i)).layerChanged(e);
			}
		}
	}

	/**
	 * Mirrors layer events into the checkboxes. setSelected does not fire action events, so
	 * ticking a box here does not loop back into its action listener. Type 5555 on the unit or
	 * region layer asks the caller to refresh its links to that layer.
	 */
	public void layerChanged(LayerEvent e) {
		int layer = e.getLayer().getId();
		int t = e.getType();
		int unitLayer = flowMap.getUnitLayerId();
		int regionLayer = flowMap.getRegionLayerId();
		int nodeLayer = flowMap.getNodeLayerId();
		int flowLayer = flowMap.getFlowLayerId();

		// refresh connections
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
	 * Loads the flow layer's current transparencies into the spinners before showing the dialog
	 * next to the caller's frame, so closing without OK or Apply changes nothing.
	 */
	public void changeFlowTransparency() {

		orgSpinner.setValue(new Integer(flowMap.getFlowLayer()
				.getOrgTransparency()));

		desSpinner.setValue(new Integer(flowMap.getFlowLayer()
				.getDesTransparency()));

		flowTransDialog.setLocationRelativeTo(callerMV);

		flowTransDialog.setVisible(true);

	}

}
