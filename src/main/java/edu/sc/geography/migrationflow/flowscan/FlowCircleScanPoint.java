/*
 * Scans origin-destination flows for flow clusters at several neighborhood scales. run loads flow
 * endpoints into the shared static arrays, builds Voronoi neighbor indexes and collects, for every
 * origin and destination, neighbor id sets at six scales that are multiples of basecircle. It then
 * calls circlescan for all 36 origin/destination scale pairs. circlescan counts the flows joining
 * the two neighborhoods of each flow and scores counts above expectation with
 * FlowLikelihood.calGLLR. drawflowmap keeps the highest-scoring flows whose neighborhoods don't
 * overlap and simpleFlowMapping plots them, so loadCSVData or the synthetic generator must fill
 * the static fields before scanning or drawing.
 */
package edu.sc.geography.migrationflow.flowscan;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.plot.LinePlot;
import edu.sc.geography.regionalization.WeightedRandomGenerator;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;
import edu.sc.geography.util.NormalData;

import java.awt.Color;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;

public class FlowCircleScanPoint 
{
	/**
	 * Flow i joins org[i] to dst[i]; both loaders build the three arrays with one shared index,
	 * which circlescan and drawflowmap rely on when they use a point id as an array index and
	 * flowlist.length as the per-scale stride.
	 */
	static PointFlow[] flowlist;
	static Point[] org, dst;
	/**
	 * Passed unchanged to every neighbor search in run.
	 */
	static double minDist = 0d, maxDist = Integer.MAX_VALUE;
	/**
	 * Data bounds, set by loadCSVData or updateMinMax; simpleFlowMapping reads them to stretch the
	 * plot over the data.
	 */
	static double xmin, ymin, xmax, ymax;
	/**
	 * Scale unit: scale k uses basecircle * k, so the third scale is 300; a stored radius r maps
	 * back to level r / basecircle - 1, so 300 gives level 2.
	 */
	static int basecircle = 100;

	
	/**
	 * Row k-1 belongs to scale k, column to point index; circlescan reads each entry as that
	 * point's neighborhood radius at that scale.
	 */
	static double[][] oriNeiDist, dstNeiDist;
	
