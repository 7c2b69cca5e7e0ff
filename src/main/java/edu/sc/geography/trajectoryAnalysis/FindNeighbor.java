/*
 * Looks up the neighbours of a point through calNeighbor.contiguityItem and turns the neighbour
 * ids it returns into Point objects using an id-keyed map. The two methods differ only in that the
 * second passes a weight array to the contiguityItem overload that takes one.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.regionalization.calNeighbor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

//find neighbor
public class FindNeighbor {
	//find neighbor
	public static ArrayList<Point> findNeighbor(Point p, ArrayList<Point> points, int k,Hashtable[] contiguity,
            HashMap<Integer,Point> pointlist,double[][] centrois){
		// The result keeps the order of the ids returned; an id missing from pointlist adds a null
		// entry.
		ArrayList<Point>neigbors= new ArrayList<Point>();
		int id=p.getId();
		
		calNeighbor calN= new calNeighbor();	
		
		// The query is keyed by p's id, so pointlist must map those same ids to points.
		int[] neig=calN.contiguityItem(id, contiguity,k,centrois);
		for (int i=0;i<neig.length;i++){
			neigbors.add(pointlist.get(neig[i]));
		}
		
		return neigbors;
	}
	
	
	public static ArrayList<Point> findNeighborByWeight(Point p, ArrayList<Point> points, int k,Hashtable[] contiguity,
            HashMap<Integer,Point> pointlist,double[][] centrois,double[] weight){
		ArrayList<Point>neigbors= new ArrayList<Point>();
		int id=p.getId();
		calNeighbor calN= new calNeighbor();	
		
		// Same lookup, with weight passed through along with k and centrois.
		int[] neig=calN.contiguityItem(id, contiguity,weight,k,centrois);
		for (int i=0;i<neig.length;i++){
			neigbors.add(pointlist.get(neig[i]));
		}
		
		return neigbors;
	}

}
