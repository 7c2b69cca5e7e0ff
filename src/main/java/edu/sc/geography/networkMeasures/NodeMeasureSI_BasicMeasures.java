/*
 * Computes per-node flow measures from the flow matrix held by NodeMeasureSI: net flow, and
 * kernel-smoothed in-flow and out-flow that add neighbors' weighted totals to each unit's own
 * total. Both smoothing methods read a neighborhood list built elsewhere, with neighbor index
 * lists at position 0, per-unit bandwidths at 2 and a distance matrix at 3. Each method first sums
 * the chosen kernel's raw weights per unit, then divides each neighbor's raw weight by that sum.
 * The smoothed value is the weighted total minus a term for flows that stay among the unit and its
 * neighbors, indexed by node like getInflow and getOutflow.
 */
package edu.sc.geography.networkMeasures;

import edu.sc.geography.util.SystemOutput;

import java.util.ArrayList;

public class NodeMeasureSI_BasicMeasures extends NodeMeasureSI {
	/**
	 * Kernel selectors passed as KERNELTYPE; any other value makes the smoothing methods print a
	 * message and return null once they weigh a neighbor of a unit with positive bandwidth,
	 * otherwise they return unweighted totals.
	 */
	public static final int TRIANGULAR = 1;
	public static final int EPANECHNIKOV = 2;
	public static final int INVERSEDISTANCEWEIGHTED = 3;
	public NodeMeasureSI_BasicMeasures(float[][] flows) {
		super(flows);
	}
	
