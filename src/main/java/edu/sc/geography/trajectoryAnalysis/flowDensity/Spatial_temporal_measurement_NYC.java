/*
 * Computes, for sample locations inside the NYC boundary, how many weighted trip starts minus trip
 * ends lie near each location in a series of overlapping four-hour windows, and writes the result
 * both as a CSV table and as a polygon shapefile. main runs as one linear script: load the
 * boundary, turn each CSV row into an origin point and a destination point joined by a flow, drop
 * flows that cross the border and duplicate points, pick sample locations, then count per window.
 * Origin points get even ids and destination points odd ids, and the per-window count depends on
 * that parity. The rows of location_data feed both outputs, so row i describes sample i and its
 * polygon.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.ThiessenFactory;
import edu.sc.geography.trajectoryAnalysis.Voronoi_kNearestNeighbor;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileReader;

public class Spatial_temporal_measurement_NYC {
	
	//root folder of the repository in local machine
	public static String svnfolder = "C:/Users/sampleuser/workspace/samplelab";

	public static void main(String[] args) {
		
		SamplingType sampling=SamplingType.RasterBased;
		int sample_num=1000;
		int thres=50;
		int nearestk=49;
		KernelBandwidthType kernelbandwidth=KernelBandwidthType.FixWeightedPop;
		double bandwith=0.01;
		// k is both the neighbour count used per sample and part of the CSV file name.
		int k=1000;
		double minimun=0.01;
		double maximun=0.2;
		KernelType kerneltype=KernelType.Gaussian;
		double point_density_bandwidth=0.01;
		double point_density_threshold=1000000;
		int numFlows = 1000;
		double show_percentage=0.005;
		
		//boundary shape file
		ShapeFile shp=null;
		String boundaryshape = "C:\\Users\\sampleuser\\workspace\\samplelab\\data\\NYC_Taxi\\NYC_boudary.shp";
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
			// The run stops here because the later steps clip against this boundary.
			System.exit(1);
		}
		
		java.awt.Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		com.vividsolutions.jts.geom.Geometry shape=null;
		try {
			ShpFiles sf = new ShpFiles(boundaryshape);
			ShapefileReader r = new ShapefileReader(sf, false, false);
			
			// Each record overwrites shape, so with several records only the last one's geometry
			// reaches the Thiessen cut; on a read error shape stays null and the run continues.
			while (r.hasNext()) {
				shape = (com.vividsolutions.jts.geom.Geometry) r.nextRecord().shape();
			}
			r.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape);
			e.printStackTrace();
		}
		
		//load pointflow
	    String strPtsFilePath = "C:\\Users\\sampleuser\\workspace\\samplelab\\data\\NYC_Taxi\\flow_event.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows=csvReader.rowCount;
		PointFlow[] flowlist=new PointFlow[rows];
		Point[] pointlist=new Point[rows*2];
		int index=0;
		//construct point and flow element for  original point flow data
		for (int i = 0; i < csvReader.rowCount; i++) {
			// Columns 0 and 1 hold the destination coordinates and columns 3 and 4 the origin's;
			// the integer in column 2 goes with the origin and the one in column 5 with the
			// destination. A non-numeric cell throws and ends the run.
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][3]);
			double oY = Double.valueOf(csvReader.values[i][4]);
			int str_date1 = (int) Integer.valueOf(csvReader.values[i][2]);
			int str_date2= (int) Integer.valueOf(csvReader.values[i][5]);
			 // Row i yields origin id 2i and destination id 2i+1, so row 3 gives ids 6 and 7; the
			 // counting loop below tells starts from ends by this parity, and the flow itself
			 // takes id i.
			 pointlist[2*i] = new Point(2*i, oX, str_date1,oY);
		      pointlist[2*i+1] = new Point(2*i+1, dX, str_date2,dY);
		      flowlist[i] = new  PointFlow(i, pointlist[2*i], pointlist[2*i+1]);
		}
		//delete data set to save memory
		csvReader=null;
		
		if(pointlist==null||flowlist==null){System.out.println("data load failed");}
		//check border
		System.out.println("check outside points");
		// Only flows kept by the border check add endpoints to point_boundary, two per flow in the
		// same start/end order.
		PointFlow[] checkedflow=DataCheck.CrossBorderCheck2(flowlist, shapes);
		
		Point[] point_boundary=new Point[checkedflow.length*2];
		for(int i=0;i<checkedflow.length;i++){
			point_boundary[2*i]=checkedflow[i].getStartpoint();
			point_boundary[2*i+1]=checkedflow[i].getEndpoint();
		}
		System.out.println(checkedflow.length);
		
		
			//check duplicate
			System.out.println("check duplicate points");
			int num=pointlist.length;
			// checkedpoints is the working set for sampling and for the time windows.
			ArrayList<Point> checkedpoints=DataCheck.duplicateCheck(point_boundary);
			System.out.println(checkedpoints.size());
		     
		     //build spatial index
				System.out.println("build index");
				STRtree sindex = new STRtree();
				double x = 0.0;
				double y = 0.0;  
			     // The index holds every point built from the CSV, including those of flows
			     // dropped by the border check; each entry is a zero-size envelope at the point
			     // carrying its id.
			     for (int i = 0; i < pointlist.length; i++) {
			    	 if(pointlist[i]!=null){
			    	 int id=pointlist[i].getId();
			         x = pointlist[i].getX();
			         y = pointlist[i].getY();
			         Envelope itemEnv = new Envelope(x, x, y, y);
			        sindex.insert(itemEnv, id);
			    	 }
			      }
			    sindex.build();
			    
			   ArrayList<Point> sample_points=new ArrayList<Point>();
			   ArrayList<Point> selected_sample_points=new ArrayList<Point>();
			    Point[] pointlist2=null;
			   switch(sampling){
			   case ClusterBased:            System.out.println("Cluster based sampling");
	                                       
			                                pointlist2=new Point[checkedpoints.size()];
			                                for(int i=0;i<checkedpoints.size();i++){
			                                    pointlist2[i]=checkedpoints.get(i);
			                                	}
			   
			                                sample_points=Sampler.SSNclusterSampling(pointlist2,thres,nearestk);
			                                for(int i=0;i<sample_points.size();i++){
			               	            	 Point2D.Double p=new Point2D.Double(sample_points.get(i).getX(),sample_points.get(i).getY());
			               	            	 if(!shapes[0].contains(p)){
			               	            		// Removing shifts the rest down by one, so i is
			               	            		// stepped back to test the element that moved into
			               	            		// slot i; samples outside the first boundary shape
			               	            		// are dropped.
			               	            		sample_points.remove(i);
			               	            		 i--;
			               	            	 		}
			                               	}
			                                System.out.println("++++++++++++++++++++++++++++++++++++++++");
			                                System.out.println("size2:"+sample_points.size());
			                                break;
		   // No samples are made here, so sample_points stays empty and both outputs get no rows.
		   case DensityBased:            System.out.println("Density based sampling....not finished yet");
		   break;
		   case RasterBased:             System.out.println("Raster based sampling");
		                                   
		                                pointlist2=new Point[checkedpoints.size()];
		                                  for(int i=0;i<checkedpoints.size();i++){
			                                 pointlist2[i]=checkedpoints.get(i);
		                                  }
			                             // Raster samples are drawn from the index first, then
			                             // filtered by samplepointSelection using the density
			                             // bandwidth and threshold against the full pointlist.
			                             sample_points=Sampler.rasterSampling(sindex,sample_num);
			                             sample_points=Sampler.samplepointSelection(sindex, sample_points, point_density_bandwidth, point_density_threshold, pointlist);
			                             System.out.println("size:"+selected_sample_points.size());
			                             for(int i=0;i<sample_points.size();i++){
			                        	 Point2D.Double p=new Point2D.Double(sample_points.get(i).getX(),sample_points.get(i).getY());
			                        	 if(!shapes[0].contains(p)){
			                        		 // Same backward step as in the cluster branch, so no
			                        		 // sample is skipped after a removal.
			                        		 sample_points.remove(i);
			                        		 i--;}}
			                              System.out.println("++++++++++++++++++++++++++++++++++++++++");
			                              System.out.println("size:"+sample_points.size());
			   break;
		   }
			
			 //output, format: id, pop, x, y, rate for each time window
			 Object[][] location_data= new Object[sample_points.size()][49];
			 // location_data columns 0 to 3 hold id, weight, x and y; columns 4 to 48 hold one
			 // value per time window, 45 windows in all.
			 int start_num=0;
			 int end_num=0;
			 for(int i=0;i<sample_points.size();i++){
				 start_num=0;
				 end_num=0;
				 double xx=sample_points.get(i).getX();
				 double yy=sample_points.get(i).getY();
				 // The sample's weight field is written out as its pop value.
				 double pop=sample_points.get(i).weight;
				 location_data[i][0]=i;
				 location_data[i][1]=pop;
				 location_data[i][2]=xx;
				 location_data[i][3]=yy;
			 }
			 
			 
			 //for each hourly start, count origins minus destinations among the k nearest points within a 4-hour window
			 ArrayList<Point> checkedpoints_time=new ArrayList<Point>() ;
			 // i runs from 0 to 158400 seconds in steps of 3600, giving 45 window starts; each
			 // window spans four hours, so windows overlap and a point can fall into up to four of
			 // them.
			 for(int i=0;i<=158400;i=i+3600){
				 for(int j=0;j<checkedpoints.size();j++){
					 // The start bound is inclusive and the end bound strict, so a point stamped
					 // exactly at a window end is left out of that window.
					 if(checkedpoints.get(j).getTimestamp()>=i&&checkedpoints.get(j).getTimestamp()<i+3600*4){
						 checkedpoints_time.add(checkedpoints.get(j));
					 }
				 }
				 System.out.print(i);
				 System.out.print("_"+(i+3600*4)+":");
				 System.out.println(checkedpoints_time.size());
				
	        	// The Voronoi index is rebuilt from this window's points only, so the neighbour
	        	// search below draws on nothing outside the window.
	        	Map<Point, ArrayList<Point>> multimap = Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints_time);
	        	for(int j=0;j<sample_points.size();j++){
	            	start_num=0;
	            	end_num=0;
	            	double xx=sample_points.get(j).getX();
	            	double yy=sample_points.get(j).getY();
	            	// The k nearest points of the current window to this sample.
	            	ArrayList<Point> nearestpoints= Voronoi_kNearestNeighbor.SearchNearestNeighbor(xx, yy, checkedpoints_time, k, multimap);
	            	int idd=0;
	            	int weight=0;
	    		  	 for(int m=0;m<nearestpoints.size();m++){
	    		  		idd=nearestpoints.get(m).getId();
	    		  		weight=nearestpoints.get(m).getWeight();
	    		  		 // Even ids are origins and add their weight to start_num, odd ids are
	    		  		 // destinations and add to end_num; neighbours with ids 4 (weight 2), 5
	    		  		 // (weight 1) and 8 (weight 1) give start 3, end 1, value 2.
	    		  		 if(idd%2==0){
	    		  			start_num=start_num+weight;
	    		  		 }
	    		  		 if(idd%2==1){
	    		  			 end_num=end_num+weight;
	    		  		 }
	    		  	 } 
	    		  	 // The window starting at i lands in column i/3600+4; for i=7200 the window is
	    		  	 // [7200, 21600) and the value goes to column 6, headed rate_4. A positive
	    		  	 // value means more weighted starts than ends near the sample.
	    		  	 location_data[j][i/3600+4]=start_num-end_num;
	    		 }
	         // Emptied so the next window collects only its own points; without this, points would
	         // pile up across windows.
	         checkedpoints_time.clear();
	     	}
			
			 
			 
			    String flow_value_file2=	"C:\\_papers\\location_measure\\nyc_sample_points_measure_normal_scale_test_"+k+".csv";
			 	// Forty-nine headers match the 49 columns: four attributes, then one name per
			 	// window in column order.
			 	String[] fieldNames2 = { "id","pop","x", "y",
						  "rate_2" ,"rate_3", "rate_4" ,"rate_5" ,"rate_6", "rate_7" ,"rate_8","rate_9" ,"rate_10",
						  "rate_11","rate12" ,"rate_13" ,"rate_14","rate_15" ,"rate_16" ,"rate_17","rate_18" ,"rate_19","rate_20" ,"rate_21" ,"rate_22" ,"rate_23","rate_24" ,"rate25" ,"rate_26","rate_27" ,"rate_28","rate_29" ,"rate_30" ,"rate_31","rate_32" ,"rate_33","rate_34" ,"rate_35" ,"rate_36","rate37" ,"rate_38" ,"rate_39","rate_40" ,"rate_41","rate_42" ,"rate_43","rate_44" ,"rate_45" ,"rate_46" };
				  
					
				// Writes the table to CSV; the file name carries k, so runs with different k do
				// not overwrite each other.
				ReadCSVFile.writeToCSV(fieldNames2, null,location_data, flow_value_file2);
					System.out.println("points file saved. "+flow_value_file2);
					
					
					// Thiessen polygons are built around the sample points and cut with the
					// boundary geometry read earlier; each polygon is then read back from its
					// sample point.
					ThiessenFactory tf=new ThiessenFactory();
				 	tf.getThiessenPolygon_Polygon(sample_points);
				 	tf.cutThiesssenPolygon(sample_points,shape);
				 	com.vividsolutions.jts.geom.Polygon areas[]=new com.vividsolutions.jts.geom.Polygon[sample_points.size()];
				  	String []fileNames=new String[1];
				  	fileNames[0]="clusterid";
				  	
					 // areas[i] is the polygon of sample i, matching row i of location_data.
					 for(int i=0;i<sample_points.size();i++){
						 areas[i] = sample_points.get(i).getPolgon();
					}    
					 
					 String shape_file="C:\\_papers\\location_measure\\sample_points_shape_500";
		         //write all polygons into a shape file
				  ShapefileDataReader.writeGeoms(areas, shape_file, ShapeType.POLYGON);
				  // The attribute table uses the same headers and rows as the CSV, so dbf record i
				  // describes polygon i.
				  ShapefileDataReader.writeDbfData(fieldNames2, location_data, shape_file);
				  System.out.println("clusteroutline file done "+shape_file);

	}
}
