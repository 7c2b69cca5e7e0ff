/*
 * Holds a numbered group of DataItem objects; addItem stamps each added item with this group's id,
 * and the no-argument constructor leaves the list null until setData.
 */
package edu.sc.geography.trajectoryAnalysis;

import java.util.ArrayList;

public class Cluster {
	
	private int clusterid;
	private ArrayList<DataItem> datas;
	private double x;
	private double y;
	
    public Cluster(){
		
	}
	
	public Cluster(int id){
		this.clusterid=id;
		datas=new ArrayList<DataItem>();
	}
	
	public Cluster(int id, ArrayList<DataItem> datas){
		this.clusterid=id;
		this.datas=datas;
	}
	
	
	
	public int getClusterid() {
		return clusterid;
	}

	public void setClusterid(int clusterid) {
		this.clusterid = clusterid;
	}

	public ArrayList<DataItem> getData() {
		return datas;
	}

	public void setData( ArrayList<DataItem> datas) {
		this.datas = datas;
	}

	/**
	 * Setting the item's id first keeps item and cluster consistent when items move between
	 * clusters.
	 */
	public void addItem(DataItem data){
		data.setClusterid(this.clusterid);
		this.datas.add(data);
	}
	
	
}
