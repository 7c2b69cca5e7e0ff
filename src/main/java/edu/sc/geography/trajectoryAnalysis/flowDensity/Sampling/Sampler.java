/*
 * Builds sets of sample locations from a point set held in a JTS STRtree, for flow density work.
 * Raster sampling lays a regular grid over the index's root bounds. SNN cluster sampling turns
 * cluster centers into weighted samples. Local-max sampling repeatedly moves samples to the mean
 * of nearby points and then drops near-duplicates, and k-means sampling refines seed samples
 * against a random tenth of the points. samplepointSelection keeps only samples whose neighborhood
 * density passes a threshold. main reads flow rows from a CSV file, indexes every endpoint by an
 * id equal to its array position, and runs the pipeline chosen by a fixed SamplingType.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.DataCheck;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointCluster;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.trajectoryAnalysis.flowDensity.KernelBandwidthType;
import edu.sc.geography.trajectoryAnalysis.flowDensity.RandomSelector;
import edu.sc.geography.trajectoryAnalysis.flowDensity.STR_nearestNeighbor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Sampler {
	
	/**
	 * sample on a regular grid covering the boundary of the index
	 * @param sindex
	 * @param sample_num
	 * @return
	 */
	public static ArrayList<Point> rasterSampling(STRtree sindex, int sample_num){
		
		//get boundary
		Envelope boundary = (Envelope)sindex.getRoot().getBounds();
				
		//get area
		double areas = boundary.getArea();
		// Each grid cell gets an equal share of the bounding box area and is a square of side
		// pix_radius. For example, a 10 by 10 box with sample_num 25 gives cells of area 4 and
		// side 2, so samples sit at 1, 3, 5, 7 and 9 on each axis, 25 in all. For other shapes the
		// count only approximates sample_num, because rows and columns stop at the max edge.
		double pix_areas = areas/sample_num;
		double pix_radius = Math.sqrt(pix_areas);
		double half_pix_radius = 0.5 * pix_radius;
		
		//set up sample points container
		ArrayList<Point> sample_points = new ArrayList<>();
		
		//generate grid sample points
		double minx = boundary.getMinX();
		double miny = boundary.getMinY();
		double maxx = boundary.getMaxX();
		double maxy = boundary.getMaxY();
		int sampleid = 0;
		// Starting half a cell in from the min corner places each sample at a cell center.
		for(double sy=miny+half_pix_radius; sy<maxy; sy+=pix_radius){
			for(double sx=minx+half_pix_radius; sx<maxx; sx+=pix_radius){
				Point sample = new Point(sampleid, sx, sy);
				sample_points.add(sample);
				sampleid++;
			}
		}
		System.out.println("sample size: " + sample_points.size());
		return sample_points;
	}
	/**
	 * cluster base sampling using Shared Nearest Neighbor based clustering algorithm
	 * @param pointlist
	 * @param thres
	 * @param nearestk
	 * @return
	 */
	public static ArrayList<Point> SSNclusterSampling(Point[] pointlist, int thres, int nearestk) {
		ArrayList<Point> points = new ArrayList<>();
		
		System.out.println("check duplicate points");
		int num = pointlist.length;
		ArrayList<Point> checkedpoints = DataCheck.duplicateCheck(pointlist);		//remove duplicated points
		
		ArrayList<PointCluster> pointclusters = SNNCluster.SNNClustering(checkedpoints, nearestk, thres);			// SNN clustering
		
		for(int i=0; i<pointclusters.size(); i++){
			double x = pointclusters.get(i).getX();
			double y = pointclusters.get(i).getY();
			int weight = pointclusters.get(i).getSize();
			
			// Each cluster becomes one sample at the cluster's x,y, weighted by its member count,
			// with the cluster's position in the list as id.
			Point sample = new Point(i, weight, x, y);
			
			points.add(sample);;
		}
		
		return points;
		
	}
	/**
	 * Local maximum based sampling
	 * @param pointlist
	 * @param sindex
	 * @param samplepoints
	 * @param bandwidth
	 * @return
	 */
	public static ArrayList<Point> LocalMaxSampling(Point[] pointlist, STRtree sindex, ArrayList<Point> samplepoints,double bandwidth){
		
		int n = 20;
		double thres = 0.001;
		
		ArrayList<Point> samples = new ArrayList<>();
		// Twenty rounds in which every sample moves to the mean of the points within bandwidth of
		// it, each round working on the previous round's output.
		for(int i=0; i<n; i++){
			samples = adjustSamplePoint(pointlist, sindex, samplepoints, bandwidth);	
			samplepoints = samples;
		}
		
				
		boolean b = false;
		ArrayList<Point> sample_seed = new ArrayList<>();
		int i=0;
		// Samples are kept in list order, and one is dropped if it lies within thres of any seed
		// already kept, so of several samples that converged together only the first survives.
		// Kept seeds take their position i as id, which can leave gaps.
		while(i<samplepoints.size()){		
			double x = samplepoints.get(i).getX();
			double y = samplepoints.get(i).getY();
			for(int j=0; j<sample_seed.size(); j++){
				double x1 = sample_seed.get(j).getX();
				double y1 = sample_seed.get(j).getY();
				double distance = Math.sqrt((x-x1)*(x-x1) + (y-y1)*(y-y1));
				if (distance < thres){
					b = true;
				}
			}
			
			if (!b){
				Point seed = new Point(i, x, y);
				sample_seed.add(seed);
			} else{
				// The flag must be cleared here, or every later sample would also be rejected.
				b = false;
			}
			i++;						
		}	
		
		
		return sample_seed;	
	}
	/**
	 * Keeps the samples whose neighbor count within point_density_bandwidth, divided by the
	 * squared bandwidth, exceeds point_density_threshold.
	 */
	public static ArrayList<Point> samplepointSelection(STRtree sindex, ArrayList<Point> samplepoints, double point_density_bandwidth, double point_density_threshold, Point[] pointlist){
		
				
		ArrayList<Point> selected_sample_points = new ArrayList<>();
		
		int id = 0;
		for(int i=0; i<samplepoints.size(); i++){
			Point sample = samplepoints.get(i);
			double x = sample.getX();
			double y = sample.getY();
			
			int n = STR_nearestNeighbor.findNearestKNeigborNumByBandwidth(sindex, point_density_bandwidth, x, y,pointlist);
			
			// With bandwidth 0.01 the divisor is 0.0001, so a threshold of 1000000 requires more
			// than 100 neighbors.
			if(n/(point_density_bandwidth * point_density_bandwidth) > point_density_threshold ){
				// The kept Point objects are the caller's own, renumbered in place from 0 in the
				// order they are kept.
				sample.setId(id);
				selected_sample_points.add(sample);
				id++;
			}
		}
		
		return selected_sample_points;
	}
	

	/**
	 * Get sample points, arrange sample points to the local maximum place
	 * @param pointlist
	 * @param sindex
	 * @param samplepoints
	 * @param bandwidth
	 * @return
	 */
	public static ArrayList<Point> adjustSamplePoint(Point[] pointlist, STRtree sindex, ArrayList<Point> samplepoints, double bandwidth){
		
		
		
		ArrayList<Point> points = new ArrayList<>();
		
		for(int i=0; i<samplepoints.size(); i++){		
			
			
			double x = samplepoints.get(i).getX();
			double y = samplepoints.get(i).getY();
			
			// The returned values are used directly as positions in pointlist, so each point's id
			// must equal its array index, as main arranges.
			ArrayList<Integer> nearest = STR_nearestNeighbor.findNearestInRadius(sindex, bandwidth, x, y,pointlist);
			
			double x1 =0;
			double y1 = 0;
			
			for(int j=0; j<nearest.size(); j++){
				int id = Integer.valueOf(nearest.get(j).toString());
				
				x1 = x1 + pointlist[id].getX();
				y1 = y1 + pointlist[id].getY();
			}
			// A sample with no point in range stays where it is, which avoids a division by zero.
			if(nearest.size() > 0){
				x1 = x1/nearest.size();
				y1 = y1/nearest.size();
			} else{
				x1 = x;
				y1 = y;
			}
			
			Point p = new Point(i, x1, y1);
			points.add(p);	
						
		}
		
		
		
		return points;
	}
	
	/**
	 * Kmeans based sampling. 
	 * @param pointlist
	 * @param samplepoints_seed
	 * @return
	 */
	public static ArrayList<Point> KmeansSampling(Point[] pointlist, ArrayList<Point> samplepoints_seed){
		
		
		double sample_rate = 0.1;
		

		
		ArrayList<Point> points = new ArrayList<>();
		
		//get subset of origin points according to sample rate
		List<Point> sub_points = Arrays.asList(pointlist);
		// Ten percent of the points, truncated, take part; for example, 25 points give m = 2.
		int m = (int) (sub_points.size()*sample_rate);
		sub_points = RandomSelector.randomSample2(sub_points, m);		//random sample x% of original points
		
		// An empty seed list skips the loop and is returned as it is.
		boolean b = samplepoints_seed.isEmpty();
		double temp_distance = Double.MAX_VALUE;
		int index = 0;
		
		// Each pass assigns every subset point to its nearest seed and replaces the seeds with the
		// means of their groups. It stops once no mean has moved more than 0.00001 from its seed.
		while(!b){
			//decide whether satisfy stop criteria or not
			b = true;
			

			Set<Integer> sets[] = new Set[samplepoints_seed.size()];		//sets to store information for mean calculation
			for(int j=0; j<samplepoints_seed.size(); j++){
				sets[j] = new HashSet<>();
			}
			
			for(int i=0; i<sub_points.size(); i++){
				double x1 = sub_points.get(i).getX();
				double y1 = sub_points.get(i).getY();
				
				for(int j=0; j<samplepoints_seed.size(); j++){
					
					double x2 = samplepoints_seed.get(j).getX();
					double y2 = samplepoints_seed.get(j).getY();
					
					double distance = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
					// The strict comparison sends ties to the lower-index seed.
					if (distance < temp_distance){
						temp_distance = distance;
						index = j;
					}
				}
				
				sets[index].add(i);
				// The reset makes the next point's search start afresh.
				temp_distance = Double.MAX_VALUE;
			}
			
			
			//calculate mean for every sets
			int num = 0;
			for(int i=0; i<samplepoints_seed.size(); i++){
				Set<Integer> set = sets[i];
				if(set.size()==0){
					System.out.print("");
				}
								
				// A seed that gathered no points is dropped, so the seed list can shrink between
				// passes. If m is 0, every set is empty and the result is an empty list.
				if(set.size()==0) continue;
				num = num + set.size();
				double sample_x = samplepoints_seed.get(i).getX();
				double sample_y = samplepoints_seed.get(i).getY();
				
				double mx = 0;
				double my = 0;
				for(int j:set){
					mx = mx + sub_points.get(j).getX();
					my = my + sub_points.get(j).getY();
				}
				mx = mx/set.size();
				my = my/set.size();
				//stop the iteration if every mean is (nearly) the same as its seed
				double variation = Math.sqrt((mx-sample_x)*(mx-sample_x) + (my-sample_y)*(my-sample_y));
				if(variation > 0.00001){
					b = false;
				}
				// The id is the seed's position in this pass's list, so ids can have gaps after
				// empty seeds are dropped.
				Point o = new Point(i, mx, my);
				points.add(o);
			}
			// The copy becomes the next pass's seeds, so clearing points afterwards leaves them
			// intact.
			samplepoints_seed = (ArrayList<Point>) points.clone();
			points.clear();
		}
		
		
		return samplepoints_seed;
	}
	
	
	
	public static void main(String[] args){
		
		//fix parameter
		SamplingType sampling = SamplingType.RasterBased;
		
		int sample_num = 5000;
		
		int thres = 400;
		int nearestk = 99;
		
		KernelBandwidthType kernelbandwidth = KernelBandwidthType.FixRadius;
		double bandwith = 0.01;
		
		int k = 5000;
		double minimun = 0.005;
		double maximun = 0.02;
		
		double point_density_bandwidth = 0.01;
		double point_density_threshold = 1000000;
		
		//read file
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\research\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);

		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
    	
		PointFlow[] flowlist = new PointFlow[rows];
		Point[] pointlist = new Point[rows*2];

		for (int i=0;i<csvReader.rowCount; ++i) {
			// Columns 0 and 1 become each flow's second point and columns 3 and 4 its first;
			// column 2 is not read.
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][3]);
			double oY = Double.valueOf(csvReader.values[i][4]);
			
			//index starting from 0
			pointlist[2*i] = new Point(2*i, oX, oY);
			pointlist[2*i+1] = new Point(2*i+1, dX, dY);
			flowlist[i] = new PointFlow(i, pointlist[2*i], pointlist[2*i+1]);
		}

		csvReader = null;
		if(pointlist == null || flowlist == null) System.out.println("data load failed");
		
		//Build index
		System.out.println("build index");
    	STRtree sindex = new STRtree();
    	
    	//insert points
    	double x = 0;
    	double y = 0;
    	for(int i=0; i<pointlist.length; i++){

    		int id = pointlist[i].getId();
    		x = pointlist[i].getX();
    		y = pointlist[i].getY();
    		
			// Each point goes in as a zero-size envelope, with its id as the item.
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);		
    	}
		
    	// A JTS STRtree accepts no inserts after it is built, so all points are inserted first.
    	sindex.build();
    	
    	
		
		
		/**
		 * Sampling based on SamplingType
		 */
		
		ArrayList<Point> sample_points = new ArrayList<>();		//The first level of sample points
		ArrayList<Point> selected_sample_points = new ArrayList<>();
		ArrayList<Point> adjusted_sample_points = new ArrayList<>();
		
		switch(sampling){
			case OriginalPoint: 
				break;
			case ClusterBased: 
				//cluster the original points
				System.out.println("Cluster based sampling");
				// The array clone is shallow: clustering gets its own array but shares the same
				// Point objects.
				Point[] pointlist2 = (Point[])pointlist.clone();
				sample_points = Sampler.SSNclusterSampling(pointlist2, thres, nearestk);
				System.out.println("size1:"+ sample_points.size() + "sample points:");
				//print cluster center for testing
				for(int i=0; i<sample_points.size(); i++ ){
					System.out.print(sample_points.get(i).getX() + ",");
					System.out.println(sample_points.get(i).getY());
				}
				//select sampling points with threshold
				selected_sample_points = Sampler.samplepointSelection(sindex, sample_points, 
	    				point_density_bandwidth, point_density_threshold, pointlist);		//select sample points with density threshold
				
				System.out.println("++++++++++++++++++++++++++++++++++++++++");
				System.out.println("size2:"+  selected_sample_points.size());
				break;
			case RasterBased:
				//raster sampling
				System.out.println("Raster based sampling");
		    	sample_points = Sampler.rasterSampling(sindex, sample_num);
		    	//select sampling points by point density
		    	selected_sample_points = Sampler.samplepointSelection(sindex, sample_points, 
		    			point_density_bandwidth, point_density_threshold, pointlist);		//select sample points with density threshold
		    	System.out.println("size:" + selected_sample_points.size());
		    	//adjust selected sample points to improve the representation of original points
		    	
		    	//Kmeans based
		    	adjusted_sample_points = Sampler.KmeansSampling(pointlist, selected_sample_points);
		    	
		    	System.out.println("++++++++++++++++++++++++++++++++++++++++");
				System.out.println("size:"+  adjusted_sample_points.size());
				
				for(int i=0; i<adjusted_sample_points.size(); i++){
					System.out.print(adjusted_sample_points.get(i).getX() + ",");
					System.out.println(adjusted_sample_points.get(i).getY());
				}
				break;
			case DensityBased:
				System.out.println("Density based sampling....not finished yet");
				break;
		}
	}
	
	

}
