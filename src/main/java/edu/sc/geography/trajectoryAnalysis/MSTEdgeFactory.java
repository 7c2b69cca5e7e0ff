/*
 * Turns a point set into weighted edges for a minimum-spanning-tree step. getMSTEdge takes the
 * edges from DelauaryEdgeFactory, loads them with the points into a JGraphT SimpleWeightedGraph,
 * and lets a weighting routine overwrite each graph edge weight. It then copies that weight into
 * each edge's key and returns fresh PointEdge copies. The private weighting routines share one
 * setup: an id-indexed adjacency table, an id-to-point map and id-indexed coordinate arrays, with
 * neighbour lists from FindNeighbor.findNeighbor cached per point. Point ids index these arrays
 * directly, so every id must be below eight times the point count.
 */
package edu.sc.geography.trajectoryAnalysis;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.jgrapht.graph.SimpleWeightedGraph;

public class MSTEdgeFactory 
{
	/**
	 * Calculate edge's SNN weight & K  , return it
	 * @param point
	 * @param k  SNN's Parameter: k
	 * @return
	 */
	public static ArrayList<PointEdge> getMSTEdge(ArrayList<Point> point , int k)
	{
		//Generate Delauary Edges
		DelauaryEdgeFactory delauary=new DelauaryEdgeFactory();
		// Graph creation, weighting and both copy loops below all walk this same array, so the
		// returned list keeps its order and length.
		PointEdge[] edges=delauary.getDelauaryEdge(point);
		// Passing PointEdge.class lets the graph create its own edge objects in addEdge, so graph
		// edges are separate from the objects in edges and must be looked up by endpoint pair.
		SimpleWeightedGraph<Point, PointEdge> g=new SimpleWeightedGraph<Point, PointEdge>(PointEdge.class);
		/**
		 * Create Graph
		 */
		createGraph( g , point, edges);
		/** calculate Snn's weight **/
		calculateSNNPointNum( g , point, edges , k);
		/**
		 * Put snn weight to edge's K
		 */
		for(int i=0;i<edges.length;i++)
		{
			Point startpoint=edges[i].getStartpoint();
			Point endpoint=edges[i].getEndpoint();
			// An edge whose ends share an id only prints a message here; the loop still goes on to
			// look it up.
			if(startpoint.getId()==endpoint.getId())
			{
				System.out.println("error");
			}
			// getEdge matches either direction on this undirected graph, so this finds the graph's
			// edge for the pair; its weight, set by calculateSNNPointNum, becomes the key.
			PointEdge se=(PointEdge)g.getEdge(startpoint, endpoint);
			edges[i].setKey(g.getEdgeWeight(se));
		}
		// New PointEdge objects carry only endpoints and key, so the caller gets edges detached
		// from both the graph and the Delaunay array.
		ArrayList<PointEdge> edges2=new ArrayList<PointEdge>();
		for(int i=0;i<edges.length;i++)
		{
			PointEdge ed=new PointEdge(edges[i].getStartpoint(), edges[i].getEndpoint());
			ed.setKey(edges[i].getKey());
			edges2.add(ed);
		}
		return edges2;
	}
	
	
	/**
	 * Create a graph structure with input points and edges;
	 * @param point
	 * @param edges
	 */
	private static void createGraph(SimpleWeightedGraph<Point, PointEdge> g ,ArrayList<Point> point , PointEdge[] edges)
	{
		// Vertices go in first because JGraphT refuses an edge whose endpoints are not already
		// vertices of the graph.
		for (int i = 0; i < point.size(); i++) 
		{
			g.addVertex(point.get(i));
		}
		for (int i = 0; i < edges.length; i++) 
		{
			Point point1 = edges[i].getStartpoint();
			Point point2 = edges[i].getEndpoint();
			// A simple graph keeps at most one edge per endpoint pair, so a repeated pair in edges
			// resolves to the same graph edge in later lookups.
			g.addEdge(point1, point2);
		}
	}
	/**
	 * Calculate edge's SNN weight
	 * @param point
	 * @param edges
	 */
	private static void calculateSNNWegiht(SimpleWeightedGraph<Point, PointEdge> g  , ArrayList<Point> point , PointEdge[] edges , int k)
	{
		/*
		 * Build  contiguity;
		 */
		Hashtable[] contiguity=new Hashtable[point.size()*8];
		float avgDegree=(float)edges.length/(float)point.size();
		// Initial capacity is eight times the average degree, e.g. 300 edges over 100 points gives
		// 3.0 and a capacity of 24.
		int hashtableCapacity=(int)(avgDegree*8);
		for(int i=0;i<point.size()*8;i++)
		{
			// A table is created for every slot, not only for used ids, so a lookup by any
			// in-range id finds a table.
			contiguity[i]=new Hashtable(hashtableCapacity);
		}
		// The tables only mark adjacency; one shared Float is stored as the value for every
		// neighbour.
		Float value=new Float(1);
		for(int i=0;i<edges.length;i++)
		{
			int o=edges[i].getStartpoint().getId();
			int d=edges[i].getEndpoint().getId();
			// Self-pairs are skipped so no point is listed as adjacent to itself.
			if(o!=d)
			{
				// Stored both ways because edges are undirected.
				contiguity[o].put(d, value);
				contiguity[d].put(o, value);
			}
		}
		
		Point startpoint=null;
		Point endpoint=null;
		ArrayList<Point> startneigbors=null;
		ArrayList<Point> endneigbors=null;
		HashMap<Point , ArrayList<Point>> neigbors=new HashMap<Point , ArrayList<Point>>();
		ArrayList<Point> sharedpoint=new ArrayList<Point>();
		/** build point list**/
		HashMap<Integer , Point> pointlist=new HashMap<Integer, Point>(point.size()*8);
		// Maps each id to its point; findNeighbor receives it along with the adjacency tables and
		// coordinates.
		for(int i=0;i<point.size();i++)
		{
			pointlist.put(point.get(i).getId(), point.get(i));
		}
		
		/** build centroids**/
		double[][] centrois=new double[point.size()*8][2];
		double[] weight=new double[point.size()*8];
		for(int i=0;i<point.size();i++)
		{
			// Coordinates are placed by point id, not by list position, so the row for an id holds
			// that point's x and y.
			centrois[point.get(i).getId()][0]=point.get(i).getX();
			centrois[point.get(i).getId()][1]=point.get(i).getY();
			weight[point.get(i).getId()]=point.get(i).getWeight();
		}
		/**end**/
		
		
		for(int i=0;i<edges.length;i++)
		{
			startpoint=edges[i].getStartpoint();
			// Each point's neighbour list is computed once and reused for every later edge
			// touching it, keyed by the point object.
			if(neigbors.get(startpoint)==null)
			{
				startneigbors= FindNeighbor.findNeighbor(startpoint, point, k, contiguity , pointlist , centrois);
				neigbors.put(startpoint , startneigbors);
			}
			else {
				startneigbors=neigbors.get(startpoint);
			}
			endpoint=edges[i].getEndpoint();
			if(neigbors.get(endpoint)==null)
			{
				endneigbors= FindNeighbor.findNeighbor(endpoint, point, k, contiguity, pointlist, centrois);
				neigbors.put(endpoint , endneigbors);
			}
			else {
				endneigbors=neigbors.get(endpoint);
			}
			
			// Neighbours are matched by id; every matching pair of entries adds one entry to
			// sharedpoint.
			for(int j=0;j<startneigbors.size();j++)
			{
				for(int m=0;m<endneigbors.size();m++)
				{
					if(startneigbors.get(j).getId()==endneigbors.get(m).getId())
					{
							sharedpoint.add(startneigbors.get(j));
					}
				}
			}
			
			int startweightsum=0;
			int endweightsum=0;
			int sharedweightsum=0;
			
			for(int j=0;j<startneigbors.size();j++)
			{
				startweightsum=startweightsum+startneigbors.get(j).getWeight();
			}
			
			for(int j=0;j<endneigbors.size();j++)
			{
				endweightsum=endweightsum+endneigbors.get(j).getWeight();
			}
		
			for(int j=0;j<sharedpoint.size();j++)
			{
				sharedweightsum=sharedweightsum+sharedpoint.get(j).getWeight();
			}
			sharedpoint.clear();
			
			// Weighted Jaccard ratio: start sum 10, end sum 8, shared 4 gives 4/(10+8-4) ≈ 0.286.
			// With all three sums zero the result is NaN.
			double snnweight=(double)sharedweightsum/(double)(startweightsum+endweightsum-sharedweightsum);
			 
			PointEdge se=(PointEdge)g.getEdge(startpoint, endpoint);
			// Stored as one minus the similarity, so endpoints with more shared neighbour weight
			// get a lower edge weight (0.286 becomes about 0.714).
			g.setEdgeWeight(se , (double)1-snnweight);
		
		}
	}
	
	
	/**
	 * Same setup as calculateSNNWegiht, but the weight counts shared neighbours and divides by k
	 * instead of by the union.
	 */
	private static void calculateSNNPointNum(SimpleWeightedGraph<Point, PointEdge> g  , ArrayList<Point> point , PointEdge[] edges , int k)
	{
		/*
		 * Build  contiguity;
		 */
		Hashtable[] contiguity=new Hashtable[point.size()*8];
		float avgDegree=(float)edges.length/(float)point.size();
		int hashtableCapacity=(int)(avgDegree*8);
		for(int i=0;i<point.size()*8;i++)
		{
			contiguity[i]=new Hashtable(hashtableCapacity);
		}
		Float value=new Float(1);
		for(int i=0;i<edges.length;i++)
		{
			int o=edges[i].getStartpoint().getId();
			int d=edges[i].getEndpoint().getId();
			if(o!=d)
			{
				contiguity[o].put(d, value);
				contiguity[d].put(o, value);
			}
		}
		
		Point startpoint=null;
		Point endpoint=null;
		ArrayList<Point> startneigbors=null;
		ArrayList<Point> endneigbors=null;
		HashMap<Point , ArrayList<Point>> neigbors=new HashMap<Point , ArrayList<Point>>();
		ArrayList<Point> sharedpoint=new ArrayList<Point>();
		/** build point list**/
		HashMap<Integer , Point> pointlist=new HashMap<Integer, Point>(point.size()*8);
		for(int i=0;i<point.size();i++)
		{
			pointlist.put(point.get(i).getId(), point.get(i));
		}
		
		/** build centroids**/
		double[][] centrois=new double[point.size()*8][2];
		double[] weight=new double[point.size()*8];
		for(int i=0;i<point.size();i++)
		{
			centrois[point.get(i).getId()][0]=point.get(i).getX();
			centrois[point.get(i).getId()][1]=point.get(i).getY();
			weight[point.get(i).getId()]=point.get(i).getWeight();
		}
		/**end**/
		
		
		for(int i=0;i<edges.length;i++)
		{
			startpoint=edges[i].getStartpoint();
			endpoint=edges[i].getEndpoint();
			// Neighbour lists are cached per point so each point's findNeighbor call runs only
			// once across all edges.
			if(neigbors.get(startpoint)==null)
			{
				startneigbors= FindNeighbor.findNeighbor(startpoint, point, k, contiguity , pointlist , centrois);
				neigbors.put(startpoint , startneigbors);
			}
			else {
				startneigbors=neigbors.get(startpoint);
			}
			if(neigbors.get(endpoint)==null)
			{
				endneigbors= FindNeighbor.findNeighbor(endpoint, point, k, contiguity, pointlist, centrois);
				neigbors.put(endpoint , endneigbors);
			}
			else {
				endneigbors=neigbors.get(endpoint);
			}
			for(int j=0;j<startneigbors.size();j++)
			{
				for(int m=0;m<endneigbors.size();m++)
				{
					if(startneigbors.get(j).getId()==endneigbors.get(m).getId())
					{
							sharedpoint.add(startneigbors.get(j));
					}
				}
			}
			int startweightsum=startneigbors.size();
			int endweightsum=endneigbors.size();
			int sharedweightsum=sharedpoint.size();
			sharedpoint.clear();
			// Shared count over k: with k=10 and 4 shared neighbours this is 0.4, giving an edge
			// weight of 0.6.
			double snnweight=(double)sharedweightsum/(k);
			PointEdge se=(PointEdge)g.getEdge(startpoint, endpoint);
			g.setEdgeWeight(se , (double)1-snnweight);
		}
		
	
	}
	
