/*
 * Estimates flow strength between grid zones as the fixed-width variant does, but sizes each
 * zone's kernel by its k nearest indexed endpoints. After loading and border-checking flows and
 * building the STRtree, main keeps dense grid centres through
 * STR_nearestNeighbor.isPointDensityGreaterThres. For each centre it takes its k nearest points as
 * members and the distance to the k-th as that zone's kernel width. Each flow adds the product of
 * two endpoint Gaussian factors to a zone-by-zone matrix, each scaled by its own zone's width.
 * Per-zone circles go to a shapefile and the matrix to a CSV, and sort orders rows by their second
 * column.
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
import java.util.Set;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.shp.ShapeType;

/**
 * detect flow direction from quadrat centroids, local bandwith method
 * (k nearest neighbours), optimized by rtree index
 */
public class Rasterbased_FlowDetect_Local {
						
	/**
	 * All parameters and paths are set in code; args is not read.
	 */
	public static void main(String[] args) {
		
		//get quadrat centroids
		int sample_num = 1000;
		double r = 0.01;
		// Neighbour count per sample centre: every kept centre takes k points as members whatever
		// their distance, and the value appears in the output file names.
		int k = 5000;

		
		double point_density_bandwidth = 0.01;
		// Passed to STR_nearestNeighbor.isPointDensityGreaterThres to drop sparse grid centres
		// before the costlier k-neighbour search.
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
		// Origin ids are 2i and destination ids 2i+1, matching their slots, which the k-th
		// neighbour lookup through pointlist[kid] relies on.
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
		// Only the flows returned here feed the indexes, the grid extent and the neighbour sets,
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
			// Each point goes in as a zero-size envelope carrying its id, so results are Integer
			// ids rather than Points.
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);
		}
		
		// build must come before getRoot so the root bounds cover every inserted point.
		sindex.build();
		Envelope boundary = (Envelope) sindex.getRoot().getBounds();		
		double areas = boundary.getArea();
		// With an area of 0.4 and 1000 samples each cell is 0.0004, giving a side of 0.02.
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
		// the maximum.
		for (double sy = miny+half_pix_radius; sy < maxy; sy += pix_radius) {
			for (double sx = minx+half_pix_radius; sx<maxx; sx+= pix_radius) {
				//keep only samples in dense areas
				if(STR_nearestNeighbor.isPointDensityGreaterThres(sindex, sx, sy, point_density_bandwidth, point_density_threshold)) {
				    // The Point is made only for kept centres, so each sample's id equals its
				    // index in sample_points.
				    Point sample = new Point(sampleid,sx,sy);
				    sample_points.add(sample);
				    sampleid++;
				}			
			}
		}
				
		//find neibours of sampled points
		Set<Integer>[] centroids = new Set[pointlist.length];
		for (int i = 0; i<pointlist.length; i++) {
			centroids[i] = new HashSet<Integer>();	
		}
		
		//build separate rtree indexes for start points and end points
		STRtree start_index = new STRtree();
		STRtree end_index = new STRtree();
		for (int i = 0; i<point_boundary.length; i+=2) {
			int id = point_boundary[i].getId();	
			x = point_boundary[i].getX();
			y = point_boundary[i].getY();			
			Envelope itemEnv = new Envelope(x, x, y, y);
			start_index.insert(itemEnv, id);
		}
		start_index.build();
		
		for (int i = 1; i<point_boundary.length; i+=2) {
			int id = point_boundary[i].getId();	
			x = point_boundary[i].getX();
			y = point_boundary[i].getY();			
			Envelope itemEnv = new Envelope(x, x, y, y);
			end_index.insert(itemEnv, id);
		}
		end_index.build();
				
		double xx = 0;
		double yy = 0;
		
		double[] start_bandwith = new double[sample_points.size()];
		double[] end_bandwith = new double[sample_points.size()];
		for (int i=0; i<sample_points.size(); i++) {
			double sx = sample_points.get(i).getX();
			double sy = sample_points.get(i).getY();
			// Neighbours come from the combined index sindex, so start and end points compete for
			// the same k places.
			ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigbor(sindex,k,sx,sy,pointlist);
			for (int j=0; j<nearestk.size();j++) {
				int pid = Integer.valueOf(nearestk.get(j).toString());
				centroids[pid].add(i);
			}
			//bandwith is the distance to the k-th nearest point
			int kid = Integer.valueOf(nearestk.get(k-1).toString());
			double cx = pointlist[kid].getX();
			double cy = pointlist[kid].getY();
			// A centre at (0,0) whose k-th point is at (0.003,0.004) gets width 0.005; if that
			// point coincides with the centre the width is 0, and later factors become 0 for
			// endpoints off the centre and NaN for one on it.
			double bandwi = Math.sqrt((sx-cx)*(sx-cx)+(sy-cy)*(sy-cy));
			start_bandwith[i] = bandwi; 
		}
		
		
		//Contains the interaction coefficient between two raster zones
		double[][] weight = new double[sample_points.size()][sample_points.size()];
		for (int i =0; i<sample_points.size(); i++) {
			for (int j =0; j<sample_points.size(); j++) {
				weight[i][j] = 0;
			}
		}
				
	    
		// Every loaded flow is visited; one whose endpoints belong to no zone has empty sets and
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
			
			// Each zone holding the start is paired with each zone holding the end; ecid picks the
			// row and scid the column.
			while (iterator1.hasNext()) {				
				int ecid = iterator1.next();
				double ox = sample_points.get(ecid).getX();
				double oy = sample_points.get(ecid).getY();
				// start_bandwith holds the one width computed per zone, so r1 is the start-side
				// zone's width and r2 below is the end-side zone's.
				double r1 = start_bandwith[ecid];
				Iterator<Integer> iterator2 = endcent.iterator(); 					
				
				while (iterator2.hasNext()) {
					int scid = iterator2.next();
						
					double dx = sample_points.get(scid).getX();	
					double dy = sample_points.get(scid).getY();
					double r2 = start_bandwith[scid];
					
					double distance1 = Math.sqrt((ox-fsx)*(ox-fsx)+(oy-fsy)*(oy-fsy));
					double distance2 = Math.sqrt((dx-fex)*(dx-fex)+(dy-fey)*(dy-fey));
					
					
					// A start point 0.005 from a centre of width 0.01 gives exp(-0.125), about
					// 0.88, while the same distance at width 0.005 gives about 0.61.
					double weight1 = Math.exp(-0.5*Math.pow((distance1/r1), 2));
					double weight2 = Math.exp(-0.5*Math.pow((distance2/r2), 2));
					weight[ecid][scid] += weight1*weight2;
					
					
				} 
							
			}
					
		}
		
		
		//write clusters to a shapefile
		String clusterfilename = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\flow_detect\\clusters_circle_bandwithlocal_raster_"+ k + "_" + sample_num;
		// Circle radii are the per-zone widths, so each outline shows the reach of that zone's k
		// neighbours.
		writeClusterCircleoutline(sample_points, start_bandwith,clusterfilename);
		
		//write flow_value to a csv file
		String flow_value_file = "C:\\Users\\analyst\\workspace\\project\\data\\SZ_Taxi\\flow_detect\\clusters_circle_bandwithlocal_raster_"+ k + "_" + sample_num + ".csv";
		// Rows are start-side zones and columns end-side zones, both in sample_points order.
		ReadCSVFile.writeToCSV(null, null, weight,flow_value_file );

		System.out.println(flow_value_file+"flow_value file done");
	}
	
		
	/**
	 * Same outline writer as the fixed-width version, but each circle's radius comes from
	 * bandwith[i], so the array needs an entry for every point.
	 */
	static void writeClusterCircleoutline(ArrayList<Point> pointclusters, double[] bandwith, String clusterfilename) {
		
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
			R = bandwith[i];
			
			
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
		
		// Shapes and attributes are written in separate calls under one base name, so their counts
		// match only while both come from the same list.
		ShapefileDataReader.writeShapes(areas,clusterfilename,ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(fileNames, records, clusterfilename);
		System.out.println("clusteroutline file done "+clusterfilename);
		
	}
	
	/**
	 * Sorts rows in place, ascending by column 1, swapping row references whenever a later row is
	 * smaller; every row needs at least two entries. Second values 3,1,2 end as 1,2,3 after two
	 * swaps. Equal keys can change order: rows A(5), B(5), C(1) end as C, B, A.
	 */
	public static void sort(double[][] num) {
		double[] temp;
		for(int i=0;i<num.length;i++) {
			for(int j=i+1;j<num.length;j++) {
				if(num[j][1]<num[i][1]) {
                    temp=num[j];
                    num[j]=num[i];
                    num[i]=temp;
				}
			}
		}
	}
}
