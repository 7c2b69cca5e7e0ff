/*
 * Finds weighted nearest neighbours of a location by walking a point adjacency graph outward in
 * order of distance, rather than scanning every point for each step. The two index builders turn a
 * point list into a map from each point to the points sharing a Voronoi edge or Delaunay edge with
 * it. They resolve edges through list positions. The search methods take that map, or build one,
 * and start from the point nearest the query or from a given point. They then repeatedly take the
 * closest unvisited neighbour until a weight sum, a count, a distance bound or a time window stops
 * them. Map lookups go by the Point objects themselves, so the map and the list passed to a search
 * must hold the same Point objects.
 */
package edu.sc.geography.trajectoryAnalysis;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.impl.PackedCoordinateSequence;
import com.vividsolutions.jts.triangulate.DelaunayTriangulationBuilder;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.voronoi.GraphEdge;
import edu.sc.geography.voronoi.Site;
import edu.sc.geography.voronoi.VoronoiDiagramGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.geotools.geometry.jts.JTSFactoryFinder;

/**
 * Holds only static methods; all state lives in the maps, lists and flag array that callers pass
 * in and get back.
 */
public class Voronoi_kNearestNeighbor {

	/**
	 * Collects points around (x, y) in the order a best-first walk of multimap reaches them, while
	 * the running sum of their weights stays strictly below threshold; the point that would reach
	 * or pass it is left out. With weights 3, 4 and 5 met in turn and threshold 10, totals go 3
	 * then 7, and 7 + 5 = 12 stops the walk, returning two points. Returns an empty list if the
	 * starting point alone reaches the threshold.
	 */
	public static ArrayList<Point> SearchNearestNeighbor(
			double x,
			double y,
			Map<Point, ArrayList<Point>> multimap,
			ArrayList<Point> points,
			int threshold) {
		
		// The walk starts at the member of points closest to (x, y); every point it reaches
		// afterwards must have a list in multimap.
		Point point=findNearestPoint(x, y, points);
		ArrayList<Point> nearestpoints=new ArrayList<Point>();
		// Frontier of neighbours not yet taken, kept sorted by ascending distance to (x, y) so
		// that its head is always the next point to take.
		ArrayList<Point> nearest_candidate=new ArrayList<Point>();
		ArrayList<Point> contigutiy_points=new ArrayList<Point>();
		int weight=point.getWeight();
		int threshold_temp=0;
		while (true)
		{
			if (threshold_temp+weight<threshold)
			{
				nearestpoints.add(point);
				threshold_temp=threshold_temp+weight;
			}
			else
				break;
			
			// The point just taken came from the head of the frontier, so it is dropped here; on
			// the first pass the frontier is empty and the start point was never in it.
			if (nearest_candidate.size()!=0)
			nearest_candidate.remove(point);
			contigutiy_points=multimap.get(point);
			for (int i=0;i<contigutiy_points.size();i++)
			{
				Point cand=contigutiy_points.get(i);
				// Neighbours already waiting or already taken are skipped, so no point enters the
				// frontier twice.
				if(nearest_candidate.contains(cand)||nearestpoints.contains(cand));
				else
				{
					double distance=Math.sqrt((cand.getX()-x)*(cand.getX()-x)+(cand.getY()-y)*(cand.getY()-y));
					if (nearest_candidate.size()!=0)
					{
						int size=nearest_candidate.size();
						// Insertion step: cand goes before the first entry farther from (x, y)
						// than it, or is appended once the last entry is reached; equal distances
						// keep the earlier entry first.
						for (int j=0;j<size;j++ )
						{
							double distance1=Math.sqrt((nearest_candidate.get(j).getX()-x)*(nearest_candidate.get(j).getX()-x)+(nearest_candidate.get(j).getY()-y)*(nearest_candidate.get(j).getY()-y));
							if (distance<distance1){
								nearest_candidate.add(j, cand);
								break;}
							else if (j==(nearest_candidate.size()-1)){
								nearest_candidate.add(cand);break;}
						}
					}
					else 
					{nearest_candidate.add(cand);}	
				}
				
			}
			
			// An empty frontier means the reachable part of the graph is used up, so the result
			// can end with a total below the threshold.
			if (nearest_candidate.size()==0)
				break;
			point=nearest_candidate.get(0);
			weight=point.getWeight();
			int i=threshold_temp+weight;
		}
		return nearestpoints;}
	
