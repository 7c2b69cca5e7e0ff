/*
 * Reads a CSV of paired locations, puts every location into one spatial index, then grows or
 * shrinks a square search window around a single location until it holds between num and 2*num
 * points, and prints that count. The index has to be built before any query, and the window search
 * depends on x and y left over from the insert loop.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;

import java.io.File;
import java.util.Date;

public class KNearestNeighbor {

	public static void main(String[] args) {
		
		int num=10000;// nearest number for each kernel
		double r=0.01;// searching radius

		
		String strPtsFilePath = "C:\\Users\\user01\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true); // table read
																// from csv,
																// data with
																// locations,
																// column name
		//pointlist contains all the points include start points and end points
		int rows = csvReader.rowCount;
		// Two slots per row: columns 0 and 1 go to slot 2i and columns 3 and 4 to slot 2i+1, so
		// each id equals its array position.
		Point[] pointlist = new Point[rows*2];

		for (int i = 0; i < csvReader.rowCount; i++) {
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;

			double dX1 = Double.valueOf(csvReader.values[i][0]);
			double dY1 = Double.valueOf(csvReader.values[i][1]);
			double dX2 = Double.valueOf(csvReader.values[i][3]);
			double dY2 = Double.valueOf(csvReader.values[i][4]);
			pointlist[2*i] = new Point(2*i, dX1, dY1);
			pointlist[2*i+1] = new Point(2*i+1, dX2, dY2);
		}
		
		csvReader = null;

		if (pointlist == null) {
			System.out.println("data load failed");
		}
		// build_index
		System.out.println("build index");
		STRtree sindex = new STRtree();
		double x = 0;
		double y = 0;
		for (int i = 0; i < pointlist.length; i++) {
			int id = pointlist[i].getId();
			x = pointlist[i].getX();
			y = pointlist[i].getY();
			Envelope itemEnv = new Envelope(x, x, y, y);
			// Each point goes in as a zero-size envelope carrying its integer id; STRtree rejects
			// inserts once build() has run.
			sindex.insert(itemEnv, id);
		}

		sindex.build();
		
		
			// x and y still hold the last inserted point, so the window is centred there.
			System.out.println(x+" "+y);
			
			int n=sindex.query(new Envelope(x - r, x + r, y - r, y + r)).size();
			// define searching radius to get appropriate number of points to set up the bandwith
			while (n < num||n>2*num) {
				if (n < num) {
					// Scales the half-width by the shortfall ratio, e.g. n=2500 gives m=4 for
					// num=10000.
					double m=(double) num/n;
					r =r* m;
					n = sindex.query(new Envelope(x - r, x + r, y - r, y + r)).size();
					continue;
					
				} else {
					// For n above 2*num, e.g. n=25000, m=10000/25000*1.5=0.6 shrinks the window.
					double m=(double) num/n*1.5;
					r =  r* m;
					n = sindex.query(new Envelope(x - r, x + r, y - r, y + r)).size();
					continue;
				}
			}
			System.out.println(n);
	        
				
			}
		
		

}
