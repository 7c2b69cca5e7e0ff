/*
 * Turns each row of a flow CSV into a line shape from its origin to its destination. The shapes
 * are written as shapefile geometry with a matching attribute table, plus two CSV files. Row i
 * gets cluster id i, and its flow is recorded as a link from node 2i to node 2i+1 with the value
 * from column 5. Nothing is clustered, so each row is its own group.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileWriter;

public class FlowAggregate_somvis {
	public static void main(String[] args) {
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\flowfile_5.csv";
		
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		
		double kappa = 0.5522847498;
		double R = 0.0001;
		
		GeneralPath path = null;		
		// One row per CSV row: origin node id, destination node id and flow value.
		double[][] flows = new double[csvReader.rowCount][3];
		Shape[] areas = new Shape[csvReader.rowCount];
		
		for (int i=0; i< csvReader.rowCount; i++ ) {		
					
		// Columns 1–4 hold x1, y1, x2, y2. A non-numeric cell makes Double.valueOf throw, which
		// ends the run.
		double x1 = Double.valueOf(csvReader.values[i][1]);
		double y1 = Double.valueOf(csvReader.values[i][2]);
		double x2 = Double.valueOf(csvReader.values[i][3]);
		double y2 = Double.valueOf(csvReader.values[i][4]);
		
		// The closed path runs from origin to destination and back, so each shape is a two-point
		// outline.
		path = new GeneralPath();
        path.moveTo(x1, y1);
		path.lineTo(x2,y2);
		path.closePath();        
        areas[i] = path;
       
		flows[i][0] = 2 * i;
		flows[i][1] = 2 * i + 1;
		flows[i][2]	= Double.valueOf(csvReader.values[i][5]);			
		}
		
        // Drops the reader reference now that every value has been copied out.
        csvReader = null;
        
        String filename = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\flow_grouping";
		String[] fileNames = new String[1];
		fileNames[0] = "clusterid";
		Object[][] records = new Object[areas.length][1];
		double[][] data = new double[areas.length][1];
		
		for(int i=0; i < areas.length; i++){
			data[i][0] = i;
			records[i][0] = i;			
		}

		try {
			GeometryFactory factory = new GeometryFactory();
			GeometryCollection geoms = null;
			
	        File myshp = new File(filename+".shp");
			File myshx = new File(filename+".shx");
			// Opening these streams creates or empties the .shp and .shx files before writeShapes
			// runs.
			FileOutputStream shpStream = new FileOutputStream(myshp);
			FileOutputStream shxStream = new FileOutputStream(myshx);
			FileChannel shpChan = shpStream.getChannel(); 
			FileChannel shxChan = shxStream.getChannel(); 
			
			ShapefileWriter writer = new ShapefileWriter(shpChan, shxChan);  
			shpStream.close();
			shxStream.close();
			
		}catch (IOException e){
			e.printStackTrace();
		}
		
        // The .shp, the .dbf and the id CSV all follow the same row order, so shape i, record i
        // and id i line up.
        ShapefileDataReader.writeShapes(areas,filename,ShapeType.POLYGON);
        ShapefileDataReader.writeDbfData(fileNames, records, filename);
        System.out.println("clusteroutline file done " + filename);
        
		String filename2 = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\flow_grouping.csv";
		String[] col = {"id"};
		ReadCSVFile.writeToCSV(col, null, data, filename2);
		
		String flow_value_file = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\flow_grouping_value.csv";
		String[] cols = {"id1","id2", "flowvale"};
		ReadCSVFile.writeToCSV(cols, null, flows, flow_value_file);
		
		System.out.println("flow file done " + flow_value_file);
		
	}
}