	/**
	 * Same walk as the int-threshold version, but the test ignores the weight of the point about
	 * to be added, so the point that carries the total to or past threshold is still included.
	 * With weights 3, 4 and 5 and threshold 10, totals go 3, 7 and 12, and all three points are
	 * returned; a threshold of zero or less returns an empty list.
	 */
	public static ArrayList<Point> SearchNearestNeighbor_(
			double x,
			double y,
			Map<Point, ArrayList<Point>> multimap,
			ArrayList<Point> points,
			double threshold) {
		
		Point point=findNearestPoint(x, y, points);
		ArrayList<Point> nearestpoints=new ArrayList<Point>();
		ArrayList<Point> nearest_candidate=new ArrayList<Point>();
		ArrayList<Point> contigutiy_points=new ArrayList<Point>();
		int weight=point.getWeight();
		int threshold_temp=0;
		while (true)
		{
			if (threshold_temp<threshold)
			{
				nearestpoints.add(point);
				threshold_temp=threshold_temp+weight;
			}
			else
				break;
			
			if (nearest_candidate.size()!=0)
			nearest_candidate.remove(point);
			contigutiy_points=multimap.get(point);
			for (int i=0;i<contigutiy_points.size();i++)
			{
				Point cand=contigutiy_points.get(i);
				if(nearest_candidate.contains(cand)||nearestpoints.contains(cand));
				else
				{
					double distance=Math.sqrt((cand.getX()-x)*(cand.getX()-x)+(cand.getY()-y)*(cand.getY()-y));
					if (nearest_candidate.size()!=0)
					{
						int size=nearest_candidate.size();
						for (int j=0;j<size;j++ )
						{
							double distance1=Math.sqrt((nearest_candidate.get(j).getX()-x)*(nearest_candidate.get(j).getX()-x)+(nearest_candidate.get(j).getY()-y)*(nearest_candidate.get(j).getY()-y));
							if (distance<distance1){
								nearest_candidate.add(j, cand);
								break;}
							else if (j==(nearest_candidate.size()-1)){
								nearest_candidate.add(cand);break;}
						}
					}
					else 
					{nearest_candidate.add(cand);}	
				}
				
			}
			
			if (nearest_candidate.size()==0)
				break;
			point=nearest_candidate.get(0);
			weight=point.getWeight();
			int i=threshold_temp+weight;
		}
		return nearestpoints;}
	
