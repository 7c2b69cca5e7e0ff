/*
 * Builds and runs a Swing control panel for a flow map of unit-to-unit flows with several
 * variables. setData stores the flow matrix, shapes and attributes, sets up the expectation and
 * measure pairs, classifies units by one attribute into classes, and aggregates unit flows into
 * class flows. It then derives one-way net and efficiency unit flows and lays out the controls.
 * Widget listeners push threshold, measure, line type and level changes into flowMap and notify
 * registered change, flow-type, data, matrix and layer listeners; layerChanged copies layer events
 * back into the checkboxes. updateOrderedIDs orders the regions of a region-by-region measure
 * matrix by distance and hands them to the caller's measure matrix, and processMVData aggregates
 * multivariate CSV flows per region pair. The listeners and several getters dereference flowMap,
 * which this class never assigns, so it must be set before they run.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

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
import edu.sc.geography.map.classification.ClassificationUtil;
import edu.sc.geography.map.event.LayerEvent;
import edu.sc.geography.map.event.LayerListener;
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
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SortableDoubleWithID;
import edu.sc.geography.util.SortableStringWithID;
import edu.sc.geography.util.SystemOutput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ArrowGraphExplorer is used as the control panel to create and manage
 * flow map, which is a composition of a network and a unit layer,
 * with handling of multivariate flow data.
 */
public class ArrowGraphExplorer_MV extends JPanel implements LayerListener

{	

	private DefaultListModel valueListModel = new DefaultListModel();
	
	
	/**
	 * Message areas for the flow, unit and region panels; updateInfo rewrites all three texts
	 * every time it runs.
	 */
	private JTextArea messageTextAreaFlw = new JTextArea();
	private JTextArea messageTextAreaUnit =new JTextArea();
	private JTextArea messageTextAreaReg =new JTextArea();
	private JScrollPane messagePaneFlw = new JScrollPane(messageTextAreaFlw);
	private JScrollPane messagePaneUnit =new JScrollPane(messageTextAreaUnit);
	private JScrollPane messagePaneReg =new JScrollPane(messageTextAreaReg);
	
	
	/**
	 * Holds the Region# label and the level combo; updateRegSelection removes and re-adds the
	 * combo inside this panel, so the panel itself must stay the same object.
	 */
	private JPanel regionButtonPanel = new JPanel(new GridLayout(1,2));
	private JPanel p = new JPanel(new GridLayout(1,2));
	private JPanel flowP = new JPanel(new GridLayout(1,3));
	private JPanel flowControlPane = new JPanel(new GridLayout(2,2));
	private JPanel unitControlPane = new JPanel(new GridLayout(1,3));
	private JPanel regControlPane = new JPanel(new GridLayout(1,2));
	
	/**
	 * Composite panels that setupUI fills and that the getFlwControlMsgPane, getUnitControlMsgPane
	 * and getRegControlMsgPane getters hand out.
	 */
	private JPanel flwControlMsgPane = new JPanel(new BorderLayout());
	private JPanel unitControlMsgPane =new JPanel(new BorderLayout());
	private JPanel regControlMsgPane =new JPanel(new BorderLayout());
	
	/**
	 * The attribute names used in ComboBox
	 **/
	public String[] attNames = null;
	
	/**
	 * Line types.
	 **/
	public static String[] lineTypes = new String[]{"Line: Directed Straight ",
		"Line: Directed Curved ",
		"Line: Undirected Straight ",
		"Line: Undirected Curved "};
	
	/**
	 * Index positions in lineTypes. The combo's selected index goes straight to
	 * flowMap.setLineType, so these values must stay in the same order as the lineTypes entries.
	 */
	public static int DIRECTIONALSTRAIGHT = 0,
	DIRECTIONALCURVED = 1,
	UNDIRECTIONALSTRAIGHT = 2,
	UNDIRECTIONALCURVED = 3;
	
	public static int style[] = new int[]{
		ArrowGraphExplorer_MV.DIRECTIONALSTRAIGHT,
		ArrowGraphExplorer_MV.DIRECTIONALCURVED,
		ArrowGraphExplorer_MV.UNDIRECTIONALSTRAIGHT,
		ArrowGraphExplorer_MV.UNDIRECTIONALCURVED};
	
	/**
	 * Maps each line-type index to the shape constant used by the symbol layer, so the directed
	 * and undirected variants of a shape share one SymbolLine value and differ only in direction.
	 */
	public static int styleInLayer[] = new int[]{
		SymbolLine.STRAIGHT,
		SymbolLine.CURVED,
		SymbolLine.STRAIGHT,
		SymbolLine.CURVED};
	
	
	
	private JComboBox lineTypeSelection = new JComboBox(lineTypes);
	
	public String[] reg;
	
	public String curMeasureName;
	public ExpectationSI[] expectations;
	public MeasureSI[] measures;
	
	
	/**
	 * Node-measure names shown in both the unit and region lists; the indices selected in
	 * regGraphList are what the region Get Measure button passes to the caller.
	 */
	public String[] graphAttrbuteNames = { "In-flow", "Out-flow", "Gross-flow", "Net-flow", "In-degree", "Out-degree ", "Gross-degree " };
	private JList unitGraphList = new JList(graphAttrbuteNames);
	private JList regGraphList = new JList(graphAttrbuteNames);
	private JList unitMVList;
	private JList regMVList;
	private JComboBox measureSelection;
	/**
	 * Placeholder entries only; updateRegSelection swaps this combo for one built from the reg
	 * array.
	 */
	private JComboBox regionSelection = new JComboBox(
			new String[]{"select regions",""});	// will be dynamic according to the input zones
	/**
	 * Starts at "0". Pressing Enter parses the text and sends it to flowMap as the flow filter
	 * threshold.
	 */
	private JTextField flowThresholdTextField = new JTextField("0");
	
	private JButton setExFlowThresholdButton = new JButton("Min Flow");
	private JButton setIntFlowThresholdButton = new JButton("Region#");
	
	private JButton setUnitGraphMeasureButton = new JButton("Get Measure");
	private JButton graphRegMeasureInfoButton= new JButton("<-what's this?");
	private JButton setRegGraphMeasureButton = new JButton("Get Measure");
	
	private JLabel setExThreshLabel = new JLabel(" Min Flow:");
	private JLabel setInThreshLabel = new JLabel(" Region#:");
	
	/**
	 * Starts from the static showUnitBoundary flag, which is false, so the unit boundary box
	 * begins unticked while the region box begins ticked.
	 */
	private JCheckBox unitBoundaryCheckBox = new JCheckBox("Boundary", showUnitBoundary);
	private JCheckBox regBoundaryCheckBox = new JCheckBox("Boundary", true);
	private JCheckBox unitFillCheckBox = new JCheckBox("Coloring", true);
	private JCheckBox regFillCheckBox = new JCheckBox("Coloring",true);
	private JCheckBox flowsCheckBox = new JCheckBox("Show Flows", true);
	private JCheckBox nodesCheckBox = new JCheckBox("Show Nodes", true);
	private JCheckBox nodesMVCheckBox = new JCheckBox("Flows/Nodes", false);
	private JButton unitColorButton =new JButton("Unit Boundary Color");
	private JButton regColorButton =new JButton("Region Boundary Color");
	private JProgressBar progressBar = new JProgressBar(0, 100);
	
	/**
	 * Set in setData by casting the frame passed in. Supplies hasPop, noFlwMVdata, the unit shape
	 * id table and the measure matrix used throughout.
	 */
	public TestArrowGraph_MV callerMV;
	
	public FlowMap flowMap;
	
	private JFrame frame;
	
	private float[][] flowMatrix;
	private float[][] attrArrays;
	private float[][] mvAggre_CUR;
	private float[][][] mvAggreFull;
	private float[] unitAreas;
	private float[] unitPopulation;
	private float currentThreshold = 0;
	
	public float[] tempA, tempB;
	
	private Shape[] unitShapes;
	
	private ExpectationSI ex;
	private MeasureSI ms;
	private int currentLevel;
	/**
	 * Number of distinct region ids at each level of regionalization. It is filled at the end of
	 * class aggregation, and updateOrderedIDs sizes its matrices from the entry at currentLevel.
	 */
	private int[] regNum;
	/**
	 * Maps a flat cell index to its (row, column) region pair in row-major order; updateOrderedIDs
	 * fills it and hands it to the measure matrix as its selectable cells.
	 */
	private int[][] cell2Did;
	/**
	 * Unit-by-level region ids. Class aggregation replaces it with a single column holding each
	 * unit's class id, so level 0 is the class level.
	 */
	private int[][] regionalization;
	private int selAttrId = 1;
	/**
	 * Whether flows and nodes share one map layer (MV) or use separate layers (NORMAL); the
	 * Flows/Nodes checkbox switches it.
	 */
	public int nodeMode = 0;
	public int NORMAL = 0, MV = 1;
	
	/**
	 * Positions of each measure in expectations, measures and flowMeasureTypes. setData reassigns
	 * all of them except indx_IPFP, depending on whether the caller has population data.
	 */
	private int indx_FLOW = 1;
	private int indx_POP = 3;
	private int indx_RAW = 4;
	private int indx_NET = 0;
	private int indx_FE = 2;
	private int indx_IPFP = 5;
	
	/**
	 * Evaluated during field initialisation, when indx_FLOW is still 1. The measure combo's
	 * listener overwrites it with the combo index.
	 */
	public int curMeasureIdx = indx_FLOW;
	/**
	 * -1 until a line type is chosen in lineTypeSelection.
	 */
	public int lineType = -1;
	
	private int defaultExMsIndex = indx_FLOW;
	
	
	/**
	 * Feature-type codes collected in the features array; they are not read anywhere in the code
	 * below.
	 */
	public static int UNIT = 1000;
	public static int REGION = 2000;
	public static int FLOW = 3000;
	public static int NODE = 4000;
	
	public static int[] features = new int[]{UNIT,REGION,FLOW,NODE};
	
	/**
	 * Default five-entry list. setData replaces it with four or five names in the order of the
	 * reassigned indx_ values, before setupUI builds the combos from it.
	 */
	public String[] flowMeasureTypes = new String[] {"Modularity (flow)", "Modularity (pop)", "Original Flow","Net Flow","Flow Efficiency"};
	public String[] selectedVarNames;
	
	private String[] varNames;
	private String[] defaultMVfnames;
	
	private boolean reconfigure = false;
	
	public static boolean showUnitBoundary= false, showFlowBoundary = false; // by default, don't show the unit boundary
	public boolean withSpatialConstraint = true;
	public boolean unitRegion = false;
	protected int[] orderedIDs;
	protected int[] regionIDs;
	protected int[][][] orderingAndEncoding;
	protected float[][] regionMeasure;
	public double[][][] dataMatrix;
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
	
	/**
	 * Field initialisers run in order, so this takes indx_NET's initial value 0. setData's later
	 * reassignment of indx_NET does not change it, and afterwards only flowMeasureSelection's
	 * listener sets it.
	 */
	private int flowMeasureType = indx_NET;
	public  JComboBox flowMeasureSelection = new JComboBox(flowMeasureTypes);
	
	String [] classificationMethods = {"Natural Breaks", "Quantile", "Equal Interval", "Equal Total Class Value", "Custom Classification"};
	/**
	 * Method codes passed to ClassificationUtil. LOAD_CUSTOM bypasses ClassificationUtil and uses
	 * the classes read by loadClassificationFile.
	 */
	public static final int  NATURAL_BREAKS = 11111;
	public static final int  QUANTILE = 22222;
	public static final int EQUAL_INTERVAL = 3333;
	public static final int EQUAL_VALUE = 4444;
	public static final int LOAD_CUSTOM = 5555;
	
	private JComboBox classAttributeSelection =new JComboBox();
	private int selectedAttribute = -1;
	private JComboBox classificationMethodSelection = new JComboBox(classificationMethods);
	/**
	 * Class counts offered as text. A combo index plus 4 gives the count, so index 2 means 6
	 * classes.
	 */
	String [] numOfClasses = {"4", "5", "6", "7", "8", "9"};
	private JComboBox numOfClassesSelection = new JComboBox(numOfClasses);
	/**
	 * Defaults used by setData's first classification: natural breaks with 6 classes.
	 */
	private int selectedMethod = NATURAL_BREAKS;
	private int selectedNumOfClasses = 6;
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * Per-unit class ids read from a custom CSV; the entry at row i belongs to unit i.
	 */
	private int [] classificationResults;
	private File fileClassification = null;
	
	/**
	 * Number of units in each class. ClassificationUtil results fill it by class id, and a custom
	 * CSV fills it by rank among the sorted distinct ids.
	 */
	private int[] unitCounts;
	private double [] classBreaks;
	public float [][] flows ; 
	public float [][] attributes ;
	/**
	 * One value per unit copied from the selected attribute row; this is what gets classified. The
	 * attribute combo overwrites it in place.
	 */
	public double [] hierarchyAttribute = null;
	/**
	 * Class-by-class aggregated flows, rebuilt on every classification; getOrgDestPair and
	 * setMVClassFlows derive their pairs from its positive off-diagonal cells.
	 */
	public  float [][] classflows;
	/**
	 * Multivariate class flows indexed by [variable][from class][to class], filled by
	 * setMVClassFlows.
	 */
	public  float [][][] mvClassFlows;
	private double [] hierarchyAttributeClasses;
	private int[] classifiedAttribute;
	/**
	 * Per ordered unit pair, DOWNFLOW or UPFLOW. Starts as all DOWNFLOW and is overwritten for
	 * matched pairs by getSelectedNetUnitFlows.
	 */
	private int[][] flowDirection;
	private static int DOWNFLOW = -1, UPFLOW = 1;
	private float [][] netUnitFlows;
	private float [][] efficiencyUnitFlows;
	private float [][] netModularityUnitFlows;
	/**
	 * Rows of {from, to, value} for the unit pairs matched in the last getSelectedNetUnitFlows
	 * call that found any, ordered by Arrays.sort.
	 */
	private float[][] sortedSelectedUnitPairs;
	private float[] withinClassFlows;
	private float totalWithinClassFlows;
	private float[] betweenClassFlows;
	private float totalBetweenClassFlows;
	private float[] betweenWithinRatio;
	private float globalBetweenWithinRatio;
	
