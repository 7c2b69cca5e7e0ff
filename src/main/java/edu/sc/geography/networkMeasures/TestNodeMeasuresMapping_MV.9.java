package edu.sc.geography.networkMeasures;
import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.HD.BasicInstance;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.classification.ClassificationUI;
import edu.sc.geography.map.data.ShapeSimplifier;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SystemOutput;
import java.awt.FlowLayout;
import java.awt.Shape;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

/**
 * Frame that loads a shapefile with its attribute table, a flow file, an optional region file and
 * extra multivariate flow files, then classifies and shows values for three layers. Per-layer
 * arrays are indexed by FLOWLAYER, UNITLAYER and REGLAYER.
 */
@SuppressWarnings("serial")
public class TestNodeMeasuresMapping_MV extends JFrame implements  ListSelectionListener, Runnable
{
	
   /**
    * These three values index somvises, uvclassifications and clrsOfClassesPanels, so they must
    * stay within 0..2 and keep matching the order of the tabs in setClrsForUV.
    */
   public static int FLOWLAYER = 0;
   public static int UNITLAYER = 1;
   public static int REGLAYER  = 2;
  
   private SomVis[] somvises = {new SomVis(),new SomVis(),new SomVis()}; 
  
   private ClassificationUI [] uvclassifications = {new ClassificationUI(),new ClassificationUI(),new ClassificationUI()};
   private JPanel clrsOfClassesPanels[]= {new JPanel(new FlowLayout()),new JPanel(new FlowLayout() ),new JPanel(new FlowLayout() )};
   private JTabbedPane clrsOfClassesTabbedPane;
   
   private String shapefilename = null,
                 flowfilename  = null,
                 regfilename   = null,
                 flowMultiVfilename = null,
                 flowMultiVfilepath = null,
                 shapefilepath = null,
                 flowfilepath  = null,
                 regfilepath   = null;
   private File fileFlow = null,
                fileReg  = null,
                fileShp = null,
                fileShpCSV = null,
                fileShpDbf = null;
   
   private DbaseFileReader dBaseReader = null;
   private DbaseFileHeader dBaseHeader = null;
   private ShpFiles shpFiles=null;
   private DefaultListModel listModel = new DefaultListModel();
   private JButton removeFileButton = new JButton("Remove File");
  
   private Shape[] shps = null;
   private int[][] regResults = null;      
   private float[][]   flowTable = null;
   
   private JFileChooser fileChooser = new JFileChooser();
   
   private JTextField shapeText=new JTextField();
   private JTextField flowText =new JTextField();   
   private JTextField regText =new JTextField();
   private String[] multiFNames=null;
   
   String regName=folderName+"alk_3pnt5M_Modularity_FT_Rook_popex1995.rgn";

	private boolean projectLoaded=false;//indicator when a project saved is being read

	private ReadCSVFile shpCSV;

	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String,Integer>();

	private int idCol = 0;

	String[] attNames= null;//attribute names of SHAPE
	int idxPOP=-1;//idx of attribute of Population
	int idxArea=-1;//idx of attribute of Area
	String selectedAreaStr;//selected Area attribute string 
	String selectedPopStr;//selected Population attribute string 

	String fileShpCSVName;
	
	/**
	 * The clr argument of reclassifyUV indexes this array, so it must be within 0..3.
	 */
	private int[]  uvClors = {ClassificationUI.GREEN,
                             ClassificationUI.RED,
                             ClassificationUI.REDBLUE,
                             ClassificationUI.BLUE};
	
	double breaksO[][];
	JTextField breaksTextField[][];
   int classificationUV[];
   
    private ShapeFile shpF;

