/*
 * Draws random point samples. randomSample2 shuffles a list in place and returns its leading part,
 * and main loads origin points from a CSV and prints a 10 percent sample as x,y lines.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomSelector {
	// shuffles the list in place and returns its first m items
	public static List<Point> randomSample2(List<Point> items, int m) {
	     Random rnd = new Random();
	     for (int i = 0; i < items.size(); ++i) {
	         // Fisher-Yates step: slot i swaps with a position in [i, size-1], so every ordering
	         // is equally likely. The pass covers the whole list even though only m items are
	         // returned.
	         int pos = i + rnd.nextInt(items.size() - i);
	         Point tmp = items.get(pos);
	         items.set(pos, items.get(i));
	         items.set(i, tmp);
	     }
	     // The result is a view backed by items, not a copy. m must lie in 0..size, or subList
	     // throws IndexOutOfBoundsException.
	     return items.subList(0, m);
	}
	
	public static void main(String args[]){
		String strPtsFilePath = "C:\\Users\\user\\workspace\\project\\data\\SZ_Taxi\\data_sta0.csv";

		// load data
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;

		
		ArrayList<Point> pointlist=new ArrayList<Point>();
		// read points
		for (int i = 0; i < csvReader.rowCount; i++) {

				double dX = Double
						.valueOf(csvReader.values[i][0]);
				double dY = Double
						.valueOf(csvReader.values[i][1]);
				// Origin coordinates come from columns 3 and 4, and each point gets id 2*i.
				double oX = Double
						.valueOf(csvReader.values[i][3]);
				double oY = Double
						.valueOf(csvReader.values[i][4]);
				
				pointlist.add( new Point(2*i, oX,oY));
				
		
		}
		
		csvReader = null;// release memory
		
		// Truncates, so 25 points give m=2, and fewer than 10 points give an empty sample.
		int m = (int)(pointlist.size() * 0.1);
		List<Point> sublist = randomSample2(pointlist, m);
		 for(int i=0;i<sublist.size();i++){
			 System.out.print(sublist.get(i).getX()+",");
			 System.out.println(sublist.get(i).getY());
		 }
	}
}