	/**
	 * Returns the point outside nearpoints that is adjacent to at least one member of nearpoints
	 * and closest to (x, y), which is the next point a growing neighbourhood would take. Returns
	 * null when no neighbour lies outside nearpoints.
	 */
	public static Point SearchNextNearestNeighbor(
			double x,
			double y,
			Map<Point, ArrayList<Point>> multimap,
			ArrayList<Point> nearpoints,
			ArrayList<Point> points,
			HashMap<Point,Point> duplicate) {
		
		findNearestPoint(x, y, points);
		ArrayList<Point> nearest_candidate=new ArrayList<Point>();
		ArrayList<Point> contigutiy_points=new ArrayList<Point>();
		for (int i=0;i<nearpoints.size();i++)
		{
		Point point_temp=nearpoints.get(i);
		contigutiy_points=multimap.get(point_temp);
		// A member with no list of its own is replaced by the point that duplicate maps it to, and
		// that point's neighbours are used instead.
		if (contigutiy_points==null)
		{
			point_temp=duplicate.get(point_temp);
			contigutiy_points=multimap.get(point_temp);
		}
		for (int j=0;j<contigutiy_points.size();j++)
			if (!nearpoints.contains(contigutiy_points.get(j)))
			{
				// The same neighbour can be added once for each adjacent member; repeats do not
				// change the minimum found below.
				nearest_candidate.add(contigutiy_points.get(j));
			}
		}
		Point nearestPoint=null;
		double distance=Double.MAX_VALUE;
		for (int i=0;i<nearest_candidate.size();i++){
			double x1=nearest_candidate.get(i).getX();
			double y1=nearest_candidate.get(i).getY();
			double distance_temp=Math.sqrt((x-x1)*(x-x1)+(y-y1)*(y-y1));
			// The strict comparison keeps the first-found candidate among equal distances.
			if (distance_temp<distance){
				distance=distance_temp;
				nearestPoint=nearest_candidate.get(i);
			}
		}
		
		return nearestPoint;
	}
	


	
	/**
	 * Same best-first walk, but every point counts as one regardless of weight. Exactly num points
	 * are returned unless the reachable graph runs out first; a num of zero or less gives an empty
	 * list.
	 */
	public static ArrayList<Point> SearchNearestNeighbor_Num(
			double x,
			double y,
			Map<Point, ArrayList<Point>> multimap,
			ArrayList<Point> points,
			int num) {
		
		Point point=findNearestPoint(x, y, points);
		ArrayList<Point> nearestpoints=new ArrayList<Point>();
		ArrayList<Point> nearest_candidate=new ArrayList<Point>();
		ArrayList<Point> contigutiy_points=new ArrayList<Point>();
		int weight=point.getWeight();
		int threshold_temp=0;
		while (true)
		{
			if (threshold_temp<num)
			{
				nearestpoints.add(point);
				threshold_temp=threshold_temp+1;
			}
			else
				break;
			
			if (nearest_candidate.size()!=0)
			nearest_candidate.remove(point);
			contigutiy_points=multimap.get(point);
			for (int i=0;i<contigutiy_points.size();i++)
			{
				Point cand=contigutiy_points.get(i);
				if(nearest_candidate.contains(cand)||nearestpoints.contains(cand));
				else
				{
					double distance=Math.sqrt((cand.getX()-x)*(cand.getX()-x)+(cand.getY()-y)*(cand.getY()-y));
					if (nearest_candidate.size()!=0)
					{
						int size=nearest_candidate.size();
						for (int j=0;j<size;j++ )
						{
							double distance1=Math.sqrt((nearest_candidate.get(j).getX()-x)*(nearest_candidate.get(j).getX()-x)+(nearest_candidate.get(j).getY()-y)*(nearest_candidate.get(j).getY()-y));
							if (distance<distance1){
								nearest_candidate.add(j, cand);
								break;}
							else if (j==(nearest_candidate.size()-1)){
								nearest_candidate.add(cand);break;}
						}
					}
					else 
					{nearest_candidate.add(cand);}	
				}
				
			}
			
			if (nearest_candidate.size()==0)
				break;
			point=nearest_candidate.get(0);
			weight=point.getWeight();
			int i=threshold_temp+weight;
		}
		return nearestpoints;}
	
