/*
 * Loads the same county points and flows as MigrationDataProcessing and builds the same STR-tree.
 * It treats every county as a sample point with a population-based kernel radius (1,000,000 people
 * per kernel). For each sample it records which counties its kernel covers. It then adds each
 * county's outgoing and incoming flow weights to every sample whose kernel covers that county, and
 * prints per-sample totals as CSV. The per-county sets in centroids link the coverage step to the
 * summing step and are indexed by point id, not by sample index.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MigrationDataProcessing2 {
	public static String svnfolder = "C:/Users/user/workspace/lab" ;
	public static void main(String[] args) {
		
		
		// loading data
		String strPtsFilePath = svnfolder+"/data/migration2009/county_population_location.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
		Point[] pointlist = null;
		int population ;
		pointlist = new Point[56046];
		
		Point[] points = new Point[rows];
		
		for (int i=0;i<csvReader.rowCount;i++)
		{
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
			if (id1!=id2)
			{weight = Integer.valueOf(csvReader2.values[i][2]);}
			else{ weight = 0;}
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
				Envelope itemEnv = new Envelope(x, x, y, y);
				sindex.insert(itemEnv, idd);
			}
			sindex.build();			
			
			
			ArrayList<Point> adjusted_sample_points = new ArrayList<Point>();
			
			
			// adopt whole-point as sample points
			for (int i=0;i<points.length;i++){
				adjusted_sample_points.add(points[i]);
			}
			
			// Smoothing flows
			// kernel bandwidth  
			double[] bandwidth = new double[adjusted_sample_points.size()];

			System.out.println("Fixed Neighborhood Population");
			int pop = 1000000;
			bandwidth = KernelBandwidthCaculator.fixNeighborNum(adjusted_sample_points, pop, pointlist);
			
		    
			// total outgoing and incoming flow per sample point
			double[][] weight4 = new double[adjusted_sample_points.size()][2];
			
			// initial
			for (int i =0;i<adjusted_sample_points.size();i++)
				for (int j=0;j<2;j++ )
					weight4[i][j] = 0 ;
			
			// for each point, the sample points whose kernel covers it
			@SuppressWarnings("unchecked")
			Set[] centroids = new Set[pointlist.length] ;
			// A set is made for every id slot, including ids with no county, so centroids[pid] is
			// never null.
			for (int i =0;i<pointlist.length;i++){
				centroids[i] = new HashSet<Integer>();
			}
			
			// for sample points 
			for (int i =0;i<adjusted_sample_points.size();i++){
				double sx,sy;
				sx = adjusted_sample_points.get(i).getX();
				sy = adjusted_sample_points.get(i).getY();
				//adopt fixed bandwidth
				ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex,bandwidth[i], sx, sy,pointlist);
				for (int j=0;j<nearestk.size();j++)
				{
				  int pid = Integer.valueOf(nearestk.get(j).toString());
				  // Records sample i against each covered county, so one county can belong to
				  // several overlapping kernels.
				  centroids[pid].add(i);
				}
			}
			
			// calculate the flows in/out intensity 
			
			for (int i =0;i<adjusted_sample_points.size();i++)
			{
				int iddd = (int) adjusted_sample_points.get(i).getId();
				// centroids is keyed by point id, so the sample's id is used here rather than its
				// index i.
				Set startcent = (Set)(centroids[iddd]);
				Iterator<Integer> iterator1 = startcent.iterator() ;
				
				while(iterator1.hasNext()){
					int ecid= iterator1.next();
					int coutid = iddd;
					double weight_flow = 0;
					// Scans the whole flow list once per covering sample, so the cost grows with
					// samples × covering kernels × flows.
					for (int j=0;j<flowlist.length;j++)
					{
						Point start = flowlist[j].getStartpoint();
						Point end = flowlist[j].getEndpoint();
						weight_flow = flowlist[j].getWeight();
						
						// A flow adds to the covering sample's outgoing total if it starts at this
						// county and to its incoming total if it ends there; self-flows carry
						// weight 0, so they add to neither.
						if (start.getId() == coutid)
						{
							weight4[ecid][0] += weight_flow;
						}
						if (end.getId() == coutid)
						{
							weight4[ecid][1] += weight_flow;
						}
					}
				}
			}
			System.out.println("id,total_out,total_in");
			// Rows follow sample order, which is file order, with the county id first.
			for (int i=0;i<adjusted_sample_points.size();i++)
			{
				System.out.print(adjusted_sample_points.get(i).getId()+",");
				System.out.print(weight4[i][0]+",");
				System.out.println(weight4[i][1]);
			}
			

			}
	}
}
