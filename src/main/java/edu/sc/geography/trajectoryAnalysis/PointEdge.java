/*
 * A jgrapht weighted edge that joins a start Point to an end Point and carries its own sort key,
 * separate from the edge weight that jgrapht stores. compareTo orders edges by ascending key. The
 * GenericEdge methods here return only 0 or null and do not read the endpoints.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.data.Sortable;
import edu.sc.geography.ordering.GenericEdge;
import edu.sc.geography.ordering.GenericOrderableInstance;

import org.jgrapht.graph.DefaultWeightedEdge;

public class PointEdge extends DefaultWeightedEdge implements Sortable,Comparable ,GenericEdge{
	private Point startpoint;
	private Point endpoint;
	private double key;
        
	public PointEdge() {

	}

	public PointEdge(Point startpoint, Point endpoint) {
		this.startpoint = startpoint;
		this.endpoint = endpoint;
	}
	public Point getStartpoint() {
		return startpoint;
	}

	public void setStartpoint(Point startpoint) {
		this.startpoint = startpoint;
	}

	public Point getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(Point endpoint) {
		this.endpoint = endpoint;
	}
	
	public double getKey() {
		return key;
	}
	public void setKey(double keyvalue) {
		this.key=keyvalue;
	}

	/**
	 * Equal keys compare as 0. Because both tests are false for NaN, a NaN key also compares as 0
	 * against any key. A non-PointEdge argument throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		PointEdge e=(PointEdge)o;
		int val=0;
		if(this.getKey()<e.getKey()){
			val=-1;
		}
		else if(this.getKey()>e.getKey()){
			val=1;
		}
		return val;
	}
         
    public double getLength(){
        return 0;
    }
    
    public GenericOrderableInstance getOrg(){
        return null;
    }
    
    public GenericOrderableInstance getDest(){
        return null;
    }
    
    public double getDistanceBetweenTwoInstances(GenericOrderableInstance arg0, GenericOrderableInstance arg1){
        return 0;
    }

}
