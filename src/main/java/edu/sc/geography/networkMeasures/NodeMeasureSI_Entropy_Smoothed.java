package edu.sc.geography.networkMeasures;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.SystemOutput;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Shannon entropy of each node's flow distribution over its neighbors, normalized by the log of
 * the possible neighbor count. It is computed either over the whole network or smoothed over a
 * geographic kernel.
 */
public class NodeMeasureSI_Entropy_Smoothed extends NodeMeasureSI {
	
	
	public NodeMeasureSI_Entropy_Smoothed(float[][] flows) {
		super(flows);

	}

	public static final int TRIANGULAR = 1;

	public static final int EPANECHNIKOV = 2;

	public static final int GAUSSIAN = 3;

	public static final int UNIFORM = 4;
	
	public static Hashtable<String, Integer> shapeIDHash = new Hashtable<String, Integer>();
	/**
	 * Column of the shape attribute CSV that holds the join ID.
	 */
	private static int SHAPE_JOIN_ID = 0;
	
	public static final int UNDIRECTEDENTROPY = 1;

	public static final int INFLOWENTROPY = 2;

	public static final int OUTFLOWENTROPY = 3;

	private ArrayList<Object> neighborhood;
	
	private ArrayList<Integer>[] unitsInTheNeighborhood;
	
	private double[] flowtofromKernel;
	
	private float[] bandwidth;

	
	private float[][] distances;

	private int kernelType;
	
	/**
	 * One aggregated link from a focal node to a node outside its kernel. inflow and outflow are
	 * the flow volumes, kernel-weighted when reached through a kernel member, toward and away from
	 * the focal side.
	 */
	public class SubLink {
		public int neighbor;

		public double inflow;

		public double outflow;
		
