/*
 * Reads flows from a CSV, keeps those that the border check returns against polygons built from a
 * boundary shapefile, and prints how many flows and how many points remain after the duplicate
 * check. Each row yields an origin point in slot 2i, a destination in slot 2i+1 and a flow linking
 * them. The checked flows are flattened back into the same paired layout before the duplicate
 * check.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;

import java.awt.Shape;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class MultiScaleMap {
	public static String svnfolder = "C:/Users/user/workspace/project";
	public static void main(String[] args) {
		ShapeFile shp = null;
		String boundaryshape = "C:\\temp\\taxi\\shenzhen_downtown.shp"; 
		// If the shapefile cannot be opened, a dialog is shown and the stack trace printed, but
		// execution still continues to MapUtil.createPolygons.
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);
		String strPtsFilePath = "C:\\Users\\user\\workspace\\project\\data\\SZ_Taxi\\downtownflow.csv";

		// load data
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];
		Point[] pointlist = new Point[rows*2];
		
		
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		Date date1=null;
		Date date2 = null;
		try {
		    date1 = formatter.parse("5:00:00");
		    date2 = formatter.parse("9:00:00");
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// read points
		int index=0;
		for (int i = 0; i < csvReader.rowCount; i++) {
			// Columns 0-1 are read as the destination and columns 2-3 as the origin, the reverse
			// of the order in which they land in the point slots.
			double dX = Double
					.valueOf(csvReader.values[i][0]);
			double dY = Double
					.valueOf(csvReader.values[i][1]);
			double oX = Double
					.valueOf(csvReader.values[i][2]);
			double oY = Double
					.valueOf(csvReader.values[i][3]);
			
			pointlist[2*i] = new Point(2*i, oX,oY);
			pointlist[2*i+1] = new Point(2*i+1, dX, dY);
			flowlist[i] = new PointFlow(i, pointlist[2*i], pointlist[2*i+1]);
			
		}
		csvReader = null;// release memory
		if (pointlist == null || flowlist == null) {
			System.out.println("data load failed");
		}
		
		System.out.println("check outside points");
		PointFlow[] checkedflow = DataCheck.CrossBorderCheck2(flowlist, shapes);
		// Pairs are rebuilt by flow position, so checked flow 3 fills slots 6 (start) and 7 (end).
		Point[] point_boundary = new Point[checkedflow.length*2];
		
		for(int i=0;i<checkedflow.length;i++){
			point_boundary[2*i] = checkedflow[i].getStartpoint();
			point_boundary[2*i+1] = checkedflow[i].getEndpoint();
		}
		System.out.println(checkedflow.length);
		System.out.println("check duplicate points");
		int num=pointlist.length;
		ArrayList<Point> checkedpoints=DataCheck.duplicateCheck(point_boundary);
		System.out.println(checkedpoints.size());
	}

}