	private static void calculateDistance(SimpleWeightedGraph<Point, PointEdge> g  , ArrayList<Point> point , PointEdge[] edges , int k)
	{
	
		Point startpoint=null;
		Point endpoint=null;
		for(int i=0;i<edges.length;i++)
		{
			startpoint=edges[i].getStartpoint();
			endpoint=edges[i].getEndpoint();

			//calculate the distance
			double sx=startpoint.getX();
			double sy=startpoint.getY();
			double ex=endpoint.getX();
			double ey=endpoint.getY();
			// Straight-line distance in coordinate units, e.g. (0,0) to (3,4) gives 5.
			double distance=Math.sqrt((sx-ex)*(sx-ex)+(sy-ey)*(sy-ey));
			
			PointEdge se=(PointEdge)g.getEdge(startpoint, endpoint);
			g.setEdgeWeight(se , distance);
		}
	
	}
	
	
	/**
	 * Weights an edge by how differently the two endpoints' neighbours spread over six time-of-day
	 * windows.
	 */
	private static void calculateSNNTimeSimilarity(SimpleWeightedGraph<Point, PointEdge> g  , ArrayList<Point> point , PointEdge[] edges , int k)
	{
		/*
		 * Build  contiguity;
		 */
		Hashtable[] contiguity=new Hashtable[point.size()*8];
		float avgDegree=(float)edges.length/(float)point.size();
		int hashtableCapacity=(int)(avgDegree*8);
		for(int i=0;i<point.size()*8;i++)
		{
			contiguity[i]=new Hashtable(hashtableCapacity);
		}
		Float value=new Float(1);
		for(int i=0;i<edges.length;i++)
		{
			int o=edges[i].getStartpoint().getId();
			int d=edges[i].getEndpoint().getId();
			if(o!=d)
			{
				contiguity[o].put(d, value);
				contiguity[d].put(o, value);
			}
		}

		Point startpoint=null;
		Point endpoint=null;
		ArrayList<Point> startneigbors=null;
		ArrayList<Point> endneigbors=null;
		HashMap<Point , ArrayList<Point>> neigbors=new HashMap<Point , ArrayList<Point>>();
		ArrayList<Point> sharedpoint=new ArrayList<Point>();
		/** build point list**/
		HashMap<Integer , Point> pointlist=new HashMap<Integer, Point>(point.size()*8);
		for(int i=0;i<point.size();i++)
		{
			pointlist.put(point.get(i).getId(), point.get(i));
		}
		
		/** build centroids**/
		double[][] centrois=new double[point.size()*8][2];
		double[] weight=new double[point.size()*8];
		for(int i=0;i<point.size();i++)
		{
			centrois[point.get(i).getId()][0]=point.get(i).getX();
			centrois[point.get(i).getId()][1]=point.get(i).getY();
			weight[point.get(i).getId()]=point.get(i).getWeight();
		}
		/**end**/
			
		for(int i=0;i<edges.length;i++)
		{
			startpoint=edges[i].getStartpoint();
			if(neigbors.get(startpoint)==null)
			{
				startneigbors= FindNeighbor.findNeighbor(startpoint, point, k, contiguity , pointlist , centrois);
				neigbors.put(startpoint , startneigbors);
			}
			else {
				startneigbors=neigbors.get(startpoint);
			}
			endpoint=edges[i].getEndpoint();
			if(neigbors.get(endpoint)==null)
			{
				endneigbors= FindNeighbor.findNeighbor(endpoint, point, k, contiguity, pointlist, centrois);
				neigbors.put(endpoint , endneigbors);
			}
			else {
				endneigbors=neigbors.get(endpoint);
			}
			int startpointstatic1_5=0;
			int startpointstatic5_9=0;
			int startpointstatic9_13=0;
			int startpointstatic13_17=0;
			int startpointstatic17_21=0;
			int startpointstatic21_1=0;
			
			int endpointstatic1_5=0;
			int endpointstatic5_9=0;
			int endpointstatic9_13=0;
			int endpointstatic13_17=0;
			int endpointstatic17_21=0;
			int endpointstatic21_1=0;
			
			double startstatic1_5=0;
			double startstatic5_9=0;
			double startstatic9_13=0;
			double startstatic13_17=0;
			double startstatic17_21=0;
			double startstatic21_1=0;
			
			double endstatic1_5=0;
			double endstatic5_9=0;
			double endstatic9_13=0;
			double endstatic13_17=0;
			double endstatic17_21=0;
			double endstatic21_1=0;
			
			// The window bounds are parsed again for each edge; a parse failure only prints the
			// trace and leaves those bounds null.
			DateFormat formatter=new SimpleDateFormat("hh:mm:ss"); 
			Date date1=null;
			Date date2=null;
			Date date3=null;
			Date date4=null;
			Date date5=null;
			Date date6=null;
			try{ 
				date1=formatter.parse("01:00:00");
				date2=formatter.parse("05:00:00");
				date3=formatter.parse("09:00:00");
				date4=formatter.parse("13:00:00");
				date5=formatter.parse("17:00:00");
				date6=formatter.parse("21:00:00");
			}
			catch(Exception e){ 
				e.printStackTrace();
			}
			
			//calculate the startpoint's neighbor's static
			for(int j=0;j<startneigbors.size();j++)
			{
				Date date=startneigbors.get(j).getDate();
				// after and before are strict, so a time exactly on a bound, or in none of the
				// first five windows, lands in the last bin.
				if(date.after(date1)&&date.before(date2))
				{
					startpointstatic1_5=startpointstatic1_5+startneigbors.get(j).getWeight();
				}
				else if(date.after(date2)&&date.before(date3))
				{
					startpointstatic5_9=startpointstatic5_9+startneigbors.get(j).getWeight();
				}
				else if(date.after(date3)&&date.before(date4))
				{
					startpointstatic9_13=startpointstatic9_13+startneigbors.get(j).getWeight();
				}
				else if(date.after(date4)&&date.before(date5))
				{
					startpointstatic13_17=startpointstatic13_17+startneigbors.get(j).getWeight();
				}
				else if(date.after(date5)&&date.before(date6))
				{
					startpointstatic17_21=startpointstatic17_21+startneigbors.get(j).getWeight();
				}
				else {
					startpointstatic21_1=startpointstatic21_1+startneigbors.get(j).getWeight();
				}
				// The shares are recomputed after every neighbour, so after the loop they hold the
				// final fractions; an empty list leaves all six at zero.
				int total=startpointstatic1_5+startpointstatic5_9+startpointstatic9_13+
					startpointstatic13_17+startpointstatic17_21+startpointstatic21_1;
				// Each share is that bin's summed point weight over the total, e.g. weights 3 and
				// 1 in two bins give 0.75 and 0.25.
				startstatic1_5=(double)startpointstatic1_5/(double)total;
				startstatic5_9=(double)startpointstatic5_9/(double)total;
				startstatic9_13=(double)startpointstatic9_13/(double)total;
				startstatic13_17=(double)startpointstatic13_17/(double)total;
				startstatic17_21=(double)startpointstatic17_21/(double)total;
				startstatic21_1=(double)startpointstatic21_1/(double)total;
			}
			//end for start neighbor
			
			//calculate the endpoint's neighbor's static
			for(int j=0;j<endneigbors.size();j++)
			{
				Date date=endneigbors.get(j).getDate();
				if(date.after(date1)&&date.before(date2))
				{
					endpointstatic1_5=endpointstatic1_5+endneigbors.get(j).getWeight();
				}
				else if(date.after(date2)&&date.before(date3))
				{
					endpointstatic5_9=endpointstatic5_9+endneigbors.get(j).getWeight();
				}
				else if(date.after(date3)&&date.before(date4))
				{
					endpointstatic9_13=endpointstatic9_13+endneigbors.get(j).getWeight();
				}
				else if(date.after(date4)&&date.before(date5))
				{
					endpointstatic13_17=endpointstatic13_17+endneigbors.get(j).getWeight();
				}
				else if(date.after(date5)&&date.before(date6))
				{
					endpointstatic17_21=endpointstatic17_21+endneigbors.get(j).getWeight();
				}
				else {
					endpointstatic21_1=endpointstatic21_1+endneigbors.get(j).getWeight();
				}
				int total=endpointstatic1_5+endpointstatic5_9+endpointstatic9_13+
					endpointstatic13_17+endpointstatic17_21+endpointstatic21_1;
				endstatic1_5=(double)endpointstatic1_5/(double)total;
				endstatic5_9=(double)endpointstatic5_9/(double)total;
				endstatic9_13=(double)endpointstatic9_13/(double)total;
				endstatic13_17=(double)endpointstatic13_17/(double)total;
				endstatic17_21=(double)endpointstatic17_21/(double)total;
				endstatic21_1=(double)endpointstatic21_1/(double)total;
			}
			
			// Euclidean distance between the two six-share profiles: (0.5,0.5,0,0,0,0) against
			// (0,1,0,0,0,0) gives √0.5 ≈ 0.707. Unlike the SNN routines, this is stored directly,
			// with larger values meaning less alike.
			double timeSimilartiyWeight=Math.sqrt((startstatic1_5 - endstatic1_5)*(startstatic1_5 - endstatic1_5)+
					(startstatic5_9 - endstatic5_9)*(startstatic5_9 - endstatic5_9)+
					(startstatic9_13 - endstatic9_13)*(startstatic9_13 - endstatic9_13)+
					(startstatic13_17 - endstatic13_17)*(startstatic13_17 - endstatic13_17)+
					(startstatic17_21 - endstatic17_21)*(startstatic17_21 - endstatic17_21)+
					(startstatic21_1 - endstatic21_1)*(startstatic21_1 - endstatic21_1));
			PointEdge se=(PointEdge)g.getEdge(startpoint, endpoint);
			g.setEdgeWeight(se , timeSimilartiyWeight);
		}
	}
}
