/*
 * Reads origin–destination rows from a CSV file, turns each row into an origin point, a
 * destination point and a flow joining them, keeps the flows returned by
 * DataCheck.CrossBorderCheck for the boundary polygons built from a shapefile, and writes the kept
 * flows to a new CSV file. Points are stored in pairs, the origin at index 2i and the destination
 * at 2i+1, and each point's id equals its index. The kept flows' start and end coordinates and
 * times become the output rows.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;

import java.awt.Shape;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class Select_inside_boundary {
	public static void main(String args[]) {

		// read csv point into points
		String strPtsFilePath = "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);

		// create point flors and point list
		int rows = csvReader.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];
		// Each row yields two points, so the array is twice the row count; row 5, for example,
		// fills slot 10 with its origin (columns 3 and 4) and slot 11 with its destination
		// (columns 0 and 1).
		Point[] pointlist = new Point[rows * 2];

		// parse date
		Date date = null;
		// "HH" reads input times as 24-hour clock values; the output formatter further down writes
		// them back in another pattern.
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		for (int i = 0; i < csvReader.rowCount; i++) {

			double dX, dY, oX, oY;
			dX = Double.valueOf(csvReader.values[i][0]);
			dY = Double.valueOf(csvReader.values[i][1]);

			oX = Double.valueOf(csvReader.values[i][3]);
			oY = Double.valueOf(csvReader.values[i][4]);

			String str_date = String.valueOf(csvReader.values[i][2]);
			date = null;
			try {
				// date is reset for every row, so a row whose time fails to parse keeps a
				// null date.
				date = (Date) formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :" + e);
			}
			pointlist[2 * i] = new Point(2 * i, oX, oY);
			pointlist[2 * i + 1] = new Point(2 * i + 1, dX, dY);
			// Flow i links row i's own origin and destination points, carries weight 1 and holds
			// the parsed time.
			flowlist[i] = new PointFlow(i, pointlist[2 * i],
					pointlist[2 * i + 1], 1, date);
		}
		csvReader = null;

		if (pointlist == null || flowlist == null) {
			System.out.println("data load failed");
		}

		// read boundary
		ShapeFile shp = null;
		String boundaryshape = "C:\\_papers\\flow_detect\\shenzhen_downtown.shp";
		try {
			shp = new ShapeFile(boundaryshape);
		} catch (Exception e1) {
			JOptionPane.showMessageDialog(null,
					"Cannot open the shape file: " + boundaryshape);
			e1.printStackTrace();
		}

		// change shapefile to shapes
		Shape[] shapes = MapUtil.createPolygons(boundaryshape);

		// check outside points
		System.out.println("check outside points");

		// The flows that are kept are the ones CrossBorderCheck returns for the polygons built
		// from the boundary shapefile.
		ArrayList<PointFlow> checkedflow = DataCheck.CrossBorderCheck(
				flowlist, shapes);
		// Keeps the same pair layout as pointlist, with the start point at 2i and the end point at
		// 2i+1.
		Point[] point_boundary = new Point[checkedflow.size()*2];
		for (int i= 0 ; i< checkedflow.size(); i++){
			point_boundary[2 * i] = checkedflow.get(i).getStartpoint();
			point_boundary[2 * i + 1] = checkedflow.get(i).getEndpoint();
		}
		System.out.println(checkedflow.size());
		
		
		//write to csv
		//set new time format
		DateFormat formatter1 = new SimpleDateFormat("hh:mm:ss a");
		
		// Output columns are start x, start y, end x, end y and time, in the same order as the
		// header passed to writeToCSV; the input instead had the destination first.
		String[][] flowset = new String[checkedflow.size()][5];
		for (int i=0 ; i< checkedflow.size(); i++){
			
			flowset[i][0]=String.valueOf(checkedflow.get(i).getStartpoint().getX());
			flowset[i][1]=String.valueOf(checkedflow.get(i).getStartpoint().getY());
			flowset[i][2]=String.valueOf(checkedflow.get(i).getEndpoint().getX());
			flowset[i][3]=String.valueOf(checkedflow.get(i).getEndpoint().getY());
			Date dd = checkedflow.get(i).getDate();
			// A flow without a parsed time gets an empty date field. Output uses
			// 12-hour time with an AM/PM marker.
			flowset[i][4]= dd == null ? "" : String.valueOf(formatter1.format(dd));
			
		}
		
		String filename = "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\downtownflow.csv";
		ReadCSVFile.writeToCSV(new String[]{"x1","y1","x2","y2","date"}, null,flowset, filename);
		System.out.println(filename+"flow file done");
		
		
	}

}