	private static void run() throws IOException
	{
		// Input must hold x1,y1,x2,y2 in its first four columns, as read by loadCSVData.
		String datacsv = "c:/temp/rndflow3.csv";
		
		//read data
		loadCSVData(datacsv);

		//build Voronoi neighbor index
		Map<Point, ArrayList<Point>> destinNeighbors = ScanUtil.buildVoronoiIndexJTS(dst);
		// Origins and destinations get separate indexes because each neighbor search walks only
		// one point set.
		Map<Point, ArrayList<Point>> originNeighbors = ScanUtil.buildVoronoiIndexJTS(org);

		
		//for each origin select the neighbor point ids at six scales
		HashSet<Integer>[] org_nei_1 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_2 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_3 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_4 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_5 = new HashSet[org.length];
		HashSet<Integer>[] org_nei_6 = new HashSet[org.length];

		//for each destination select the neighbor point ids at six scales
		HashSet<Integer>[] dst_nei_1 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_2 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_3 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_4 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_5 = new HashSet[dst.length];
		HashSet<Integer>[] dst_nei_6 = new HashSet[dst.length];

		// Flat copies of the per-scale sets: point i at level L sits at L * length + i, the layout
		// drawflowmap indexes with colnum = flowlist.length, which equals org.length and
		// dst.length for loaded data.
		HashSet<Integer>[] multi_org_neighbors = new HashSet[org.length * 6];
		HashSet<Integer>[] multi_dst_neighbors = new HashSet[dst.length * 6];

	
		oriNeiDist = new double[6][org.length];
		dstNeiDist = new double[6][dst.length];
		
		// ffflags is an all -1 template; copying it into flags before every search hands each
		// search an all -1 array whatever the previous search left in it.
		int[] flags = new int[flowlist.length * 2 + 1];
		int[] ffflags = new int[flowlist.length * 2 + 1];
		for(int j = 0; j<flags.length;j++)
		{
			ffflags[j]= -1;
		}

		System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
		for(int i = 0; i <  org.length; i++)
		{
			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			// Scale k is searched with basecircle * k and gets row k-1 of oriNeiDist, the row
			// circlescan later reads for that scale.
			org_nei_1[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, org, basecircle, minDist, maxDist, originNeighbors, flags, oriNeiDist[0]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			org_nei_2[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, org, basecircle * 2, minDist, maxDist, originNeighbors, flags, oriNeiDist[1]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			org_nei_3[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, org, basecircle * 3, minDist, maxDist, originNeighbors, flags, oriNeiDist[2]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			org_nei_4[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, org, basecircle * 4, minDist, maxDist, originNeighbors, flags, oriNeiDist[3]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			org_nei_5[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, org, basecircle * 5, minDist, maxDist, originNeighbors, flags, oriNeiDist[4]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			org_nei_6[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, org, basecircle * 6, minDist, maxDist, originNeighbors, flags, oriNeiDist[5]));
			
			// With 3500 origins, origin 7 at the third scale lands at 2 * 3500 + 7 = 7007.
			multi_org_neighbors[i] = org_nei_1[i];
			multi_org_neighbors[i+1*org.length] = org_nei_2[i];
			multi_org_neighbors[i+2*org.length] = org_nei_3[i];
			multi_org_neighbors[i+3*org.length] = org_nei_4[i];
			multi_org_neighbors[i+4*org.length] = org_nei_5[i];
			multi_org_neighbors[i+5*org.length] = org_nei_6[i];
		}

		for(int i = 0; i <  dst.length; i++)
		{
			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			// Same six-scale search for destinations, filling dstNeiDist row by row.
			dst_nei_1[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, dst, basecircle, minDist, maxDist, destinNeighbors, flags, dstNeiDist[0]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			dst_nei_2[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, dst, basecircle * 2, minDist, maxDist, destinNeighbors, flags, dstNeiDist[1]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			dst_nei_3[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, dst, basecircle * 3, minDist, maxDist, destinNeighbors, flags, dstNeiDist[2]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			dst_nei_4[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, dst, basecircle * 4, minDist, maxDist, destinNeighbors, flags, dstNeiDist[3]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			dst_nei_5[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, dst, basecircle * 5, minDist, maxDist, destinNeighbors, flags, dstNeiDist[4]));

			System.arraycopy(ffflags, 0, flags, 0, flags.length);  //clear flags to -1
			dst_nei_6[i] = new HashSet<Integer>(ScanUtil.SearchNearestNeighborID(i, dst, basecircle * 6, minDist, maxDist, destinNeighbors, flags, dstNeiDist[5]));

			multi_dst_neighbors[i] = dst_nei_1[i];
			multi_dst_neighbors[i+1*dst.length] = dst_nei_2[i];
			multi_dst_neighbors[i+2*dst.length] = dst_nei_3[i];
			multi_dst_neighbors[i+3*dst.length] = dst_nei_4[i];
			multi_dst_neighbors[i+4*dst.length] = dst_nei_5[i];
			multi_dst_neighbors[i+5*dst.length] = dst_nei_6[i];
		}

		
		// A zero threshold makes circlescan keep every scored flow whose likelihood is above zero.
		double maxRndMaxllr = 0;
		// Keyed by score; putAll lets a later scale pair with an identical score replace the
		// earlier entry.
		TreeMap<Double, int[]> multi_maxflows = new TreeMap<Double, int[]>();
		
		// inner is the origin scale multiplier; each block pairs it with all six destination
		// scales.
		int inner = 1;
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_1, dst_nei_1, basecircle * inner, basecircle * inner, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_1, dst_nei_2, basecircle * inner, basecircle * 2, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_1, dst_nei_3, basecircle * inner, basecircle * 3, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_1, dst_nei_4, basecircle * inner, basecircle * 4, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_1, dst_nei_5, basecircle * inner, basecircle * 5, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_1, dst_nei_6, basecircle * inner, basecircle * 6, maxRndMaxllr));

		inner = 2;
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_2, dst_nei_1, basecircle * inner, basecircle * 1, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_2, dst_nei_2, basecircle * inner, basecircle * 2, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_2, dst_nei_3, basecircle * inner, basecircle * 3, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_2, dst_nei_4, basecircle * inner, basecircle * 4, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_2, dst_nei_5, basecircle * inner, basecircle * 5, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_2, dst_nei_6, basecircle * inner, basecircle * 6, maxRndMaxllr));

		inner = 3;
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_3, dst_nei_1, basecircle * inner, basecircle * 1, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_3, dst_nei_2, basecircle * inner, basecircle * 2, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_3, dst_nei_3, basecircle * inner, basecircle * 3, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_3, dst_nei_4, basecircle * inner, basecircle * 4, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_3, dst_nei_5, basecircle * inner, basecircle * 5, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_3, dst_nei_6, basecircle * inner, basecircle * 6, maxRndMaxllr));

		inner = 4;
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_4, dst_nei_1, basecircle * inner, basecircle * 1, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_4, dst_nei_2, basecircle * inner, basecircle * 2, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_4, dst_nei_3, basecircle * inner, basecircle * 3, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_4, dst_nei_4, basecircle * inner, basecircle * 4, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_4, dst_nei_5, basecircle * inner, basecircle * 5, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_4, dst_nei_6, basecircle * inner, basecircle * 6, maxRndMaxllr));

