/*
 * Groups points under one cluster id and derives the cluster's size and center from its member
 * list. getSize sums member weights again on every call and overwrites the running total that
 * addItem keeps, so points added straight into getDatas() still count. getKey returns that size
 * and setKey does nothing.
 */
package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.data.Sortable;

import java.util.ArrayList;

public class PointCluster implements Sortable{
	private int clusterid=-1;
	ArrayList<Point> datas=null;
	private int size=0;
	private double x;
	private double y;
	
	public PointCluster()
	{
		datas=new ArrayList<Point>();
	}
	public PointCluster(int id)
	{
		datas=new ArrayList<Point>();
		clusterid=id;
	}
	public int getClusterid() {
		return clusterid;
	}
	public void setClusterid(int clusterid) {
		this.clusterid = clusterid;
	}
	public ArrayList<Point> getDatas() {
		return datas;
	}
	public int getSize() {
		size=0;
		for(int i=0;i<datas.size();i++){
			size+=datas.get(i).getWeight();
		}
		return size;
	}
	/**
	 * Stamps this cluster's current id onto the point, so set the id before adding points, because
	 * a later setClusterid does not relabel existing members.
	 */
	public void addItem(Point data)
	{
		data.setClusterid(this.clusterid);
		this.datas.add(data);
		size+=data.getWeight();
	}
	/**
	 * Plain mean of member x values, ignoring weights. An empty cluster gives 0.0/0.0, which is
	 * NaN.
	 */
	public double getX() {
		double xx=0;
		for(int i=0;i<datas.size();i++){
			xx+=datas.get(i).getX();
		}
		return xx/datas.size();
	}
	public double getY() {
		double yy=0;
		for(int i=0;i<datas.size();i++){
			yy+=datas.get(i).getY();
		}
		return yy/datas.size();
	}
	//the key is derived from the cluster size, so it cannot be set
	public void setKey(double key) {
		
	}
	//Here we use the cluster size as the key
	public double getKey() {
		return getSize();
	}
}
