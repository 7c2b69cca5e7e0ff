/*
 * Reads location points (id, x, y, without population) and migration flow rows into arrays the
 * same way smoothFlows does, but does no sampling or smoothing. The arrays are dropped when main
 * returns.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;

import java.io.File;

public class MigrationFlowDensity_pre {
		
		public static void main(String[] args) {
			//load data
			String strPtsFilePath = "C:\\Users\\analyst\\workspace\\flowlab\\data\\migration2000\\country_point.csv";
			File ptsFile = new File(strPtsFilePath);
			ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
			int rows=csvReader.rowCount;
			// Points are stored by id, so ids must be below 56046.
			Point[] pointlist=new Point[56046];
			Point[] points=new Point[rows];
			for (int i = 0; i < csvReader.rowCount; i++) {
				int id = Integer.valueOf(csvReader.values[i][0]);	
				double x = Double.valueOf(csvReader.values[i][1]);
				double y = Double.valueOf(csvReader.values[i][2]);
				// The three-argument Point constructor is used because this file has no population
				// column.
				pointlist[id]= new Point(id,x, y);
				points[i]=pointlist[id];
			}
			// ////////////////////////////////////////////////////////////
			// read CSV file
			String strPtsFilePath2="C:\\Users\\analyst\\workspace\\flowlab\\data\\migration2000\\continental_cnty_Migrationflows_list.csv";
			File ptsFile2 = new File(strPtsFilePath2);
			ReadCSVFile csvReader2 = new ReadCSVFile(ptsFile2, true);
			int rows2=csvReader2.rowCount;
			PointFlow[] flowlist = new PointFlow[rows2];
			for (int i = 0; i < csvReader2.rowCount; i++) {
				int id1 = Integer.valueOf(csvReader2.values[i][0]);
				int id2 = Integer.valueOf(csvReader2.values[i][1]);
				// Unlike smoothFlows, self flows keep their parsed weight here.
				int weight=Integer.valueOf(csvReader2.values[i][2]);
				flowlist[i] = new PointFlow(i,pointlist[id1], pointlist[id2], weight);
				}
			
		}
}
