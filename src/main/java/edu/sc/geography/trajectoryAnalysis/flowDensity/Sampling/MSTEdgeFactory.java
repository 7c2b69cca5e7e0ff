package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointEdge;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.jgrapht.graph.SimpleWeightedGraph;

/**
 * Turns the Delauary triangulation of the points into weighted edges whose key is the SNN distance
 * 1 - similarity, so edges between points with overlapping neighborhoods get small keys.
 */
public class MSTEdgeFactory{

	/**
	 * construct MST costs by using Delauary triangulation
	 * and SNN distance to get the key of the MST edges
	 * @param point points to connect
	 * @param k number of nearest neighbors used for the SNN distance
	 */
	public static ArrayList<PointEdge> getMSTEdge(ArrayList<Point> point,int k)
	{
		ArrayList<PointEdge> mstedges=null;
		DelauaryEdgeFactory delauary=new DelauaryEdgeFactory();
		
		//Construct Delauary triangulation
		PointEdge[] edges=delauary.getDelauaryEdge(point);
		
		// A simple undirected graph stores one edge per point pair in either direction, so
		// getEdge(a, b) and getEdge(b, a) return the same edge and a repeated pair is not added
		// twice.
		SimpleWeightedGraph<Point, PointEdge> g = new SimpleWeightedGraph<Point, PointEdge>(PointEdge.class);  
		
		// The graph must hold every vertex and edge before the weights are set, because the
		// weighting step looks edges up by their two endpoints.
		createGraph(g,point,edges);
		
		// After this call each edge weight is 1 - SNN similarity, which lies in 0..1 when the
		// neighbor weights are non-negative.
		calculateSNNWegiht(g,point,edges,k);
		
		//store the edge weight to each edge's key 
		for(int i=0;i<edges.length;i++)
		{
			Point startpoint=edges[i].getStartpoint();
			Point endpoint=edges[i].getEndpoint();
			
			// Repeated triangulation entries for the same pair resolve to one graph edge and so
			// receive the same key.
			PointEdge se=g.getEdge(startpoint, endpoint);
			edges[i].setKey(g.getEdgeWeight(se));
			
		}
		//construct MSTree edges
		ArrayList<PointEdge> edges2=new ArrayList<PointEdge>();
		// Every triangulation edge is returned, not only a spanning subset; the copies carry the
		// endpoints and key, and the caller decides their order.
		for(int i=0;i<edges.length;i++)
		{
			PointEdge ed=new PointEdge(edges[i].getStartpoint(),edges[i].getEndpoint());
			ed.setKey(edges[i].getKey());
			edges2.add(ed);
		}
		
		return edges2;
		
	}
	/**
	 * construct a weighted undirected graph by using points as vertices and edges between the points
	 * @param g weighted graph need to be constructed
	 * @param point points in the missing areas
	 * @param edges by Delauary triangulation
	 */
	private static void createGraph(SimpleWeightedGraph<Point, PointEdge> g,ArrayList<Point> point,PointEdge[] edges)
	{
		for(int i=0;i<point.size();i++)
		{
			g.addVertex(point.get(i));//vertex
		}
		for(int i=0;i<edges.length;i++)
		{
			Point point1=edges[i].getStartpoint();
			Point point2=edges[i].getEndpoint();
			g.addEdge(point1, point2);//edge
		}
	}
	/**
	 * assign SNN distance to the edges in the Delauary triangulation
	 * @param point sampled points within the data gaps
	 * @param edges Delauary triangulation edges
	 */
	private static void calculateSNNWegiht(SimpleWeightedGraph<Point, PointEdge> g,
                                           ArrayList<Point> point, PointEdge[] edges,int k)
	{
		//model an adjacency list adjacency format in GAL
		Hashtable[] contiguity=new Hashtable[point.size()*8];
		// Average edges per point sizes each adjacency table; for example, 30 edges over 10 points
		// gives 3.0 and a capacity of 24. With no points the float division gives NaN or Infinity,
		// but the loop below then builds no tables.
		float avgDegree = ((float)edges.length) / point.size();
		int hashtableCapacity = (int) (avgDegree * 8);

		// The arrays here are indexed directly by point id, so every id must lie in 0..8*n-1 for n
		// points, or the access throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<point.size()*8;i++)
		{
			contiguity[i]=new Hashtable(hashtableCapacity);
		}

		Float value = new Float(1.0f);
		for (int i = 0; i < edges.length; i++) 
		{
			int o = edges[i].getStartpoint().getId();
			int d =  edges[i].getEndpoint().getId();
			// Self-pairs are skipped so a point is never recorded as its own neighbor.
			if (o != d)//neighbor
			{
				// Adjacency is stored in both directions so either endpoint finds the other.
				contiguity[o].put(d, value);
				contiguity[d].put(o, value);
			}
		}
		
		//compute the SNN weight
		Point startpoint=null;
		Point endpoint=null;
		ArrayList<Point> startneigbors=null;
		ArrayList<Point> endneigbors=null;
		
		HashMap<Point,ArrayList<Point>> neigbors=new HashMap<Point,ArrayList<Point>>();
		
		ArrayList<Point> sharedpoint=new ArrayList<Point>();
		// If two points share an id, the later one replaces the earlier one in this lookup.
		HashMap<Integer,Point> pointlist=new HashMap<Integer,Point>(point.size()*8);
		for(int i=0;i<point.size();i++)
		{
			pointlist.put(point.get(i).getId(), point.get(i));
		}
		double[][] centrois=new double[point.size()*8][2];
		double[] weight=new double[point.size()*8];
		
		for(int i=0;i<point.size();i++)
		{
			centrois[point.get(i).getId()][0]=point.get(i).getX();
			centrois[point.get(i).getId()][1]=point.get(i).getY();
			weight[point.get(i).getId()]=point.get(i).getWeight();
		}
		
		for(int i=0;i<edges.length;i++)
		{
			
			startpoint=edges[i].getStartpoint();

			//the neighbor points of the start point, cached per point
			if(neigbors.get(startpoint)==null)
			{
				startneigbors=FindNeighbor.findNeighbor(startpoint, point, k, contiguity,pointlist,centrois);
				neigbors.put(startpoint, startneigbors);
			}
			else
			{
				startneigbors=neigbors.get(startpoint);
			}
			
		    //the neighbor points of the end point, cached per point
		    endpoint=edges[i].getEndpoint();


		    if(neigbors.get(endpoint)==null)
			{
		    	endneigbors=FindNeighbor.findNeighbor(endpoint, point, k, contiguity,pointlist,centrois);
		    	neigbors.put(endpoint, endneigbors);
		    }
			else
			{
				endneigbors=neigbors.get(endpoint);
			}
		    
		    //compute shared kNN
		    for(int j=0;j<startneigbors.size();j++)
			{
	    		// Matching is by id and compares every pair, so a point listed twice in either
	    		// list is counted more than once.
	    		for(int m=0;m<endneigbors.size();m++)
	    		{
	    			if(startneigbors.get(j).getId()==endneigbors.get(m).getId())
	    			{
	    				sharedpoint.add(startneigbors.get(j));
	    			}
	    		}
			}
		    
		    //calculate the SNN distance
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
		    
		    // The shared list is reused across edges and must be emptied here, or the shared
		    // weights would carry over into the next edge.
		    sharedpoint.clear();
		    
		    // Weighted Jaccard similarity: shared / (start + end - shared). Example: start sum 10,
		    // end sum 8, shared 4 gives 4/14 ≈ 0.286 and a distance of 0.714. If all three sums
		    // are 0, the result is NaN.
		    double snnweight=(double)sharedweightsum/(startweightsum+endweightsum-sharedweightsum);
		    
		    // The lookup ignores direction because the graph is undirected.
		    PointEdge se=g.getEdge(startpoint, endpoint);
		   
			//assign SNN distance by 1.0-SNN similarity, since using SNN similarity will get the edge key=0.0 (maybe)
			//and the MSTEdge will be wrong
		    g.setEdgeWeight(se, 1.0-snnweight);
			
		}
		
	
	}