		public SubLink(int neighbor, double inflow, double outflow){
			this.neighbor = neighbor;
			this.inflow = inflow;
			this.outflow = outflow;
		}
	}

	
	
	
	/**
	 * Local Spatially smoothed index of structural positions based on the entropy of the spatially
	 * smoothed number of edge individual acted in the neighborhoods of a location, which can be
	 * determined using a geographic kernel with a specified kernel size
	 * 
	 * @param entropyType
	 *            undirected(both inflow & outflow), inflow, or outlow
	 * @param neighborhood
	 *            The neighborhoods of the nodes (the locations) used to calculate the entropy values of each
	 *            node
	 * 
	 * @return the local spatially smoothed Shannon entroy of each location
	 */
	public float[] smoothEntropy(int entropyType, ArrayList<Object> neighborhood, int KERNELTYPE) {
		// Each call overwrites these instance fields, so calls on one instance share them and the
		// last call's neighborhood is what remains stored.
		this.neighborhood = neighborhood;

		this.kernelType = KERNELTYPE;

		float flows[][] = getFlows();

		
		int n = getNumberofNodes();

		// The neighborhood list must hold, in this order: [0] a per-node ArrayList of kernel
		// member indices, [1] a per-node double[] reported in the popinkernel column, [2] per-node
		// float bandwidths, [3] an n×n float distance matrix. Any other layout fails with
		// ClassCastException.
		unitsInTheNeighborhood = ((ArrayList[]) neighborhood.get(0));
		
		flowtofromKernel = (double []) neighborhood.get(1);
		
		bandwidth = ((float []) this.neighborhood.get(2));

		distances = (float[][])this.neighborhood.get(3);
		
		float[] entropy = new float[n];
		
		ArrayList<SubLink> subgraph[] = new ArrayList[n];
		
		float totalInflow[] = new float [n];
		float totalOutflow[] = new float [n];
		
		
		// Subgraph initialization... These are the linkages between each node's neighborhood and the
		// subgraph of each node
		//
		
		
			
			for (int i = 0; i < n; i++) {
				
				
				
				subgraph[i] = new ArrayList<SubLink>();
				
				float totalinFlow = 0;
				float totaloutFlow = 0;
				
				ArrayList<Integer> neighborsInKernel = unitsInTheNeighborhood[i];
				
				entropy[i] = 0;
				
				double flowProportion = 0;

				
				//Initialize the subgraph based on the direct flows between the nodes: the links of the focal nodes!
				
				//The direct flows
				
				
				HashSet neighbors = null;
				
				// An entropyType other than the three constants leaves neighbors null, and the
				// iterator call below throws NullPointerException.
				if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY){
					neighbors = getNeighbors(i);
				}
				else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY){
					neighbors = getInNeighbors(i);
				}
				else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY){
					neighbors = getOutNeighbors(i);
				}
				
				Iterator iter = neighbors.iterator();
				while (iter.hasNext()) {

					Object neigh = iter.next();
					
					boolean neighborInKernel = false;

						for (int z = 0; z < neighborsInKernel.size(); z++) {
							// Node identity is compared through hashCode(), which holds only while
							// the neighbor sets contain Integer node indices, whose hashCode is
							// the int value itself. Every flows[...] index below relies on the
							// same rule.
							if (neigh.hashCode() == ((Integer) neighborsInKernel.get(z)).intValue()) {
								neighborInKernel = true;
								break;
							}
						}
						
					// Direct neighbors that lie inside the kernel are left out here. Their flows
					// enter only through the indirect loop below, as flows between them and nodes
					// outside the kernel.
					if (!neighborInKernel){
					
					float inflw = flows[neigh.hashCode()][i];
					
					float outflw = flows[i][neigh.hashCode()];
					
					SubLink sublink = new SubLink(neigh.hashCode(),inflw, outflw);
					
					subgraph[i].add(sublink);
					
					totalinFlow+=inflw;
					
					totaloutFlow+= outflw;
					
					}
				}
				
				
				
				//Calculate the smoothed entropy of the node
				
				//the local smoothed entropy is the sum of 
				//smoothed normalized(with respect to the number of all links in the graph) entropy of the adjacent links
				
				//Find the set of neighbors of the the neighboring locations in the kernel

				HashSet neighborsOfTheNeighbor = null;
				
				//Calculate the indirect flows through the neighbors in the kernel
				for (int a = 0; a < neighborsInKernel.size(); a++) {

					if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY){
						neighborsOfTheNeighbor = getNeighbors(((Integer) neighborsInKernel.get(a)).intValue());
					}
					else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY){
						neighborsOfTheNeighbor = getInNeighbors(((Integer) neighborsInKernel.get(a)).intValue());
					}
					else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY){
						neighborsOfTheNeighbor = getOutNeighbors(((Integer) neighborsInKernel.get(a)).intValue());
					}
					
					
					Iterator iter2 = neighborsOfTheNeighbor.iterator();
					
					while (iter2.hasNext()){
						Object neighborOfTheNeighbor = iter2.next();						
						//Calculate the spatially smoothed values based on the indirect flows
						
						boolean neighborOfTheNeighborInKernel = false;
						
						//skip the neighbor if it is the focal node or any other node in the kernel
						for (int b = 0; b < neighborsInKernel.size(); b++) {
							// Outer nodes that are the focal node itself or any kernel member are
							// skipped, so only flows crossing the kernel boundary are counted.
							if (neighborOfTheNeighbor.hashCode() == ((Integer) neighborsInKernel.get(b)).intValue() || neighborOfTheNeighbor.hashCode() == i) {
								neighborOfTheNeighborInKernel = true;
								break;
							}
						}
						
						if (!neighborOfTheNeighborInKernel){
						
						// Every kernel branch overwrites this value or returns, so it never
						// reaches the flow products.
						double weight = -9999999;

						// The weight depends on the distance from the focal node to kernel member
						// a, not to the outer node, so all flows routed through one kernel member
						// share one weight.
						float distance = distances[i][((Integer) neighborsInKernel.get(a)).intValue()];

						// Worked values for distance 50000 and bandwidth 100000 (ratio 0.5):
						// triangular 0.5, Epanechnikov 0.75, Gaussian exp(-0.25) ≈ 0.78, uniform
						// 1. Triangular and Epanechnikov turn negative once the distance exceeds
						// the bandwidth, and a zero bandwidth makes the ratio infinite or NaN.
						if (KERNELTYPE == edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.TRIANGULAR) {
							weight = (1 - ((float) distance / bandwidth[i]));
						} else if (KERNELTYPE == edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.EPANECHNIKOV) {
							weight = 1 - (Math.pow(((float) distance / bandwidth[i]), 2));
						} else if (KERNELTYPE == edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.GAUSSIAN) {
							weight = Math.exp(-1 * (Math.pow(((float) distance / bandwidth[i]), 2)));
						}
						
						else if (KERNELTYPE == edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.UNIFORM) {
							weight = 1;
						} else {
							// An unknown kernel type is detected only here, when the first
							// indirect link is weighted. A run where no kernel member has an
							// outside neighbor never reaches this check. When it is reached, the
							// whole call returns null.
							SystemOutput.println("No kernel type selected!");
							return null;
						}

						
						// flows is indexed [origin][destination]. Inflow is outer node to kernel
						// member and outflow is kernel member to outer node, mirroring the direct
						// case where inflow is flows[neighbor][i].
						double weightedinflw = weight * flows[neighborOfTheNeighbor.hashCode()][((Integer)neighborsInKernel.get(a)).intValue()];
						
						double weightedoutflw = weight * flows[((Integer)neighborsInKernel.get(a)).intValue()][neighborOfTheNeighbor.hashCode()];
						
						
						//The absolute weighted flow and outlflow of each node compose the basis of the normalization
						
						boolean sublinkExists = false;
						
						// Sublinks are keyed by the outer node's index. An outer node reached
						// through several kernel members, or that is also a direct neighbor, keeps
						// one sublink whose flows accumulate, so subgraph[i] holds each neighbor
						// once. The lookup is a linear scan.
						for (int m = 0; m < subgraph[i].size(); m++) {
							SubLink sublink = (SubLink) subgraph[i].get(m);
							if (neighborOfTheNeighbor.hashCode() == sublink.neighbor){
								//link already exists, the sublink is updated
								sublink.inflow += weightedinflw;
								sublink.outflow += weightedoutflw;
								
								sublinkExists = true;
								
								// The running totals take every weighted amount added to a
								// sublink, so the proportions in the entropy loop sum to 1 over
								// subgraph[i]. For the undirected type the sum is in + out over
								// both totals.
								totalinFlow += weightedinflw;
								
								totaloutFlow += weightedoutflw;
								
								break;
							}
						}
						
						
						
						if (!sublinkExists){
							SubLink sublink = new SubLink(neighborOfTheNeighbor.hashCode(),weightedinflw, weightedoutflw);
							subgraph[i].add(sublink);
							
							totalinFlow += weightedinflw;
							
							totaloutFlow += weightedoutflw;
						}
							
						}						
						
						
					}
				}
				
				
				//calculate the entropy of the subgraph
				for (int w = 0; w < subgraph[i].size(); w++) {
					SubLink sublink = (SubLink) subgraph[i].get(w);

					flowProportion = 0;

					if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY) {
						flowProportion = ((sublink.inflow + sublink.outflow) / (totalinFlow+totaloutFlow));
					} else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY) {
						flowProportion = (sublink.inflow / totalinFlow);
					} else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY) {
						flowProportion = (sublink.outflow / totaloutFlow);
					}

					// Each term is -p·ln(p) divided by ln(n - 1 - k), where k is the kernel size,
					// so the sum is normalized by the number of nodes that can lie outside the
					// kernel. Example: n = 100, k = 9 and four sublinks with p = 0.25 each give
					// 4·0.25·ln4 / ln90 ≈ 1.386 / 4.500 ≈ 0.31. A sublink with p = 0 makes 0·ln(0)
					// evaluate to NaN in Java, and n - 1 - k = 1 makes the divisor zero.
					entropy[i] = (float) (entropy[i] - (flowProportion * Math.log(flowProportion) / (Math.log(n - 1 - unitsInTheNeighborhood[i].size()))));
				}
                 
				// The subgraph links distinct nodes outside the kernel and other than the focal
				// node, so its size should not exceed n - 1 - k. Exceeding it only prints a
				// message, and the entropy is kept.
				if (subgraph[i].size() > n - 1 - unitsInTheNeighborhood[i].size()){
					System.err.println("&&&&Wrong!!!!");
				}
				
				
				totalInflow[i] = totalinFlow;
				totalOutflow[i] = totaloutFlow;
			}
		
		
		String colnames[] = new String[9];
		String rownames[] = new String[n];

		colnames[0] = "fips";
		colnames[1] = "smentropy";
		colnames[2] = "neighsize";
		colnames[3] = "bandwidth";
		colnames[4] = "links";
		colnames[5] = "totalinflow";
		colnames[6] = "totaloutflow";
		colnames[7] = "totalflow";
		colnames[8] = "popinkernel";

		for (int r = 0; r < rownames.length; r++) {
			rownames[r] = "" + r;
		}

		// Column j holds the value named colnames[j + 1], one fewer column than headers. For
		// example, column 0 is smentropy and column 7 is popinkernel.
		float[][] centralityMeasures = new float[rownames.length][colnames.length - 1];

		for (int j = 0; j < rownames.length; j++) {

			centralityMeasures[j][0] = entropy[j];

			centralityMeasures[j][1] = (float) unitsInTheNeighborhood[j].size();
			centralityMeasures[j][2] = bandwidth[j];
			
			centralityMeasures[j][3] = (float) subgraph[j].size();
			
			centralityMeasures[j][4] = totalInflow[j];
			centralityMeasures[j][5] = totalOutflow[j];
			centralityMeasures[j][6] = (totalInflow[j]+totalOutflow[j]);
			centralityMeasures[j][7] = (float) flowtofromKernel[j];
		}

		String filename = "";
		if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY) {
			filename = "SmUndirectedEntropy";
		} else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY) {
			filename = "SmInflowEntropy";
		} else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY) {
			filename = "SmOutflowEntropy";
		}

		return entropy;
	
	}
	
	/**
	 * Local Spatially smoothed index of structural positions based on the entropy of the spatially
	 * smoothed number of edge individual acted in the neighborhoods of a location, which can be
	 * determined using a geographic kernel with a specified kernel size
	 * 
	 * @param entropyType
	 *            undirected(both inflow & outflow), inflow, or outlow
	 * @param neighborhood
	 *            The neighborhoods of the nodes (the locations) used to calculate the entropy values of each
	 *            node
	 * 
	 * @return the local spatially smoothed Shannon entroy of each location
	 */
	public float[] smoothEntropy2(int entropyType, ArrayList<Object> neighborhood, int KERNELTYPE) {
			// The same steps as smoothEntropy, repeated in full, so a change made to one method
			// does not reach the other.
			this.neighborhood = neighborhood;

		    this.kernelType = KERNELTYPE;

			float flows[][] = getFlows();

			
			int n = getNumberofNodes();

			unitsInTheNeighborhood = ((ArrayList[]) neighborhood.get(0));
			
			flowtofromKernel = (double []) neighborhood.get(1);
			
			bandwidth = ((float []) this.neighborhood.get(2));

			distances = (float[][])this.neighborhood.get(3);
			
			float[] entropy = new float[n];
			
			ArrayList<SubLink> subgraph[] = new ArrayList[n];
			
			float totalInflow[] = new float [n];
			float totalOutflow[] = new float [n];
			
			
			// Subgraph initialization... These are the linkages between each node's neighborhood and the
			// subgraph of each node
			//
			
			
				
				for (int i = 0; i < n; i++) {
					
					
					
					subgraph[i] = new ArrayList<SubLink>();
					
					float totalinFlow = 0;
					float totaloutFlow = 0;
					
					ArrayList<Integer> neighborsInKernel = unitsInTheNeighborhood[i];
					
					entropy[i] = 0;
					
					double flowProportion = 0;

					
					//Initialize the subgraph based on the direct flows between the nodes: the links of the focal nodes!
					
					//The direct flows
					
					
					HashSet neighbors = null;
					
					if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY){
						neighbors = getNeighbors(i);
					}
					else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY){
						neighbors = getInNeighbors(i);
					}
					else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY){
						neighbors = getOutNeighbors(i);
					}
					
					Iterator iter = neighbors.iterator();
					while (iter.hasNext()) {

						Object neigh = iter.next();
						
						boolean neighborInKernel = false;

							for (int z = 0; z < neighborsInKernel.size(); z++) {
								if (neigh.hashCode() == ((Integer) neighborsInKernel.get(z)).intValue()) {
									neighborInKernel = true;
									break;
								}
							}
							
						if (!neighborInKernel){
						
						float inflw = flows[neigh.hashCode()][i];
						
						float outflw = flows[i][neigh.hashCode()];
						
						SubLink sublink = new SubLink(neigh.hashCode(),inflw, outflw);
						
						subgraph[i].add(sublink);
						
						totalinFlow+=inflw;
						
						totaloutFlow+= outflw;
						
						}
					}
					
					
					
					//Calculate the smoothed entropy of the node
					
					//the local smoothed entropy is the sum of 
					//smoothed normalized(with respect to the number of all links in the graph) entropy of the adjacent links
					
					//Find the set of neighbors of the the neighboring locations in the kernel

					HashSet neighborsOfTheNeighbor = null;
					
					//Calculate the indirect flows through the neighbors in the kernel
					for (int a = 0; a < neighborsInKernel.size(); a++) {

						if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY){
							neighborsOfTheNeighbor = getNeighbors(((Integer) neighborsInKernel.get(a)).intValue());
						}
						else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY){
							neighborsOfTheNeighbor = getInNeighbors(((Integer) neighborsInKernel.get(a)).intValue());
						}
						else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY){
							neighborsOfTheNeighbor = getOutNeighbors(((Integer) neighborsInKernel.get(a)).intValue());
						}
						
						
						Iterator iter2 = neighborsOfTheNeighbor.iterator();
						
						while (iter2.hasNext()){
							Object neighborOfTheNeighbor = iter2.next();						
							//Calculate the spatially smoothed values based on the indirect flows
							
							boolean neighborOfTheNeighborInKernel = false;
							
							//skip the neighbor if it is the focal node or any other node in the kernel
							for (int b = 0; b < neighborsInKernel.size(); b++) {
								if (neighborOfTheNeighbor.hashCode() == ((Integer) neighborsInKernel.get(b)).intValue() || neighborOfTheNeighbor.hashCode() == i) {
									neighborOfTheNeighborInKernel = true;
									break;
								}
							}
							
							if (!neighborOfTheNeighborInKernel){
							
							double weight = -9999999;

							float distance = distances[i][((Integer) neighborsInKernel.get(a)).intValue()];

							if (KERNELTYPE == edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.TRIANGULAR) {
								weight = (1 - ((float) distance / bandwidth[i]));
							} else if (KERNELTYPE == edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.EPANECHNIKOV) {
								weight = 1 - (Math.pow(((float) distance / bandwidth[i]), 2));
							} else if (KERNELTYPE == edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.GAUSSIAN) {
								weight = Math.exp(-1 * (Math.pow(((float) distance / bandwidth[i]), 2)));
							}
							
							else if (KERNELTYPE == edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.UNIFORM) {
								weight = 1;
							} else {
								SystemOutput.println("No kernel type selected!");
								return null;
							}

							
							double weightedinflw = weight * flows[neighborOfTheNeighbor.hashCode()][((Integer)neighborsInKernel.get(a)).intValue()];
							
							double weightedoutflw = weight * flows[((Integer)neighborsInKernel.get(a)).intValue()][neighborOfTheNeighbor.hashCode()];
							
							
							//The absolute weighted flow and outlflow of each node compose the basis of the normalization
							
							boolean sublinkExists = false;
							
							for (int m = 0; m < subgraph[i].size(); m++) {
								SubLink sublink = (SubLink) subgraph[i].get(m);
								if (neighborOfTheNeighbor.hashCode() == sublink.neighbor){
									//link already exists, the sublink is updated
									sublink.inflow += weightedinflw;
									sublink.outflow += weightedoutflw;
									
									sublinkExists = true;
									
									totalinFlow += weightedinflw;
									
									totaloutFlow += weightedoutflw;
									
									break;
								}
							}
							
							
							
							if (!sublinkExists){
								SubLink sublink = new SubLink(neighborOfTheNeighbor.hashCode(),weightedinflw, weightedoutflw);
								subgraph[i].add(sublink);
								
								totalinFlow += weightedinflw;
								
								totaloutFlow += weightedoutflw;
							}
								
							}						
							
							
						}
					}
					
					
					//calculate the entropy of the subgraph
					for (int w = 0; w < subgraph[i].size(); w++) {
						SubLink sublink = (SubLink) subgraph[i].get(w);

						flowProportion = 0;

						if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY) {
							flowProportion = ((sublink.inflow + sublink.outflow) / (totalinFlow+totaloutFlow));
						} else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY) {
							flowProportion = (sublink.inflow / totalinFlow);
						} else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY) {
							flowProportion = (sublink.outflow / totaloutFlow);
						}

						entropy[i] = (float) (entropy[i] - (flowProportion * Math.log(flowProportion) / (Math.log(n - 1 - unitsInTheNeighborhood[i].size()))));
					}
               
					
					if (subgraph[i].size() > n - 1 - unitsInTheNeighborhood[i].size()){
						System.err.println("&&&&Wrong!!!!");
					}
					
					
					totalInflow[i] = totalinFlow;
					totalOutflow[i] = totaloutFlow;
				}
			
			
			String colnames[] = new String[9];
			String rownames[] = new String[n];

			colnames[0] = "fips";
			colnames[1] = "smentropy";
			colnames[2] = "neighsize";
			colnames[3] = "bandwidth";
			colnames[4] = "links";
			colnames[5] = "totalinflow";
			colnames[6] = "totaloutflow";
			colnames[7] = "totalflow";
			colnames[8] = "popinkernel";

			for (int r = 0; r < rownames.length; r++) {
				rownames[r] = "" + r;
			}

			float[][] centralityMeasures = new float[rownames.length][colnames.length - 1];

			for (int j = 0; j < rownames.length; j++) {

				centralityMeasures[j][0] = entropy[j];

				centralityMeasures[j][1] = (float) unitsInTheNeighborhood[j].size();
				centralityMeasures[j][2] = bandwidth[j];
				
				centralityMeasures[j][3] = (float) subgraph[j].size();
				
				centralityMeasures[j][4] = totalInflow[j];
				centralityMeasures[j][5] = totalOutflow[j];
				centralityMeasures[j][6] = (totalInflow[j]+totalOutflow[j]);
				centralityMeasures[j][7] = (float) flowtofromKernel[j];
			}

			String filename = "";
			if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY) {
				filename = "SmUndirectedEntropy";
			} else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY) {
				filename = "SmInflowEntropy";
			} else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY) {
				filename = "SmOutflowEntropy";
			}

			return entropy;
		
		}

	/**
	 * This is a utility method without smoothening
	 * 
	 * Non local entropy index of global positions
	 * 
	 * @param entropyType
	 *            undirected, inflow, or outlow
	 * @return the Shannon entropy of each node
	 */
	public float[] calculateEntropy(int entropyType) {

		int n = getNumberofNodes();

		float[] entropy = new float[n];
		float flows[][] = getFlows();

		float[] strength = getStrength();

		HashSet neighbors = null;

		ArrayList<Float> flowProportions = new ArrayList<Float>();

		//for every node (location)
		for (int i = 0; i < n; i++) {

			if (entropyType == NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY){
				neighbors = getNeighbors(i);
			}
			else if (entropyType == NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY){
				neighbors = getInNeighbors(i);
			}
			else if (entropyType == NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY){
				neighbors = getOutNeighbors(i);
			}

			Iterator iter = neighbors.iterator();
			while (iter.hasNext()) {

				// for every node's neighbor
					Object neigh = iter.next();

				// Each proportion is the node's two-way flow with that neighbor divided by its
				// strength, whatever the entropyType; the type only chooses which neighbors are
				// counted. A zero strength gives infinite or NaN proportions.
				flowProportions.add((float)((flows[neigh.hashCode()][i] + flows[i][neigh.hashCode()]) / strength[i]));
			}

			entropy[i] = 0;

			//Normalized by the maximum entropy log(n - 1)
			for (int j = 0; j < flowProportions.size(); j++) {
				// Example: n = 5 and two neighbors with p = 0.5 each give -2·0.5·ln0.5 / ln4 = ln2
				// / ln4 = 0.5. A zero flow share makes its term NaN.
				entropy[i] = (float) (entropy[i] - (flowProportions.get(j) * Math.log(flowProportions.get(j)) / (Math.log((float) (n - 1)))));
			}

			neighbors.clear();
			// flowProportions is shared across nodes, so it must be emptied before the next node
			// or earlier proportions would be summed again.
			flowProportions.clear();
		}

		return entropy;

	}
	
