/*
 * Computes a Gini-style inequality index of edge weights for each node of the network built from
 * the flow matrix, in three variants: all edges against total strength, incoming edges against
 * total inflow, and outgoing edges against total outflow. Each method walks the nodes in allNodes
 * order, sums the absolute weight differences over every unordered pair of that node's edges, and
 * divides by 2·(n-1)·(the node's total).
 */
package edu.sc.geography.networkMeasures;

import edu.sc.geography.network.Bag;
import edu.sc.geography.network.Edge;
import edu.sc.geography.network.Network;
import edu.sc.geography.util.SystemOutput;

public class NodeMeasureSI_GiniIndex extends NodeMeasureSI{
	
	
	
	public NodeMeasureSI_GiniIndex(float[][] flows) {
		super(flows);
		
	}
	
	public float[] calculateGiniIndex(){
		
		Network network = getNetwork();
		int n = getNumberofNodes();
		float[] totalFlow = getStrength();
		float[] giniIndex = new float[n];
	    Bag edges = null;
		Edge edge=null;
		float edgeA=0.0F;
		float edgeB=0.0F;
		float sumOfDifferences = 0.0F;
		

		for(int i=0;i<n;i++){
			edges = network.getEdges(network.allNodes.objs[i], edges);
			// m starts at k and skips k == m, so each unordered pair is counted once. E.g. edge
			// weights 20 and 50 give 30; with n = 3 and a total of 70 the index is 30/(2·2·70) ≈
			// 0.107.
			for(int k=0;k<edges.numObjs;k++){
				for(int m=k;m<edges.numObjs;m++){
					if(k!=m){
						edge=(Edge) edges.get(k);
						edgeA=(float) edge.getWeight();
						edge=(Edge) edges.get(m);
						edgeB=(float) edge.getWeight();
						sumOfDifferences+=Math.abs(edgeA-edgeB);
					}
				}
			}
			// A zero total makes this float division yield Infinity or NaN rather than throw. The
			// accumulator is shared across nodes, hence the reset on the next line.
			giniIndex[i]=(sumOfDifferences/(2*(n-1)*totalFlow[i]));
			sumOfDifferences=0.0F;
		}
		
		return giniIndex;
	}
	
	public float[] calculateInGiniIndex(){
		
		Network network = getNetwork();
		int n = getNumberofNodes();
		float[] totalInFlow = getInflow();
		float[] inGiniIndex = new float[n];
	    Bag edgesIn = null;
		Edge edgeIn=null;
		float edgeA=0.0F;
		float edgeB=0.0F;
		float sumOfDifferences = 0.0F;
		

		for(int i=0;i<n;i++){
			edgesIn = network.getEdgesIn(network.allNodes.objs[i]);
			for(int k=0;k<edgesIn.numObjs;k++){
				for(int m=k;m<edgesIn.numObjs;m++){
					if(k!=m){
						edgeIn=(Edge) edgesIn.get(k);
						edgeA=(float) edgeIn.getWeight();
						edgeIn=(Edge) edgesIn.get(m);
						edgeB=(float) edgeIn.getWeight();
						sumOfDifferences+=Math.abs(edgeA-edgeB);
					}
				}
			}
			// Same pairwise form as calculateGiniIndex, taken over incoming edges and normalized
			// by total inflow.
			inGiniIndex[i]=(sumOfDifferences/(2*(n-1)*totalInFlow[i]));
			sumOfDifferences=0.0F;
		}
		
		return inGiniIndex;
	}
	
	public float[] calculateOutGiniIndex(){
		
		Network network = getNetwork();
		int n = getNumberofNodes();
		float[] totalOutFlow = getOutflow();
		float[] outGiniIndex = new float[n];
	    Bag edgesOut = null;
		Edge edgeOut=null;
		float edgeA=0.0F;
		float edgeB=0.0F;
		float sumOfDifferences = 0.0F;
		

		for(int i=0;i<n;i++){
			edgesOut = network.getEdgesOut(network.allNodes.objs[i]);
			for(int k=0;k<edgesOut.numObjs;k++){
				for(int m=k;m<edgesOut.numObjs;m++){
					if(k!=m){
						edgeOut=(Edge) edgesOut.get(k);
						edgeA=(float) edgeOut.getWeight();
						edgeOut=(Edge) edgesOut.get(m);
						edgeB=(float) edgeOut.getWeight();
						sumOfDifferences+=Math.abs(edgeA-edgeB);
					}
				}
			}
			// Same pairwise form, taken over outgoing edges and normalized by total outflow.
			outGiniIndex[i]=(sumOfDifferences/(2*(n-1)*totalOutFlow[i]));
			sumOfDifferences=0.0F;
		}
		
		return outGiniIndex;
	}

	/**
	 * Prints the in-Gini and out-Gini for a 3-node table whose diagonal (self-flows) is zero.
	 */
	public static void testHypoData() {
		
		float [][] flowTable = {{0,20,20},{30,0,50},{20,20,0}};
		NodeMeasureSI_GiniIndex test = new NodeMeasureSI_GiniIndex(flowTable); 
		float[] ingini = test.calculateInGiniIndex();
		float[] outgini = test.calculateOutGiniIndex();
		for(int i =0; i<ingini.length;i++){
			SystemOutput.println("ingini "+ingini[i]);
			SystemOutput.println("outgini "+outgini[i]);
		}
	}
	
	public static void main(String[] args) {
		testHypoData();

	}

}
