/*
 * Holds one cluster's points: addItem stamps each point with the cluster's current id and adds its
 * weight to a running total, while getX and getY give the plain mean of member coordinates.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

import edu.sc.geography.trajectoryAnalysis.flowDensity.Point;

import java.util.ArrayList;

public class PointCluster {
	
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

	/**
	 * Returns the count of member points, not their summed weight.
	 */
	public int getSize() 
	{
		for(int i=0;i<datas.size();i++)
		{
		  size=size+datas.get(i).weight;
		}
	
		return datas.size();
	}
	
	public void addItem(Point data)
	{
		data.setClusterid(clusterid);
		datas.add(data);
		size=size+data.weight;
		
	}
	/**
	 * An empty cluster divides 0.0 by 0, giving NaN; getY behaves the same.
	 */
	public double getX() 
	{
		double xx=0.0;
		for(int i=0;i<datas.size();i++)	
		{
			xx=xx+datas.get(i).getX();
		}
		return (xx/datas.size());
	}
	public double getY() 
	{
		double yy=0.0;
		for(int i=0;i<datas.size();i++)	
		{
			yy=yy+datas.get(i).getY();
		}
		return (yy/datas.size());
	}
	

}
