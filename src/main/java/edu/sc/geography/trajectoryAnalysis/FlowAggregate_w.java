/*
 * Groups flows from a CSV by their endpoints with progressive k-means, then maps one flow per
 * cluster, weighted by the mean value of that cluster's flows. The k-means result pairs each row's
 * fid with its cluster id. It is sorted by cluster id so that one pass can sum the values in each
 * run of equal ids. Each centroid becomes two small circles at shape indices 2i and 2i+1, and each
 * cluster's average fills weight[2c][2c+1]. The expectation, measure and FlowMap chain then draws
 * the result in a Swing window.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.clustering.KMeans;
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

public class FlowAggregate_w {
	public static void main(String[] args) {
		String strPtsFilePath  = "C:\\Users\\analyst\\workspace\\geolab\\data\\SZ_Taxi\\flow_detect\\flowfile_w.csv";
		
		ReadCSVFile csv = new ReadCSVFile(strPtsFilePath, true);
		
		
		// Keeps columns 0–4 as numbers. Column 5, the flow value, is read separately into
		// flowvalues and is not a clustering column.
		double[][] data=new double[csv.rowCount][5];
		for (int i=0; i<csv.rowCount; i++)
		{
			data[i][0]=Double.valueOf(csv.values[i][0]);
			data[i][1]=Double.valueOf(csv.values[i][1]);
			data[i][2]=Double.valueOf(csv.values[i][2]);
			data[i][3]=Double.valueOf(csv.values[i][3]);
			data[i][4]=Double.valueOf(csv.values[i][4]);
		}
		
		double[] flowvalues=new double[csv.rowCount];
		for (int i=0; i<csv.rowCount; i++)
		{
			flowvalues[i]=Double.valueOf(csv.values[i][5]);
		}
		
		// Only the four endpoint coordinates are clustered, so each centroid row holds x1, y1, x2,
		// y2 in that order.
		int[] dims = new int[]{1,2,3,4};
		int numClusters = 1000;
		double[][] meansvector = new double[numClusters][dims.length]; 
		long[][] kmresult=KMeans.doProgressiveKMeans(data, dims, numClusters,  meansvector);
		
		// output
		String[] colNames = new String[2+dims.length];
		colNames[0] = "fid"; 
		colNames[1] = "cid";
		colNames[2] = "x1"; 
		colNames[3] = "y1";
		colNames[4] = "x2"; 
		colNames[5] = "y2";
		
		
		// Sorting by cluster id lets the loop below detect the end of a cluster when the id
		// changes.
		sort(kmresult);
		int lastcid=0;
		double total=0;
		double nums=0;
		//get average flow weight per cluster
		float[][] weight= new float[numClusters * 2][numClusters * 2];
		// Clusters with no rows never appear in kmresult, so their weight cell stays 0.
		for(int i=0; i<kmresult.length; i++)
		{
			// fid is used as a 1-based row number, so fid-1 indexes flowvalues.
			int fid=(int)kmresult[i][0];
			int cid=(int)kmresult[i][1];
			if(i!=0)
			{		
				lastcid=(int)kmresult[i-1][1];
			}
			else
			{
				lastcid=cid;
			}
			if(cid==lastcid)
			{
				total=total+flowvalues[fid-1];
				nums=nums+1;
			}
			else
			{
				// A new id closes the previous run: its mean goes into the previous cluster's
				// weight cell, and the sums restart with this row. Example: sorted ids 0,0,1 with
				// values 4,6,9 set weight[0][1]=5 here, and cluster 1 gets 9 after the loop.
				weight[2*lastcid][2*lastcid + 1]=(float) (total/nums);
				total=flowvalues[fid-1];
				nums=1;
			}
		}
		// store the average of the final cluster
		if(kmresult.length>0)
		{
			int cid=(int)kmresult[kmresult.length-1][1];
			weight[2*cid][2*cid + 1]=(float) (total/nums);
		}
			
			
		Shape[] areas = new Shape[meansvector.length * 2];
		GeneralPath path = null;
		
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
			
		} //each line	
		
		// size is 2000 here, so the triple list holds 4,000,000 rows.
		int size = areas.length;
		float[][] flowMatrix = new float[size*size][3];
		
		float[] unitAreas = new float[size];
		float[] unitPopulation = new float[size];
		
		int[][] regionalization = new int[size][2];
		
		for (int index = 0; index < size; index++) {
			unitAreas[index] = 1.0f;
			unitPopulation[index] = 1.0f;
			regionalization[index][0] = index;
			regionalization[index][1] = index;
		}
		
		for (int index1 = 0; index1 < size; index1++) {
			for (int index2 = 0; index2 < size; index2++ ) {
				flowMatrix[index1 * size + index2][0] = (float) index1;
				flowMatrix[index1 * size + index2][1] = (float) index2;
				flowMatrix[index1 * size + index2][2] = weight[index1][index2];
			}

		}
			
		// The expectation is filled from the weight matrix first, because the measure and the
		// FlowMap read from it.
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
	
	/**
	 * Ascending exchange sort on column 1, the cluster id. It swaps row references in place, makes
	 * O(n²) comparisons, and need not keep the original order of rows with equal ids.
	 */
	public static void sort(long[][] num)
	{
		for(int i = 0;i<num.length;i++)
			for(int j = i+1;j<num.length;j++)
				if(num[j][1]<num[i][1])
				{
					long[] temp=num[j];
					num[j]=num[i];
					num[i]=temp;
				}
	}
}
