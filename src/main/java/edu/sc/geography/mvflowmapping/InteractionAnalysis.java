/*
 * Loads county migration data (flows between units, per-unit population and flow attributes,
 * regionalization results with their metadata, and polygon shapes) and hands it to a
 * RegionExplorer set up with a flow-adjusted expectation and a modularity measure. The constructor
 * runs automaticDataLoad first, because the explorer setup reads the fields that loading fills.
 * automaticDataLoad looks for five fixed file names in the data folder, then in one alternative
 * folder, and if neither holds all five it asks the user to pick files through loadDataMannually.
 * Both routes end in loadData, which parses each file into the arrays kept on the panel.
 */
package edu.sc.geography.mvflowmapping;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW_Adjusted;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
import edu.sc.geography.somregion.RegionExplorer;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SystemOutput;
import edu.sc.geography.util.findDataFolder;

import java.awt.Shape;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class InteractionAnalysis extends JPanel{

	private static final long serialVersionUID = 1200842283484994337L;
    
	/**
	 * Row indices into weights: each constant selects one per-unit attribute, and INLINK, the
	 * largest at 8, fixes the row count at nine.
	 */
	public static int AREA=0;
	public static int POP=1;			
	public static int FLOW=2;
	public static int NETFLOW=3;
	public static int OUTFLOW=4;
	public static int INFLOW=5;
	public static int LINK=6;
	public static int OUTLINK=7;
	public static int INLINK=8;
   
    private RegionExplorer re;
    private Shape[] shps;
    private int[][] regResults;
    private float[][] regMetadata;
	private float[][] flowTable;
	//per-unit attributes, indexed by the constants above
	float[][] weights;
	
	
    /**
     * When file selection is cancelled or rejected, loading leaves the data fields null, and they
     * are passed on to the explorer as null.
     */
    public InteractionAnalysis() {
        
    	automaticDataLoad();
    	re=new RegionExplorer();
    	// The expectation model receives the unit shapes, so shps must already be loaded when this
    	// line runs.
    	ExpectationSI ex=new ExpectationSI_FLOW_Adjusted();
    	ex.setUnitShapes(shps);
    	//measure 
    	MeasureSI measure = new MeasureSI_MODULARITY();
    	measure.setDebug(false);
    	re.setRegionlizationResult(regResults, flowTable, shps, weights, ex,measure, regMetadata);
    	
    	
    }

    private void automaticDataLoad() {
    	
    	// Starts true and is ANDed with each file check, so a single missing file makes the whole
    	// set fail.
    	boolean successful=true;
    	String cvsdatafolder=findDataFolder.find();
    	String folder=cvsdatafolder+"migrationdata/";
	    
    	String popFileName = "continental_cnty_Population.csv";
	    String flowFileName = "continental_cnty_Migrationflows.csv";
	    String shapeFileName= "continental_cnty_simplified.shp";
	    
	    String regFileName="alk_3pnt5M_Modularity_FT_Rook_popex1995.csv";
	
	    String regMetadataFileName="alk_3pnt5M_Modularity_FT_Rook_popex1995_metadata.csv";
	    
	    File fileReg = new File(folder+regFileName);
	    successful =successful&&fileReg.isFile();
	    
	    File filePop = new File(folder+popFileName);
	    successful =successful&&filePop.isFile();
	    
	    File fileFlow = new File(folder+flowFileName);
	    successful =successful&&fileFlow.isFile();
	    
	    File fileShp = new File(folder+shapeFileName);
	    successful =successful&&fileShp.isFile();
	    
	    File fileRegMetadata = new File(folder+regMetadataFileName);
	    successful =successful&&fileRegMetadata.isFile();
	    
	    // Every file is checked again under the fallback folder, so files from the two folders are
	    // never mixed.
	    if (successful==false) {
	    	//try alternative location
	    	
	    	//re-setup temp variable
	    	successful=true;
	    	folder = "c:/_Data/_migration2000/MigrationData/";


	    	fileReg = new File(folder+regFileName);
		    successful =successful&&fileReg.isFile();
		    
		    filePop = new File(folder+popFileName);
		    successful =successful&&filePop.isFile();
		    
		    fileFlow = new File(folder+flowFileName);
		    successful =successful&&fileFlow.isFile();
		    
		    fileShp = new File(folder+shapeFileName);
		    successful =successful&&fileShp.isFile();
		    
		    fileRegMetadata = new File(folder+regMetadataFileName);
		    successful =successful&&fileRegMetadata.isFile();

	    }
	    
	    //load data
	    if (successful) {
	    	SystemOutput.println("Loading data files....");
	    	loadData(fileFlow, filePop, fileReg, fileShp,fileRegMetadata);
	    }
	    else {
	    	loadDataMannually();
	    }
	
	    
    }
    
    /**
     * Asks for four files in order: flows, population, regionalization, then shapes. Cancelling
     * any dialog, or picking a file with the wrong extension, returns without loading anything.
     */
    private void loadDataMannually() {

		JFileChooser chooser = new JFileChooser("/WORK/Data/_migration2000/MigrationData/");
		MyFileFilter flowfilter = new MyFileFilter( "csv", "comma separated file" );
		MyFileFilter shpfilter = new MyFileFilter( "shp", "ESRI shape file" );
		MyFileFilter popfilter = new MyFileFilter( "csv", "comma separated file" );
		MyFileFilter regfilter = new MyFileFilter( "csv", "comma separated file" );

		chooser.setDialogTitle("Please choose the flow data (.csv)");
		chooser.setFileFilter(flowfilter);
		
		int returnVal =chooser.showOpenDialog(null);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;

	    File fileFlow=chooser.getSelectedFile();
	    
	    //check the file extension
	    if(!fileFlow.getName().endsWith(".csv")) {
	    	SystemOutput.error("Choose the flow data wrong");
	        return;
	    }
	    
		chooser.setDialogTitle("Please choose the population (weight) data (.csv)");
		chooser.setFileFilter(popfilter);
		returnVal =chooser.showOpenDialog(null);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;

		File filePop=chooser.getSelectedFile();
		
	    //check the file extension
	    if(!filePop.getName().endsWith(".csv")) {
	    	SystemOutput.error("Wrong population(weight) file type");
	        return;
	    }
		
	    
	    //regresults

		chooser.setDialogTitle("Please choose the regionalization file (.csv)");
		chooser.setFileFilter(regfilter);
		returnVal =chooser.showOpenDialog(null);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;

	    File fileReg=chooser.getSelectedFile();
	    
	    //check the file extension
	    if(!fileReg.getName().endsWith(".csv")) {
	    	SystemOutput.error("Wrong regionlization result file type");
	        return;
	    }
	    
	    //derive the region metadata file name
	    String regMetadataFileName=fileReg.getAbsolutePath().substring(0,fileReg.getAbsolutePath().length()-4)+"_metadata.csv";
	    File fileRegMetadata = new File(regMetadataFileName);
	    
	    chooser.setDialogTitle("Please choose the shape file (.shp)");
		chooser.setFileFilter(shpfilter);
		returnVal =chooser.showOpenDialog(null);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;

	    File fileShp=chooser.getSelectedFile();
	    
	    //check the file extension
	    if(!fileShp.getName().endsWith(".shp")) {
	    	SystemOutput.error("Wrong shape file");
	        return;
	    }
	    
    	loadData(fileFlow,filePop,fileReg, fileShp, fileRegMetadata);

	    
	}

    /**
     * Reads the four tables with ReadCSVFile and the polygons with ShapeFile, storing flowTable,
     * weights, regResults, regMetadata and shps in that order. A failure in the shape step
     * therefore leaves the earlier tables loaded.
     */
    private void loadData(File fileFlow, File filePop, File fileReg, File fileShp, File fileRegMetadata) {

		ReadCSVFile flowCSV;
        
		//load flow data
		
        SystemOutput.println("FLOWS: "+fileFlow.getName());
        flowCSV=new ReadCSVFile(fileFlow,true); 
        
        int rCnt=flowCSV.rowCount;
        int cCnt=flowCSV.colCount;
        
        // Column 0 of the flow file is dropped, so a row such as id,3,5 becomes [3,5]. Empty cells
        // become 0, and unparsable cells are logged and left at the array default of 0.
        flowTable=new float[rCnt][cCnt-1];
		
        for (int i=0;i<rCnt;i++) {
        	for (int j=1;j<cCnt;j++) {
        		try {
        			if (flowCSV.values[i][j]==null)
        				flowTable[i][j-1]=0;
        			else
        				flowTable[i][j-1]=Integer.parseInt(flowCSV.values[i][j]);
            	}
            	catch (Exception ee)
            	{
            		
            		SystemOutput.error("row="+(i+1)+", col="+j+", value="+flowCSV.values[i][j]+","+flowCSV.values[i][j-1]);
            	 
            		ee.printStackTrace();

            	}
            	
            }
        }
		
        
        //load population data
        
        SystemOutput.println("POPULATION: "+filePop.getName());
        ReadCSVFile popCSV=new ReadCSVFile(filePop,true); 
        
        rCnt=popCSV.rowCount;
        
        // One row per attribute constant and one column per population row, so weights[POP][i] is
        // unit i's population.
        weights=new float[INLINK+1][rCnt];
        
        // Columns 1, 2 and 6 to 11 are read, and 3 to 5 are skipped. These parses are not wrapped
        // in try, so one bad cell throws out of loadData and out of the constructor.
        for (int i=0;i<rCnt;i++) {
           	
           	weights[POP][i]= Integer.parseInt(popCSV.values[i][1]);
           	weights[AREA][i]=Float.parseFloat(popCSV.values[i][2]);
           	weights[OUTFLOW][i]=Integer.parseInt(popCSV.values[i][6]);
           	weights[OUTLINK][i]=Integer.parseInt(popCSV.values[i][7]);
           	weights[INFLOW][i]=Integer.parseInt(popCSV.values[i][8]);
           	weights[INLINK][i]=Integer.parseInt(popCSV.values[i][9]);
           	weights[FLOW][i]=Integer.parseInt(popCSV.values[i][10]);
           	weights[LINK][i]=Integer.parseInt(popCSV.values[i][11]);
           	// Net flow is derived rather than read: an inflow of 120 and an outflow of 80 give 40.
           	weights[NETFLOW][i]=weights[INFLOW][i]-weights[OUTFLOW][i];
        }
        
        //load regionalized results
        
        SystemOutput.println("REGIONS: "+fileReg.getName());
        ReadCSVFile regCSV=new ReadCSVFile(fileReg,true); 
        
        int locCnt=regCSV.rowCount;
        // Column 0 is skipped; each remaining column is one set of region assignments, stored per
        // unit row.
        int setCnt=regCSV.colCount-1;
        
        regResults=new int[locCnt][setCnt];
        
        for (int i=0;i<locCnt;i++) {
        	for (int j=0;j<setCnt;j++) {
            	try {regResults[i][j]= Integer.parseInt(regCSV.values[i][j+1]);}
            	catch (Exception ee)
            	{
            		
            		SystemOutput.println("row="+(i)+", col="+(j+1)+", value="+regCSV.values[i][j+1]+","+regCSV.values[i][j]);
            		ee.printStackTrace();

            	}
            	
            }
        }
        
        //load regionalized metadata
        
        SystemOutput.println("REGIONS METADATA: "+fileRegMetadata.getName());
        ReadCSVFile regMDCSV=new ReadCSVFile(fileRegMetadata,true); 
        
        // The first row of values is skipped, so the array holds rowCount-1 rows, filled from
        // values[i+1].
        int regCnt=regMDCSV.rowCount-1;
        int infoCnt=regMDCSV.colCount;
        
        regMetadata=new float[regCnt][infoCnt];
        
        for (int i=0;i<regCnt;i++) {
        	for (int j=0;j<infoCnt;j++) {
            	// Each metadata value is stored one higher than in the file, so a 0 is kept as
            	// 1.0.
            	try {regMetadata[i][j]= Float.parseFloat(regMDCSV.values[i+1][j])+1;}
            	catch (Exception ee)
            	{
            		
            		SystemOutput.println("row="+(i)+", col="+(j)+", value="+regMDCSV.values[i+1][j]+","+regMDCSV.values[i+1][j]);
            		ee.printStackTrace();

            	}
            	
            }
        }
        
        
        

        SystemOutput.println("SHAPES: "+fileShp.getName());
        try {
	    ShapeFile shpF =  new ShapeFile(fileShp.getAbsolutePath());

	    
	    //5 is the polygon shape type
	    int type=shpF.getFileHeader().getShapeType();
	    // Shape type 5 means polygon in the shapefile format; any other type logs an error and
	    // returns with shps unset.
	    if (type!=5)
	    {
	        SystemOutput.error("shape file is not polygon type. ");
	        return;
	    }
	    
	    shps =MapUtil.createPolygons(fileShp.getAbsolutePath());
	    SystemOutput.println("   "+shps.length+" shapes (spatial objects).");
            
        }
        catch (Exception ee)
        {
        	ee.printStackTrace();
        	// Any read error is rethrown unchecked with the file name, which ends construction.
        	throw new RuntimeException("Unable to read shape file: "+fileShp.getName(), ee);
        }
        
        
    }

	public static void main(String[] args) 
    {
		// Only builds the panel; it is not placed in a window here.
		InteractionAnalysis floww=new InteractionAnalysis();
		
		
    }
    

}