	/**
	 * Builds a fresh Voronoi index over all of points on every call, then runs the same
	 * weight-limited walk as the first overload. Callers with many queries on one point set can
	 * build the map once and pass it to an overload that takes one.
	 */
	public static ArrayList<Point> SearchNearestNeighbor(
			double x,
			double y,
			ArrayList<Point> points,
			int threshold) {
		
		Point point=findNearestPoint(x, y, points);
		Map<Point, ArrayList<Point>> multimap=buildVoronoiIndex(points);
		ArrayList<Point> nearestpoints=new ArrayList<Point>();
		ArrayList<Point> nearest_candidate=new ArrayList<Point>();
		ArrayList<Point> contigutiy_points=new ArrayList<Point>();
		int weight=point.getWeight();
		int threshold_temp=0;
		while (true)
		{
			if (threshold_temp+weight<threshold)
			{
				nearestpoints.add(point);
				threshold_temp=threshold_temp+weight;
			}
			else
				break;
			
			if (nearest_candidate.size()!=0)
			nearest_candidate.remove(point);
			contigutiy_points=multimap.get(point);
			for (int i=0;i<contigutiy_points.size();i++)
			{
				Point cand=contigutiy_points.get(i);
				if(nearest_candidate.contains(cand)||nearestpoints.contains(cand));
				else
				{
					double distance=Math.sqrt((cand.getX()-x)*(cand.getX()-x)+(cand.getY()-y)*(cand.getY()-y));
					if (nearest_candidate.size()!=0)
					{
						int size=nearest_candidate.size();
						for (int j=0;j<size;j++ )
						{
							double distance1=Math.sqrt((nearest_candidate.get(j).getX()-x)*(nearest_candidate.get(j).getX()-x)+(nearest_candidate.get(j).getY()-y)*(nearest_candidate.get(j).getY()-y));
							if (distance<distance1){
								nearest_candidate.add(j, cand);
								break;}
							else if (j==(nearest_candidate.size()-1)){
								nearest_candidate.add(cand);break;}
						}
					}
					else 
					{nearest_candidate.add(cand);}	
				}
				
			}
			
			if (nearest_candidate.size()==0)
				break;
			point=nearest_candidate.get(0);
			weight=point.getWeight();
		}
		return nearestpoints;}
	
	
	/**
	 * Same walk and stopping rule as the first overload, with the prebuilt map as the last
	 * argument.
	 */
	public static ArrayList<Point> SearchNearestNeighbor(
			double x,
			double y,
			ArrayList<Point> points,
			int threshold,
			Map<Point, ArrayList<Point>> multimap) {
		
		Point point=findNearestPoint(x, y, points);
		ArrayList<Point> nearestpoints=new ArrayList<Point>();
		ArrayList<Point> nearest_candidate=new ArrayList<Point>();
		ArrayList<Point> contigutiy_points=new ArrayList<Point>();
		int weight=point.getWeight();
		int threshold_temp=0;
		while (true)
		{
			if (threshold_temp+weight<threshold)
			{
				nearestpoints.add(point);
				threshold_temp=threshold_temp+weight;
			}
			else
				break;
			
			if (nearest_candidate.size()!=0)
			nearest_candidate.remove(point);
			contigutiy_points=multimap.get(point);
			for (int i=0;i<contigutiy_points.size();i++)
			{
				Point cand=contigutiy_points.get(i);
				if(nearest_candidate.contains(cand)||nearestpoints.contains(cand));
				else
				{
					double distance=Math.sqrt((cand.getX()-x)*(cand.getX()-x)+(cand.getY()-y)*(cand.getY()-y));
					if (nearest_candidate.size()!=0)
					{
						int size=nearest_candidate.size();
						for (int j=0;j<size;j++ )
						{
							double distance1=Math.sqrt((nearest_candidate.get(j).getX()-x)*(nearest_candidate.get(j).getX()-x)+(nearest_candidate.get(j).getY()-y)*(nearest_candidate.get(j).getY()-y));
							if (distance<distance1){
								nearest_candidate.add(j, cand);
								break;}
							else if (j==(nearest_candidate.size()-1)){
								nearest_candidate.add(cand);break;}
						}
					}
					else 
					{nearest_candidate.add(cand);}	
				}
				
			}
			
			if (nearest_candidate.size()==0)
				break;
			point=nearest_candidate.get(0);
			weight=point.getWeight();
		}
		return nearestpoints;}
	