//Test the class and the methods
	
private static void testCalculateSmoothedEntropy() {
		
		
		String path = "C:\\user01\\java\\lab\\data\\migration2000\\";

		ShapeFile shp = null;
		
		String shapefilename = path + "continental_cnty_simplified.shp";
		try {
			shp = new ShapeFile(shapefilename);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		// Match the shape file IDs

		File fileShp = new File(shapefilename);
		if (!fileShp.isFile()) {
			JOptionPane.showMessageDialog(null, shapefilename);
			return;
		}

		// Replaces the last three characters of the path, so "counties.shp" becomes
		// "counties.csv". The attribute table must sit beside the shapefile under that name.
		String fileShpCSVName = fileShp.getAbsolutePath().substring(0, fileShp.getAbsolutePath().length() - 3) + "csv";
		File fileShpCSV = new File(fileShpCSVName);

		SystemOutput.println("Shape attributes(Population): " + fileShpCSV.getName());
		ReadCSVFile shpCSV = new ReadCSVFile(fileShpCSV, true);
		String[][] v = shpCSV.values;
		int r = shpCSV.rowCount;
		
		Hashtable<String, Integer> shapeIDHash = new Hashtable<String, Integer>(r, (float) 0.75);

		int[] columns = { SHAPE_JOIN_ID };
		// With one key column and no duplicates, makeStringHash numbers IDs 0..r-1 in CSV row
		// order, so an ID's index is also its row in v and in population. Duplicate IDs or an
		// empty table give null, and the lookups below then throw NullPointerException.
		shapeIDHash = makeStringHash(v, shpCSV.rowCount, columns, "SHAPE FILE", true);
		
		// get the population for all locations
		
		float[] population = new float[r];
		
		for (int i = 0; i < r; i++) {
			population[i] = Float.parseFloat(shpCSV.values[i][1]);
		}

		int cCnt; // column count

		String flowfilename = path + "continental_cnty_Migrationflows_list.csv";
		File fileFlow = new File(flowfilename);
		if (!fileFlow.isFile()) {
			JOptionPane.showMessageDialog(null, "Please choose a flows file!");
			return;
		}
		ReadCSVFile flowCSV = new ReadCSVFile(flowfilename, true);
		flowCSV.readNumeric();
		cCnt = flowCSV.colCount;
		// This only reports the shortage; the loop below still reads column 2 of every row.
		if (cCnt < 3) {
			SystemOutput.error("The flow file does not contain the minimum " + "(" + 3 + ") " + "fields: " + "the origin Id, " + "the destination Id " + "and the flow volulme. "
					+ "The program is terminated. ");
		}

		float[][] flowTable = new float[r][r];
		for (int i = 0; i < r; i++)
			Arrays.fill(flowTable[i], 0);

		
		// Reading flows into array
		// Flows are read only if their origin-destination pairs are valid
		// (i.e., have corresponding IDs in the shape file)
		int flwrCnt = flowCSV.rowCount;

		int flowCount = 0;

		int commonIds = 0;

		String[][] flowValues = flowCSV.values;
		
		
		//Create a Hashtable that contain common IDs in the flow and shape files, if any
		String temp = fileFlow.getName();
		// getName() holds no separator, so lastIndexOf gives -1 and the substring starts at 0. The
		// last four characters are dropped, so "flows.csv" becomes "flows".
		String ff = temp.substring(temp.lastIndexOf(File.separator) + 1, temp.length() - 4);

		columns = new int[] { 0, 1 };
		Hashtable<String, Integer> commonIDs = new Hashtable<String, Integer>();
		checkMatch(shapeIDHash, flowValues, flowCSV.rowCount, columns, "SHAPE File", ff + " (Flow File)", true);
		
		for (int j = 0; j < flwrCnt; j++) {
			String o_Id = flowValues[j][0];
			String d_Id = flowValues[j][1];
			Integer iId_o = shapeIDHash.get(o_Id);
			Integer iId_d = shapeIDHash.get(d_Id);

			if (iId_o != null && iId_d != null) {
				// Each matched ID maps to a running counter, and a repeated ID gets the newer
				// counter value.
				commonIDs.put(o_Id, commonIds++);
				commonIDs.put(d_Id, commonIds++);
				// An origin-destination pair listed twice keeps only the last row's volume. Rows
				// with either ID absent from the shape table are skipped.
				flowTable[iId_o][iId_d] = Float.parseFloat(flowValues[j][2]);
				flowCount++;
			}
		}
		
		System.out.println(flowCount + "  flows were read from the flow file. ");
		
		//Smooth the entropy measures and find out the bandwidth for every node to end up with fully connected subnetworks
		//calculate the local entropy of the neighborhood
		edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed ensm = new edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed (flowTable);
		ArrayList<Object> neighborhoodinflow100000 = ensm.determineNeighborhoodBasedOnFlows (shp, INFLOW, 100000);
		
		ArrayList<Object> neighborhoodoutflow100000 = ensm.determineNeighborhoodBasedOnFlows (shp, OUTFLOW, 100000);
		
		ArrayList<Object> neighborhoodflow100000 = ensm.determineNeighborhoodBasedOnFlows (shp, TOTALFLOW, 100000);
		
		float[] entropy = ensm.calculateEntropy(edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY);
		float[] inflowentropy = ensm.calculateEntropy(edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY);
		float[] outflowentropy = ensm.calculateEntropy(edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY);
		
		//local sptiallization
		
		float[] smentropy = ensm.smoothEntropy(edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.UNDIRECTEDENTROPY, neighborhoodflow100000, GAUSSIAN);
		float[] sminflowentropy = ensm.smoothEntropy(edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.INFLOWENTROPY, neighborhoodinflow100000, EPANECHNIKOV);
		float[] smoutflowentropy = ensm.smoothEntropy(edu.sc.geography.networkMeasures.NodeMeasureSI_Entropy_Smoothed.OUTFLOWENTROPY, neighborhoodoutflow100000, EPANECHNIKOV);
		
		
		java.util.ArrayList<float []> measureResults = new java.util.ArrayList<float []>();
		measureResults.add(entropy);
		measureResults.add(inflowentropy);
		measureResults.add(outflowentropy);
		measureResults.add(smentropy);
		measureResults.add(sminflowentropy);
		measureResults.add(smoutflowentropy);
		
		
		//Compare with LISA measures = for a single measure
		
		edu.sc.geography.networkMeasures.LocalWeightedAverageSmoother localavgsm = new edu.sc.geography.networkMeasures.LocalWeightedAverageSmoother (entropy);
		float[] localaveragesmentropy = localavgsm.smoothVariable(neighborhoodflow100000,GAUSSIAN,true);
		measureResults.add(localaveragesmentropy);
		
		edu.sc.geography.networkMeasures.LocalWeightedAverageSmoother localavgsmin = new edu.sc.geography.networkMeasures.LocalWeightedAverageSmoother (inflowentropy);
		float[] localaveragesminflowentropy = localavgsmin.smoothVariable(neighborhoodinflow100000,GAUSSIAN,true);
		measureResults.add(localaveragesminflowentropy);
		
		
		edu.sc.geography.networkMeasures.LocalWeightedAverageSmoother localavgsmout = new edu.sc.geography.networkMeasures.LocalWeightedAverageSmoother (outflowentropy);
		float[] localaveragesmoutflowentropy = localavgsmout.smoothVariable(neighborhoodoutflow100000,GAUSSIAN,true);
		measureResults.add(localaveragesmoutflowentropy);
		
			String colnames[] = new String[10];
			String rownames[] = new String[r];

			colnames[0] = "fips";
			colnames[1] = "entropy";
			colnames[2] = "inflowentropy";
			colnames[3] = "outflowentropy";
			colnames[4] = "smentropy";
			colnames[5] = "sminflowentropy";
			colnames[6] = "smoutflowentropy";
			colnames[7] = "localavgsmentropy";
			colnames[8] = "localavgsminflowentropy";
			colnames[9] = "localavgsmoutflowentropy";
			

			for (int i = 0; i < rownames.length; i++) {
				rownames[i] = "" + i;
			}

			// The nine arrays in measureResults fill nine columns in insertion order, so column k
			// matches colnames[k + 1].
			float[][] centralityMeasures = new float[rownames.length][colnames.length - 1];

			for (int k = 0; k < measureResults.size(); k++) {
				
				float[] measure = measureResults.get(k);
			for (int j = 0; j < rownames.length; j++) {
				centralityMeasures[j][k] = measure[j];
			}
			}
			String lmFilename = "C:\\user01\\research papers\\locationalmeasures\\results\\smentropy.csv";
			

			ReadCSVFile.writeToCSV(colnames, rownames, centralityMeasures, lmFilename);
	
	
		
	}		
	
/**
 * Maps each ID in the chosen columns to a consecutive index in first-seen order. Returns null when
 * any ID repeats, with each repeat counted, or when no IDs were read. The print flag only controls
 * the messages.
 */
private static Hashtable<String, Integer> makeStringHash(String[][] v, int r, int[] cols, String name, boolean print) {
	int cnt = 0, i, k;
	int duplicates = 0;
	Hashtable<String, Integer> h = new Hashtable<String, Integer>();

	for (i = 0; i < r; i++) {
		for (k = 0; k < cols.length; k++) {
			if (h.isEmpty())
				h.put(v[i][cols[k]], cnt++);
			else if (h.containsKey(v[i][cols[k]])) {
				duplicates++;
				if (print) 
					System.out.println("Duplicate IDs in: " + name + v[i][cols[k]]);
			} else {
				h.put(v[i][cols[k]], cnt++);
			}
		}
	}
	if (duplicates > 0) {
		if (print) {
			String m = " Error: " + name + " contains " + duplicates + "duplicated IDs.";
			SystemOutput.println(m);
		}
		return null;
	}
	if (h.size() == 0) {
		if (print) {
			String m = " Error: " + name + " contains " + "NO valid IDs.";
			SystemOutput.println(m);
		}
		return null;
	}
	return h;
}	
	
/**
 * Checks the IDs in columns cols of s against the reference table h. r[0] counts reference IDs
 * never found in s, and r[1] counts cells of s missing from h. h is cloned, so removing matched
 * IDs leaves the caller's table intact.
 */
private static int[] checkMatch(Hashtable<String, Integer> h, String[][] s, int rCnt, int[] cols, String refName, String fName, boolean print) {
		String id;
		int r[] = new int[2];
		Hashtable<String, Integer> h_c = (Hashtable<String, Integer>) h.clone();

		for (int j = 0; j < rCnt; j++) {
			for (int k = 0; k < cols.length; k++) {

				String o_Id = s[j][cols[k]];

				Integer iId_o = h.get(o_Id);
				if (iId_o == null) {
					System.out.println("Row ("+j+")" + o_Id +" in "+  fName + " does not exist in the " + refName);
					r[1]++;
				} else
					h_c.remove(o_Id);
			}
		}
		r[0] = h_c.size();
		if (r[0] > 0) {
			Set<String> v = h_c.keySet();
			Iterator<String> it = v.iterator();
			String ids = " ";
			String w;
			int cnt = 0;
			while (it.hasNext()) {
				id = it.next();
				// Only the first four missing IDs go into the warning text, though every one is
				// printed to standard output regardless of print.
				if (++cnt < 5)
					ids += id + ",";
				System.out.println("ID: " + id + " in " + refName
						+ " does not exist in " + fName);
			}
			if (print) {
				w = "Warning:" + r[0] + " IDs in " + refName + " do(es) not exist in " + fName + " , including: " + ids;
				SystemOutput.println(w);
			}
		}
		if (r[1] > 0) {
			String w = "Warning: One or more IDs in " + fName + " do(es) not exist in " + refName + " .";
			SystemOutput.println(w);
		}
		return r;
	}	
	
	
	public static void main(String[] args) {
	
		// local entropy with regard to the different kernel functions
		
		// calculate local spatially smoothed entropy
		
		testCalculateSmoothedEntropy();
		
	}
}