   /**
    * Reclassifies the first element of each instance in a layer. A method of 0 means user breaks
    * in brks; any other method is looked up in classificationUV. The class count is capped at the
    * number of instances, so 20 classes over 7 instances gives 7.
    */
   private void reclassifyUV(int featureLevel,int clr, int method,int nOfClasses,double[] brks){
	   
	   uvclassifications[featureLevel].setTune(uvClors[clr]);
	   int classes=nOfClasses;
	   int n = getInstancesToEntries(featureLevel).getDataCells().length;
	   if (n<nOfClasses) {
		   classes=n;
	   }else{
		   classes=nOfClasses;
	   }
	   BasicInstance[] tempCells = getInstancesToEntries(featureLevel).getDataCells();
	   double[] data=new double[n];
	   for (int k=0; k<tempCells.length; k++){
		   data[k] = tempCells[k].getElement(0);
	   }
	   double min= MathUtil.getMin(data);
	   double max= MathUtil.getMax(data);
	   double mean= MathUtil.getMean(data);
	   double dev= MathUtil.getStdDev(data);
	   double[] stats_={min, max, mean, dev};
	   // Fewer than two classes, or a range under 0.00001, is treated as a single value and leaves
	   // the current classification untouched.
	   if (classes <2 || Math.abs(min-max)<0.00001){
		   JOptionPane.showMessageDialog(null,"The chosen variables has only one value.");
  	     	return;  	
	   }else{
		if(method!=0){
	   			uvclassifications[featureLevel].setClassificationMethod(classificationUV[method]);
	   			uvclassifications[featureLevel].setData(tempCells,0,classes,true,stats_);
	   	}else{
	   		// User breaks are accepted only when the count was not capped, so there must be at
	   		// least as many instances as requested classes.
	   		if(brks!=null && classes==nOfClasses ){
	   			// This overwrites the caller's last break so the top class has no upper bound and
	   			// the maximum value always falls inside it.
	   			brks[brks.length-1]=Double.MAX_VALUE;
	   			uvclassifications[featureLevel].setDataAndArbitraryBreaksOnOriginal(tempCells,0,true,stats_,brks);	   			
	   		}else{
	   			JOptionPane.showMessageDialog(null,"The data allows at most "+n+" breaks");
	   			return;
	   		}	   		
	   	}	   
		  breaksO[featureLevel]=uvclassifications[featureLevel].getOriginalBreaks();
		   if (breaksO!=null && breaksTextField[featureLevel]!=null){
		    		// Only the shorter of the text-field row and the break array is copied, so the
		    		// two may differ in length.
		    		for(int j=0;j<breaksTextField[featureLevel].length; j++){
		    			if (breaksTextField[featureLevel][j]!=null && j< breaksO[featureLevel].length){
		        				breaksTextField[featureLevel][j].setText(Double.toString(breaksO[featureLevel][j]));
		    			}
		    		}
		    	}
		    	
	    		// The configuration panel and SOM view are hidden before the frame is re-packed,
	    		// so the frame shrinks to the remaining content.
	    		getSOMConfigurePanel(featureLevel).setVisible(false);
	    		somvises[featureLevel].setVisible(false);
	    		getSomFrame().pack();
		    	getSomFrame().validate();
		    	getSomFrame().show();
	   }

  }
   
   
   public void setClrsForUV(){
	   clrsOfClassesTabbedPane = new JTabbedPane();
       clrsOfClassesTabbedPane.add("Flow", clrsOfClassesPanels[FLOWLAYER]);
       clrsOfClassesTabbedPane.add("Unit", clrsOfClassesPanels[UNITLAYER]);
       clrsOfClassesTabbedPane.add("Region", clrsOfClassesPanels[REGLAYER]);   
   }

   protected void loadShapefile() {
      //ignore all files but SHP
     
      MyFileFilter filter = new MyFileFilter(new String[]{"shp"});
      fileChooser.setFileFilter(filter);
      fileChooser.setDialogTitle("Open Shape File (.shp)");
      
      

      int fopen = fileChooser.showOpenDialog(this);
      if (fopen == JFileChooser.APPROVE_OPTION) {
    	  fileShp = fileChooser.getSelectedFile();
    	 
    	  // The attribute file name is formed by replacing the last three characters of the path,
    	  // so "a/b.shp" gives "a/b.csv". A CSV is preferred over a DBF.
    	  String fileShpCSVName =fileShp.getAbsolutePath().substring(0,fileShp.getAbsolutePath().length()-3)+"csv";//read shape attributes wich may be given in an .csv file or .dbf file
    	  fileShpCSV= new File (fileShpCSVName);
    	  
    	  if(!fileShpCSV.isFile() ){//check if shape attribute file exists
    		  // A null fileShpCSV tells loadData to read attributes from fileShpDbf instead.
    		  fileShpCSV=null;
    		  fileShpDbf=new File (fileShp.getAbsolutePath().substring(0,fileShp.getAbsolutePath().length()-3)+"dbf");
    		  if(!fileShpDbf.isFile()){//if dbf File also not exist
    		    JOptionPane.showMessageDialog(null,"Shape file does not have a csv or dbf file! \nMake sure the shape file and its csv or dbf file exist and are in the same directory.");
    		    	shapeText.setText("");
    			return;
    		  }    		
    	  }
    	  shapefilename = fileChooser.getSelectedFile().getName();
    	  
	      shapeText.setText(shapefilename);
         shapefilepath = fileChooser.getSelectedFile().getParent();
         
	   } else {
		   return;
	   }     
   }
   
