package edu.sc.geography.networkMeasures;

import edu.sc.geography.network.Bag;
import edu.sc.geography.network.Edge;
import edu.sc.geography.network.Network;
import edu.sc.geography.util.SystemOutput;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This is the class for undirected network nodes which contain spatial information (SI) and 
 * the network measures are weighted by the corresponding flows.
 */

public class NodeMeasureSI_WeightedClusteringCoef extends NodeMeasureSI {
	
	/**
	 * Constructor
	 * @param flows the flow matrix
	 *
	 */
	
	public NodeMeasureSI_WeightedClusteringCoef( float[][] flows) {
		
		super(flows);
			
	} // end constructor  
	
	/**
	 * This method calculates the weighted clustering coefficient.
	 *  
	 */
	
	public float[] calculateWeightedClusteringCoefficient() {
		
		SystemOutput.println("Calculating weighted clustering coefficient...");
		
		int n=getNumberofNodes();		
		
		float[] wCC= new float[ n ];
		
		Network network= getNetwork();
		
		float[][] flows= getFlows(); 
		
		float[] strength= getStrength();
		
		float[] neighborhoodSize= getDegree();
		
		float[] normFactor= new float[ n ];
		
		// Example: strength 10 and degree 3 give 1/(10*2) = 0.05. A degree of 1 divides by zero.
		for( int i=0; i<n; i++ ) 
			
			normFactor[i]= 1f/ (strength[i] * (neighborhoodSize[i] -1f));
		
		float[] sumOfConnectedW= new float[ n ];			
				
		float tempConnectionW= 0;
				
		// Keys are the two node IDs as decimal strings joined by a comma. Both orders are stored, so
		// each neighbour pair is taken once per node.
		HashSet<String> triangles = new HashSet<String>();
		
		for( int i=0; i<n; i++ ) {
			
			sumOfConnectedW[i]= 0;
			
			HashSet neighbors = (HashSet) getNeighbors(i);			

			int indexNeighA=-1, indexNeighB=-1;
			
			Iterator iter= neighbors.iterator();
			
			while(iter.hasNext()) {
				
	    		Object neigh = iter.next();			    				    		
								
				// Scanning each neighbour's edges finds links between two neighbours of i, i.e.
				// closed triangles through i.
				Bag edgesNeigh=(Bag)network.getEdges(neigh,null);
						
			  	for(int j=0; j<edgesNeigh.numObjs; j++) {
				
			  		Object toNode= ((Edge)edgesNeigh.objs[j]).getOtherNode(neigh);	
			  		// A node's hashCode serves as its index into flows.
			  		indexNeighA = neigh.hashCode();					    				  	      
			  		indexNeighB = toNode.hashCode();
					String triple = Integer.toString(indexNeighA) + "," + Integer.toString(indexNeighB);
							
					// Counts a pair only if the far node is not i, not the neighbour itself, is
					// also a neighbour of i, and has not yet been counted. This assumes
					// allNodes.objs[i] is the node with index i.
					if (!toNode.equals(network.allNodes.objs[i])  
							&& !toNode.equals(neigh)   
							&& neighbors.contains(toNode)
							&& !triangles.contains(triple))  {
					
						// create a triplet of neighbor A and neighbor B to avoid triangle recounting 
						String triplet1 = Integer.toString(indexNeighA) + "," + Integer.toString(indexNeighB); 
						triangles.add(triplet1);
						
						String triplet2 = Integer.toString(indexNeighB) + "," + Integer.toString(indexNeighA); 
						triangles.add(triplet2);
						
						// Example: flows totalling 4 between A and i and 6 between B and i add 10,
						// which is then halved.
						float triangleW= flows[indexNeighA][i];
						triangleW+= flows[i][indexNeighA];
						triangleW+= flows[i][indexNeighB];
						triangleW+= flows[indexNeighB][i];

						tempConnectionW+= triangleW / 2;
							
					} // end if
				
				} // end for				   			         		      				

				// summation of across the nearest neighbors 
				sumOfConnectedW[i] += tempConnectionW;
				tempConnectionW= 0;
				
			} // end while
		
			neighbors.clear();
			
			// Pair keys are cleared for each node so one node's triangles do not block the next
			// node's.
			triangles.clear();						
				
		} // end for i
												
		// multiplication by the normalization factor
		for( int i=0; i<n; i++ ) 
			
			wCC[i]= normFactor[i] * sumOfConnectedW[i];
												
		return wCC;
			
	} // end method
	/**
	 * This method calculates the weighted clustering coefficient at a specified spatial unit.
	 * @param unitID the spatial unit
	 * @return the weighted clustering coefficient of the unit
	 */
	
	public float calculateWeightedClusteringCoefficient( int unitID) {
		
		int n=getNumberofNodes();		
						
		Network network= getNetwork();
		
		float[][] flows= getFlows(); 
		
		float strength= getStrength( unitID );
		
		int neighborhoodSize= (int) getDegree( unitID );
		
		// Same normalization as the array version; a degree of 1 divides by zero.
		float normFactor= 1f/ (strength * (neighborhoodSize -1));
				
		float sumOfConnectedW= 0;
				
		float tempConnectionW= 0;
				
		HashSet neighbors = (HashSet) getNeighbors( unitID );	
		
		HashSet neighborsOfTheNeighbor= null;
						
		HashSet<String> triangles = new HashSet<String>();
									
		int indexNeighA=-1, indexNeighB=-1;
		
		Iterator iter= neighbors.iterator();
		
		while(iter.hasNext()) {
			
    		Object neigh = iter.next();			    				    		
							
			Bag edgesNeigh=(Bag)network.getEdges(neigh,null);
					
		  	for(int j=0; j<edgesNeigh.numObjs; j++) {
			
		  		Object toNode= ((Edge)edgesNeigh.objs[j]).getOtherNode(neigh);	
		  		indexNeighA = neigh.hashCode();					    				  	      
		  		indexNeighB = toNode.hashCode();
				String triple = Integer.toString(indexNeighA) + "," + Integer.toString(indexNeighB);
						
				// Same triangle test as the array version, with unitID in place of i.
				if (!toNode.equals(network.allNodes.objs[unitID])  
						&& !toNode.equals(neigh)   
						&& neighbors.contains(toNode)
						&& !triangles.contains(triple))  {
				
					// create a triplet of neighbor A and neighbor B to avoid triangle recounting 
					String triplet1 = Integer.toString(indexNeighA) + "," + Integer.toString(indexNeighB); 
					triangles.add(triplet1);
					
					String triplet2 = Integer.toString(indexNeighB) + "," + Integer.toString(indexNeighA); 
					triangles.add(triplet2);
					
					float triangleW= flows[indexNeighA][unitID];
					triangleW+= flows[unitID][indexNeighA];
					triangleW+= flows[unitID][indexNeighB];
					triangleW+= flows[indexNeighB][unitID];

					tempConnectionW+= triangleW / 2;
						
				} // end if
			
			} // end for				   			         		      				

			// summation of across the nearest neighbors 
			sumOfConnectedW += tempConnectionW;
			tempConnectionW= 0;
			
		} // end while				
				
		// multiplication by the normalization factor
		float wCC= normFactor * sumOfConnectedW;
												
		return wCC;
			
	} // end method
	
} // end class
