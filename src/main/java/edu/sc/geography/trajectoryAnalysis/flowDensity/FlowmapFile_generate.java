/*
 * Counts taxi flows between polygon regions and prints the nonzero cells of the resulting
 * origin–destination matrix. main reads region polygons from a shapefile into a list, and the list
 * order sets the row and column indices of the matrix. It loads each CSV row as an origin point
 * and a destination point and keeps only flows whose time lies strictly between 5:00:00 and
 * 9:00:00. It then finds the region containing each flow's start and end with JTS contains tests,
 * and each flow that starts and ends in two different regions adds one to the matching cell.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.shp.ShapefileReader;

public class FlowmapFile_generate {
	public static void main(String[] args) throws ParseException{
		
		ShapeFile shp = null;
		String boundaryshape = "C:\\temp\\taxi\\shenzhen_downtown.shp";
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}
		MapUtil.createPolygons(boundaryshape);
		String regionshape = "C:\\_papers\\location_measure\\redcap_reg30_200_7am.shp";
		ArrayList<Geometry> shape = new ArrayList<Geometry>();
		try {
			ShpFiles sf = new ShpFiles(regionshape);
			ShapefileReader r = new ShapefileReader(sf, false, false);
			try {
				while (r.hasNext()) {
					// Each record's position in this list becomes its region number in flowmatrix
					// and in the printed output.
					Geometry g = (Geometry) r.nextRecord().shape();
					shape.add(g);
				}
			} finally {
				r.close();
			}
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + regionshape);
			e1.printStackTrace();
		}
		
		// Rows are start regions and columns are end regions; a missing region shapefile leaves
		// the list empty, which makes this a 0x0 matrix.
		double[][] flowmatrix = new double[shape.size()][shape.size()];
		String strPtsFilePath = "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv";
		
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
		edu.sc.geography.trajectoryAnalysis.PointFlow[] flowlist2 = new edu.sc.geography.trajectoryAnalysis.PointFlow[rows];
		// Each row gets two slots: the origin at 2i and the destination at 2i+1, and each point's
		// id equals its slot.
		edu.sc.geography.trajectoryAnalysis.Point[] pointlist = new edu.sc.geography.trajectoryAnalysis.Point[rows * 2];
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss"); 
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = formatter.parse("5:00:00");
			date2 = formatter.parse("9:00:00");
		} catch (Exception e) {
			e.printStackTrace();
		}
		int index = 0;
		for (int i = 0; i < csvReader.rowCount; i++) {
			// Columns 0–1 hold the destination and columns 2–3 the origin; column 4 holds the time
			// of day.
			double dX = Double.valueOf(csvReader.values[i][0]);// D
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][2]);// O
			double oY = Double.valueOf(csvReader.values[i][3]);
			String str_date = String.valueOf(csvReader.values[i][4]);
			Date date = null;
			
			// A malformed time string throws ParseException out of main, so a single bad row ends
			// the run.
			date = formatter.parse(str_date); 
			pointlist[2 * i] = new edu.sc.geography.trajectoryAnalysis.Point(2 * i, oX, oY);
			pointlist[2 * i + 1] = new edu.sc.geography.trajectoryAnalysis.Point(2 * i + 1, dX, dY);
			// Both comparisons are strict, so flows at exactly 5:00:00 or 9:00:00 are dropped;
			// points are still created for every row, filtered or not.
			if (date.before(date2)&&date.after(date1)){
				// The flow id is the filtered position rather than the CSV row, so kept flows are
				// numbered 0 to index-1 without gaps.
				flowlist2[index] = new edu.sc.geography.trajectoryAnalysis.PointFlow(index, pointlist[2 * i],
						pointlist[2 * i + 1],  1, date);
				index++;
			}
			
		}
		// Copies only the first index entries, so flowlist has no trailing nulls from rejected
		// rows.
		edu.sc.geography.trajectoryAnalysis.PointFlow[] flowlist = new edu.sc.geography.trajectoryAnalysis.PointFlow[index];
		for (int i = 0; i<index; i++){
			flowlist[i] = flowlist2[i];
		}
		csvReader = null;
		if (pointlist == null || flowlist == null) {
			System.out.println("data load failed");
		}
		System.out.println(flowlist.length);
		GeometryFactory gf = new GeometryFactory();
		for (int i = 0; i < flowlist.length; i++) {
			Coordinate coordinate = new Coordinate(flowlist[i].getStartpoint()
					.getX(), flowlist[i].getStartpoint().getY());
			Coordinate[] coordinates = new Coordinate[1];
			coordinates[0] = coordinate;
			CoordinateArraySequence cs = new CoordinateArraySequence(coordinates);
			// Wraps the start coordinate in a one-point JTS Point so it can be tested with
			// Geometry.contains.
			com.vividsolutions.jts.geom.Point spoint = new com.vividsolutions.jts.geom.Point(cs, gf);
			outerloop:
			for (int j = 0; j < shape.size(); j++) {
				
				// Regions are tried in list order, and the first one containing the start is used
				// when it also holds the end.
				if (((Geometry)shape.get(j)).contains(spoint)) {
					Coordinate coordinate2 = new Coordinate(flowlist[i].getEndpoint()
							.getX(), flowlist[i].getEndpoint().getY());
					Coordinate[] coordinates2 = new Coordinate[1];
					coordinates2[0] = coordinate2;
					CoordinateArraySequence cs2 = new CoordinateArraySequence(coordinates2);
					com.vividsolutions.jts.geom.Point epoint = new com.vividsolutions.jts.geom.Point(cs2, gf);
					// Scans every region for the end point, again taking the first that contains
					// it.
					for (int k = 0; k < shape.size(); k++) {
						if (shape.get(k).contains(epoint)) {
							
							// Flows that stay within one region are skipped, so the diagonal of
							// the matrix stays zero.
							if(j!=k){
							flowmatrix[j][k]++;
							}
							// Leaves both loops once the end region is found, so a flow adds to at
							// most one cell.
							break outerloop;
						}
						
					}
				}
				
			}
		}
		for (int i = 0; i < shape.size(); i++) {
			for (int j = 0; j < shape.size(); j++) {
				// Prints "start,end,count" for each nonzero cell, row by row.
				if(flowmatrix[i][j]!=0){
				System.out.print(i+",");
				System.out.print(j+",");
				System.out.println(flowmatrix[i][j]);
				}
			}
		}
	}
}