   protected void loadFlowfile() {
      //ignore all files but FLW and CSV
      MyFileFilter filter = new MyFileFilter(new String[]{"flw","csv"});
      fileChooser.setFileFilter(filter);
      fileChooser.setDialogTitle("Open Flow File (.flw or .csv)");
      int fopen = fileChooser.showOpenDialog(this);
      if (fopen == JFileChooser.APPROVE_OPTION) {
    	  fileFlow = fileChooser.getSelectedFile();
      	 flowfilename = fileChooser.getSelectedFile().getName();
     	  
         flowText.setText(flowfilename);
         flowfilepath = fileChooser.getSelectedFile().getParent();
         
         // The main flow file is also added to the multivariate list.
         this.addFlowFileIntoMVList(fileFlow.getAbsolutePath());
		} else {
			return;
		}
     
   }
      
   protected void loadRegfile() {
      //ignore all files but RGN and CSV
      MyFileFilter filter = new MyFileFilter(new String[]{"rgn","csv"});
      fileChooser.setFileFilter(filter);
      fileChooser.setDialogTitle("Open Region File (.rgn or .csv)");
      int fopen = fileChooser.showOpenDialog(this);
      if (fopen == JFileChooser.APPROVE_OPTION) {
    	  fileReg = fileChooser.getSelectedFile();
    	  regfilename = fileChooser.getSelectedFile().getName();
     	  regText.setText(regfilename);
         // From here on regName holds only the chosen file name, not a path.
         regName=regfilename;
         regfilepath = fileChooser.getSelectedFile().getParent();
		} else {
			return;
		}     
   }
   
   protected void loadMultivariateFlowFiles() {
      //ignore all files but MVR (multi-variate flow file) and CSV
      MyFileFilter filter = new MyFileFilter(new String[]{"mvr","csv"});
      fileChooser.setFileFilter(filter);
      fileChooser.setDialogTitle("Open Multivariate File (.mvr or .csv)");
      int fopen = fileChooser.showOpenDialog(this);
      if (fopen == JFileChooser.APPROVE_OPTION) {
      	flowMultiVfilename = fileChooser.getSelectedFile().getName();
        flowMultiVfilepath = fileChooser.getSelectedFile().getParent();
        // Duplicates are detected by file name alone, so same-named files in different folders
        // count as the same entry.
        if (listModel.contains(flowMultiVfilename)) {
        	JOptionPane.showMessageDialog(null, "Selected file is already in the list!");
          return;
        }
        listModel.addElement(flowMultiVfilename);
        removeFileButton.setEnabled(true);    
		} else {
            JOptionPane.showMessageDialog(null, "No multivariate data selected. This analysis is based on flow volume only.");
			return;
		}     
   }

