/*
 * Clusters the flows whose weight reaches a threshold and shows one representative flow per
 * cluster in a Swing window. ProgressiveKmeans turns an origin-by-destination weight matrix into
 * flow rows and clusters them on their end coordinates. It uses sort to group the result by
 * cluster and keeps each cluster's heaviest flow. It then draws that flow's two ends as tiny
 * circles joined by its weight in a FlowMap.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Aggregate;

import edu.sc.geography.clustering.KMeans;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_RAW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_RAW;
import edu.sc.geography.trajectoryAnalysis.Point;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

import javax.swing.JFrame;

public class FlowAggregator {
	public static void ProgressiveKmeans(double[][] weight, ArrayList<Point> sample_point, int k, double threshold) {

		int index = 0;// record number of valid flows
		int num = 0;
		// Rows of weight index origin points in sample_point and columns index destination points;
		// weight[0].length is used for every row, so the matrix is taken as rectangular.
		for (int i = 0; i < weight.length; i++) {
			for (int j = 0; j < weight[0].length; j++) {
				if (weight[i][j] >= threshold) {
					index++;
				}
			}
		}

		double[][] data = new double[index][6];
		for (int i = 0; i < weight.length; i++) {
			for (int j = 0; j < weight[0].length; j++) {
				if (weight[i][j] >= threshold) {
					// Row layout is 1-based flow id, origin x and y, destination x and y, then
					// weight; because the id is 1-based, k-means results are mapped back to data
					// rows with id minus one.
					data[num][0] = num + 1;
					data[num][1] = sample_point.get(i).getX();
					data[num][2] = sample_point.get(i).getY();
					data[num][3] = sample_point.get(j).getX();
					data[num][4] = sample_point.get(j).getY();
					data[num][5] = weight[i][j];
					num++;
				}
			}
		}
		// Clustering uses only the four coordinate columns, so neither the id nor the weight
		// affects which cluster a flow joins.
		int[] dims = {1,2,3,4};

        // To set up the centers of each cluster.
    	double [][] meansvector=new double[k][dims.length]; 	
    	
    	long[][] kmresult = KMeans.doProgressiveKMeans(data,dims, k, meansvector);	
    	
    	String[]varnames=new String[2+dims.length];
		varnames[0]="fid";
		varnames[1]="cid";
		varnames[2]="x1";
		varnames[3]="y1";
		varnames[4]="x2";
		varnames[5]="y2";
		// Each cluster i becomes two map units, origin 2i and destination 2i+1, hence a 2k by 2k
		// matrix.
		float [][] simple_weight=new float [k*2][k*2];
		sort(kmresult);
		int lastcid=0;
		double temp=0;
		int tempid=0;
		// per cluster: index of the strongest flow and its weight
		float[][] flows=new float[k][2];
		// After sort, kmresult rows hold the 1-based flow id in column 0 and the cluster id in
		// column 1, grouped by cluster. The loop tracks the heaviest flow of each run of equal
		// cluster ids and stores it when the id changes. Example: cids 0,0,1 with weights 3,5,2
		// keep 3, raise it to 5, then write flows[0] = 5 and restart at 2. Ties keep the earlier
		// flow because the test is strictly greater.
		for (int i = 0; i < kmresult.length; i++) {
			int fid = (int) (kmresult[i][0]);
			int cid = (int) (kmresult[i][1]);
			if(i!=0){lastcid=(int)kmresult[i-1][1];}		
			if(i==0){ temp =data[((int) kmresult[i][0])-1][5]; tempid=((int) kmresult[i][0])-1;}
			if(cid==lastcid){
				if(data[((int) kmresult[i][0]) -1][5]>temp){
					temp=data[((int) kmresult[i][0]) -1][5];
					tempid=((int) kmresult[i][0])-1;					
				}
			}else{
				flows[lastcid][1]=(float) temp;
				flows[lastcid][0] = tempid;
				temp= data[((int) kmresult[i][0])-1][5];
				tempid= ((int) kmresult[i][0]) -1;				
			}	
		}	
		// the last cluster's strongest flow
		flows[(int) kmresult[kmresult.length-1][1]][1]=(float) temp;
		flows[(int) kmresult[kmresult.length-1][1]][0]=tempid;
		 Shape [] area = new Shape[meansvector.length*2];
		 GeneralPath path = null;
		 // kappa is the usual control-point factor for approximating a quarter circle with one
		 // cubic Bezier curve, so the four curveTo calls below trace a circle of radius R around
		 // each end point.
		 double kappa = .5522847498;
		 double R=0.0001;
		 // A cluster that received no flow keeps its flows row at {0,0}, so it is drawn at data
		 // row 0 with weight 0.
		 for (int i = 0; i < flows.length; i++) {
			 int fid=(int) flows[i][0];
			 double x1=data[fid][1];
			 double y1=data[fid][2];
			 path = new GeneralPath();
			 path.moveTo(x1, y1 - R);
			 path.curveTo(x1 + R * kappa, y1 - R, x1 + R, y1 - R * kappa, x1 + R, y1);
			 path.curveTo(x1 + R, y1 + R * kappa, x1 + R * kappa, y1 + R, x1, y1 + R);
			 path.curveTo(x1 - R * kappa, y1 + R, x1 - R, y1 + R * kappa, x1 - R, y1);
			 path.curveTo(x1 - R, y1 - R * kappa, x1 - R * kappa, y1 - R, x1, y1 - R);
			 path.closePath();
		 	 area[2 * i]=path;
		 	 double x2=data[fid][3];
			 double y2=data[fid][4];
			 path = new GeneralPath();
			 path.moveTo(x2, y2 - R);
			 path.curveTo(x2 + R * kappa, y2 - R, x2 + R, y2 - R * kappa, x2 + R, y2);
			 path.curveTo(x2 + R, y2 + R * kappa, x2 + R * kappa, y2 + R, x2, y2 + R);
			 path.curveTo(x2 - R * kappa, y2 + R, x2 - R, y2 + R * kappa, x2 - R, y2);
			 path.curveTo(x2 - R, y2 - R * kappa, x2 - R * kappa, y2 - R, x2, y2 - R);
			 path.closePath();
		 	 area[2 * i+1]=path;
		 	 
			 // Only the origin-to-destination cell of the same cluster is set; every other pair of
			 // units stays 0.
			 simple_weight[2*i][2 * i+1]=flows[i][1];	 
		 }	
		 int size=area.length;
		 float[][]flowMatrix=new float[size*size][3];
		 float[]unitAreas=new float[size];
		 float[]unitPopulation=new float[size];
		 int[][] regionalization=new int[size][2];
		 // Every unit gets area 1 and population 1, and the regionalization maps each unit to
		 // itself.
		 for (int a = 0; a < size; a ++) {
			unitAreas[a] = 1;
			unitPopulation[a] = 1;
			regionalization[a][0] = a;
			regionalization[a][1] = a;
		}
		for (int a = 0; a < size; a ++) {
			for(int b=0; b<size; b++){
				flowMatrix[a*size+b][0]=a;
				flowMatrix[a*size+b][1]=b;
				flowMatrix[a*size+b][2]=simple_weight[a][b];
			}
		}
		ExpectationSI expectation = new ExpectationSI_RAW();
		expectation.setFlowData(simple_weight, unitPopulation);
		MeasureSI measure = new MeasureSI_RAW();
		measure.setData(expectation);	
		FlowMap flowMap = new FlowMap(expectation, measure);		 
		flowMap.setAreaPop(false, false);
		flowMap.setData(area, unitAreas, unitPopulation, simple_weight,regionalization, expectation, measure);
		 JFrame tFrame = new JFrame("Map");
		 tFrame.getContentPane().add(flowMap);
		 tFrame.setSize(new Dimension(800,800));
		 tFrame.setVisible(true);
	}
	/**
	 * Exchange sort on column 1 (the cluster id), ascending, that swaps row references in place;
	 * it takes quadratic time and does not keep the original order of rows within a cluster.
	 */
	public static void sort(long[][] num){
		for(int i=0;i<num.length;i++){
			for(int j=i+1;j<num.length;j++){
				if(num[j][1]< num[i][1]){
					long[] temp=num[j];
					num[j]=num[i];
					num[i]=temp;				
				}
			}
		}	
	}
}
