/*
 * Loads county points (id, x, y, population) and county-to-county flows from two CSV files,
 * indexes the point locations in an STR-tree, picks sample points by the chosen sampling method
 * and gives each a kernel radius. KernelModel then builds a sample-to-sample smoothed flow matrix.
 * Pairs whose kernels overlap are zeroed, every other pair is turned into a net flow, and all
 * cells are sorted. processingSmoothedFlows then greedily keeps the largest flows that do not
 * overlap earlier picks at both ends, and these are printed as CSV rows. A position in
 * adjusted_sample_points is the shared key: it indexes the matrix rows and columns, the bandwidth
 * array and the ids stored in SortableNumberWithID.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SortableNumberWithID;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MigrationDataProcessing {
	public static String svnfolder = "C:/Users/user/workspace/lab" ;
	public static void main(String[] args) {
		// sampling methods
		SamplingType sampling = SamplingType.OriginalPoint;
		// sampling parameter
		int sample_num = 500; // parameters for raster based sampling
		int thres = 400;	// parameters for cluster based sampling
		int nearestk = 99;	// parameters for cluster based sampling
		// Fixed bandwidth Parameter
		double bandwith = 500000;
		// kernel bandwidth calculation method
		KernelBandwidthType kernelbandwidth = KernelBandwidthType.FixNeighborNum;
		
		// population that each kernel can enclose
		int pop = 1000000;
		// smallest radius allowed
		double minimun = 0;
		// largest radius allowed 
		double maximun = 150000;
		
		// parameter for sample points selection
		double point_density_bandwidth = 0.01;
		double point_density_threshold = 1000000;
		
		// spatial kernel
		KernelType kerneltype = KernelType.Uniform;
		
		
		double show_percentage = 0.001;
		int numFlows = 100000;
		
		// loading data
		String strPtsFilePath = svnfolder+"/data/migration2009/county_population_location.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
		Point[] pointlist = null;
		int population ;
		// pointlist is indexed by the id read from the file, so every id must be below its length;
		// points keeps file order, and both arrays hold the same Point objects.
		pointlist = new Point[56046];
		
		Point[] points = new Point[rows];
		
		for (int i=0;i<csvReader.rowCount;i++)
		{
			// Columns are read as 0 = id, 1 = x, 2 = y, 3 = population; the first row is passed
			// over as a header by the true flag.
			int id = Integer.valueOf(csvReader.values[i][0]);
			double x = Double.valueOf(csvReader.values[i][1]);
			double y = Double.valueOf(csvReader.values[i][2]);
			population = Integer.valueOf(csvReader.values[i][3]);
			pointlist[id] = new Point(id,population,x,y);
			points[i] = pointlist[id];
		}
		
		
		String strPtsFilePath2 = svnfolder+"/data/migration2009/county_to_county_migration_2005_09_flowlist.csv";
		File ptsFile2 = new File(strPtsFilePath2);
		ReadCSVFile csvReader2 = new ReadCSVFile(ptsFile2, true);
		int rows2 = csvReader2.rowCount;
		PointFlow[] flowlist =  null;
		flowlist = new PointFlow[rows2];
		for (int i=0;i<csvReader2.rowCount;i++)
		{
			int id1 = Integer.valueOf(csvReader2.values[i][0]);	
			int id2 = Integer.valueOf(csvReader2.values[i][1]);
			int weight;
			// A flow from a county to itself gets weight 0, so it adds nothing to the smoothed
			// density.
			if (id1!=id2)
			{weight = Integer.valueOf(csvReader2.values[i][2]);}
			else{ weight = 0;}
			// Endpoints are looked up by id, so an id absent from the point file gives a null
			// endpoint here.
			flowlist[i] = new PointFlow(i,pointlist[id1],pointlist[id2],weight);
		}

		csvReader = null;
		csvReader2 = null;

		if (pointlist==null || flowlist==null)
		{
			System.out.println("data loading failed");
			return;
		}
		else
		{
			// Build index
			System.out.println("build index");
			STRtree sindex = new STRtree();
			int idd;
			double x=0, y=0;
			for(int i=0;i<points.length;i++)
			{
				idd = (int) points[i].getId();
				x = points[i].getX();
				y = points[i].getY();
				// Each point goes in as a zero-size envelope at its own location, with its id as
				// the stored item, so range queries return point ids.
				Envelope itemEnv = new Envelope(x, x, y, y);
				sindex.insert(itemEnv, idd);
			}
			// build() packs the tree and must run before any query; items cannot be inserted after
			// it.
			sindex.build();			
			
			
			ArrayList<Point> sample_points = new ArrayList<Point>();
			ArrayList<Point> selected_sample_points = new ArrayList<Point>();
			ArrayList<Point> adjusted_sample_points = new ArrayList<Point>();
			
			switch(sampling)
			{
			case ClusterBased:
				System.out.println("Cluster based sampling");
				// clone copies only the array, so a sampler can reorder it without disturbing
				// points, while the Point objects stay shared.
				Point[] pointlist2 = points.clone();
				sample_points = Sampler.SSNclusterSampling(pointlist2, thres, nearestk);
				System.out.println("size1:"+sample_points.size()+"sample points:");
				for (int i=0;i<sample_points.size();i++)
				{
					System.out.print(sample_points.get(i).getX()+",");
					System.out.println(sample_points.get(i).getY());
				}
				// sample points selection
				selected_sample_points = Sampler.samplepointSelection(sindex, sample_points,point_density_bandwidth, point_density_threshold,pointlist);
				System.out.println("++++++++++++++++++++++++++++++++++++++++");
				System.out.println("size2:"+selected_sample_points.size());
				adjusted_sample_points = selected_sample_points;
				break;
			case DensityBased:
				System.out.println("Density based sampling....not implemented yet");
				break;
			case RasterBased:
				System.out.println("Raster based sampling");
				pointlist2 = points.clone();
				sample_points = Sampler.rasterSampling(sindex,sample_num);
				System.out.println("size:"+sample_points.size());
				// sample points selection
				adjusted_sample_points = Sampler.KmeansSampling(pointlist2, sample_points);
				System.out.println("++++++++++++++++++++++++++++++++++++++++");
				System.out.println("size:"+adjusted_sample_points.size());
				break;
			// Every county becomes its own sample point, in file order, so sample index i is the
			// i-th row of the point file.
			case OriginalPoint:
				for (int i=0;i<points.length;i++){
					adjusted_sample_points.add(points[i]);
				}
				break;
			}
			
			// Smoothing flows
			// kernel bandwidth  
			double[] bandwidth = new double[adjusted_sample_points.size()];
			switch(kernelbandwidth)
			{
			case FixRadius:
				System.out.println("Fix Radius");
				bandwidth = KernelBandwidthCaculator.fixRadius(sindex, adjusted_sample_points, bandwith);
				break;
			case FixNeighborNum:
				System.out.println("Fixed Neighborhood Population");
				bandwidth = KernelBandwidthCaculator.fixNeighborNum(adjusted_sample_points, pop, pointlist);
				break;
			case Mix:
				System.out.println("Mixed Radius with Population Constraint: "+pop);
				bandwidth = KernelBandwidthCaculator.mixRadius(adjusted_sample_points, pop, pointlist, minimun,maximun);
				break;
			}
			
			// Kernelized density map
			double[][] weight_matrix = null;
			switch(kerneltype)
			{
			case Uniform:
				System.out.println("Uniform");
				// Later code reads weight_matrix[i][j] as the smoothed flow from sample i to
				// sample j.
				weight_matrix = KernelModel.flowDensity_uniform(sindex, flowlist, pointlist, adjusted_sample_points, bandwidth);
				break;
			}
			
			
			// removed the flows of sample point who's kernels intersected
			System.out.println("remove flows of with overlapping origin / destination. ");
			double xx1,yy1,bandwidth1,xx2,yy2,bandwidth2,distance;
			double sum, net;
			for (int i =0;i<adjusted_sample_points.size();i++)
			{
				xx1 = adjusted_sample_points.get(i).getX();
				yy1 = adjusted_sample_points.get(i).getY();
				bandwidth1 = bandwidth[i];
				// j starts at i, so each unordered pair is handled once. The diagonal has distance
				// 0 and, with non-negative radii, is always zeroed.
				for (int j=i;j<adjusted_sample_points.size();j++ )
				{
					xx2 = adjusted_sample_points.get(j).getX();
					yy2 = adjusted_sample_points.get(j).getY();
					bandwidth2 = bandwidth[j];
					distance = Math.sqrt((xx1 - xx2)*(xx1 - xx2) + (yy1 - yy2)*(yy1 - yy2));
					// Two kernels overlap when the centre distance is at most the sum of their
					// radii; flows between such samples are dropped in both directions.
					if ( distance<= bandwidth1+bandwidth2){
						weight_matrix[i][j] = 0;
						weight_matrix[j][i] = 0;
					}else{
						sum =  weight_matrix[i][j]+weight_matrix[j][i];
						net =  weight_matrix[i][j]-weight_matrix[j][i];
						// Keeps only the net flow: with [i][j]=30 and [j][i]=10, [i][j] becomes 20
						// and [j][i] becomes -20, so at most one direction of a pair stays
						// positive.
						weight_matrix[i][j]= net;
						weight_matrix[j][i] = 0-net;
					}
				}
			}
			
			// select the weighted flows
			SortableNumberWithID[] weight_list = new SortableNumberWithID[adjusted_sample_points.size()*adjusted_sample_points.size()];
			for (int i =0;i<adjusted_sample_points.size();i++)
			{
				for (int j=0;j<adjusted_sample_points.size();j++ )
				{
					weight_list[i*adjusted_sample_points.size()+j] = new SortableNumberWithID();
					weight_list[i*adjusted_sample_points.size()+j].setValueAndID(weight_matrix[i][j], i, j);
				}
			}
			
			
			// sort the weight
			Arrays.sort(weight_list);
		
			System.out.println("Select flows ... ");
			
			SortableNumberWithID[] selectedFlows = processingSmoothedFlows(weight_list, adjusted_sample_points, bandwidth, numFlows);
			// The first selected flow is taken from the top of the sorted list, so it is the
			// largest kept value.
			double maxFlow =  selectedFlows[0].getVal();
			System.out.println("maxFlow = "+maxFlow);
			
			
			// output 
			System.out.print("startid,");
			System.out.print("endid,");
			System.out.print("flow_number,");
			System.out.println("distance");
			
			// initial the flow map
			for (int i =0;i<adjusted_sample_points.size();i++)
			{
				for (int j=0;j<adjusted_sample_points.size();j++ )
				{
					weight_matrix[i][j] = -1 ;
				}
			}
			

			
			for (int i=0;i<selectedFlows.length;i++)
			{
				int oid = (int) selectedFlows[i].getId();
				int did = (int) selectedFlows[i].getID2();
				weight_matrix[oid][did]= (selectedFlows[i].getVal());
				// Prints the points' own ids rather than sample indices; the last column is the
				// straight-line distance between the two sample locations.
				System.out.print(adjusted_sample_points.get(oid).getId()+",");
				System.out.print(adjusted_sample_points.get(did).getId()+",");
				System.out.print(selectedFlows[i].getVal()+",");
				double ax,ay,bx,by,dista;
				ax = adjusted_sample_points.get(oid).getX();
				ay = adjusted_sample_points.get(oid).getY();
				bx = adjusted_sample_points.get(did).getX();
				by = adjusted_sample_points.get(did).getY();
				dista = Math.sqrt((ax-bx)*(ax-bx)+(ay-by)*(ay-by));
				System.out.println(dista);
			}
		}
	}	
		
	/**
	 * Greedy selection from the sorted list: it walks from the largest value downward and keeps a
	 * flow unless its own two kernels overlap or both of its ends fall near the ends of an already
	 * kept flow. It returns at most numFlows entries in descending order.
	 */
	private static SortableNumberWithID[] processingSmoothedFlows(SortableNumberWithID[] weight_list, 
			ArrayList<Point> adjusted_sample_points,
			double[] bandwidth, int numFlows){
		int flowCount = 0;
		double[] newflowO = new double[2],newflowD=new double[2];
		double[] prevflowO = new double[2], prevflowD = new double[2];
		boolean select = false;
		int oid,did;
		SortableNumberWithID[] selectedFlows = new SortableNumberWithID[numFlows];
		double bandO, bandD, dist1, dist2;
		
		// Only the upper half is scanned, since after netting at most one cell per pair is
		// positive. For n = 3 there are 9 cells, so i runs from 8 down to 4. The loop also stops
		// once numFlows flows are kept.
		for(int i=weight_list.length-1;i>=weight_list.length/2 && flowCount<numFlows;i--){
			//skip the flow if it lies within the intersecting region of two kernel functions
			oid  = weight_list[i].getId();
			did =  weight_list[i].getID2();
			newflowO[0] = adjusted_sample_points.get(oid).getX();
			newflowO[1] = adjusted_sample_points.get(oid).getY();
			newflowD[0] = adjusted_sample_points.get(did).getX();
			newflowD[1] = adjusted_sample_points.get(did).getY();
			bandO = bandwidth[oid];
			bandD = bandwidth[did];
			// Skips a flow whose origin and destination kernels overlap.
			if(MathUtil.getEuclideanDistance(newflowO, newflowD)<bandO+bandD){
				continue;
			}
			
			//if the flow is not with in the intersecting region of previously added flows
			select = true;
			// oid and did are reused here for the earlier flow. The new flow is rejected only if
			// its origin lies within the summed radii of the earlier origin and its destination
			// within the summed radii of the earlier destination.
			for (int f = 0; f<flowCount;f++){
				oid  = selectedFlows[f].getId();
				did =  selectedFlows[f].getID2();
				prevflowO[0] = adjusted_sample_points.get(oid).getX();
				prevflowO[1] = adjusted_sample_points.get(oid).getY();
				prevflowD[0] = adjusted_sample_points.get(did).getX();
				prevflowD[1] = adjusted_sample_points.get(did).getY();
				dist1 = MathUtil.getEuclideanDistance(newflowO, prevflowO);
				dist2 = MathUtil.getEuclideanDistance(newflowD, prevflowD);
				if(dist1<=bandwidth[oid]+bandO && dist2<=bandwidth[did]+bandD){
					select = false;break;
				}
			}
			if(select){
				selectedFlows[flowCount]=weight_list[i];
				flowCount++;
			}
		}
		// Trims the array to the number actually kept, so callers never see null slots.
		if(flowCount<selectedFlows.length){
			SortableNumberWithID[] temp= new SortableNumberWithID[flowCount];
			System.arraycopy(selectedFlows, 0, temp, 0, flowCount);
			selectedFlows=temp;
		}
		return selectedFlows;
	}
}