	private float [] pop = null;
	private Shape[] shps;
	public float[][] modularityClassflows;
	
	/**
	 * Listener lists are replaced with modified clones rather than edited in place, so a fire loop
	 * keeps iterating the vector it started with.
	 */
	private transient Vector changeListeners;
	private transient Vector flowchangeListeners;
	
    /**
     * Lays out the user interface.
     **/
    private void setupUI(int initialAttIndex)
    {
        // show flow checkbox
        flowsCheckBox.addActionListener(new ActionListener()
                                        {
            // Toggling flows sends the flow layer a 55550 (on) or 55551 (off) event, the codes the
            // Coloring boxes use, plus 66661 in both cases, a Boundary-off code. The events go out
            // before the layer's visibility changes.
            public void actionPerformed(ActionEvent e)
            {
                boolean b = ((JCheckBox)e.getSource()).isSelected();
                int f = flowMap.getFlowLayerId();
                
                // A negative id means flowMap has no flow layer, so nothing is fired or changed.
                if(f<0)
                    return;
                
                Map m = flowMap.getMap();
                if(b) {
                	fireLayerChanged(new LayerEvent(m.getLayer(f), 55550));
                	fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
                }
                else {
                	fireLayerChanged(new LayerEvent(m.getLayer(f), 55551));
                	fireLayerChanged(new LayerEvent(m.getLayer(f), 66661));
                }
                
                // The layer's visibility and flowMap's own flag are both set so they stay in step.
                m.getLayer(f).setVisible(b);
                flowMap.flowLayerVisible = b;
            }
        });
        
        // show nodes checkbox
        nodesCheckBox.addActionListener(new ActionListener()
                                        {
            public void actionPerformed(ActionEvent e)
            {
                // Unlike the flows box, turning nodes on sends 66660 rather than 66661, so node
                // boundaries are switched on together with the node layer.
                boolean b = ((JCheckBox)e.getSource()).isSelected();
                int n = flowMap.getNodeLayerId();
                
                if(n<0)
                    return;
                
                Map m = flowMap.getMap();
                if(b) {
                	fireLayerChanged(new LayerEvent(m.getLayer(n), 55550));
                	fireLayerChanged(new LayerEvent(m.getLayer(n), 66660));
                }
                else {
                	fireLayerChanged(new LayerEvent(m.getLayer(n), 55551));
                	fireLayerChanged(new LayerEvent(m.getLayer(n), 66661));
                }
                
                m.getLayer(n).setVisible(b);
                flowMap.nodeLayerVisible = b;
            }
        });
        
        
        // show nodes using symbols based on multivariate attributes
        nodesMVCheckBox.setEnabled(false);
        // Starts disabled. When it fires it acts only if both the node and flow layers exist.
        nodesMVCheckBox.addActionListener(new ActionListener()
                                          {
            public void actionPerformed(ActionEvent e)
            {
                boolean b = ((JCheckBox)e.getSource()).isSelected();
                int n = flowMap.getNodeLayerId(),k = flowMap.getFlowLayerId();
                if((n<0)||(k<0))
                    return;
                // The nodeMode checks make repeated events harmless: layers are merged only when
                // not already in MV mode and split only when not already NORMAL.
                if(b&&nodeMode!=MV)
                {
                    nodeMode = MV;
                    FlowAndNodesSameLayers();
                }
                else if (!b&& nodeMode!=NORMAL)
                {
                    nodeMode = NORMAL;
                    FlowAndNodesSeparateLayers();
                }
                
            }
        });
        
        flowThresholdTextField.setForeground(new Color(129,15,124));
        flowThresholdTextField.setFont(new Font("Dialog", Font.BOLD, 12));
        flowThresholdTextField.setEditable(true);
        
        flowThresholdTextField.addActionListener(new ActionListener()
                                                 {
            public void actionPerformed(ActionEvent e)
            {
                // Text that is not a number makes Float.valueOf throw NumberFormatException, so
                // the threshold, events and info text are left unchanged.
                String text =  flowThresholdTextField.getText();
                float x = Float.valueOf(text).floatValue();
                // The threshold goes to flowMap first, then matrix and change listeners are told,
                // and finally only the shown-flow part of the info text is recomputed.
                flowMap.setFlowFilterThreshold(x);
                fireMVDataChangeEvent(new MatrixEvent(this));
                fireStateChanged(new ChangeEvent(this));
                updateInfo(false,true, false);
                
            }
        });
        
        regionSelection.setForeground(new Color(0,104,55));
        
        
        // Built here rather than at field initialisation so that it uses the flowMeasureTypes
        // array that setData replaced; indx_FLOW is 0 by then in both of setData's layouts.
        measureSelection = new JComboBox (flowMeasureTypes);
        measureSelection.setSelectedIndex(indx_FLOW);
        measureSelection.setForeground(new Color(0,104,55));
        
        measureSelection.addActionListener(new ActionListener()
                                           {
            public void actionPerformed(ActionEvent e)
            {
                // The combo index doubles as the measure index because the combo was built from
                // flowMeasureTypes, which setData laid out in indx_ order.
                curMeasureIdx = measureSelection.getSelectedIndex();
                curMeasureName = (String)measureSelection.getSelectedItem();
                
                // updateOrderedIDs creates the regionIDs and regionMeasure results and reorders the regions
                updateOrderedIDs(curMeasureIdx, false);
                
                changeFlowMeasure(curMeasureIdx);
                fireMeasureChanged(new DataEvent(this));
                
                // Rewritten from flowMap after the measure change so the field shows whatever
                // threshold the flow map holds now.
                flowThresholdTextField.setText(""+ flowMap.getFlowThreshold());
                updateInfo(true,true,true);
                
            }
        });
        
        lineTypeSelection.setForeground(new java.awt.Color(0,104,55));
        lineTypeSelection.addActionListener(new ActionListener()
                                            {
            public void actionPerformed(ActionEvent e)
            {
                // The combo index maps directly to the DIRECTIONALSTRAIGHT to UNDIRECTIONALCURVED
                // positions. Data listeners are notified only when flowMap reports that the line
                // type actually changed.
                lineType = lineTypeSelection.getSelectedIndex();
                boolean changed = flowMap.setLineType(lineType);
                if(changed)
                    fireMeasureChanged(new DataEvent(this));
                
                flowThresholdTextField.setText(""+ flowMap.getFlowThreshold());
                updateInfo(false,true,true);
            }
        });
        
        unitBoundaryCheckBox.addActionListener(new ActionListener()
		                                   {
	        public void actionPerformed(ActionEvent e)
	        {
	            boolean b = ((JCheckBox)e.getSource()).isSelected();
	            // The boundary box only fires 66660 or 66661 for the unit layer; drawing the
	            // boundary is left to the layer-control listeners.
	            int u = flowMap.getUnitLayerId();
	
	            if(u < 0)
	                return;
	
	            Map m = flowMap.getMap();
	            if(b) {
	                fireLayerChanged(new LayerEvent(m.getLayer(u), 66660));
	            }
	            else {
	                fireLayerChanged(new LayerEvent(m.getLayer(u), 66661));
	            }
	        }
	    });
        
        unitFillCheckBox.addActionListener(new ActionListener()
                                             {
            public void actionPerformed(ActionEvent e)
            {
                // Coloring sends 55550 or 55551 for the unit layer; nothing changes when the unit
                // layer id is negative.
                boolean b = ((JCheckBox)e.getSource()).isSelected();
                int u = flowMap.getUnitLayerId();
                if(u<0)
                    return;
                
                Map m = flowMap.getMap();
                if(b) {
                    fireLayerChanged(new LayerEvent(m.getLayer(u), 55550));
                }
                else {
                	fireLayerChanged(new LayerEvent(m.getLayer(u), 55551));
                }
               
            }
        });

        
        setUnitGraphMeasureButton.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent arg0)
        {
        	// Re-runs classification and class-flow aggregation with the current method and class
        	// count. Net and efficiency unit flows are not recomputed, since they depend only on
        	// the unit flow matrix.
        	aggregateFlowsAndAttributeBasedOnAttributeClassification( getSelectedMethod(), getSelectedNumOfClasses());
        	fireStateChanged(new ChangeEvent(this));
        }
        });
      
        classificationMethodSelection.setForeground(new Color(0,104,55));
        // The combo index order matches classificationMethods, so index 0 to 4 maps to natural
        // breaks, quantile, equal interval, equal value and custom.
        classificationMethodSelection.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                JComboBox cb = (JComboBox)e.getSource();
                int selectedId = cb.getSelectedIndex();
                if (selectedId == 1){
                	setSelectedMethod(QUANTILE);	
            		numOfClassesSelection.setEnabled(true);
            		classAttributeSelection.setEnabled(true);
                }else if(selectedId == 2){
                	setSelectedMethod(EQUAL_INTERVAL);	
            		numOfClassesSelection.setEnabled(true);
            		classAttributeSelection.setEnabled(true);
                }else if(selectedId == 3){
                	setSelectedMethod(EQUAL_VALUE);	
            		numOfClassesSelection.setEnabled(true);
            		classAttributeSelection.setEnabled(true);
                }else if (selectedId ==0 ){
                	setSelectedMethod(NATURAL_BREAKS);	
            		numOfClassesSelection.setEnabled(true);
            		classAttributeSelection.setEnabled(true);
                } else if ( selectedId ==4){
                	// A custom file sets the class count itself, as the number of distinct ids, so
                	// the count and attribute combos are disabled.
                	setSelectedMethod(LOAD_CUSTOM);
                	loadClassificationFile();
             		numOfClassesSelection.setEnabled(false);
            		classAttributeSelection.setEnabled(false);
                }
                // For the built-in methods the count is reread from its combo: index 2 gives 6
                // classes.
                if (getSelectedMethod() != LOAD_CUSTOM)
                	setSelectedNumOfClasses(numOfClassesSelection.getSelectedIndex() + 4);
            }
        });
        classificationMethodSelection.setEnabled(true);
        
        
        numOfClassesSelection.setForeground(new Color(0,104,55));
        numOfClassesSelection.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                JComboBox cb = (JComboBox)e.getSource();
                int selectedId = cb.getSelectedIndex();
                
                // Index 0 to 5 maps to 4 to 9 classes.
                setSelectedNumOfClasses(selectedId+4);
                }
        });
        
        // getSelectedNumberOfClasses returns the text "6" for the default count 6, and 6 minus 4
        // selects index 2.
        numOfClassesSelection.setSelectedIndex(Integer.valueOf(getSelectedNumberOfClasses()).intValue()-4);       
        numOfClassesSelection.setEnabled(true);
 
        
        // A new combo built from attNames replaces the empty one made at field initialisation.
        // setData passes 3 as initialAttIndex, matching selectedAttribute.
        classAttributeSelection= new JComboBox(attNames); 
        classAttributeSelection.setSelectedIndex(initialAttIndex);
        
        classAttributeSelection.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                // Copies the chosen attribute row into hierarchyAttribute element by element,
                // keeping the same array. The classes are not recomputed until Get Measure is
                // pressed.
                if (classAttributeSelection.getSelectedIndex()<0){return;}
                selectedAttribute = classAttributeSelection.getSelectedIndex();
                for (int i=0; i<attributes[selectedAttribute].length; i++){
                	hierarchyAttribute[i] = attributes[selectedAttribute][i];
                }
            }
        });
        
        // The single empty entry is a placeholder until processMVData loads the variable names.
        unitMVList = new JList(new String[]{""});
        unitMVList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        unitMVList.setVisibleRowCount(-1);
        unitMVList.setForeground(new Color(0,104,55));
        JScrollPane mvAttrUnitListScrollpane = new JScrollPane(unitMVList);
        mvAttrUnitListScrollpane.setPreferredSize(new Dimension(200,60));
        mvAttrUnitListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
        
        // Several node measures can be selected at once; each selected index is passed on to the
        // caller.
        unitGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        unitGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        unitGraphList.setVisibleRowCount(-1);
        unitGraphList.setForeground(new Color(0,104,55));
        JScrollPane unitListScrollpane = new JScrollPane(unitGraphList);
        unitListScrollpane.setPreferredSize(new Dimension(200,60));
        unitListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
     
       // The variable list and the measure list sit side by side, so a user can pick both for the
       // Get Measure button.
       JPanel unitMVAndMeasurePane = new JPanel(new GridLayout(1,2));
       unitMVAndMeasurePane.add(mvAttrUnitListScrollpane);
       unitMVAndMeasurePane.add(unitListScrollpane);

       
        regBoundaryCheckBox.addActionListener(new ActionListener()
                                         {
            public void actionPerformed(ActionEvent e)
            {
                boolean b = ((JCheckBox)e.getSource()).isSelected();
                // Region-layer counterpart of the unit boundary box: it fires 66660 or 66661 and
                // does nothing while no region layer exists.
                int r = flowMap.getRegionLayerId();
                
                if(r<0)
                    return;
                
                Map m = flowMap.getMap();
                if(b)
                	fireLayerChanged(new LayerEvent(m.getLayer(r), 66660));
                else
                	fireLayerChanged(new LayerEvent(m.getLayer(r), 66661));
            }
        });
        
        regFillCheckBox.addActionListener(new ActionListener()
                                            {
            public void actionPerformed(ActionEvent e)
            {
                boolean b = ((JCheckBox)e.getSource()).isSelected();
                // Region-layer counterpart of the unit coloring box, firing 55550 or 55551.
                int r = flowMap.getRegionLayerId();
                if(r<0)
                    return;
                
                Map m = flowMap.getMap();
                if(b) {
                	fireLayerChanged(new LayerEvent(m.getLayer(r), 55550));
                }
                else {
                	fireLayerChanged(new LayerEvent(m.getLayer(r), 55551));
                }
  
            }
        });
        
        
        graphRegMeasureInfoButton.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent arg0)
        {  
           String message = "If subset(s) flows and node measure(s) are selected, "
        		   + "node measure(s) based on the flow subset(s) will be created and listed as a varible.";
           JOptionPane.showMessageDialog(null, message);
        }
        });
        
        setRegGraphMeasureButton.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent arg0)
        {  
        	   // Both a variable and a node measure must be chosen; otherwise a message is shown
        	   // and nothing is created.
        	   int[] mvSels = regMVList.getSelectedIndices();
        	   int[] meaSels = regGraphList.getSelectedIndices();
        	   if(mvSels==null ||meaSels==null||mvSels.length<=0||meaSels.length<=0)
        	   {  
        	   JOptionPane.showMessageDialog(null,
        	           "At least one variable and one node measure need to be selected.");
        	   return;
        	   }
        	   // Passes the region-layer code, the selected variable and measure indices and the
        	   // current level to the caller, which creates the measures.
        	   callerMV.addNetworkMeasureAtUnitAndRegLayer(TestArrowGraph_MV.REGLAYER, mvSels, meaSels, currentLevel,true);
        	  JOptionPane.showMessageDialog(null, 
                   "Node measure(s) based on selected flow subset(s) have been created and added to the varible list.");
        }
        });
        
        
        classificationMethodSelection.addActionListener(new ActionListener()
        {public void actionPerformed(ActionEvent arg0)
        {  
        	   String message = "If subset(s) flows and node measure(s) are selected, "
        		   		+ "node measure(s) based on the flow subset(s) will be created and listed as a varible.";
           JOptionPane.showMessageDialog(null, message);
        }
        });
        

        // The model is reset so the combo lists the flowMeasureTypes array that setData chose.
        flowMeasureSelection.setModel(new DefaultComboBoxModel(flowMeasureTypes));
        flowMeasureSelection.setForeground(new Color(0, 104, 55));
        flowMeasureSelection.setPreferredSize(new Dimension(50, 10));

        flowMeasureSelection.addActionListener(new ActionListener(){
            // flowMeasureType becomes the combo index. getClassFlows, getOneWayAllUnitFlows and
            // getSelectedNetUnitFlows compare it with the indx_ values, then flow-type listeners
            // are told.
            public void actionPerformed(ActionEvent event){
                JComboBox cb = (JComboBox)event.getSource();                 
                setflowMeasureType(cb.getSelectedIndex());
                fireflowStateChanged(new FlowTypeChangeEvent(this));                
             }
           });
        
        flowMeasureSelection.setSelectedIndex(0);       
        flowMeasureSelection.setEnabled(true);
        flowControlPane.add(flowMeasureSelection);
        
        
        regMVList = new JList(new String[]{""});
        regMVList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        regMVList.setVisibleRowCount(-1);
        regMVList.setForeground(new Color(0,104,55));
        JScrollPane mvRegAttrListScrollpane = new JScrollPane(regMVList);
        mvRegAttrListScrollpane.setPreferredSize(new Dimension(200,60));
        mvRegAttrListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
        
        regGraphList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        regGraphList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        regGraphList.setVisibleRowCount(-1);
        regGraphList.setForeground(new Color(0,104,55));
        JScrollPane regListScrollpane = new JScrollPane(regGraphList);
        regListScrollpane.setPreferredSize(new Dimension(200,60));
        regListScrollpane.setAlignmentX(LEFT_ALIGNMENT);
        
        JPanel regMVAndMeasurePane = new JPanel(new GridLayout(1,2));
        regMVAndMeasurePane.add(mvRegAttrListScrollpane);
        regMVAndMeasurePane.add(regListScrollpane);
        
        // GridLayout with a non-zero row count works out its columns from the number of
        // components, so these six components form one row of six despite the (1,3) layout.
        unitControlPane.add(unitBoundaryCheckBox);
        unitControlPane.add(unitFillCheckBox);
        unitControlPane.add(setUnitGraphMeasureButton);
        unitControlPane.add(classAttributeSelection);
        unitControlPane.add(classificationMethodSelection);
        unitControlPane.add(numOfClassesSelection);
        
        regControlPane.add(regBoundaryCheckBox);
        regControlPane.add(regFillCheckBox);
        regControlPane.add(setRegGraphMeasureButton);
        regControlPane.add(graphRegMeasureInfoButton);
        
        // Flows, nodes and the Flows/Nodes switch form the top row of the flow panel.
        flowP.add(flowsCheckBox);
        flowP.add(nodesCheckBox);
        flowP.add(nodesMVCheckBox);
        p.add(setExThreshLabel);
        p.add(flowThresholdTextField);
        // Together with flowMeasureSelection, added earlier, flowControlPane holds five
        // components, so its (2,2) grid becomes 2 rows by 3 columns.
        flowControlPane.add(p);
        flowControlPane.add(measureSelection);
        regionButtonPanel.add(setInThreshLabel);
        regionButtonPanel.add(regionSelection);
        flowControlPane.add(regionButtonPanel);
        flowControlPane.add(lineTypeSelection);
        // Preferred heights differ: the flow message area is 130 pixels and the unit and region
        // areas are 70 pixels.
        messagePaneFlw.setPreferredSize(new Dimension(200,130));
        flwControlMsgPane.add(flowP,BorderLayout.NORTH);
        flwControlMsgPane.add(flowControlPane,BorderLayout.CENTER);
        flwControlMsgPane.add(messagePaneFlw,BorderLayout.SOUTH);
        
        messagePaneUnit.setPreferredSize(new Dimension(200,70));
        
        unitControlMsgPane.add(unitControlPane,BorderLayout.NORTH);
        unitControlMsgPane.add(unitMVAndMeasurePane,BorderLayout.CENTER);
        unitControlMsgPane.add(messagePaneUnit,BorderLayout.SOUTH);
        
        messagePaneReg.setPreferredSize(new Dimension(200,70));
        regControlMsgPane.add(regControlPane,BorderLayout.NORTH);
        regControlMsgPane.add(regMVAndMeasurePane, BorderLayout.CENTER);
        regControlMsgPane.add(messagePaneReg,BorderLayout.SOUTH);
    }
    
    /**
     * Sets the flow and attribute data and builds the controls.
     *
     * @param flows  matrix giving numbers of migrants as received from
     *               one unit (row) by another (column).
     * @param shps unit shapes
     * @param attributes attribute values, indexed by attribute and unit
     **/
    public void setData(float[][] flows, Shape[] shps, float[][] attributes, String[] regionAttributeNames,JFrame f) {
    	
    	// The arrays are stored as given, so later changes made by the caller to them show through
    	// here.
    	this.attributes = attributes;
    	this.flows = flows;
    	this.shps = shps;
    	this.unitShapes = shps;
    	
        attNames = regionAttributeNames;
        // Attribute row 3 is classified by default, so attributes needs at least four rows; its
        // length per row sets the unit count.
        selectedAttribute =3;
        hierarchyAttribute = new double[attributes[0].length];
        this.pop = new float [attributes[0].length];
        for (int i =0; i< attributes[0].length; i++){
 
        	hierarchyAttribute[i] = attributes[selectedAttribute][i];
        	// The pop field takes attribute row 1 for each unit.
        	this.pop [i] =  attributes[1][i] ;
        }
        // Every unit pair starts as DOWNFLOW; only pairs matched in getSelectedNetUnitFlows are
        // changed later.
        flowDirection = new int[flows.length][flows.length];
        for(int i = 0; i< flows.length; i++){
        	for(int j =0; j< flows.length; j++){
        			flowDirection[i][j] = DOWNFLOW;
        	}
        }
        flowMatrix = flows;
        frame = f;
        // The frame must be a TestArrowGraph_MV; any other JFrame makes this cast throw
        // ClassCastException.
        callerMV = (TestArrowGraph_MV)f;
        
        int meaCnt,locCnt = flows.length;
        
        // Without population there are four measures at indexes 0 to 3, and indx_POP becomes -1,
        // so no combo index can ever equal it.
        if(!callerMV.hasPop)
        {
        	meaCnt = 4;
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
    		// The net-flow entry pairs ExpectationSI_NET with the same MeasureSI_FE type that the
    		// efficiency entry uses.
    		measures[indx_NET] = new MeasureSI_FE();
    		measures[indx_FE] = new MeasureSI_FE();
    		
        	// The names follow the indexes set above: 0 flow modularity, 1 original flow, 2 net
        	// flow, 3 flow efficiency.
        	flowMeasureTypes = new String[] 
        	                              {"Modularity (flow)", "Original Flow","Net Flow","Flow Efficiency"};
        }
        else
        {
        	// With population, the population-based modularity takes index 1 and the other three
        	// shift up by one.
        	meaCnt = 5;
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
    		
    		flowMeasureTypes = new String[] {"Modularity (flow)", "Modularity (pop)", "Original Flow","Net Flow","Flow Efficiency"};

        }
    	
        callerMV.unitAsRegions = unitRegion;
        
        // This local array, read from row TestArrowGraph_MV.POP, is what the expectations receive;
        // it hides the pop field inside this method.
        float[] pop = new float[locCnt];
        for(int i=0;i<locCnt;i++ )
        {
        	pop[i] = attributes[TestArrowGraph_MV.POP][i];
        }
        // Each expectation gets the shapes and unit flows, and each measure wraps its expectation.
        // updateOrderedIDs relies on this before calling calculateMeasureMatrixForRegions.
        for(int r =0;r <expectations.length;r++)
        {
	        expectations[r].setUnitShapes(shps);
	        expectations[r].setFlowData(flows, pop);
	        measures[r].setData(expectations[r]);
        }
        // A separate modularity pair is used only for class-level flows; it must exist before the
        // aggregation call below uses it.
        ex = new ExpectationSI_FLOW_Adjusted();
        ms = new MeasureSI_MODULARITY();
        aggregateFlowsAndAttributeBasedOnAttributeClassification( getSelectedMethod(), getSelectedNumOfClasses());
        
        // Net flows need only the flow matrix. setupUI comes last because it reads attNames and
        // the flowMeasureTypes array set above.
        calculateNetUnitFlows();
      	setupUI(selectedAttribute);

    }
    
    /**
     * Turns each unit pair into one-way values: for flows 30 from i to j and 10 back, net[i][j] is
     * 20 and efficiency[i][j] is 100*20/40 = 50, with both reverse cells 0.
     */
    private void calculateNetUnitFlows(){
    	this.netUnitFlows = new float[flows.length][flows.length];
    	efficiencyUnitFlows = new float[flows.length][flows.length];
    	netModularityUnitFlows = new float[flows.length][flows.length];
    	
    	float netFlow =0;
    	float total_exchange =0;
    	float efficiency =0;
    	float netModFlowIJ =0, netModFlowJI =0;
    	for(int i=0; i< flows.length; i++){
    		// j starts at i, so each unordered pair is visited once and both of its cells are
    		// written; the diagonal stays 0.
    		for(int j = i; j< flows.length; j++){
	    		if(i != j){
			    	netFlow  = flows [i][j] - flows[j][i];
				    total_exchange = flows [i][j]+flows[j][i];
	    			// When both directions are 0 this gives 0/0 = NaN, but netFlow is then 0, so
	    			// the last branch stores zeros and the NaN is never kept.
	    			efficiency = 100 *netFlow / total_exchange;   
					
	    			if(netFlow>0){
	        			netUnitFlows[i][j] = netFlow;    			
	        			netUnitFlows[j][i] = 0;
	        			efficiencyUnitFlows[i][j] = efficiency;
	        			efficiencyUnitFlows[j][i] = 0;
	    			}else if(netFlow < 0){
	    				netUnitFlows[i][j] = 0;    			
	        			netUnitFlows[j][i] = -netFlow;
	        			efficiencyUnitFlows[i][j] = 0;
	        			efficiencyUnitFlows[j][i] = -efficiency;
	    			}else{
	    				netUnitFlows[i][j]=0;
	    				netUnitFlows[j][i]=0;
	    				efficiencyUnitFlows[i][j]=0;
	        			efficiencyUnitFlows[j][i]=0;
	    			}
	    		}
    		}
    	}
    }
    
    /**
     * Classifies units, makes the classes a one-level regionalization, and aggregates flows into
     * class flows. It also computes a class modularity matrix, sums attribute values per class and
     * counts regions per level. setData and the Get Measure button both run it.
     */
    private void aggregateFlowsAndAttributeBasedOnAttributeClassification(int SelectedClassification,int SelectedNumOfClasses){
    	
    	if( SelectedClassification != LOAD_CUSTOM){
    		// ClassificationUtil returns a class id per unit and the break values for the same
    		// method and class count.
    		classifiedAttribute = ClassificationUtil.getClassifiedData(hierarchyAttribute, SelectedClassification, SelectedNumOfClasses);
    		classBreaks = ClassificationUtil.getBreaks(hierarchyAttribute, SelectedClassification,SelectedNumOfClasses);
    		
    		// Counts are sized by the number of break values, and only units whose class id falls
    		// in 0 up to that number minus 1 are counted.
    		unitCounts = new int[classBreaks.length];
    		for(int i=0; i < classBreaks.length; i++) {
    			for(int j=0; j< classifiedAttribute.length; j++){
    				if(classifiedAttribute[j] == i){
    					unitCounts[i]++;
    				}
    			}
    		}
    		
    	}else{
    		// A custom classification uses the ids read by loadClassificationFile, which has
    		// already set unitCounts; there are no break values.
    		classifiedAttribute = classificationResults;
    		classBreaks = null;
    	}
    	
    	// the classes replace the regionalization as a single level
    	int[][] newregionalization = new int [hierarchyAttribute.length][1];
		for(int i=0; i < classifiedAttribute.length; i++){				
			newregionalization[i][0] = classifiedAttribute[i];
		}
		
		this.regionalization = newregionalization;
    	
    	
    	int num = hierarchyAttribute.length;
    	
    	//aggregated flows     	
		int [] currentRegionIDs = new int [num];
		int [] regionDataIDs = new int[num];
		   
    	for (int j=0; j<num; j++){
    		// With a single column this is just each unit's class id.
    		currentRegionIDs[j] =  regionalization[j][regionalization[0].length-1];
    	}
    	 
    	// The helper receives the unit flows, the classified attribute and the one-level
    	// regionalization; classflows is its region flow matrix for the class ids.
    	RegionUtilities regUtil_flows = new RegionUtilities(flows,this.hierarchyAttribute);
    	regUtil_flows.setNetworkAndMeasures(flows);
    	regUtil_flows.setRegionNetwork(this.regionalization);
    	classflows = regUtil_flows.getRegionFlows(currentRegionIDs);
    	
    	// for modularity based measure
    	float [][] betweenClassFlows = new float[classflows.length][classflows.length];
    	// Each class is its own region, so the measure matrix below has one row and one column per
    	// class.
    	int [] dummyRegions = new int[classflows.length];
    	float [] dummyPop = new float [classflows.length];
		
    	for(int i=0; i < classflows.length; i++){
    		dummyRegions[i] = i;
		    dummyPop[i] = i;
		    for(int j=0; j< classflows.length; j++){
		    	if(i != j){
		    		betweenClassFlows[i][j] = classflows[i][j]; 
		    	}else{
		    		betweenClassFlows[i][j] = 0;
		    	}
		    }		    			
    	}
    	
    	// Class flows, then the modularity flows, are printed one pair per line through
    	// SystemOutput.
    	SystemOutput.println("class flows ");
    	for(int i=0; i < classflows.length; i++){
		    for(int j=0; j< classflows.length; j++){
		    	SystemOutput.println(i+ " to "+j+": "+classflows[i][j]);
		    };
    	}
        ex.setUnitShapes(shps);
        ex.setFlowData(betweenClassFlows, dummyPop);
        ms.setData(ex);
        // ex and ms are refilled with class-level data here, so getMeasure and getExpectation
        // return the class-level pair afterwards.
        modularityClassflows = ms.calculateMeasureMatrixForRegions(dummyRegions);
        SystemOutput.println("Modularity class flows ");
        for(int i=0; i < modularityClassflows.length; i++){
		    for(int j=0; j< modularityClassflows.length; j++){
		    	SystemOutput.println(i+ " to "+j+": "+ modularityClassflows[i][j]);
		    	
		    };
        }
    	
    	// parseRegionResult fills regionDataIDs with unit ids grouped by region and returns
    	// boundaries between groups: boundaries {0,3,5} give two regions with 3 and 2 units.
    	int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);
		int numRegions = regIdx.length - 1;
		int[][] regions = new int[numRegions][];
		for(int k = 0; k < numRegions; k++){
		    regions[k] = new int[regIdx[k + 1] - regIdx[k]];
		    // Each region's unit ids are the slice of regionDataIDs between two consecutive
		    // boundaries.
		    System.arraycopy(regionDataIDs, regIdx[k], regions[k], 0, regions[k].length);
		}
		
	
		int r= regions.length;
		double[] regionAttribute = new double[r];
		double pop = 0;
		for(int g = 0; g < r; g++){
			// Sums attribute column 0 over the region's units; the per-region totals become the
			// class-level hierarchy attribute.
			pop = regUtil_flows.getRegionAttributeSum(regions[g], 0, regions[g].length);
		    regionAttribute[g] = pop;
		}
		setHierarchyAttributeClasses(regionAttribute);
		
		// count the distinct region ids at each level
		regNum = new int[regionalization[0].length];
		// Distinct ids are counted with a hash per level, so non-contiguous ids such as {0, 4, 9}
		// still count as 3 regions.
		for(int j=0; j<regionalization[0].length; j++){
			Hashtable<Integer, Integer> regIDHash = new Hashtable<Integer, Integer>(regionalization.length, 0.75f);
			int order = 0;
			for(int i=0; i<regionalization.length; i++){
				if(!regIDHash.containsKey(regionalization[i][j]))
					regIDHash.put(regionalization[i][j], order++);
			}
			regNum[j] = regIDHash.size();
		}
    }
    
    /**
     * Replaces the level combo with one built from reg. The new combo starts at the last level and
     * is disabled when units are treated as regions.
     */
    private void updateRegSelection()
    {
        regionButtonPanel.remove(regionSelection);
        regionSelection = new JComboBox(reg);
        regionSelection.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                int regIdx = regionSelection.getSelectedIndex();
                int oldLevel = flowMap.getCurrentLevel();
                
                // Acts only when the chosen level differs from flowMap's; currentLevel is set
                // first because updateOrderedIDs reads it.
                if(oldLevel != regIdx)
                {
                    currentLevel = regIdx;
                    updateOrderedIDs(curMeasureIdx, false);
                    flowMap.setLevel(regIdx);
                    
                    // Multivariate data is swapped to the chosen level only when the caller has
                    // multivariate flow data.
                    if(!callerMV.noFlwMVdata)
                    {
	                    mvAggre_CUR = mvAggreFull[regIdx];
	                    fireMVDataChangeEvent(new MatrixEvent(this));
                    }
                    
                    updateInfo(false,true,true);
                }

            }
        });
        regionSelection.setSelectedIndex(reg.length-1);
        regionSelection.setEnabled(!unitRegion);
        regionButtonPanel.add(regionSelection);
    }
                    
    public int [] getUnitCountsForAllClasses(){
    	return unitCounts;
    }
    
    public double[] getclassBreaks(){
    	return classBreaks;
    }
   
    public int getflowMeasureType() {
	    return flowMeasureType;
    }
    
    private void setflowMeasureType(int flowtype) {
	     flowMeasureType = flowtype;
    }
    
    /**
     * Looks up flowMeasureTypes with the flow-measure combo index.
     */
    public String getSelectedFlowMeasureType() {
	     return flowMeasureTypes[getflowMeasureType ()];
    }
        
    /**
     * A custom classification reports its count directly. Otherwise the count must be 4 to 9,
     * because it indexes numOfClasses with count minus 4; count 6 gives "6".
     */
    public String getSelectedNumberOfClasses(){
    	if (getSelectedMethod() == LOAD_CUSTOM){
    		return String.valueOf(getSelectedNumOfClasses());
    	}else {
    		return String.valueOf(numOfClasses[getSelectedNumOfClasses()-4]);
    	}
    }

    public String getSelectedMethodName(){
    	return String.valueOf(classificationMethods[getClassificationMethodIndex()]);
    }
    /**
     * Converts the method code back to its combo position; an unknown code gives 0.
     */
    private int getClassificationMethodIndex(){
    	
    	if (getSelectedMethod() == NATURAL_BREAKS){
    		return 0;
    	}else if (getSelectedMethod() == QUANTILE){
    		return 1;
    	}else if(getSelectedMethod() == EQUAL_INTERVAL){
    		return 2;
    	}else if (getSelectedMethod() == EQUAL_VALUE){
    		return 3;
    	}else if ( getSelectedMethod() == LOAD_CUSTOM){
    		return 4;
    	}
    	return 0;
        
    }
    /**
     * A custom classification is not tied to an attribute, so the name is empty.
     */
    public String getSelectedAttributeName(){
    	if (getSelectedMethod() == LOAD_CUSTOM){
    		return "";
    	}else {
    		return attNames[selectedAttribute];
    	}
    }
    public float[] getWithinClassFlows(){
    	return withinClassFlows;
    }
    public float[] getBetweenClassFlows(){
    	return betweenClassFlows;
    }
    public float[] getBetweenWithinClassFlowRatio(){
    	return betweenWithinRatio;
    }
    public float getTotalWithinClassFlows(){
    	return totalWithinClassFlows;
    }
    public float getTotalBetweenClassFlows(){
    	return totalBetweenClassFlows;
    }
    
    public float getGlobalBetweenWithinRatio(){
    	return globalBetweenWithinRatio;
    }
    
    /**
     * Net flow returns the raw class flows, flow modularity returns the modularity class matrix,
     * and every other type falls back to the raw class flows.
     */
    public float[][] getClassFlows(){
    	if (flowMeasureType == indx_NET){
    		return classflows;
    	}else if (flowMeasureType == indx_FLOW){
    		return modularityClassflows;
    	}
    	return classflows;
    }
    
    /**
     * Net flow and flow modularity both give the net unit flows and flow efficiency gives the
     * efficiency flows; any other type returns null.
     */
    public float [][] getOneWayAllUnitFlows(){
    	float[][] oneWayUnitFlows = null;
    	
    	if (flowMeasureType == indx_NET) {
    		oneWayUnitFlows = getNetUnitFlows();
    	}else if(flowMeasureType == indx_FE){
    		oneWayUnitFlows = getEfficiencyUnitFlows();
    	}else if (flowMeasureType == indx_FLOW){
    		oneWayUnitFlows = this.getNetUnitFlows();
    	}
    	
    	return oneWayUnitFlows;
    }
    public float[][] getNetUnitFlows(){
    	
    	
    	return netUnitFlows;
    }
    
    public float[][] getEfficiencyUnitFlows(){
    
    	return efficiencyUnitFlows;
    }
    
    public float[][] getNetModularityUnitFlows(){
        
    	return netModularityUnitFlows;
    }
    
    /**
     * Delegates to getSelectedNetUnitFlows, so it also updates flowDirection and
     * sortedSelectedUnitPairs.
     */
    public float [][] getOneWaySelectedUnitFlows(int[][] selectedPairs)
    {
    	float[][] oneWayUnitFlows = getSelectedNetUnitFlows(selectedPairs);
    	return oneWayUnitFlows;
    }
    public float [][] getOneWayMVSelectedUnitFlows(int[][] selectedPairs, int MVAttributeIndex)
    {
    	// Uses the same selection as the single-variable call; the result does not depend on
    	// MVAttributeIndex.
    	float[][] oneWayMVUnitFlows = getSelectedNetUnitFlows(selectedPairs);
    	
    	return oneWayMVUnitFlows;
    }
    
    /**
     * Keeps only the unit cells whose level-0 class pair is in selectedClassPairs and whose value
     * is positive. The unit matrix is picked by flowMeasureType: efficiency, net, or net again for
     * flow modularity.
     */
    public float[][] getSelectedNetUnitFlows(int[][] selectedClassPairs){
    	float [][] net_UnitFlows =null;
    	if (flowMeasureType == indx_FE){
    		net_UnitFlows = getEfficiencyUnitFlows();
    	}else if (flowMeasureType == indx_NET){
    		net_UnitFlows = getNetUnitFlows();
    	}else if(flowMeasureType == indx_FLOW){
    		net_UnitFlows = getNetUnitFlows();
    	}
    		// Scratch rows of {from, to, value}, with room for n*n of them: 100 for 10 units.
    		float[][] selectedUnitPairsTemp = new float [net_UnitFlows.length*net_UnitFlows.length][3];
    		int cnt=0;
    		for (int i=0; i<net_UnitFlows.length; i++){
    			for (int j=0; j<net_UnitFlows.length; j++){
        			if (i != j){
        				for (int k=0; k<selectedClassPairs.length; k++){
        					// A unit pair is kept once for each matching class pair, so a class
        					// pair listed twice adds two identical rows.
        					if(regionalization[i][0] == selectedClassPairs[k][0] && regionalization[j][0] == selectedClassPairs[k][1] &&  net_UnitFlows[i][j] >0 ) {
        						selectedUnitPairsTemp[cnt][0] = i;
        						selectedUnitPairsTemp [cnt][1] = j;
        						selectedUnitPairsTemp[cnt][2] = net_UnitFlows[i][j];
        						// The direction follows the class ids: class pair {3,1} marks
        						// DOWNFLOW and {1,3} marks UPFLOW.
        						if (selectedClassPairs[k][0]> selectedClassPairs[k][1]){
        							flowDirection[i][j] = DOWNFLOW;
        						}else{
        							flowDirection[i][j] = UPFLOW;
        						}
        						cnt ++;
        					}
        				}
        				
        			}
    			}
    		}
    		

    		
    		// Cells not selected stay 0, so with no matches the whole result is zeros and
    		// sortedSelectedUnitPairs keeps its previous value.
    		float[][] selectedNetUnitFlows = new float[net_UnitFlows.length][net_UnitFlows.length];
    		
    		if (cnt>0){
    			float[][] selectedUnitPairs = new float[cnt][3];
    			for (int m=0; m<cnt; m++){
    				selectedUnitPairs[m][0]= selectedUnitPairsTemp[m][0];
    				selectedUnitPairs[m][1]= selectedUnitPairsTemp[m][1];
    				selectedUnitPairs[m][2]= selectedUnitPairsTemp[m][2];
    			}
    			sortedSelectedUnitPairs = getSortedSelectedPairs(selectedUnitPairs);
    			
    			// Copies the original values back only for the kept pairs; the sorted list decides
    			// which cells are filled, not their order.
    			for (int i=0; i<selectedNetUnitFlows.length; i++){
        			for (int j=0; j<selectedNetUnitFlows.length; j++){
        				for (int m=0; m<sortedSelectedUnitPairs.length; m++){
        					if(i ==(int) sortedSelectedUnitPairs[m] [0] && j ==(int) sortedSelectedUnitPairs[m][1]){
        						selectedNetUnitFlows[i][j]= net_UnitFlows[i][j];
        					}
        				}
        			}
    			}
    			return selectedNetUnitFlows;
    		}
    		return selectedNetUnitFlows;
    }
    
    public float[][] getSortedSelectedUnitPairs()
    {
    	return sortedSelectedUnitPairs;
    }
    /**
     * Sorts the pairs with Arrays.sort and takes the first rank entries counted from the end of
     * the sorted array. With 3 pairs and rank 5, rows 3 and 4 stay {0,0}.
     */
    public int[][] getRankedSelectedPairs(float[][] selectedUnitPairs, int rank){
        SortableDoubleWithID[] sortedPairs =  new SortableDoubleWithID[selectedUnitPairs.length];
        
    	for( int i=0; i< selectedUnitPairs.length;i++){           
    		int from = (int)selectedUnitPairs[i][0];
    		int to = (int)selectedUnitPairs[i][1];
    		float flow = selectedUnitPairs[i][2];
    		sortedPairs[i] = new SortableDoubleWithID();
    		sortedPairs[i].setValueAndID(flow, from, to);         		
    	}                  	
    	Arrays.sort(sortedPairs);
    	
    	int [][] rankedSelectedPairs = new int[rank][2];
    	
    	int cnt = 0;
        for(int a= sortedPairs.length-1; a>=0;){
        	if(cnt < rank ){
        		rankedSelectedPairs[cnt][0]=sortedPairs[a].getId();
        		rankedSelectedPairs[cnt++][1]= sortedPairs[a--].getID2();
        	}else{
        		break;
        	}
        }
    	return rankedSelectedPairs;
    }
    
    
    /**
     * Returns the pairs as {from, to, value} rows in Arrays.sort order. The ids are stored as
     * floats, which holds them exactly only up to 16,777,216.
     */
    private float[][] getSortedSelectedPairs(float[][] selectedUnitPairs){
        SortableDoubleWithID[] sortedPairs =  new SortableDoubleWithID[selectedUnitPairs.length];
        
    	for( int i=0; i< selectedUnitPairs.length;i++){           
    		int from = (int)selectedUnitPairs[i][0];
    		int to = (int)selectedUnitPairs[i][1];
    		float flow = selectedUnitPairs[i][2];
    		sortedPairs[i] = new SortableDoubleWithID();
    		sortedPairs[i].setValueAndID(flow, from, to);         		
    	}                  	
    	Arrays.sort(sortedPairs);
    	float[][] sortedSelectedPairs = new float[sortedPairs.length][3];
    	for ( int i=0; i<sortedPairs.length; i++){           
            sortedSelectedPairs[i][0] = sortedPairs[i].getId();
            sortedSelectedPairs[i][1] = sortedPairs[i].getID2();
            sortedSelectedPairs[i][2]=(float) sortedPairs[i].getVal();
    	}
    	return sortedSelectedPairs;
    }
    
    public int[][] getFlowDirection(){
    	return flowDirection;
    }
    
    /**
     * Per class pair, keeps only the larger direction of one variable's class flows as a positive
     * net value: 7 one way and 4 back gives 3 in the first cell and 0 in the second. processMVData
     * must have filled mvClassFlows first.
     */
    public float[][] getMVNetRegionFlows(int mVAttIndex){
    		
    		float[][] netMVRegionFlows = new float[mvClassFlows[0].length][mvClassFlows[0].length];
    		
    		float netFlow =0;
    		for (int i=0; i<mvClassFlows[0].length; i++){
    			for (int j=i; j<mvClassFlows[0].length; j++){
        			if (i != j){
        				netFlow = mvClassFlows[mVAttIndex][i][j] - mvClassFlows[mVAttIndex][j][i];
        						if(netFlow>0){
        							netMVRegionFlows[i][j] = netFlow;    			
        							netMVRegionFlows[j][i] = 0;
        			    		}else if (netFlow <0){
        			    			netMVRegionFlows[i][j] = 0;    			
        			    			netMVRegionFlows[j][i] = -netFlow;
        			    		}else{
        			    			netMVRegionFlows[i][j] = 0;    			
        			    			netMVRegionFlows[j][i] = 0;        			    			
        			    		}
        							
        			}
    			}
    		}
    		
    	
    	return netMVRegionFlows;
    	
    }
    
    /**
     * Set the default file system paths for the multivariate data
     * and load the data.
     */
    public void setDefaultMVDataPaths(String [] fNames)
    {
    	// Loading depends on regNum and regionalization, so setData must have run before this.
    	this.defaultMVfnames = fNames;
        automaticMVDataload(regNum);
    }
    
    /**
     * Loads a custom classification from a CSV file.
     */
  	protected void loadClassificationFile() {
  		
  		// Only .csv files are offered. Cancelling returns without changing classificationResults
  		// or unitCounts.
  		MyFileFilter filter = new MyFileFilter(new String[]{"csv"});
  		fileChooser.setFileFilter(filter);
  		fileChooser.setDialogTitle("Load Classification File (.csv)");
  		int fopen = fileChooser.showOpenDialog(this);
  		if (fopen == JFileChooser.APPROVE_OPTION)
  		{
  			fileClassification = fileChooser.getSelectedFile();
  			SystemOutput.println("Custom Classification: "
  					+ fileClassification.getName());
  			  		
  		  	ReadCSVFile classificationCSV = new ReadCSVFile(fileClassification,true);  		  	
  		  	int locCnt = classificationCSV.rowCount;
  		  	classificationResults = new int[locCnt];
  		  	
  			ArrayList<Integer> classes = new ArrayList<Integer>();
  	  		
  	  		for(int i=0; i< locCnt; i++){
  	  			try{
  	  				// The second column of row i becomes unit i's class, so rows are matched to
  	  				// units purely by position.
  	  				classificationResults[i] = Integer.parseInt(classificationCSV.values[i][1]);	  			  	  	
  	  				boolean match = false; 	  				
  	  				
  	  				// Distinct class ids are gathered by linear search, keeping the order in which
  	  				// they first appear.
  	  				if(!classes.isEmpty()){
	  	  	  			for(int j =0; j< classes.size(); j++){
	  	  	  				if(classes.get(j).compareTo(classificationResults[i])==0){
		  	  					match = true;
		  	  					break;
	  	  	  				}
	  	  	  			}
	  	  	  			if(!match){
	  	  	  				classes.add(classificationResults[i]);
		  	  				SystemOutput.println(""+classificationResults[i]);
	  	  	  			}
	  	  				}else{
	  	  					classes.add(classificationResults[i]);
	  	  				}
  	  			}catch(Exception ee){
  	   			SystemOutput.println("row="+i+", col="+0+", value="+classificationCSV.values[i][1]+","+classificationCSV.values[i][1]);
  	   			ee.printStackTrace();
  	  			}
  	  		}
  	  		
  	  		// One count per distinct class id, sorted so counts follow the ascending id order.
  	  		unitCounts = new int[classes.size()]; 						
  	  		Collections.sort(classes);
  	  		for(int i=0; i< locCnt; i++){
  	  			for(int j =0; j< classes.size(); j++){
	  				// Counting goes by the class id's rank among the sorted distinct ids. Ids
	  				// {0,1,2} fill counts 0 to 2 by id, and ids {1,2,5} fill counts 0 to 2 in
	  				// that order.
	  				if(classes.get(j).intValue() == classificationResults[i]){
	  					unitCounts[j]++;
	  					break;
	  				}
	  			}
  	  		}
  	  		// The class count becomes the number of distinct ids, which getSelectedNumberOfClasses
  	  		// then reports directly.
  	  		setSelectedNumOfClasses(classes.size());
  		  		
  		}else { return;}
  	}
    
    /**
     * Reports success only when the default file names are set and processing succeeded.
     */
    public boolean automaticMVDataload(int[] regNum) 
	{
		boolean success = false;
		success = processMVData(defaultMVfnames,regNum);
		if(this.defaultMVfnames != null && success == true)
			return true;
		else
			return false;
	}
    /**
     * Aggregates each CSV's rows into region-pair rows at the last level and joins every file's
     * variable columns, after the two id columns, into one table per region pair. It then sets the
     * current table, the class flows and the variable lists.
     */
    private boolean processMVData(String[] fNames,int[] regNum)
    {
		SystemOutput.println("Aggregating multivariate data...");
		// Only the last level's entry of mvAggreFull is filled; with a one-column regionalization
		// that is the only level.
		int lastRegSet= regionalization[0].length;
		mvAggreFull = new float[lastRegSet][][];
        int [] regID =new int[regionalization.length];
        for(int i=0;i<regionalization.length;i++)
        {
        	regID[i]=regionalization[i][lastRegSet-1];
        }
        int fCnt = fNames.length;
		int varCnt =0,flowCnt = 0;
		int[] varCntInFile = new int[fCnt];
		int varCntSum=0;
		float[][][] mvAggr_f = new float[fCnt][][];
		String[][] varNamesInFiles = new String[fCnt][];
		int[][] orgDestPair = getOrgDestPair();
		// Running total of variables per file: files with 3 and 2 variables give {3, 5}.
		vCommulativeCntInMVfiles = new int[fCnt];
		for(int file = 0; file < fCnt; file++)
		{
			ReadCSVFile mvCSV = new ReadCSVFile(fNames[file],true);
	        // A file needs at least an origin id, a destination id and one value column; otherwise
	        // loading stops with false.
	        if(mvCSV.colCount<3)
	        {
	        	SystemOutput.error("The MV file"+fNames[file]+" does not contain the minimum of attributes: " +
	    			"the origin Id, the destination Id and the flow volulme");
	        	return false;
	        }else
	        {
	        	int minRegID = MathUtil.getMin(regID);
	        	File mvFile = new File(fNames[file]);
        		SystemOutput.print("minRegionID="+minRegID+"  Region set# = "+ lastRegSet +"  Variables: "+mvFile.getName());

	        	// Every file is aggregated with the same region ids, so all tables share the row
	        	// layout and row i means the same region pair in every file.
	        	mvAggr_f[file] = aggregateMVData(regID,mvCSV,orgDestPair);
	        	varNamesInFiles[file] = mvCSV.colNameNumeric;
	        	// The first two numeric columns are ids, so they are not counted as variables.
	        	varCntInFile[file] = mvCSV.colNameNumeric.length -2;
	        	varCntSum += varCntInFile[file];
	        	vCommulativeCntInMVfiles[file] = varCntSum;
	        }	        
		}
		flowCnt = mvAggr_f[0].length;	// should not be 0 here
		varNames = new String[varCntSum];
		String[] varNames_wIDs = new String[varCntSum+2];
		varNames_wIDs[0] = "fromID";varNames_wIDs[1] = "toID";
		int varN = 0;
		for(int k=0;k<fCnt;k++)
		{
			System.arraycopy(varNamesInFiles[k], 2, varNames, varN, varCntInFile[k]);
			System.arraycopy(varNamesInFiles[k], 2, varNames_wIDs, 2+varN, varCntInFile[k]);
			varN += varCntInFile[k];
		}
		float[][] mvAggr_MAX_all_wIDs = new float[flowCnt][varCntSum+2];
        mvAggreFull[lastRegSet-1]= new float[flowCnt][varCntSum];
		for(int i=0;i<flowCnt;i++)
		{			 
			// Origin and destination ids are taken from the first file, which is valid because
			// every table shares one row layout.
			mvAggr_MAX_all_wIDs[i][0] = mvAggr_f[0][i][0];//ID_o
			mvAggr_MAX_all_wIDs[i][1] = mvAggr_f[0][i][1];//ID_d
		}
		for(int i=0;i<flowCnt;i++)
		{
			// v walks across the files' variables: a file with variables in columns 2 to 4
			// followed by one with columns 2 to 3 fill columns 0 to 4 of mvAggreFull.
			int v=2;
			for(int k=0;k<fCnt;k++)
			{
				for(int j=2;j<varCntInFile[k]+2;j++)
				{
					mvAggreFull[lastRegSet-1][i][v-2] = mvAggr_f[k][i][j];
					mvAggr_MAX_all_wIDs[i][v] = mvAggr_f[k][i][j];
					v++;
				}
			}					
		}
		// The current table starts at the last level; the level combo later swaps it.
		mvAggre_CUR = mvAggreFull[lastRegSet-1];
		setMVClassFlows();
		// The same names feed both variable lists; their selected indices are what the region Get
		// Measure button sends.
		unitMVList.setListData(varNames);
		regMVList.setListData(varNames);
		return true;
	}
    
    /**
     * Fills mvClassFlows per variable for each class pair with positive class flow, reading row
     * from + classCount*to. With 4 classes, pair 1 to 2 reads row 9.
     */
    private void setMVClassFlows(){
    	int[][] orgDestPair = getOrgDestPair();
    	int classCount = unitCounts.length;
    	mvClassFlows = new float[varNames.length][classCount][classCount];
    	for(int i = 0; i < varNames.length; i++)
    	{
    		if(orgDestPair != null)
    			{
    			int pairCnt = orgDestPair.length;
    			for(int j=0;j<pairCnt;j++)
    				{
    				int from = orgDestPair[j][0];
    				int to = orgDestPair[j][1];
    				// This matches aggregateMVData's row index fromOrder + regCnt*toOrder when
    				// class ids are 0 to n-1, since each id's rank then equals the id itself.
    				int idx = from+classCount*to;
    				// Rows past the table's end are skipped and those cells stay 0.
    				if(idx<mvAggre_CUR.length)
    				{
    					mvClassFlows[i][from][to] = mvAggre_CUR[idx][i];
    				}
    			}
    		}	    			
    		
    	}
    }
    
    
    /**
     * Lists ordered class pairs i to j, with i and j different and a positive class flow, in
     * row-major order; 3 classes with all positive flows give 6 pairs.
     */
    public int[][] getOrgDestPair(){
    	int[][] orgDestPair = null;
    	int[][] temporgDestPair = new int[classflows.length*classflows.length][2];
    	int cnt=0;
    	for (int i=0; i<classflows.length; i++){
    		for (int j=0; j<classflows.length; j++){
    			if (i != j){
    				if(classflows[i][j]>0){
    					temporgDestPair[cnt][0] = i;
    					temporgDestPair[cnt][1] = j;
    					cnt++;
    				}
    			}
    		}
    	}
    	orgDestPair = new int[cnt][2];
    	for (int j =0; j< cnt; j++){
				orgDestPair[j][0] = temporgDestPair[j][0];
				orgDestPair[j][1] = temporgDestPair[j][1];
    	}
    	return orgDestPair;
    }
    
    //return true if the given regionalization is hierachical
	//one object at the lowest level should uniquely belong to an object at the higher level
	private boolean isHierarchy(int[][] regResult)
	{
		// A null regionalization or one with a single level is reported as not hierarchical.
		if(regResult == null)
			return false;
		if(regResult[0] != null && regResult[0].length ==1)	// if one level only, no hierarchical requirement
			return false;
		//find the maximum id over the higher levels
		int maxID = -999;
		// The lookup table is sized by the largest id at levels 1 and above, since only those ids
		// index it.
		for(int j=1;j<regResult[0].length;j++)
		{
			for(int i=0;i<regResult.length;i++)
			{
				if(regResult[i][j]>maxID)
					maxID = regResult[i][j];;
			}
		}
		int[] superRegID = new int[maxID+1];	// array of the id at higher level (j-1 level) for each id at j level
		for(int j=1;j<regResult[0].length;j++)
		{
			Arrays.fill(superRegID, -999);
			// Every id at level j must map to one id at level j-1. Units (0,5) and (1,5) send id 5
			// to both 0 and 1, so the result is false.
			for(int i=0;i<regResult.length;i++)	// each id must map to one id at the level above
			{
				int regID = regResult[i][j];
				if(superRegID[regID]==-999)
					superRegID[regID] = regResult[i][j-1];
				else if(superRegID[regID] != regResult[i][j-1])
				{
					return false;
				}
					
			}
		}
		return true;
	}
	
	/**
	 * Builds regCnt*regCnt rows at index fromOrder + regCnt*toOrder, where the orders are ranks of
	 * the sorted distinct region ids. With 3 regions, origin rank 2 and destination rank 1 land in
	 * row 5.
	 */
	public float[][] aggregateMVData(int[] reg_,ReadCSVFile mvCSV,int[][] orgDestPair)
    {
		//Set region IDs
		Hashtable<Integer, Integer> regIDHash = getOrderedHash(reg_);
		int regCnt = regIDHash.size();
		// Numeric values must be read before valuesNumeric is used.
		mvCSV.readNumeric();
        int varCnt = mvCSV.valuesNumeric[0].length;
        int aggreFlowCnt = regCnt*regCnt;
		// Columns 0 and 1 of a row start at -1, which marks a region pair that has had no CSV row
		// yet.
		float[][] mvFlowAggreTable = new float[aggreFlowCnt][varCnt];	// [0] and [1] - ID_o and ID_d
		for(int i=0;i<aggreFlowCnt;i++)
		{			
			mvFlowAggreTable[i][0] = -1;
			mvFlowAggreTable[i][1] = -1;
		}		
        // Maps a unit id, as text, to its unit index; CSV ids are cast to int first, so 12.0 is
        // looked up as "12".
        Hashtable<String, Integer> shpIDHash = callerMV.getUnitShapeIDHash();
        int countFlows = 0;
        for(int i=0; i<mvCSV.rowCount; i++)
        {
        	Integer o = shpIDHash.get(Integer.toString((int)mvCSV.valuesNumeric[i][0]));
        	// Rows with an origin or destination id missing from the shape table are printed and
        	// skipped.
        	if (o==null)
        	{ System.out.println("The following ID (as an origion) in the flow file does not exist in the shape CSV: "+ (int)mvCSV.valuesNumeric[i][0] );    
        	
        	}else{
        	Integer d = shpIDHash.get(Integer.toString((int)mvCSV.valuesNumeric[i][1]));
        	if (d==null)
	       	{System.out.println("The following ID (as a destination) in the flow file does not exist in the shape CSV: "+ (int)mvCSV.valuesNumeric[i][1] ); }
	          
        	else{
	            int iID_o = o.intValue();
	            int iID_d = d.intValue();
	            int fromRegOrder = regIDHash.get(reg_[iID_o]).intValue();
	            
	            int toRegOrder = regIDHash.get(reg_[iID_d]).intValue();
	            int idx = fromRegOrder +regCnt*toRegOrder;
	            // The first CSV row hitting a cell counts it and stamps the region ids of its
	            // origin and destination.
	            if(mvFlowAggreTable[idx][0] ==-1)
	            {
	            	countFlows++;
	            	mvFlowAggreTable[idx][0] = reg_[iID_o];	// keep the original region ids in columns 1 and 2
	            	mvFlowAggreTable[idx][1] = reg_[iID_d];
	            }
	            
	            for(int j=2;j<varCnt;j++)
	            {
	            	// Each value is cut to an int before it is added, so 2.7 adds 2.
	            	mvFlowAggreTable[idx][j] += (int)mvCSV.valuesNumeric[i][j];
	            }
        	}//d
        	}//o
        }
        
        for(int i=0;i<regCnt;i++)
        {
        	for(int j=0;j<regCnt;j++)
            {
	        	// Pairs with no CSV row are stamped with their rank indexes i and j and zero
	        	// values; these equal the region ids only when the ids are 0 to n-1.
	        	int idx = i+j*regCnt;
        		// region pairs without any flow get zero values
	            if(mvFlowAggreTable[idx][0] ==-1 || mvFlowAggreTable[idx][1] ==-1)	
	            {
	            	mvFlowAggreTable[idx][0] = i;
	            	mvFlowAggreTable[idx][1] = j;
	            	for(int k =2;k<varCnt;k++)
	            		mvFlowAggreTable[idx][k] = 0;
	            	countFlows++;
	            }
            }
        }
        regIDHash.clear();
        return mvFlowAggreTable;		
    }
    
    
    /**
     * Gives each distinct id its rank in sorted order: {7, 3, 7, 9} maps 3 to 0, 7 to 1 and 9 to
     * 2.
     */
    private  Hashtable<Integer, Integer> getOrderedHash(int[] reg_) {
		int[] reg_copy = Arrays.copyOf(reg_, reg_.length);
		Arrays.sort(reg_copy);
		
		Hashtable<Integer, Integer> regIDHash = 
					new Hashtable<Integer, Integer>(reg_.length, 0.75f);//id - sequence order[0-(n-1)]
		int order = 0;
		for(int i=0;i<reg_copy.length;i++)// reg_ stays unsorted; a sorted copy gives the unique ids in order
		{
			if(!regIDHash.containsKey(reg_copy[i]))
				regIDHash.put(reg_copy[i], order++);
		}
		return regIDHash;
    }
	
	public int[] getClassifiedData(){
		return classifiedAttribute;
	}
	
	public float[][] getFlows(){
		return flows;
	}
	
	/**
     * Method to remove ChangeListener
     **/
    public synchronized void removeChangeListener(ChangeListener l) {
	// Removal replaces the vector with an edited clone, so a fire loop already iterating the old
	// vector is not disturbed.
	if (changeListeners != null && changeListeners.contains(l)) {
	    Vector v = (Vector) changeListeners.clone();
	    v.removeElement(l);
	    changeListeners = v;
	}
    }
    
    /**
     * Method to add ChangeListener
     **/
    public synchronized void addChangeListener(ChangeListener l) {
	// Adding a listener that is already present changes nothing.
	Vector v = changeListeners == null ?
	    new Vector(2) : (Vector) changeListeners.clone();
	if (!v.contains(l)) {
	    v.addElement(l);
	    changeListeners = v;
	}
    }
    
    
    /**
     * Protected StateChange method
     *
     **/
    protected void fireStateChanged(ChangeEvent e) {
	// The vector reference is read once; listeners added or removed during the loop take effect on
	// the next fire.
	if (changeListeners != null) {
	    Vector listeners = changeListeners;
	    int count = listeners.size();
	    for (int i = 0; i < count; i++) {
		((javax.swing.event.ChangeListener) 
		 listeners.elementAt(i)).stateChanged(e);
	    }
	}
    }
    /**
     * Method to remove FlowTypeChangeListener
     **/
    public synchronized void removeflowChangeListener(FlowTypeChangeListener l) {
	// Same clone-and-replace scheme as the change listeners, for flow-type listeners.
	if (flowchangeListeners != null && flowchangeListeners.contains(l)) {
	    Vector v = (Vector) flowchangeListeners.clone();
	    v.removeElement(l);
	    flowchangeListeners = v;
	}
    }
    
    /**
     * Method to add FlowTypeChangeListener
     **/
    public synchronized void addflowChangeListener(FlowTypeChangeListener l) {
	Vector v = flowchangeListeners == null ?
	    new Vector(2) : (Vector) flowchangeListeners.clone();
	if (!v.contains(l)) {
	    v.addElement(l);
	    flowchangeListeners = v;
	}
    }
    
    
    /**
     * Protected flow type StateChange method
     *
     **/
    protected void fireflowStateChanged(FlowTypeChangeEvent changeEvent) {
	// Called when flowMeasureSelection changes, after flowMeasureType has been updated, so
	// listeners can read the new type at once.
	if (flowchangeListeners != null) {
	    Vector listeners = flowchangeListeners;
	    int count = listeners.size();
	    for (int i = 0; i < count; i++) {
		((edu.sc.geography.migrationAnalysis.ArrowGraph.FlowTypeChangeListener) 
		 listeners.elementAt(i)).stateChanged(changeEvent);
	    }
	}
    }
    
    private void setSelectedNumOfClasses(int selectedNumOfClasses) {
        this.selectedNumOfClasses = selectedNumOfClasses;
    }
    
    public int getSelectedNumOfClasses() {
        return selectedNumOfClasses;
    }
    
    private void setSelectedMethod(int selectedMethod) {
        this.selectedMethod = selectedMethod;
    }
    
    public int getSelectedMethod() {
        return selectedMethod;
    }
    
    /**
     * Holds the per-region sums of attribute column 0 that class aggregation computes.
     */
    public void setHierarchyAttributeClasses(double[] classLevelHierarchyAttribute){
    	hierarchyAttributeClasses = classLevelHierarchyAttribute;
    }   
    public double[] getClassHierarchyAttribute(){
    	return hierarchyAttributeClasses;
    }   
    
    public MeasureSI getMeasure(){
    	return ms;
    }
    
    public ExpectationSI getExpectation(){
    	return ex;
    }
    
    private void changeDensity(int sel_colId){
    	  selAttrId = sel_colId;
      }
    
	/**
	 * Running variable counts per multivariate file, set in processMVData.
	 */
	int[] vCommulativeCntInMVfiles = null;
	Vector selectionListeners;
    private transient Vector dataListeners;
    private transient Vector matrixListeners;
    private transient Vector layerControlListeners;
    /**
     * Cached info texts: updateInfo rebuilds each part only when its flag asks for it or the part
     * is still null.
     */
    String infoInTxtArea;
    String msForm;
    String shownFlowInfo;
    String msInfo;

    public int[] getCommuVCntInMVfiles() {
		return vCommulativeCntInMVfiles;
	}
    
	/**
	 * get origin destination pair from classification/regionalization of level regLevelIndex
	 * */
	 private int[][] getOrgDestPair(int regLevelIndex) {
		
		int[] currentRegionIDs = new int[unitShapes.length];
        for (int i=0; i<unitShapes.length; i++){
            currentRegionIDs[i] = regionalization[i][regLevelIndex];
        }
        
        float[][] regionFlowsMeasure = ms.calculateMeasureMatrixForRegions(currentRegionIDs);
        int m = MathUtil.getMax(currentRegionIDs) +1;
    	int totalPossibleFlwCnt = m * m;
		int[][] temporgDestPair = new int[totalPossibleFlwCnt][2];
		
		for ( int i=0; i< totalPossibleFlwCnt; i++){
			temporgDestPair[i][0] = -1;
			temporgDestPair[i][1] = -1;
		}
		
		int countFlows =0;
		for ( int i=0; i< m; i++){
			for ( int j=0; j< m; j++){
				if(i!=j && regionFlowsMeasure[i][j] != Float.NaN){
					temporgDestPair[countFlows][0]=i;
					temporgDestPair[countFlows][1]=j;
					countFlows++;
				}
				
			}
		}
		
		int orgDestPair[][] = new int[countFlows][2];
		countFlows=0;
		for ( int i=0; i< countFlows; i++){
			orgDestPair[countFlows++][0] = temporgDestPair[i][0];
			orgDestPair[countFlows++][1] = temporgDestPair[i][1];
		}
		return orgDestPair;
	}
    
	/**
	 * Builds the region-by-region measure matrix for currentLevel, orders the regions and passes
	 * the result to the caller's measure matrix: a full setData when update is false, otherwise
	 * only updateData with the new grouping.
	 */
	public void updateOrderedIDs(int measureidx, boolean update)
	{
		// Set orderedIDs for consistency between the measure matrix plot and related histogram
	    int measureIdx = measureidx;
		// The population measure without population data falls back to flow modularity.
		if(measureidx == indx_POP && !callerMV.hasPop) measureIdx = indx_FLOW;//for undefined situation set to default
		int currentRegNum = regNum[currentLevel];
	    orderedIDs = new int[currentRegNum];
	    regionMeasure = new float[currentRegNum][currentRegNum];
	    // Ordering and encoding are recomputed from regionalization on every call.
	    orderingAndEncoding = getOrderingFromRegions(regionalization);
	    regionIDs = new int[unitShapes.length];
	    dataMatrix = new double[currentRegNum][currentRegNum][1];
	    // Row-major cell map: with 3 regions, cell 4 is (1,1).
	    cell2Did = new int[currentRegNum*currentRegNum][2];
	    int localcount = 0;
	    for (int i=0; i<currentRegNum; i++){
	        for (int j=0; j<currentRegNum; j++){
	            cell2Did[localcount][0] = i;
	            cell2Did[localcount][1] = j;
	            localcount++;
	        }
	    }
	    
	    for (int i=0; i<regionIDs.length; i++){
	        regionIDs[i] = regionalization[i][currentLevel];
	    }
	    // The measure matrix is indexed by region id, so the ids at this level must run from 0 to
	    // currentRegNum minus 1.
	    regionMeasure = measures[measureIdx].calculateMeasureMatrixForRegions(regionIDs);
	    
	    
        for (int i=0; i<currentRegNum; i++){
            for (int j=0; j<currentRegNum; j++){
                dataMatrix[i][j][0] = regionMeasure[i][j];
            }
        }
        
        // A single region skips the distance and ordering steps and also the hand-off to
        // callerMV.measureMatrix.
        if (currentRegNum == 1){
        	orderedIDs[0] = 0;
		    rowValuesAsVariables = new Variable[1];	
		    rowValuesAsVariables[0] = new Variable("0", orderedIDs[0]);
		    grouppedRowVars = new GroupedVariables(rowValuesAsVariables); 
		    colValuesAsVariables = new Variable[1];	
		    colValuesAsVariables[0] = new Variable("0", orderedIDs[0]);
		    grouppedColVars = new GroupedVariables(colValuesAsVariables); 
        } else {
			
					//---------distance matrix creation---------
					float matrixData[][] = new float[currentRegNum][currentRegNum];						

					// Distances between rows are computed on the upper triangle and mirrored;
					// tempA and tempB simply point at matrix rows here.
					tempA = new float [currentRegNum];
					tempB = new float [currentRegNum];
					for(int i=0;i<currentRegNum;i++)								
					{
						for(int j=i;j<currentRegNum;j++)
						{  
							
							tempA = regionMeasure[i];
							tempB = regionMeasure[j];
							matrixData[i][j] = MathUtil.getEuclideanDistance(tempA, tempB);
							if(Float.isNaN(matrixData[i][j]))
								System.out.println("wrong");
									
							matrixData[j][i] = matrixData[i][j];
						}
					}
					
					//add the distance between columns
					tempA  = new float [currentRegNum];
					tempB  = new float [currentRegNum];
					for(int j=0;j<(currentRegNum);j++)					
					{
						for(int k=j;k<(currentRegNum);k++)
						{
							for(int i=0;i<currentRegNum;i++)
							{
								tempA[i] = regionMeasure[i][j];
								tempB[i] = regionMeasure[i][k];
							}
							matrixData[j][k] += MathUtil.getEuclideanDistance(tempA, tempB);
							matrixData[k][j] = matrixData[j][k];
						}
					}
					
					// Readjust the ordering based on optimal leaf reordering
					optlo = new OptimalLeafOrdering();
					double[] encoding = new double [currentRegNum];
					for (int i=0; i<encoding.length; i++){
						// The cumulative encoding of this level is converted to doubles as the
						// optimal leaf ordering expects.
						encoding[i] = (double) orderingAndEncoding[currentLevel][1][i];
					}
					
					optlo.setData(orderingAndEncoding[currentLevel][0],encoding,null, matrixData, "ALO");
					
					orderedIDs = optlo.getOrderingResult();
					
					int highlevel = 0;
					
					// A higher level for grouping is taken from the measure matrix's level combo
					// only if it is strictly above the current level; otherwise level 0 is used.
					if(callerMV.measureMatrix.levelOptions!= null && callerMV.measureMatrix.levelOptions.getSelectedIndex()<currentLevel){
						highlevel = callerMV.measureMatrix.levelOptions.getSelectedIndex();
					}
					
					// Without the spatial constraint the regions are also reordered inside each
					// higher-level group.
					if (!withSpatialConstraint){
						
						reordering(highlevel);
						
					}
					
					configureGroupedVariables(highlevel,currentLevel);
					if(!update){	 
						 // The single variable is named after the measure, so the matrix view
						 // shows which measure it holds.
						 selectedVarNames = new String[]{flowMeasureTypes[measureIdx]};
						 
						callerMV.measureMatrix.setSelectableCells(cell2Did, 0);
						callerMV.measureMatrix.setData(grouppedRowVars, grouppedColVars, selectedVarNames, dataMatrix, false, true, currentLevel);
						
					} else
						callerMV.measureMatrix.updateData(grouppedRowVars, grouppedColVars);
				}
		
		
	}

	// Reorders the regions within each higher-level group by average link and optimal leaf ordering
	public void reordering(int highLevel){
		
		// Reorders orderedIDs one higher-level group at a time. It walks the groups by their sizes
		// starting at startIdx, so each group must occupy a contiguous run of orderedIDs.
		int highLevelRegNum = regNum[highLevel];
		
		int [] currentToHighLevel = new int [regNum[currentLevel]];
		
		for (int i=0; i<regionalization.length; i++){
			// Maps each current-level region to its higher-level region; when several units share
			// a region, the last one read sets the value.
			currentToHighLevel[regionalization[i][currentLevel]] = regionalization[i][highLevel];
		}
		
		int [] orderedCurToHighLevel = new int [regNum[currentLevel]];
		
		for (int i=0; i<regNum[currentLevel]; i++){
			orderedCurToHighLevel[i] = currentToHighLevel[orderedIDs[i]];
		}

		int[] groupSizes = new int [highLevelRegNum];
		
		Arrays.fill(groupSizes, 0);
		for (int i=0; i<regNum[currentLevel]; i++){
			groupSizes[orderedCurToHighLevel[i]]++;
		}
		
		//matrix ordering based on average link
		int startIdx = 0;
		int [] newOrderedIDs = new int [orderedIDs.length]; // it must be orderedIDs.length == regNum[currentLevel]
		
			for(int r=0;r<highLevelRegNum;r++){
				// The group size is read from the region at the start of the current run.
				int tempSize = groupSizes [orderedCurToHighLevel[startIdx]];
				
				// Groups of one or two regions keep their order, since reordering them has no
				// effect on adjacency.
				if (tempSize <= 2){
					for (int i=0; i<tempSize; i++){
						newOrderedIDs [i+startIdx] = orderedIDs[i+startIdx];
					}
					startIdx += tempSize;
				}
				
				else{
					float [][] matrixData = new float [tempSize][tempSize];
					tempA = new float[tempSize];
					tempB = new float[tempSize];
					for(int i=0;i<tempSize;i++)
					{
						
						for(int j=i;j<tempSize;j++)
						{													
							// Row distances use full matrix rows, while the column distances below
							// use only the group's own rows.
							tempA = regionMeasure[orderedIDs[i+startIdx]];
							tempB = regionMeasure[orderedIDs[j+startIdx]];
							matrixData[i][j] = MathUtil.getEuclideanDistance(tempA, tempB);
							matrixData[j][i] = matrixData[i][j];
						}
					}
					//add the distance between columns
					tempA  = new float [tempSize];
					tempB  = new float [tempSize];
					for(int j=0;j<(tempSize);j++)					
					{
						for(int k=j;k<(tempSize);k++)
						{
							for(int i=0;i<tempSize;i++)
							{
								tempA[i] = regionMeasure[orderedIDs[i+startIdx]][orderedIDs[j+startIdx]];
								tempB[i] = regionMeasure[orderedIDs[i+startIdx]][orderedIDs[k+startIdx]];
							}
							matrixData[j][k] += MathUtil.getEuclideanDistance(tempA, tempB);
							matrixData[k][j] = matrixData[j][k];
						}
					}
						
					alo = new LinearOrderingAverageLink();
					
					alo.setDistanceMatrix(matrixData,null);
					
					// Readjust the ordering based on optimal leaf reordering
					optlo = new OptimalLeafOrdering();
					
					optlo.setData(alo.getOrderingResult(),alo.getEncodingResult(),null, matrixData, "CLO");
					
					int[] tempOrderedIds = optlo.getOrderingResult();
					
					// reverse the group order if its last id falls in the first half
					for (int i=0; i<tempSize; i++){
						// The group is reversed when its last local index sits in the first half:
						// in a group of 5, index 4 at position 1 triggers the reversal.
						if(tempOrderedIds[i] == (tempSize-1) && i<(tempSize/2)){
							int l,right,temp;
							l=0;
							right = tempSize-1;
							while(l<right)
							{
								temp = tempOrderedIds[l];
								tempOrderedIds[l] = tempOrderedIds[right];
								tempOrderedIds[right] = temp;
								l++;
								right--;
							}
							break;
						}
						
					}
					
					for(int i=0; i<tempSize; i++){
						// Local positions map back through orderedIDs within this group's run.
						newOrderedIDs [i+startIdx] = orderedIDs[tempOrderedIds[i]+startIdx];
						
					}
					
					startIdx += tempSize;					
					
				}
			}
			orderedIDs = newOrderedIDs;
	
	}
	
	/**
	 * For each level, row [0] lists region ids in the order they first appear after sorting the
	 * units' joined id strings, and row [1] holds an encoding that is finally summed cumulatively.
	 */
	private int[][][] getOrderingFromRegions(int[][] regResult) {
		int levels = regResult[0].length;
		//find the maximum id at each level
		int[] maxID = new int[levels];
		Arrays.fill(maxID, -999);
		for(int r=0; r<levels;r++){
			for(int i=0;i<regResult.length;i++)
			{
					if (regResult[i][r]>maxID[r])
						maxID[r] = regResult[i][r];
			}
		}
		
		int[][][] orderingAndEncoding = new int[levels][][];
		for(int r=0; r<levels; r++){
			orderingAndEncoding[r] = new int[2][maxID[r]+1];
		}
		
		//sort regids
		int n = regResult.length;
		// Ids are joined with spaces and sorted as text, so "10" sorts before "2".
		String[] strCodes = new String[n];	// the ids of each unit at all levels joined into one string
		for(int i = 0; i < n; i++){
			strCodes[i] = Integer.toString(regResult[i][0]);
			for(int j = 1; j < levels; j++){
				strCodes[i] = strCodes[i] + " " + Integer.toString(regResult[i][j]);
			}
		}

		SortableStringWithID[] stringCodeWithIDs = new SortableStringWithID[strCodes.length];
		for(int i = 0; i < stringCodeWithIDs.length; i++)
		{
			stringCodeWithIDs[i] = new SortableStringWithID(strCodes[i], i);
		}
		Arrays.sort(stringCodeWithIDs);
		int[][] orderedReg = new int[n][levels];
		for(int i = 0; i < n; i++){
			String strCode = (String)stringCodeWithIDs[i].getVal();
			String[] temp = strCode.split("\\s");
			for(int j = 0; j < levels; j++){
				orderedReg[i][j] = Integer.parseInt(temp[j]);	
			}
		}
		
		//construct the ordering based on the sorted string and also layout encoding
		
		for(int r=0; r<levels;r++){
			int regionCnt = 0;
			orderingAndEncoding[r][0][0] = orderedReg[0][r];
			regionCnt ++;
			int currentID = orderedReg[0][r];
			for(int i = 1; i < n; i++){
				if(orderedReg[i][r] != currentID){
					currentID = orderedReg[i][r];
					orderingAndEncoding[r][0][regionCnt] = currentID;
					regionCnt++;
				}
				// Records, for each sorted unit after the first, the position of its region in the
				// level's ordering.
				stringCodeWithIDs[i].setID2(regionCnt-1);
			}
			// A counter falling from the level's largest id is stored at each position where some
			// level up to r changes id, but only if that slot is still 0.
			int length = maxID[r];
			for(int j = 0; j <=r; j++){
				currentID = orderedReg[0][j];
				for(int i = 1; i < n; i++){
					if(orderedReg[i][j] != currentID){
						currentID = orderedReg[i][j];
						if(orderingAndEncoding[r][1][stringCodeWithIDs[i].getID2()] == 0)
							{
							orderingAndEncoding[r][1][stringCodeWithIDs[i].getID2()] = length--;
						}
					}
				}
			}
			//cumulative sum of the encodings
			for(int i=1; i<orderingAndEncoding[r][1].length; i++)
				orderingAndEncoding[r][1][i] += orderingAndEncoding[r][1][i-1];
		}
		
		return orderingAndEncoding;
	}

