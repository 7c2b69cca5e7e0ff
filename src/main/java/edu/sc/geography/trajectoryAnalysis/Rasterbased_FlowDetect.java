/*
 * Estimates flow strength between grid zones from a CSV of trips, using one fixed Gaussian kernel
 * width. main loads each row as a PointFlow with an even-id origin Point and an odd-id destination
 * Point. It keeps the flows returned by DataCheck.CrossBorderCheck against the boundary polygons
 * and indexes their endpoints in an STRtree. It then lays a regular grid of sample centres over
 * the index bounds, keeps the dense ones through isPointDensityGreaterThres, and records which
 * centres lie within the kernel window of each endpoint. Kernel products are summed into a
 * zone-by-zone matrix, circles of that radius go to a shapefile through writeClusterCircleoutline,
 * and the matrix goes to a CSV.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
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

import org.geotools.data.shapefile.shp.ShapeType;

/**
 * detect flow direction from quadrat centroids, fixed bandwith method,
 * optimized by rtree index
 */
public class Rasterbased_FlowDetect {
						
	/**
	 * All parameters and paths are set in code; args is not read.
	 */
	public static void main(String[] args) {
		
		//get quadrat centroids
		int sample_num = 4000;
		// Kernel width in map units: it is the half-side of the square search window around each
		// sample centre, the Gaussian scale in the weights, and part of the output file names.
		double bandwith = 0.005;
		
		double point_density_bandwidth = 0.01;
		// With a half-side of 0.01 the density test passes when more than 100 indexed points fall
		// in the window, since 100/0.0001 equals this threshold exactly and the comparison is
		// strict.
		double point_density_threshold = 1000000;
		
		ShapeFile shp = null;
		String boundaryshape = "C:\\temp\\shenzhen_boundary.shp";
		try {
			shp = new ShapeFile(boundaryshape);
					
		} catch (Exception e1) {
			// A failure here only shows a dialog and prints the trace; execution carries on to
			// createPolygons with the same path.
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\data_sta0.csv";
			
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, /*has header*/ true);
		int rows = csvReader.rowCount;
			
		PointFlow[] flowlist = new PointFlow[rows];
		// Each row gives two Points: the origin takes id 2i and the destination 2i+1, so a point's
		// id equals its slot in pointlist and centroids can be indexed by id.
		Point[] pointlist = new Point[rows*2];
			
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		
		for (int i = 0; i < csvReader.rowCount; i++)
		{
			// Column 2 holds a time of day; a parse failure is printed and the flow is still built
			// with a null date.
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;
			try {
				date = formatter.parse(str_date);								
			} catch (ParseException e) {
				System.out.println("Exception :"+e);
			}
			// Columns 0 and 1 are the destination coordinates and columns 3 and 4 the origin; a
			// non-numeric cell throws NumberFormatException and ends the run.
			double dX = Double.valueOf(csvReader.values[i][0]).doubleValue();
			double dY = Double.valueOf(csvReader.values[i][1]).doubleValue();
			
			double oX = Double.valueOf(csvReader.values[i][3]).doubleValue();
			double oY = Double.valueOf(csvReader.values[i][4]).doubleValue();
			pointlist[2*i] = new Point(2*i,oX,oY);
			pointlist[2*i+1] = new Point(2*i+1,dX,dY);			
			flowlist[i] = new PointFlow(i,pointlist[2*i],pointlist[2*i+1], 1, date);
		}
		csvReader = null;
		if(pointlist == null || flowlist == null)
		{
			System.out.println("data load failed");
		}
		
		//check start or end points outside the boundary shape
		System.out.println("check outside points");
		// Only the flows returned here feed the index, the grid extent and the neighbour sets,
		// while flowlist is still walked in full later.
		ArrayList<PointFlow> checkedflow = DataCheck.CrossBorderCheck(flowlist, shapes);
		Point[] point_boundary = new Point[checkedflow.size()*2];
		for (int i = 0; i<checkedflow.size(); i++) {
			point_boundary[2*i] = checkedflow.get(i).getStartpoint();
			point_boundary[2*i+1] = checkedflow.get(i).getEndpoint();
		}
		System.out.println(checkedflow.size());
			
		//build index
		System.out.println("build index");
		STRtree sindex = new STRtree();
		double x = 0;
		double y = 0;
		for (int i = 0;i<point_boundary.length ;i++) {			
			//insert points into STRtree index
			int id = point_boundary[i].getId();	
			x = point_boundary[i].getX();
			y = point_boundary[i].getY();			
			// Each point goes in as a zero-size envelope carrying its id, so queries return
			// Integer ids rather than Points.
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);
		}
		
