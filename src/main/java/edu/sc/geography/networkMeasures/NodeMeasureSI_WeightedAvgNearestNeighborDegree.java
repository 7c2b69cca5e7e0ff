package edu.sc.geography.networkMeasures;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This is the class for undirected network nodes which contain spatial information (SI) and 
 * the network measures are weighted by the corresponding flows.
 */

public class NodeMeasureSI_WeightedAvgNearestNeighborDegree extends NodeMeasureSI {	
		
	/**
	 * Constructor
	 * @param flows the flow matrix
	 *
	 */
	
	public NodeMeasureSI_WeightedAvgNearestNeighborDegree ( float[][] flows) {
		
		super(flows);
			
	} // end constructor  
		
	/**
	 * This method calculates the average weighted nearest neighbor degree for every node.
	 *  
	 */
	
	public float[] calculateWeightedAvgNearestNeighborDegree() {
		
		int n=getNumberofNodes();	
		
		float[] strength= getStrength();
		
		float[][] flows= getFlows(); 
		
		float[] weightedAvgNearestNegDegree= new float[n];
			
		float Weight_X_NeighborhoodSize= 0, totalWeightBetween_i_and_j= 0;
														
		float sumOfWeight_X_NeighborhoodSize= 0;										
			
		for( int i=0; i<n; i++ ) {
			
			// The node object's hashCode is used as its index into flows, so nodes must hash to
			// their index.
			HashSet neighbors = (HashSet) getNeighbors(i);			

			sumOfWeight_X_NeighborhoodSize= 0;
			
			Iterator iter = neighbors.iterator();
			
			while(iter.hasNext()) {
				
	    		Object neigh = iter.next();
				
					    				    		
				int j = neigh.hashCode();			
									
				totalWeightBetween_i_and_j= 0;
				
				// The tie weight is the sum of both flow directions between i and j.
				if ( flows[j][i] != 0 )
					
					totalWeightBetween_i_and_j+= flows[j][i];
				
				if ( flows[i][j] != 0 )
					
					totalWeightBetween_i_and_j+= flows[i][j];
													
				// Example: flows of 3 and 2 between i and j, with j of degree 4, add 20 to the
				// sum.
				Weight_X_NeighborhoodSize = totalWeightBetween_i_and_j * getDegree(j); 
					
				// summation of across the nearest neighbors 
				sumOfWeight_X_NeighborhoodSize += Weight_X_NeighborhoodSize;
				
			} // end while				
			
			// Dividing by the strength turns the sum into a weighted mean. A node with zero
			// strength gives 0/0 = NaN.
			weightedAvgNearestNegDegree[i]= sumOfWeight_X_NeighborhoodSize/ strength[i];
			
			neighbors.clear();												
				
		} // end for i
		
		return weightedAvgNearestNegDegree;
			
	} // end method
	
	/**
	 * This method calculates the average weighted nearest neighbor degree.
	 * @param unitID the spatial unit
	 * @return the average weighted nearest neighbor degree of the unit
	 */
	
	public float calculateWeightedAvgNearestNeighborDegree( int unitID ) {
		
		int n=getNumberofNodes();	
		
		float strength = getStrength( unitID );
		
		float[][] flows= getFlows(); 
							
		float Weight_X_NeighborhoodSize= 0, totalWeightBetween_i_and_j= 0;
														
		float sumOfWeight_X_NeighborhoodSize= 0;
			
		HashSet neighbors = (HashSet) getNeighbors( unitID );			

		sumOfWeight_X_NeighborhoodSize= 0;
		
		Iterator iter= neighbors.iterator();
		
		while(iter.hasNext()) {
			
    		Object neigh = iter.next();
			    				    		
			// As in the array version, the neighbour's hashCode serves as its index into flows.
			int j = neigh.hashCode();			
								
			totalWeightBetween_i_and_j= 0;
			
			if ( flows[j][unitID] != 0 )
				
				totalWeightBetween_i_and_j+= flows[j][unitID];
			
			if ( flows[unitID][j] != 0 )
				
				totalWeightBetween_i_and_j+= flows[unitID][j];
												
			Weight_X_NeighborhoodSize = totalWeightBetween_i_and_j * getDegree(j); 
				
			// summation of across the nearest neighbors 
			sumOfWeight_X_NeighborhoodSize += Weight_X_NeighborhoodSize;
			
		} // end while				
		
		// A unit with zero strength gives NaN here.
		float weightedAvgNearestNegDegree= sumOfWeight_X_NeighborhoodSize/ strength;
		
		return weightedAvgNearestNegDegree;
		
	} // end method
	
} // end class
