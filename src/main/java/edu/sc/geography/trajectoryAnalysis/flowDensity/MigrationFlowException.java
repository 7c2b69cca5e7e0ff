/*
 * Reads county points and migration flows from two CSV files and maps where observed flow density
 * differs from the density expected from the points alone. Rows become Point objects in two
 * arrays: pointlist, indexed by point id, and points, in file order. The point ids go into a JTS
 * STRtree, which is built before any step that queries it. The chosen SamplingType yields
 * adjusted_sample_points. A bandwidth array is computed whose entry i belongs to sample i, and
 * both go to KernelModel for an observed and an expected sample-by-sample matrix. Their difference
 * is handed to the visualizer.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Visualize.FlowDensityVisulize;

import java.io.File;
import java.util.ArrayList;

public class MigrationFlowException {

	public static void main(String[] args) {
		// Only the OriginalPoint branch uses every point unchanged; the other branches use the
		// sampling settings below.
		SamplingType sampling = SamplingType.OriginalPoint;
		int sample_num=500;
		
		// thres and nearestk are read only by SSNclusterSampling in the ClusterBased branch.
		int thres=400;
		int nearestk=99;
		
		// Used only by the FixRadius branch; k feeds both FixNeighborNum and Mix.
		double bandwith=300000;
		int k=1000000;//average population
		KernelBandwidthType kernelbandwidth=KernelBandwidthType.Mix;
		
		double minimun=50000; // For mix radius
		double maximun=150000;//For mixed radius
		
		//For point density
		double point_density_bandwidth=0.01;
		// These point-density settings are read only by samplepointSelection in the ClusterBased
		// branch.
		double point_density_threshold=1000000;
		
		double show_threshold=5000;//for visualizing
		
		String strPtsFilePath="C:\\Users\\analyst\\workspace\\research\\data\\migration2000\\country_point.csv";	
		File ptsFile=new File(strPtsFilePath);
		ReadCSVFile csvReader=new ReadCSVFile(ptsFile,true);
		int rows=csvReader.rowCount;
		// Lookup is by id, so every id in the file must lie in 0..56045 or the store throws
		// ArrayIndexOutOfBoundsException.
		edu.sc.geography.trajectoryAnalysis.Point[] pointlist=new edu.sc.geography.trajectoryAnalysis.Point[56046];
		edu.sc.geography.trajectoryAnalysis.Point[] points=new edu.sc.geography.trajectoryAnalysis.Point[rows];
		for(int i=0;i<csvReader.rowCount;i++){
			// Columns are id, x, y, population; a non-numeric cell throws NumberFormatException.
			int id=Integer.valueOf(csvReader.values[i][0]);
			double x=Double.valueOf(csvReader.values[i][1]);
			double y=Double.valueOf(csvReader.values[i][2]);
			int population=Integer.valueOf(csvReader.values[i][3]);
			pointlist[id]=new edu.sc.geography.trajectoryAnalysis.Point(id,population,x,y);
			// Both arrays hold the same Point object; with a duplicate id, pointlist keeps only
			// the last row while points keeps both.
			points[i]=pointlist[id];
		}
		
		String strPtsFilePath2="C:\\Users\\analyst\\workspace\\research\\data\\migration2000\\continental_cnty_Migrationflows_list.csv";	
		File ptsFile2=new File(strPtsFilePath2);
		ReadCSVFile csvReader2=new ReadCSVFile(ptsFile2,true);
		int rows2=csvReader2.rowCount;
		edu.sc.geography.trajectoryAnalysis.PointFlow[] flowlist=new edu.sc.geography.trajectoryAnalysis.PointFlow[rows2];
		for(int i=0;i<csvReader2.rowCount;i++){
			int id1=Integer.valueOf(csvReader2.values[i][0]);
			int id2=Integer.valueOf(csvReader2.values[i][1]);
			int weight=Integer.valueOf(csvReader2.values[i][2]);
			// Columns are origin id, destination id and weight, and the flow id is its row index;
			// an id missing from the point file gives a null endpoint.
			flowlist[i]=new edu.sc.geography.trajectoryAnalysis.PointFlow(i,pointlist[id1],pointlist[id2],weight);
		}
		csvReader=null;
		csvReader2=null;
				
		if(pointlist==null||flowlist==null){
			System.out.println("data load failed");
		}
		
		
		System.out.println("build index");
		STRtree sindex=new STRtree();
		double x1= 0.0, y1= 0.0;
		
		for(int i=0;i<points.length;i++){

			int idd=points[i].getId();
			x1=points[i].getX(); y1=points[i].getY();
			Envelope itemEnv = new Envelope(x1, x1, y1, y1);
			// Each point is stored as a zero-size envelope carrying only its id, so query results
			// are resolved through pointlist.
			sindex.insert(itemEnv, idd);
		}
			
			// Must follow all inserts, because a built STRtree accepts no further inserts.
			sindex.build();
			

		//sampling
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> selected_sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> adjusted_sample_points=new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		
		switch (sampling)
		{
		case ClusterBased:
			System.out.println("Cluster based sampling");
			// The array clone lets the sampler reorder entries without disturbing points; the
			// Point objects themselves are shared.
			edu.sc.geography.trajectoryAnalysis.Point[] pointlist2=points.clone();
			sample_points=Sampler.SSNclusterSampling(pointlist2, thres, nearestk);
			System.out.println("size1:"+sample_points.size()+"sample points:");
			for(int i=0;i<sample_points.size();i++){
				System.out.print(sample_points.get(i).getX()+",");
				System.out.println(sample_points.get(i).getY());
			}
			selected_sample_points=Sampler.samplepointSelection(sindex, sample_points, point_density_bandwidth, point_density_threshold,pointlist);
			adjusted_sample_points.addAll(selected_sample_points);
			System.out.println("++++++++++++++++++++++++++++++++++++++++");	
			System.out.println("size2:"+selected_sample_points.size());	
			break;
		case DensityBased:
			System.out.println("Density based sampling....not finished yet");
			break;
		case RasterBased:
			System.out.println("Raster based sampling");
			edu.sc.geography.trajectoryAnalysis.Point[] pointlist3=points.clone();
			sample_points=Sampler.rasterSampling(sindex, sample_num);
			System.out.println("size:"+sample_points.size());	
			// The raster samples serve as starting centres for K-means over a copy of the point
			// array.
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
			System.out.println("Fix radius");
			bandwidth=KernelBandwidthCaculator.fixRadius(sindex, adjusted_sample_points, bandwith);
			break;
		case FixNeighborNum:
			System.out.println("Fix Neighbor number");
			bandwidth=KernelBandwidthCaculator.fixNeighborNum(adjusted_sample_points, k, pointlist);
			break;
		case Mix:
			System.out.println("Mix radius");
			bandwidth=KernelBandwidthCaculator.mixRadius(adjusted_sample_points, k, pointlist, minimun, maximun);
			break;
		}
		
		//generate the density values
		//FlowDensity maping
		double[][] weight_matrix =KernelModel.flowDensity_uniform(sindex, flowlist, pointlist, adjusted_sample_points, bandwidth);
		// Uses only the points and bandwidths, not flowlist, to give the baseline for the same
		// cells.
		double[][] excepted_matrix=KernelModel.flowDensity_expected(sindex, pointlist, adjusted_sample_points, bandwidth);

		for(int i=0;i<adjusted_sample_points.size();i++)
			for(int j=0;j<adjusted_sample_points.size();j++)
			{
				// Prints only large gaps: 5200 against 3000 (difference 2200) is printed, while
				// 4000 against 3000 is not.
				if(Math.abs(weight_matrix[i][j]-excepted_matrix[i][j])>2000)
					System.out.println(weight_matrix[i][j]+","+excepted_matrix[i][j]+","+(weight_matrix[i][j]-excepted_matrix[i][j]));
			}
		double[][] diff=new double[adjusted_sample_points.size()][adjusted_sample_points.size()];
		for(int i=0;i<adjusted_sample_points.size();i++)
			for(int j=0;j<adjusted_sample_points.size();j++)
			{
				// Positive where observed flow exceeds the expected value, negative where it falls
				// short.
				diff[i][j]=weight_matrix[i][j]-excepted_matrix[i][j];
			}
		// The instance supplies the output folder through its svnfolder field.
		MigrationFlowDensity mfd=new  MigrationFlowDensity();
		// show_threshold limits which differences the visualizer draws.
		FlowDensityVisulize.flowdensityVisualize(diff, adjusted_sample_points,bandwidth, show_threshold,mfd.svnfolder);
	}

}
