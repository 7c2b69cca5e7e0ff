/*
 * Looks up the neighbors of a point by its id through calNeighbor.contiguityItem and returns the
 * matching Point objects from an id-keyed map.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

import edu.sc.geography.regionalization.calNeighbor;
import edu.sc.geography.trajectoryAnalysis.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class FindNeighbor {
	public static ArrayList<Point> findNeighbor (Point p, ArrayList<Point> points, int k, Hashtable[] contiguity, HashMap<Integer, Point> pointlist, double[][] centrois){
		ArrayList<Point> neigbors=new ArrayList<Point>();	
		int id=p.getId();
		calNeighbor calN=new calNeighbor();
		// contiguityItem receives the point's id, the contiguity tables, k and the centroid array,
		// and returns neighbor ids; each id is resolved through pointlist, and an id with no entry
		// adds null.
		int[] neig=calN.contiguityItem(id,contiguity,k,centrois);
		for (int i = 0; i < neig.length; i++) {
			neigbors.add(pointlist.get(neig[i]));		
		}
		return neigbors;		
	}	
	public static ArrayList<Point> findNeighborByWeight (Point p, ArrayList<Point> points, int k, Hashtable[] contiguity, HashMap<Integer, Point> pointlist, 
			double[][] centrois, double[] weight){
		ArrayList<Point> neigbors=new ArrayList<Point>();	
		int id=p.getId();
		calNeighbor calN=new calNeighbor();
		// Same as findNeighbor, except that the weight array is also passed to contiguityItem.
		int[] neig=calN.contiguityItem(id,contiguity,weight,k,centrois);
		for (int i = 0; i < neig.length; i++) {
			neigbors.add(pointlist.get(neig[i]));		
		}
		return neigbors;		
	}

}