	/**
	 * This function is to obtain the ids of the k-nearest neighbors of a Voronoi region,
	 * 
	 * @param idx				index of the focus point in points
	 * @param points			inputted points
	 * @param kNeighbors		the threshold on the accumulated weight of the collected points;
	 * 							the search goes on while the accumulated weight plus the weight
	 * 							of the next point stays below kNeighbors
	 * @param minDist			the minimum distance from the focus point that the search covers
	 * 							before it may stop on kNeighbors
	 * @param maxDist			the maximum distance from the focus point; the search stops once
	 * 							the next point is at least this far away
	 * @param voronoiIndex		the delaunay triangulation as the index
	 * @param flags				an marker array for searching
	 * @return					an arraylist containing the id's of all the collected points and
	 * 							the points they represent
	 */
	public static ArrayList<Integer> SearchNearestNeighborID(int idx, ArrayList<Point> points, int kNeighbors, double minDist, 
			double maxDist, Map<Point, ArrayList<Point>> voronoiIndex, int[] flags) {
		Point point=points.get(idx);
		int focusID = point.getId();
		// Marking a slot with focusID records that the point was seen for this focus. Because the
		// mark differs per focus, one flags array can serve successive calls without clearing, as
		// long as every id is a valid index and the array does not already hold focusID for points
		// still to be visited.
		flags[focusID] = focusID;
		double x=point.getX();
		double y=point.getY();
		ArrayList<Integer> nearestpoints=new ArrayList<Integer>();
		ArrayList<Point> nearest_candidate=new ArrayList<Point>();
		ArrayList<Point> contigutiy_points=null;
		int weight=point.getWeight();
		int countTemp=0;
		// dist is the distance of the current point from the focus; it starts at 0 for the focus
		// itself.
		double dist = 0;
		while (true)
		{
			// Example: with kNeighbors 10, minDist 0 and weights 4, 3 and 5, totals go 4 then 7,
			// and 7 + 5 = 12 stops the loop, keeping two points. With maxDist of zero or less, the
			// loop stops before adding anything.
			if (dist>=maxDist || (countTemp+weight>=kNeighbors && dist>=minDist))
				break;
			else {
				countTemp=countTemp+weight;
				nearestpoints.add(point.getId());
				// Ids of represented points are added alongside the point's own id, but only the
				// point's own weight counts toward kNeighbors.
				if (point.getRepresentedPoints()!=null) {
					ArrayList<Point> reps= point.getRepresentedPoints();
					for (int i=0; i < reps.size(); i++) {
						nearestpoints.add(reps.get(i).getId());
					}
				}
			}
			
			contigutiy_points=voronoiIndex.get(point);
			for (int i=0;i<contigutiy_points.size();i++)
			{
				Point cand=contigutiy_points.get(i);
				// Points are flagged when they enter the frontier rather than when they are taken,
				// so each enters the frontier at most once per focus.
				if (flags[cand.getId()] != focusID) {
					flags[cand.getId()] = focusID;
					if (nearest_candidate.size()!=0)
					{
						double distance=Math.sqrt((cand.getX()-x)*(cand.getX()-x)+(cand.getY()-y)*(cand.getY()-y));
						int size=nearest_candidate.size();
						for (int j=0;j<size;j++ )
						{
							double distance1=Math.sqrt((nearest_candidate.get(j).getX()-x)*(nearest_candidate.get(j).getX()-x)+(nearest_candidate.get(j).getY()-y)*(nearest_candidate.get(j).getY()-y));
							if (distance<distance1){
								nearest_candidate.add(j, cand);
								break;}
							else if (j==(size-1)){
								nearest_candidate.add(cand);
								break;
							}
						}
					}
					else 
					{
						nearest_candidate.add(cand);	
					}
				}
				
			}
			if (nearest_candidate.size()==0)
				break;
			// The head of the sorted frontier is the closest unvisited point to the focus; it is
			// removed by index here rather than by value.
			point=nearest_candidate.get(0);
			weight=point.getWeight();
			nearest_candidate.remove(0);
			dist = Math.sqrt((point.getX()-x)*(point.getX()-x) + (point.getY()-y)*(point.getY()-y));
		}
		// An immediate stop still yields the focus id, so the result is never empty.
		if (nearestpoints.size() == 0) {
			nearestpoints.add(focusID);
		}
		return nearestpoints;
	}
	
	/**
	 * Weight-limited walk restricted to points whose date lies strictly between start_date1 and
	 * end_date1. Points outside the window are stepped through to reach their neighbours, but they
	 * are neither returned nor counted. The walk stops only at an in-window point that would bring
	 * the total to threshold or more, or when the frontier is empty.
	 */
	public static ArrayList<Point> SearchNearestNeighbor_Timewindow(
			double x,
			double y,
			ArrayList<Point> points,
			int threshold,
			Map<Point, ArrayList<Point>> multimap,
			Date start_date1,
			Date end_date1) {
		// Every point stepped through, in or out of the window, so that no point is queued again.
		ArrayList<Point> passed=new ArrayList<Point>();
		
		Point point=findNearestPoint(x, y, points);
		ArrayList<Point> nearestpoints=new ArrayList<Point>();
		ArrayList<Point> nearest_candidate=new ArrayList<Point>();
		ArrayList<Point> contigutiy_points=new ArrayList<Point>();
		int weight=point.getWeight();
		int threshold_temp=0;
		while (true)
		{
			if (threshold_temp+weight<threshold || !(point.getDate().before(end_date1) && point.getDate().after(start_date1)))
			{	
				passed.add(point);
				// Dates equal to either bound fail one of the strict tests and count as outside
				// the window.
				if (point.getDate().before(end_date1) && point.getDate().after(start_date1)){
					nearestpoints.add(point);
				threshold_temp=threshold_temp+weight;	
				}
			}
			else
				break;
			
			if (nearest_candidate.size()!=0)
			nearest_candidate.remove(point);
			contigutiy_points=multimap.get(point);
			for (int i=0;i<contigutiy_points.size();i++)
			{
				Point cand=contigutiy_points.get(i);
				if(nearest_candidate.contains(cand)||nearestpoints.contains(cand)||passed.contains(cand));
				else
				{
					double distance=Math.sqrt((cand.getX()-x)*(cand.getX()-x)+(cand.getY()-y)*(cand.getY()-y));
					if (nearest_candidate.size()!=0)
					{
						int size=nearest_candidate.size();
						for (int j=0;j<size;j++ )
						{
							double distance1=Math.sqrt((nearest_candidate.get(j).getX()-x)*(nearest_candidate.get(j).getX()-x)+(nearest_candidate.get(j).getY()-y)*(nearest_candidate.get(j).getY()-y));
							if (distance<distance1){
								nearest_candidate.add(j, cand);
								break;}
							else if (j==(nearest_candidate.size()-1)){
								nearest_candidate.add(cand);break;}
						}
					}
					else 
					{nearest_candidate.add(cand);}	
				}
				
			}
			
			if (nearest_candidate.size()==0)
				break;
			point=nearest_candidate.get(0);
			weight=point.getWeight();

		}
		return nearestpoints;
	}
	
