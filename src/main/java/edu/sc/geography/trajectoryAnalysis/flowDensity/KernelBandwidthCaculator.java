/*
 * Computes one kernel bandwidth per sample point for density estimation over flow origins and
 * destinations. The bandwidth is a radius around the sample. It can come from a fixed radius or
 * from the distance to the farthest of k nearest neighbours, found with an STRtree search or a
 * Voronoi-based search. It can also come from a neighbourhood grown until a Gaussian-weighted
 * point population reaches a target, or from the k-neighbour distance clamped to a range. Each
 * method returns an array parallel to the sample list, and the calculateWeightedPop overloads
 * supply the Gaussian sums that drive the adaptive searches.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Voronoi_kNearestNeighbor;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.Sampler;
import edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling.SamplingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * the kernel bandwidth caculation for the sample points
 */
public class KernelBandwidthCaculator {
	
	/**
	 * kernelband getting with fixed radius
	 */
	public static double[] fixRadius(STRtree sindex, ArrayList<edu.sc.geography.trajectoryAnalysis.Point> adjusted_sample_points
			,double radius)
	{
		// The spatial index is not consulted; every sample gets the same radius.
		double[] bandwidth = new double[adjusted_sample_points.size()];
		for(int i = 0; i<adjusted_sample_points.size(); i++)
		{
			bandwidth[i] = radius;
		}
		return bandwidth;
	}
	
	/**
	 * kernelband getting with fixed number of neighbors
	 */
	public static double[] fixNeighborNum(STRtree sindex, ArrayList<edu.sc.geography.trajectoryAnalysis.Point> samplepoints
			,int k, edu.sc.geography.trajectoryAnalysis.Point[] all_points)
	{
		double[] bandwidth = new double[samplepoints.size()];
		ArrayList<Integer> points = null;
		for(int i = 0; i<samplepoints.size(); i++)
		{
			double x = samplepoints.get(i).getX();
			double y = samplepoints.get(i).getY();
			// The returned list holds positions into all_points, so the ids stored in sindex must
			// equal array positions.
			points = STR_nearestNeighbor.findNearestKNeigbor(sindex, k, x, y, all_points);
			// The bandwidth is the distance to the farthest of the k neighbours found.
			bandwidth[i] = bandwidthCaculate(points, x, y, all_points);
			
		}
		return bandwidth;
	}

	/**
	 * Adapts the neighbour count per sample so that the Gaussian-weighted population of the
	 * neighbours comes within 5% of k, then uses the farthest of those neighbours as the
	 * bandwidth.
	 */
	public static double[] fixWeightedNeighborNum(STRtree sindex, ArrayList<edu.sc.geography.trajectoryAnalysis.Point> samplepoints
			,int k, edu.sc.geography.trajectoryAnalysis.Point[] all_points, KernelType type)
	{
		double[] bandwidth = new double[samplepoints.size()];
		ArrayList<Integer> points = null;
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> points_ = null;
		// search_num restarts from k for each sample, as each sample's first weight comes from k
		// points.
		int search_num = k;
		for(int i = 0; i<samplepoints.size(); i++)
		{
			search_num = k;
			double x = samplepoints.get(i).getX();
			double y = samplepoints.get(i).getY();
			points = STR_nearestNeighbor.findNearestKNeigbor(sindex, k, x, y, all_points);
			// This overload scales the Gaussian by the farthest neighbour found, so the sum shifts
			// both with the number of points and with the growing scale.
			double weight = calculateWeightedPop(x, y, points, all_points, type);
			// enlarge or shrink the search until the weighted population is within 5% of k
			while((weight<0.95*k && search_num<all_points.length)||weight>1.05*k)
			{
				
				// Rescales the count by k/weight, capped at the point count. For example, search_num
				// 100, k 100 and weight 80 give (int)(10000/80.0) = 125.
				search_num = (int) Math.min((double)search_num*k/weight, all_points.length);
				points = STR_nearestNeighbor.findNearestKNeigbor(sindex, search_num, x, y, all_points);
				weight = calculateWeightedPop(x, y, points, all_points, type);
			}
			// Uses the neighbour set from the last search, the one whose weight ended the loop.
			bandwidth[i] = bandwidthCaculate(points, x, y, all_points);
			System.out.println("the " +i+" finished!");
			
		}
		return bandwidth;
	}
	
