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

/**
 * Frame that loads a shapefile with its attribute CSV and an origin-destination flow file,
 * computes net migration rates and entropies per unit, and shows them in a coordinated map, SOM
 * and PCP.
 */
public class TestNodeMeasuresMapping extends JFrame{

	private static final long serialVersionUID = 3239689928384316739L;
	private RegionExplorer measureMapControl = new RegionExplorer();
	private SomVis somvis = new SomVis();
	private SomUmat somumat = new SomUmat();
	private Map map;
	private CoordinationManagerGUI cm = new CoordinationManagerGUI();
    private JPanel measureConfigurePanel = new JPanel(new GridLayout());
    private JPanel mvConfigurePanel = new JPanel(new GridLayout(1,2));
    private JPanel SOMConfigurePanel = new JPanel(new GridLayout(1,1));
    
	private HDClusterViewer_New pcp = new HDClusterViewer_New();
	private ClassificationUI uvclassification = new ClassificationUI();
	
    private DataPreprocessing selVariables = new DataPreprocessing(); 
    
	private JInternalFrame controlFrame, somFrame, mapFrame, pcpFrame;
	private JPanel controlPanel;
    private JDesktopPane desktop; 

    private DataInstancesToDataEntries instancesToEntries = new DataInstancesToDataEntries();
    private boolean univariate = false;
    private String[] selectedVarNames=null;
    
    private DataSetByInstances data;
    
    public static int AREA = 0;
    public static int POP  = 1;
    
    //node measures:
    float[] inDegree, outDegree, degree, inFlow, outFlow, netFlow, inMig, outMig, netMig; 
    float[] entIn, entOut, ent, weighCC, wanndeg,chiSquare, chiSquareInFlow, chiSquareOutFlow,withinUnitFlow,
    inGiniUnit,outGiniUnit;
    
    float[] cvInflow, cvOutflow,cv,cvInflowInclude0Flows,cvOutflowInclude0Flows,cvInclude0Flows;
    
    /*smoothed migration Rates */
    float[] inMigSmoothed250K, inMigSmoothed500K,inMigSmoothed1M, outMigSmoothed250K,outMigSmoothed500K,
    outMigSmoothed1M,netMigSmoothed250K,netMigSmoothed500K,netMigSmoothed1M;
    
    /*Smoothed migration Rates comparison w/ truncated/density potential approach */
    float[] netMigSmoothed250KTR, netMigSmoothed500KTR,netMigSmoothed1MTR,
    	netMigSmoothed250KEPA,netMigSmoothed500KEPA,netMigSmoothed1MEPA;
    
    float[] inMigSmoothed250KTR, inMigSmoothed500KTR, inMigSmoothed1MTR,
    inMigSmoothed250KEPA, inMigSmoothed500KEPA, inMigSmoothed1MEPA;
    
    float[] outMigSmoothed250KTR, outMigSmoothed500KTR, outMigSmoothed1MTR,
    	outMigSmoothed250KEPA, outMigSmoothed500KEPA, outMigSmoothed1MEPA; 
    
  /*Smoothed weigthed Kernel Density Estimates*/
    
    float[] netMigSmoothed250KIDW;
    float[] netMigSmoothed500KGAUSSIAN, netMigSmoothed1MGAUSSIAN; /*Kernel*/

    
    /*coefficient of variation w/ 1M neighbor (GAUSSIAN)*/   
    float[] cv1MGAUSSIAN, cvInflow1MGAUSSIAN, cvOutflow1MGAUSSIAN;
    
    /*coefficient of variation w/ 1M neighbor (GAUSSIAN) EXCLUDING 0 FLOWS*/
    float[] cv1MGAUS_0FLOWS, cvInflow1MGAUS_0FLOWS, cvOutflow1MGAUS_0FLOWS;
    
    float [] smoothedInflowEntropy_100K_GAUSSIAN, smoothedOutflowEntropy_100K_GAUSSIAN,
    smoothedEntropy_100K_GAUSSIAN; /*smoothed Entropies w/ 100K threshold (Gaussian)*/
    
	private Shape[] shps=null;
	private float[][] flowTable=null;
	private float[][] flowIPFP=null;
	private float[] population=null;
	private float[] area = null;
	private String cvsdatafolder = findDataFolder.find();
	
	 /*migration data inside the cvs data folder*/
	private String folderName = cvsdatafolder + "migrationdata/";
	
	private JFileChooser fileChooser = new JFileChooser();
    
    private JDialog fileDialog = new JDialog(this,"Node Measures",true); 
    private JPanel filePanel = new JPanel();
    private JPanel fileControlPanel = new JPanel();
    private JLabel shapeLabel = new JLabel("Shape file:");
    private JLabel flowLabel = new JLabel("Flows file:");
   