		// build must come before getRoot so the root bounds cover every inserted point.
		sindex.build();
		Envelope boundary = (Envelope) sindex.getRoot().getBounds();		
		double areas = boundary.getArea();
		// Cell side is the square root of the bounds area split into sample_num cells: an area of
		// 0.4 over 4000 samples gives cells of 0.0001 and a side of 0.01.
		double pix_areas = areas/sample_num;
		
		double pix_radius = Math.sqrt(pix_areas);
		double half_pix_radius = 0.5*pix_radius;
		
		ArrayList<Point> sample_points = new ArrayList<Point>();
		
		double minx = boundary.getMinX();
		double miny = boundary.getMinY();
		double maxx = boundary.getMaxX();
		double maxy = boundary.getMaxY();
		
		int sampleid = 0;
		
			
		// Centres start half a cell in from the minimum corner and step a full cell while below
		// the maximum, so with side 0.01 and minx 0 they sit at 0.005, 0.015 and so on.
		for (double sy = miny+half_pix_radius; sy < maxy; sy += pix_radius) {
			for (double sx = minx+half_pix_radius; sx<maxx; sx+= pix_radius) {
				// A Point is made for every grid position, but sampleid advances only for kept
				// ones, so each kept sample's id equals its index in sample_points.
				Point sample = new Point(sampleid,sx,sy);
				//keep only samples in dense areas
				if(isPointDensityGreaterThres(sindex, sample, point_density_bandwidth, point_density_threshold))
				{
					sample_points.add(sample);
					sampleid++;
				}
			}
		}
		System.out.println("sample size: "+sample_points.size());
		
		//find neibours of sampled points
		Set<Integer>[] centroids = new Set[pointlist.length];
		for (int i = 0; i<pointlist.length; i++) {
			centroids[i] = new HashSet<Integer>();	
		}
		for (int i = 0; i<sample_points.size(); i++) {
			double sx = sample_points.get(i).getX();
			double sy = sample_points.get(i).getY();
			// The window is a square, so a point in its corner is bandwith·√2 from the centre and
			// later gets a kernel factor of exp(-1), about 0.37.
			List points = sindex.query(new Envelope(sx-bandwith,sx+bandwith,sy-bandwith,sy+bandwith));
			for (int j= 0; j<points.size();j++) {
				int pid = Integer.valueOf(points.get(j).toString());
				centroids[pid].add(i);				
			}
		}
		
		//Contains the interaction coefficient between two raster zones
		double[][] weight = new double[sample_points.size()][sample_points.size()];
		for (int i =0; i<sample_points.size(); i++) {
			for (int j =0; j<sample_points.size(); j++) {
				weight[i][j] = 0;
			}
		}
				
	    
		// Every loaded flow is visited; one whose endpoints fell in no window has empty sets and
		// adds nothing.
		for (int i = 0; i<flowlist.length; i++) {
			//start point of flow
			Point start = flowlist[i].getStartpoint();
			double fsx = start.getX();
			double fsy = start.getY();
						
			//end point of flow
			Point end = flowlist[i].getEndpoint();
			double fex = end.getX();
			double fey = end.getY();
							
			//get quadrats affected by each point
			Set startcent = centroids[start.getId()];			
			Set endcent = centroids[end.getId()];
			Iterator<Integer> iterator1 = startcent.iterator();
			
			// Each zone near the start is paired with each zone near the end, so a flow touching 3
			// start zones and 4 end zones adds to 12 cells; ecid picks the row and scid the
			// column.
			while (iterator1.hasNext()) {				
				int ecid = iterator1.next();
				double ox = sample_points.get(ecid).getX();
				double oy = sample_points.get(ecid).getY();
				Iterator<Integer> iterator2 = endcent.iterator(); 					
				
				while (iterator2.hasNext()) {
					int scid = iterator2.next();
						
					double dx = sample_points.get(scid).getX();	
					double dy = sample_points.get(scid).getY();
					
					
					double distance1 = Math.sqrt((ox-fsx)*(ox-fsx)+(oy-fsy)*(oy-fsy));
					double distance2 = Math.sqrt((dx-fex)*(dx-fex)+(dy-fey)*(dy-fey));
					
					
					// At distance 0.005 with bandwith 0.005 each factor is exp(-0.5), about 0.61,
					// so a flow that far from both centres adds about 0.37.
					double weight1 = Math.exp(-0.5*Math.pow((distance1/bandwith), 2));
					double weight2 = Math.exp(-0.5*Math.pow((distance2/bandwith), 2));
					weight[ecid][scid] += weight1*weight2;
					
					
				} 
							
			}
					
		}
		
