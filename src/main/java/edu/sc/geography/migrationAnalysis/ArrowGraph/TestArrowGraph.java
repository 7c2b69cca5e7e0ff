/*
 * Builds a Swing desktop for exploring migration flows between spatial units. The constructor
 * fixes the order of work: `loadDataAutomatically` fills `shps`, `attributes`, `pop`, `flowTable`
 * and `regionalization`, which are then given to the `ExpectationSI`/`MeasureSI` pair and to
 * `ArrowGraphExplorer`; `initGUI` builds the control frame; `launchFullArrowGraphAndMap` builds
 * the classification map, arrow graph and kriskogram; `prepareMVdata` aggregates the multivariate
 * flows; `setConnections` attaches the listeners last. The shared fields `selectedClass`,
 * `selectedVariables`, `mvFlowAggreTable` and `flowMap` carry state between the listeners. Each
 * listener removes its internal frames and builds new ones rather than updating them in place.
 * `shapeIDHash` turns the ID strings in every input file into the row indices used by `flowTable`
 * and `regionalization`.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.dimension.MatrixEvent;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.dimension.hypertree.SubspaceChooserEvent;
import edu.sc.geography.dimension.hypertree.SubspaceChooserListener;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.map.event.LayerEvent;
import edu.sc.geography.map.event.LayerListener;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_NET;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_FE;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SystemOutput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TestArrowGraph extends JFrame {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The single-variable arrow graph now on screen; each call to `launchFullArrowGraphAndMap`
	 * creates a new one, and its listener reads the selected class from it.
	 */
	ArrowGraphHierarchy testarrow;
	KriskogramHierarchy	testKriskogram;
	/**
	 * Holds the flows and the current classification, and supplies the class flows, class breaks,
	 * class count and aggregated multivariate tables that every display here is built from; its
	 * change events trigger the rebuilds in `setConnections`.
	 */
	private ArrowGraphExplorer arrowGraphControl = new ArrowGraphExplorer();

	private CoordinationManagerGUI cm = new CoordinationManagerGUI();
    private JPanel mvConfigurePanel = new JPanel(
			new GridLayout(1, 2));
    private JInternalFrame controlFrame;
    private JInternalFrame arrowFrame;
	/**
	 * Stays null until variables are first chosen; after that it holds one frame per distinct
	 * selected variable index, all removed before each rebuild.
	 */
	private JInternalFrame[] mvArrowFrame = null;
	private JInternalFrame histogramFrame;
	private JInternalFrame mvFlowConfigFrame;
	private JInternalFrame mapFrame;
	private JInternalFrame flowlistFrame;
	private JInternalFrame chartFrame;
	private JInternalFrame krisFrame;
	private JPanel regionControlPanel;
	private JPanel flowControlPanel = new JPanel(new BorderLayout());
	private JTabbedPane tabbedPane;
	private JButton mvButton = new JButton("Analyze Multivariate Flows");
	private JDesktopPane desktop;
	private String folderName = "E:\\labgeosocial\\data\\migration2000\\";

	// data
	private Shape[] shps = null;
	private String  cntyshapefilename=null ;
	private String  cntyshapecsvfilename=null;
	private String  regfilename=null;
	private String  flowfilename=null;
	/**
	 * Queen contiguity between shapes, built only when the shape file holds polygons;
	 * `drawSelectedUnitFlows` passes it to `SimpleRegionalization`.
	 */
	private boolean[][] contiguity;
    private String[] multiFNames = null; // mv file names
    private String[]	attNames = null; // names of the attributes	
    /**
     * Because `makeStringHash` rejects duplicate IDs, the index it assigns to an ID equals its CSV
     * row, so row i here, `pop[i]` and `flowTable[i]` all refer to the same unit.
     */
    private float[][] attributes = null; // attribute data for the origins. The order of the origins and that of the attributes are identical.
    /**
     * Column 1 of the shape CSV for each row, passed with `flowTable` to the expectation model.
     */
    private float[] pop=null;
    String[] varnames = null;
    String[] selectedVarNames = null;
    /**
     * True when one variable is chosen, or when two equal indices are chosen, as in {3,3}.
     */
    private boolean univariate = false;
    private DataSetByInstances mvFlowDataInstances = null;
    private DataInstancesToDataEntries instancesToEntries = new DataInstancesToDataEntries ();
    private File fileFlow=null;
    private File fileShpCSV=null;
    private File fileShp=null;
    private File fileRegionsShp=null;
    private File fileRegionsShpCSV=null;
    private File fileReg=null;
    /**
     * Region number per shape index, taken from column 1 of the region file; shapes missing from
     * that file keep 0.
     */
    private int[] regionalization;
    /**
     * Maps each ID in column `idCol` of the shape CSV to its row index; `loadFile` rebuilds it,
     * and the flow and region readers look up every ID through it.
     */
    public   static Hashtable<String, Integer> shapeIDHash = new Hashtable<String, Integer>();

	// Column index of the IDs in the shape attribute file.
	private int	idCol	=	0;
	private DataPreprocessing selVariables	=	new DataPreprocessing();
	/**
	 * Square table of size rows × rows of the shape CSV, indexed by `shapeIDHash` values as
	 * [origin][destination]; pairs missing from the flow file stay 0.
	 */
	private float[][] flowTable	=	null; // the flow volumes from origins to destinations. 
	private float[][]  oneWayUnitFlows = null;			//A double array containing the sorted Unit flows.
	private float[][] oneWayUnitMVFlows = null;			//A double array containing the unit flows.
	protected float[][] mvFlowAggreTable = null;		//A double array aggregated of the multivariate flows.
	
	private float[][] classFlows = null;				//A double array containing the aggregated class flows.
	private double[] classAttribute = null;				//The attributes associated with each class.
	private int[] selectedVariables = null;				//The indices for the currently selected variable(s).
	
    // declare the multi-instance Arrow Graph class
    ArrowGraphHierarchy[]	testMVarrow;
  //Threshold for displaying flows(Result of a query)
	private float flowThreshold;
	private ClassificationMap flowMap;
	private JList flowlist;
	private JDialog progressDlg;
	private JProgressBar progressBar;
	/**
	 * -1 means no class is selected. A click on the arrow graph, the kriskogram or a multivariate
	 * graph sets it; a change in the explorer resets it to -1.
	 */
	private int selectedClass	=	-1;
	/**
	 * Both go to each new `ClassificationMap`. The measure is built on this expectation model, so
	 * the constructor must fill the model first.
	 */
	private ExpectationSI ex = new ExpectationSI_NET();
	private MeasureSI ms	=	new MeasureSI_FE();
	
	/*
	 * Constructor for the arrow graph GUI.
	 */
	public TestArrowGraph() {
		// Loading must come first, since the next lines hand `shps`, `flowTable` and `pop` onward;
		// `loadFile` also creates `progressDlg`, which `prepareMVdata` and the listeners reuse.
		loadDataAutomatically();
		ex.setUnitShapes(shps);
		ex.setFlowData(flowTable,pop);
		ms.setData(ex);
		
		arrowGraphControl.setData(flowTable,shps,attributes,attNames);
		initGUI();
		
		// `initGUI` adds the control frame hidden; it is packed and shown only here, after its
		// tabs are filled.
		getControlFrame().pack();
		getControlFrame().validate();
		getControlFrame().setVisible(true);
		
		launchFullArrowGraphAndMap();
		prepareMVdata();

		// Listeners are attached only after the map, graphs and multivariate data exist, since
		// their handlers use `flowMap`, `varnames` and `progressDlg`.
		setConnections();

	}

	/*
	 * Method for preparing the multivariate data.
	 */
	private void prepareMVdata(){
		// Reuses the dialog created in `loadFile` and shows an indeterminate bar while the
		// aggregation runs on this thread.
		progressDlg.setTitle("Aggregating multivariate data...");
		progressBar.setIndeterminate(true);
		progressDlg.add(progressBar);
		progressDlg.setVisible(true);
		progressDlg.validate();
		
		// The explorer aggregates the multivariate file for the current regions. `setMVData` reads
		// the returned table by row origin + regionCount × destination.
		arrowGraphControl.setDefaultMVDataPaths(multiFNames);
		mvFlowAggreTable =arrowGraphControl.getMVAggreFlowData();
		int regioncount =arrowGraphControl.getCurRegionCount();
		varnames = arrowGraphControl.getVarNames();
		setMVData(regioncount,arrowGraphControl.getOrgDestPair(),mvFlowAggreTable);
		progressBar.setIndeterminate(false);
		progressBar.setValue(100);
		progressDlg.setVisible(false);
	}

	/*
	 * Method for initializing the GUI. 
	 */
	private void initGUI() {
		
        setTitle("Arrow Graph");
        desktop = new JDesktopPane();
        desktop.setBackground(new Color(204,204,204));
        
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.add(new JScrollPane(desktop));
        setContentPane(p);

		tabbedPane	=	new JTabbedPane();
		// The region tab is the explorer's own panel, so region settings changed there fire the
		// explorer's change listeners.
		regionControlPanel	=	arrowGraphControl.getRegionPane();
		
		// At first the panel holds only the variable chooser; `variableSelected` adds
		// `instancesToEntries` next to it in the 1×2 grid.
		getMvConfigurePanel().add(selVariables);
		getMvConfigurePanel().setPreferredSize(new Dimension(300,240));
	    
		mvButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showMVFlowConfigFrame();
			}
		});
		
		flowControlPanel.add(arrowGraphControl.getFlowPane(),BorderLayout.WEST);
		flowControlPanel.add(mvButton,BorderLayout.EAST);
		
		tabbedPane.addTab("Region Configuration", regionControlPanel);
		tabbedPane.addTab("Flow Configuration",flowControlPanel);
		
		// The flags make the frame resizable, not closable, maximizable and iconifiable. The same
		// flags are used for every internal frame here, so the user cannot close the views.
		setControlFrame(new JInternalFrame("Control", true, false, true, true));
		getControlFrame().setPreferredSize(new Dimension(590,125));
		getControlFrame().setContentPane(tabbedPane);
		// Places the control frame at x=280, above the map column, which starts at the same x.
		getControlFrame().setBounds(280,5,590,125);
		getControlFrame().setVisible(false);
		desktop.add(getControlFrame());


	}

	/*
	 * Initializes all connections between the listeners and the event initiators.
	 */
	private void setConnections() {
		// Choosing a subspace in the chooser calls `variableSelected`, which passes the indices to
		// `instancesToEntries`; that object's change event then draws the graphs.
		selVariables.addSubspaceChooserListener(new SubspaceChooserListener(){

			public void subspaceConstructed(SubspaceChooserEvent e) {
			}

			public void subspaceSelected(SubspaceChooserEvent e) {
				variableSelected();
			}

			
		});
		// Runs when the region or classification settings change. It clears the old frames, builds
		// new main displays, aggregates the multivariate data again for the new regions, and
		// redraws the per-variable graphs if variables were already chosen.
		arrowGraphControl.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(getArrowFrame()!=null) {
	    			desktop.remove(getArrowFrame());
	    			getArrowFrame().removeAll();
					testarrow = null;
					desktop.repaint();
	    		}
				if(getMapFrame()!=null) {
	    			desktop.remove(getMapFrame());
	    			getMapFrame().removeAll();
					testarrow = null;
					desktop.repaint();
	    		}
				
				// Cleared so that the new graphs open with no class highlighted.
				selectedClass=-1;
				launchFullArrowGraphAndMap();
				
				// Update the MV data for the changes in the UI.
				
				progressDlg.setTitle("Aggregating multivariate data...");
				progressBar.setIndeterminate(true);
				progressDlg.setVisible(true);

				arrowGraphControl.setDefaultMVDataPaths(multiFNames);
				mvFlowAggreTable =arrowGraphControl.getMVAggreFlowData();

				// `updateMVdata` rebuilds the instances from the new table while keeping the
				// current variable selection, normalizer and weights.
				updateMVdata(arrowGraphControl.getOrgDestPair());
				if(selectedVariables !=null){
					launchMVArrowGraphs();
				}
				progressBar.setIndeterminate(false);
				progressBar.setValue(100);
				progressDlg.setVisible(false);
			}
		});
		// A change of flow type rebuilds only the map, arrow graph and kriskogram; the
		// per-variable graphs are left as they are.
		arrowGraphControl.addflowChangeListener(new FlowTypeChangeListener() {
			public void stateChanged(FlowTypeChangeEvent changeEvent) {
				launchFullArrowGraphAndMap();
			}
			
		});
		instancesToEntries.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				DataInstancesToDataEntries dataent = (DataInstancesToDataEntries) e.getSource();
				// `distinct` drops repeated indices (for example {2,2,5} becomes {2,5}), so each
				// variable gets one frame.
				selectedVariables	=	Arrays.stream(dataent.getSelectedDimensions()).distinct().toArray();
				launchMVArrowGraphs();
				mvFlowConfigFrame.setVisible(false);
			}
		});
		
		arrowGraphControl.addMatrixListener(new MatrixListener() {
			
			public void matrixDataChanged(MatrixEvent e) {
			}
			
		});
	}

	/*
	 * Method to render and draw the mv arrow graphs.
	 */
	private void launchMVArrowGraphs() {		
		// Every earlier multivariate frame is removed before new ones are created, so frames never
		// pile up on the desktop.
		if (mvArrowFrame != null) {
			for(int i=0; i<mvArrowFrame.length; i++){
				desktop.remove(mvArrowFrame[i]);
				mvArrowFrame[i].removeAll();
				desktop.repaint();
			} 
		}
		
		mvArrowFrame = new JInternalFrame[selectedVariables.length];
		int x,y,width,height;
		x=5;
		y=130;
		width=275;
		height=225;
		testMVarrow	=	new ArrowGraphHierarchy[selectedVariables.length];
		for (int i=0; i<selectedVariables.length; i++){
			
			// Net flows between regions for this single variable. They take the place of the class
			// flows used by the main graph.
			float[][] mvregionFlows	=	arrowGraphControl.getMVNetRegionFlows(selectedVariables[i]);
			
			classAttribute=arrowGraphControl.getClassHierarchyAttribute();
			// The title puts the variable name in front of the same attribute / method / class
			// count / measure string used by the main arrow graph.
			String arrowFrameName = varnames[selectedVariables[i]] +" / "+
										arrowGraphControl.getSelectedAttributeName() +" / "+
										arrowGraphControl.getSelectedMethodName()+" / "+
										arrowGraphControl.getSelectedNumberOfClasses()+" / "+
										arrowGraphControl.getSelectedFlowMeasureType();
			mvArrowFrame[i] = new JInternalFrame(arrowFrameName, true, false, true, true);
			mvArrowFrame[i].getContentPane().setLayout( new GridLayout( 1, 1 ) );
			mvArrowFrame[i].setVisible(true);
	        mvArrowFrame[i].setMinimumSize(getMinimumSize());
	        mvArrowFrame[i].setDefaultCloseOperation(EXIT_ON_CLOSE);
	        // Class breaks are passed as null here, unlike the main graph. The colours come from
	        // `flowMap` for the current class count, so `flowMap` must already exist, which
	        // `launchFullArrowGraphAndMap` in the constructor ensures.
	        testMVarrow[i] = new ArrowGraphHierarchy(arrowGraphControl.getUnitCountsForAllClasses(),
	        		flowMap.getColor(Integer.valueOf(arrowGraphControl.getSelectedNumberOfClasses()).intValue()),
	        		null, mvregionFlows, classAttribute, getSelectedClass(), 
	        		arrowGraphControl.getFlowType(),arrowGraphControl.getflowMeasureType());

	        // The handler finds which graph fired by comparing identity with the `testMVarrow`
	        // entries. It copies that graph's selected class, then rebuilds all multivariate
	        // graphs and the main displays. The return stops the search at the first match.
	        testMVarrow[i].addChangeListener(new ChangeListener(){

				public void stateChanged(ChangeEvent e) {
					if (selectedVariables.length > 0) {
						// what was changed? which object?
						for(int j=0;j<selectedVariables.length;j++) {
							if (e.getSource() == testMVarrow[j]) {
								// some changes on the mv arrow graph
								SystemOutput.println("drawing mvarrowgraph...");
								selectedClass = testMVarrow[j].getSelectedClass();
								launchMVArrowGraphs();
								launchFullArrowGraphAndMap();
								SystemOutput.println("match!");
								return;
							}
						}
					}
				}
			});	
	        //end draw the arrow graph
			JScrollPane scrollPane = new JScrollPane(testMVarrow[i]);
			mvArrowFrame[i].setContentPane( scrollPane );
			// place the frames in columns on the left and right side of the desktop
			if(i<3){
				x = 5;
				y = 5+height*i;
			}else if (i > 2 && i < 6){
				x = 870;
				y = 5+height*(i-3);
			}else if (i > 5){
				int pos = (i - 6) % 6;
				if(pos<3){
					x = 5;
					y = 25+height*pos;
				}else if (pos > 2 && pos < 6){
					x = 870;
					y = 25+height*(pos-3);
				}
			}
			 
			mvArrowFrame[i].setBounds(x,y,width,height);
			// The frame is hidden while it is added and validated and then shown, so it first
			// appears with its scroll pane laid out. Every internal frame here follows this
			// pattern.
			mvArrowFrame[i].setVisible(false);
			desktop.add(mvArrowFrame[i]);
			mvArrowFrame[i].validate();
			mvArrowFrame[i].setVisible(true);
		}
		
	}
	
	/*
	 * Method to render and draw the arrow graph and map.
	 */
	private void launchFullArrowGraphAndMap() {	
		boolean firstlaunch = false;
		Rectangle oldArrowGraphBounds = null;
		Rectangle oldMapBounds = null;
		Rectangle oldKriskogramBounds = null;
		
		// It counts as a first launch only when neither the arrow frame nor the map frame exists.
		// Otherwise the arrow, kriskogram and map frames are all expected to exist; their bounds
		// are saved so the new frames reopen where the user left them.
		if(getArrowFrame()==null && getMapFrame()==null){
			firstlaunch = true;
		}else{
			firstlaunch = false;
			oldArrowGraphBounds = getArrowFrame().getBounds();

			desktop.remove(getArrowFrame());
			getArrowFrame().removeAll();
			oldKriskogramBounds = getKrisFrame().getBounds();

			desktop.remove(getKrisFrame());
			getKrisFrame().removeAll();
			oldMapBounds = getMapFrame().getBounds();

			desktop.remove(getMapFrame());
			getMapFrame().removeAll();
			desktop.repaint();
		}
		
		// Create the spatial display
		mapFrame	=	new JInternalFrame("Classification Map", true, false, true, true);
		
		// The old map is unregistered before it is replaced, so only the current map stays in
		// `layerControlListeners`; on the first call `flowMap` is null and the removal finds
		// nothing.
		removeLayerControlListener(flowMap);
		flowMap = new ClassificationMap(ex,ms);
		addLayerControlListener(flowMap);
		flowMap.setUnitShapeFileName(getShapeFileName());
		// The map receives the shapes, the explorer's classification, the number of classes and
		// the region assignment read from the region file.
		flowMap.setData(shps,arrowGraphControl.getClassifiedData(),Integer.valueOf(arrowGraphControl.getSelectedNumberOfClasses()),regionalization);

		JScrollPane scrollPane = new JScrollPane(flowMap);
		getMapFrame().setContentPane( scrollPane );
		
		if(firstlaunch)
			getMapFrame().setBounds(280,130,590,390);
		else
			getMapFrame().setBounds(oldMapBounds);
		
		getMapFrame().setVisible(false);
		desktop.add(getMapFrame());
		getMapFrame().validate();
		getMapFrame().setVisible(true);
		
		// Create the arrow graph framework
		classFlows=arrowGraphControl.getClassFlows();
		classAttribute=arrowGraphControl.getClassHierarchyAttribute();
		String arrowFrameName = arrowGraphControl.getSelectedAttributeName() +" / "+
											arrowGraphControl.getSelectedMethodName()+" / "+
											arrowGraphControl.getSelectedNumberOfClasses()+" / "+
											arrowGraphControl.getSelectedFlowMeasureType();
		setArrowFrame(new JInternalFrame(arrowFrameName, true, false, true, true));
		getArrowFrame().getContentPane().setLayout( new GridLayout( 1, 1 ) );
		getArrowFrame().setVisible(true);
        getArrowFrame().setMinimumSize(getMinimumSize());
        getArrowFrame().setDefaultCloseOperation(EXIT_ON_CLOSE);
        
        // Draw arrow graph
        testarrow = new ArrowGraphHierarchy(arrowGraphControl.getUnitCountsForAllClasses(),
        		flowMap.getColor(Integer.valueOf(arrowGraphControl.getSelectedNumberOfClasses()).intValue()),
        		arrowGraphControl.getclassBreaks(), classFlows, classAttribute, getSelectedClass(), 
        		arrowGraphControl.getFlowType(),arrowGraphControl.getflowMeasureType());
        // A selection on the arrow graph logs the selected class pairs, stores the selected class,
        // and redraws only the per-variable graphs; the main displays are not rebuilt here.
        testarrow.addChangeListener(new ChangeListener(){

			public void stateChanged(ChangeEvent e) {
				SystemOutput.println("drawing...");
				
				//check which classes are selected
				int[][] selectedClassPairs	=	testarrow.getSelectedClassPairs();
				if (selectedClassPairs != null){
					for (int i=0; i< selectedClassPairs.length ; i++) {
						SystemOutput.println("from class: "+ selectedClassPairs[i][0] + " to class: "+ selectedClassPairs[i][1]);
					}
				}	// end for selected class(pairs)
				selectedClass	=	testarrow.getSelectedClass();
				if(selectedVariables !=null){
					launchMVArrowGraphs();
				}
				SystemOutput.println("done!");
			}
		});	
		
        //end draw the arrow graph
        scrollPane = new JScrollPane(testarrow);
		getArrowFrame().setContentPane( scrollPane );
		if(firstlaunch)
			getArrowFrame().setBounds(280,525,590,270);
		else
			getArrowFrame().setBounds(oldArrowGraphBounds);
		getArrowFrame().setVisible(false);
		desktop.add(getArrowFrame());
		getArrowFrame().validate();
		getArrowFrame().setVisible(true);
		
		//===== Kriskogram ========================================================

		setKrisFrame(new JInternalFrame(arrowFrameName, true, false, true, true));
		getKrisFrame().getContentPane().setLayout( new GridLayout( 1, 1 ) );
		getKrisFrame().setVisible(true);
        getKrisFrame().setMinimumSize(getMinimumSize());
        getKrisFrame().setDefaultCloseOperation(EXIT_ON_CLOSE);
        
        // Draw kriskogram
        testKriskogram = new KriskogramHierarchy(arrowGraphControl.getUnitCountsForAllClasses(),
        		flowMap.getColor(Integer.valueOf(arrowGraphControl.getSelectedNumberOfClasses()).intValue()),
        		arrowGraphControl.getclassBreaks(), classFlows, classAttribute, getSelectedClass(), 
        		arrowGraphControl.getFlowType(),arrowGraphControl.getflowMeasureType());
        testKriskogram.addChangeListener(new ChangeListener(){

			public void stateChanged(ChangeEvent e) {
				SystemOutput.println("drawing...");
				
				//check which classes are selected
				int[][] selectedClassPairs	=	testKriskogram.getSelectedClassPairs();
				if (selectedClassPairs != null){
					for (int i=0; i< selectedClassPairs.length ; i++) {
						SystemOutput.println("from class: "+ selectedClassPairs[i][0] + " to class: "+ selectedClassPairs[i][1]);
					}
				}	// end for selected class(pairs)
				selectedClass	=	testKriskogram.getSelectedClass();
				if(selectedVariables !=null){
					launchMVArrowGraphs();
				}
				SystemOutput.println("done!");
			}
		});	
		
        //end draw the kriskogram
        scrollPane = new JScrollPane(testKriskogram);
		getKrisFrame().setContentPane( scrollPane );
		if(firstlaunch)
			getKrisFrame().setBounds(5,130,270,390);
		else
			getKrisFrame().setBounds(oldKriskogramBounds);
		getKrisFrame().setVisible(false);
		desktop.add(getKrisFrame());
		getKrisFrame().validate();
		getKrisFrame().setVisible(true);
	}
	
	/*
	 * Method to draw the unit flows according to selected class pairs.
	 */
	private void drawSelectedUnitFlows(){
		
		// If class pairs are selected, their unit flows are listed, thresholded and drawn on the
		// map with their directions. If not, the map is replaced by a fresh one with no flows.
		if(testarrow.getSelectedClassPairs() != null){
			//A two column-array with each row containing a pair of class IDs started from one.
			int[][] selectedClassPairs = testarrow.getSelectedClassPairs();
			for (int i=0; i< selectedClassPairs.length ; i++) {
				SystemOutput.println("from class: "+ selectedClassPairs[i][0] + " to class: "+ selectedClassPairs[i][1]);
			}
			// The explorer must compute these one-way flows before `getSortedSelectedUnitPairs`
			// and `getFlowDirection` are read, since those come from the same selection.
			oneWayUnitFlows=arrowGraphControl.getOneWaySelectedUnitFlows(selectedClassPairs);
			float[][] sortedSelectedUnitPairs	=	arrowGraphControl.getSortedSelectedUnitPairs();
			showFlowList(sortedSelectedUnitPairs);
			setThreshold(oneWayUnitFlows);
			int[][] flowDirection=arrowGraphControl.getFlowDirection();
			flowMap.drawFlows(oneWayUnitFlows, flowThreshold, flowDirection);
			getMapFrame().validate();
		}else{
			//clean the map
			getMapFrame().remove(flowMap);
			removeLayerControlListener(flowMap);
			flowMap = new ClassificationMap(ex,ms);
			addLayerControlListener(flowMap);
			flowMap.setUnitShapeFileName(getShapeFileName());

			// This region assignment is computed from the classification and `contiguity`; it
			// hides the `regionalization` field read from the region file.
			int[] regionalization =
				SimpleRegionalization.regionalize(arrowGraphControl.getClassifiedData(),
						contiguity
						);

			flowMap.setData(shps,arrowGraphControl.getClassifiedData(),Integer.valueOf(arrowGraphControl.getSelectedNumberOfClasses()),regionalization);

			JScrollPane scrollPane = new JScrollPane(flowMap);
			getMapFrame().setContentPane( scrollPane );
			// Resets the map to its default place rather than keeping the bounds the user set.
			getMapFrame().setBounds(280,130,590,390);
			getMapFrame().validate();
			getMapFrame().setVisible(true);
		}
	}
	
	/*
	 * Method for obtaining the selected class. 
	 */
	private int getSelectedClass() {
		return selectedClass;
	}

	/*
	 * Method to draw the unit flows of multiple variables according to selected class pairs.
	 */
	private void drawMVSelectedUnitFlows(ArrowGraphHierarchy arrowgraph, int MVIndex) {
		// Same as the selected-class path above, but for one multivariate variable, chosen by
		// `MVIndex`, and the class pairs of the given graph.
		oneWayUnitMVFlows=arrowGraphControl.getOneWayMVSelectedUnitFlows(arrowgraph.getSelectedClassPairs(),MVIndex);
		setThreshold(oneWayUnitMVFlows);
		int[][] flowDirection=arrowGraphControl.getFlowDirection();
		flowMap.drawFlows(oneWayUnitMVFlows, flowThreshold, flowDirection);
		getMapFrame().validate();
	}
	
	/*
	 * Method to set the flow threshold for rendering the flows. 
	 */
	private void setThreshold(float[][] flows){
		int cnt;
		// The buffer is sized for all n×n cells but filled only with positive flows between
		// distinct units, then copied to an array of exact length. Example: a 3×3 table with
		// [0][1]=10, [1][0]=30, [2][2]=5 and the rest 0 gives {10,30} and a mean threshold of 20.
		double[] data = new double[flows.length*flows.length];
		
		cnt = 0;
		for(int i=0;i<flows.length;i++) {
			for(int j=0;j<flows.length;j++) {
				//ignore the intra-unit flows
				if(i!=j && flows[i][j]>0) {
					data[cnt++]=flows[i][j];
				}
			}
		}
		double[] data_ = new double[cnt];
		for(int i=0;i<cnt;i++) {
			data_[i] = data[i];
		}
		
		if(arrowGraphControl.getflowMeasureType()==1)
			flowThreshold=50f;
		else
			flowThreshold=(float)MathUtil.getMean(data_);
		
		SystemOutput.println("threshold: " + flowThreshold);
		SystemOutput.println("# of flows: " + cnt);
		// The histogram frame is refreshed with the same values that set the threshold.
		showHistogram(data_);
	}
	
	/*
	 * Method to render the dialog for configuration of multi-variate flows.
	 */
	private void showMVFlowConfigFrame() {
		// The frame is rebuilt on every button press around the same `mvConfigurePanel`, so the
		// selections made earlier in that panel are kept.
		if(mvFlowConfigFrame!=null) {
			desktop.remove(mvFlowConfigFrame);
			mvFlowConfigFrame.removeAll();
			desktop.repaint();
		}
		
		mvFlowConfigFrame = new JInternalFrame("Multivariate Flows", true, false, true, true);
		
		JScrollPane scrollPane = new JScrollPane(getMvConfigurePanel());
		mvFlowConfigFrame.setContentPane( scrollPane );
		mvFlowConfigFrame.setBounds(5,5,300,240);
		mvFlowConfigFrame.setVisible(false);
		desktop.add(mvFlowConfigFrame);
		mvFlowConfigFrame.validate();
		mvFlowConfigFrame.setVisible(true);
	}
	
	/*
	 * Method to render the histogram of the flows.
	 */
	private void showHistogram(double[] data) {
		if(histogramFrame!=null) {
			desktop.remove(histogramFrame);
			histogramFrame.removeAll();
			desktop.repaint();
		}
		// With zero or one value, the old frame is removed and no new one is shown.
		if(data.length>1) {
			histogramFrame = new JInternalFrame("Histogram", true, false, true, true);
			histogramFrame.setBounds(5,525,275,270);
			histogramFrame.setVisible(false);
			desktop.add(histogramFrame);
			histogramFrame.validate();
			histogramFrame.setVisible(true);
		}
	}
	
	/*
	 * Method to render the pie-chart of the flows.
	 */
	private void showPieChart(double[] data) {
		if(chartFrame!=null) {
			desktop.remove(chartFrame);
			chartFrame.removeAll();
			desktop.repaint();
		}
		// Uses the same bounds as the histogram frame, in the lower-left slot.
		if(data.length>1) {
			chartFrame = new JInternalFrame("Pie-Chart", true, false, true, true);
			chartFrame.setBounds(5,525,275,270);
			chartFrame.setVisible(false);
			desktop.add(chartFrame);
			chartFrame.validate();
			chartFrame.setVisible(true);
		}
	}
	
	/*
	 * Method to render the list of flows.
	 */
	private void showFlowList(float[][]	flowList){
		if(flowlistFrame!=null) {
			desktop.remove(flowlistFrame);
			flowlistFrame.removeAll();
			desktop.repaint();
		}
		flowlistFrame = new JInternalFrame("FlowList", true, false, true, true);
		String[] flwlist = new String[flowList.length];
		for (int i=0;i<flowList.length;i++){
			// The cast to int truncates each field; the row {12.0, 40.0, 153.7} becomes "from: 12
			// to: 40 flow:153".
			flwlist[i]	=	"from: "+String.valueOf((int)flowList[i][0])+" to: "+String.valueOf((int)flowList[i][1])+" flow:"+(String.valueOf((int)flowList[i][2]));
		}
		// The list frame is added only when there are at least two rows; with one row, the old
		// frame is still removed.
		if(flowList.length>1) {
			flowlist = new JList(flwlist);
			JScrollPane scrollPane = new JScrollPane(flowlist);
			flowlistFrame.setContentPane(scrollPane);
			flowlistFrame.setBounds(5,130,275,390);
			flowlistFrame.setVisible(false);
			desktop.add(flowlistFrame);
			flowlistFrame.validate();
			flowlistFrame.setVisible(true);
		}		
	}
	
	/*
	 * Method to get the flow threshold.
	 */
	private float getFlowThreshold() {
		return flowThreshold;
	}

	/*
	 * Method for handling the selection of multivariate flow variables.
	 */
	private boolean variableSelected() {
		int[] selvars = selVariables.getSelectedVariableIdx();
		if (selvars != null &&
				selvars.length > 0) {
			
			// A pair of equal indices counts as one variable: {3,3} is univariate, {3,5} is not.
			if (selvars.length == 1 ||
					(selvars.length == 2 &&	selvars[0] == selvars[1])) {
				univariate = true;
			} else {
				univariate	=	false;
			}

			selectedVarNames = new String[selvars.length];
			for (int i = 0; i < selvars.length; i++) {
				// Names are looked up in `mvFlowDataInstances`, so `setMVData` must have run
				// before any selection.
				selectedVarNames[i] = mvFlowDataInstances.getAttNames()[selvars[i]];
			}
			
			getInstancesToEntries().setSelectedDimensions(selvars);
			// Adding the same component again moves it rather than copying it (standard Swing
			// behaviour), so the panel keeps one `instancesToEntries` however often this runs.
			getMvConfigurePanel().add(getInstancesToEntries());
		    getMvConfigurePanel().validate();
			
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * Method for loading all the data.
	 */
	private void loadDataAutomatically(){
		// Every input path is built from `folderName`; only one multivariate file is listed.
		cntyshapefilename= folderName+"\\continental_cnty_simplified.shp";	
		cntyshapecsvfilename =  folderName+"\\continental_cnty_simplified.csv";
		flowfilename =  folderName+"\\continental_cnty_Migrationflows_list.csv";
		regfilename =  folderName+"\\blondel_alk_he_100.csv";
		multiFNames	=	new String[1];
		multiFNames[0]	=	folderName+"\\continental_cnty_Migrationflows_MVage17_combined.csv";
		
		loadFile();
	}
	
	/*
	 * Method for loading the data for running hypothesis tests. 
	 */
	private void loadHypoData(){
		 
	}
	/*
	 * Method for loading the shape, flow and region files.
	 */
	private void loadFile(){
		
		// The dialog is owned by this frame and stored in a field; `prepareMVdata` and the change
		// listener reuse it later.
		progressDlg	=	new JDialog(this, "Loading data...");
		progressBar	=	new JProgressBar(0,100);
		progressBar.setIndeterminate(true);
		progressDlg.add(progressBar);
		progressDlg.setBounds(300,300,400,60);
		progressDlg.setVisible(true);
	
		// initialize
		int shpCount = 0;
		fileShp=new File(cntyshapefilename);
		try { 
			// get geometry type to check if points or polygons
			ShapeFile shpF=new ShapeFile(fileShp.getAbsolutePath());
			int type = shpF.getFileHeader().getShapeType();
			if(type==5) { // polygon			
				// Polygons are simplified and then given a queen contiguity matrix. Point files
				// are turned into polygons and get no contiguity.
				shps = ShapeSimplifier.simplify(fileShp.getAbsolutePath());
				shpCount = shps.length;
				contiguity=MapUtil.createContiguityMatrixQueen(shps); 
			} else if(type==1) { // point			
				shps = MapUtil.createPolygonsFromPoints(fileShp.getAbsolutePath());	
				shpCount = shps.length;			
			} else {
				JOptionPane.showMessageDialog(null,"Shape file is not polygon or Point type!");			
				SystemOutput.error("shape file is not polygon or Point type. ");
				progressBar.setIndeterminate(false);
				progressBar.setValue(100);
				progressDlg.setVisible(false);

			}
			
			SystemOutput.println("   "+shps.length+" shapes (spatial objects).");
		}catch(Exception ee) {
			ee.printStackTrace();
			progressBar.setIndeterminate(false);
			progressBar.setValue(100);
			progressDlg.setVisible(false);
		}
			
		// The first column should be the geoIDs. The second column is the population of the year. The delimiter is comma.
		fileShpCSV=new File(cntyshapecsvfilename);
		SystemOutput.println("Shape attributes(Population): " + fileShpCSV.getName());
		ReadCSVFile shpCSV = new ReadCSVFile(fileShpCSV,true);
		int rCnt = shpCSV.rowCount;
		
		DataSetByInstances data	=	shpCSV.getDataSetByInstances();
		attNames	=	data.getAttNames();
		// Every column is parsed with `Float.parseFloat`, so every column, the ID column included,
		// must be numeric, or a `NumberFormatException` stops loading.
		attributes	=	new float[rCnt][attNames.length];
		pop=new float[rCnt];
		for(int i=0; i<rCnt ;i++){
			for(int j=0;j<attNames.length;j++){
				attributes[i][j]	= Float.parseFloat(shpCSV.values[i][j]);
				//The second column is the population.
				pop[i]=Float.parseFloat(shpCSV.values[i][1]);
			}
		}		// let's create a string hashtable for shape file names now
		String[][] v = shpCSV.values;
		shapeIDHash=new Hashtable<String, Integer>(rCnt,(float)0.75);
		int[] columns =new int[1] ;
		columns[0]	=	idCol	;
		// A null result means duplicate IDs or none at all; the method then returns before reading
		// flows and regions.
		shapeIDHash = makeStringHash(v,shpCSV.rowCount,columns,"SHAPE FILE",true);
		if(shapeIDHash==null) {
			return;
		}

		fileFlow=new File(flowfilename);
		SystemOutput.println("FLOWS: " + fileFlow.getName());
		ReadCSVFile flowCSV = new ReadCSVFile(fileFlow,true);
		flowCSV.readNumeric();
		int cCnt = flowCSV.colCount;
		if(cCnt<3) {
			SystemOutput.error("The flow file does not contain the minimum (3) fields: the origin Id, the destination Id and the flow volulme. The program is terminated. ");
			progressBar.setIndeterminate(false);
			progressBar.setValue(100);
			progressDlg.setVisible(false);

			return;
		}
		// Sized by the shape CSV row count, so every index from `shapeIDHash` fits.
		flowTable=new float[rCnt][rCnt];
			for (int i=0; i< rCnt;i++) {
				Arrays.fill(flowTable[i], 0f);
			}
		int flowCount = 0; // no of flows that match both origins and destinations
		int commonIds = 0; // IDs in the flow file that are in the shape file
		String[][] flowValues = flowCSV.values;
		String temp = fileFlow.getName();
		// The folder and the last four characters (the extension) are stripped; the result labels
		// the file in mismatch messages.
		String ff = temp.substring(temp.lastIndexOf(File.separator)+1,temp.length()-4);

		columns=new int[] {0,1};
		Hashtable<String,Integer> commonIDs = new Hashtable<String,Integer>();
		// Reports IDs in columns 0 and 1 that are missing from the shape IDs, and shape IDs that
		// never occur there; the counts it returns are not used here.
		checkMatch(shapeIDHash,flowValues,flowCSV.rowCount,columns,"SHAPE File",ff+" (Flow File)",true);
		rCnt = flowCSV.rowCount;
		// Rows with an unknown origin or destination are skipped. A repeated pair overwrites the
		// earlier value, so rows A→B 10 then A→B 15 leave 15.
		for(int i=0;i<rCnt;i++) {
			String o_Id = flowValues[i][0];
			String d_Id = flowValues[i][1];
			Integer iId_o = shapeIDHash.get(o_Id);
			Integer iId_d = shapeIDHash.get(d_Id);
			if(iId_o==null || iId_d==null) {
				continue;
			}
			commonIDs.put(o_Id,commonIds++);
			commonIDs.put(d_Id,commonIds++); 
			flowTable[iId_o][iId_d] = Float.parseFloat(flowValues[i][2]);
			flowCount++;
		}
		
		System.out.println(String.valueOf(flowCount) +"  flows were read from the flow file. ");

		// read multi-instance data
		for(int i=0;i<multiFNames.length;i++) {
			
			ReadCSVFile mfCSV = new ReadCSVFile(multiFNames[i],true);
			if(!multiFNames[i].equalsIgnoreCase(fileFlow.getAbsolutePath())) {
				// MV file is different than L1 file
				columns=new int[] {0,1};
				temp = multiFNames[i];
				ff = temp.substring(temp.lastIndexOf(File.separator)+1,temp.length()-4);
				checkMatch(shapeIDHash,mfCSV.values,mfCSV.rowCount,columns,"SHAPE File",ff+"(Multivariate Flow File)",true);
			}
		}
		
		fileReg=new File(regfilename);
		if(!fileReg.isFile()){
			JOptionPane.showMessageDialog(null,"Please choose a region file!");
			return;
		}

		SystemOutput.println("REGIONS: " + fileReg.getName());
		ReadCSVFile regCSV = new ReadCSVFile(fileReg,true);
		int locCnt = regCSV.rowCount;
		int setCnt = regCSV.colCount-1; 
		
			columns=new int[1];
			columns[0]=0;
			temp = fileReg.getName();
			ff = temp.substring(temp.lastIndexOf(File.separator)+1,temp.length()-4);
			checkMatch(shapeIDHash,regCSV.values,regCSV.rowCount,columns,"SHAPE File",ff+" (Region File)",true);
	
			// Indexed by the row from `shapeIDHash`, so it is sized by the shape count. A row
			// index at or past `shpCount`, or a column 1 that is not an integer, throws inside the
			// try below and is only logged.
			regionalization = new int[shpCount];
		for (int i=0; i< locCnt; i++) {
			String loc = regCSV.values[i][0];
			Integer iId = shapeIDHash.get(loc);
			if(iId!=null) {
				int row;
				try { 
					row = iId.intValue();

					regionalization[row] = Integer.parseInt(regCSV.values[i][1]);
					
				}catch(Exception ee) {
					SystemOutput.println("row="+i+", col="+", value="+regCSV.values[i][0]+","+regCSV.values[i][0]);
					ee.printStackTrace();
				}
			}
		}
	
		progressBar.setIndeterminate(false);
		progressBar.setValue(100);
		progressDlg.setVisible(false);

	}
	
	/*
	 * Method for setting the flow data.
	 */
	private boolean setMVData(int regCount,int[][] orgDestPair, float[][] mvFTable) {
		
		// Each pair maps to table row origin + regCount × destination; with regCount=10, the pair
		// {3,2} reads row 23. A first pass counts the rows that fit in the table, so the second
		// pass fills an array of exact size and skips the same pairs.
		if(orgDestPair!=null) {
			int pairCnt = orgDestPair.length;
			int cnt=0;
				for(int i=0;i<pairCnt;i++) {
					int idx = orgDestPair[i][0]+regCount*orgDestPair[i][1];
					if(idx<mvFTable.length)
						cnt++;
				}

			InstanceData[] dataitems = new InstanceData[cnt];
			Random rand = new Random();
			int j=0;
			
				for(int i=0;i<pairCnt;i++) {
					int idx = orgDestPair[i][0]+regCount*orgDestPair[i][1];
					
					if(idx<mvFTable.length){
						// set elements array 
						DataElement[] elements = new DataElement[varnames.length];
						for(int v=0;v<elements.length;v++) {
							elements[v] = new DataElement(Double.valueOf(mvFTable[idx][v]));
						}
						// Each instance gets random coordinates and a sequential id j, which
						// matches its position in `dataitems`.
						dataitems[j] = new InstanceData(
								elements,
								rand.nextDouble(),
								rand.nextDouble(),
								j
						);
						j++;
					}
				}
			// The new data set is handed to both `instancesToEntries` and the variable chooser, so
			// the two index the same variables.
			mvFlowDataInstances = new DataSetByInstances(dataitems,varnames);
			
			getInstancesToEntries().setDataInstances(mvFlowDataInstances);
			selVariables.setData(mvFlowDataInstances);
			getMvConfigurePanel().setVisible(true);
		}else{
			getMvConfigurePanel().setVisible(false);
			return false;
			
		}
		return true;
	}
	
	/*
	 * Method for updating the data.
	 */
	private boolean updateMVdata(int[][] orgDestPair){
		// Same indexing as `setMVData`, but it uses the explorer's current region count and the
		// `mvFlowAggreTable` field. It returns false without touching the panel when no pair fits.
		int regionCount = arrowGraphControl.getCurRegionCount();
		if(orgDestPair!=null) {
			int pairCnt = orgDestPair.length;
			int cnt=0;
				for(int i=0;i<pairCnt;i++) {
					int idx = orgDestPair[i][0]+regionCount*orgDestPair[i][1];
					if(idx<mvFlowAggreTable.length)
						cnt++;
				}
			if(cnt==0) return false;

			getMvConfigurePanel().setVisible(true);
			InstanceData[] dataitems = new InstanceData[cnt];
			Random rand = new Random();
			int j=0;
			
				for(int i=0;i<pairCnt;i++) {
					int idx = orgDestPair[i][0]+regionCount*orgDestPair[i][1];
					
					if(idx<mvFlowAggreTable.length){
						// set elements array 
						DataElement[] elements = new DataElement[varnames.length];
						for(int v=0;v<elements.length;v++) {
							elements[v] = new DataElement(Double.valueOf(mvFlowAggreTable[idx][v]));
						}
						dataitems[j] = new InstanceData(
								elements,
								rand.nextDouble(),
								rand.nextDouble(),
								j
						);
						j++;
					}
				}
			mvFlowDataInstances = new DataSetByInstances(dataitems,varnames);
			
			// The normalizer indices and original attribute names are read before
			// `setDataInstances` replaces the data, so they can be applied again to the new
			// instances below.
			int[] 		norVar_Idx=getInstancesToEntries().getAllNorVarIdx();
			String[] 	varNames=getInstancesToEntries().allOrigAttNames;
			
			getInstancesToEntries().setDataInstances(mvFlowDataInstances);

			int[] selvars = selVariables.getSelectedVariableIdx();
			if (selvars != null) {
				
				if (selvars.length == 1 ||
						(selvars.length == 2 &&	
								selvars[0] == selvars[1])) {
					univariate = true;
				} else {
					univariate	=	false;
				}
				selectedVarNames = new String[selvars.length];
				for (int i = 0; i < selvars.length; i++) {
					selectedVarNames[i] = mvFlowDataInstances.getAttNames()[selvars[i]];
				}

				getInstancesToEntries().setSelectedDimensions(selvars);
				getInstancesToEntries().setNormalizer(norVar_Idx,varNames);
				// The selection, normalizer and weights are applied in this order after the data
				// set is replaced. With no selection, the data is swapped and nothing else
				// changes.
				getInstancesToEntries().weightsSet();
				
				return true;
			} else {
				return true;
			}
			
		}else{

			return true;
			
		}
	}
	
	/**
	 * Gives each ID in the chosen columns its order of first appearance ("A","B","C" gives A→0,
	 * B→1, C→2). Any duplicate, as in "A","B","A", or an empty result returns null, so callers get
	 * either a complete one-to-one map or nothing.
	 */
	private Hashtable<String,Integer> makeStringHash(String[][] v, int r,int[] cols,String name,boolean print) {
		int cnt=0;
		int duplicates = 0;
		Hashtable<String,Integer> h = new Hashtable<String,Integer>();
	
			for(int i=0;i<r;i++) {
				for(int k=0;k<cols.length;k++) {
					if(h.isEmpty()){
						h.put(v[i][cols[k]],cnt++);
					}
					else if(h.containsKey(v[i][cols[k]])) {
						duplicates++;
						if(print) {
				
							System.out.println("Duplicate IDs in: "+name+v[i][cols[k]]);
						}

					}
					else {
						h.put(v[i][cols[k]],cnt++);
					}
				}
			}
		if(duplicates>0) {
				if(print) {
					
					JOptionPane.showMessageDialog(null, new StringBuilder(" Error: ").append(name).append(" contains ").append(duplicates).append("duplicated IDs.").toString());
				}

			return null;
		} else if (h.size()==0) {
			if(print) {

				JOptionPane.showMessageDialog(null, new StringBuilder(" Error: ").append(name).append(" contains ").append("NO valid IDs.").toString());
			}

			return null;
		}
		return h;		
	}
	
	private int[] checkMatch(Hashtable<String,Integer> h,
			String[][] s,
			int rCnt, 
			int[] cols, 
			String refName, 
			String fName,
			boolean print) {
		int r[] = new int[2];
		
		// A copy is used so that removing the IDs that are found leaves the caller's table
		// untouched; what remains in the copy are the reference IDs that never appear.
		Hashtable<String,Integer> h_c = (Hashtable<String,Integer>) h.clone();
		for(int i=0; i<rCnt; i++) {
			for(int j=0;j<cols.length;j++) {
				String o_Id = s[i][cols[j]];
				Integer iId_o = h.get(o_Id);
				if(iId_o==null) {					
					System.out.println("Row ("+i+")"+o_Id+" in "+fName+" does not exist in the "+refName);
					r[1]++;
				}
				else
					h_c.remove(o_Id);
			}
		}
		// r[0] counts reference IDs absent from the file. r[1] counts file cells, one per row and
		// column, that are absent from the reference.
		r[0] = h_c.size();
		if(r[0]>0) {
			Set<String> v = h_c.keySet();
			Iterator<String> it = v.iterator();
			String ids = " ";
			String id;
			int cnt = 0;
				while(it.hasNext()) {
					id = it.next();
					// Because of the pre-increment, only the first four missing IDs go into the
					// dialog text; six missing IDs still list four, while all six are printed to
					// the console.
					if(++cnt<5)
						ids+=id+",";
					System.out.println("ID: "+id+" in "+refName+" does not exist in "+fName);
				}
				if(print) {
					JOptionPane.showMessageDialog(null, new StringBuilder("Warning:").append(r[0]).append(" IDs in ").append(refName).append(" do(es) not exist in ").append(fName).append(" , including: ").append(ids).toString());
				}
			
		}
		// This warning is shown whatever the value of `print`.
		if(r[1]>0) {
				JOptionPane.showMessageDialog(null, new StringBuilder("Warning: One or more IDs in ").append(fName).append(" do(es) not exist in ").append(refName).append(" .").toString());
			
		}
		return r;
	}
    
    public void setControlFrame(JInternalFrame controlFrame) {
		this.controlFrame = controlFrame;
	}

	public JInternalFrame getControlFrame() {
		return controlFrame;
	}
	
	public JPanel getMvConfigurePanel() {
		return mvConfigurePanel;
	}
	
	public void setKrisFrame(JInternalFrame krisFrame) {
		this.krisFrame = krisFrame;
	}

	public JInternalFrame getKrisFrame() {
		return krisFrame;
	}
	public void setInstancesToEntries(DataInstancesToDataEntries instancesToEntries) {
		this.instancesToEntries = instancesToEntries;
	}
	
	public DataInstancesToDataEntries getInstancesToEntries() {
		return instancesToEntries;
	}
	
	public void setArrowFrame(JInternalFrame arrowFrame) {
		this.arrowFrame = arrowFrame;
	}

	public JInternalFrame getArrowFrame() {
		return arrowFrame;
	}

	public JInternalFrame getMapFrame() {
		return mapFrame;
	}
	public String getShapeFileName() {
		// Drops the folder and the four-character extension, so a path ending in "\name.shp"
		// yields "name" when `File.separator` is a backslash.
		return (cntyshapefilename.substring(cntyshapefilename.lastIndexOf(File.separator)+1,cntyshapefilename.length()-4));
	}

	/**
	 * Copy-on-write list: add and remove clone the vector and swap the reference, so
	 * `fireLayerChanged` loops over a snapshot that later changes do not alter.
	 */
	private transient Vector layerControlListeners;
	public synchronized void addLayerControlListener(LayerListener l) {
		Vector v = layerControlListeners == null ? new Vector(2) : (Vector) layerControlListeners
				.clone();
		// A listener that is already registered is not added a second time.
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
			// The reference is read once, so a listener added or removed during the loop affects
			// only later events.
			Vector listeners = layerControlListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((LayerListener) listeners.elementAt(i)).layerChanged(e);
			}
		}
	}

	public static void main(String[] args) {
		// The constructor loads all data and builds every frame; afterwards the window only gets
		// its size and is shown.
		TestArrowGraph test =new TestArrowGraph();
		test.setSize(1180,910);
		test.setVisible(true);
		test.setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
}
