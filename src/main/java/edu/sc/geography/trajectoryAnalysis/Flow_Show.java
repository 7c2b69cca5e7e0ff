/*
 * Shows a flow map between cluster polygons. The outlines come from a shapefile, and the values
 * come from a header-less square CSV in which cell [i][j] is the flow from polygon i to polygon j.
 * Each polygon gets an area and population of 1 and forms its own region. The matrix feeds
 * ExpectationSI_RAW and MeasureSI_RAW, which drive the FlowMap panel shown in an 800×800 window.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;

import java.awt.Dimension;
import java.awt.Shape;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Flow_Show {

	public static void main(String[] args) {
		//parameters to find the results;
		int nearestk = 99;
		int thres = 400;
		int k=3000;
		
		ShapeFile shp = null ;
		String clustershape = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\clusters_circle_minmax_99_400_3000_0.0025.shp";
		// If the shapefile cannot be opened, a dialog is shown and the trace printed, and
		// execution still goes on to createPolygons.
		try {
	          shp = new ShapeFile(clustershape);
		} catch (Exception e1) {
	          JOptionPane.showMessageDialog(null, "Cannot open the shape file: " + clustershape); 
	          e1.printStackTrace();
		}
		
		Shape[] areas = MapUtil.createPolygons(clustershape);

		//read the value matrix
		String strPtsFilePath = "C:\\Users\\user1\\workspace\\research\\data\\SZ_Taxi\\flow_detect\\flow_value_minmax_99_400_3000_0.0025.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader= new ReadCSVFile(ptsFile, false);
		int rows = csvReader.rowCount;
		// The matrix is read as rows × rows, so the CSV needs at least as many columns as rows,
		// and at least as many rows as there are polygons for the loops below.
		float[][] weight = new float[rows][rows];
		
		for(int i=0;i<csvReader.rowCount;i++){
			for(int j=0;j<csvReader.rowCount;j++){
				weight[i][j] = Float.valueOf(csvReader.values[i][j]);
			}
		}
		
		int size = areas.length;
		float[][] flowMatrix = new float[size*size][3];		
		float[] unitAreas = new float[size];
		float[] unitPopulation = new float[size];
		int[][] regionalization = new int[size][2];
		// An area and population of 1 plus the identity pair [index, index] make every polygon its
		// own region.
		for(int index = 0; index < size; index++) {
			unitAreas[index] = 1.0f;
			unitPopulation[index] = 1.0f;
			regionalization[index][0] = index;
			regionalization[index][1] = index;
		} 
		// Each ordered pair is stored as (origin, destination, value) at row index1*size+index2;
		// with 3 polygons, pair (1,2) lands at row 5.
		for(int index1 = 0; index1 < size; index1++) {
			for(int index2 = 0; index2 < size; index2++) {
				flowMatrix[index1*size + index2][0] = index1;
				flowMatrix[index1*size + index2][1] = index2;
				flowMatrix[index1*size + index2][2] = weight[index1][index2];
			}
		}
		
		ExpectationSI expectation = new ExpectationSI_RAW(); 
		// Order follows the dependencies: the expectation gets its data, the measure is given the
		// expectation, and both are then handed to FlowMap.
		expectation.setFlowData(weight, unitPopulation); 
		
		MeasureSI measure = new MeasureSI_RAW(); 
		measure.setData(expectation); 
		
		FlowMap flowMap = new FlowMap(expectation, measure);
		flowMap.setAreaPop(false, false);
		flowMap.setData(areas, unitAreas, unitPopulation, weight, regionalization, expectation, measure);

		JFrame frame = new JFrame("Map");
		frame.getContentPane().add(flowMap);
		frame.setSize(new Dimension(800, 800));
		frame.setVisible(true);

	}
	
}