		// Counts zone pairs whose summed weight reaches 1; a single flow adds at most 1, when both
		// endpoints sit exactly on the centres.
		int number = 0;
		for (int i = 0; i<sample_points.size(); i++) {
		    
			for (int j = 0; j<sample_points.size(); j++) {
			    if(weight[i][j]>=1) {
			        number++;
			    }
				
			}
		}
		System.out.println(number);
		
		
		//write clusters to a shapefile
		String clusterfilename = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\flow_detect\\clusters_circle_bandwithfix_raster_"+bandwith + "_" + sample_num;
		writeClusterCircleoutline(sample_points, bandwith,clusterfilename);
		
		//write flow_value to a csv file
		String flow_value_file = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\flow_detect\\clusters_circle_bandwithfix_raster_"+bandwith + "_" + sample_num + ".csv";
		// Rows are start-side zones and columns end-side zones, both in sample_points order.
		ReadCSVFile.writeToCSV(null, null, weight,flow_value_file );

		System.out.println(flow_value_file+"flow_value file done");
	}
	
		
	/**
	 * Builds a closed circle of radius bandwith around each point and writes them as polygons plus
	 * a one-field DBF under the same base name; areas[i] and records[i] stay aligned with
	 * pointclusters.
	 */
	static void writeClusterCircleoutline(ArrayList<Point> pointclusters, double bandwith, String clusterfilename) {
		
		GeneralPath[] areas = new GeneralPath[pointclusters.size()];
		double x = 0;
		double y = 0;
		
		// Control points offset by kappa·R let four cubic Bézier curves, one per quarter, closely
		// approximate a circle.
		double kappa =  0.5522847498;
	
		double R = 0;
		int size = 0;
		for (int i = 0; i<pointclusters.size(); i++) {
			
			x = 0;
			y = 0;		
			size = 0;
			x = pointclusters.get(i).getX();
			y = pointclusters.get(i).getY();	
			R = bandwith;
			
			
			areas[i] = new GeneralPath();
			// The path starts at the bottom of the circle and passes right, top and left before
			// returning.
			areas[i].moveTo(x, y-R);
			
			areas[i].curveTo(x+R*kappa,y-R,x+R,y-R*kappa,x+R,y);
			areas[i].curveTo(x+R,y+R*kappa,x+R*kappa,y+R,x,y+R);
			areas[i].curveTo(x-R*kappa,y+R,x-R,y+R*kappa,x-R,y);
			areas[i].curveTo(x-R,y-R*kappa,x-R*kappa,y-R,x,y-R);
			
			areas[i].closePath();
			
		}
		
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";		
		Object[][] records = new Object[pointclusters.size()][1]; 
		for (int i = 0; i<pointclusters.size(); i++) {
			records[i][0] = pointclusters.get(i).getClusterid();
		}
		
		// Shapes and attributes are written in separate calls, so their record counts match only
		// while both come from the same list.
		ShapefileDataReader.writeShapes(areas,clusterfilename,ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, clusterfilename);
		System.out.println("clusteroutline file done "+clusterfilename);
		
	}
	
	/**
	 * Counts indexed points in the square of half-side point_density_bandwidth around the sample
	 * and divides by the squared half-side, a quarter of the window's area; returns true only when
	 * the result is strictly above threshold, so with 0.01 and 1,000,000, 101 points pass and 100
	 * do not.
	 */
	static boolean isPointDensityGreaterThres(STRtree sindex, Point sample, double point_density_bandwidth, double threshold) {
			
		double x = sample.getX();
		double y = sample.getY();
		int n= sindex.query(new Envelope(x-point_density_bandwidth,x+point_density_bandwidth, y-point_density_bandwidth,y+point_density_bandwidth)).size();
		if((n/(point_density_bandwidth*point_density_bandwidth))>threshold) {
			return true;
		}
		
		return false;
		
	}
}
