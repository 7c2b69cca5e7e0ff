package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;
import com.vividsolutions.jts.index.strtree.STRtree;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class STR_nearestNeighbor {
	/**
	 * find k nearest neighbors of point (x,y) in the dataset based on STR-tree
	 * Firstly, we estimate the first bandwidth by
	 * kernel_bandwidth = sqrt(data region/the number of the dataset * k)
	 * The formula is derived from the bandwidth formula defined as follows:
	 * kernel_bandwidth = sqrt(data region/the average number of flows falling within the kernel)
	 */
	public static ArrayList<Integer> findNearestKNeigbor (STRtree str, int k,double x, double y, Point[] all_points)
	{
		ArrayList points = new ArrayList();
		double boundary_area = ((Envelope) str.getRoot().getBounds()).getArea();
		int num = str.size();
		// Side length expected to hold about k points if they were spread evenly, e.g. area 100,
		// 1000 points, k = 10 gives r = sqrt(1) = 1.
		double r = Math.sqrt( boundary_area/num * k );//ini bandwidth
		int time = 1;//multiplier of k for the number of queried points
		double[][] id_distance = new double[k][2];
		int index = 0;
		// The square query can return points outside the circle of radius r, so fewer than k may
		// survive the distance filter. Each outer pass then doubles time to demand a larger
		// candidate count and restarts index at zero.
		while (index < Math.min(k, num))//ensure the k nearest neighbors have been inquired
		{
			time *= 2;
			index = 0;
			List list = str.query(new Envelope(x - r, x + r, y - r, y + r));
			int n = list.size();
			// Resizes the square until it holds between time*k and 2*time*k candidates, or every
			// point. Doubling
			// overshoots, and 0.6 shrinks the side by less than half, so the two steps do not just
			// cancel each other.
			while((n < time * k && n < num) || n > 2*time*k) //ensure the number of inquiries is between[time*k, 2*time*k]
			{	if(n < time*k)
			  		r *= 2;
				else if(n > 2*time*k)
			  		r *= 0.6;
				list = str.query(new Envelope(x - r, x + r, y - r, y + r));
				n = list.size();	
			}
			
			
			//the list of points intersecting the rectangle of radius r
			List pointids = str.query(new Envelope(x - r, x + r, y - r, y + r));
			double distance = 0.0;
			// Sized to the candidate count, not to k, because every candidate may pass the
			// distance filter.
			id_distance = new double[pointids.size()][2];
			for (int i = 0; i < pointids.size(); i++)
			{
				// Tree items are parsed back to int and used as indices into all_points, so each
				// id stored in the tree must equal its point's position in that array.
				int pid = Integer.valueOf(pointids.get(i).toString());
				double sx = all_points[pid].getX();
				double sy = all_points[pid].getY();
				distance = Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y));
	       
				if (distance <= r)
				{	id_distance[index][0] = pid;//point id
		   			id_distance[index][1] = distance;// distance
		   			index ++;
				}
			}
			if (n == num)
				r *= 2;
		}
		double [][] id_distance_k = new double [index][2];// sort by distance
		for (int i = 0; i < index; i ++)
			id_distance_k[i] = id_distance [i];
		// Sorts the rows ascending by distance by swapping whole rows, so each id stays with its
		// distance.
		for (int i = 0; i < id_distance_k.length; i++) 
		{
			for (int j = i + 1; j < id_distance_k.length;j ++)
			{
				if  (id_distance_k[j][1] <  id_distance_k[i][1])
		        {
					double [] temp = id_distance_k[j];
					id_distance_k[j] = id_distance_k[i];
					id_distance_k[i] = temp;
		        }
			}
		}
		// The outer loop ends once index reaches k, or the dataset size if smaller, so at most
		// that many sorted rows are taken from here.
		for (int i = 0;i < k && i < index; i++)
		{
			points.add((int)id_distance_k[i][0]);
		} 
		return points;			
	}
	/**
	 * find k nearest neighbors of point (x,y) in the dataset based on STR-tree
	 * Firstly, we estimate the first bandwidth by
	 * kernel_bandwidth = sqrt(data region/the number of the dataset * k)
	 * The formula is derived from the bandwidth formula defined as follows:
	 * kernel_bandwidth = sqrt(data region/the average number of flows falling within the kernel)
	 * Here we consider the popularity of each location point when finding the KNN
	 */
	public static ArrayList<Integer> findNearestKNeigborWithPopu (STRtree str, int k,double x, double y, Point[] all_points)
	{
		ArrayList points = new ArrayList();
		double boundary_area = ((Envelope) str.getRoot().getBounds()).getArea();
		int num = str.size();
		double r = Math.sqrt( boundary_area/num * k );//ini bandwidth
		int time = 1;//multiplier of k for the number of queried points
		double[][] id_distance = new double[k][2];
		int index = 0;
		while (index < k)//ensure the k nearest neighbors have been inquired
		{
			time *= 2;
			index = 0;
			// On this first count each point adds its weight, so a few heavy points can satisfy
			// the time*k target.
			int n = 0;// the number of points considering popularity.
			List list = str.query(new Envelope(x - r, x + r, y - r, y + r));
			for(int i = 0; i < list.size();i++){
				int idd = Integer.valueOf(list.get(i).toString());
				int population = all_points[idd].weight;
				n += population;
				}
			
			while(n < time * k|| n > 2*time*k) //ensure the number of inquiries is between[time*k, 2*time*k]
			{	if(n < time*k)
			  		r *= 2;
				else if(n > 2*time*k)
			  		r *= 0.6;
				list = str.query(new Envelope(x - r, x + r, y - r, y + r));
				// Inside this loop the count is the plain number of points, not the summed weight.
				n = list.size();	
			}
			
			
			//the list of points intersecting the rectangle of radius r
			List pointids = str.query(new Envelope(x - r, x + r, y - r, y + r));
			double distance = 0.0;
			id_distance = new double[pointids.size()][2];
			for (int i = 0; i < pointids.size(); i++)
			{
				int pid = Integer.valueOf(pointids.get(i).toString());
				double sx = all_points[pid].getX();
				double sy = all_points[pid].getY();
				distance = Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y));
	       
				if (distance <= r)
				{	id_distance[index][0] = pid;//point id
		   			id_distance[index][1] = distance;// distance
		   			index ++;
				}
			}
		}
		double [][] id_distance_k = new double [index][2];// sort by distance
		for (int i = 0; i < index; i ++)
			id_distance_k[i] = id_distance [i];
		for (int i = 0; i < id_distance_k.length; i++) 
		{
			for (int j = i + 1; j < id_distance_k.length;j ++)
			{
				if  (id_distance_k[j][1] <  id_distance_k[i][1])
		        {
					double [] temp = id_distance_k[j];
					id_distance_k[j] = id_distance_k[i];
					id_distance_k[i] = temp;
		        }
			}
		}
		for (int i = 0;i < k; i++)
		{
			points.add((int)id_distance_k[i][0]);
		} 
		return points;			
	}
	/**
	 * find all the points whose distance from point (x, y) 
	 * is not greater than the bandwidth
	 */
	public static ArrayList<Integer> findNearestKNeigborByBandwidth(STRtree str, double bandwidth, double x, double y, Point[] all_points)
	{	//Range Query
		ArrayList<Integer> points = new ArrayList();
		List pointids = str.query(new Envelope(x - bandwidth, x + bandwidth, y - bandwidth, y + bandwidth));
		// Starting below any real distance makes the first point found within bandwidth the first
		// farthest candidate.
		double maxdist = Integer.MIN_VALUE;
		// Held as Object so that remove below matches by Integer equality, not by list position.
		Object maxdistID = -1;
		for(int i = 0; i < pointids.size(); i++)
		{
			int id = Integer.valueOf(pointids.get(i).toString());
			double x1 = all_points[id].getX();
			double y1 = all_points[id].getY();
			double distance = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
			Object obj = new Integer(id);			
			if(distance <= bandwidth)
			{
				points.add((Integer) obj);
				if(distance > maxdist)
				{
					maxdist = distance;
					maxdistID = obj;
				}
			}			
		}
		// move the id of the farthest point to the end of the list
		if(points.remove(maxdistID))points.add((Integer) maxdistID);
			else System.err.println("Cannot find the max id");	
		return points;
	}

	public static ArrayList<Point> findNearestKNeigborPointByBandwidth(STRtree str, double bandwidth, double x, double y, Point[] all_points)
	{	//Range Query
		ArrayList<Point> points = new ArrayList();
		List pointids = str.query(new Envelope(x - bandwidth, x + bandwidth, y - bandwidth, y + bandwidth));
		double maxdist = Integer.MIN_VALUE;
		Object maxdistID = -1;
		for(int i = 0; i < pointids.size(); i++)
		{
			int id = Integer.valueOf(pointids.get(i).toString());
			double x1 = all_points[id].getX();
			double y1 = all_points[id].getY();
			double distance = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
			Object obj = all_points[id];			
			if(distance <= bandwidth)
			{
				points.add((Point) obj);
				if(distance > maxdist)
				{
					maxdist = distance;
					maxdistID = obj;
				}
			}			
		}
		// move the farthest point to the end of the list
		if(points.remove(maxdistID))points.add((Point) maxdistID);
			else System.err.println("Cannot find the max id");	
		return points;
	}
	
	public static Point findNearestKNeigborPointEqualBandwidth(STRtree str, double bandwidth, double x, double y, Point[] all_points)
	{	//Range Query
		Point p = null;
		List pointids = str.query(new Envelope(x - bandwidth, x + bandwidth, y - bandwidth, y + bandwidth));
		double maxdist = Integer.MIN_VALUE;
		Integer maxdistID = -1;
		for(int i = 0; i < pointids.size(); i++)
		{
			int id = Integer.valueOf(pointids.get(i).toString());
			double x1 = all_points[id].getX();
			double y1 = all_points[id].getY();
			double distance = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
			Object obj = all_points[id];			
			// Exact double equality, so only a point at exactly this distance matches. If several
			// do, the last one scanned is returned, and null if none.
			if(distance == bandwidth)
				{
				p = (Point) obj;
				}			
		}
		return p;
	}	

	public static int findNearestKNeigborNumByBandwidth(STRtree str, double bandwidth, double x, double y, Point[] all_points)
	{
		ArrayList points = new ArrayList();
		List pointids = str.query(new Envelope(x - bandwidth, x + bandwidth, y - bandwidth, y + bandwidth));
		for(int i = 0; i < pointids.size(); i++)
		{
			int id = Integer.valueOf(pointids.get(i).toString());
			double x1 = all_points[id].getX();
			double y1 = all_points[id].getY();
			double distance = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
			if(distance <= bandwidth)
			{
				points.add(id);
			}
		}
		return points.size();
	}
	/**
	 * find whether point_density is greater than threshold
	 */
	public static boolean isPointDensityGreaterThres(STRtree sindex,double x,double y,double point_density_bandwidth,double threshold)
	{
		// Counts every point in the square, with no distance filter.
		List list = sindex.query(new Envelope(x-point_density_bandwidth,x+point_density_bandwidth,y-point_density_bandwidth, y+point_density_bandwidth));
		int n = list.size();
		// Divides by bandwidth squared, not by the square's area (2*bandwidth)^2, e.g. 50 points
		// with bandwidth 5 gives 50/25 = 2.
		if(n/(point_density_bandwidth*point_density_bandwidth)>threshold)
			return true;
		return false;
	}
	/**
	 * find the points falling within the radius r of location (x,y)
	 */
	public static ArrayList<Integer> findNearestInRadius(STRtree str, double r, double x, double y, Point[] all_points)
	{	
		ArrayList points = new ArrayList();
		List pointids = str.query(new Envelope(x - r, x + r, y - r, y + r));
		
		for (int i = 0; i < pointids.size(); i++)
		{
			int pid = Integer.valueOf(pointids.get(i).toString());
			double sx = all_points[pid].getX();
			double sy = all_points[pid].getY();
			double distance = Math.sqrt((sx - x) * (sx - x) + (sy - y) * (sy - y));
       
			// Drops the corners of the query square so that only points in the circle are kept.
			if (distance <= r)
			{
				points.add(pid);
			}
		}

		return points;
	}
	
	public static void main(String[] args) {		
		String strPtsFilePath = "C:\\Users\\analyst\\workspace\\lab\\data\\SZ_Taxi\\data_sta0.csv";
		File ptsFile = new File(strPtsFilePath);
		ReadCSVFile csvReader = new ReadCSVFile(ptsFile, true);
		int rows = csvReader.rowCount;
		PointFlow[] flowlist = new PointFlow[rows];
		// Two points per row, the origin at index 2*i and the destination at 2*i+1, so each
		// point's id equals its index.
		Point[] pointlist = new Point[rows * 2];
		DateFormat formatter = new SimpleDateFormat("hh:mm:ss");
		for(int i = 0; i < csvReader.rowCount; i++){
			String str_date = String.valueOf(csvReader.values[i][2]);
			Date date = null;
			try {
				date = formatter.parse(str_date);
			} catch (ParseException e) {
				System.out.println("Exception :"+ e);
			}
			// Columns 0 and 1 hold the destination and columns 3 and 4 the origin.
			double dX = Double.valueOf(csvReader.values[i][0]);
			double dY = Double.valueOf(csvReader.values[i][1]);
			double oX = Double.valueOf(csvReader.values[i][3]);
			double oY = Double.valueOf(csvReader.values[i][4]);
			pointlist[2 * i] = new Point(2 * i, oX, oY);
			pointlist[2 * i + 1] = new Point(2 * i + 1, dX, dY);
		}
		
		/***
		 * Build index for pointlist
		 */
		System.out.println("build index");
		STRtree sindex = new STRtree();
		double x = 0.0;
		double y = 0.0;
		for (int i=0; i < pointlist.length;i++){
			int id = pointlist[i].getId();
			x = pointlist[i].getX();
			y = pointlist[i].getY();
			// A zero-size envelope, so a query at the exact same coordinate finds this point.
			Envelope itemEnv = new Envelope(x, x, y, y);
			sindex.insert(itemEnv, id);
		}
		/***
		 *  triangulation for pointlist
		 */	
		DelaunayTriangulationBuilder dt = new DelaunayTriangulationBuilder();
		Geometry[] sites = new Geometry[pointlist.length];
		GeometryFactory gf = new GeometryFactory();
		
		for (int i = 0; i < pointlist.length; i++) {
			Coordinate[] coordinates = new Coordinate[1];
			coordinates[0] = new Coordinate(pointlist[i].getX(), pointlist[i].getY());
			CoordinateSequence cs = new PackedCoordinateSequence.Double(coordinates, 2);
			com.vividsolutions.jts.geom.Point p = new com.vividsolutions.jts.geom.Point(cs, gf);
			sites[i] = p;
		}
		GeometryCollection gc = new GeometryCollection(sites, gf);
		dt.setSites(gc);
		MultiLineString ms = (MultiLineString) dt.getEdges(gf);
        System.out.println(ms.getNumGeometries());
       
        for(int i = 0; i < ms.getNumGeometries(); i++)
        {
        	LineString g =(LineString) ms.getGeometryN(i);
        	// Maps an edge end back to a point id through the index. When several points share
        	// that location, only the first id returned is printed.
        	List  list = sindex.query(new Envelope(g.getStartPoint().getX(), g.getStartPoint().getX(), g.getStartPoint().getY(), g.getStartPoint().getY()));        	
        	System.out.print(list.get(0)+",");
        	List list2 = sindex.query(new Envelope(g.getEndPoint().getX(), g.getEndPoint().getX(), g.getEndPoint().getY(), g.getEndPoint().getY()));
        	System.out.println(list2.get(0));
        }
	}
	/**
	 * sort the rows of the array ascending by their second column
	 */
	public static double[][] sort(double[][] num)
	{
		for (int i = 0; i < num.length; i++) 
		{
			for (int j = i + 1; j < num.length;j ++)
			{
				if  (num[j][1] < num[i][1])
		        {
					double [] temp = num[j];
					num[j] = num[i];
					num[i] = temp;
		        }
			}
		}
		return num;
	}
}
