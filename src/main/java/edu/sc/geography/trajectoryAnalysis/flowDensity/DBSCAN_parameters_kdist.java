package edu.sc.geography.trajectoryAnalysis.flowDensity;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.Voronoi_kNearestNeighbor;

import java.awt.Shape;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Choose proper mininum points for points to find neighbors and a proper epsilon distance 
 * to get actually cluster with k-dist algorithm. Here I use 6-dist plot graph to determine 
 * proper epsilon distance.
 *
 */
public class DBSCAN_parameters_kdist {

	public static void main(String[] args) {
		
		// create polygons
	    ShapeFile shp = null;
	    String boundaryshape = "C:\\temp\\taxi\\shenzhen_downtown.shp";
	    try {
	      shp = new ShapeFile(boundaryshape);
	    } catch (Exception e1) {
	      JOptionPane.showMessageDialog(null, "Cannot open the shape file: "+boundaryshape);
	      e1.printStackTrace();
	      System.exit(1);
	    }
	    Shape[] shapes = MapUtil.createPolygons(boundaryshape);

	    
	    //read data
	    String strPtsFilePath = "C:\\Users\\analyst\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv";
	    File ptsFile = new File(strPtsFilePath);
	    ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
	    int rows = csvReader.rowCount;
	    
	    PointFlow[] flowlist2 = new PointFlow[rows];
	    Point[] pointlist = new Point[rows * 2];
	    DateFormat formatter ; 
        formatter = new SimpleDateFormat("hh:mm:ss");
        Date date1 = null;
        Date date2 = null;
        try {
        	// actually extracted morning trajectory from 5:00 am to 9:00 am
     		date1 = (Date) formatter.parse( "5:00:00");
     		date2 = (Date) formatter.parse( "9:00:00");
     		} catch(Exception e) 
        {
        	e.printStackTrace();
        }
        
        int index = 0;
	    for (int i = 0; i < csvReader.rowCount; i++) {
	    	// Columns 0-1 hold the destination and columns 2-3 the origin, so the CSV order is the
	    	// reverse of the flow direction.
	    	double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][2]);
			double oY = Double.valueOf(csvReader.values[i][3]);
			String str_date = String.valueOf(csvReader.values[i][4]);
		     Date date = null;
			try {
			date = formatter.parse(str_date);
			
		     } catch(ParseException e) {
				System.out.println("Exception :"+e);
			}
			
			// Origin points take even ids (2i) and destination points odd ids (2i + 1), so a
			// point's row and role follow from its id alone. Points are made for every row,
			// including rows later dropped.
			pointlist[2*i] = new Point(2 * i, oX, oY);
			pointlist[2*i + 1] = new Point(2 * i + 1, dX, dY);
			