	/**
	 * Drops null entries from all_points and builds the Voronoi index once, then reuses it for
	 * every sample; each bandwidth is the distance to the farthest of the k nearest points.
	 */
	public static double[] fixNeighborNum(ArrayList<edu.sc.geography.trajectoryAnalysis.Point> samplepoints,int k,  edu.sc.geography.trajectoryAnalysis.Point[] all_points)
	{
		double[] bandwidth = new double[samplepoints.size()];
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> points = new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		for (int i=0; i<all_points.length; i++){
			if (all_points[i]!=null){
				points.add(all_points[i]);
			}
		}
		Map<edu.sc.geography.trajectoryAnalysis.Point, ArrayList<edu.sc.geography.trajectoryAnalysis.Point>> multimap = Voronoi_kNearestNeighbor.buildVoronoiIndex((ArrayList<edu.sc.geography.trajectoryAnalysis.Point>) points);
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> nearest_points= null;
		
		for(int i = 0; i<samplepoints.size(); i++)
		{
			double x = samplepoints.get(i).getX();
			double y = samplepoints.get(i).getY();
			nearest_points =  Voronoi_kNearestNeighbor.SearchNearestNeighbor_(x, y, multimap , points, k);
			// Double.MIN_VALUE is the smallest positive double, so an empty neighbour list yields
			// that tiny positive bandwidth rather than 0.
			double max_dis = Double.MIN_VALUE;
			for(int j =0; j<nearest_points.size(); j++)
			{
				double distance = Math.sqrt((x-nearest_points.get(j).getX())*(x-nearest_points.get(j).getX())+
						(y-nearest_points.get(j).getY())*(y-nearest_points.get(j).getY()));
				if(distance>max_dis)
				{
					max_dis = distance;
				}
			}
			bandwidth[i] = max_dis;
			
		}
		return bandwidth;
	}
	/**
	 * Grows the neighbour count one point at a time from 1 until the Gaussian-weighted population
	 * reaches pop. For example, a single neighbour of weight 1 sits at the scale distance and adds
	 * 0.399*exp(-0.5) ≈ 0.242, so pop = 1 needs several neighbours.
	 */
	public static double[] fixWeightedNeighborNum(ArrayList<edu.sc.geography.trajectoryAnalysis.Point> samplepoints,double pop
			,  edu.sc.geography.trajectoryAnalysis.Point[] all_points, KernelType type, int[] numNeighbors)
	{
		double[] bandwidth = new double[samplepoints.size()];
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> points = new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		for (int i=0; i<all_points.length; i++){
			if (all_points[i]!=null){
				points.add(all_points[i]);
			}
		}
		Map<edu.sc.geography.trajectoryAnalysis.Point, ArrayList<edu.sc.geography.trajectoryAnalysis.Point>> multimap = Voronoi_kNearestNeighbor.buildVoronoiIndex((ArrayList<edu.sc.geography.trajectoryAnalysis.Point>) points);
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> nearest_points= null;
		for(int i = 0; i<samplepoints.size(); i++)
		{
			double x = samplepoints.get(i).getX();
			double y = samplepoints.get(i).getY();
			double weight = 0.0;
			int num = 1;
			// add neighbors one by one until the weighted population reaches pop
			while(true){
			nearest_points =  Voronoi_kNearestNeighbor.SearchNearestNeighbor_Num(x, y, multimap , points, num);
			weight = calculateWeightedPop(x, y, nearest_points, type);
			// Stops once the weight reaches pop or once every non-null point is in the
			// neighbourhood, whichever comes first.
			if(weight<pop && num<points.size()){	num++;continue;}
			else{
			double max_dis = Double.MIN_VALUE;
			for(int j =0; j<nearest_points.size(); j++)
			{
				double distance = Math.sqrt((x-nearest_points.get(j).getX())*(x-nearest_points.get(j).getX())+
						(y-nearest_points.get(j).getY())*(y-nearest_points.get(j).getY()));
				if(distance>max_dis)
				{
					max_dis = distance;
				}
			}
			
			bandwidth[i] = max_dis;
			// numNeighbors may be null; otherwise it must hold at least one slot per sample.
			if (numNeighbors!=null) numNeighbors[i] = nearest_points.size();
			break;
			}
			}
			
		}
		return bandwidth;
		
	}
	/**
	 * Takes the Voronoi k-neighbour bandwidth and clamps it to [minimun, maximun]. For example,
	 * with bounds 0.002 and 0.01, a raw value of 0.015 becomes 0.01 and 0.001 becomes 0.002.
	 */
	public static double[] mixRadius(ArrayList<edu.sc.geography.trajectoryAnalysis.Point> samplepoints,int k,  edu.sc.geography.trajectoryAnalysis.Point[] all_points, double minimun, double maximun)
	{
		double[] bandwidth = new double[samplepoints.size()];
		
		// Replaces the array allocated above with the one returned by fixNeighborNum.
		bandwidth = fixNeighborNum(samplepoints, k, all_points);
		for(int i = 0; i<bandwidth.length; i++)
		{
			if(bandwidth[i]<minimun)
				  bandwidth[i] = minimun;
			else if(bandwidth[i]>maximun)
				bandwidth[i] = maximun;
		}
		
		return bandwidth;
	}
	/**
	 * Same clamping as the overload above, but the k neighbours come from the STRtree search.
	 */
	public static double[] mixRadius(STRtree sindex,ArrayList<edu.sc.geography.trajectoryAnalysis.Point> samplepoints,int k,  edu.sc.geography.trajectoryAnalysis.Point[] all_points, double minimun, double maximun)
	{
		double[] bandwidth = new double[samplepoints.size()];
		bandwidth = fixNeighborNum(sindex, samplepoints, k, all_points);
		for(int i = 0; i<bandwidth.length; i++)
		{
			if(bandwidth[i]<minimun)
				  bandwidth[i] = minimun;
			else if(bandwidth[i]>maximun)
				bandwidth[i] = maximun;
		}
		
		return bandwidth;
	}
	/**
	 * calculate the maximun distance of the selected k points from center
	 */
	private static double bandwidthCaculate(ArrayList<Integer> points, double x, double y, edu.sc.geography.trajectoryAnalysis.Point[] all_points)
	{
		// Starts at 0, so an empty neighbour list gives a bandwidth of 0.
		double bandwidth = 0;
		for(int i = 0 ; i<points.size(); i++)
		{
			//position index of points
			int id = points.get(i);
			double x1 = all_points[id].getX();
			double y1 = all_points[id].getY();
			
			double temp = Math.sqrt((x - x1)*(x - x1)+(y - y1)*(y - y1));
			if(temp>bandwidth)
				bandwidth = temp;
		}
		return bandwidth;
	}
	
