/*
 * Computes, for each sample point, the total migration leaving and entering it, with and without
 * flows whose origin and destination fall in the same sample, and writes the totals to CSV.
 * Loading, STRtree indexing, sampling and bandwidth selection produce adjusted_sample_points and a
 * bandwidth per sample. Each county is then tied to every sample whose bandwidth neighbourhood
 * contains it. Each flow adds its weight to every (origin sample, destination sample) pair, and
 * row and column sums of the resulting matrices become the output columns. The static svnfolder is
 * the root of both the input and the output paths.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MigrationLocationMeasure {
	 /**
	  * Root folder joined to the relative input paths and to the output file name.
	  */
	 public static String svnfolder="C:/Users/analyst/workspace/research";
	
	 public static void main(String[] args) {
			SamplingType sampling = SamplingType.OriginalPoint;
			int sample_num=500;
			
			int thres=400;
			int nearestk=99;
			
			// Read only by FixRadius; pop drives FixNeighborNum and Mix and also appears in the
			// output file name.
			double bandwith=100;
			KernelBandwidthType kernelbandwidth=KernelBandwidthType.FixNeighborNum;
			
			int pop=1000000;
			double minimun=0; // For mix radius
			double maximun=150000;//For mixed radius
			
			//For point density
			double point_density_bandwidth=0.01;
			double point_density_threshold=1000000;
			KernelType kerneltype=KernelType.Triangular;
			
			double show_threshold=1000;//for visualizing
			
			int numFlows=100000;
			double shared_weight_threshold=0.1;
			
			String strPtsFilePath=svnfolder+"/data/migration2000/country_point.csv";	
			File ptsFile=new File(strPtsFilePath);
			ReadCSVFile csvReader=new ReadCSVFile(ptsFile,true);
			int rows=csvReader.rowCount;
			// Indexed by point id, so ids must lie in 0..56045; points keeps the same objects in
			// file order.
			edu.sc.geography.trajectoryAnalysis.Point[] pointlist=new edu.sc.geography.trajectoryAnalysis.Point[56046];
			edu.sc.geography.trajectoryAnalysis.Point[] points=new edu.sc.geography.trajectoryAnalysis.Point[rows];
			for(int i=0;i<csvReader.rowCount;i++){
				int id=Integer.valueOf(csvReader.values[i][0]);
				double x=Double.valueOf(csvReader.values[i][1]);
				double y=Double.valueOf(csvReader.values[i][2]);
				int population=Integer.valueOf(csvReader.values[i][3]);
				pointlist[id]=new edu.sc.geography.trajectoryAnalysis.Point(id,population,x,y);
				points[i]=pointlist[id];
			}
			
			String strPtsFilePath2=svnfolder+"/data/migration2000/continental_cnty_Migrationflows_list.csv";
			
			File ptsFile2=new File(strPtsFilePath2);
			ReadCSVFile csvReader2=new ReadCSVFile(ptsFile2,true);
			int rows2=csvReader2.rowCount;
			edu.sc.geography.trajectoryAnalysis.PointFlow[] flowlist=new edu.sc.geography.trajectoryAnalysis.PointFlow[rows2];
			for(int i=0;i<csvReader2.rowCount;i++){
				int id1=Integer.valueOf(csvReader2.values[i][0]);
				int id2=Integer.valueOf(csvReader2.values[i][1]);
				// Flows whose origin equals destination keep weight 0, so their third column is
				// never parsed and they are skipped during binning.
				int weight=0;
				if(id1!=id2)
					weight=Integer.valueOf(csvReader2.values[i][2]);
				
				flowlist[i]=new edu.sc.geography.trajectoryAnalysis.PointFlow(i,pointlist[id1],pointlist[id2],weight);
			}
			csvReader=null;
			csvReader2=null;
					
			if(pointlist==null||flowlist==null){
				System.out.println("data loading failed");
			}
			else{
			
			System.out.println("build index");
			STRtree sindex=new STRtree();
			double x1= 0.0, y1= 0.0;
			
			for(int i=0;i<points.length;i++){

				int idd=points[i].getId();
				x1=points[i].getX(); y1=points[i].getY();
				Envelope itemEnv = new Envelope(x1, x1, y1, y1);
				sindex.insert(itemEnv, idd);
			}
				
				// Has to run after every insert and before the neighbour queries below.
				sindex.build();
				

			//sampling
			ArrayList<edu.sc.geography.trajectoryAnalysis.Point> sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
			ArrayList<edu.sc.geography.trajectoryAnalysis.Point> selected_sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
			ArrayList<edu.sc.geography.trajectoryAnalysis.Point> adjusted_sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
			
			switch (sampling)
			{
			case ClusterBased:
				System.out.println("Cluster based sampling");
				edu.sc.geography.trajectoryAnalysis.Point[] pointlist2=points.clone();
				sample_points=Sampler.SSNclusterSampling(pointlist2, thres, nearestk);
				System.out.println("size1:"+sample_points.size()+"sample points:");
				for(int i=0;i<sample_points.size();i++){
					System.out.print(sample_points.get(i).getX()+",");
					System.out.println(sample_points.get(i).getY());
				}
				selected_sample_points=Sampler.samplepointSelection(sindex, sample_points, point_density_bandwidth, point_density_threshold,pointlist);
				// adjusted_sample_points becomes the same list object as selected_sample_points.
				adjusted_sample_points=selected_sample_points;
				System.out.println("++++++++++++++++++++++++++++++++++++++++");	
				System.out.println("size2:"+selected_sample_points.size());	
				break;
			case DensityBased:
				System.out.println("Density based sampling....not implemented yet");
				break;
			case RasterBased:
				System.out.println("Raster based sampling");
				edu.sc.geography.trajectoryAnalysis.Point[] pointlist3=points.clone();
				sample_points=Sampler.rasterSampling(sindex, sample_num);
				System.out.println("size:"+sample_points.size());	
				adjusted_sample_points=Sampler.KmeansSampling(pointlist3, sample_points);
				System.out.println("++++++++++++++++++++++++++++++++++++++++");	
				System.out.println("size:"+adjusted_sample_points.size());	
				break;
			case OriginalPoint:
				for(int i=0;i<points.length;i++){
					adjusted_sample_points.add(points[i]);
				}
				break;
			}
			
			//generate bandwith
			double[] bandwidth=new double[adjusted_sample_points.size()];
			switch(kernelbandwidth)
			{
			case FixRadius:
				System.out.println("Fix Radius");
				bandwidth=KernelBandwidthCaculator.fixRadius(sindex, adjusted_sample_points, bandwith);
				break;
			case FixNeighborNum:
				System.out.println("Fixed Neighborhood Population");
				bandwidth=KernelBandwidthCaculator.fixNeighborNum(adjusted_sample_points, pop, pointlist);
				break;
			case Mix:
				System.out.println("Mixed Radius with Population Constraint: "+pop);
				bandwidth=KernelBandwidthCaculator.mixRadius(adjusted_sample_points, pop, pointlist, minimun, maximun);
				break;
			}
			
			//generate the out-in flows for each sampling points
			double[][] flow_matrix=new double [adjusted_sample_points.size()][adjusted_sample_points.size()];
			double[][] flow_matrix_withoutself=new double [adjusted_sample_points.size()][adjusted_sample_points.size()];
			for(int i=0;i<adjusted_sample_points.size();i++)
				for(int j=0;j<adjusted_sample_points.size();j++)
				{
					flow_matrix[i][j]=0;
				}
			// Indexed by county id; each set holds the indices of samples whose neighbourhood
			// covers that county, so a county may belong to several samples or to none.
			Set[] centroids= new Set[pointlist.length];
			for(int i=0;i<centroids.length;i++)
			{
				centroids[i]=new HashSet<Integer> ();
			}
			//assign sample points to the cities that it fall into
			for(int i=0;i<adjusted_sample_points.size();i++)
			{
				double sx=adjusted_sample_points.get(i).getX();
				double sy=adjusted_sample_points.get(i).getY();
				// The results are county ids within bandwidth[i] of the sample, parsed from their
				// string form to index centroids.
				ArrayList nearestkpoints=STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx,sy, pointlist);
					for(int j=0;j<nearestkpoints.size();j++)
					{
						int pid=Integer.valueOf(nearestkpoints.get(j).toString());
						centroids[pid].add(i);
					}
			}
			
			ArrayList<edu.sc.geography.trajectoryAnalysis.Point> pointslist=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point> ();
			for(int i=0;i<pointlist.length;i++)
			{
				if(pointlist[i]!=null){
					pointslist.add(pointlist[i]);
				}
			}
			//assign flows to each bin based on the sampling points
			
			for(int i=0;i<flowlist.length;i++)
			{
				 double weight_flow =flowlist[i].getWeight();
				 // Skips zero or negative flows, which includes the same-county flows zeroed
				 // during loading.
				 if(weight_flow<=0)
					 continue;
				 edu.sc.geography.trajectoryAnalysis.Point start=flowlist[i].getStartpoint();
				 edu.sc.geography.trajectoryAnalysis.Point end=flowlist[i].getEndpoint();
				 Set startcent=centroids[start.getId()];
				 Set endcent=centroids[end.getId()];
				 Iterator<Integer> iterator1=startcent.iterator();
				 Iterator<Integer> iterator2=endcent.iterator();
				 
				//comparing the start associate point and end point 
				 while(iterator1.hasNext())
				 {
					 int scid=iterator1.next();
					 // An exhausted iterator cannot restart, so the destination set is walked
					 // afresh for each origin sample.
					 iterator2=endcent.iterator();
					 while(iterator2.hasNext())
					 {
						 int ecid=iterator2.next();
						 // Example: origin in samples {0,2}, destination in {2,5}, weight 10.
						 // Cells [0][2], [0][5], [2][2] and [2][5] each gain 10, and
						 // flow_matrix_withoutself gets all of them except [2][2]. A flow thus
						 // counts once per pair, and it adds nothing if either set is empty.
						 if(scid==ecid){
							 flow_matrix[scid][ecid]+=weight_flow;
						 }
						 else{
							 flow_matrix[scid][ecid]+=weight_flow;
							 flow_matrix_withoutself[scid][ecid]+=weight_flow;
						 }
					 }			 
				 }
					
			}//here we get the migration flow matrix of each cities with and without self
			
			//calculate the total in/out flows for each cities
			double[][] location_measure=new double[adjusted_sample_points.size()][5];
			for(int i=0;i<adjusted_sample_points.size();i++)
			{
				location_measure[i][0]=adjusted_sample_points.get(i).getId();
				
				// Row i of a matrix sums flows leaving sample i, and column i sums flows entering
				// it.
				for(int j=0;j<adjusted_sample_points.size();j++)
				{	
					//sum_out with self flows
					location_measure[i][1]+=flow_matrix[i][j];
					//sum_in with self flows
					location_measure[i][2]+=flow_matrix[j][i];
					//sum_out without self flows
					location_measure[i][3]+=flow_matrix_withoutself[i][j];
					//sum_in without self flows
					location_measure[i][4]+=flow_matrix_withoutself[j][i];
				}
			}
			
			//save results to hard drive;
			//save the flow matrix
			String flow_value_file=svnfolder+"/location_measure_"+pop+".csv";
			// Header names in the same order as the location_measure columns.
			String fieldNames[]={"id","total_out","total_in","total_out_without","total_in_without"};
			ReadCSVFile.writeToCSV(fieldNames, null, location_measure, flow_value_file);
			System.out.println("flow file saved. "+flow_value_file);
	}
	}
}
