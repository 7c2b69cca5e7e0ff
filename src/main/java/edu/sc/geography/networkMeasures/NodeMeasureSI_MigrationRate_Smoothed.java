package edu.sc.geography.networkMeasures;

import java.util.ArrayList;

/**
 * This is the class for undirected network nodes which contain spatial information (SI) and 
 * the migration statistics are smoothed with a distance kernel over each unit's neighborhood.
 */

public class NodeMeasureSI_MigrationRate_Smoothed extends NodeMeasureSI {
	
	/**
	 * Population per spatial unit, indexed like the rows of the flow matrix; smoothMigrationRate
	 * returns null when the two lengths differ.
	 */
	private float[] pop;
	
	// KERNEL TYPE
	public  static final int UNIFORM = 0;
	public  static final int TRIANGULAR = 1;
	public  static final int EPANECHNIKOV = 2;
	public  static final int GAUSSIAN = 3;
	
	 // MIGRATION RATE TYPE
	  public static final int NETMIGRATIONRATE = 1;
	  public static final int INMIGRATIONRATE = 2;
	  public static final int OUTMIGRATIONRATE = 3;

	
	
	/**
	 * Constructor
	 * @param flows the flow matrix
	 * @param pop the population vector  
	 */
	
	public NodeMeasureSI_MigrationRate_Smoothed( float[][] flows, float[] pop) {
		
		super(flows);
		
		this.pop= pop;
		
	} // end constructor  
	
	
	/**
	 * Sums the populations of region[lower_bound] up to but excluding region[upper_bound]; an
	 * empty range returns 0.
	 */
	public float getRegionPopulation(int [] region, int lower_bound, int upper_bound) {
		
		float pop = 0;
		
		for (int i=lower_bound; i<upper_bound; i++) {
					
			pop += getPopulation(region[i]); 
			
		} // end for over the units in the region
		
		return pop;
		
	}
	
	public float[] getPopulation() {
				
		return pop;
				
	}
	
	public  void setPopulation(float[] pop) {
						
		this.pop= pop;
						
	}		
	
	/**
	 * This method returns the population size at the corresponding node.
	 * 
	 * @param unitID the spatial unit
	 * @return the population of the unit
	 */
	
	public float getPopulation( int unitID) {
				
		return pop[unitID];
		
	}
	
	/**
	 * This method returns the net flow at a spatial unit.
	 *  
	 */
	
	public float getNetFlow( int unitID ) {
		
		return getInflow(unitID) - getOutflow(unitID);
		
	} // end method
	
	/**
	 * This method returns the net flows for each spatial unit.
	 *  
	 */
	
	public float[] getNetFlow() {
		
		float[] netFlow = new float[ getNumberofNodes() ];
				
		for (int i=0; i<getNumberofNodes(); i++ )
			netFlow[i] = getInflow(i) - getOutflow(i);
		
		return netFlow;
		
	} // end method	
	