	/**
	 * Returns, per unit i, its inflow plus its neighbors' weighted inflows, minus flows among the
	 * group: each neighbor's flow into i at full weight, i's flow to that neighbor at the
	 * neighbor's weight, and each flow from one neighbor j to another neighbor k at k's weight.
	 */
	public float[] smoothInFlowUsingWeightedKernel(ArrayList<Object> neighborhood, int KERNELTYPE){
		float [][] flows = getFlows();
		float[] destinationWeightedFlowsWithinNeighborhood=new float[flows.length];
		// The casts depend on the neighborhood list layout; position 1 is not read here.
		ArrayList <Integer>[] unitsInTheNeighborhood=(ArrayList<Integer>[]) neighborhood.get(0);
		float[] bandwidth=(float[]) neighborhood.get(2);
		float[][] distances=(float[][]) neighborhood.get(3);
		
		float[] weightedInFlowInToTheNeighborhood=new float [flows.length];
		float[] sumOfLinearWeights = new float[flows.length];
		float[] sumOfEPANECHWeights= new float[flows.length];
		float[] sumOfInverseDistance = new float[flows.length];
		// calculate the sum of the kernel function
		if(KERNELTYPE==TRIANGULAR){
			for (int i=0;i<unitsInTheNeighborhood.length;i++){
				for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
					double distance=(double) distances[i][unitsInTheNeighborhood[i].get(j)];
					double distanceWeight = (bandwidth[i]-distance)/bandwidth[i];
					sumOfLinearWeights[i]=(float) (sumOfLinearWeights[i] + distanceWeight);
				}
			}
		}
		else if(KERNELTYPE == EPANECHNIKOV){
			for (int i=0;i<unitsInTheNeighborhood.length;i++){
				for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
					double distance=(double) distances[i][unitsInTheNeighborhood[i].get(j)];
					// Epanechnikov on the same example: 0.75*(1-0.04) = 0.72 and 0.75*(1-0.36) =
					// 0.48, summing to 1.2.
					double distWeight = 0.75*(1-Math.pow(distance/bandwidth[i], 2));
					sumOfEPANECHWeights[i] = (float) (sumOfEPANECHWeights[i] + distWeight);
				}
			}
		}
		else if (KERNELTYPE == INVERSEDISTANCEWEIGHTED){
			for (int i=0;i<unitsInTheNeighborhood.length;i++){
				for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
					double distance=(double) distances[i][unitsInTheNeighborhood[i].get(j)];
					// Inverse distance on the same example: 1/2 + 1/6 ≈ 0.667, so the normalized
					// weights become 0.75 and 0.25.
					double distWeight = 1/distance;
					sumOfInverseDistance[i]=(float) (sumOfInverseDistance[i] + distWeight);
				}
			}
		}
		for(int i=0; i<unitsInTheNeighborhood.length; i++){
			// Flows in and out of the neighborhood
			weightedInFlowInToTheNeighborhood[i] = getInflow(i);
			
			// Units with non-positive bandwidth skip weighting, so their smoothed in-flow is just
			// their own inflow because the within-neighborhood term is set to zero.
			if(bandwidth[i] > 0){
				for(int j = 0; j<unitsInTheNeighborhood[i].size();j++){
					double normalizedDistWeight=-9999999;
					double distance = (double) distances[i][unitsInTheNeighborhood[i].get(j)];//compute weight for this unit
					double inverseDist = 1/distance;
					if (KERNELTYPE == TRIANGULAR) {
						// Dividing by the unit's sum makes the weights total one when no raw
						// weight is negative; in the triangular example 0.8/1.2 ≈ 0.667 and
						// 0.4/1.2 ≈ 0.333.
						normalizedDistWeight=((bandwidth[i]-distance)/bandwidth[i])/sumOfLinearWeights[i];
						
					} else if (KERNELTYPE == EPANECHNIKOV) {
						normalizedDistWeight=(0.75*(1-Math.pow(distance/bandwidth[i], 2)))/sumOfEPANECHWeights[i];
						
					} else if (KERNELTYPE == INVERSEDISTANCEWEIGHTED){
						normalizedDistWeight = inverseDist/sumOfInverseDistance[i];
					}
					else{
						SystemOutput.println("No kernel type selected!");
						return null;
					}
					// A neighbor farther than the bandwidth gives a negative triangular or
					// Epanechnikov weight, which is clamped to zero so that neighbor adds nothing
					// to any term.
					if (normalizedDistWeight<=0) normalizedDistWeight=0;
					double weightedinflw=normalizedDistWeight * getInflow(unitsInTheNeighborhood[i].get(j));
					weightedInFlowInToTheNeighborhood[i] = (float) (weightedInFlowInToTheNeighborhood[i]+weightedinflw);
					// The neighbor's flow into i is added unweighted, while i's flow to that
					// neighbor is scaled by the neighbor's weight.
					destinationWeightedFlowsWithinNeighborhood[i]+=flows[unitsInTheNeighborhood[i].get(j)][i];
					destinationWeightedFlowsWithinNeighborhood[i] = (float) (destinationWeightedFlowsWithinNeighborhood[i] + normalizedDistWeight * flows[i][unitsInTheNeighborhood[i].get(j)]);
					// Pairwise pass over distinct neighbors: each flow from neighbor j to neighbor
					// k counts with k's weight relative to unit i.
					for (int k=0;k<unitsInTheNeighborhood[i].size();k++){
						if (j!=k){
							double normalizedDistWeightDestination=-9999999;
							double distDestination = (double) distances[i][unitsInTheNeighborhood[i].get(k)];//compute weight for this unit
							double inverseDistD = 1/distDestination;
							if (KERNELTYPE == TRIANGULAR) {
								normalizedDistWeightDestination=((bandwidth[i]-distDestination)/bandwidth[i])/sumOfLinearWeights[i];
							} else if (KERNELTYPE == EPANECHNIKOV) {
								normalizedDistWeightDestination=(0.75*(1-Math.pow(distDestination/bandwidth[i], 2)))/sumOfEPANECHWeights[i];		
							} else if (KERNELTYPE == INVERSEDISTANCEWEIGHTED){
								normalizedDistWeightDestination = inverseDistD / sumOfInverseDistance[i];
								}
							else{
								SystemOutput.println("No kernel type selected!");
								return null;
							}
							if (normalizedDistWeightDestination<=0) normalizedDistWeightDestination=0;
							double weightedflw=normalizedDistWeightDestination *  (flows[unitsInTheNeighborhood[i].get(j) ][unitsInTheNeighborhood[i].get(k)]);
							destinationWeightedFlowsWithinNeighborhood[i] = (float) (destinationWeightedFlowsWithinNeighborhood[i] + weightedflw);
						}
					}
				}
			}
			else{
				destinationWeightedFlowsWithinNeighborhood[i]=0;
			}
		}
		int n=getNumberofNodes();
		float [] smoothedInFlow=new float[n];
		
		// The arrays were sized by flows.length but are read up to getNumberofNodes(), so the two
		// counts must agree.
		for(int i=0;i<n;i++){
			
			smoothedInFlow[i]=weightedInFlowInToTheNeighborhood[i]-destinationWeightedFlowsWithinNeighborhood[i];
			
		}
		return smoothedInFlow;
	}
	
	/**
	 * Out-flow counterpart of the in-flow smoothing: i's flow to each neighbor counts at full
	 * weight, each neighbor's flow to i at that neighbor's weight, and each flow from neighbor j
	 * to neighbor k at j's weight.
	 */
	public float[] smoothOutFlowUsingWeightedKernel(ArrayList<Object> neighborhood, int KERNELTYPE){
	
		float [][] flows = getFlows();
		float[] originWeightedFlowsWithinNeighborhood=new float[flows.length];
		ArrayList <Integer>[] unitsInTheNeighborhood=(ArrayList<Integer>[]) neighborhood.get(0);
		float[] bandwidth=(float[]) neighborhood.get(2);
		float[][] distances=(float[][]) neighborhood.get(3);
		
		float[] weightedOutFlowFromTheNeighborhood=new float [flows.length];
		float[] sumOfLinearWeights = new float[flows.length];
		float[] sumOfEPANECHWeights= new float[flows.length];
		float[] sumOfInverseDistance = new float[flows.length];
		
		if(KERNELTYPE==TRIANGULAR){
			for (int i=0;i<unitsInTheNeighborhood.length;i++){
				for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
					double distance=(double) distances[i][unitsInTheNeighborhood[i].get(j)];
					double distanceWeight = (bandwidth[i]-distance)/bandwidth[i];
					sumOfLinearWeights[i]=(float) (sumOfLinearWeights[i] + distanceWeight);
				}
			}
		}
		else if(KERNELTYPE == EPANECHNIKOV){
			for (int i=0;i<unitsInTheNeighborhood.length;i++){
				for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
					double distance=(double) distances[i][unitsInTheNeighborhood[i].get(j)];
					double distWeight = 0.75*(1-Math.pow(distance/bandwidth[i], 2));
					sumOfEPANECHWeights[i] = (float) (sumOfEPANECHWeights[i] + distWeight);
				}
			}
		}
		else if (KERNELTYPE == INVERSEDISTANCEWEIGHTED){
			for (int i=0;i<unitsInTheNeighborhood.length;i++){
				for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
					double distance=(double) distances[i][unitsInTheNeighborhood[i].get(j)];
					double distWeight = 1/distance;
					sumOfInverseDistance[i]=(float) (sumOfInverseDistance[i] + distWeight);
				}
			}
		}
		for(int i=0; i<unitsInTheNeighborhood.length; i++){
			// Flows in and out of the neighborhood
			weightedOutFlowFromTheNeighborhood[i] = getOutflow(i);
			
			// As with in-flow, a non-positive bandwidth leaves the unit with its raw outflow.
			if(bandwidth[i] > 0){
				for(int j = 0; j<unitsInTheNeighborhood[i].size();j++){
					double normalizedDistWeight=-9999999;
					double distance = (double) distances[i][unitsInTheNeighborhood[i].get(j)];//compute weight for this unit
					double inverseDist = 1/distance;
					if (KERNELTYPE == TRIANGULAR) {
						normalizedDistWeight=((bandwidth[i]-distance)/bandwidth[i])/sumOfLinearWeights[i];
						
					} else if (KERNELTYPE == EPANECHNIKOV) {
						normalizedDistWeight=(0.75*(1-Math.pow(distance/bandwidth[i], 2)))/sumOfEPANECHWeights[i];
						
					} else if (KERNELTYPE == INVERSEDISTANCEWEIGHTED){
						normalizedDistWeight = inverseDist/sumOfInverseDistance[i];
					}
					else{
						SystemOutput.println("No kernel type selected!");
						return null;
					}
					if (normalizedDistWeight<=0) normalizedDistWeight=0;
					// The unit's own outflow is increased by each neighbor's outflow times that
					// neighbor's normalized weight.
					double weightedoutflw=normalizedDistWeight * getOutflow(unitsInTheNeighborhood[i].get(j));
					weightedOutFlowFromTheNeighborhood[i] = (float) (weightedOutFlowFromTheNeighborhood[i]+weightedoutflw);
					originWeightedFlowsWithinNeighborhood[i]= (float) (originWeightedFlowsWithinNeighborhood[i]+normalizedDistWeight * flows[unitsInTheNeighborhood[i].get(j)][i]);
					originWeightedFlowsWithinNeighborhood[i]+=flows[i][unitsInTheNeighborhood[i].get(j)];
					for (int k=0;k<unitsInTheNeighborhood[i].size();k++){
						if (j!=k){
							double normalizedDistWeightOrigin=-9999999;
							double distOrigin = (double) distances[i][unitsInTheNeighborhood[i].get(j)];//compute weight for this unit
							
							double inverseDistO = 1/distOrigin;
							if (KERNELTYPE == TRIANGULAR) {
								normalizedDistWeightOrigin=((bandwidth[i]-distOrigin)/bandwidth[i])/sumOfLinearWeights[i];
							} else if (KERNELTYPE == EPANECHNIKOV) {
								normalizedDistWeightOrigin=(0.75*(1-Math.pow(distOrigin/bandwidth[i], 2)))/sumOfEPANECHWeights[i];		
							} else if(KERNELTYPE == INVERSEDISTANCEWEIGHTED){
								normalizedDistWeightOrigin = inverseDistO/sumOfInverseDistance[i];
								}
							else{
								SystemOutput.println("No kernel type selected!");
								return null;
							}
							// Clamping negatives to zero drops neighbors beyond the bandwidth from
							// the pairwise term.
							if (normalizedDistWeightOrigin<0) normalizedDistWeightOrigin=0;
							double weightedflw=normalizedDistWeightOrigin *  (flows[unitsInTheNeighborhood[i].get(j) ][unitsInTheNeighborhood[i].get(k)]);
							originWeightedFlowsWithinNeighborhood[i] = (float) (originWeightedFlowsWithinNeighborhood[i] + weightedflw);
						}
					}
				}
			}
			else{
				originWeightedFlowsWithinNeighborhood[i]=0;
			}
		}
		// As in the in-flow method, getNumberofNodes() must match flows.length for these reads to
		// stay in range.
		int n=getNumberofNodes();
		float [] smoothedOutFlow=new float[n];
		
		for(int i=0;i<n;i++){
			
			smoothedOutFlow[i]=weightedOutFlowFromTheNeighborhood[i]-originWeightedFlowsWithinNeighborhood[i];
			
		}
		return smoothedOutFlow;
	}
	
	/**
	 * A positive result means the unit receives more than it sends; inflow 30 and outflow 12 give
	 * 18.
	 */
	public float getNetFlow(int unitID){
		return getInflow(unitID)-getOutflow(unitID);
	}
	/**
	 * Same inflow-minus-outflow difference for every node, indexed from 0 to getNumberofNodes()-1.
	 */
	public float[] getNetFlow(){
		float[] netFlow=new float [getNumberofNodes()];
		for(int i=0;i<getNumberofNodes();i++){
			netFlow[i]=getInflow(i)-getOutflow(i);
		}
		return netFlow;
	}

}
