/*
 * Reads a flow CSV, groups its rows into 1000 clusters with k-means, and shows each cluster's
 * centroid as one flow in a Swing window. Each centroid row gives an origin point, a destination
 * point and a flow value. The origin and destination become small circles at shape indices 2i and
 * 2i+1, and the value goes into a square weight matrix at [2i][2i+1]. The shapes, unit areas and
 * populations of 1, an identity regionalization and the weights then go, in that order, to the
 * spatial-interaction expectation, the measure and the FlowMap.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.clustering.KMeans;
import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.JFrame;

public class FlowAggregate {
	public static void main(String[] args) {
		String strPtsFilePath  = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\flowfile_5.csv";
		
		ReadCSVFile csv = new ReadCSVFile(strPtsFilePath, true);
		
		
		DataSetByInstances data = csv.getDataSetByInstances();
		// Columns 1 to 5 of each row are clustered. The loop below reads meansvector columns in
		// this order, so centroid columns 0–3 are the two endpoints and column 4 is the flow
		// value.
		int[] dims = new int[]{1,2,3,4,5};
		
		// KMeans clustering
		int numClusters = 1000;
		double[][] meansvector = new double[numClusters][dims.length]; // keeps the means for each cluster
		
		KMeans.doKMeans(data, dims, numClusters, meansvector);
		
		// output
		String[] colNames = new String[2+dims.length];
		colNames[0] = "fid"; 
		colNames[1] = "cid";
		colNames[2] = "x1"; 
		colNames[3] = "y1";
		colNames[4] = "x2"; 
		colNames[5] = "y2";
		colNames[6] = "flowvalue";
		
		Shape[] areas = new Shape[meansvector.length * 2];
		GeneralPath path = null;

		// Square matrix over all 2000 circle shapes. Only the cells [2i][2i+1] are set, so every
		// other pair keeps flow 0.
		float[][] weight= new float[numClusters * 2][numClusters * 2];
		
		// Each circle is built from four cubic Bézier quarter arcs of radius R around a point.
		// kappa places the control points along the tangents so the arcs follow a circle.
		double kappa = 0.5522847498;
		double R = 0.0001;
		for(int i=0; i<meansvector.length; i++){		
			// form a poly		
			
			double x1 = meansvector[i][0];
			double y1 = meansvector[i][1];
			
			path = new GeneralPath();        
	        path.moveTo(x1, y1-R);
	        path.curveTo(x1+R*kappa, y1-R, x1+R, y1-R*kappa, x1+R, y1);
	        path.curveTo(x1+R, y1+R*kappa, x1+R*kappa, y1+R, x1, y1+R);
	        path.curveTo(x1-R*kappa, y1+R, x1-R, y1+R*kappa, x1-R, y1);
	        path.curveTo(x1-R, y1-R*kappa, x1-R*kappa, y1-R, x1, y1-R);
	        path.closePath();
	        
	        areas[2*i] = path;
	        
			
			// form a poly				
			double x2 = meansvector[i][2];
			double y2 = meansvector[i][3];
			
			path = new GeneralPath();        
	        path.moveTo(x2, y2-R);
	        path.curveTo(x2+R*kappa, y2-R, x2+R, y2-R*kappa, x2+R, y2);
	        path.curveTo(x2+R, y2+R*kappa, x2+R*kappa, y2+R, x2, y2+R);
	        path.curveTo(x2-R*kappa, y2+R, x2-R, y2+R*kappa, x2-R, y2);
	        path.curveTo(x2-R, y2-R*kappa, x2-R*kappa, y2-R, x2, y2-R);
	        path.closePath();
	        
	        areas[2*i+1] = path;	        

			double flowvale = meansvector[i][4];
			
	        // Cluster i becomes one flow from shape 2i to shape 2i+1; for example, cluster 3 fills
	        // weight[6][7].
	        weight[2*i][2*i+1] = (float)flowvale;

		} //each line	
			
		int size = areas.length;
		float[][] flowMatrix = new float[size*size][3];
		
		float[] unitAreas = new float[size];
		float[] unitPopulation = new float[size];
		
		int[][] regionalization = new int[size][2];
		
		// Every shape gets area 1 and population 1 and is its own region: index maps to the same
		// index.
		for (int index = 0; index < size; index++) {
			unitAreas[index] = 1.0f;
			unitPopulation[index] = 1.0f;
			regionalization[index][0] = index;
			regionalization[index][1] = index;
		}
		
		// Lists every (origin, destination, weight) triple in row-major order. With size 2000 this
		// builds 4,000,000 rows.
		for (int index1 = 0; index1 < size; index1++) {
			for (int index2 = 0; index2 < size; index2++ ) {
				flowMatrix[index1 * size + index2][0] = (float) index1;
				flowMatrix[index1 * size + index2][1] = (float) index2;
				flowMatrix[index1 * size + index2][2] = weight[index1][index2];
			}

		}
			
		// The expectation must be filled before the measure reads it, and both must exist before
		// the FlowMap is built from them.
		ExpectationSI expectation = new ExpectationSI_RAW();
		expectation.setFlowData(weight, unitPopulation);
			
		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);
		
		// Map
		FlowMap flowMap = new FlowMap(expectation, measure);	
		flowMap.setAreaPop(false,false); //asign area and pop
		
		flowMap.setData(areas, unitAreas, unitPopulation, weight, regionalization, expectation, measure);
		
		JFrame frame = new JFrame("Map");
		frame.getContentPane().add(flowMap);
		frame.setSize(new Dimension(800,800));
		frame.setVisible(true);
	}
}