    private JTextField shapeText = new JTextField();
    private JTextField flowText = new JTextField();
 
    private JButton shapeButton = new JButton("Open");
    private JButton flowButton = new JButton("Open");
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
  
	private String shapefilename = "";
	private String flowfilename = "";
	private String regfilename = null;
	
	private File fileFlow=null;
	private File fileShp=null;
	private File fileShpCSV=null;
	
	private ShapeFile shpF;
	private ReadCSVFile shpCSV;
	//set the map to display a certain network measures
	String[] varnames = {"NetMig","NetMigSm 1M GAUSSIAN","entropy","entropy 1M GAUS","inflow entropy", "inflow entropy 1M GAUS",
			"outflow entropy","outflow entropy 1M GAUS"};
	    
	private static final int NETMIG = 0;
	private static final int NETMIGSMOOTHED1MGAUSSIAN =1;		
	private static final int ENT =2;
	private static final int ENT1MGAUS =3;
	
	private static final int ENTINFLOW =4;
	private static final int ENTINFLOW1MGAUS =5;
	
	private static final int ENTOUTFLOW =6;
	private static final int ENTOUTFLOW1MGAUS =7;
  
  //Hashtable with shapefile IDs to verify the flow file only contains the shapefile IDs. 
  public static Hashtable<String, Integer> shapeIDHash = new Hashtable<String, Integer>();
  private int idCol = 0;
	

	public TestNodeMeasuresMapping(){
		
		if(cvsdatafolder!=null){
			fileChooser.setCurrentDirectory( new File(cvsdatafolder) );
		}
		
		// The file dialog is modal, so this call blocks until loadFile hides it after a successful
		// load. Only then do shps, area and population hold data for the map control and for
		// setMVdata.
		this.loadDataDialog();

		measureMapControl.setData(shps,area,population);
	
		this.initGUI();
		this.setConnections();

		this.getMeasureConfigurePanel().setVisible(true);
		this.getMapFrame().setVisible(true);
		this.getControlFrame().pack();
		this.getControlFrame().validate();
		this.getControlFrame().setVisible(true);
		
		this.setMVdata();
	}
	


	
	private void initGUI(){
	    setTitle("Node Measure Mapping");

		//constructing the desktop
		desktop = new JDesktopPane();
		desktop.setBackground(new Color( 204, 204, 204));
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JScrollPane(desktop));
		setContentPane(p);
		
		//set the main components: MeasureMap control panel, Multivariate control panel
		controlPanel = new JPanel(new FlowLayout());
		
		this.setMeasureConfigurePanel(measureMapControl.getControlPane());
		this.getMeasureConfigurePanel().setPreferredSize(new Dimension(300,280));
		Border b = BorderFactory.createTitledBorder("Measure Map Configuration");
		this.getMeasureConfigurePanel().setBorder(b);
		controlPanel.add(this.getMeasureConfigurePanel());
		
		this.getMvConfigurePanel().add(selVariables);
		this.getMvConfigurePanel().setPreferredSize(new Dimension(300,240));
		b = BorderFactory.createTitledBorder("Node Measures");
		this.getMvConfigurePanel().setBorder(b);
		controlPanel.add(this.getMvConfigurePanel());
		
		
		
		//Constructing individual frames
		
		//Control panel
		this.setControlFrame(new JInternalFrame("Control", true, false, true, true));
		this.getControlFrame().setPreferredSize(new Dimension(300,600));
		this.getControlFrame().setContentPane(controlPanel);
		this.getControlFrame().setBounds(5, 5, 305, 585);
		this.getControlFrame().setVisible(false);
		desktop.add(this.getControlFrame());
		
		//SOM visualization frame
		somvis.setPreferredSize(new Dimension(280,280));
		// The flags make every internal frame resizable, maximizable and iconifiable but not
		// closable, so only code hides or shows them.
		somFrame = new JInternalFrame("SOM", true, false, true, true);
		JScrollPane scrollPane = new JScrollPane(somvis);
		somFrame.setContentPane(scrollPane);
		somFrame.setBounds(15, 550, 360, 320);
		somFrame.setVisible(false);
		desktop.add(somFrame);
		
		//Map frame
		this.setMapFrame(new JInternalFrame("MeasureMap", true, false, true, true));
		scrollPane = new JScrollPane(measureMapControl.getMeasureMap());
		this.getMapFrame().setContentPane(scrollPane);
		this.getMapFrame().setBounds(305, 5, 865, 565);
		this.getMapFrame().setVisible(false);
		desktop.add(this.getMapFrame());
		
