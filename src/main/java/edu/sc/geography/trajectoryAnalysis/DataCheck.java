/*
 * Filters flows to those whose both ends fall inside a boundary polygon, and collapses endpoints
 * that compare equal. CrossBorderCheck and CrossBorderCheck2 apply the same test, one returning a
 * list and the other an exact-size array. duplicateCheck and duplicateDelete both sort their input
 * in place and keep the first point of each equal run, and duplicateCheck also attaches the rest
 * of the run to it. main runs the border check against a downtown polygon, prints the number of
 * distinct kept endpoints, and writes the coordinates of the kept flows to a CSV.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;

public class DataCheck {
	// sorts the points and merges each run of equal points into its first point
	public static ArrayList<Point> duplicateCheck(Point[] points){
		ArrayList<Point> uniquPoints = new ArrayList<Point>();
	    // Arrays.sort reorders the caller's array using Point's compareTo; an empty array yields
	    // an empty list.
	    Arrays.sort(points);
	    int i = 0;
	    while (i < points.length) {
	    	Point pointA = points[i];
	    	uniquPoints.add(pointA);
	    	i++;
	    	// Each later point that compares equal to pointA is recorded under pointA and skipped.
	    	// For example, sorted [A, A', B] returns [A, B] with A' attached to A.
	    	while((i < points.length)&&pointA.compareTo(points[i]) ==0){
		    	pointA.addRepresentedPoint(points[i]);
		    	i++;
		    }
	    }
		
	    return uniquPoints;
	}
	
	/**
	 * Returns the same points as duplicateCheck but records nothing on the kept points.
	 */
	public static ArrayList<Point> duplicateDelete(Point[] points){
		ArrayList<Point> checkedpoints = new ArrayList<Point>();
	    Arrays.sort(points);
	    
	    for(int i = 0; i < points.length; i++){
	    	Point compare = points[i];
	       	checkedpoints.add(compare);
		    // The inner loop walks the run of points equal to compare, and setting i to j-1 at the
		    // first different point lets the outer i++ land on it. For [A, A, B]: A is kept, j=1
		    // sets i=1, j=2 differs and sets i=1 again, then i becomes 2 and B is kept.
		    for(int j = i+ 1; j < points.length; j++){
	    	    if(compare.compareTo(points[j])!=0){
	    		   i=j-1;
	    	       break;
		     	}
		     	else{
	    	    	 System.out.print("");
		     		 i=j;
		    	}

	    	}
	    }

	    return checkedpoints;
	 }
	
	/**
	 * Tests only shapes[0]; the same PointFlow objects are returned, in their input order.
	 */
	public static ArrayList<PointFlow> CrossBorderCheck (PointFlow[] flowlist, Shape[] shapes){
		ArrayList<PointFlow> checkedflows = new ArrayList<PointFlow>();
		int num = 0;
		for(int i=0; i<flowlist.length; i++){
			 Point2D.Double startpoint = new Point2D.Double(flowlist[i].getStartpoint().getX(),flowlist[i].getStartpoint().getY());
			 Point2D.Double endpoint = new Point2D.Double(flowlist[i].getEndpoint().getX(), flowlist[i].getEndpoint().getY());
			 // Both ends must be inside, so a flow with either end outside is dropped.
			 if( shapes[0].contains( startpoint)&&shapes[0].contains( endpoint)){  
				 checkedflows.add(flowlist[i]);
			 }
			 else
				 num++;
		}
		return checkedflows;
	}
	
	/**
	 * Makes two passes over the flows: the first counts the matches to size the array exactly, and
	 * the second fills it in the same order as CrossBorderCheck.
	 */
	public static PointFlow[] CrossBorderCheck2 (PointFlow[] flowlist, Shape[] shapes){
		int num = 0;
	    for(int i=0; i<flowlist.length; i++){
	    	Point2D.Double startpoint = new Point2D.Double(flowlist[i].getStartpoint().getX(),flowlist[i].getStartpoint().getY());
	    	Point2D.Double endpoint = new Point2D.Double(flowlist[i].getEndpoint().getX(), flowlist[i].getEndpoint().getY());
	    	if ( shapes[0].contains( startpoint)&&shapes[0].contains( endpoint)){
	    		num++;
	    	}
	    }
	    PointFlow[] checkedflows = new PointFlow[num];
	    num = 0;
	    for(int i=0; i<flowlist.length; i++){
	    	Point2D.Double startpoint = new Point2D.Double(flowlist[i].getStartpoint().getX(),flowlist[i].getStartpoint().getY());
	    	Point2D.Double endpoint = new Point2D.Double(flowlist[i].getEndpoint().getX(), flowlist[i].getEndpoint().getY());
	    	if ( shapes[0].contains( startpoint)&&shapes[0].contains( endpoint)){
	    		checkedflows[num] = flowlist[i];
	    		num++;
	    	}
	    }
		return checkedflows;
	}
	
	public static void main(String[] args) {
		
		
		ShapeFile shp = null;
		String boundaryshape = "C:\\_papers\\flow_detect\\shenzhen_downtown.shp";   //downtown 
		
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: "
					+ boundaryshape);
			e1.printStackTrace();
		}

		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv";
		
		File ptsFile = new File(strPtsFilePath);
		 
		ReadCSVFile csvReader  = new ReadCSVFile(ptsFile, true);
		 
		
	    int rows = csvReader.rowCount;
	    PointFlow[] flowlist = new PointFlow[rows];
	    Point[] pointlist = new Point[rows*2];
		 
	    DateFormat formatter = new SimpleDateFormat ("hh:mm:ss");
	    Date date1 = null;
	    Date date2 = null;
	    
	    try { 
	    	date1 = formatter.parse("5:00:00");
	    	date2 = formatter.parse("9:00:00");
        }catch(Exception e) {
        	e.printStackTrace();
        }
	    
	    int index = 0;
	    for(int i=0; i<csvReader.rowCount; i++){
	    
		    double dX = Double.valueOf(csvReader.values[i][0]);
    	    double dY = Double.valueOf(csvReader.values[i][1]);
    	    double oX = Double.valueOf(csvReader.values[i][3]);
    	    double oY = Double.valueOf(csvReader.values[i][4]);
		 	          
		 		// Flows built here carry a null date.
		 		Date date = null;

    		// Uses the same id scheme as Contourmap, with the origin at 2i and the destination at
    		// 2i+1.
    		pointlist[2*i] = new Point(2*i, oX, oY);
    		pointlist[2*i + 1] = new Point(2*i + 1, dX, dY);
    		flowlist[i] = new PointFlow(i, pointlist[2*i], pointlist[2*i + 1], 1, date);
		 }

		csvReader = null;
		
		if(pointlist == null || flowlist == null){
			System.out.println("data load failed");
		}
		
		System.out.println("check outside points");
		ArrayList<PointFlow> checkedflow = CrossBorderCheck(flowlist, shapes);
		
		Point[] point_boundary = new Point[checkedflow.size()*2];
		for(int i=0; i<checkedflow.size(); i++){
			point_boundary[2*i] = checkedflow.get(i).getStartpoint();
			point_boundary[2*i+1] =  checkedflow.get(i).getEndpoint();
		}
		
		System.out.println(checkedflow.size());
		
		System.out.println("check duplicate points");
		int num = pointlist.length;
		
	    // The sort inside duplicateCheck reorders only point_boundary; the flows written below are
	    // read from checkedflow and keep their CSV order.
	    ArrayList<Point> checkedpoints = duplicateCheck(point_boundary);
	    System.out.println(checkedpoints.size()); 
	
	    double[][] flows = new double[checkedflow.size()][4];
	    
	    // Row j holds start x and y, then end x and y, of kept flow j, matching the field names
	    // x1, y1, x2, y2.
	    for(int j = 0; j<checkedflow.size(); j++){
	    	double x1 = checkedflow.get(j).getStartpoint().getX();
	    	double y1 = checkedflow.get(j).getStartpoint().getY();
	    	double x2 = checkedflow.get(j).getEndpoint().getX();
	    	double y2 = checkedflow.get(j).getEndpoint().getY();
	    		
	    	flows[j][0] = x1;
	    	flows[j][1] = y1;
	    	flows[j][2] = x2;
	    	flows[j][3] = y2;
	    }
	   
	    String flow_value_file = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\downtown_points.csv";
	    String[] fieldNames ={"x1", "y1", "x2", "y2"};
	    ReadCSVFile.writeToCSV(fieldNames, null, flows, flow_value_file);
	    System.out.println("flow file saved. "+ flow_value_file);	
	}	  
}