	public static void main(String[] args) {
		SamplingType sampling = SamplingType.RasterBased;
		
		int sample_num = 40000;
		KernelBandwidthType kernelbandwidth = KernelBandwidthType.FixRadius;
		double bandwith = 0.005;
		double point_density_bandwidth = 0.01;
		double point_density_threshold= 1000000;
		//load the data
		String strPtsFilePath = "C:\\Users\\user\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv";
		
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
		edu.sc.geography.trajectoryAnalysis.PointFlow[] flowlist = new edu.sc.geography.trajectoryAnalysis.PointFlow[rows];
		edu.sc.geography.trajectoryAnalysis.Point[] pointlist = new edu.sc.geography.trajectoryAnalysis.Point[rows*2];
		for (int i = 0; i < csvReader.rowCount; i++) {
			double dX = Double.valueOf(csvReader.values[i][0]);//D
			double dY = Double.valueOf(csvReader.values[i][1]); 
			double oX = Double.valueOf(csvReader.values[i][3]);//O
			double oY = Double.valueOf(csvReader.values[i][4]);
			// The id equals the array slot, which the STRtree items and bandwidthCaculate's
			// indexing depend on.
			pointlist[2*i] = new edu.sc.geography.trajectoryAnalysis.Point(2*i,oX, oY);//O
			pointlist[2*i+1]  = new edu.sc.geography.trajectoryAnalysis.Point(2*i+1,dX, dY);//D
			flowlist[i] = new edu.sc.geography.trajectoryAnalysis.PointFlow(i,pointlist[2*i],pointlist[2*i+1]);
		}
		csvReader = null;
		if (pointlist==null||flowlist==null){
			System.out.println("data load failed");
		}
		System.out.println("build index");
		//build the spatial index
		STRtree sindex = new STRtree();
		double x  = 0;
		double y  = 0;
		for(int i = 0;i<pointlist.length; i++)
		{
			int id = pointlist[i].getId();
			
			x = pointlist[i].getX();
			y = pointlist[i].getY();
			// Each point is inserted as a zero-size envelope carrying its id as the tree item.
			Envelope itemEnv = new Envelope(x,x, y, y);
			sindex.insert(itemEnv, id);
		}
		// An STRtree must be built before it is queried, and it accepts no further inserts after
		// that.
		sindex.build();
		//sample the points
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> sample_points = new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		ArrayList<edu.sc.geography.trajectoryAnalysis.Point> selected_sample_points = new ArrayList<edu.sc.geography.trajectoryAnalysis.Point>();
		
		//sampling
		sample_points = Sampler.rasterSampling(sindex,sample_num);
		selected_sample_points = Sampler.samplepointSelection(sindex, sample_points, point_density_bandwidth, point_density_threshold, pointlist);
		// Uses k = 5000 neighbours per selected sample.
		double[] bandwidth = fixNeighborNum(sindex, selected_sample_points, 5000, pointlist);
		
		for (int i =0; i<bandwidth.length; i++){
			System.out.println(bandwidth[i]);
		}
	}
	
