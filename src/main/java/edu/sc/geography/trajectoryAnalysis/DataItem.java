/*
 * Holds a mutable pair of integers, a cluster id and a data value, set by the constructor and
 * changeable through the setters.
 */
package edu.sc.geography.trajectoryAnalysis;

public class DataItem {
	private int clusterid;
	private int data;
	
	public DataItem(int clusterid, int data){
		this.clusterid = clusterid;
		this.data = data;
	}
	
	public int getClusterid() {
		 return this.clusterid;
	}
			 
    public void setClusterid(int clusterid) {
		 this.clusterid = clusterid;
	}
    public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}
}