	/**
	 * Returns per-1000 rates where each unit's inflow, outflow and population are added to
	 * kernel-weighted neighbour values. From neighborhood it reads element 0 (per-unit lists of
	 * neighbour IDs), element 2 (per-unit bandwidths) and element 3 (the distance matrix). Returns
	 * null on mismatched lengths, an unknown kernel or an unknown rate type.
	 */
	public float[] smoothMigrationRate ( int MIGRATIONRATE, 
										 ArrayList<Object> neighborhood,
										 int KERNELTYPE) {
			
		float[][] flows = getFlows();
		
		float[] weightedInFlowInToTheNeighborhood= new float[flows.length];
		float[] weightedOutFlowFromTheNeighborhood= new float[flows.length];
		
		float[] destinationWeightedFlowsWithinNeighborhood= new float[flows.length]; 
		float[] originWeightedFlowsWithinNeighborhood= new float[flows.length]; 
		
		/* Error checking */
		if (flows.length != pop.length) {
			
			System.err.println ("Error calculating in migration rate: " +
					"The flow matrix and population array do not match!");
			
			return null;
		}
			
		/* preparing information for calculation */
		@SuppressWarnings("unchecked")
		ArrayList[] unitsInTheNeighborhood = (ArrayList[])neighborhood.get(0);
		
		double[] weightedPopulation = new double[pop.length];
		
		float[] bandwidth= (float[]) neighborhood.get(2);
		float[][]distances= (float[][]) neighborhood.get(3);				
		
		/* start calculating migration rate per spatial unit */
		for (int i=0; i<unitsInTheNeighborhood.length; i++) {			
			
			/* for every i, start from its own inflow, outflow and population */		
			weightedInFlowInToTheNeighborhood[i] = getInflow(i); 
							
			weightedOutFlowFromTheNeighborhood[i] = getOutflow(i); 
			
			weightedPopulation[i] = getPopulation(i);
						
			/* add the weighted neighbors only when the bandwidth is positive */
			if (bandwidth[i] > 0.0f ) {
				
				for( int j=0; j< unitsInTheNeighborhood[i].size(); j++) {
												
					// Every kernel branch overwrites this placeholder, and an unknown kernel
					// returns before it is used.
					double weight = -9999999;
					
					// Neighbour IDs are stored as Objects and cast to int; distances are always
					// measured from unit i.
					double dist = distances[i][(int) unitsInTheNeighborhood[i].get(j)];

					if (KERNELTYPE==TRIANGULAR )  {
						
						// Example: dist 5 and bandwidth 10 give weight 0.5. Neighbours beyond the
						// bandwidth go negative and are clamped to 0 below.
						weight = 1.0 - dist /(double)bandwidth[i];
												
					} else if ( KERNELTYPE == EPANECHNIKOV ) {
						
						// Example: dist 5 and bandwidth 10 give 1 - 0.25 = 0.75.
						weight = 1.0 - Math.pow( dist / (double)bandwidth[i], 2.0);							
						
					} else if (KERNELTYPE==UNIFORM) 
						
						weight = 1.0;
					
					else if ( KERNELTYPE == GAUSSIAN ) {
						
						// The Gaussian weight never reaches zero, so every listed neighbour
						// contributes. Example: dist equal to bandwidth gives exp(-1), about
						// 0.368.
						weight = Math.exp(-Math.pow( dist / (double)bandwidth[i], 2.0));	
						
					} else {
						
						System.err.println ("No kernel type selected!");
						
						return null;
						
					} // end else-if
					
					// if the weight is still less than 0.0 shift it to 0.0
					
					if ( weight < 0.0 )
						weight = 0.0;
					
					double weightedinflw = weight* getInflow( (int) unitsInTheNeighborhood[i].get(j) );
					weightedInFlowInToTheNeighborhood[i] += weightedinflw;
					
					double outflw = weight* getOutflow((int)unitsInTheNeighborhood[i].get(j));
					weightedOutFlowFromTheNeighborhood[i] += outflw;
					
					double weightedpop = weight* getPopulation( (int) unitsInTheNeighborhood[i].get(j) );
					weightedPopulation[i] += weightedpop;
										
					// Flows between i and neighbour j are collected here so the final step can
					// subtract them. The inbound direction is added at full weight and the
					// outbound at kernel weight.
					destinationWeightedFlowsWithinNeighborhood[i] += flows[(int) unitsInTheNeighborhood[i].get(j)][i]; 
					
					destinationWeightedFlowsWithinNeighborhood[i] += weight * flows[i][(int)unitsInTheNeighborhood[i].get(j)];
					
					// This mirrors the destination total, with the weight on the inbound direction
					// instead.
					originWeightedFlowsWithinNeighborhood[i] += weight * flows[(int)unitsInTheNeighborhood[i].get(j)][i];
					
					originWeightedFlowsWithinNeighborhood[i] += flows[i][(int)unitsInTheNeighborhood[i].get(j)];
					
					/* calculate the flows not related to spatial unit i */
					for (int k=0; k<unitsInTheNeighborhood[i].size(); k++) {
						
						if (j!=k) {
							
							// re-initilize the weight 
							double weightDestination = -9999999, weightOrigin = -9999999;
							
							// Both weights use a distance from unit i, not the distance between j
							// and k.
							double distDestination = distances[i][(int) unitsInTheNeighborhood[i].get(k)];
							
							double distOrigin = distances[i][(int) unitsInTheNeighborhood[i].get(j)];
							
							if (KERNELTYPE==TRIANGULAR ) {
								
								weightDestination = 1.0 - distDestination /(double)bandwidth[i];
								
								weightOrigin = 1.0 - distOrigin /(double)bandwidth[i];
							
							} else if ( KERNELTYPE == EPANECHNIKOV ){
								
								weightDestination = 1.0 - Math.pow( distDestination / (double)bandwidth[i], 2.0);							
								weightOrigin = 1.0 - Math.pow( distOrigin / (double)bandwidth[i], 2.0);							
							
							} else if (KERNELTYPE==UNIFORM)	{
															
								weightDestination = 1.0;
								weightOrigin = 1.0;
								
							} else if ( KERNELTYPE == GAUSSIAN ) {
																
								weightDestination = Math.exp( -Math.pow( distDestination / (double)bandwidth[i], 2.0));
								weightOrigin = Math.exp( -Math.pow( distOrigin / (double)bandwidth[i], 2.0));																
								
							} else {
								
								System.err.println ("No kernel type selected!");
								
								return null;
								
							} // end else-if
							
							if ( weightDestination <= 0.0 )
								weightDestination = 0.0;
							
							if ( weightOrigin < 0.0 )
								weightOrigin = 0.0;
						
							double weightedflw = weightDestination 
							* flows[ (int)unitsInTheNeighborhood[i].get(j) ]
							        [ (int)unitsInTheNeighborhood[i].get(k) ];
	
							destinationWeightedFlowsWithinNeighborhood[i] += weightedflw; 
													
							double weightedflw2 = weightOrigin 
							* flows[ (int)unitsInTheNeighborhood[i].get(j) ]
							        [ (int)unitsInTheNeighborhood[i].get(k) ];
	
							originWeightedFlowsWithinNeighborhood[i] += weightedflw2; 
							
						} // end if
						
					} // end for	
											
				} // end for
				
			} // end if
			
		} // end for
									
		// Assumes the neighbour lists, bandwidths and node count all match flows.length.
		int n= getNumberofNodes();
		
		float[] smoothedInFlow= new float[n];
		float[] smoothedOutFlow= new float[n];
		
		float[] smoothedNetMigrate= new float[n];
		float[] smoothedInMigrate= new float[n];
		float[] smoothedOutMigrate= new float[n];
		
		for (int i=0; i<n; i++) {
						
			// Subtracting the flows inside the neighbourhood leaves the flows that cross its
			// boundary.
			smoothedInFlow[i]= weightedInFlowInToTheNeighborhood[i] 
			                   - destinationWeightedFlowsWithinNeighborhood[i];
			
			smoothedOutFlow[i]= weightedOutFlowFromTheNeighborhood[i]
			                    - originWeightedFlowsWithinNeighborhood[i];

			// Example: smoothed inflow 50, outflow 30 and weighted population 2000 give
			// 1000*20/2000 = 10. A zero weighted population yields infinity or NaN.
			smoothedNetMigrate[i]= (float) (1000* (smoothedInFlow[i]
			                              - smoothedOutFlow[i])
			                              / weightedPopulation[i]);
			
			smoothedInMigrate[i]= (float) (1000* ( smoothedInFlow[i] ) 
									/ weightedPopulation[i]);
			
			smoothedOutMigrate[i]= (float) (1000* ( smoothedOutFlow[i] ) 
									/ weightedPopulation[i]);
			
		} // end for
					
		// All three rate types are computed before the requested type is checked.
		if (MIGRATIONRATE == NETMIGRATIONRATE)			
			return smoothedNetMigrate;			
		if (MIGRATIONRATE == INMIGRATIONRATE)			
			return smoothedInMigrate;			
		else if (MIGRATIONRATE == OUTMIGRATIONRATE)			
			return smoothedOutMigrate;						
		else {			
			System.err.println ("Type of migration rate is not specified. " +
					"Specify 1 FOR NET MIGRATION RATE, " +
					"2 IN MIGRATION RATE, " +
					"3 FOR OUT MIGRATION RATE ");					
			return null;			
		} // end else-if
			
		
	} // end method 
	
	
	/**
	 * This method calculates an specific migration rate and returns the migration rate for all the
	 * spatial units.
	 * 
	 * @param MIGRATIONRATE the type of migration rate
	 * @return the migration rate per spatial unit
	 */
	
