/*
 * Builds a kernel-smoothed map of origin-destination flows that end near one focus location, and
 * writes it as a point shapefile with a value table. main reads flows from a CSV and keeps those
 * whose both ends lie in the first boundary polygon. It indexes their endpoints in STR-trees and
 * lays a grid of sample points over the extent of those points, keeping only dense cells through
 * isPointDensityGreaterThres. Each flow then adds a product of two Gaussian weights to every
 * (start sample, end sample) pair within the bandwidth of its ends. The weights of flows into the
 * focus sample become the output values.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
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
import org.geotools.data.shapefile.shp.ShapefileWriter;

public class Contourmap {
		
	public static void main(String[] args){
		
		// The focus location is always stored as sample 0, so row 0 and column 0 of the weight
		// matrix describe flows leaving from it and arriving at it.
		double focus_x1 = 114.113875;
		double focus_y1 = 22.534464;
		
		int  sample_num = 10000;   //the number of sample points.
		double bandwith = 0.01;  // the kernel bandwidth
		double point_density_bandwidth = 0.01;
		// Compared against the point count divided by the bandwidth squared in
		// isPointDensityGreaterThres; with a bandwidth of 0.01, a sample needs more than 100
		// indexed endpoints within its square to be kept.
		double point_density_threshold = 1000000; // a threshold for the point density
		
		//specify the path of a dataset.
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv";
		
		//read in the dataset.
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader  = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
		
		// CSV row i becomes flow i. Its origin (columns 3 and 4) gets point id 2i and its
		// destination (columns 0 and 1) gets id 2i+1, and these ids later index start_centroids
		// and end_centroids directly.
		PointFlow[] flowlist = new PointFlow[rows];
	    Point[] pointlist = new Point[rows*2];
	    DateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
	    
	    for (int i = 0; i < csvReader.rowCount; i++) {
        	String str_date = String.valueOf(csvReader.values[i][2]);
        	Date date = null;
			try {
				// Column 2 is parsed as a time of day; if parsing fails, the exception is printed
				// and the flow keeps a null date.
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			}
        	
        	double dX = Double.valueOf(csvReader.values[i][0]);
        	double dY = Double.valueOf(csvReader.values[i][1]);
        	double oX = Double.valueOf(csvReader.values[i][3]);
        	double oY = Double.valueOf(csvReader.values[i][4]);
        	
        	pointlist[2*i] = new Point(2*i, oX, oY);
        	pointlist[2*i + 1] = new Point(2*i + 1, dX, dY);
        	flowlist[i] = new PointFlow(i, pointlist[2*i], pointlist[2*i + 1], 1, date);
        }
	    csvReader = null;
		
	    if (pointlist == null || flowlist == null){
			System.out.println("data load failed");
		}
	    
	    //specify the path of a shape file.
		String boundaryshape = "C:\\temp\\shenzhen_boundary.shp";

		ShapeFile oshp = null;
		try {
			oshp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null, "Cannot open the shape file: "
					+ boundaryshape);
			e1.printStackTrace();
		}

		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		//a function to only keep the points inside a boundary.
		System.out.println("check outside points");
		// Only flows with both ends inside shapes[0] survive. Their points keep their original
		// ids, so even ids are starts and odd ids are ends.
		ArrayList<PointFlow> checkedflow = DataCheck.CrossBorderCheck(flowlist, shapes);
		
		Point[] point_boundary = new Point[checkedflow.size()*2];
		for(int i=0; i<checkedflow.size(); i++){
			point_boundary[2*i] = checkedflow.get(i).getStartpoint();
			point_boundary[2*i+1] =  checkedflow.get(i).getEndpoint();
		}
		
		System.out.println(checkedflow.size());

		System.out.println("build index");
		
		//set up an index for searching
		STRtree start_sindex = new STRtree();
		// sindex holds every kept endpoint for the density tests. start_sindex and end_sindex hold
		// only starts (even positions) and only ends (odd positions), so kernel assignment can be
		// done separately for each end of a flow.
		STRtree sindex = new STRtree();
		
		double x = 0;
		double y = 0;
		
		for (int i = 0; i < point_boundary.length; i++) {
			int id = point_boundary[i].getId();
			x = point_boundary[i].getX();
			y = point_boundary[i].getY();
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);
		}
		// A JTS STRtree must be built before it is queried and accepts no inserts afterwards, so
		// each tree is filled completely first.
		sindex.build();
		   
		for (int i = 0; i < point_boundary.length; i=i+2) {
			int id = point_boundary[i].getId();
			x = point_boundary[i].getX();
			y = point_boundary[i].getY();
			Envelope itemEnv = new Envelope(x, x, y, y);
			start_sindex.insert(itemEnv, id);
		}
		start_sindex.build();
		
		STRtree end_sindex = new STRtree();
		
		for (int i = 1; i < point_boundary.length; i=i+2) {
			int id = point_boundary[i].getId();
			x = point_boundary[i].getX();
			y = point_boundary[i].getY();
			Envelope itemEnv = new Envelope(x, x, y, y);
			end_sindex.insert(itemEnv, id);
		}
		end_sindex.build();
		
		// The root bounds cover every kept endpoint and give the sampling extent.
		Envelope boundary =((Envelope)sindex.getRoot().getBounds());
		
		// sample points
		
		double areas = boundary.getArea();
		// The cell size is chosen so that about sample_num square cells tile the box. For example,
		// a 0.5 by 0.4 box has area 0.2, so each cell has area 2e-5 and a side of about 0.00447,
		// giving roughly 112 by 89 cells.
		double pix_areas = areas/sample_num;
		double pix_radius = Math.sqrt(pix_areas);
		double half_pix_radius = 0.5 * pix_radius; 
		
		ArrayList<Point> sample_points = new ArrayList<Point>();
		Point sample = new Point(0, focus_x1, focus_y1); 
		sample_points.add(sample);
		
		double minx = boundary.getMinX();
		double miny = boundary.getMinY();
		double maxx = boundary.getMaxX();
		double maxy = boundary.getMaxY();
		
		int sampleid= 1;
		// Grid points sit at cell centres, starting half a cell in from the minimum corner.
		// sampleid grows only when a point is kept, so each kept sample's id equals its index in
		// sample_points.
		for(double sy = miny + half_pix_radius; sy < maxy; sy += pix_radius){
			for(double sx = minx + half_pix_radius; sx < maxx; sx += pix_radius){
				sample = new Point(sampleid, sx, sy); 
				if(isPointDensityGreaterThres(sindex, sample, point_density_bandwidth, point_density_threshold )){
					sample_points.add(sample);
					sampleid++;
				}
			}
		}
		
		//get kernel centroids
		
		
		Set[] start_centroids = new Set[pointlist.length];
		// Sized by all points, not just kept ones, because point ids run up to 2*rows-1; the sets
		// for points outside the boundary stay empty.
		Set[] end_centroids = new Set[pointlist.length];
		     
		for (int i = 0; i < pointlist.length; i++) {
			start_centroids[i] = new HashSet();
			end_centroids[i] = new HashSet();
		}
		     
		for (int i = 0; i < sample_points.size(); i++) {
			double sx = sample_points.get(i).getX();
			double sy = sample_points.get(i).getY();
			
			// The query window is a square of half-width bandwith, so a point is linked to every
			// sample within that distance on each axis, which reaches bandwith times sqrt(2) along
			// the diagonal.
			List points = start_sindex.query(new Envelope(sx - bandwith, sx + bandwith,sy - bandwith, sy + bandwith));
			            
			for (int j = 0; j < points.size(); j++) {
				// The index items are the Integer point ids inserted above, recovered through
				// their string form.
				int pid = Integer.valueOf(points.get(j).toString());
				start_centroids[pid].add(i);
			}
			
			points = end_sindex.query(new Envelope(sx - bandwith, sx + bandwith,sy - bandwith, sy + bandwith));
			
			for (int j = 0; j < points.size(); j++) {
				int pid = Integer.valueOf(points.get(j).toString());
				end_centroids[pid].add(i);
			}
		}

		// Entry [i][j] accumulates the weight of flows starting near sample i and ending near
		// sample j. The matrix holds the square of the sample count in doubles, for example 800 MB
		// for 10000 samples.
		double[][] weight = new double[sample_points.size()][sample_points.size()];
			     
		for (int i = 0; i < sample_points.size(); i++) {
			for (int j = 0; j < sample_points.size(); j++) {
				weight[i][j] = 0;
			}
		}
			     
		// Iterates over all flows, including those dropped by the border check; their centroid
		// sets are empty, so they add nothing.
		for (int i = 0; i < flowlist.length; i++) {
			Point start = flowlist[i].getStartpoint();
			double fsx = start.getX();
			double fsy = start.getY();
			Point end = flowlist[i].getEndpoint();
			double fex = end.getX();
			double fey = end.getY();
				    
			Set startcent = start_centroids[start.getId()];
			Set endcent = end_centroids[end.getId()];
			Iterator<Integer> iterator1 = startcent.iterator();
				    	
			while(iterator1.hasNext()){
				// ecid is a sample near the flow's start and scid is a sample near its end,
				// matching the [start][end] layout of weight.
				int ecid = iterator1.next().intValue();
		        double ox = sample_points.get(ecid).getX();
				double oy = sample_points.get(ecid).getY();
				Iterator<Integer> iterator2 =  endcent.iterator();
				    		
				while(iterator2.hasNext()){
				    int scid = iterator2.next().intValue();
				    double dx = sample_points.get(scid).getX();
					double dy = sample_points.get(scid).getY();
	
					double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy)* (oy - fsy));
		            double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey)* (dy - fey));
		            // Gaussian kernel: a distance equal to bandwith gives exp(-0.5) ≈ 0.607, and
		            // the window corner at bandwith*sqrt(2) gives exp(-1) ≈ 0.368. A flow's
		            // contribution is the product of its start weight and its end weight.
		            double weight1 = Math.exp(-0.5 * Math.pow((double) distance1/bandwith, 2));
		            double weight2 = Math.exp(-0.5 * Math.pow((double) distance2/bandwith, 2));
		            weight[ecid][scid] += weight1*weight2;
				}
			}
		}

	    //generate tour map
		 
		double[] start_focus = new double[sample_points.size()-1];
        double[] end_focus = new double[sample_points.size() - 1];
         
        // Sample 0 is the focus, so the output arrays are shifted by one. Entry i-1 holds
        // weight[0][i] (focus to sample i) and weight[i][0] (sample i to focus).
        for (int i = 1; i < sample_points.size(); i++) {
        	start_focus[i-1] = weight[0][i];
        	end_focus[i-1] = weight[i][0];
        }
         
        com.vividsolutions.jts.geom.Point[] geomArray = new com.vividsolutions.jts.geom.Point[sample_points.size()-1];
        
        GeometryFactory geomFact = new GeometryFactory( );
        
        // Geometries are built in the same shifted order, so geometry k matches record k in the
        // dbf.
        for(int i = 1; i< sample_points.size(); i++  ){
        	double samplex = sample_points.get(i).getX();
        	double sampley = sample_points.get(i).getY();
        	double[] coords = {samplex,sampley};
        	CoordinateSequence cs = new PackedCoordinateSequence.Double(coords, 2);
        	geomArray[i-1] = new com.vividsolutions.jts.geom.Point(cs, geomFact);
        }
        
        // The bandwidth is appended to the file name, which ends in _0.01 with the defaults; the
        // .shp, .shx and .dbf files share this base name.
        String tourmap = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\contour\\tourmap_trainstation_end_"+bandwith; 
        String fileNames[] = new String[2];
        fileNames[0] = "clusterid";
        fileNames[1] = "value";
         
        Object records[][] = new Object[sample_points.size()-1][2];
        // Each record pairs a zero-based sample index with the weight of flows from that sample
        // into the focus.
        for(int i = 0; i<sample_points.size()-1; i++ ){
        	records[i][0] = i;
        	records[i][1] = end_focus[i];
        }
               
        
        try {
        	GeometryCollection geoms = null;
        	geoms = new GeometryCollection(geomArray,geomFact);
        	File shp = new File(tourmap + ".shp");
        	File shx = new File(tourmap + ".shx");
        	FileOutputStream shpStream = new FileOutputStream(shp);
			FileOutputStream shxStream = new FileOutputStream(shx);
			FileChannel shpChan = shpStream.getChannel();
			FileChannel shxChan = shxStream.getChannel();
			ShapefileWriter writer = new ShapefileWriter(shpChan, shxChan);
            // Writes the points as a POINT shapefile, with the index file written alongside
            // through the second channel.
            writer.write(geoms, ShapeType.POINT);
        } catch (IOException e) {
        	e.printStackTrace();
        	return;
        }
        
		// The dbf is written only after the shapefile write succeeded.
		ShapefileDataReader.writeDbfData(fileNames, records, tourmap);	
		System.out.println("tourmap file done "+tourmap);
	}
	
	//the function to evaluate a point density for dense region detection
	static boolean isPointDensityGreaterThres( STRtree sindex, Point sample,
		     double point_density_bandwidth, double threshold) {
		double x =sample.getX();
		double y =sample.getY();
		List points = sindex.query(new Envelope(x - point_density_bandwidth, x
		    + point_density_bandwidth, y - point_density_bandwidth, y
		    + point_density_bandwidth));
		// n counts the indexed endpoints in the square of half-width point_density_bandwidth
		// around the sample, counting every point that shares one location.
		int n =points.size();
		// The count is divided by the bandwidth squared, which is a quarter of the square's area.
		// With a bandwidth of 0.01 and a threshold of 1e6, n=101 gives 1.01e6 and passes, while
		// n=100 equals the threshold and fails.
		if (n/(point_density_bandwidth*point_density_bandwidth)>threshold) {
			  return true;
		  }
		return false;
	}
}