	/**
	 * Builds the contiguity map from a Voronoi diagram: each generated edge names the two sites it
	 * bisects, and those two sites become neighbours of each other. Site ids are the list
	 * positions, so each edge maps straight back to the Point objects in points.
	 */
	public static Map<Point, ArrayList<Point>> buildVoronoiIndex(ArrayList<Point> points){
		Site[] sites=new Site[points.size()];
		for (int i=0;i<points.size();i++){	
			double x=points.get(i).getX();
			double y=points.get(i).getY();
			sites[i]=(new Site(x,y,i));
		}
		VoronoiDiagramGenerator vdg=new VoronoiDiagramGenerator();
		vdg.setPoints(sites,false);
		vdg.orderVP(sites);
		System.out.println("\t order vp finished. ");
		
		//Reset the VP generation flag of every site
		for (int i=0;i<points.size();i++){
			sites[i].generate_VP=false;
		}
		
		// Sorting reorders the array, but edges are resolved below by site id rather than by array
		// position, so the mapping back to points is unaffected.
		Arrays.sort(sites);
		
		GraphEdge[] edges=vdg.getAllVoronoiEdges();
		//Map from point to its contiguity neighbors
		Map<Point, ArrayList<Point>> multiMap=new HashMap<Point,ArrayList<Point>>();
		for (int i=0;i<edges.length;i++) {
			GraphEdge ge=edges[i];
			Site A=ge.bisectPointA;
			Site B=ge.bisectPointB;
			int a=A.getId();
			int b=B.getId();
			Point pointa=points.get(a);
			Point pointb=points.get(b);
			// Each list is created the first time its point is seen and appended to afterwards; a
			// neighbour appears once per edge linking the pair. A point lying on no edge gets no
			// entry in the map.
			ArrayList conti_points;
			conti_points=multiMap.get(pointa);
			if (conti_points==null) {
				conti_points=new ArrayList<Point>();
				conti_points.add(pointb);
			}
			else {
				conti_points.add(pointb);
			}
			multiMap.put(pointa, conti_points);
			conti_points=multiMap.get(pointb);
			if (conti_points==null) {
				conti_points=new ArrayList<Point>();
				conti_points.add(pointa);
			}
			else {
				conti_points.add(pointa);
			}
			multiMap.put(pointb, conti_points);
		}
		
		return multiMap;
	}
	