	/**
	 * time of day of the given date, placed on the same day as the parsed window bounds
	 */
	private static Date timeOfDay(Date d)
	{
		DateFormat f = new SimpleDateFormat("HH:mm:ss");
		try {
			return f.parse(f.format(d));
		} catch (ParseException e) {
			return d;
		}
	}

	/**
	 * Alternative weighting: the Euclidean distance between the shares of neighbor weight falling
	 * in six four-hour windows for the two endpoints. The distance is 0 for identical
	 * distributions and at most sqrt(2).
	 */
	private static void calculateSNNTimeSimilarity(SimpleWeightedGraph<Point, PointEdge> g,
                                                   ArrayList<Point> point, PointEdge[] edges,int k)
	{
		//model an adjacency list adjacency format in GAL
		Hashtable[] contiguity=new Hashtable[point.size()*8];
		float avgDegree = ((float)edges.length) / point.size();
		int hashtableCapacity = (int) (avgDegree * 8);
		
		for(int i=0;i<point.size()*8;i++)
		{
			contiguity[i]=new Hashtable(hashtableCapacity);
		}
		
		Float value = new Float(1.0f);
		for (int i = 0; i < edges.length; i++) 
		{
			int o = edges[i].getStartpoint().getId();
			int d =  edges[i].getEndpoint().getId();
			if (o != d)//neighbor
			{
				contiguity[o].put(d, value);
				contiguity[d].put(o, value);
			}
		}
		
		//compute the SNN weight
		Point startpoint=null;
		Point endpoint=null;
		ArrayList<Point> startneigbors=null;
		ArrayList<Point> endneigbors=null;
		
		HashMap<Point,ArrayList<Point>> neigbors=new HashMap<Point,ArrayList<Point>>();
		
		ArrayList<Point> sharedpoint=new ArrayList<Point>();
		HashMap<Integer,Point> pointlist=new HashMap<Integer,Point>(point.size()*8);
		for(int i=0;i<point.size();i++)
		{
			pointlist.put(point.get(i).getId(), point.get(i));
		}
		double[][] centrois=new double[point.size()*8][2];
		double[] weight=new double[point.size()*8];
		
		for(int i=0;i<point.size();i++)
		{
			centrois[point.get(i).getId()][0]=point.get(i).getX();
			centrois[point.get(i).getId()][1]=point.get(i).getY();
			weight[point.get(i).getId()]=point.get(i).getWeight();
		}
		
		for(int i=0;i<edges.length;i++)
		{
			
			startpoint=edges[i].getStartpoint();

			//the neighbor points of the start point, cached per point
			if(neigbors.get(startpoint)==null)
			{
				startneigbors=FindNeighbor.findNeighbor(startpoint, point, k, contiguity,pointlist,centrois);
				neigbors.put(startpoint, startneigbors);
			}
			else
			{
				startneigbors=neigbors.get(startpoint);
			}
			
		    //the neighbor points of the end point, cached per point
		    endpoint=edges[i].getEndpoint();


		    if(neigbors.get(endpoint)==null)
			{
		    	endneigbors=FindNeighbor.findNeighbor(endpoint, point, k, contiguity,pointlist,centrois);
		    	neigbors.put(endpoint, endneigbors);
		    }
			else
			{
				endneigbors=neigbors.get(endpoint);
			}
		    
		    //compute time similarity
		    //compare the weighted time distributions of the two neighborhoods
		    //divide the time windows into 6 windows
		    
		    //1:00-5:00  5:00-9:00 9:00-13:00 13:00-17:00 17:00-21:00 21:00-1:00
		    int startpointstatic1_5=0;// summed weight of neighbors satisfying the condition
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
		    
		    DateFormat formatter;
			Date date,date1,date2,date3,date4,date5,date6;
			formatter = new SimpleDateFormat("hh:mm:ss");
			date1=null;
			date2=null;
			date3=null;
			date4=null;
			date5=null;
			date6=null;
		
			try {
				date1=formatter.parse("01:00:00");
				date2=formatter.parse("05:00:00");
				date3=formatter.parse("09:00:00");
				date4=formatter.parse("13:00:00");
				date5=formatter.parse("17:00:00");
				date6=formatter.parse("21:00:00");
			} catch (Exception e) {
				e.printStackTrace();
			}
		    for(int j=0;j<startneigbors.size();j++)
			{
		    	date=timeOfDay(startneigbors.get(j).getDate());
		    	if(!date.before(date1)&&date.before(date2))
		    	{
		    		startpointstatic1_5=startpointstatic1_5+startneigbors.get(j).getWeight();
		    	}
		    	else if(!date.before(date2)&&date.before(date3))
		    	{
		    		startpointstatic5_9=startpointstatic5_9+startneigbors.get(j).getWeight();
		    	}
		    	else if(!date.before(date3)&&date.before(date4))
		    	{
		    		startpointstatic9_13=startpointstatic9_13+startneigbors.get(j).getWeight();
		    	}
		    	else if(!date.before(date4)&&date.before(date5))
		    	{
		    		startpointstatic13_17=startpointstatic13_17+startneigbors.get(j).getWeight();
		    	}
		    	else if(!date.before(date5)&&date.before(date6))
		    	{
		    		startpointstatic17_21=startpointstatic17_21+startneigbors.get(j).getWeight();
		    	}
		    	else
		    	{
		    		startpointstatic21_1=startpointstatic21_1+startneigbors.get(j).getWeight();
		    	}
		    	
		    	int total=startpointstatic1_5+startpointstatic5_9+startpointstatic9_13
		    			+startpointstatic13_17+startpointstatic17_21+startpointstatic21_1;
		    	startstatic1_5=(double)startpointstatic1_5/total;
		    	startstatic5_9=(double)startpointstatic5_9/total;
		    	startstatic9_13=(double)startpointstatic9_13/total;
		    	startstatic13_17=(double)startpointstatic13_17/total;
		    	startstatic17_21=(double)startpointstatic17_21/total;
		    	startstatic21_1=(double)startpointstatic21_1/total;
			}
			    
		    for(int j=0;j<endneigbors.size();j++)
		    {
		    	date=timeOfDay(endneigbors.get(j).getDate());
		    	if(!date.before(date1)&&date.before(date2))
		    	{
		    		endpointstatic1_5=endpointstatic1_5+endneigbors.get(j).getWeight();
		    	}
		    	else if(!date.before(date2)&&date.before(date3))
		    	{
		    		endpointstatic5_9=endpointstatic5_9+endneigbors.get(j).getWeight();
		    	}
		    	else if(!date.before(date3)&&date.before(date4))
		    	{
		    		endpointstatic9_13=endpointstatic9_13+endneigbors.get(j).getWeight();
		    	}
		    	else if(!date.before(date4)&&date.before(date5))
		    	{
		    		endpointstatic13_17=endpointstatic13_17+endneigbors.get(j).getWeight();
		    	}
		    	else if(!date.before(date5)&&date.before(date6))
		    	{
		    		endpointstatic17_21=endpointstatic17_21+endneigbors.get(j).getWeight();
		    	}
		    	else
		    	{
		    		endpointstatic21_1=endpointstatic21_1+endneigbors.get(j).getWeight();
		    	}
		    	
		    	int total=endpointstatic1_5+endpointstatic5_9+endpointstatic9_13
		    			+endpointstatic13_17+endpointstatic17_21+endpointstatic21_1;
		    	endstatic1_5=(double)endpointstatic1_5/total;
		    	endstatic5_9=(double)endpointstatic5_9/total;
		    	endstatic9_13=(double)endpointstatic9_13/total;
		    	endstatic13_17=(double)endpointstatic13_17/total;
		    	endstatic17_21=(double)endpointstatic17_21/total;
		    	endstatic21_1=(double)endpointstatic21_1/total;
		    }
		    //Euclidean distance between the two time distributions
		    
		    double timeSimilartiyWeight=Math.sqrt((startstatic1_5-endstatic1_5)*(startstatic1_5-endstatic1_5)+
		    		(startstatic5_9-endstatic5_9)*(startstatic5_9-endstatic5_9)+
		    		(startstatic9_13-endstatic9_13)*(startstatic9_13-endstatic9_13)+
		    		(startstatic13_17-endstatic13_17)*(startstatic13_17-endstatic13_17)+
		    		(startstatic17_21-endstatic17_21)*(startstatic17_21-endstatic17_21)+
		    		(startstatic21_1-endstatic21_1)*(startstatic21_1-endstatic21_1)
		    		);
		    
		    
		    PointEdge se=g.getEdge(startpoint, endpoint);
		   
			//assign the time distribution distance as edge weight
		    g.setEdgeWeight(se, timeSimilartiyWeight);
			
		}
		
	
	
	}
	
	
	
}
