/*
 * Models a flow cluster: a set of origin units and a set of destination units grown from one seed
 * origin/destination pair, with summed origin population, destination population and flow, plus a
 * current measure. The add methods extend one side and the totals together, and compareTo orders
 * clusters by measure.
 */
package edu.sc.geography.migrationflow.flowscan;

import java.util.HashSet;

public class FlowTunnel implements Comparable<FlowTunnel>{
	private HashSet<Integer>oriIDs = new HashSet<Integer>();
	private HashSet<Integer>dstIDs = new HashSet<Integer>();
	private double oriPop;
	private double dstPop;
	private double flow;
	private double measure;
	private int ssoid;
	private int ssdid;
	/**
	 * The seed pair is kept in ssoid/ssdid and is also the first member of each set.
	 */
	public FlowTunnel(int oid, int did, double op,double dp,double f,double m){
		oriIDs.add(oid);
		dstIDs.add(did);
		ssoid=oid;
		ssdid=did;
		oriPop = op;
		dstPop = dp;
		flow = f;
		measure = m;
	}

	/**
	 * The neighbour joins the origin or the destination side according to isOrigin. A duplicate id
	 * returns false and changes no total. Flow is summed either way, but measure is replaced by
	 * the neighbour's value, not accumulated.
	 */
	public boolean addID(FlowNeighbor fn){
		if(fn.isOrigin() == true){
			if(oriIDs.contains(fn.getid())) return false;
			oriIDs.add(fn.getid());
			oriPop +=fn.getpop();
		}
		else{
			if(dstIDs.contains(fn.getid())) return false;
			dstIDs.add(fn.getid());
			dstPop += fn.getpop();
		}		
		flow += fn.getflow();
		measure = fn.getmeausre();
		return true;
	}
	
	public boolean addOriId(int oid, double op, double f, double m){
		if(oriIDs.contains(oid)) return false;
		oriIDs.add(oid);
		oriPop +=op;
		flow += f;
		measure = m;
		return true;
	}
	
	/**
	 * Same as addOriId for the destination side; flows is not read.
	 */
	public boolean addDstId(int did, double dp, double f, double m, double[][]flows){
		if(dstIDs.contains(did)) return false;
		dstIDs.add(did);
		dstPop += dp;
		flow += f;
		measure = m;
		return true;
	}
	
	public boolean oriContains(int id){
		if(oriIDs.contains(id)) return true;
		return false;
	}
	
	public boolean dstContains(int id){
		if(dstIDs.contains(id)) return true;
		return false;
	}
	
	/**
	 * Returns the live set, so caller edits change this tunnel's membership.
	 */
	public HashSet<Integer> getOriIds(){
		return oriIDs;
	}
	
	public HashSet<Integer> getDstIds(){
		return dstIDs;
	}
	
	public double getMeasure(){
		return measure;
	}
	
	public double getOriPop(){
		return oriPop;
	}
	
	public double getDstPop(){
		return dstPop;
	}
	
	public int getOid(){
		return ssoid;
	}
	
	public int getDid(){
		return ssdid;
	}
	
	public double getFlow(){
		return flow;
	}
	
	/**
	 * Tab-separated line; measure and flow are printed as float.
	 */
	public String toString(){
		return ((float)measure)+"\t"+((float)flow)+"\t"+ssoid+"\t"+ssdid+"\t"+oriIDs.toString()+"\t"+dstIDs.toString();
	}
	
	/**
	 * Ascending by measure; equal measures compare as 0.
	 */
	public int compareTo(FlowTunnel nf){
		if(measure>nf.measure) return 1;
		else if(measure<nf.measure) return -1;
		else return 0;
	}
}