		inner = 5;
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_5, dst_nei_1, basecircle * inner, basecircle * 1, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_5, dst_nei_2, basecircle * inner, basecircle * 2, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_5, dst_nei_3, basecircle * inner, basecircle * 3, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_5, dst_nei_4, basecircle * inner, basecircle * 4, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_5, dst_nei_5, basecircle * inner, basecircle * 5, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_5, dst_nei_6, basecircle * inner, basecircle * 6, maxRndMaxllr));

		inner = 6;
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_6, dst_nei_1, basecircle * inner, basecircle * 1, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_6, dst_nei_2, basecircle * inner, basecircle * 2, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_6, dst_nei_3, basecircle * inner, basecircle * 3, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_6, dst_nei_4, basecircle * inner, basecircle * 4, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_6, dst_nei_5, basecircle * inner, basecircle * 5, maxRndMaxllr));
		multi_maxflows.putAll( circlescan(flowlist, org, dst, org_nei_6, dst_nei_6, basecircle * inner, basecircle * 6, maxRndMaxllr));

		
		
		System.out.println("Lenght of multi_maxflows:\t"+multi_maxflows.size());

 
		// The flat neighbor arrays let drawflowmap find the sets behind each result's stored
		// radii.
		drawflowmap(multi_maxflows, multi_org_neighbors, multi_dst_neighbors, maxRndMaxllr);

	}

	
	//create synthetic flow data with clustered flows among population-weighted noise
	public static void createHierarchicalSyntheticDatawithUrbans()
	{
		// Seven clusters of 50 flows each, 350 clustered flows in all.
		int clustersize = 50;
		int[] clusters = {clustersize, clustersize, clustersize, clustersize, clustersize,clustersize, clustersize};

		// Cluster k joins a centre in origloc[k] to one in destloc[k] on the 0..1000 plane plot3
		// shows.
		int[][] origloc = {{800,200}, {300,600}, {400, 100}, {200, 900}, {800, 300}, {900, 200}, {200, 900}};
		int[][] destloc = {{200,800}, {300,600}, {800,800}, {900, 600}, {300, 200},{200, 800}, {900, 700}};

		
		int datasize = 0;
		for(int i = 0; i < clusters.length; i++)
		{
			datasize += clusters[i];
		}
		
		// 3150 noise flows, so 3500 flows and 7000 endpoints overall.
		int noise = datasize * 9;
		
		double[] xdata = new double[(datasize + noise) * 2];
		double[] ydata = new double[(datasize + noise) * 2];
		float[] linewidth = new float[(datasize + noise) * 2];
		Color[] linecolor = new Color[(datasize + noise) * 2];
		NormalData nd = new NormalData();
		
		Color[] c = {Color.blue, Color.red, Color.magenta, Color.green, Color.cyan, Color.yellow, Color.pink};
		// Each cluster draws its 50 ends from the clustersize / density nearest free points, e.g.
		// 0.5 gives 100 and 0.15 gives 333, so a lower density spreads the cluster wider.
		float[] odensitylist = {0.5f, 0.2f, 0.2f, 0.5f, 0.15f, 0.15f, 0.25f};
		float[] ddensitylist = {0.5f, 0.2f, 0.2f, 0.5f, 0.15f, 0.15f, 0.25f};
		float w = 0.1f;
		
		// Filled backward from index 6999; starting odd and taking two slots per flow keeps the
		// two ends of each flow at 2i and 2i+1, the pairs the output loop reads.
		int count = xdata.length-1;
		
		String popfilename = "C:/temp/rndflowpop.csv";

		ReadCSVFile csv = null;
		csv = new ReadCSVFile( popfilename, true);
		// One weight per grid cell from column 0 of the population file.
		int[] pop = new int[csv.rowCount]; 
		for(int i = 0; i<csv.rowCount;i++)
		{
			pop[i]=Integer.valueOf(csv.values[i][0]);
 		}
		csv.values=null;
		csv = null;

		// getNext returns a cell index chosen with probability following pop.
		WeightedRandomGenerator  weightedRnd = new WeightedRandomGenerator(pop);
		
		
		int ptscount = datasize + noise;
		// Indices 0..3499 serve as origins and 3500..6999 as destinations, as the loop below
		// assigns.
		double[][] points = new double[ptscount * 2][2];
		
		HashSet<Integer> originids = new HashSet<Integer>();
		HashSet<Integer> dstids = new HashSet<Integer>();
		
		//generate random points weighted by population
		for(int i = 0; i < points.length; i++)
		{
			int selected = weightedRnd.getNext();
			// Cell index on a 100 by 100 grid of 10-unit cells, e.g. 4217 gives column 42 and row
			// 17, so x = 420 plus ten times the nd value.
			int xidx = selected /100;
			int yidx = selected %100;
			
			points[i][0] = nd.nextRandomValue() * 10 + xidx * 10;
			points[i][1] = nd.nextRandomValue() * 10 + yidx * 10;
		}		

		for(int i = 0; i < ptscount; i++)
		{
			originids.add(i);      //Index for originpoints
			dstids.add(i+ptscount);  //Index for Destinationpoints
		}
		
		for(int cid = 0; cid < clusters.length; cid++)
		{
			float odensity = odensitylist[cid];
			float ddensity = ddensitylist[cid];
			// Pool size needs density at most 1 so the pool holds at least clustersize points.
			int osize = (int) (clustersize/odensity);
			int dsize = (int) (clustersize/ddensity);
			TreeMap<Double, Integer> oids = new TreeMap<Double, Integer>();
			TreeMap<Double, Integer> dids = new TreeMap<Double, Integer>();
			Iterator<Integer> iterator = originids.iterator();
			double x1 = origloc[cid][0];
			double y1 = origloc[cid][1];
			while (iterator.hasNext())
			{
				int k = iterator.next();  
				double x2 = points[k][0];
				double y2 = points[k][1];
				double d = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
				// Keeps only the osize smallest distances by dropping the largest key once the map
				// outgrows osize; points at an identical distance share one key, so the later one
				// replaces the earlier.
				oids.put(d, k);
				if(oids.size()>osize)
				{
					oids.pollLastEntry();
				}
			}
			
			iterator = dstids.iterator();
			x1 = destloc[cid][0];
			y1 = destloc[cid][1];
			while (iterator.hasNext())
			{
				int k = iterator.next();  
				double x2 = points[k][0];
				double y2 = points[k][1];
				double d = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
				// Same nearest-pool selection for the destination centre.
				dids.put(d, k);
				if(dids.size()>dsize)
				{

					dids.pollLastEntry();
				}
			}
			
			
			ArrayList<Integer> toids = new ArrayList<Integer>();
			for(Map.Entry<Double, Integer> entry : oids.entrySet())
			{
				toids.add(entry.getValue());
			}
 
			ArrayList<Integer> tdids = new ArrayList<Integer>();
			for(Map.Entry<Double, Integer> entry : dids.entrySet())
			{
				tdids.add(entry.getValue());
			}
			
			// Shuffling before taking the first 50 makes members a random sample of the pool
			// rather than the 50 closest points.
			Collections.shuffle(toids);
			Collections.shuffle(tdids);
			
			//random remove
			for(int i = 0; i < clustersize; i++)
			{ 
				int k = toids.get(i);
				// Removing used ids keeps later clusters and the noise loop from reusing a point.
				originids.remove(k);  
				xdata[count] = points[k][0];
				ydata[count] = points[k][1];
				linewidth[count] = w;
				linecolor[count] = c[cid];
				count--;
				k = tdids.get(i);
				dstids.remove(k); 
				xdata[count] = points[k][0];
				ydata[count] = points[k][1];
				linewidth[count] = w;
				linecolor[count] = c[cid];
				count--;
			}
		}		
		// Both pools lose 350 ids and keep 3150, so iter2 never runs out while pairing leftover
		// origins and destinations in iteration order.
		Iterator<Integer> iterator = originids.iterator();
		Iterator<Integer> iter2 = dstids.iterator();
		while (iterator.hasNext())
		{
			int k = iterator.next();  
			xdata[count] = points[k][0];
			ydata[count] = points[k][1];
			linewidth[count] = w;
			linecolor[count] = Color.darkGray;
			count--;
			k = iter2.next();  
			xdata[count] = points[k][0];
			ydata[count] = points[k][1];
			linewidth[count] = w;
			linecolor[count] = Color.darkGray;
			count--;
		}
		
		// Row i takes x1,y1 from entry 2i and x2,y2 from entry 2i+1.
		double[][] output = new double[xdata.length/2][4];
		for(int i=0; i< output.length; i++)
		{
			output[i][0] = xdata[2*i];
			output[i][1] = ydata[2*i];
			output[i][2] = xdata[2*i+1];
			output[i][3] = ydata[2*i+1];
		}

		flowlist = new PointFlow[output.length];
		org = new Point[output.length];
		dst = new Point[output.length];
		
		for(int i = 0; i < output.length; i++)
		{
			// Point id, last Point argument and flow id are all i, the same indexing loadCSVData
			// uses.
			org[i] = new Point(i,output[i][0], output[i][1], i); 
			dst[i] = new Point(i,output[i][2], output[i][3], i); 
			flowlist[i] = new PointFlow(i, org[i], dst[i], 1);
		}

		String[] colnames = {"x1" , "y1", "x2" ,"y2"};
		String outputfilename ="C:/temp/rndflow4.csv";
		
		// Header row from colnames; null passes no row names.
		ReadCSVFile.writeToCSV(colnames, null, output, outputfilename);
		
		
		//draw plot 
		updateMinMax(xdata, ydata);

		// Draws every generated flow coloured by cluster, noise in dark gray.
		LinePlot plot2 = new LinePlot();
		plot2.setData(xdata, ydata, linewidth, linecolor);
		plot2.drawGradientBackground = false;
		plot2.setLabel("X", "Y", null);
		
		JFrame f = new JFrame("");
		f.setSize(600,600);
		f.setLocation(300,300);
		f.getContentPane().setLayout(new GridLayout(1,1));
		f.getContentPane().add(plot2);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
		
		// Each endpoint is repeated at identical coordinates, lifted by gap, so it plots as a dot
		// rather than a line.
		double[] xdatapts = new double[xdata.length*2];
		double[] ydatapts = new double[xdata.length*2];
		float[] linewidthpts = new float[xdata.length*2];
		Color[] linecolorpts = new Color[xdata.length*2];
		double gap = 0.01;
		for(int i =0;i<xdata.length;i++)
		{
			xdatapts[2*i] = xdata[i];	
			xdatapts[2*i+1] = xdata[i];
			ydatapts[2*i] = ydata[i]+gap;
			ydatapts[2*i+1] = ydata[i]+gap;
			linewidthpts[2*i] = w;
			linewidthpts[2*i+1]= w;
			linecolorpts[2*i] = Color.DARK_GRAY;
			linecolorpts[2*i+1] = Color.DARK_GRAY;
		}
		
		LinePlot plot3 = new LinePlot();
		// Fixed 0..1000 extent instead of the data bounds.
		plot3.setData(xdatapts, ydatapts, linewidthpts, linecolorpts, 0, 0, 1000, 1000);
		plot3.drawGradientBackground = false;
		plot3.setLabel("X", "Y", null);
		
		JFrame f2 = new JFrame("");
		f2.setSize(600,600);
		f2.setLocation(300,300);
		f2.getContentPane().setLayout(new GridLayout(1,1));
		f2.getContentPane().add(plot3);
		f2.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f2.setVisible(true);
		
		
		
	}

	
	/**
	 * Starting from the int extremes, any coordinate inside the int range replaces them on the
	 * first entry.
	 */
	private static void updateMinMax(double[] xdata, double[] ydata)
	{
		xmin = Integer.MAX_VALUE;
		ymin = Integer.MAX_VALUE;

		xmax = Integer.MIN_VALUE;
		ymax = Integer.MIN_VALUE;
		
		for(int i = 0; i < xdata.length; i++)
		{
			if(xdata[i] < xmin)
			{
				xmin = xdata[i];
			}
			if(xdata[i] > xmax)
			{
				xmax = xdata[i];
			}
			if(ydata[i] < ymin)
			{
				ymin = ydata[i];
			}
			if(ydata[i] > ymax)
			{
				ymax = ydata[i];
			}
		}
	}

	
	
	
	
	
	/**
	 * Greedy selection: walks results from highest score down and keeps a flow only if its
	 * neighborhoods overlap none already kept, then plots the survivors; maxflows must not be
	 * empty, since lastKey throws on an empty TreeMap.
	 */
	protected static void drawflowmap(TreeMap<Double, int[]> maxflows, HashSet<Integer>[] org_neighbors, HashSet<Integer>[] dst_neighbors, double maxRndMaxllr) throws IOException
	{
		int  i = 0;
		
		int drawsize = 1000;
		if(maxflows.size() < drawsize )
		{
			drawsize = maxflows.size();
		}
		TreeMap<Double, int[]> cleanedMaxflows = new TreeMap<Double, int[]>();

		double mindrawflowllr = maxflows.lastKey()/10;   
		if(maxRndMaxllr > 0) {mindrawflowllr = maxRndMaxllr;}

		// Stride of the flat neighbor arrays built in run.
		int colnum = flowlist.length;
		//keep flows from the largest likelihood down, skipping those overlapping an already kept flow
		for(Map.Entry<Double, int[]> entry : maxflows.descendingMap().entrySet())
		{
			// Keys come in descending order, so the first non-positive score ends the loop: every
			// remaining one is smaller.
			if(entry.getKey() > 0)
			{
				int[] value = entry.getValue();
				int toid = value[0];   int tdid = value[1];
				// Radius back to level, e.g. 400 / 100 - 1 = 3.
				int tolevel = value[2]/ basecircle -1;   int tdlevel = value[3]/ basecircle -1;
				
				boolean drawflag = true;

				// The first flow has nothing kept yet to compare with.
				if(i !=0)
				{
					for(Map.Entry<Double, int[]> entry2 : cleanedMaxflows.entrySet())
					{
						value = entry2.getValue();
						int ttoid = value[0];   int ttdid = value[1];
						int ttolevel = value[2]/ basecircle -1;   int ttdlevel = value[3]/ basecircle -1;
						// One overlap with any kept flow, as ScanUtil.circleoverlap judges it,
						// discards the candidate.
						if(ScanUtil.circleoverlap(org_neighbors[tolevel * colnum +toid], dst_neighbors[tdlevel * colnum +tdid], org_neighbors[ttolevel * colnum + ttoid], dst_neighbors[ttdlevel * colnum + ttdid]))
						{
							drawflag = false;
							break;
						}
					}
				}
				if(drawflag)
				{
					cleanedMaxflows.put(entry.getKey(), entry.getValue());
					
				System.out.println("#"+i+"\t"+toid+"("+org[toid].getX()+","+org[toid].getY()+")"+"\t"+tdid+"("+dst[tdid].getX()+","+dst[tdid].getY()+")"+"\t"+tolevel+"\t"+tdlevel+"\t"+entry.getKey());
				i++;
				}
			}
			else
			{
				break;
			}
		}
		
		
		float[][] outputflowtable = new float[cleanedMaxflows.size()][5];   // o, d, weight, orig level, dest level
		float[][] drawflowtable = new float[cleanedMaxflows.size()][5]; // x1,y1,x2,y2, weight

		i = 0;
		// Rows follow ascending score; drawflowtable holds x1,y1,x2,y2 and the score used as line
		// weight.
		for(Map.Entry<Double, int[]> entry : cleanedMaxflows.entrySet())
		{
			
			int[] value= entry.getValue();
			int toid = value[0]; 
			int tdid = value[1];
			int tolevel = value[2]/ basecircle -1; 
			int tdlevel = value[3]/ basecircle - 1;
			
			outputflowtable[i][0] = (float)toid;
			outputflowtable[i][1] = (float)tdid;
			outputflowtable[i][3] = (float)tolevel;
			outputflowtable[i][4] = (float)tdlevel;
			outputflowtable[i][2] = (float) entry.getKey().doubleValue();
			drawflowtable[i][0] = (float)org[toid].getX();
			drawflowtable[i][1] = (float)org[toid].getY();
			drawflowtable[i][2] = (float)dst[tdid].getX();
			drawflowtable[i][3] = (float)dst[tdid].getY();
			drawflowtable[i][4] = (float) entry.getKey().doubleValue();

			i++;
		}

		String filenameFlowtable = "C:/_DATA/flowscan/synthetic/sig_flow_all";
		simpleFlowMapping(drawflowtable);
	}
	
	
	/**
	 * Plots every entry of maxflows with no overlap pruning.
	 */
	protected static void drawflowmapNonselection(TreeMap<Double, int[]> maxflows, double maxRndMaxllr) throws IOException
	{
		int  i = 0;
		
		float[][] outputflowtable = new float[maxflows.size()][5];   // o, d, weight, orig level, dest level
		float[][] drawflowtable = new float[maxflows.size()][5]; // x1,y1,x2,y2, weight
		
		
		i = 0;
		for(Map.Entry<Double, int[]> entry : maxflows.entrySet())
		{
			int[] value = entry.getValue();
			int toid = value[0]; int tdid = value[1];
			// Here value[2] and value[3] stay as stored by circlescan, the radii, rather than
			// being turned into levels.
			int tolevel = value[2]; int tdlevel = value[3];
			
			outputflowtable[i][0] = (float)toid;
			outputflowtable[i][1] = (float)tdid;
			outputflowtable[i][3] = (float)tolevel;
			outputflowtable[i][4] = (float)tdlevel;
			outputflowtable[i][2] = (float) entry.getKey().doubleValue();
			drawflowtable[i][0] = (float)org[toid].getX();
			drawflowtable[i][1] = (float)org[toid].getY();
			drawflowtable[i][2] = (float)dst[tdid].getX();
			drawflowtable[i][3] = (float)dst[tdid].getY();
			drawflowtable[i][4] = (float) entry.getKey().doubleValue();
 
			i++;
		}
		
		String filenameFlowtable = "C:/_DATA/migration_ACS_2006_2010/Age/sig_flowtable_above65_all" +"5t5m";
		
		simpleFlowMapping(drawflowtable);
	}
	 
	
	/**
	 * Each flow becomes two consecutive entries, start then end, for LinePlot.
	 */
	private static void simpleFlowMapping(float[][] flows)
	{
		int numf = flows.length;
		
		double[] xdata = new double[numf*2+4];
		double[] ydata = new double[numf*2+4];
		float[] linewidth = new float[numf*2+4];
		Color[] linecolor = new Color[numf*2+4];
		
		Color c = Color.darkGray;
		
		for (int cid = 0; cid < flows.length; cid++)
		{
			xdata[cid * 2] = flows[cid][0];
			ydata[cid * 2] = flows[cid][1];
 			// Width is score / 10, e.g. a score of 25 draws 2.5 wide.
 			linewidth[cid * 2] = (float) (flows[cid][4])/10;
			linecolor[cid * 2] = c;
 
			xdata[cid * 2 + 1] = flows[cid][2];
			ydata[cid * 2 + 1] = flows[cid][3];
			linewidth[cid * 2 + 1] = (float) (flows[cid][4])/10;
 			linecolor[cid * 2 + 1] = c;
		}
		
		//extent corners so the plot covers the whole data range
		int d = flows.length * 2;
		// Relies on xmin..ymax having been set by loadCSVData or updateMinMax; the min and max
		// corners each get two coincident entries.
		xdata[d] = xmin;
		ydata[d] = ymin;
		xdata[d + 1] = xmin;
		ydata[d + 1] = ymin;

		xdata[d + 2] = xmax;
		ydata[d + 2] = ymax;
		xdata[d + 3] = xmax;
		ydata[d + 3] = ymax;
		
		for(int i = 0; i< 4; i++)
		{
			linewidth[d+i] = 1f;
			linecolor[d+i] = Color.gray;
		}
			

		LinePlot plot2 = new LinePlot();
		plot2.setData(xdata, ydata, linewidth, linecolor);
		plot2.drawGradientBackground = false;
		plot2.drawGrids = false;
		plot2.setLabel("X", "Y", null);

		// Window title from getTitle, an empty string.
		JFrame f = new JFrame(getTitle());
		f.setSize(600, 600);
		f.setLocation(900, 300);
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(plot2);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}
	
	public static String getTitle()
	{
		return "";
	}

	
	
	public static void loadCSVData(String strPtsFilePath)
	{
		// Extremes so the first row sets all four bounds.
		xmin = Double.MAX_VALUE;
		ymin = Double.MAX_VALUE;
		xmax = -Double.MAX_VALUE;
		ymax = -Double.MAX_VALUE;
		//read the flow coordinates x1,y1,x2,y2
		try
		{
			ReadCSVFile csv = null;
			csv = new ReadCSVFile( strPtsFilePath, true);
			
			// All three arrays share the row count, giving the shared index the scan relies on.
			flowlist = new PointFlow[csv.rowCount];
			org = new Point[csv.rowCount];
			dst = new Point[csv.rowCount];
			
			for(int i = 0; i<csv.rowCount;i++)
			{
				// A non-numeric cell throws NumberFormatException, caught below.
				double ox = Double.valueOf(csv.values[i][0]);
				double oy = Double.valueOf(csv.values[i][1]);
				double dx = Double.valueOf(csv.values[i][2]);
				double dy = Double.valueOf(csv.values[i][3]);

				// Bounds cover both ends of every flow.
				if(dx < xmin)
				{
					xmin = dx;
				}
				if(ox < xmin)
				{
					xmin = ox;
				}

				if(dx > xmax)
				{
					xmax = dx;
				}
				if(ox > xmax)
				{
					xmax = ox;
				}

				if(dy < ymin)
				{
					ymin = dy;
				}
				if(oy < ymin)
				{
					ymin = oy;
				}

				if(dy > ymax)
				{
					ymax = dy;
				}
				if(oy > ymax)
				{
					ymax = oy;
				}
				
				// Point id, last argument and flow id are all the row index.
				org[i] = new Point(i,ox, oy, i); 
				dst[i] = new Point(i,dx, dy, i); 
				flowlist[i] = new PointFlow(i, org[i], dst[i], 1);
			}
			csv.values=null;
			csv = null;
		}
		catch(Exception ee)
		{
			// Any failure prints the trace and ends the JVM with status 1.
			ee.printStackTrace();
			System.exit(1);
		}
		
	}
	
	
	/**
	 * Scores every flow at one origin/destination scale pair: counts flows from the origin's
	 * neighbor set that end in the destination's set, compares the count with an expectation and
	 * keeps those whose likelihood beats the threshold, keyed by score with value {oid, did,
	 * origin radius, destination radius}.
	 */
	protected static TreeMap<Double, int[]> circlescan(PointFlow[] flowlist, Point[] org, Point[] dst, HashSet<Integer>[] oriNei, 
			HashSet<Integer>[] dstNei, int onei_level, int dnei_level, double maxRndMaxllr) throws IOException
	{
		TreeMap<Double, int[]> maxflows = new TreeMap<Double, int[]>();
		double maxm = maxRndMaxllr;  //set a threshold
		// Every flow counts as one, so the total is the number of flows.
		double totalflow = flowlist.length;
		// Product of the two scale values over the flow total, e.g. 200 and 300 with 3500 flows
		// gives about 17.14.
		double exp =  onei_level * dnei_level * 1.0 /totalflow; 

		
		// Radius to row of oriNeiDist/dstNeiDist, e.g. 200 gives row 1.
		int tt_onei_level = onei_level/ basecircle - 1;
		int tt_dnei_level = dnei_level/ basecircle - 1;
		
		
		for (int i = 0; i < flowlist.length; i++) //check each ODs
		{
			// Point ids double as indexes into org and dst.
			int oid = flowlist[i].getStartpoint().getId();
			int did = flowlist[i].getEndpoint().getId();
			//distance between origin and destination
			double dist = Math.sqrt((org[oid].getX()-dst[did].getX()) * (org[oid].getX()-dst[did].getX()) + 
					(org[oid].getY()-dst[did].getY()) * (org[oid].getY()-dst[did].getY()));
			//test if intersect first
			if(dist > oriNeiDist[tt_onei_level][oid]+dstNeiDist[tt_dnei_level][did])
			{
				// Counts neighbor origins whose getTraid value is in the destination neighbor set;
				// the loaders give every point of row i the value i.
				Iterator<Integer> iterO = oriNei[oid].iterator(); 	
				double flowvalue = 0;
				while (iterO.hasNext())  //for each origin point
				{
					int tmpoid = iterO.next();
					int oflowid = org[tmpoid].getTraid();
					if(dstNei[did].contains(oflowid))     //flow ends in the destination neighborhood
					{
						flowvalue = flowvalue+1;
					}
				}

				// Only counts above expectation are scored.
				if(flowvalue>exp)
				{
					double tm = FlowLikelihood.calGLLR(flowvalue, exp, totalflow);
					if(tm > maxm)
					{
						// An equal score from another flow replaces this entry.
						maxflows.put(tm, new int[]{oid, did, onei_level, dnei_level});
					} 
				}
			}
		}
		// Prints both radii and how many flows passed.
		System.out.println(onei_level+"\t"+dnei_level+"\t"+maxflows.size());
		return maxflows;
	}

	
	

	/**
	 * Runs the scan on the CSV named in run.
	 */
	public static void main( String[] args ) throws IOException
	{
		run();

		return;
	}


}
