/*
 * Reads flows from a header-less CSV, adds the slope, intercept and angle of each flow's line, and
 * writes the flows both as a line shapefile and as a nine-column CSV. Each row is one straight
 * segment from (x1,y1) to (x2,y2). The shapefile gets one two-point LineString per row, all inside
 * a single MultiLineString.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;

import edu.sc.geography.data.ReadCSVFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileWriter;

public class Flow_Grouping_pre {

	public static void main(String[] args) {
		String strPtsFilePath = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flowfile_1.0.csv";
		ReadCSVFile csv = new ReadCSVFile(strPtsFilePath, false);
		int rows = csv.rowCount;
		
		double[][] data=new double[rows][6]; //0: id; 1,2: start point; 3, 4: end point; 5: flow value
		for(int i=0;i< rows; i++){
			data[i][0] = Double.valueOf(csv.values[i][0]);
			data[i][1] = Double.valueOf(csv.values[i][1]);
			data[i][2] = Double.valueOf(csv.values[i][2]);
			data[i][3] = Double.valueOf(csv.values[i][3]);
			data[i][4] = Double.valueOf(csv.values[i][4]);
			data[i][5] = Double.valueOf(csv.values[i][5]);
		}
		csv = null;
		double[][] flows=new double[rows][9]; //0: id; 1,2: start point(x1,y1); 3, 4: end point(x2,y2); 5: flow value; 6: k; 7:b; 8:angle
		for(int i=0;i<rows;i++){
			flows[i][0] = data[i][0];
			flows[i][1] = data[i][1];
			flows[i][2] = data[i][2];
			flows[i][3] = data[i][3];
			flows[i][4] = data[i][4];
			flows[i][5] = data[i][5];
			// Example: (0,0) to (2,1) gives k = 0.5, b = 0 and an angle of atan(0.5) ≈ 0.464
			// radians. A vertical flow divides by zero, giving an infinite k (NaN when both points
			// coincide), and b and the angle follow from that. atan maps opposite directions to
			// the same angle, within [-π/2, π/2].
			flows[i][6] = (data[i][4]-data[i][2])/(data[i][3]-data[i][1]);
			flows[i][7] = data[i][2] - flows[i][6]*(flows[i][1]);
			flows[i][8] = Math.atan(flows[i][6]);//angel to the x axis
		}
		
		GeometryFactory geomFact = new GeometryFactory();
 		
 		LineString lines[] = new LineString[rows];
 		int m=0;
 		for(int i=0;i< rows;i++){
 			
 			double x1 = flows[i][1];
 			double y1 = flows[i][2];
 			double x2 = flows[i][3];
 			double y2 = flows[i][4];
 			double[] coords = new double[]{x1, y1, x2, y2};
 			// Dimension 2 makes the packed array read as the two points (x1,y1) and (x2,y2).
 			PackedCoordinateSequence.Double points = new PackedCoordinateSequence.Double(coords, 2);
 			LineString line = new LineString(points, geomFact);
 			lines[i] = line;
 		}
 		
 		MultiLineString geoms = new MultiLineString(lines, geomFact);
 		String filename = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flow_grouping";
 		try {
 			File shp = new File(filename + ".shp");
 			File shx = new File(filename + ".shx");

 			FileOutputStream shpStream = new FileOutputStream(shp);
 			FileOutputStream shxStream = new FileOutputStream(shx);

 			FileChannel shpChan = shpStream.getChannel();
 			FileChannel shxChan = shxStream.getChannel();

 			// Writes only the .shp geometry and the .shx index, as ARC (polyline) records; no
 			// attribute table is written here.
 			ShapefileWriter writer = new ShapefileWriter(shpChan, shxChan);

 			writer.write(geoms, ShapeType.ARC);

 		} catch (IOException e) {
 			e.printStackTrace();
 		}
		
		
		String flow_value_file = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flow_grouping.csv";
		// Header names follow the column order of flows: the six input columns, then k, b and
		// angle.
		String[] cols={ "id1" ,"x1" ,"y1" ,"x2","y2","flowvale","k","b","angle"};
		ReadCSVFile.writeToCSV(cols, null, flows, flow_value_file);
		System.out.println("flow file done "+flow_value_file);
	}

}
