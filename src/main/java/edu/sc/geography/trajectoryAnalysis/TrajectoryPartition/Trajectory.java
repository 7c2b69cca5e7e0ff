/*
 * Holds one trajectory as an id plus one of three point representations: Point objects, integer
 * point ids, or weighted rows. Each constructor sets the id and one of the three, leaving the
 * other two null, and only the third constructor sets index; otherwise it stays 0.
 */
package edu.sc.geography.trajectoryAnalysis.TrajectoryPartition;

import edu.sc.geography.trajectoryAnalysis.Point;

import java.util.ArrayList;

public class Trajectory {
	
	private int id;
	 ArrayList<Point> pointlist=null; // store points list of this trajectory
	 private ArrayList<Integer> pointidlist=null;
	 private ArrayList<Integer[]> weightpointlist=null; // weighted graph data
	 public int index;	
	
	 //Constructors
	 public Trajectory(int id, ArrayList<Point> pointlist)
	 {
		this.id = id;
		this.pointlist = pointlist;
	 }
	 
	 public Trajectory(ArrayList<Integer[]> weightpointlist,int id){
		 this.id = id;
		 this.weightpointlist = weightpointlist;
	 }
	 public Trajectory(ArrayList<Integer> pointidlist,int id,int index)
	 {
		this.id = id;
		this.pointidlist = pointidlist;
		this.index =index;
	 }
	 

	

//Get , set methods
	 public  int getId() {
			return id;
		}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Returns the stored list itself, not a copy, so callers that add points change this
	 * trajectory.
	 */
	public ArrayList<Point> getPointlist() {
		return pointlist;
	}
	public void setPointlist(ArrayList<Point> pointlist) {
		this.pointlist = pointlist;
	}
	public ArrayList<Integer> getPointidlist() {
		return pointidlist;
	}
	public void setPointidlist(ArrayList<Integer> pointidlist) {
		this.pointidlist = pointidlist;
	}

	public ArrayList<Integer[]> getWeightpointlist() {
		return weightpointlist;
	}

	public void setWeightpointlist(ArrayList<Integer[]> weightpointlist) {
		this.weightpointlist = weightpointlist;
	}
	
}