	/**
	 * The first pass finds the farthest neighbour, which becomes the Gaussian scale, so each
	 * kernel argument lies in [0,1]. A point at the centre adds 0.399*weight and the farthest
	 * point adds about 0.242*weight. Kernel types other than Gaussian return 0.
	 */
	public static double calculateWeightedPop(double x, double y
			, ArrayList<edu.sc.geography.trajectoryAnalysis.Point> nearestpoints,KernelType type)
	{
		double weight = 0.0;
		// If every neighbour coincides with the centre, the scale stays at Double.MIN_VALUE and
		// each ratio is 0, so each point adds 0.399*weight.
		double distance = Double.MIN_VALUE;
		for(int i = 0; i<nearestpoints.size(); i++)
		{
			double x1 = nearestpoints.get(i).getX();
			double y1 = nearestpoints.get(i).getY();
			double distance_temp = Math.sqrt((x - x1)*(x - x1)+(y - y1)*(y - y1));
			if(distance_temp>distance)
			distance = distance_temp;
		}
		
		switch(type)
		{
		case Gaussian:
			for(int i = 0; i<nearestpoints.size(); i++)
			{
			    double x1 = nearestpoints.get(i).getX();
				double y1 = nearestpoints.get(i).getY();
				double pop = nearestpoints.get(i).weight;
				double distance_temp = Math.sqrt((x - x1)*(x - x1)+(y - y1)*(y - y1));
				weight += 0.399*Math.exp(-0.5*Math.pow((distance_temp/distance),2))*pop;
			}
			break;
		default:
			break;
		}
		return weight;
		
	}
	/**
	 * Scales the Gaussian by the fixed radius r1 instead of the farthest neighbour, so the sum
	 * depends only on the given points and r1.
	 */
	public static double calculateWeightedPop(double x, double y
			, ArrayList<edu.sc.geography.trajectoryAnalysis.Point> nearestpoints,KernelType type, double r1)
	{
		double weight = 0.0;
		double distance = Double.MIN_VALUE;
		
		switch(type)
		{
		case Gaussian:
			for(int i = 0; i<nearestpoints.size(); i++)
			{
			    double x1 = nearestpoints.get(i).getX();
				double y1 = nearestpoints.get(i).getY();
				double pop = nearestpoints.get(i).weight;
				double distance_temp = Math.sqrt((x - x1)*(x - x1)+(y - y1)*(y - y1));
				weight += 0.399*Math.exp(-0.5*Math.pow((distance_temp/r1),2))*pop;
			}
			break;
		default:
			break;
		}
		return weight;
		
	}
	
	/**
	 * Same sum as the list-of-points version, but the neighbours are positions into all_points.
	 */
	public static double calculateWeightedPop(double x, double y
			, ArrayList<Integer> nearestpoints,
			edu.sc.geography.trajectoryAnalysis.Point[] all_points,KernelType type)
	{
		double weight = 0.0;
		double distance = Double.MIN_VALUE;
		
		for(int i = 0 ; i<nearestpoints.size(); i++)
		{
			//position index of points
			int id = nearestpoints.get(i);
			double x1 = all_points[id].getX();
			double y1 = all_points[id].getY();
			
			double temp = Math.sqrt((x - x1)*(x - x1)+(y - y1)*(y - y1));
			if(temp>distance)
			distance = temp;
		}
		
		switch(type)
		{
		case Gaussian:
			for(int i = 0; i<nearestpoints.size(); i++)
			{
				int id = nearestpoints.get(i);
				double x1 = all_points[id].getX();
				double y1 = all_points[id].getY();
				double pop = all_points[id].weight;
				double distance_temp = Math.sqrt((x - x1)*(x - x1)+(y - y1)*(y - y1));
				weight += 0.399*Math.exp(-0.5*Math.pow((distance_temp/distance),2))*pop;
			}
			break;
		default:
			break;
		}
		return weight;
		
	}
	/**
	 * Like the fixed-r1 overload, but only points strictly closer than r1 contribute. For example,
	 * with r1 = 0.01, a point at 0.005 adds 0.399*exp(-0.125) ≈ 0.352 times its weight, and a
	 * point at 0.012 adds nothing.
	 */
	public static double calculateWeightedPop_without(double x, double y
			, ArrayList<edu.sc.geography.trajectoryAnalysis.Point> nearestpoints,KernelType type, double r1)
	{
		double weight = 0.0;
		double distance = Double.MIN_VALUE;
		double old_bandwidth = 0;
		double weight_bandwidth = 0.0;
		
		switch(type)
		{
			case Gaussian:
				for(int i = 0; i<nearestpoints.size(); i++)
				{
					double x1 = nearestpoints.get(i).getX();
					double y1 = nearestpoints.get(i).getY();
					double pop = nearestpoints.get(i).weight;
					double distance_temp = Math.sqrt((x - x1)*(x - x1)+(y - y1)*(y - y1));
					if (distance_temp<r1)
						weight += 0.399*Math.exp(-0.5*Math.pow((distance_temp/r1),2))*pop;
				}
				break;
			default:
				break;
			}
		return weight;
	}

}