			//build a flow
			if (date != null && date.before(date2) && date.after(date1)) {
				// The flow id is the CSV row index, so kept ids are unique but may have gaps;
				// flow_store relies on this uniqueness.
				flowlist2[index] = new PointFlow(i, pointlist[2*i],pointlist[2*i + 1],1, date);
			    index++;
			}
	    }
	    // Trims to the flows kept; e.g. 1000 rows with 400 in the window gives length 400.
	    PointFlow[] flowlist = new PointFlow[index];
	    for (int i = 0; i< index ;i++) {
	    	flowlist[i] = flowlist2[i];
	    }
	    
	    csvReader = null;
	    
	    //data check
	    if (pointlist == null || flowlist == null) {System.out.println("data load failed");}
	    
	    //check outside points
		System.out.println("check outside points");
		PointFlow[] checkedflow = DataCheck.CrossBorderCheck2(flowlist, shapes);
		// Only endpoints of flows that passed the border check are indexed, not the full
		// pointlist.
		Point[] point_boundary = new Point[checkedflow.length * 2];
		for (int i = 0;i<checkedflow.length; i++) {
			//build points possible ends from the flows
			point_boundary[2*i] = checkedflow[i].getStartpoint();
			point_boundary[2*i+1] = checkedflow[i].getEndpoint();
    	} 
		System.out.println(checkedflow.length);
		
	    //check duplicate points
		System.out.println("check duplicate points");
		int num = pointlist.length;
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(point_boundary);
		System.out.println(checkedpoints.size());
	    
	    //build index for points
	    System.out.println("build index");
		java.util.Map<Point,ArrayList<Point>> multimap = Voronoi_kNearestNeighbor.buildVoronoiIndex(checkedpoints);
		// position in checkedpoints of the point that stands for each point id
		HashMap<Integer, Integer> point_index = new HashMap<Integer, Integer>();
		for (int i = 0; i < checkedpoints.size(); i++) {
			point_index.put(checkedpoints.get(i).getId(), i);
			if (checkedpoints.get(i).getRepresentedPoints() != null)
				for (Point p : checkedpoints.get(i).getRepresentedPoints()) point_index.put(p.getId(), i);
		}
		int[] flags = new int[pointlist.length];
		HashMap<Integer, PointFlow> flow_store = new HashMap<Integer, PointFlow>(checkedflow.length);
		
		for (int i = 0;i<checkedflow.length; i++) {
			//insert the flows into HashMap
				flow_store.put(checkedflow[i].getId(), checkedflow[i]);
    	}
		
		//local density of each flow (determined by both start and end points)
		HashMap<Integer, Integer> dense_map = new HashMap<Integer, Integer>(checkedflow.length);
		
		//near points of each point
		HashMap<Integer,ArrayList<Point>> near_points = new HashMap<Integer,ArrayList<Point>>(checkedpoints.size());
		
		// One row per checked flow: column j is the distance to its j-th nearest flow (column 0, the
		// flow itself, is 0); printed below as comma-separated lines, each ending in a trailing comma.
		double [][] k_dist = new double[checkedflow.length][7];
		int k = 0;
		for (int i = 0;i<checkedflow.length;i++) {
			
			//local neighbors of each flow
			ArrayList<Point> start_near_points = new ArrayList<Point>();
			ArrayList<Point> end_near_points = new ArrayList<Point>();
			
			k = 0;
			int fid = checkedflow[i].getId();
			// start point of the flow
			Point startpoint = checkedflow[i].getStartpoint();
			start_near_points.add(startpoint);
			int pid = startpoint.getId();
			double p1_x = startpoint.getX();
		    double p1_y = startpoint.getY();
			
			// end point of the flow
			Point endpoint = checkedflow[i].getEndpoint();
			end_near_points.add(endpoint);
			pid = endpoint.getId();
			double p2_x = endpoint.getX();
		    double p2_y = endpoint.getY();
			
		    // The distance of two flows is the larger of their start and end distances. The index
		    // walks the points nearest the start in order of distance; each start among them gives
		    // a flow (sid/2, the first being this flow). The walk is doubled until the 7th nearest
		    // of these flows is no farther than its last point, so no flow left out is nearer. The
		    // walk stops before its last point, so once it would reach every end, all ends are taken.
		    ArrayList<Double> dist = new ArrayList<Double>();
		    for (int n = Math.min(50, point_boundary.length); ; n = Math.min(2 * n, point_boundary.length)) {
		    	Arrays.fill(flags, -1);
		    	ArrayList<Integer> near = new ArrayList<Integer>();
		    	if (n < point_boundary.length)
		    		near = Voronoi_kNearestNeighbor.SearchNearestNeighborID(point_index.get(startpoint.getId()), checkedpoints, n, 0, Double.MAX_VALUE, multimap, flags);
		    	else
		    		for (Point p : point_boundary)
		    			near.add(p.getId());
		    	dist.clear();
		    	for (int sid : near)
		    		if (sid % 2 == 0)
		    			dist.add(Math.max(Math.hypot(pointlist[sid].getX() - p1_x, pointlist[sid].getY() - p1_y),
		    					Math.hypot(pointlist[sid + 1].getX() - p2_x, pointlist[sid + 1].getY() - p2_y)));
		    	Collections.sort(dist);
		    	Point last = pointlist[near.get(near.size() - 1)];
		    	if (dist.size() > 6 && dist.get(6) <= Math.hypot(last.getX() - p1_x, last.getY() - p1_y) || n == point_boundary.length)
		    		break;
		    }
	        while (k < 6 && k < dist.size() - 1){
			k++;
			k_dist[i][k] = dist.get(k);
			}
			
		} //end of flow for-loop
		
		for (int i= 0; i < k_dist.length;i++) {
			for (int j= 0; j < k_dist[0].length; j++) {
				System.out.print(k_dist[i][j] + ",");
			}
			System.out.println();
		}
		
		
	}
}