	public float [] getMigrationRate( int MIGRATIONRATE ) {
		
		// One rate per population entry, so pop must be as long as the node count.
		float[] migrate= new float[ pop.length];
				
		for( int i=0; i<pop.length; i++) {							
					
			migrate[i]= calculateMigrationRate( MIGRATIONRATE, i, pop[i]);
			
		} // end for
				
		return migrate;		
					
	} // end method
	
	/**
	 * This method calculates a migration rate for a specified spatial unit specified.
	 * 
	 * @param MIGRATIONRATE the type of migration rate
	 * @param unitID the spatial unit
	 * @param pop the population of the unit
	 * @return the migration rate per 1000 people, or -1 for an unknown type
	 */
	
	public float calculateMigrationRate ( int MIGRATIONRATE, int unitID, float pop ) {
	
		float inFlow = getInflow( unitID );
			  
		float outFlow = getOutflow( unitID ); 
		
		float migrate= -1;
		
		// Float division: a zero population gives infinity, or NaN when the flow term is also
		// zero.
		if (MIGRATIONRATE == NETMIGRATIONRATE)
			
			migrate= 1000*(inFlow - outFlow)/ pop;
			
		else if (MIGRATIONRATE == INMIGRATIONRATE)
			
			migrate= 1000*(inFlow)/ pop;
			
		else if (MIGRATIONRATE == OUTMIGRATIONRATE)
			
			migrate= 1000*(outFlow)/ pop;	
		
		return migrate;			
		
	} // end method
	
	
} // end class
