/*
 * Builds a synthetic, complete origin-destination flow set over points read from a CSV, runs the
 * flow-density pipeline on it, and hands the result to the visualizer. Points go into an
 * id-indexed array and a row-ordered array, and every ordered pair of points gets a flow with a
 * random weight. An STR-tree over the points is built before any sampling or bandwidth step
 * queries it. A sampling mode picks representative points, a bandwidth mode gives one radius per
 * sample, and a kernel mode fills a sample-by-sample weight matrix. That matrix is transposed, a
 * display threshold is taken from its sorted values, and the largest entry is printed before
 * visualization.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Visualize.FlowDensityVisulize;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class MigrationRandomDataGenerator {
	/**
	 * Root folder that prefixes the input CSV path; it is also passed to the visualizer at the
	 * end.
	 */
	public static String svnfolder="C:/Users/user/workspace/project";
	public static void main(String[] args) {
		//parameters
		// sampling parameter
		// sampling type
		//OriginalPoint
		//RasterBased
		//ClusterBased
		//DensityBased
		SamplingType sampling=SamplingType.OriginalPoint;
		// Read only by the RasterBased branch.
		int sample_num=500;//raster based sampling parameter
		//cluster based sampling parameter
		int thres=400;
		int nearestk=99;//number of nearest neighbors
	
		// Kernal Bandwidth -- fixed radius
		// 1.FixRadius
		// 2.FixNeighborNum
		// 3.Mix
		KernelBandwidthType kernelbandwidth = KernelBandwidthType.FixRadius;
		// Used only when kernelbandwidth is FixRadius; pop below serves FixNeighborNum and Mix.
		double bandwith=100000;// fixed bandwidth
		
		// Kernal Bandwidth -- neighborhood population number
		
		int pop=1000000; // unit=people
		//for mixed radius
		double minimun=50000;
		double maximun=150000;
		
		//removing outliers-- based on point density
		double point_density_bandwidth=0.01;
		double point_density_threshold=1000000;
		
		// kernel 
		// Uniform
		// Epanechnikow
		// Triangular
		// Triangular_NoOverlap
		// Gaussian
		// Gaussian_NoOverlap
		KernelType kerneltype=KernelType.Uniform;
		//output parameter
		double show_percentage=0.001;
		
		
		String strPtsFilePath = svnfolder+"/data/migration2000/country_point.csv";

			// load data
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;

		// indexed by point id
		Point[] pointlist=new Point[56046];
		// pointlist is addressed by point id while points keeps CSV row order, so both arrays
		// refer to the same Point objects.
		Point[] points=new Point[rows];
		// read points
		for (int i = 0; i < csvReader.rowCount; i++) {
			// Column 0 holds the id, column 1 holds x and column 2 holds y; the first row is
			// handled by ReadCSVFile.
			int id = Integer.valueOf(csvReader.values[i][0]);
			double x = Double.valueOf(csvReader.values[i][1]);
			double y = Double.valueOf(csvReader.values[i][2]);
			// An id must be at least 0 and below 56046, or this assignment throws. A repeated id
			// overwrites the pointlist slot, but points still holds both objects.
			pointlist[id] = new Point(id,0,x,y);
			points[i] = pointlist[id];
            
		}
		
		// generate random flow
		Random rnd = new Random();
		 // One flow for each ordered pair, self-pairs included. The flow id equals its array slot:
		 // with 3 points, i=1 and j=2 gives id and slot 5. 200 points give 40000 flows.
		 PointFlow[] flowlist=new PointFlow[points.length*points.length];
		 for(int i=0;i<points.length;i++)
		 {
			 for(int j=0;j<points.length;j++)
			 {
				 // The weight is uniform in 0..49.
				 int weight=rnd.nextInt(50);
				 flowlist[i*points.length+j]=new PointFlow(i*points.length+j,points[i],points[j],weight);
				 // The flow weight is added to both endpoints on top of whatever the constructor
				 // set. A self-flow (i==j) therefore adds its weight twice to the same point.
				 points[i].weight+=weight;
				 points[j].weight+=weight;

				
				 
			 }
		 }
		csvReader = null;// release memory
		if (pointlist == null || flowlist == null) {
			System.out.println("data loading failed");
			return;
		}

		// build spatial index
		// first make an index for the original points.
		System.out.println("build index");
		STRtree sindex = new STRtree();
		double x1 = 0;
		double y1 = 0;

		for (int i = 0; i < points.length; i++) {
			int idd = points[i].getId();
			x1 = points[i].getX();
			y1 = points[i].getY();
			// Each point is a zero-size envelope whose stored item is its id. Tree queries
			// therefore return ids, which are resolved through pointlist.
			Envelope itemEnv = new Envelope(x1, x1, y1, y1);
			sindex.insert(itemEnv, idd);
		}
		// build() must follow all inserts and come before any query by the sampler, the selection
		// step or the bandwidth calculator.
		sindex.build();
		
		 ArrayList<Point> sample_points=new ArrayList<Point>();
		 ArrayList<Point> selected_sample_points=new ArrayList<Point>();
		 ArrayList<Point> adjusted_sample_points=new ArrayList<Point>();
			
		 switch(sampling){
		 // Every original point becomes a sample, so the later matrices are points.length square.
		 case OriginalPoint:
				for(int i=0;i<points.length;i++){					
					adjusted_sample_points.add(points[i]);
				}				
				break;
		 case RasterBased: {
			
			 System.out.println("Raster based sampling");
			 
			//based on generated point set to find a subset
				Point[] pointlist2=points.clone();
				
				sample_points=Sampler.rasterSampling(sindex,sample_num);
				System.out.println("size:"+sample_points.size());
				
				//adjust all the samples to their local weighted center
				adjusted_sample_points=Sampler.KmeansSampling(pointlist2,sample_points);
				System.out.println("++++++++++++++++++++++++++++++++++++++++");
				 System.out.println("size:"+adjusted_sample_points.size());				
				break;
		 }
		 case DensityBased:
			System.out.println("Density based sampling....not implemented yet");
			break;
			case ClusterBased: {
				System.out.println("Cluster based sampling");
				// clone() gives a separate array holding the same Point objects. Reordering it
				// leaves points alone, but changes made to the objects show through both arrays.
				Point[] pointlist2=points.clone();
				sample_points=Sampler.SSNclusterSampling(pointlist2, thres, nearestk);
				System.out.println("size1:"+sample_points.size()+"sample points:");
				 for(int i=0;i<sample_points.size();i++){
					 System.out.print(sample_points.get(i).getX()+",");
					 System.out.println(sample_points.get(i).getY());
				 }
				// The cluster samples are filtered with the point-density bandwidth and threshold
				// against the tree and the id-indexed array. The result becomes the working sample
				// list.
				selected_sample_points = Sampler.samplepointSelection(
						sindex, sample_points, point_density_bandwidth,
						point_density_threshold, pointlist);
				System.out.println("++++++++++++++++++++++++++++++++++++++++");
				System.out.println("size2:"+selected_sample_points.size());
				adjusted_sample_points=selected_sample_points;
			}
		 }
		
		 
		 //calculate kernel bandwidth--sample_point_bandwidthList
			double[] bandwidth = new double[adjusted_sample_points.size()];
			// Each calculator returns one bandwidth per sample in list order, replacing the array
			// allocated above.
			switch (kernelbandwidth) {
			case FixRadius: // 1.fix radius
				
				System.out.println("Fix Radius");
				bandwidth = KernelBandwidthCaculator.fixRadius(sindex, adjusted_sample_points, bandwith);
				
				break;
			case FixNeighborNum: // 2.fixed neighbor population number
				System.out.println("Fixed Neighborhood Population");
				bandwidth = KernelBandwidthCaculator.fixNeighborNum(adjusted_sample_points, pop,pointlist);
				
				break;
			case Mix: // 3.mixed radius with population constraint
				System.out.println("Mixed Radius with Population Constraint: "+pop);
				bandwidth = KernelBandwidthCaculator.mixRadius(adjusted_sample_points, pop,pointlist,minimun,maximun);
			
				break;
			}
		 // Indexed [i][j] in sample-list order. It stays null if no kernel case matches.
		 double[][] weight_matrix=null;
		
		 switch(kerneltype){
		 case Uniform:
			 System.out.println("Uniform");
			weight_matrix=KernelModel.flowDensity_uniform_NoOverlap(sindex,flowlist,pointlist,adjusted_sample_points,bandwidth);
			 break;
		 case  Epanechnikow:
			 System.out.println("Epanechnikow");
			weight_matrix=KernelModel.flowDensity_Epanechnikow(sindex,flowlist, pointlist,adjusted_sample_points,bandwidth);
			 break;
		 case	Triangular:
			 System.out.println("Triangular");
			weight_matrix=KernelModel.flowDensity_triangular_NoOverlap(sindex,flowlist, pointlist,adjusted_sample_points,bandwidth);
			 break;
		 case Triangular_NoOverlap:
			 System.out.println("Triangular without overlapping neighborhoods");
			 weight_matrix=KernelModel.flowDensity_triangular_no(sindex,flowlist,pointlist,adjusted_sample_points,bandwidth);
			 break;
		 case Gaussian:
			 System.out.println("Gaussian");
			 weight_matrix=KernelModel.flowDensity_Gaussian(sindex,flowlist,pointlist, adjusted_sample_points,bandwidth);
			 break;
		 case Gaussian_NoOverlap:
			 System.out.println("Gaussian without overapping neighbrohoods");
			 weight_matrix=KernelModel.flowDensity_gaussian_no(sindex,flowlist,pointlist,adjusted_sample_points,bandwidth);
			 break;
		 }
		 
		 //remove short flow
			double distancethreshold=0;
			System.out.println("remove flows of distance < "+distancethreshold);
			// Distances are never negative, so a threshold of 0 zeroes nothing. A positive
			// threshold also zeroes the diagonal, where i==j and the distance is 0.
			for(int i=0;i<adjusted_sample_points.size();i++){
				double xx1=adjusted_sample_points.get(i).getX();
				
				double yy1=adjusted_sample_points.get(i).getY();
				for(int j=0;j<adjusted_sample_points.size();j++){
					
					double xx2=adjusted_sample_points.get(j).getX();				
					double yy2=adjusted_sample_points.get(j).getY();
					double distance=Math.sqrt((xx1-xx2)*(xx1-xx2)+(yy1-yy2)*(yy1-yy2));
					if (distance<distancethreshold){
						weight_matrix[i][j]=0;
					}
				}
			}
		 double[][] reverse_matrix=new double[adjusted_sample_points.size()][adjusted_sample_points.size()];
		 for(int i=0;i<sample_points.size();i++){
			 for(int j=0;j<sample_points.size();j++){
				 reverse_matrix[i][j]=0;
			 }
		 }
		 // Transposes the kernel result: reverse_matrix[j][i] takes weight_matrix[i][j].
		 for(int i=0;i<adjusted_sample_points.size();i++){
			 for(int j=0;j<adjusted_sample_points.size();j++){
				 reverse_matrix[j][i]=weight_matrix[i][j];
			 }
		 }
		 
		//visualization threshold
	
		 double[] weight_list=new double[adjusted_sample_points.size()*adjusted_sample_points.size()];
		 // Flattens row-major so the whole matrix can be sorted ascending for a percentile cut.
		 for(int i=0;i<adjusted_sample_points.size();i++){
			 for(int j=0;j<adjusted_sample_points.size();j++){
				 weight_list[i*adjusted_sample_points.size()+j]=reverse_matrix[i][j];
			 }
		 }
		 Arrays.sort(weight_list);
		 // For 100 samples, the 10000 sorted values give an index of about 9990. The threshold
		 // then sits roughly at the largest 0.1 percent of entries.
		 int index=(int) (adjusted_sample_points.size()*adjusted_sample_points.size()*(1-show_percentage));
		 double show_threshold=weight_list[index];
		System.out.println("show threshold >= "+ show_threshold);
		
		 //find the max value
		 double maxFlow = -1;
		 double ox = 0;
		 double oy = 0;
		 double dx = 0;
		 double dy = 0;
		 for(int i=0;i<adjusted_sample_points.size();i++){
			 for(int j=0;j<adjusted_sample_points.size();j++){
			 if (reverse_matrix[i][j] > maxFlow) {
				 maxFlow = reverse_matrix[i][j];
				 ox = adjusted_sample_points.get(i).getX();
				 oy = adjusted_sample_points.get(i).getY();
				 dx = adjusted_sample_points.get(j).getX();
				 dy = adjusted_sample_points.get(j).getY();
			 }
			 }
		 }
		 System.out.println("(" + ox + ", " + oy + ") --> (" + 
				               dx + ", " + dy + "): maxFlow = " +
				               maxFlow);


		 FlowDensityVisulize.flowdensityVisualize(reverse_matrix, adjusted_sample_points,
					bandwidth, show_threshold,svnfolder);
			
		
	}
	

}