	/**
	 * Builds the same kind of contiguity map from the edges of a JTS Delaunay triangulation
	 * instead of a Voronoi diagram. Each point's list position rides in its z ordinate, so that
	 * triangulation vertices can be traced back to points.
	 */
	public static Map<Point, ArrayList<Point>> buildVoronoiIndexJTS(ArrayList<Point> points){
		Geometry[] sites=new Geometry[points.size()];
		GeometryFactory gf = new GeometryFactory();
		for (int i=0;i<points.size();i++){
			Coordinate[] coordinates = new Coordinate[1];
			Point pt = points.get(i);
			// the point index is carried in the z ordinate
        	coordinates[0] = new Coordinate(pt.getX(), pt.getY(), (double)i);        	
        	// Dimension 3 keeps the z ordinate in the packed sequence; with dimension 2 the stored
        	// index would be dropped.
        	CoordinateSequence cs = new PackedCoordinateSequence.Double(coordinates, 3);
        	com.vividsolutions.jts.geom.Point p = new com.vividsolutions.jts.geom.Point(cs, gf);
        	p.setSRID(1000);
        	sites[i] = p;
		}
		GeometryCollection gc = new GeometryCollection(sites, gf);
		
		JTSFactoryFinder.getGeometryFactory( null );
		
		DelaunayTriangulationBuilder dtb = new DelaunayTriangulationBuilder();
		// The builder keeps the sites' coordinates, z included, but merges coordinates with equal
		// x and y. Coincident points therefore yield a single vertex, and only one of them can
		// receive neighbours.
		dtb.setSites(gc);
		MultiLineString ms = (MultiLineString)dtb.getEdges(gf);
		

		//Map from point to its contiguity neighbors
		Map<Point, ArrayList<Point>> multiMap=new HashMap<Point,ArrayList<Point>>();
		for (int i=0;i<ms.getNumGeometries();i++) {
			LineString g= (LineString)ms.getGeometryN(i);
			com.vividsolutions.jts.geom.Point spt = g.getStartPoint();
			com.vividsolutions.jts.geom.Point ept = g.getEndPoint();
			// Casting z back to int recovers the list index exactly, because each index was stored
			// as a whole-number double.
			int sid = (int)spt.getCoordinate().z; 
			int eid = (int)ept.getCoordinate().z;
			Point pointa=points.get(sid);
			Point pointb=points.get(eid);
			ArrayList conti_points;
			conti_points=multiMap.get(pointa);
			if (conti_points==null) {
				conti_points=new ArrayList<Point>();
				conti_points.add(pointb);
			}
			else {
				conti_points.add(pointb);
			}
			multiMap.put(pointa, conti_points);
			conti_points=multiMap.get(pointb);
			if (conti_points==null) {
				conti_points=new ArrayList<Point>();
				conti_points.add(pointa);
			}
			else {
				conti_points.add(pointa);
			}
			multiMap.put(pointb, conti_points);
		}
		
		return multiMap;
	}
	
	
	/**
	 * Linear scan that returns the first point at the smallest Euclidean distance from (x, y), or
	 * null when points is empty.
	 */
	private static Point findNearestPoint(double x,double y,ArrayList<Point> points) {
		Point p=null;
		Point point=null;
		double temp=Double.MAX_VALUE;
		for (int i=0;i<points.size();i++)
		{	p=points.get(i);
			double distance=Math.sqrt((x-p.getX())*(x-p.getX())+(y-p.getY())*(y-p.getY()));
			if (distance<temp){
				point=p;
				temp=distance;
				
			}
		}
		return point;
	}
	
	/**
	 * Reads one point per CSV row, taking the id from column 4, the population from column 3, and
	 * x and y from columns 1 and 2. It then runs one weight-limited search, building the index
	 * inside that call, and prints each returned point as x,y.
	 */
	public static void main(String[] args) {
		String strPtsFilePath ="C:\\Users\\user\\workspace\\lab\\data\\migration2000\\country_point.csv";
		File ptsFile=new File(strPtsFilePath);
		ReadCSVFile csvReader=new ReadCSVFile(ptsFile, true);
		int rows=csvReader.rowCount;
		ArrayList<Point> points=new ArrayList<Point>();
		for (int i=0;i<csvReader.rowCount;i++)
		{	
			int id=Integer.valueOf(csvReader.values[i][4]);
			int population=Integer.valueOf(csvReader.values[i][3]);
			double oX=Double.valueOf(csvReader.values[i][1]);
			double oY=Double.valueOf(csvReader.values[i][2]);
			
			points.add(new Point(id,population,oX,oY));
		}
		ArrayList<Point> nearestpoints=SearchNearestNeighbor(501489.06, 972825.2, points,10000000);
		for (int i=0;i<nearestpoints.size();i++) {
			System.out.print(nearestpoints.get(i).getX()+",");
			System.out.println(nearestpoints.get(i).getY());
		}
	}
}
