/*
 * Declares read-only per-node network measures: inflow, outflow, degree, in-degree, out-degree and
 * strength, each for all nodes or one index, plus flows, diameter and node count.
 */
package edu.sc.geography.networkMeasures;

public interface NodeMeasure {
	
	public float[] getInflow();
	public float getInflow(int index);
	public float[] getOutflow();
	public float getOutflow(int index);
	public float getDiameter();
	public float[] getDegree();
	public float getDegree(int index);
	public float[] getInDegree();
	public float getInDegree(int index);
	public float[] getOutDegree();
	public float getOutDegree(int index);
	public float[] getStrength();
	public float getStrength(int index);
	public float[][] getFlows();
	public int getNumberofNodes();
	

}
