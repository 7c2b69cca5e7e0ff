/*
 * Neighbor ids gathered through addNeighbor are stored together with a running total of those
 * neighbors' weights, and compareTo orders flows by that total. clearNeighbors resets both but
 * keeps the list object. The two-point constructors leave id at 0, and the one without a weight
 * leaves weight at 0, while clusterid is -1 in every case from its initializer.
 */
package edu.sc.geography.trajectoryAnalysis;

import java.util.ArrayList;
import java.util.Date;

/**
 * A class for modeling the point flow.
 * 
 * A point flow model movement from start point to end point with size.
 *
 */
public class PointFlow implements Comparable{
	private int id; //id of flow
	private Point startpoint; //start point
	private Point endpoint;//end point
	private Date date;     //date 
	private int weight;	   //weight
	private int clusterid=-1;//cluster id
	private ArrayList<Integer> neighbors; //neighbors
	private double neighborWeight=0;

	/**
	 * Creates the list on first use. Adding the same neighbor twice stores its id twice and adds
	 * its weight twice.
	 */
	public void addNeighbor(PointFlow nbflow)
	{
		if(this.neighbors==null)
		{
			neighbors=new ArrayList<Integer>();
		}
		this.neighbors.add(nbflow.getId());
		this.neighborWeight+=nbflow.getWeight();
	}
	/**
	 * Keeps the emptied list, so a cleared flow compares with neighbor weight 0 instead of falling
	 * into compareTo's null branch.
	 */
	public void clearNeighbors()
	{
		if(this.neighbors!=null)
		{
			this.neighbors.clear();
		}
		this.neighborWeight=0;
	}
	public PointFlow( int ID, Point start,Point end, int flowWeight,Date flowDate)
	{
		this.id=ID;
		this.startpoint=start;
		this.endpoint=end;
		this.weight=flowWeight;
		this.date=flowDate;
		this.clusterid=-1;
	}
	public PointFlow( int ID, Point start,Point end, int flowWeight)
	{
		this.id=ID;
		this.startpoint=start;
		this.endpoint=end;
		this.weight=flowWeight;
		this.date=null;
		this.clusterid=-1;
	}
	
	public PointFlow( int ID, Point start,Point end)
	{
		this.id=ID;
		this.startpoint=start;
		this.endpoint=end;
		this.weight=1;
		this.date=null;
		this.clusterid=-1;
	}
	
	public PointFlow( Point p1, Point p2, int weight)
	{
		this.startpoint=p1;
		this.endpoint=p2;
		this.weight=weight;
	}
	public PointFlow( Point p1, Point p2)
	{
		this.startpoint=p1;
		this.endpoint=p2;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	
	public int getClusterid() {
		return clusterid;
	}

	public void setClusterid(int clusterid) {
		this.clusterid = clusterid;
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
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	public void setEndpoint(Point endpoint) {
		this.endpoint = endpoint;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	/**
	 * Needs at least one earlier addNeighbor, since the list is null until then and this call
	 * would throw NullPointerException.
	 */
	public int getNeighborSize() {
		return this.neighbors.size();
	}
	
	public double getNeighborWeight()
	{
		return this.neighborWeight;
	}
	
	public ArrayList<Integer> getNeighbors()
	{
		return this.neighbors;
	}
	/**
	 * If either flow has never had a neighbor added, the result is 0, equal to everything.
	 * Otherwise neighbor weights of 5 versus 3 give 1.
	 */
	@Override
	public int compareTo(Object flow) {
		PointFlow flow2=(PointFlow)flow;
		
		if(this.neighbors==null || flow2.neighbors==null)
			return 0;
		if(this.getNeighborWeight()>flow2.getNeighborWeight())
		{
			return 1;
		}
		else if(this.getNeighborWeight()<flow2.getNeighborWeight())
		{
			return -1;
		}
		else
			return 0;
	}
}