   /**
    * Returns false when the inputs are rejected. Shape index i, attribute row i, and flowTable and
    * regResults row i all refer to the same spatial object.
    */
   private boolean loadData(File fileFlow,File fileReg,File fileShp){
	      int shpCount = 0;
		  SystemOutput.println("SHAPES: "+fileShp.getName());
	      try{   
	         shpF = new ShapeFile(fileShp.getAbsolutePath());
	         int type = shpF.getFileHeader().getShapeType();
	         // Type codes 5 and 1 are the shapefile polygon and point types.
	         if (type==5){//polygon shapefile, simplify it; fall back to plain polygons on failure
	        	 try{
	        	 shps = ShapeSimplifier.simplify(fileShp.getAbsolutePath());
	            }catch(Exception e){
	              shps=MapUtil.createPolygons(fileShp.getAbsolutePath());               
	            }       
	             shpCount = shps.length;
	         }else if(type==1){//point shapefile
	            shps=MapUtil.createPolygonsFromPoints(fileShp.getAbsolutePath()); 
	            shpCount = shps.length; 	   
	         }else{
	               JOptionPane.showMessageDialog(null, "Shape file is not polygon or Point type!");
	               SystemOutput.error("shape file is not polygon or Point type. ");
	               return false;
	         }                   
	        
	         SystemOutput.println("   "+shps.length+" shapes (spatial objects).");
	      }catch(Exception ee){
	         ee.printStackTrace();         
	      }
	     
	      //read shape attribute info 
	      	if(fileShpCSV==null){//if file is shape dbf
			    	 shpCSV = null; 
			    	 SystemOutput.println("Shape attributes(Population): "+fileShpDbf.getName());
			    	 try{//read the .dbf file and check if consistant with shape file
			    		  shpFiles= new ShpFiles(fileShpDbf.getAbsolutePath());
			    		  dBaseReader = new DbaseFileReader(shpFiles,true,Charset.forName("ISO-8859-1"));
			    		  dBaseHeader = dBaseReader.getHeader();
			    	      int rCnt = dBaseHeader.getNumRecords();//num shapes
   
			    	      // Attribute rows map to shapes by position, so the counts must match
			    	      // exactly.
			    	      if (  shpCount != rCnt ){
			               JOptionPane.showMessageDialog(null, "The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
			               SystemOutput.error("The SHAPE DBF file does not contain the same number of spatial objects as the SHAPE!");
			               return false;
			    	      }
 
			    	      int numOfFields= dBaseHeader.getNumFields();
			    	      attNames=new String[numOfFields];
			    	      for(int i=0; i<attNames.length; i++){//field names of dbf file for the shape file
			    	    	   attNames[i]=  dBaseHeader.getFieldName(i);
			    	      }
						  // The ID dialog runs before idCol is used below.
						  this.loadIDSetDialog(0);
						  unitShapeIDHash = new Hashtable<String,Integer>(shpCount, 0.75f);
						  String[] v=new String[rCnt];
						  int recordNum=0;
						  // IDs are turned into strings so they can be looked up against the text
						  // IDs of the flow and region files. A Double ID of 12 becomes the key
						  // "12.0", so those files must spell it the same way to match.
						  if (dBaseHeader.getFieldClass(idCol).equals(String.class)){
					            while(dBaseReader.hasNext()){
					            	   dBaseReader.read();
					            	   v[recordNum++] =(String)dBaseReader.readField(idCol); // read the ID column of this row
					               }
						  }		
						else if (dBaseHeader.getFieldClass(idCol).equals(Double.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Double)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else if (dBaseHeader.getFieldClass(idCol).equals(Integer.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Integer)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else if (dBaseHeader.getFieldClass(idCol).equals(Boolean.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Boolean)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else if (dBaseHeader.getFieldClass(idCol).equals(Date.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Date)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else if (dBaseHeader.getFieldClass(idCol).equals(Long.class)){
							   while(dBaseReader.hasNext()){
								   dBaseReader.read();
								   v[recordNum++] =""+(Long)dBaseReader.readField(idCol); // read the ID column of this row
							   }
						}
						else{
							System.out.print("unknown type in dbf, class = "+dBaseHeader.getFieldClass(idCol).getName());
						}

						dBaseReader.close();
						// A null hash signals a failed ID check, and the load stops.
						unitShapeIDHash = makeShpIdHash(v,"SHAPE FILE",true);
						if(unitShapeIDHash==null){
							return false;
						}
			    	 }catch(IOException e){
			    		 e.printStackTrace();
			    	 }    	 
		      }else{
		    	 SystemOutput.println("Shape attributes(Population): "+fileShpCSV.getName());
		         shpCSV = new ReadCSVFile(fileShpCSV,true);
		         int rCnt = shpCSV.rowCount;//num shapes
		         if (shpCount != rCnt){
		            JOptionPane.showMessageDialog(null, "The SHAPE CSV file does not contain the same number of spatial objects as the SHAPE!");
		            SystemOutput.error("The SHAPE CSV file does not contain the same number of spatial objects as the SHAPE!");
		            return false;
		         }
		         DataSetByInstances data= shpCSV.getDataSetByInstances();
		         attNames=data.getAttNames();
		         //ask user to select ID attribute
		         this.loadIDSetDialog(0);
		         
		         String[][] v = shpCSV.values;
		         unitShapeIDHash = new Hashtable<String,Integer>(shpCount, 0.75f);
		         int[] columns = {idCol};
		         unitShapeIDHash = makeShpIdHash(v,shpCSV.rowCount,columns ,"SHAPE FILE",true);
		 		 if(unitShapeIDHash==null){
			            return false;
		 		 }
		      }
	      
		   
		   //set selected index of Area and Population
			if(projectLoaded){
			    				
				// When a saved project is restored, the Area and Population indices are found by
				// case-insensitive name. If no name matches, they keep their previous values.
				for (int i=0; i<attNames.length; i++){
					if (selectedAreaStr!=null && selectedAreaStr.equalsIgnoreCase(attNames[i])){
						idxArea=i;
						break;
					}
				}
				for (int i=0; i<attNames.length; i++){
					if (selectedPopStr!=null && selectedPopStr.equalsIgnoreCase(attNames[i])){
						idxPOP=i;
						break;
					}
				}
						
			}
	      
//load flow File
		  SystemOutput.println("FLOWS: "+fileFlow.getName());
	      ReadCSVFile flowCSV = new ReadCSVFile(fileFlow,true);
	      flowCSV.readNumeric();
	      int cCnt = flowCSV.colCount;
	      // Columns 0, 1 and 2 must be origin ID, destination ID and volume.
	      if(cCnt<3){
	        SystemOutput.error("The flow file does not contain the minimum (3) fields: the origin Id, the destination Id and the flow volulme. The program is terminated. ");
	        return false;
	      }
	    	 // The matrix is indexed by shape index from unitShapeIDHash, not by the IDs
	    	 // themselves.
	    	 flowTable = new   float[shpCount][shpCount];
	    	  for (int i=0; i<shpCount;  i++){
		    	 Arrays.fill(flowTable[i], 0);	    		 
		      }
	    	  
			      int rCnt = flowCSV.rowCount;//num flows
			      int flowCount = 0;
			      int commonIds=0;
			      String[][] flowValues = flowCSV.values;//[rCnt][cCnt];
			      
			      String temp=fileFlow.getName();
				  // getName holds no separator, so lastIndexOf gives -1 and the slice starts at 0.
				  // A four-character extension is dropped, so "trips.flw" gives "trips".
				  String ff=temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4);  	
				  int[] is = {0, 1};
				  int[] columns =  is;
				  Hashtable<String, Integer> commonIDs=new Hashtable<String, Integer>();
			      checkMatch(unitShapeIDHash,flowValues,flowCSV.rowCount,columns,"SHAPE File",ff+" (Flow File)",true);				  
				 
			    	for(int i=0;i<rCnt; i++){
				    	  String o_Id=flowValues[i][0];
				    	  String d_Id=flowValues[i][1];
					      Integer iId_o = unitShapeIDHash.get(o_Id) ;
					      Integer iId_d = unitShapeIDHash.get(d_Id) ;
					     // Rows whose origin or destination is unknown are skipped. A repeated
					     // origin-destination pair overwrites the earlier volume but is counted
					     // again in flowCount.
					     if (iId_o!=null && iId_d!=null) {//Not common IDs between flow file and shape file is not considered 
						      commonIDs.put(o_Id, commonIds++);
						      commonIDs.put(d_Id, commonIds++);
						      if(flowValues[i][2]==null){//flow volume entry is null, e.g, from a CSV file
						    	  flowTable[iId_o][iId_d] = 0;//change it to zero 
						      }else{
						    	  flowTable[iId_o][iId_d] = Float.parseFloat(flowValues[i][2]);
						      }
						      // Flows from a unit to itself are always stored as 0.
						      if (iId_o==iId_d){
						    	  flowTable[iId_o][iId_d] = 0; 
						      }
						      flowCount++;
					      } 
				      }  
					System.out.println(flowCount+"  flows were read from the flow file. ");
			      
		      
			      //read region file (if not available, just assume that each unit is a region and create a dummy regions matrix)
			      if (fileReg==null) {//region information are not available, assume that each unit is a region
			          // The one-region-per-unit matrix is shpCount by shpCount, so it is refused
			          // at 1000 or more units. A flow count above 90000 only triggers a warning.
			          if(shpCount>=1000){
			            JOptionPane.showMessageDialog(null, "The data size is too large to run the flow map on a partition taking an unit as a region.");
			            return false;
			          }else{
			           if(flowCount>90000){
			             JOptionPane.showMessageDialog(null, "A region partition will be generated taking an unit as a region. The flow file is large and the speed may be slow!");
			             SystemOutput.println("A region partition will be generated taking an unit as a region. The flow file is large (>90000) and the speed may be slow!");                           
			           }else{
			        		JOptionPane.showMessageDialog(null, "A region partition will be generated taking each unit as a region.");
			               SystemOutput.println("A region partition will be generated. The flow file has a size <=90000.");                           
			           }
			         
			           // Only the last partition column carries information: unit i goes to region
			           // i and all other columns are 0. With three units the rows are [0,0,0],
			           // [0,0,1] and [0,0,2].
			           regResults = new int[shpCount][shpCount];
			           for(int i=0; i<shpCount; i++){
			             for (int j=0; j<shpCount-1; j++){
			                   regResults[i][j] = 0; 
			             }
			             regResults[i][shpCount-1] = i;
			           }
			          }
			       }else{	//region information is given
			    	    SystemOutput.println("REGIONS: "+fileReg.getName());
			            ReadCSVFile regCSV = new ReadCSVFile(fileReg,true);
			            int locCnt = regCSV.rowCount;//number units
			            // Each column after the ID is one partition, and holds the region number
			            // of every unit.
			            int setCnt = regCSV.colCount-1;//the first column contais the unit Id. Each other column indicates the region that all units belong to in this partition (a vector)
			            
	                     //check to see if all IDs in the region csv exists in the ID (No.) field of the shape attribute file (csv)
	                     columns = new int[]{0};//ID column for regionfile
	                     temp=fileReg.getName();
	   				     ff=temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4);  	
	  					 checkMatch(unitShapeIDHash,regCSV.values,regCSV.rowCount,columns,"SHAPE File",ff+" (Region File)",true);				  
						 
	                      //read the data from regCSV into an array (regResults)
			            regResults = new int[shpCount][setCnt];
			            for(int i=0; i<locCnt; i++){
			              String loc =regCSV.values[i][0];
			              Integer iId = unitShapeIDHash.get(loc);
			              if (iId!=null) {
			                for (int j=0; j<setCnt; j++){
			                	try{
			                  // A value that is not an integer is logged and left as 0, and
			                  // reading continues.
			                  regResults[iId][j] = Integer.parseInt( regCSV.values[i][j+1]);
			                	} catch(Exception ee) {
			                		SystemOutput.println("row="+i+", col="+(j+1)+", value="+regCSV.values[i][j+1]+","+regCSV.values[i][j]);
			                		ee.printStackTrace();
			                	}
			                }
			              } 
			            }           
			        }
	   
	   	//check  multivariable file(s)	     
	    for(int i=0; i<multiFNames.length; i++){//make sure IDS consistant between shape attribute file and all flow files	     
	     ReadCSVFile mfCSV = new ReadCSVFile(multiFNames[i],true);
	     if(!multiFNames[i].equalsIgnoreCase(fileFlow.getAbsolutePath())){//the selected flow file has already been read to see consistency of the IDS, only check the multivariate flow files now
	    	  int[] is2 = {0, 1};
	    	  columns =  is2;
			  temp=multiFNames[i];
			  // Here temp is a full path, so the slice after the last separator gives the bare
			  // file name without its four-character extension.
			  ff=temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4);
	    	  checkMatch(unitShapeIDHash,mfCSV.values,mfCSV.rowCount,columns,"SHAPE File",ff+"(Multivariate Flow File)",true);
	    }  
	}
	  return true; 
	                 

   }
  
}