		//PCP frame
		this.setPcpFrame(new JInternalFrame("PCP", true, false, true, true));
		scrollPane = new JScrollPane(pcp);
		scrollPane.setPreferredSize(new Dimension(860,300));
		this.getPcpFrame().setContentPane(scrollPane);
		this.getPcpFrame().setBounds(305, 565, 865, 305); 	
		this.getPcpFrame().setVisible(false);
		desktop.add(this.getPcpFrame());
	}

	
	private void setConnections(){
		
		//Connections regarding variable selection
		
		selVariables.addSubspaceChooserListener(new SubspaceChooserListener(){
			public void subspaceConstructed(SubspaceChooserEvent e) 
			{

			}

			public void subspaceSelected(SubspaceChooserEvent e) 
			{
				variableSelected();
			}
		});
	
		this.getInstancesToEntries().addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) 
			{
				variableWeightsConfigured();
			}
		});
		
		// Fires after a univariate classification. selectedVarNames was set by variableSelected
		// before this point.
		uvclassification.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) 
			{
				pcp.setAttributeNames(selectedVarNames);
				pcp.setCells(uvclassification.getClassCells());
				getPcpFrame().setVisible(true);
			}
		});
		
		this.getSomumat().addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) 
			{
				getSomFrame().setVisible(true);
				somvis.setSomUmat(getSomumat().getThis());

			}
		});
		
		somvis.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) 
			{

				pcp.setAttributeNames(somvis.getAttNames());
				pcp.setCells(somvis.getDenseSOMCellsAsBasicCells());
				getPcpFrame().setVisible(true);

			}
		});
		

		//deal with windows close
		this.addWindowListener(new WindowAdapter() {
		    // Closing the main window ends the whole process.
		    public void windowClosing(WindowEvent e) {
		       System.out.println("Program terminated. ");
		       System.exit(0);
		    }
		});

		//Coordinate the Map with Scatterplot, PCP and SOM Maps
		cm.addBean(somvis);
		cm.addBean(pcp);
		map = measureMapControl.getMap();
    	cm.addBean(map);
	}
	
	private void loadDataAutomatically(){

		shapefilename = folderName+"\\continental_cnty_simplified.shp";
		flowfilename = folderName+ "\\continental_cnty_Migrationflows.csv";
		regfilename = folderName+ "\\alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";
		
		this.loadFile();
		
	}
	
	   private void loadDataDialog(){
		   
		    filePanel.setLayout(new GridBagLayout());
		    GridBagConstraints c = new GridBagConstraints();
			c.weightx = 0.1;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(10,0,0,0);
			c.fill=GridBagConstraints.NONE;
		    filePanel.add(shapeLabel, c);

			c.gridx = 1;
			c.gridy = 0;
			c.weightx = 0.8;
			c.fill=GridBagConstraints.HORIZONTAL;
			filePanel.add(shapeText, c);

			c.gridx = 2;
			c.gridy = 0;
			c.weightx = 0.1;
			c.fill=GridBagConstraints.NONE;
			shapeButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					loadShapefile();
				}
			});
		    filePanel.add(shapeButton, c);
		    
			c.weightx = 0.1;
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(10,0,0,0);
			c.fill=GridBagConstraints.NONE;
		    filePanel.add(flowLabel, c);

			c.gridx = 1;
			c.gridy = 1;
			c.weightx = 0.8;
			c.fill=GridBagConstraints.HORIZONTAL;
			filePanel.add(flowText, c);
			
			flowButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					loadFlowfile();
				}
			});
			c.gridx = 2;
			c.gridy = 1;
			c.weightx = 0.1;
			c.fill=GridBagConstraints.NONE;
		    filePanel.add(flowButton, c);
		    
		    fileControlPanel.setLayout(new GridBagLayout());
			c.gridx = 0;
			c.gridy = 0;
			c.ipadx = 55;
			c.weightx = 0.9;
			c.anchor = GridBagConstraints.LINE_END;
			c.insets = new Insets(10,0,10,0);
			c.fill=GridBagConstraints.NONE;
		    okButton.setText("Load Selected Files");
		    okButton.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent e){
		    		loadFile();
		    	}
		    });
		    fileControlPanel.add(okButton, c);
		    c.gridx=1;
		    c.gridy=0;
		    c.ipadx = 30;
		    c.weightx = 0.1;
			c.anchor = GridBagConstraints.CENTER;
			c.fill=GridBagConstraints.NONE;
		    cancelButton.setText("Exit");
		    cancelButton.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent e){
		    		System.out.println("Program terminated. ");
		    		System.exit(0);
		    	}
		    }); 
		    fileControlPanel.add(cancelButton, c);

		    fileDialog.setLayout(new BorderLayout());
		    fileDialog.add(filePanel, BorderLayout.CENTER);
		    fileDialog.add(fileControlPanel, BorderLayout.SOUTH);
		    fileDialog.setBounds(300, 300, 800, 300);
		    fileDialog.addWindowListener(new WindowAdapter() {
		    	public void windowClosing(WindowEvent e) {
		    		System.out.println("Program terminated. ");
		    		System.exit(0);
		    	}
		    });
		    fileDialog.setVisible(true);
	   }
    
    protected void loadShapefile(){
    	
    	MyFileFilter filter = new MyFileFilter(new String[]{"shp"});
    	fileChooser.setFileFilter(filter);
    	fileChooser.setDialogTitle("Open Shape File (.shp)");
    	int	fopen = fileChooser.showOpenDialog( this );
    	if ( fopen == JFileChooser.APPROVE_OPTION )  
    	{     
    		
    		fileShp = fileChooser.getSelectedFile();
    		String fileShpCSVName = fileShp.getAbsolutePath().substring(0,
    				fileShp.getAbsolutePath().length()-3)+"csv";
    		fileShpCSV= new File(fileShpCSVName);
    		 // Without the companion CSV the choice is dropped: the text field is cleared and
    		 // shapefilename keeps its earlier value.
    		 if(!fileShpCSV.isFile()){
    			 JOptionPane.showMessageDialog(null, "Shape file does not have a csv file! \nMake sure the shape file and its csv file exist and are in the same directory.");
    			 shapeText.setText("");
    			 return;
    		 };
    		     		
    		shapefilename = fileChooser.getSelectedFile().getAbsolutePath();
    		shapeText.setText(shapefilename);
    		
    	}  
    }
    
    protected void loadFlowfile(){
    	
    	MyFileFilter filter = new MyFileFilter(new String[]{"flw","csv"});
    	fileChooser.setFileFilter(filter);
    	fileChooser.setDialogTitle("Open Flow File (.flw or .csv)");
    	int	fopen = fileChooser.showOpenDialog( this );
    	if ( fopen == JFileChooser.APPROVE_OPTION )  
    	{     
    		fileFlow=fileChooser.getSelectedFile();
    		flowfilename = fileChooser.getSelectedFile().getAbsolutePath();
    		flowText.setText(flowfilename);
    		
    	}  
    	
    }
    

    /**
     * Both the shapefile and its CSV, as well as the flow file, must exist before loadData runs.
     */
    private void loadFile(){

    	fileShp = new File(shapefilename);
		 if(!fileShp.isFile()){
 			 JOptionPane.showMessageDialog(null, shapefilename);
			 return;
		 }
		 
		 String fileShpCSVName = shapefilename.substring(0,shapefilename.length()-3)+"csv";
		 fileShpCSV= new File(fileShpCSVName);
		 if(!fileShpCSV.isFile()){
			 JOptionPane.showMessageDialog(null, "Shape file does not have a csv file!");
			 return;
		 };

		 fileFlow=new File(flowfilename);
		 if(!fileFlow.isFile()){
			 JOptionPane.showMessageDialog(null, "Please choose a flows file!");
			 return;
		 }
		
    	System.out.println("loading data ....");
    	
		boolean success = false;

    	success = loadData(fileFlow,fileShp);
    	
    	if(!success) return;
    	
    	// Hiding the modal dialog releases the constructor. On any failure above, the dialog stays
    	// open for another attempt.
    	fileDialog.setVisible(false);
	}
	

    /**
     * Returns false when the shape type, the IDs or the flow columns are unusable. Returns true
     * after the flow table is filled and the measures are computed. An exception while reading the
     * shapefile is printed and returns false.
     */
    private boolean loadData(File fileFlow, File fileShp){
    	
	  	//read in the shape files and their measurements.
    	int shpCount = 0; 
        SystemOutput.println("SHAPES: "+fileShp.getName());
	  	try{
	  		shpF = new ShapeFile(fileShp.getAbsolutePath());
      		int type = shpF.getFileHeader().getShapeType();
      		// In the shapefile format, type 5 is polygon and type 1 is point. Both paths yield an
      		// array of Shapes whose length sets shpCount.
      		if(type==5){
      			shps = ShapeSimplifier.simplify(fileShp.getAbsolutePath());
      			shpCount = shps.length;
      		}else if(type==1){
      			shps = MapUtil.createPolygonsFromPoints(fileShp.getAbsolutePath());
      			shpCount = shps.length;
      		}else{
      			// Any other type stops loading and leaves the file dialog open for another choice.
      			JOptionPane.showMessageDialog(null, "Shape file is not polygon or Point type!");
      			SystemOutput.error("shape file is not polygon or Point type. " );
      			return false;
      		}
	
      		SystemOutput.println("   "+shps.length +" shapes (spatial objects).");
			
	  	}catch(Exception ee){ee.printStackTrace(); return false;}
	  	
	  	//read in shape attributes (needs to have these read in together with the shape localities.
	  	
	  	String fileShpCSVName = fileShp.getAbsolutePath().substring(0,
				fileShp.getAbsolutePath().length()-3)+"csv";
			 		 
	  	// The attribute CSV sits beside the shapefile under the same base name: the three-letter
	  	// extension is cut and "csv" appended, e.g. "cnty.shp" becomes "cnty.csv".
	  	fileShpCSV= new File(fileShpCSVName);
	   	
	  	SystemOutput.println("Shape attributes(Population): "+fileShpCSV.getName());
	  	ReadCSVFile shpCSV = new ReadCSVFile(fileShpCSV,true);
	   	
	  	int rCnt=shpCSV.rowCount;
	  	
	  	population = new float[rCnt];
	  	area = new float[rCnt];
      	// Column idCol holds the ID, column 1 the population and column 2 the area.
      	for(int i=0;i<rCnt;i++){
      		population[i]=Float.parseFloat(shpCSV.values[i][1]);
      		area[i]=Float.parseFloat(shpCSV.values[i][2]);
      	}	 	
      	
      	//check whether there are duplicate ids in the shape file COM_FIPS
      	String[][] v=shpCSV.values;
      	
      	shapeIDHash = new Hashtable<String,Integer>(shpCount, 0.75f);
      	
      	int[] columns={idCol};
      	// Null means duplicate IDs or no IDs, and loading stops with the dialog still open. With
      	// one ID column, each ID's value is its CSV row index.
      	shapeIDHash = makeStringHash(v, shpCSV.rowCount, columns,"SHAPE FILE",true);
      	if(shapeIDHash==null){
	        return false;
	    }
      	
      	//read in flows;
      	SystemOutput.println("FLOWS: "+fileFlow.getName());
      	ReadCSVFile flowCSV = new ReadCSVFile(fileFlow,true);
      	flowCSV.readNumeric();
      	
      	int cCnt=flowCSV.colCount;
      	// Columns 0, 1 and 2 must hold origin ID, destination ID and volume.
      	if(cCnt<3){
      		
      		SystemOutput.error("The flow file does not contain the minimum (3) fields: the origin Id, the destination Id and the flow volulme. The program is terminated. " );
      		return false;
      		
      	}

		// Flow rows and columns are indexed by the values in shapeIDHash, which are CSV row
		// numbers. The CSV rows must therefore be in the same order as the shapes: an ID on CSV
		// row 7 maps to flowTable[7][...] and to shape 7.
		flowTable=new float[shpCount][shpCount];
        /*set 0s in the flow table*/
      	for(int i=0;i<shpCount;i++){
       		 Arrays.fill(flowTable[i], 0);
       	}

    	rCnt=flowCSV.rowCount;
    	
    	int flowCount =0;
    	int commonIds = 0;
    	String[][] flowValues = flowCSV.values; 
      	int o_cid = 0; //origin id column
      	int d_cid = 1; //destination id column
      	int iId_o, iId_d;
      	
       	String temp = fileFlow.getName(); 
       	// getName holds no directory, so lastIndexOf returns -1 and the substring starts at 0. The
       	// last four characters are dropped, e.g. "flows2000.csv" becomes "flows2000".
       	String ff = temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4); 

      	//check the integrity of the flow IDs and the shape file IDs
      	int[] flowColumns = new int[2];  
      	// flowColumns[0] keeps its default 0, which is o_cid, so both the origin and the
      	// destination columns are checked.
      	flowColumns[1] = d_cid;
      	int[] columnsFlows = flowColumns;

      	Hashtable<String,Integer> commonIDs=new Hashtable<String,Integer>();
      	// The returned counts are not used. Mismatches only produce console lines and warning
      	// dialogs, and the loop below decides which rows enter the table.
      	checkMatch(shapeIDHash, flowValues, flowCSV.rowCount, columnsFlows, "SHAPE File", ff+" (Flow File)", true);          	
   		
      	//get the flow table for all the intersection flow IDs.
      	for(int i=0; i<rCnt; i++){
      		String o_Id = flowValues[i][o_cid];
      		String d_Id = flowValues[i][d_cid];
      		/*if either the origin or destination IDs do not exist for intersection ids 
      		 * skip this flow. */
      		Integer iId_o_B = shapeIDHash.get(o_Id);
      		Integer iId_d_B = shapeIDHash.get(d_Id);
      		// Rows whose origin or destination is not a shape ID are left out of the table and not
      		// counted in flowCount.
      		if(iId_o_B==null || iId_d_B==null){
      			continue;
      		}else{
      			commonIDs.put(o_Id,commonIds++);
      			commonIDs.put(d_Id,commonIds++);
      			iId_o = iId_o_B;
      			iId_d = iId_d_B;
	      		// Origin is the row index and destination the column index. A repeated
	      		// origin-destination pair keeps only the last volume read.
	      		flowTable[iId_o][iId_d]=Float.parseFloat(flowValues[i][2]);
      		}
      		
      		flowCount++;
      	}
      	
      	System.out.println(flowCount+"  flows were read from the flow file. ");
	
      	this.calculateNetMigrationRates();
		
	   	return true;
    }
    

    
    private void calculateNetMigrationRates(){
    	
    	NodeMeasureSI_MigrationRate_Smoothed netMigSmoothed = new NodeMeasureSI_MigrationRate_Smoothed(flowTable,population);
    	NodeMeasureSI_Entropy_Smoothed entropySM = new NodeMeasureSI_Entropy_Smoothed(flowTable);
    	
    	netMig=netMigSmoothed.getMigrationRate(NodeMeasureSI_MigrationRate_Smoothed.NETMIGRATIONRATE);
    	
    	// Neighbourhoods use a population threshold of 1,000,000.
    	ArrayList<Object> neighborhood1000000 = MapUtil.determineNeighborhoodBasedOnPopulation(shpF, population, 1000000);
    	netMigSmoothed1MGAUSSIAN  = netMigSmoothed.smoothMigrationRate(NodeMeasureSI_MigrationRate_Smoothed.NETMIGRATIONRATE, neighborhood1000000, NodeMeasureSI_MigrationRate_Smoothed.GAUSSIAN); // Gaussian potential
    	
    	//Entropy
    	ent = entropySM.calculateEntropy(NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY);
    	ArrayList<Object> neighborhoodtotalflow100k = entropySM.determineNeighborhoodBasedOnFlows(shpF, NodeMeasureSI.TOTALFLOW, 100000);
    	smoothedEntropy_100K_GAUSSIAN = entropySM.smoothEntropy(NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY, neighborhoodtotalflow100k, NodeMeasureSI_Entropy_Smoothed.GAUSSIAN);
    	
    	entIn = entropySM.calculateEntropy(NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY);
    	ArrayList<Object> neighborhoodinflow100k = entropySM.determineNeighborhoodBasedOnFlows(shpF, NodeMeasureSI.INFLOW, 100000);
    	smoothedInflowEntropy_100K_GAUSSIAN = entropySM.smoothEntropy(NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY, neighborhoodinflow100k, NodeMeasureSI_Entropy_Smoothed.GAUSSIAN);
    	
    	entOut = entropySM.calculateEntropy(NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY);
    	ArrayList<Object> neighborhoodoutflow100k = entropySM.determineNeighborhoodBasedOnFlows(shpF, NodeMeasureSI.OUTFLOW, 100000);
    	smoothedOutflowEntropy_100K_GAUSSIAN = entropySM.smoothEntropy(NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY, neighborhoodoutflow100k, NodeMeasureSI_Entropy_Smoothed.GAUSSIAN);
    
       this.saveUnitResults();
    	
    }
    
    private void saveUnitResults(){
        
        /*save migration rates and entropy values (raw and smoothed) into csv*/
        
        String[] colnames = new String[9];
        String[] rownames = new String[netMig.length];
        
        colnames[0] = "FIPS";
        colnames[1] = "netMigRate";
        colnames[2] = "netMigRate1MGaus";
        colnames[3] = "Entropy";
        colnames[4] = "Entropy100kGausPotential";
        colnames[5] = "InflowEntropy";
        colnames[6] = "EntropyInflow100kGausPotential";
        colnames[7] = "OutflowEntropy";
        colnames[8] = "EntropyOutflow100kGausPotential";
       
        for(int i=0; i<rownames.length; i++){
      	   // Row names are unit indexes "0", "1", ... in CSV row order, not the ID values.
      	   rownames[i]=i+"";
        }
        
      	// Every measure array read below must have at least netMig.length entries.
      	float[][] networkmeasures = new float[rownames.length][colnames.length-1];
      	for (int j=0;j<rownames.length;j++){
      		networkmeasures[j][0]=netMig[j];
      		networkmeasures[j][1]=netMigSmoothed1MGAUSSIAN[j];
            networkmeasures[j][2]=ent[j];
            networkmeasures[j][3]=smoothedEntropy_100K_GAUSSIAN[j];
            
            networkmeasures[j][4]=entIn[j];
            networkmeasures[j][5]=smoothedInflowEntropy_100K_GAUSSIAN[j];
            
            networkmeasures[j][6]=entOut[j];
            networkmeasures[j][7]=smoothedOutflowEntropy_100K_GAUSSIAN[j];
      	}
      	ReadCSVFile.writeToCSV(colnames, rownames, networkmeasures, "C:/temp/measureresults2000.csv"); 
     	
    }
    
    /**
     * Returns the measure at this position of varnames, so the constants must stay equal to those
     * positions. An index without a case yields null, which setMVdata dereferences.
     */
    private float[] getUnitMeasure(int measure){
    	switch(measure){
    		case NETMIG: {
    			return netMig;
    		}
    		case NETMIGSMOOTHED1MGAUSSIAN: {
    			return netMigSmoothed1MGAUSSIAN;
    		}
     		case ENT: {
    			return ent;
    		}
    		case ENTINFLOW: {
    			return entIn;
    		}
    		case ENTOUTFLOW: {
    			return entOut;
    		}
    		case ENTOUTFLOW1MGAUS: {
    			return smoothedOutflowEntropy_100K_GAUSSIAN;
    		}

    		case ENT1MGAUS: {
    			return smoothedEntropy_100K_GAUSSIAN;
    		}
    		case ENTINFLOW1MGAUS: {
    			return smoothedInflowEntropy_100K_GAUSSIAN;
    		}
    	}
    	return null;
    	
    }
    
    private boolean setMVdata(){
    	measureMapControl.setVisible(false);
    	this.getMapFrame().setVisible(false);
    	this.getMapFrame().getContentPane().removeAll();

    	// The previous map is removed from the coordination manager before the current one is
    	// added, so the same bean is not registered twice.
    	cm.removeBean(map);
		this.map=measureMapControl.getMap();
    	cm.addBean(map);
    	somFrame.setVisible(false);
    	this.getPcpFrame().setVisible(false);
		
		// One instance per spatial unit. flowTable is square with one row per shape, so its length
		// is the unit count.
		InstanceData[] dataitems = new InstanceData[this.flowTable.length];
    	
    	Random rand = new Random();
		int v;
		
		int j = 0;
		for (int i=0; i <this.flowTable.length; i++)
		{
			DataElement[] elements = new DataElement[varnames.length];
			for(v = 0; v < elements.length; v ++){
				// Element v of each instance is the measure named varnames[v].
				elements[v] = new DataElement(Double.valueOf(getUnitMeasure(v)[i]));				
			}
			// Two fresh random doubles are drawn for every instance, so they differ between runs.
			// j always equals i here.
			dataitems[j] = new InstanceData(elements, rand.nextDouble(), rand.nextDouble(), j);
			j++;
		}

		
		data = new DataSetByInstances(dataitems, varnames);
		this.instancesToEntries.setDataInstances(data);
		selVariables.setData(data);
		this.getMvConfigurePanel().setVisible(true);
		
		this.getMapFrame().setContentPane(new JScrollPane(measureMapControl.getMeasureMap()));
		this.getMapFrame().setVisible(true);
        	
    	return true;
    }
    
 
	  
	private boolean variableSelected(){
		
		int[] selvars=this.selVariables.getSelectedVariableIdx();
		// A null or empty selection leaves the current state unchanged.
		if((selvars==null)||(selvars!=null&&selvars.length<=0)) return false;
		// Two identical indices pick a single variable, so that case is univariate too.
		if(selvars.length==1||(selvars.length==2 && selvars[0]==selvars[1])){
			this.univariate = true;
		}else{
			this.univariate = false;
		}
		 this.selectedVarNames = new String[selvars.length];
		
		 for(int i=0; i<selvars.length; i++){
	        	this.selectedVarNames[i]=data.getAttNames()[selvars[i]];
		 }
				
		this.getInstancesToEntries().setSelectedDimensions(selvars);
		// Adding a component that already has a parent moves it, so repeated selections do not
		// stack copies of this panel.
		this.getMvConfigurePanel().add(this.getInstancesToEntries());
		/*remove SOM configure panel if exists*/
		this.getSOMConfigurePanel().remove(this.getSomumat());
		this.getSOMConfigurePanel().setVisible(false);
		this.getMvConfigurePanel().validate();
		
		return true;
		
	}
	
	
	private void variableWeightsConfigured(){
		if(univariate){
			// Univariate cells go to the classification. Its change event then fills the PCP using
			// selectedVarNames.
			uvclassification.setData(getInstancesToEntries().getDataCells(), 0, 9);
			getSomFrame().setVisible(false);
		}else{

			// Input data, attribute names and cells are set before startTraining. The SOM's change
			// event then updates somvis, whose own event fills the PCP.
			getSomumat().setInputData(getInstancesToEntries().getMtEntries());
			somvis.setAttNames(getInstancesToEntries().getAttNames());
			somvis.setDataCells(getInstancesToEntries().getDataCells());
			// Removing before adding keeps a single copy of the SOM panel across repeated
			// configurations.
			getSOMConfigurePanel().remove(this.getSomumat());
			getSOMConfigurePanel().add(this.getSomumat());
			this.getSOMConfigurePanel().setVisible(true);
			this.getSOMConfigurePanel().validate();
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
	 *Creates a table of unique integer identities for those IDs in the given columns of the source table.  
	 * The id table is accessed through a Hashtable of (String, Integer) objects. 
	 * @param v - the source table of Strings in which the columns are specified by the input array;
	 * @param r - the number of rows of the source table to read;
	 * @param cols -  an array of column indices from which identities are to be taken;
	 * @param name -  A string that identifies the source of the id table;
	 * @param print - a boolean indicating whether or not duplicates and errors should be reported.
	 * @return hashtable of identities organized as keys (type strings) and values (type integers),
	 * or null if duplicate IDs or no IDs were found.
	 */
	private Hashtable<String, Integer> makeStringHash(String[][] v, int r, int[] cols, String name, boolean print){
		int cnt = 0;
		int duplicates = 0;
	    Hashtable<String, Integer> h=new Hashtable<String,Integer>();
		for(int i=0;i<r;i++)
			for(int k=0;k<cols.length;k++){
				if(h.isEmpty()) h.put(v[i][cols[k]],cnt++);
				else if(!h.containsKey(v[i][cols[k]])) h.put(v[i][cols[k]],cnt++);
				else{
					duplicates++;
					if(print){
							System.out.println("Duplicate IDs in: "+name+v[i][cols[k]]);
					}
				}
			}
		
    	if(duplicates>0){
    		if(print){
    			String m= " Error: "+name+" contains " +duplicates+ "duplicated IDs.";
				JOptionPane.showMessageDialog(this, m);
    		}
       		return null;
    	}

	    if(h.size()==0){
    		if(print){
    			String m= " Error: "+name+" contains " +"NO valid IDs.";
				JOptionPane.showMessageDialog(this, m);
    		}
       		return null;
  	    }
		return h;
		
	}
	
	/**
	 * Checks that each ID in an input column of an input source array (s) has a match in the id table (h).
	 * Counts the number of id table members for which no matches were found in the source table -- indicating "missing" data.
	 * Returns the number of id table member IDs for which no match was found and the number of String[] elements for
	 * which no match with the id table was found as an integer array of length 2 with indices 0 = # missing and 1 = # not found.
	 * @param h - id table expressed as a Hashtable of ID (String, Integer) objects; 
	 * @param s - The array of Strings in which IDs are to be matched;
	 * @param rCnt - The number of rows of s to check;
	 * @param cols - The columns in the array in which IDs reside;
	 * @param refName - a string identifying the source from which the id table was obtained;
	 * @param fName - a string identifying the source for which the count of ID absences is to be made,
	 * @param print - a boolean indicating whether or not the warning about missing id table members should be shown;
	 * @return an int [] whose first element is the number of id table members not found in the source table and whose second element
	 * is the number of source IDs not found in the id table.
	 */
	
	private int[] checkMatch(Hashtable<String, Integer> h, String[][] s, int rCnt, int[] cols, 
			String refName, String fName, boolean print){
		int[] r = new int[2]; //r[0]=missing count, .[1]= not found count.
		// A copy is trimmed so the caller's table stays whole. What remains afterwards are IDs
		// never referenced in s.
		Hashtable<String, Integer> h_c=(Hashtable)h.clone();
		for(int i=0;i<rCnt;i++)
			for(int j=0;j<cols.length;j++){
				String o_Id = s[i][cols[j]];
				Integer iId_o=h.get(o_Id);
				if(iId_o==null){
		    		System.out.println("Row ("+i+")"+o_Id+" in "+fName+" does not exist in the "+refName);
		    		// Counted per occurrence, so an unknown ID appearing on three rows adds 3.
		    		r[1]++;
		    	}else{
		    		h_c.remove(o_Id);
		    	}
			}
		
		r[0]=h_c.size();
		if(r[0]>0){
			Set<String> v=h_c.keySet();
			Iterator<String>it = v.iterator();
			String ids=" ";
			int cnt=0;
			while(it.hasNext()){
				String id=it.next();
				cnt++;
				// cnt is raised before the test, so at most four leftover IDs go into the dialog
				// text, while all of them are printed.
				if(cnt<5){ 
					ids+=(id+",");
				}
	    		System.out.println("ID: "+id+" in "+refName+" does not exist in "+fName);
			
			}
			if(print){
				String w="Warning:"+r[0]+" IDs in "+refName+" do(es) not exist in "+fName+" , including: "+ids;
				JOptionPane.showMessageDialog(this, w);				
			}
		}	
		// This warning is shown whatever the print flag says.
		if(r[1]>0){
			String w="Warning: One or more IDs in "+fName+" do(es) not exist in "+refName+" .";
			JOptionPane.showMessageDialog(this, w);
			
		}
		return r;
	}
	
	public static void main(String[] args) {

		// The constructor returns only after data has loaded, so the frame is sized and shown with
		// data in place.
		TestNodeMeasuresMapping test = new TestNodeMeasuresMapping();
		test.setSize(1180,910);
	    test.setVisible(true);
		test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	}

}
