/*
 * Turns taxi origin–destination records into a matrix of flow weights between point clusters. Each
 * CSV row becomes one PointFlow whose origin and destination Points get ids 2i and 2i+1, which are
 * also their slots in pointlist. Flows that cross the boundary are dropped, duplicate endpoints
 * are removed, and the remaining points are clustered with SNNCluster. Every loaded point then
 * goes into an STRtree, and each cluster collects the points inside a square of half-width r
 * around its centre. Each flow adds a Gaussian weight to every pairing of one of its origin
 * clusters with one of its destination clusters, and the cluster outlines and the weight matrix
 * are written out.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;

import java.awt.Shape;
import java.awt.geom.Area;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class FlowDetect_FixedRadius {
	public static void main(String[] args) {
		ShapeFile shp = null ;
		String boundaryshape = "C:\\temp\\shenzhen_boundary.shp";
		try {
	          shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
	          JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape); 
	          e1.printStackTrace();
		}
		
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		
		// Half-width of the square search window around each cluster centre, in the same degree
		// units as the coordinates; with 0.05, a point at (x+0.04, y-0.05) still falls inside.
		double r = 0.05;//absolute radius, in degree
		// Neighbour count and threshold for SNNClustering; both also appear in the output file
		// names, e.g. clusters_fixedr_99_400.
		int nearestk = 99;
		int thres = 400;
		
		String strPtsFilePath = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader= new ReadCSVFile(ptsFile, true);
		
		int rows = csvReader.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];//each row is a flow
		Point[] pointlist = new Point[rows*2];//two points per flow: origin, destination
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
 		for(int i=0;i<csvReader.rowCount;i++){
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;
			// If column 2 fails to parse as a time of day, the exception is printed and the flow
			// keeps a null date.
			try {
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :"+e);
			}
			// Columns 0 and 1 hold the destination and columns 3 and 4 the origin, yet the origin
			// is stored first, at slot 2*i.
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][3]);
			double oY = Double.valueOf(csvReader.values[i][4]);
			
			// Ids equal array slots: row 7 gives origin id 14 and destination id 15, and these ids
			// later index centroids directly.
			pointlist[2*i] = new Point(2*i,oX,oY);
			pointlist[2*i+1] = new Point(2*i+1,dX,dY);
			flowlist[i] = new PointFlow(i,pointlist[2*i],pointlist[2*i+1],1,date);//the flow direction is set to 1 by default
		}
		
 		//release the memory
 		csvReader = null;
		if(pointlist == null || flowlist == null){
			System.out.println("data load failed");
		}

 		System.out.println("check outside points");
 		//check the flow points across the boundary
 		ArrayList<PointFlow> checkedflow = DataCheck.CrossBorderCheck(flowlist, shapes);
 		
 		// Only endpoints of flows that pass the border check go on to duplicate removal and
 		// clustering; the index below covers every loaded point.
 		Point[] point_boundary= new Point[checkedflow.size()*2];
 		for(int i=0; i< checkedflow.size();i++){
 			point_boundary[2*i] = checkedflow.get(i).getStartpoint();
 			point_boundary[2*i+1] = checkedflow.get(i).getEndpoint();
 		}
 		System.out.println(checkedflow.size());
 		
		//check the duplicate points
		System.out.println("check duplicate points");
		int num = pointlist.length;
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(point_boundary);

		   System.out.println(checkedpoints.size());
		   // Thiessen cells clipped to the boundary: the cluster outlines written below are their unions
		   ThiessenFactory tf = new ThiessenFactory();
		   tf.getThiessenPolygon(checkedpoints);
		   tf.cutThiesssenPolygon(checkedpoints, new Area(shapes[0]));
	  	   SNNCluster snn = new SNNCluster();
	  	   ArrayList<PointCluster> pointclusters= snn.SNNClustering(checkedpoints, nearestk, thres);
	  	   System.out.println(pointclusters.size());
	  	   if(pointclusters == null){
	  		   System.out.println("clustering failed");
	  	   }

      	   //construct r-tree index of points
		   System.out.println("build index");
		   STRtree sindex = new STRtree();
		   double x, y;
		   x = 0.0;
		   y = 0.0;
	  	   for(int i=0; i< pointlist.length; i++){
            	int id = pointlist[i].getId();
    		    x = pointlist[i].getX();
 		 	    y = pointlist[i].getY();
 		 	    Envelope itemEnv = new Envelope(x, x, y, y);
 		 	    sindex.insert(itemEnv, id);
			}
 		   // build() must follow every insert and come before the queries; an STRtree accepts no
 		   // inserts after it is built.
 		   sindex.build();
 		   double[] bandwith = new double[pointclusters.size()];
 		
 		   //find the clusters in the neighborhood of each point
 		   Set[] centroids = new Set[pointlist.length];
 		   for(int i=0; i<pointlist.length;i++){
 			   centroids[i] = new HashSet<Integer>();
 		   }
 		   for(int i=0; i< pointclusters.size();i++){
 			   int clusterid = pointclusters.get(i).getClusterid();
 			   double xx = pointclusters.get(i).getX();
 			   double yy = pointclusters.get(i).getY();
 			   int cn = sindex.query(new Envelope(xx-r,xx+r,yy-r,yy+r)).size();
 			   List points = sindex.query(new Envelope(xx-r,xx+r,yy-r,yy+r));
 			   int pid = 0;
 			  double[][] nearestk_distance = new double[points.size()][2];
 			  for(int j = 0;j<points.size();j++){//for each point
 				  // Items come back as the Integer ids inserted above. The list position i, not
 				  // getClusterid(), is recorded, so weight rows and columns follow the order of
 				  // pointclusters.
 				  pid = Integer.valueOf(points.get(j).toString());
 				  centroids[pid].add(i);
 			  }
 		   }
 		   
 		//creat flows
 		   double[][] weight = new double[pointclusters.size()][pointclusters.size()];
		   for(int i=0; i<pointclusters.size();i++){
			   for(int j=0; j<pointclusters.size();j++){
				   weight[i][j]=0.0;
			   }
		   }
		   // A flow whose origin or destination lies in no cluster window adds nothing, because
		   // one of the two sets is empty.
		   for(int i=0; i<flowlist.length; i++){
			   Point start = flowlist[i].getStartpoint();
			   double px = start.getX();
			   double py = start.getY();
			   Point end = flowlist[i].getEndpoint();
			   double ex = end.getX();
			   double ey = end.getY();
			   //cluster centroid
			   Set startcent = centroids[start.getId()];
			   Set endcent = centroids[end.getId()];
			   
			   Iterator<Integer> iterator1 = startcent.iterator();
			   while(iterator1.hasNext()){//for origin.centers
				 int ecid = iterator1.next();

				 double ox = pointclusters.get(ecid).getX();
				 double oy = pointclusters.get(ecid).getY();
				 Iterator<Integer> iterator2 = endcent.iterator();
				 while(iterator2.hasNext()){//for destination.centers
					int scid = iterator2.next();

					double dx = pointclusters.get(scid).getX();
					double dy= pointclusters.get(scid).getY();
					
					// Rows of weight are origin clusters and columns are destination clusters.
					// Each endpoint lies in a square of half-width r around its centre, so each
					// distance is at most r√2 ≈ 0.071 and each factor stays above exp(-0.0025) ≈
					// 0.9975. For example, distances of 0.03 and 0.04 give
					// exp(-0.00045)·exp(-0.0008) ≈ 0.9988.
					double distance1 = Math.sqrt((ox-px)*(ox-px) + (oy-py)*(oy-py));
					double distance2 = Math.sqrt((dx-ex)*(dx-ex) + (dy-ey)*(dy-ey));
					double weight1 = Math.exp(-0.5*Math.pow(distance1,2));
					double weight2 = Math.exp(-0.5*Math.pow(distance2,2));
					weight[ecid][scid]+=weight1*weight2;
				 }
				 
			   }
		   }
 		 
 		   String clusterfilename = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\clusters_fixedr_"+nearestk+"_"+thres;
 		   FlowDataReducing.writeClusteroutline(pointclusters, clusterfilename);
 		   
 		   String flow_value_file = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flow_value_fixedr_"+nearestk+"_"+thres+".csv";
 		   ReadCSVFile.writeToCSV(null, null, weight, flow_value_file);
		   
 		   System.out.println(flow_value_file+"continuity file done");
	}
	
    /**
     * Sorts rows in place by ascending column 1, swapping whenever a later row has a smaller key.
     * Rows with equal keys may change order, and the cost grows quadratically with the row count.
     */
    public static void sort(double[][] num){
    	for(int i=0;i<num.length;i++){
    		for(int j=i+1;j<num.length;j++){
    			if(num[j][1]<num[i][1]){
    				double[] temp = num[j];
    				num[j] = num[i];
    				num[i] = temp;
    			}
    		}
    	}
    
    }
}
