/*
 * Runs a Swing desktop that maps migration entropy measures. A modal dialog collects a shapefile
 * (with a same-named .csv of attributes), a flow file and a region file. loadData turns the flows
 * into an origin-by-destination matrix over the shapes and computes raw and kernel-smoothed
 * entropies with NodeMeasureSI_Entropy_Smoothed. setMVdata then turns them into one data instance
 * per unit with one attribute per entry of varnames. The constructor must run its steps in order
 * (dialog, RegionExplorer data, GUI, listeners, dataset), because each step reads fields the one
 * before it filled. After variables are picked, a single variable goes to univariate
 * classification and several go to SOM training, and both feed the PCP view.
 */
package edu.sc.geography.networkMeasures;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataElement;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.InstanceData;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.dimension.hypertree.SubspaceChooserEvent;
import edu.sc.geography.dimension.hypertree.SubspaceChooserListener;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SystemOutput;
import edu.sc.geography.util.findDataFolder;
import edu.sc.geography.vis.hd.HDClusterViewer_New;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TestSmoothedEntropyMeasureMapping extends JFrame {

	private static final long serialVersionUID = 3239689928384316739L;

	/**
	 * Holds the shapes, area and population, and supplies the control pane, the measure map and
	 * the Map bean used by the coordination manager.
	 */
	private RegionExplorer measureMapControl=new RegionExplorer();

	private SomVis somvis=new SomVis();
	private SomUmat somumat=new SomUmat();
	private Map map;
	private CoordinationManagerGUI cm=new CoordinationManagerGUI();
	/**
	 * initGUI replaces this panel with the RegionExplorer control pane, so the GridLayout panel
	 * built here is not the one shown.
	 */
	private JPanel measureConfigurePanel=new JPanel(new GridLayout());
	/**
	 * Holds the DataPreprocessing variable selector; variableSelected also adds the
	 * instancesToEntries component here.
	 */
	private JPanel mvConfigurePanel=new JPanel(new GridLayout(1,2));
	private JPanel SOMConfigurePanel=new JPanel(new GridLayout(1,1));
	
	private HDClusterViewer_New pcp = new HDClusterViewer_New();
	private ClassificationUI uvclassification=new ClassificationUI();
	private DataPreprocessing selVariables=new DataPreprocessing();

	
	private JInternalFrame controlFrame;
	private JInternalFrame somFrame;
	private JInternalFrame mapFrame;
	private JInternalFrame pcpFrame;
	private JPanel controlPanel;
	private JDesktopPane desktop;
	
	private DataInstancesToDataEntries instancesToEntries= new DataInstancesToDataEntries();
	/**
	 * Set by variableSelected and read by variableWeightsConfigured to choose between
	 * classification and SOM training.
	 */
	private boolean univariate = false;
	private String[] selectedVarNames = null;
	private DataSetByInstances data;
	
	public static int AREA=0;
	public static int POP =1;
	
	/**
	 * Filled once by loadData in varnames order, so list index k holds the array for measure
	 * constant k; setMVdata reads it by that index.
	 */
	private ArrayList<float[]> measureResults = new ArrayList<float[]>();
	private ArrayList<ArrayList<Float>[]> regionMeasureResults=new ArrayList<ArrayList<Float>[]>();
	
	/**
	 * Each smoothed array is named by flow direction, neighbourhood distance (50K or 100K here)
	 * and kernel; loadData fills each one with smoothEntropy.
	 */
	float  [] smoothedInflowEntropy_50K_GAUSSIAN, smoothedInflowEntropy_50K_TR, smoothedInflowEntropy_50K_EPA;
	float  [] smoothedOutflowEntropy_50K_GAUSSIAN, smoothedOutflowEntropy_50K_TR, smoothedOutflowEntropy_50K_EPA;
	float  [] smoothedEntropy_50K_GAUSSIAN, smoothedEntropy_50K_TR, smoothedEntropy_50K_EPA;
	
	float  [] smoothedInflowEntropy_100K_GAUSSIAN, smoothedInflowEntropy_100K_TR, smoothedInflowEntropy_100K_EPA;
	float  [] smoothedOutflowEntropy_100K_GAUSSIAN, smoothedOutflowEntropy_100K_TR, smoothedOutflowEntropy_100K_EPA;
	float  [] smoothedEntropy_100K_GAUSSIAN, smoothedEntropy_100K_TR, smoothedEntropy_100K_EPA;	



	float  [] smoothedInflowEntropy_10K_UNW;
	float  [] smoothedOutflowEntropy_10K_UNW;
	float  [] smoothedEntropy_10K_UNW;


	
	float  [] smoothedInflowEntropy_50K_UNW;
	float  [] smoothedOutflowEntropy_50K_UNW;
	float  [] smoothedEntropy_50K_UNW;
	
	float  [] smoothedInflowEntropy_100K_UNW;
	float  [] smoothedOutflowEntropy_100K_UNW;
	float  [] smoothedEntropy_100K_UNW;	
	
	/**
	 * Unsmoothed inflow, outflow and undirected entropy, one value per unit.
	 */
	float [] entIn, entOut, ent;
	
	


	private Shape[] shps=null;
	private int[][] regResults=null;
	private int[] regNum;

	/**
	 * Square matrix of size shpCount. The row is the origin shape index and the column is the
	 * destination index, both looked up in shapeIDHash; pairs with no flow row stay 0.
	 */
	private float [][] flowTable =null;
	private float [][] flowIPFP=null;
	private float [] population=null;
	private float [] area=null;

	/**
	 * May be null; the constructor then leaves the file chooser on its default directory.
	 */
	private String cvsdatafolder = findDataFolder.find();
	private String folderName = cvsdatafolder+"migrationdata/";
	private JFileChooser fileChooser=new JFileChooser();
	/**
	 * Modal, so showing it blocks the calling thread until it is hidden.
	 */
	private JDialog fileDialog =new JDialog(this,"Node Measures",true);
	private JPanel filePanel=new JPanel();
	private JPanel fileControlPanel=new JPanel();
	private JLabel shapeLabel=new JLabel("Shape file:");
	private JLabel flowLabel=new JLabel("Flows file:");
	private JLabel regionLabel=new JLabel("Region file:");
	private JTextField shapeText=new JTextField();
	private JTextField flowText=new JTextField();
	private JTextField regionText=new JTextField();
	private JButton shapeButton=new JButton("Open");
	private JButton flowButton=new JButton("Open");
	private JButton regionButton=new JButton("Open");
	private JButton okButton=new JButton();
	private JButton cancelButton=new JButton();
	
	
	
	/**
	 * These start empty and are set by the Open buttons; loadFile rebuilds the File objects from
	 * these strings and does not use the File fields set by the choosers.
	 */
	private String shapefilename="";
	private String flowfilename="";
	private String regfilename="";
	private File fileFlow=null;
	private File fileShp=null;
	private File fileShpCSV=null;
	private File fileReg=null;

	private ShapeFile shpF;
	private ReadCSVFile shpCSV;

	/**
	 * Kernel codes passed as the last argument of smoothEntropy.
	 */
	public static final int TRIANGULAR=1;
	public static final int EPANECHNIKOV=2;
	public static final int GAUSSIAN=3;
	public static final int UNWEIGHTED=4;
	
	/**
	 * Entropy direction codes passed to calculateEntropy and smoothEntropy.
	 */
	public static final int UNDIRECTEDENTROPY=1;
	public static final int INFLOWENTROPY=2;
	public static final int OUTFLOWENTROPY=3;

	/**
	 * Flow direction codes passed to determineNeighborhoodBasedOnFlows.
	 */
	public static final int INFLOW=1;
	public static final int OUTFLOW=2;
	public static final int TOTALFLOW=3;
	
	
	/**
	 * The 27 attribute names must stay in the same order as the index constants 0 to 26 below.
	 * setUnitMeasureResults, measureResults and setMVdata all rely on name k matching constant k.
	 */
	String [] varnames ={
			"Entropy",
			"InflowEntSm-Inflow50k Gaussian" ,
			"OutflowEntSm-Outflow50k Gaussian",
			"EntSm-50k Gaussian",
			"InflowEntSm-Inflow50k TR" ,
			"OutflowEntSm-Outflow50k TR",
			"EntSm-50k TR",
			"InflowEntSm-Inflow50k EPA" ,
			"OutflowEntSm-Outflow50k EPA",
			"EntSm-50k EPA",
			
			"InflowEntSm-Inflow100k Gaussian" ,
			"OutflowEntSm-Outflow100k Gaussian",
			"EntSm-100k Gaussian",
			"InflowEntSm-Inflow100k TR" ,
			"OutflowEntSm-Outflow100k TR",
			"EntSm-100k TR",
			"InflowEntSm-Inflow100k EPA" ,
			"OutflowEntSm-Outflow100k EPA",
			"EntSm-100k EPA",

			"InflowEntSm-Inflow50k UNW" ,
			"OutflowEntSm-Outflow50k UNW",
			"EntSm-50k UNW",

			"InflowEntSm-Inflow100k UNW" ,
			"OutflowEntSm-Outflow100k UNW",
			"EntSm-100k UNW",
			
			"Inflow Entropy",
			"Outflow Entropy",

	};
	
	/**
	 * Indices into varnames and measureResults; setUnitMeasureResults switches on them.
	 */
	private static final int ENT                         =0;

	private static final int SM_INFLOW_ENTROPY_50K_GAUSSIAN    =1 ;
	private static final int SM_OUTFLOW_ENTROPY_50K_GAUSSIAN   =2 ;
	private static final int SM_ENTROPY_50K_GAUSSIAN           =3 ;	

	private static final int SM_INFLOW_ENTROPY_50K_TR    =4 ;
	private static final int SM_OUTFLOW_ENTROPY_50K_TR   =5 ;
	private static final int SM_ENTROPY_50K_TR           =6 ;	

	private static final int SM_INFLOW_ENTROPY_50K_EPA    =7 ;
	private static final int SM_OUTFLOW_ENTROPY_50K_EPA   =8 ;
	private static final int SM_ENTROPY_50K_EPA           =9 ;	

	
	private static final int SM_INFLOW_ENTROPY_100K_GAUSSIAN    =10 ;
	private static final int SM_OUTFLOW_ENTROPY_100K_GAUSSIAN   =11 ;
	private static final int SM_ENTROPY_100K_GAUSSIAN           =12 ;

	private static final int SM_INFLOW_ENTROPY_100K_TR    =13 ;
	private static final int SM_OUTFLOW_ENTROPY_100K_TR   =14 ;
	private static final int SM_ENTROPY_100K_TR           =15 ;
	
	private static final int SM_INFLOW_ENTROPY_100K_EPA    =16 ;
	private static final int SM_OUTFLOW_ENTROPY_100K_EPA   =17 ;
	private static final int SM_ENTROPY_100K_EPA           =18 ;

	
	private static final int SM_INFLOW_ENTROPY_50K_UNW    =19 ;
	private static final int SM_OUTFLOW_ENTROPY_50K_UNW   =20 ;
	private static final int SM_ENTROPY_50K_UNW         =21 ;	
	
	private static final int SM_INFLOW_ENTROPY_100K_UNW    =22 ;
	private static final int SM_OUTFLOW_ENTROPY_100K_UNW   =23 ;
	private static final int SM_ENTROPY_100K_UNW           =24 ;	
	private static final int INFLOWENT         =25 ;
	private static final int OUTFLOWENT         =26 ;

	
	/**
	 * Maps each shape ID from column idCol of the shape csv to its row number. Because
	 * makeStringHash rejects duplicates, the value for row i is exactly i, and that value is used
	 * as the flowTable index.
	 */
	public static Hashtable<String, Integer> shapeIDHash=new Hashtable<String, Integer>();
	private int idCol=0;
	
	/**
	 * Builds the whole application. The data dialog comes first because RegionExplorer, initGUI
	 * and setMVdata all need the loaded shapes and flows.
	 */
	public TestSmoothedEntropyMeasureMapping(){
		super();
		if(cvsdatafolder!=null)
			fileChooser.setCurrentDirectory(new File(cvsdatafolder));		
		// Blocks here until loadFile succeeds and hides the dialog; closing the dialog or pressing
		// Exit ends the process instead.
		loadDataDialog();
		// shps, area and population are only set at this point because loadData ran inside the
		// blocking dialog.
		measureMapControl.setData(shps, area, population);
		initGUI();
		setConnections();
		getMeasureConfigurePanel().setVisible(true);	
		getMapFrame().setVisible(true);		
		getControlFrame().pack();
        getControlFrame().validate();
		getControlFrame().setVisible(true);

		// The unit count is the flow matrix size, which equals the number of shapes read.
		setMVdata(flowTable.length);
	}
	/**
	 * Lays out a grey JDesktopPane with four internal frames: control, SOM, measure map and PCP.
	 * The control frame is shown by the constructor; the other three stay hidden until data or
	 * events show them.
	 */
	private void initGUI(){
		setTitle("Node Measure Mapping");		
		this.desktop = new JDesktopPane();
		this.desktop.setBackground(new Color(204,204,204));
		JPanel p=new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JScrollPane(desktop));
		setContentPane(p);			

		this.controlPanel = new JPanel(new FlowLayout());
		// Replaces the default measureConfigurePanel field with the RegionExplorer pane before it
		// is sized, bordered and added.
		setMeasureConfigurePanel(measureMapControl.getControlPane());
		getMeasureConfigurePanel().setPreferredSize(new Dimension(300, 280));
		Border b = BorderFactory.createTitledBorder("Measure Map Configuration");
		getMeasureConfigurePanel().setBorder(b);
		controlPanel.add(getMeasureConfigurePanel());
	    
		// variable selection panel
		getMvConfigurePanel().add(selVariables);			
		getMvConfigurePanel().setPreferredSize(new Dimension(300, 240));
		b = BorderFactory.createTitledBorder("Node Measures");
		getMvConfigurePanel().setBorder(b);
		controlPanel.add(getMvConfigurePanel());
		
		// The JInternalFrame arguments are title, resizable, closable (false, so the user cannot
		// close it), maximizable and iconifiable; the other frames use the same flags.
		setControlFrame(new JInternalFrame("Control", true, false, true, true));
		getControlFrame().setPreferredSize(new Dimension(300, 600));
		getControlFrame().setContentPane(controlPanel);
		getControlFrame().setBounds(5, 5, 305, 585);
		getControlFrame().setVisible(false);
		desktop.add(getControlFrame());

		// som panel
		somvis.setPreferredSize(new Dimension(280, 280));
		somFrame=new JInternalFrame("SOM", true, false, true, true);
        JScrollPane scrollPane= new JScrollPane(somvis);
		somFrame.setContentPane(scrollPane);
		somFrame.setBounds(15, 550, 360, 320);
		somFrame.setVisible(false);
		desktop.add(somFrame);

		// map frame panel
		setMapFrame(new JInternalFrame("MeasureMap", true, false, true, true));
        scrollPane= new JScrollPane(measureMapControl.getMeasureMap());

		getMapFrame().setContentPane(scrollPane);
		getMapFrame().setBounds(305, 5, 865, 565);
		getMapFrame().setVisible(false);
		desktop.add(getMapFrame());

		//pcp
		setPcpFrame(new JInternalFrame("PCP", true, false, true, true));
		scrollPane=new JScrollPane(pcp);
		scrollPane.setPreferredSize(new Dimension(860,300));
		getPcpFrame().setContentPane(scrollPane);
		getPcpFrame().setBounds(305, 565, 865, 305);
		getPcpFrame().setVisible(false);
		desktop.add(getPcpFrame());

	}
	
	/**
	 * Wires the event chain: choosing a subspace calls variableSelected, configuring weights calls
	 * variableWeightsConfigured, and that leads either to classification or to SOM training. Both
	 * of those then fill the PCP.
	 */
	private void setConnections(){
		selVariables.addSubspaceChooserListener(new SubspaceChooserListener() {
			
			public void subspaceConstructed(SubspaceChooserEvent e) {}
			
			// Only selection events matter here; construction events are ignored.
			public void subspaceSelected(SubspaceChooserEvent e) {
				
				variableSelected();
			}
		});
		
		getInstancesToEntries().addChangeListener(new ChangeListener(){				
			@Override
			public void stateChanged(ChangeEvent e) {
				variableWeightsConfigured();			
			}	
		});		
		// When classification finishes, the PCP shows the class cells labelled with the names
		// chosen in variableSelected.
		uvclassification.addChangeListener(new ChangeListener(){
			
			@Override
			public void stateChanged(ChangeEvent e) {
				pcp.setAttributeNames(selectedVarNames);
				pcp.setCells(uvclassification.getClassCells());
				getPcpFrame().setVisible(true);
			}
			
		});
		// Fires as SOM training reports; the SOM frame is shown and given the current trained
		// U-matrix.
		getSomumat().addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				getSomFrame().setVisible(true);
				somvis.setSomUmat(getSomumat().getThis());
			}
		});
		// A change in the SOM view sends its dense cells and attribute names to the PCP.
		somvis.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				pcp.setAttributeNames(somvis.getAttNames());
				pcp.setCells(somvis.getDenseSOMCellsAsBasicCells());
				getPcpFrame().setVisible(true);
			}
		});
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.out.println("Program terminated. "); 
				  System.exit(0);
		 }});
		// Registers the views with the coordination manager. The map is kept in a field so
		// setMVdata can unregister it before registering the current one.
		cm.addBean(somvis);
		cm.addBean(pcp);
		map=measureMapControl.getMap();
		cm.addBean(map);
	}
		
	/**
	 * Fills the three file names with fixed names under folderName and loads them without the
	 * dialog.
	 */
	private void loadDataAutomatically(){
		shapefilename=folderName+"\\continental_cnty_simplified.shp";
		flowfilename=folderName+"\\continental_cnty_Migrationflows.csv";
		regfilename=folderName+"\\alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";
		loadFile();
	}

	/**
	 * Builds a three-row grid with labels in column 0, text fields in column 1 (weight 0.8,
	 * stretched) and Open buttons in column 2. Below it sit a Load button and an Exit button. The
	 * GridBagConstraints object is reused, so every field that differs per cell is reset before
	 * each add.
	 */
	private void loadDataDialog(){

		filePanel.setLayout(new GridBagLayout());
		GridBagConstraints c= new GridBagConstraints();
		c.weightx=0.1;
		c.gridx=0;
		c.gridy=0;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(shapeLabel,c);
		c.gridx=1;
		c.gridy=0;
		c.weightx=0.8;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(shapeText,c);
		c.gridx=2;
		c.gridy=0;
		c.weightx=0.1;
		c.fill=GridBagConstraints.NONE;
		shapeButton.addActionListener(new ActionListener(){
public void actionPerformed(ActionEvent e){
	loadShapefile();
}});
		filePanel.add(shapeButton,c);		


		c.weightx=0.1;
		c.gridx=0;
		c.gridy=1;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(flowLabel,c);
		c.gridx=1;
		c.gridy=1;
		c.weightx=0.8;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(flowText,c);
		flowButton.addActionListener(new ActionListener(){
public void actionPerformed(ActionEvent e){
	loadFlowfile();
}});
		c.gridx=2;
		c.gridy=1;
		c.weightx=0.1;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(flowButton,c);		

		c.weightx=0.1;
		c.gridx=0;
		c.gridy=2;
		c.insets=new Insets(10,0,0,0);
		c.fill=GridBagConstraints.NONE;
		filePanel.add(regionLabel,c);
		c.gridx=1;
		c.gridy=2;
		c.weightx=0.8;
		c.fill=GridBagConstraints.HORIZONTAL;
		filePanel.add(regionText,c);
		regionButton.addActionListener(new ActionListener(){
public void actionPerformed(ActionEvent e){
	loadRegfile();
}});
		c.gridx=2;
		c.gridy=2;
		c.weightx=0.1;
		c.fill=GridBagConstraints.NONE;
		filePanel.add(regionButton,c);		
		
		
		// ipadx widens the Load button more than Exit, and LINE_END pushes it toward the Exit
		// button.
		fileControlPanel.setLayout(new GridBagLayout());
		c.gridx=0;
		c.gridy=0;
		c.ipadx=55;
		c.weightx=0.9;
		c.anchor=GridBagConstraints.LINE_END;
		c.insets=new Insets(10,0,10,0);
		c.fill=GridBagConstraints.NONE;
		okButton.setText("Load Selected Files");
		okButton.addActionListener(new ActionListener(){
public void actionPerformed(ActionEvent e){
	loadFile();
}});
		fileControlPanel.add(okButton,c);
		c.gridx=1;
		c.gridy=0;
		c.ipadx=30;
		c.weightx=0.1;
		c.anchor=GridBagConstraints.CENTER;
		c.fill=GridBagConstraints.NONE;
		cancelButton.setText("Exit");
		cancelButton.addActionListener(new ActionListener(){
public void actionPerformed(ActionEvent e){
	System.out.println("Program terminated. "); 
	  System.exit(0);	
}});
		fileControlPanel.add(cancelButton,c);
		
		fileDialog.setLayout(new BorderLayout());
		fileDialog.add(filePanel,BorderLayout.CENTER);
		fileDialog.add(fileControlPanel,BorderLayout.SOUTH);
		fileDialog.setBounds(300,300,800,300);
		fileDialog.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.out.println("Program terminated. "); 
				  System.exit(0);
		 }});
		// Because the dialog is modal, this call does not return until loadFile hides it.
		fileDialog.setVisible(true);

	}
	
	/**
	 * Accepts a .shp only when a .csv with the same base name sits beside it. On failure it clears
	 * the text but keeps any earlier shapefilename.
	 */
	protected void loadShapefile(){
		MyFileFilter filter=new MyFileFilter(new String[]{"shp"});
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Open Shape File (.shp)");
		int fopen=fileChooser.showOpenDialog(this);
		if(fopen==JFileChooser.APPROVE_OPTION){
			fileShp=fileChooser.getSelectedFile();
			// Drops the last three characters and appends "csv", e.g. "/d/cnty.shp" becomes
			// "/d/cnty.csv".
			String fileShpCSVName=fileShp.getAbsolutePath().substring(0, fileShp.getAbsolutePath().length()-3)+"csv";
			fileShpCSV=new File(fileShpCSVName);
			if(!fileShpCSV.isFile()){
				JOptionPane.showMessageDialog(null,"Shape file does not have a csv file! \nMake sure the shape file and its csv file exist and are in the same directory.");
				shapeText.setText("");
				return;
			}
			shapefilename=fileChooser.getSelectedFile().getAbsolutePath();
			shapeText.setText(shapefilename);
		}
	}
	
	/**
	 * Records the chosen region file path and shows it; nothing is read yet.
	 */
	protected void loadRegfile(){
		MyFileFilter filter=new MyFileFilter(new String[]{"rgn","csv"});
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Open Region File (.rgn or .csv)");
		int fopen=fileChooser.showOpenDialog(this);
		if(fopen==JFileChooser.APPROVE_OPTION){
			fileReg=fileChooser.getSelectedFile();
			regfilename=fileChooser.getSelectedFile().getAbsolutePath();
			regionText.setText(regfilename);
		}
	}

	/**
	 * Records the chosen flow file path and shows it; nothing is read yet.
	 */
	protected void loadFlowfile(){
		MyFileFilter filter=new MyFileFilter(new String[]{"flw","csv"});
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Open Flow File (.flw or .csv)");
		int fopen=fileChooser.showOpenDialog(this);
		if(fopen==JFileChooser.APPROVE_OPTION){
			fileFlow=fileChooser.getSelectedFile();
			flowfilename=fileChooser.getSelectedFile().getAbsolutePath();
			flowText.setText(flowfilename);
		}
	}

	/**
	 * Checks the shapefile, its csv, the flow file and the region file in that order. The first
	 * one missing shows a message and returns with the dialog still open, so the user can fix it
	 * and press Load again.
	 */
	private void loadFile(){
		fileShp=new File(shapefilename);
		if(!fileShp.isFile()){
			// The message shows only the path that failed to resolve to a file.
			JOptionPane.showMessageDialog(null,shapefilename);
			return;
		}
		String fileShpCSVName=shapefilename.substring(0, shapefilename.length()-3)+"csv";
		fileShpCSV=new File(fileShpCSVName);
		if(!fileShpCSV.isFile()){
			JOptionPane.showMessageDialog(null,"Shape file does not have a csv file!");			
			return;
		}
		fileFlow =new File(flowfilename);
		if(!fileFlow.isFile()){
			JOptionPane.showMessageDialog(null,"Please choose a flows file!");			
			return;
		}
		fileReg=new File(regfilename);
		if(!fileReg.isFile()){
			JOptionPane.showMessageDialog(null,"Please choose a region file!");			
			return;
		}
		
		System.out.println("loading data ....");
		boolean success=false;
		success=loadData(fileFlow, fileShp, fileReg); 	
		if(!success)
			return;
		// Hiding the modal dialog is what lets the constructor continue.
		fileDialog.setVisible(false);
		
	}
	
	/**
	 * Reads shapes, the attribute csv and the flows, fills flowTable, then computes every entropy
	 * measure and records them in measureResults. It returns false with a message on a bad shape
	 * type, an unreadable shapefile, duplicate or missing IDs, or too few flow columns.
	 */
	private boolean loadData(File fileFlow, File fileShp, File fileReg) {
		int shpCount=0;
		
		SystemOutput.println("SHAPES: "+fileShp.getName());

		ShapeFile shpF=null;
		try{
		shpF = new ShapeFile(fileShp.getAbsolutePath());

		// The header shape type code distinguishes the two kinds accepted here; any other type is
		// rejected.
		int type = shpF.getFileHeader().getShapeType();
		if (type == 5) { // polygon
			// The shapes are read again by path; shpF is kept because the neighbourhood calls
			// below take it.
			shps = ShapeSimplifier.simplify(fileShp.getAbsolutePath());
			shpCount=shps.length;
		} else if (type == 1) { // point
			shps = MapUtil.createPolygonsFromPoints(fileShp.getAbsolutePath());
			shpCount=shps.length;
		} else {
			JOptionPane.showMessageDialog(null,"Shape file is not polygon or Point type!");			
			SystemOutput.error("shape file is not polygon or Point type. ");
			return false;
		}
		SystemOutput.println("   "+shps.length+" shapes (spatial objects).");
		}catch(Exception ee){
			ee.printStackTrace();
			JOptionPane.showMessageDialog(null,"Shape file could not be read!");
			return false;
		}
	

		String fileShpCSVName=fileShp.getAbsolutePath().substring(0, fileShp.getAbsolutePath().length()-3)+"csv";
		fileShpCSV=new File(fileShpCSVName);
		SystemOutput.println("Shape attributes(Population): "+fileShpCSV.getName());
		
		ReadCSVFile shpCSV=new ReadCSVFile(fileShpCSV, true);
		int rCnt=shpCSV.rowCount;
		// Both arrays are sized by csv rows, not by shpCount.
		population =new float[rCnt];
		area =new float[rCnt];
		for(int i=0; i<rCnt; i++){
			// Column 1 is the population and column 2 the area; both may be decimal.
			population[i]=Float.parseFloat(shpCSV.values[i][1]);
			area[i]=Float.parseFloat(shpCSV.values[i][2]);
		}
		String [][] v=shpCSV.values;
		shapeIDHash =new Hashtable<String, Integer>(shpCount, .75f);	

		int cols[]={idCol};
		// Null means duplicate IDs or no IDs; makeStringHash has already shown the reason.
		shapeIDHash =makeStringHash(v, shpCSV.rowCount, cols, "SHAPE FILE", true);		
		if(shapeIDHash==null)
			return false;
		
		SystemOutput.println("FLOWS: "+fileFlow.getName());
		ReadCSVFile flowCSV=new ReadCSVFile(fileFlow, true);
		flowCSV.readNumeric();	
		int cCnt=flowCSV.colCount;
		// Columns 0, 1 and 2 are read below as origin ID, destination ID and volume.
		if(cCnt<3){
			SystemOutput.error("The flow file does not contain the minimum (3) fields: the origin Id, the destination Id and the flow volulme. The program is terminated. ");
			return false;
		}
		flowTable =new float[shpCount][shpCount];
		for(int i=0; i<shpCount; i++)
			Arrays.fill(flowTable[i], 0);
		rCnt=flowCSV.rowCount;
		int flowCount=0;
		int commonIds=0;
		String [][] flowValues=flowCSV.values;		
		String temp=fileFlow.getName();
		// getName has no separator, so lastIndexOf gives -1 and the start is 0; the last four
		// characters are dropped, e.g. "flows.csv" gives "flows" for messages.
		String ff=temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4);
		{
			int [] cols2= {0,1};
			Hashtable<String, Integer> commonIDs=new Hashtable<String, Integer>();		
			// Only reports mismatched IDs in both directions; its counts are not used and loading
			// continues.
			checkMatch(shapeIDHash, flowValues, flowCSV.rowCount, cols2, "SHAPE File", ff+" (Flow File)", true);			
			for(int i=0; i<rCnt; i++){
				String o_Id=flowValues[i][0];
				String d_Id=flowValues[i][1];
				Integer iId_o=shapeIDHash.get(o_Id);
				Integer iId_d=shapeIDHash.get(d_Id);
				// Rows whose origin or destination is not a shape ID are skipped. A repeated
				// origin–destination pair overwrites the earlier one, so with volumes 5 then 8 the
				// cell holds 8.
				if(iId_o!=null && iId_d!=null){
					commonIDs.put(o_Id, commonIds++);
					commonIDs.put(d_Id, commonIds++);
					flowTable[iId_o][iId_d]=Float.parseFloat(flowValues[i][2]);
					flowCount++;
				}
			}
			System.out.println(flowCount+"  flows were read from the flow file. ");		
		}
		
		// One calculator over the filled matrix serves every measure below.
		NodeMeasureSI_Entropy_Smoothed entropySM=new NodeMeasureSI_Entropy_Smoothed(flowTable);
		entIn=entropySM.calculateEntropy(INFLOWENTROPY);
		entOut=entropySM.calculateEntropy(OUTFLOWENTROPY);
		ent=entropySM.calculateEntropy(UNDIRECTEDENTROPY);

		
		// Each neighbourhood is built once per flow direction and distance, then reused for the
		// four kernels; the same pattern repeats for outflow, total flow and the 100000 distance.
		ArrayList<Object> neighborhoodinflow50k=entropySM.determineNeighborhoodBasedOnFlows(shpF, INFLOW, 50000f);
		smoothedInflowEntropy_50K_GAUSSIAN   =entropySM.smoothEntropy(INFLOWENTROPY, neighborhoodinflow50k, GAUSSIAN);
		smoothedInflowEntropy_50K_TR         =entropySM.smoothEntropy(INFLOWENTROPY, neighborhoodinflow50k, TRIANGULAR);
		smoothedInflowEntropy_50K_EPA        =entropySM.smoothEntropy(INFLOWENTROPY, neighborhoodinflow50k, EPANECHNIKOV);
		smoothedInflowEntropy_50K_UNW        =entropySM.smoothEntropy(INFLOWENTROPY, neighborhoodinflow50k, UNWEIGHTED);

		ArrayList<Object> neighborhoodoutflow50k=entropySM.determineNeighborhoodBasedOnFlows(shpF, OUTFLOW, 50000f);
		smoothedOutflowEntropy_50K_GAUSSIAN  =entropySM.smoothEntropy(OUTFLOWENTROPY, neighborhoodoutflow50k, GAUSSIAN);
		smoothedOutflowEntropy_50K_TR        =entropySM.smoothEntropy(OUTFLOWENTROPY, neighborhoodoutflow50k, TRIANGULAR);
		smoothedOutflowEntropy_50K_EPA       =entropySM.smoothEntropy(OUTFLOWENTROPY, neighborhoodoutflow50k, EPANECHNIKOV);
		smoothedOutflowEntropy_50K_UNW       =entropySM.smoothEntropy(OUTFLOWENTROPY, neighborhoodoutflow50k, UNWEIGHTED);

		ArrayList<Object> neighborhoodflow50k=entropySM.determineNeighborhoodBasedOnFlows(shpF, TOTALFLOW, 50000f);
		smoothedEntropy_50K_GAUSSIAN         =entropySM.smoothEntropy(UNDIRECTEDENTROPY, neighborhoodflow50k, GAUSSIAN);
		smoothedEntropy_50K_TR               =entropySM.smoothEntropy(UNDIRECTEDENTROPY, neighborhoodflow50k, TRIANGULAR);
		smoothedEntropy_50K_EPA              =entropySM.smoothEntropy(UNDIRECTEDENTROPY, neighborhoodflow50k, EPANECHNIKOV);
		smoothedEntropy_50K_UNW              =entropySM.smoothEntropy(UNDIRECTEDENTROPY, neighborhoodflow50k, UNWEIGHTED);

		
		ArrayList<Object> neighborhoodinflow100k=entropySM.determineNeighborhoodBasedOnFlows(shpF, INFLOW, 100000f);
		smoothedInflowEntropy_100K_GAUSSIAN   =entropySM.smoothEntropy(INFLOWENTROPY, neighborhoodinflow100k, GAUSSIAN);
		smoothedInflowEntropy_100K_TR         =entropySM.smoothEntropy(INFLOWENTROPY, neighborhoodinflow100k, TRIANGULAR);
		smoothedInflowEntropy_100K_EPA        =entropySM.smoothEntropy(INFLOWENTROPY, neighborhoodinflow100k, EPANECHNIKOV);
		smoothedInflowEntropy_100K_UNW        =entropySM.smoothEntropy(INFLOWENTROPY, neighborhoodinflow100k, UNWEIGHTED);
		
		ArrayList<Object> neighborhoodoutflow100k=entropySM.determineNeighborhoodBasedOnFlows(shpF, OUTFLOW, 100000f);
		smoothedOutflowEntropy_100K_GAUSSIAN  =entropySM.smoothEntropy(OUTFLOWENTROPY, neighborhoodoutflow100k, GAUSSIAN);
		smoothedOutflowEntropy_100K_TR        =entropySM.smoothEntropy(OUTFLOWENTROPY, neighborhoodoutflow100k, TRIANGULAR);
		smoothedOutflowEntropy_100K_EPA       =entropySM.smoothEntropy(OUTFLOWENTROPY, neighborhoodoutflow100k, EPANECHNIKOV);
		smoothedOutflowEntropy_100K_UNW       =entropySM.smoothEntropy(OUTFLOWENTROPY, neighborhoodoutflow100k, UNWEIGHTED);

		ArrayList<Object> neighborhoodflow100k=entropySM.determineNeighborhoodBasedOnFlows(shpF, TOTALFLOW, 100000f);
		smoothedEntropy_100K_GAUSSIAN         =entropySM.smoothEntropy(UNDIRECTEDENTROPY, neighborhoodflow100k, GAUSSIAN);
		smoothedEntropy_100K_TR               =entropySM.smoothEntropy(UNDIRECTEDENTROPY, neighborhoodflow100k, TRIANGULAR);
		smoothedEntropy_100K_EPA              =entropySM.smoothEntropy(UNDIRECTEDENTROPY, neighborhoodflow100k, EPANECHNIKOV);
		smoothedEntropy_100K_UNW              =entropySM.smoothEntropy(UNDIRECTEDENTROPY, neighborhoodflow100k, UNWEIGHTED);

		// Appends the arrays in varnames order, so measureResults.get(k) matches constant k.
		for(int mm=0; mm<varnames.length; mm++){
			float [] measureResult=setUnitMeasureResults(mm);			
			measureResults.add(measureResult);
		}
		
		return true;
	}
	
	/**
	 * Maps a measure constant to its array; an index outside 0 to 26 returns null.
	 */
	private float [] setUnitMeasureResults(int measure){
		switch(measure){
			case ENT: 
				return ent;
			case SM_INFLOW_ENTROPY_50K_GAUSSIAN:
				return smoothedInflowEntropy_50K_GAUSSIAN;
			case SM_OUTFLOW_ENTROPY_50K_GAUSSIAN:
				return smoothedOutflowEntropy_50K_GAUSSIAN;
			case SM_ENTROPY_50K_GAUSSIAN:
				return smoothedEntropy_50K_GAUSSIAN;			
			case SM_INFLOW_ENTROPY_50K_TR:
				return smoothedInflowEntropy_50K_TR;
			case SM_OUTFLOW_ENTROPY_50K_TR:
				return smoothedOutflowEntropy_50K_TR;
			case SM_ENTROPY_50K_TR:
				return smoothedEntropy_50K_TR;			
			case SM_INFLOW_ENTROPY_50K_EPA:
				return smoothedInflowEntropy_50K_EPA;
			case SM_OUTFLOW_ENTROPY_50K_EPA:
				return smoothedOutflowEntropy_50K_EPA;
			case SM_ENTROPY_50K_EPA:
				return smoothedEntropy_50K_EPA;			
			case SM_INFLOW_ENTROPY_100K_GAUSSIAN:
				return smoothedInflowEntropy_100K_GAUSSIAN;
			case SM_OUTFLOW_ENTROPY_100K_GAUSSIAN:
				return smoothedOutflowEntropy_100K_GAUSSIAN;
			case SM_ENTROPY_100K_GAUSSIAN:
				return smoothedEntropy_100K_GAUSSIAN;			
			case SM_INFLOW_ENTROPY_100K_TR:
				return smoothedInflowEntropy_100K_TR;
			case SM_OUTFLOW_ENTROPY_100K_TR:
				return smoothedOutflowEntropy_100K_TR;
			case SM_ENTROPY_100K_TR:
				return smoothedEntropy_100K_TR;
			case SM_INFLOW_ENTROPY_100K_EPA:
				return smoothedInflowEntropy_100K_EPA;
			case SM_OUTFLOW_ENTROPY_100K_EPA:
				return smoothedOutflowEntropy_100K_EPA;
			case SM_ENTROPY_100K_EPA:
				return smoothedEntropy_100K_EPA;			
			case SM_INFLOW_ENTROPY_50K_UNW:
				return smoothedInflowEntropy_50K_UNW;
			case SM_OUTFLOW_ENTROPY_50K_UNW:
				return smoothedOutflowEntropy_50K_UNW;
			case SM_ENTROPY_50K_UNW:
				return smoothedEntropy_50K_UNW;			
			case SM_INFLOW_ENTROPY_100K_UNW:
				return smoothedInflowEntropy_100K_UNW;
			case SM_OUTFLOW_ENTROPY_100K_UNW:
				return smoothedOutflowEntropy_100K_UNW;
			case SM_ENTROPY_100K_UNW:
				return smoothedEntropy_100K_UNW;			
			case INFLOWENT:
				return entIn;
			case OUTFLOWENT:
				return entOut;
		}
		return null;
	}

	/**
	 * Valid only after loadData has filled measureResults; the index follows the measure
	 * constants.
	 */
	private float [] getUnitMeasure(int measure){
		return measureResults.get(measure);
	}
	
	private ArrayList<Float>[] getRegionMeasure(int measure){
		return regionMeasureResults.get(measure);
	}
	
	/**
	 * Builds one instance per unit (regCount of them) with one attribute per entry in varnames;
	 * value v of instance i is unit measure v of unit i.
	 */
	private boolean setMVdata(int regCount){
		// Hides and empties the map frame and swaps the coordination manager's map bean for
		// RegionExplorer's current map, so the manager does not keep the old one.
		measureMapControl.setVisible(false);
		getMapFrame().setVisible(false);
		getMapFrame().getContentPane().removeAll();
		cm.removeBean(map);
		
		map=measureMapControl.getMap();
		cm.addBean(map);
		
		getSomFrame().setVisible(false);
		getPcpFrame().setVisible(false);

		InstanceData [] dataitems=new InstanceData[regCount];
		// The two extra doubles per instance come from an unseeded Random, so they change from run
		// to run.
		Random rand=new Random();	
		int j=0;
		for(int i=0; i<regCount; i++){
			DataElement elements[]=new DataElement[varnames.length];
			for(int v=0; v<elements.length; v++){
				// Reads unit i of measure v, so every measure array must have at least regCount
				// entries.
				elements[v] = new DataElement(Double.valueOf(getUnitMeasure(v)[i]));
			}
			dataitems[j] = new InstanceData(elements, rand.nextDouble(), rand.nextDouble(), j);
			j++;
		}
		// The attribute names come from varnames, which keeps selection indices aligned with the
		// measure constants.
		data = new DataSetByInstances(dataitems, varnames);
		instancesToEntries.setDataInstances(data);
		selVariables.setData(data);
	
		getMvConfigurePanel().setVisible(true);

		// A new scroll pane is built because the old content pane was emptied above.
		getMapFrame().setContentPane(new JScrollPane(measureMapControl.getMeasureMap()));
		getMapFrame().setVisible(true);	
		return true;
	}	
	
	/**
	 * Returns false and changes nothing when no variable is selected. Otherwise it records whether
	 * the choice is univariate, copies the chosen attribute names and passes the indices on.
	 */
	private boolean variableSelected() {
		int[] selvars=selVariables.getSelectedVariableIdx();
		if(selvars!=null && selvars.length>0){

			// One index, or two equal ones, counts as univariate: {3,3} is univariate, {3,4} is
			// not.
			if (selvars.length == 1 || selvars.length==2 && selvars[0] == selvars[1]) {
				univariate = true;
			} else {
				univariate = false;
			
			}
			this.selectedVarNames = new String[selvars.length];
			for (int i = 0; i < selvars.length; i++)
				this.selectedVarNames[i] = data.getAttNames()[selvars[i]];		
	
		getInstancesToEntries().setSelectedDimensions(selvars);		
		
		// Puts the weighting component beside the selector so the user can configure it next; that
		// step triggers variableWeightsConfigured.
		getMvConfigurePanel().add(getInstancesToEntries());
		getSOMConfigurePanel().remove(getSomumat());
		getSOMConfigurePanel().setVisible(false);
		getMvConfigurePanel().validate();
		return true;
		}else
			return false;
	}
	
	/**
	 * Sends the weighted cells either to classification (univariate) or to SOM training; each
	 * path's change listener later fills the PCP.
	 */
	private void variableWeightsConfigured() {
		if (univariate) {

			// The 0 and 9 are passed through to ClassificationUI unchanged.
			uvclassification.setData(getInstancesToEntries().getDataCells(), 0, 9);
			getSomFrame().setVisible(false);

		} 
		else {

			getSomumat().setInputData(getInstancesToEntries().getMtEntries());
			somvis.setAttNames(getInstancesToEntries().getAttNames());
			somvis.setDataCells(getInstancesToEntries().getDataCells());
			// Removing before adding keeps a single copy of the SOM component in the panel across
			// repeated runs.
			getSOMConfigurePanel().remove(getSomumat());
			getSOMConfigurePanel().add(getSomumat());
			getSOMConfigurePanel().setVisible(true);
			getSOMConfigurePanel().validate();

			// Training runs after its input and the view's cells are set; the SomUmat change
			// listener then shows the SOM frame.
			getSomumat().startTraining();
			

		}
	}	
	
	public void setMapFrame(JInternalFrame mapFrame) {
		this.mapFrame = mapFrame;
	}

	public JInternalFrame getMapFrame() {
		return mapFrame;
	}

	public void setMeasureConfigurePanel(JPanel measureConfigurePanel) {
		this.measureConfigurePanel = measureConfigurePanel;
	}

	public JPanel getMeasureConfigurePanel() {
		return measureConfigurePanel;
	}

	public void setControlFrame(JInternalFrame controlFrame) {
		this.controlFrame = controlFrame;
	}

	public JInternalFrame getControlFrame() {
		return controlFrame;
	}

	public void setSomFrame(JInternalFrame somFrame) {
		this.somFrame = somFrame;
	}

	public JInternalFrame getSomFrame() {
		return somFrame;
	}

	public void setPcpFrame(JInternalFrame pcpFrame) {
		this.pcpFrame = pcpFrame;
	}

	public JInternalFrame getPcpFrame() {
		return pcpFrame;
	}

	public void setInstancesToEntries(DataInstancesToDataEntries instancesToEntries) {
		this.instancesToEntries = instancesToEntries;
	}

	public DataInstancesToDataEntries getInstancesToEntries() {
		return instancesToEntries;
	}

	public void setMvConfigurePanel(JPanel mvConfigurePanel) {
		this.mvConfigurePanel = mvConfigurePanel;
	}

	public JPanel getMvConfigurePanel() {
		return mvConfigurePanel;
	}

	public void setSOMConfigurePanel(JPanel sOMConfigurePanel) {
		SOMConfigurePanel = sOMConfigurePanel;
	}

	public JPanel getSOMConfigurePanel() {
		return SOMConfigurePanel;
	}

	public void setSomumat(SomUmat somumat) {
		this.somumat = somumat;
	}

	public SomUmat getSomumat() {
		return somumat;
	}
	
	/**
	 * Gives each new key from the given columns of every row the next integer, in first-seen
	 * order. Any duplicate makes it return null, as does an empty result. Rows "A","B","A" in one
	 * column give A to 0 and B to 1, count the third as a duplicate and return null.
	 */
	private Hashtable<String, Integer>  makeStringHash(String[][]v, int r, int [] cols, String name, boolean print){
		int cnt=0;
		int duplicates=0;
		Hashtable<String, Integer> h=new Hashtable<String, Integer>();
		for(int i=0; i<r; i++){
			for( int k=0; k<cols.length; k++){
				// When the table is empty the key cannot be a duplicate, so this branch stores it
				// the same way as the final else.
				if(h.isEmpty())
					h.put(v[i][cols[k]], cnt++);
				else if(h.containsKey(v[i][cols[k]])){
					duplicates++;
					if(print)
						System.out.println("Duplicate IDs in: "+name+v[i][cols[k]]);
				}else
					h.put(v[i][cols[k]], cnt++);
			}
		}
		if(duplicates>0){
			if(print){
				String m=" Error: "+name+" contains "+duplicates+"duplicated IDs.";
				JOptionPane.showMessageDialog(this,m);
			}
			return null;
		}
		if(h.size()==0){
			if(print){
				String m=" Error: "+name+" contains "+"NO valid IDs.";
				JOptionPane.showMessageDialog(this,m);
			}
			return null;
		}
		return h;
	}

	/**
	 * Returns r[0], the number of reference IDs never seen in the given columns of s, and r[1],
	 * the number of lookups in s missing from h. With h of {A,B,C} and rows (A,B),(B,D), D gives
	 * r[1]=1 and C is left, so r[0]=1.
	 */
	private int[] checkMatch(Hashtable<String, Integer> h, String[][]s, int rCnt, int[] cols, String refName, String fName, boolean print){
		int[] r=new int[2];
		// Works on a copy so removing matched IDs leaves the caller's table intact.
		Hashtable<String, Integer> h_c=(Hashtable<String, Integer>) h.clone();
		for(int i=0; i<rCnt; i++){
			for(int j=0; j<cols.length; j++){
				String o_Id=s[i][cols[j]];
				Integer iId_o=h.get(o_Id);
				if(iId_o==null){
					System.out.println("Row ("+i+")"+o_Id+" in "+fName+" does not exist in the "+refName);
					r[1]=r[1]+1;
				
				}else{
					h_c.remove(o_Id);
				}
			}
		}
		r[0]=h_c.size();
		if(r[0]>0){
			Set<String> v=h_c.keySet();
			Iterator<String> it=v.iterator();
			int cnt=0;
			String ids=" ";
			while (it.hasNext()){
				String id=it.next();
				// Only the first four unmatched IDs go into the message; every one is printed.
				// Hashtable key order is not fixed, so which four appear can vary.
				if(++cnt<5)
					ids=ids+id+",";
				System.out.println("ID: "+id+" in "+refName+" does not exist in "+fName);
			}
			if(print){
				String w="Warning:"+r[0]+" IDs in "+refName+" do(es) not exist in "+fName+" , including: "+ids;
				JOptionPane.showMessageDialog(this,w);
			}
		}
		// This warning is shown whether or not print is set.
		if(r[1]>0){
			String w="Warning: One or more IDs in "+fName+" do(es) not exist in "+refName+" .";
			JOptionPane.showMessageDialog(this,w);
		}
		return r;
	}	
	/**
	 * The constructor runs the whole load dialog before the frame is sized and shown.
	 */
	public static void main(String[] args) {
		TestSmoothedEntropyMeasureMapping test=new TestSmoothedEntropyMeasureMapping();
		test.setSize(1180, 910);
		test.setVisible(true);
		test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

}