/**
 * With at most 50 higher-level regions, each contiguous run of orderedIDs from one higher region
 * becomes a group named "reg" plus its id. With more than 50, everything goes into one group
 * "reg0". Row and column variables are identical.
 */
public void configureGroupedVariables(int highLevel, int currentLevel){
	
	int[] currentToHighLevel;
	int[] groupSizes;
	String[] highLevelRegionNames;
	String[][] regionVarNames;
	int[] orderedCurToHighLevel;
	
	int highLevelRegNum = regNum[highLevel];
	
	if(highLevelRegNum <=50 ){
		
		currentToHighLevel = new int [regNum[currentLevel]];
		
		for (int i=0; i<regionalization.length; i++){
			currentToHighLevel[regionalization[i][currentLevel]] = regionalization[i][highLevel];
		}
		
		orderedCurToHighLevel = new int [regNum[currentLevel]];
		
		for (int i=0; i<regNum[currentLevel]; i++){
			orderedCurToHighLevel[i] = currentToHighLevel[orderedIDs[i]];
		}
		
		groupSizes = new int [highLevelRegNum];
		
		Arrays.fill(groupSizes, 0);
		for (int i=0; i<regNum[currentLevel]; i++){
			groupSizes[orderedCurToHighLevel[i]]++;
		}		
		
		
		
		 highLevelRegionNames = new String [highLevelRegNum];
		 regionVarNames = new String [highLevelRegNum][];
		 int startIdx = 0;
		for(int i=0; i<highLevelRegNum;i++){
			// Like reordering, this expects each higher-level group to occupy one contiguous run
			// of orderedIDs.
			int tempSize = groupSizes[orderedCurToHighLevel[startIdx]];
			highLevelRegionNames [i] = "reg"+orderedCurToHighLevel[startIdx];
			regionVarNames[i] = new String[tempSize];
			
			for (int j=0; j<tempSize; j++){
				regionVarNames[i][j] = orderedIDs[j+startIdx]+"";
			}
			
			startIdx += tempSize;
		}
	}
	else {
		// all variables are in one group
		highLevelRegNum=1;
		highLevelRegionNames = new String [highLevelRegNum];
		 regionVarNames = new String [highLevelRegNum][];
		 highLevelRegionNames[0] = "reg0";
		 regionVarNames[0] = new String [regNum[currentLevel]];
		 
		 for(int j=0;j<regNum[currentLevel];j++){
			 regionVarNames[0][j] = orderedIDs[j]+"";
		 }
	
	}
	
	//Configure grouped variables			
	rowValuesAsVariables = new Variable[regNum[currentLevel]];
	for (int i=0; i< rowValuesAsVariables.length; i++){
		rowValuesAsVariables[i] = new Variable(orderedIDs[i]+"",orderedIDs[i]);
	}
	
	grouppedRowVars = new GroupedVariables(rowValuesAsVariables,"test",highLevelRegionNames, regionVarNames, null);

	
	colValuesAsVariables = new Variable[regNum[currentLevel]];
	for (int i=0; i< colValuesAsVariables.length; i++){
		colValuesAsVariables[i] = new Variable(orderedIDs[i]+"",orderedIDs[i]);
	}
					
	grouppedColVars = new GroupedVariables(colValuesAsVariables,"test",highLevelRegionNames, regionVarNames, null);

}

	 ///// DATA EVENT LISTENER
 
    public synchronized void addDataListener(DataListener dataListener) 
    {
        // Data listeners hear about measure and line-type changes through fireMeasureChanged.
        Vector v = dataListeners == null ? new Vector(2) : (Vector)dataListeners.clone();
	    if (!v.contains(dataListener)) 
        {
	        v.addElement(dataListener);
	        dataListeners = v;
	    }
    }

    private void fireMeasureChanged(DataEvent e) 
    {
	    if (dataListeners != null) 
        {
	        Vector listeners = dataListeners;
	        int count = listeners.size();
	        for (int i = 0; i < count; i++) 
            {
                ((DataListener) listeners.elementAt(i)).DataChangedEvent(e);
	        }
	    }
    }
     
    ///// MATRIX EVENT LISTENER

    public synchronized void addMatrixListener(MatrixListener l) {
	// Matrix listeners are told when the threshold, the level's multivariate data or the layer
	// arrangement changes.
	Vector v = matrixListeners == null ? 
	    new Vector(2) : (Vector)matrixListeners.clone();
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

    ///// SELECTION EVENT LISTENER
	
	public synchronized void addSelectionListener(SelectionListener l) {
		// Selection listeners use the same clone-and-replace scheme; fireSelectionChanged is never
		// called by the code below.
		Vector v = selectionListeners == null ?
				new Vector(2) : (Vector) selectionListeners.clone();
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
     * Get the current flow map
     *
     * @return FlowMap
     **/
    public FlowMap getFlowMap(){
        return flowMap;
    }

    /**
     * Get the current map
     *
     * @return Map
     **/
    public Map getMap(){
        // Throws if flowMap has not been set.
        return flowMap.getMap();
    }

    public SymbolLayer getFlowLayer(){
        return flowMap.getFlowLayer();
    }

    public SymbolLayer getNodeLayer(){
        return flowMap.getNodeLayer();
    }
    
    public Layer getUnitLayer(){
        return flowMap.getUnitLayer();
    }
    
    public Layer getRegionLayer(){
        return flowMap.getRegionLayer();
    }

    
    public int[][] getCurRegResults(){
    	return regionalization;
    }
    
    public int getCurRegionCount(){
        return  regNum[flowMap.getCurrentLevel()];
    }
    
    /**
     * Get the MV aggregate flow data of the current region level
     */
    public float[][] getMVAggreFlowData()
    {
    	return mvAggre_CUR;
    }
    
    /**
     * Get regID index currently displayed
     */
    public int getCurrentLevel()
    {
    	return currentLevel;
    }

    public String[] getVarNames()
    {
    	return this.varNames;
    }
    
    public JPanel getFlwControlMsgPane(){
    	return flwControlMsgPane;
    }
    
    public JPanel getUnitControlMsgPane(){
    	return unitControlMsgPane;
    }
    
    public JPanel getRegControlMsgPane(){
    	return regControlMsgPane;
    }
    
	///// LAYER CONTROL LISTENER

    public synchronized void addLayerControlListener(LayerListener l) {
	// Layer-control listeners receive the 5555x and 6666x codes fired by the checkboxes.
	Vector v = layerControlListeners == null ?
	    new Vector(2) : (Vector) layerControlListeners.clone();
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
     * The flag is switched before the combined layer is removed. The separate checkboxes are
     * re-enabled because flows and nodes can again be toggled independently.
     */
    protected void FlowAndNodesSeparateLayers()
    {
        flowMap.flowsAndNodesSameLayer(false);
        flowMap.removeFlow_NodesLayer();
        fireMVDataChangeEvent(new MatrixEvent(this));
        flowsCheckBox.setEnabled(true);
        nodesCheckBox.setEnabled(true);
    }

    /**
     * Once flows and nodes share one layer, the separate flow and node boxes are disabled.
     */
    protected void FlowAndNodesSameLayers()
    {
        flowMap.flowsAndNodesSameLayer(true);
        flowMap.addFlow_NodesLayer();
        fireMVDataChangeEvent(new MatrixEvent(this));
        flowsCheckBox.setEnabled(false);
        nodesCheckBox.setEnabled(false);
    }
	
    /**
     * Update infomation on the flows. This is called after changes to the map symbols.
     **/
    public void updateInfo(boolean msFormChanged, boolean shownFlowChanged, boolean msValueChanged)
    {
        // The formula text depends only on curMeasureIdx; an index that matches no case keeps the
        // previous text.
        if(msFormChanged||msForm == null)
        {
        	if(curMeasureIdx==indx_FLOW) {
        		msForm = "\n Flow-modularity(between) = F(AB)-Ex(AB) ";
                msForm += "\n     = Sum(Fab)-F(A.)*F(.B)/adjD";
        		msForm += "\n Flow-modularity(within) = F(AA)-Ex(AA)";
                msForm += "\n     = Sum(Faa'+Fa'a)-F(A.)*F(.A)/adjD";
            }
        	else if (curMeasureIdx==indx_POP) {

                msForm = "\n Pop-modularity(between) = F(AB)-Ex(AB) ";
                msForm += "\n      = Sum(Fab)-Pop(A)*Pop(B)/adjD";
                msForm += "\n Pop-modularity(within) = F(AA)-Ex(AA)";
                msForm += "\n     = Sum(Faa'+Fa'a)-[Pop(A)*Pop(A)-sum(Pa*Pa)]/adjD";
            }
        	else if (curMeasureIdx==indx_RAW) {
    			msForm = "\n Raw Flow(between) = F(AB) = Sum(Fab)";
                msForm += "\n Raw Flow(within) = F(AA) = Sum(Faa'+Fa'a)";
            }
        	else if (curMeasureIdx==indx_NET) {
            	msForm = "\n Net Flow(between) = |F(AB)| = |Sum(Fab-Fba)|";
                msForm += "\n Net Flow(within) = |F(AA)| = |Sum(Faa'-Fa'a)|";
            }
        	else if (curMeasureIdx==indx_FE) {
            	msForm = "\n Flow Efficiency(between) = 1000*[F(AB)-F(BA)]/Sum(F(AB)+F(BA))";
                msForm += "\n     = Sum(Fab-Fba)/Sum(Fab+Fba)";
                msForm += "\n Flow Efficiency(within) = 1000*F|(AA)||/|F(AA)";
                msForm += "\n     = Sum(|faa'-fa'a|)/Sum(faa'+fa'a)";
            }
        	else if (curMeasureIdx==indx_IPFP) {
            	msForm = "\n IPFP(between) = IPFP(F(AB)) = Sum(IPFP(Fab))";
                msForm += "\n IPFP(within) = IPFP(F(AA)) = Sum(IPFP(faa')+IPFP(fa'a))";
            }
        }
        if(shownFlowChanged||shownFlowInfo == null)
        {
        	// Percentages are taken against the sum of the region flow matrix. A total of 1000
        	// with 600 shown between regions and 250 within gives 60%, 25% and 15% below
        	// threshold.
        	float total = 0, shownBetFlow = 0,shownWthFlow = 0, notShownFlw=0;
        	float [][] flows = flowMap.getRegionFlowMatrix();
        	total = MathUtil.getSum(flows);
        	int[][] regPair = flowMap.getOrgDestPairs();
        	if(regPair!=null)
        	for(int i =0;i<regPair.length;i++)
        	{
        		// Between-region flow counts only the origin-destination pairs flowMap currently
        		// shows.
        		shownBetFlow += flows[regPair[i][0]][regPair[i][1]];
        	}
        	int[] nodeIds =flowMap.getShownNodeIds();
        	if(nodeIds!=null)
        	for(int i =0;i<nodeIds.length;i++)
        	{
        		// Within-region flow counts the diagonal cells of the nodes currently shown.
        		shownWthFlow += flows[nodeIds[i]][nodeIds[i]];
        	}
            shownFlowInfo = " Total Flow = "+ total;
            
            int ptgShownBet = (int) ((100.0f*shownBetFlow)/total);
            int ptgShownWth = (int) ((100.0f*shownWthFlow)/total);
            // Each share is cut to an int, so the remainder line absorbs the rounding: 33.9% is
            // shown as 33.
            int ptgNotShown = 100 - ptgShownBet - ptgShownWth;
           	shownFlowInfo += "\n Flows between regions = "+ ptgShownBet+"%";
           	shownFlowInfo += "\n Flows within regions = "+ ptgShownWth+"%";
           	shownFlowInfo += "\n Flows below threshold = "+ ptgNotShown+"%";
        }
    	if(msValueChanged ||msInfo == null)
    	{
	    	float[][] ms = flowMap.getMeasureMatrix();
	        // Measure statistics are cut to ints for display.
	        msInfo = "\n Max between-region Measure: "+(int) MathUtil.getMax(ms, true);
	        msInfo += "\n Mean between-region Measure: "+(int) MathUtil.getMean(ms, true);
	        msInfo += "\n Min between-region Measure: "+(int) MathUtil.getMin(ms, true);
    	}
        String infoInTxtAreaFlw = shownFlowInfo +"\n"+ msInfo+"\n"+ msForm;
        this.messageTextAreaFlw.setText(infoInTxtAreaFlw);
        messageTextAreaFlw.validate();
        
        String stat = "\n The data set includes "+unitShapes.length+" units.";
        String help = "This panel allows you to turn on/off unit layer and";
    	help += "\n color the shapes based on variables you selected.";
    	String infoInTxtAreaUnit = help +"\n"+ stat;
    	messageTextAreaUnit.setText(infoInTxtAreaUnit);
    	messageTextAreaUnit.validate();
    	
    	// The region count is read at currentLevel, which the level combo updates.
    	stat = "\n The data set includes "+ regNum[currentLevel]+" regions.";
    	help = "This panel allows you to turn on/off region layer and";
    	help += "\n color the shapes based on variables you selected.";
    	String infoInTxtAreaReg = help +"\n"+ stat;
    	messageTextAreaReg.setText(infoInTxtAreaReg);
    	messageTextAreaReg.validate();
    }
    
    /**
     * The population measure without population data shows a message and falls back to flow
     * modularity, also resetting the measure combo; every other index goes straight to the flow
     * map.
     */
    protected void changeFlowMeasure(int idx)
	{    
	        if(idx == indx_POP) {
	        	if (callerMV.hasPop) {
	        		flowMap.updateMeasure(expectations[idx], measures[idx]);
	        	}
	        	else {
	        		JOptionPane.showMessageDialog(null,
	        				"Invalid option since no field chosen for population. Default Measure (Flow-based modularity) is used.");
	        		flowMap.updateMeasure(expectations[indx_FLOW], measures[indx_FLOW]);
	        		measureSelection.setSelectedIndex(indx_FLOW);
	        	}
	        		
	        }
	        else {
	        	flowMap.updateMeasure(expectations[idx], measures[idx]);
	        }
		
	}

    /**
     * A 5555 event on the unit or region layer asks the caller to refresh that layer's connection.
     * The 5555x and 6666x codes are then copied into the matching checkboxes; setSelected fires no
     * ActionEvent, so this does not loop back into the listeners that fire layer events.
     */
    public void layerChanged(LayerEvent e) {
		int layer = e.getLayer().getId();
    	int t = e.getType();
    	
    	int unitLayer = flowMap.getUnitLayerId();
    	int regionLayer = flowMap.getRegionLayerId();
        int nodeLayer = flowMap.getNodeLayerId();
        int flowLayer = flowMap.getFlowLayerId();
        if(layer==unitLayer && t==5555)
        {
            callerMV.refreshConnectionUnitlayer();
        }

        if(layer==regionLayer && t==5555)
        {
            callerMV.refreshConnectionReglayer();
        }
        
    	if(layer==unitLayer)
        {
	        switch(t)
	        {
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
    	if(layer==regionLayer)
        {
	        switch(t)
	        {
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
        if(layer==nodeLayer)
        {
	        switch(t)
	        {
	        case 55550:
	        	nodesCheckBox.setSelected(true);
	        	break;
	        case 55551:
	        	nodesCheckBox.setSelected(false);
	        	break;
	        // For the node and flow layers 66660 also ticks the visibility box, while 66661 is not
	        // handled and leaves it as it is.
	        case 66660:
	        	nodesCheckBox.setSelected(true);
	        	break;
	        }
        }
        
        if(layer==flowLayer)
        {
	        switch(t)
	        {
	        case 55550:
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
