package edu.sc.geography.networkMeasures;

import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW;
import edu.sc.geography.util.SystemOutput;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Chi-square measures of how far each unit's observed flows depart from the expectations given by
 * ExpectationSI_FLOW. They are computed per unit and also smoothed over a kernel-weighted
 * neighborhood.
 */
public class NodeMeasureSI_ChiSquare_Smoothed extends NodeMeasureSI{
	
	/**
	 * This array is passed with the flow matrix to every ExpectationSI_FLOW load, one entry per
	 * unit.
	 */
	private float[] pop;// the n-vector containing population or other attribute data
	/**
	 * These are the kernel codes accepted as KERNELTYPE by the weighted smoothing methods.
	 */
	public static final int TRIANGULAR = 1;

	public static final int EPANECHNIKOV = 2;

	
	public static final int INVERSEDISTANCEWEIGHTED = 3;
	
	/**
	 * The smoothing methods share this instance, and each reloads it with setFlowData before use.
	 * The unsmoothed methods shadow it with a local instance.
	 */
	private ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);;
	/**
	 * Initialize the object with an n x n flow matrix
	 * 
	 * @param flow the n x n matrix of flows
	 */
	public NodeMeasureSI_ChiSquare_Smoothed(float[][] flow) {
		super(flow);

		
	}
	

		

	/**
	 * Returns chi-square values for undirected flows between each pair of units.
	 * 
	 *
	 */
	
	public float[] calculateUndirectedChiSquare() {
		int n = getNumberofNodes();
		float[] chiSquareUndirected = new float[n];
		float[][] flows = getFlows();

		ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

		ex.setFlowData(flows, pop);
		// For unit i, this sums over every other unit j the squared gap between the two-way flow
		// and the between-unit expectation, divided by that expectation. Example: flows of 7 and 5
		// with expectation 10 give (12 − 10)² / 10 = 0.4. An expectation of 0 makes the term
		// Infinity or NaN.
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (i != j) {
					double actual = flows[i][j] + flows[j][i];
					double expected = ex.getBetweenUnitExpectation(i, j);
					// The double term is narrowed to float on each +=.
					chiSquareUndirected[i] += ((Math.pow((actual - expected), 2)) / expected);
				}
			}
		}

		return chiSquareUndirected;
	}


	/**
	 * Returns chi-square values for undirected flows between each pair of units for the selected unit.
	 * 
	 * @param unitID the origin unit for which to calculate the chi-square value
	 * 
	 */
	
	public float calculateUndirectedChiSquare(int unitID) {
		float chiSquare = 0f;
		int n = getNumberofNodes();
		float[][] flows = getFlows();

		ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

		ex.setFlowData(flows, pop);
		
			// This is the same sum as the array version, restricted to unitID.
			for (int i = 0; i < n; i++) {
				if (i != unitID) {
				
					double actual = flows[i][unitID] + flows[unitID][i];
					double expected = ex.getBetweenUnitExpectation(unitID, i);
					chiSquare += ((Math.pow((actual - expected), 2)) / expected);
				}
			}
		
		return chiSquare;
	}
	
	/**
	 * Returns chi-square values for inflows to all units inside the network.
	 * 
	 *
	 */
	
	public float[] calculateInFlowChiSquare() {
		int n = getNumberofNodes();
		float[] chiSquareInFlow = new float[n];
		float[][] flows = getFlows();

		ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

		ex.setFlowData(flows, pop);
		for (int i = 0; i < n; i++) {
		
			for (int j = 0; j < n; j++) {
				if (i != j) {
					double actualInFlow = flows[j][i];
					// Half of the undirected expectation is taken as the expected inflow. Example:
					// expectation 10 and inflow 8 give (8 − 5)² / 5 = 1.8.
					double expectedInFlow = ex.getBetweenUnitExpectation(i, j)/2;
					chiSquareInFlow[i] += ((Math.pow((actualInFlow - expectedInFlow), 2)) / expectedInFlow);
				}
			}
		}

		return chiSquareInFlow;
	}
	
	/**
	 * Returns chi-square values for inflows to the selected unit inside the network.
	 * 
	 * @param unitID the destination unit for which to calculate the chi-square value
	 * 
	 */
	
	public float calculateInFlowChiSquare(int unitID) {
		float chiSquareInFlow = 0;
		int n = getNumberofNodes();
		float[][] flows = getFlows();

		ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

		ex.setFlowData(flows, pop);
		
			
			for (int i = 0; i < n; i++) {
				if (i != unitID) {
					
					double actualInFlow = flows[i][unitID];
					double expectedInFlow = ex.getBetweenUnitExpectation(unitID, i)/2;
					chiSquareInFlow += ((Math.pow((actualInFlow - expectedInFlow), 2)) / expectedInFlow);
				}
			}
		
		return chiSquareInFlow;
	}
	
	/**
	 * Returns chi-square values for outflows to all units inside the network.
	 * 
	 *
	 */
	
	public float[] calculateOutFlowChiSquare() {
		int n = getNumberofNodes();
		float[] chiSquareOutFlow = new float[n];
		float[][] flows = getFlows();

		ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

		ex.setFlowData(flows, pop);

		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (i != j) {
					double actualOutFlow = flows[i][j];
					// Outflow uses the same halved expectation as inflow, so the two differ only
					// in which direction of actual flow is compared.
					double expectedOutFlow = ex.getBetweenUnitExpectation(i, j)/2;
					chiSquareOutFlow[i] += ((Math.pow((actualOutFlow - expectedOutFlow), 2)) / expectedOutFlow);
				}
			}
		}

		return chiSquareOutFlow;
	}
	
	/**
	 * Returns chi-square values for outflows to the selected unit inside the network.
	 * 
	 * @param unitID the origin unit for which to calculate the chi-square value
	 * 
	 */
	
	public float calculateOutFlowChiSquare(int unitID) {
		float chiSquareOutFlow = 0f;
		int n = getNumberofNodes();
		float[][] flows = getFlows();

		ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

		ex.setFlowData(flows, pop);
	
	
			for (int i = 0; i < n; i++) {
				if (i != unitID) {
					
					double actualOutFlow = flows[unitID][i];
					double expectedOutFlow = ex.getBetweenUnitExpectation(unitID, i)/2;
					
					chiSquareOutFlow += ((Math.pow((actualOutFlow - expectedOutFlow), 2)) / expectedOutFlow);
				}
			}
		
		return chiSquareOutFlow;
	}
	

	/**
	 * Returns chi-square values for inbound flows <em>minus flows between the neighboring units</em>,
	 * weighted using a uniform kernel for the smoothed network.
	 * 
	 * @param neighborhood the neighborhood information for the selected geometry

	 * 
	 */
	
	public float[] smoothChiSquareInflowUsingUniformKernel(ArrayList<Object> neighborhood) {
		float[][] flows = getFlows();
		ex.setFlowData(flows, pop);
		float[] actualFlowsInTheNeighborhood  = new float[flows.length];
		float[] actualInFlowInToTheNeighborhood  = new float[flows.length];
		
		float[] expectedFlowsInTheNeighborhood  = new float[flows.length];
		float[] expectedInFlowInToTheNeighborhood  = new float[flows.length];
			
	            // get neighbors from the ArrayList
	            ArrayList[] unitsInTheNeighborhood = (ArrayList[]) neighborhood.get(0);
	            
	            for (int i=0; i<unitsInTheNeighborhood.length;i++) {
	            	
	            	actualInFlowInToTheNeighborhood[i] +=getInflow(i);
	            	
	            	expectedInFlowInToTheNeighborhood[i]+=getExpectationForAllInflows(i, ex);
	            	
	            	for (int j=0; j<unitsInTheNeighborhood[i].size();j++){
	            		
	            		actualInFlowInToTheNeighborhood[i] += getInflow((Integer)unitsInTheNeighborhood[i].get(j));
						
						expectedInFlowInToTheNeighborhood[i]+=getExpectationForAllInflows((Integer)unitsInTheNeighborhood[i].get(j),ex);
						
						actualFlowsInTheNeighborhood[i] += flows[(Integer)unitsInTheNeighborhood[i].get(j)][i];
						actualFlowsInTheNeighborhood[i] += flows[i][(Integer)unitsInTheNeighborhood[i].get(j)];
						
						// The focal–neighbor expectation is added in full, not halved, because
						// both directed flows between i and this neighbor are subtracted on the
						// actual side.
						expectedFlowsInTheNeighborhood[i] += ex.getBetweenUnitExpectation((Integer)unitsInTheNeighborhood[i].get(j), i);
						
						for(int k=0; k<unitsInTheNeighborhood[i].size();k++){	
							if (j!=k){
					            actualFlowsInTheNeighborhood[i] += flows[(Integer)unitsInTheNeighborhood[i].get(j)][(Integer)unitsInTheNeighborhood[i].get(k)];
					            
					            // Each unordered neighbor pair is visited twice, once as (j,k) and
					            // once as (k,j). Halving the between-unit expectation on each
					            // visit keeps the expected side on the same footing as the single
					            // directed flow added on the actual side.
					            expectedFlowsInTheNeighborhood[i] += ex.getBetweenUnitExpectation((Integer)unitsInTheNeighborhood[i].get(j), (Integer)unitsInTheNeighborhood[i].get(k))/2;
							}
					            
				        }
			        	
	            	}
	            	
	            }
	            
		int n = getNumberofNodes();
		float[] actualInflows= new float[n];
		float[] expectedInflows= new float[n];
		float[] smoothedChiSquareInflow = new float[n];
		for (int i=0; i<n; i++)
		{
			// The neighborhood totals count each member's whole inflow, including flow arriving
			// from other members. Subtracting the internal flows leaves the flow entering the
			// neighborhood from outside. Example: inflows 30 for i and 20 for one neighbor, with
			// flows of 5 and 4 between them, give 50 − 9 = 41.
			actualInflows[i] = actualInFlowInToTheNeighborhood[i] - actualFlowsInTheNeighborhood[i];
			expectedInflows[i] = expectedInFlowInToTheNeighborhood[i] - expectedFlowsInTheNeighborhood[i];
			// This is a single chi-square term for the whole neighborhood. An expected value of 0
			// gives Infinity, or NaN when the actual value is also 0. Entries not reached by the
			// loop above stay 0 and so give NaN.
			smoothedChiSquareInflow[i] = (float)(Math.pow((actualInflows[i] - expectedInflows[i]),2)/expectedInflows[i]);

		}
	
	
			
		return (smoothedChiSquareInflow);
		
	}
	
	
	/**
	 * Returns chi-square values for inbound flows <em>minus flows between the neighboring units</em>,
	 * weighted using a distance-based kernel for the smoothed network. Supported kernel types include
	 * triangular, Epanechnikov, and inverse-distance-weighted. 
	 * 
	 * @param neighborhood the neighborhood information for the selected geometry
	 * @param KERNELTYPE the integer value for the kernel type to be used
	 * 
	 */
	
	
	public float[] smoothChiSquareInflowUsingWeightedKernel(ArrayList<Object> neighborhood, int KERNELTYPE) { 
		float[][] flows = getFlows();
		ex.setFlowData(flows, pop);
		float[] destinationWeightedActualFlowsWithinNeighborhood  =new float[flows.length];
		
		float[] destinationWeightedExpectedFlowsWithinNeighborhood  =new float[flows.length];
		
	            // get neighbors from the ArrayList
	            ArrayList[] unitsInTheNeighborhood = (ArrayList[]) neighborhood.get(0);
	            // Element 2 holds one bandwidth per unit and element 3 the unit-to-unit distance
	            // matrix. Element 1 is not read here.
	            float[] bandwidth = (float[]) neighborhood.get(2);
				  float[][] distances = (float[][]) neighborhood.get(3);
				  
				  float[] weightedActualInFlowInToTheNeighborhood  = new float[flows.length];
		            float[] weightedExpectedInFlowInToTheNeighborhood  = new float[flows.length];
		         
		            float[] sumOfLinearWeights = new float[flows.length];
		            float[] sumOfEPANECHWeights = new float[flows.length];
					float[] sumOfInverseDistance=new float[flows.length];  
					
	            //  calculate the sum of triangular kernel weights i.e. 
				  // sigma_{j} [(d_bw_i-d_ij)/d_bw_i] (j -> versus only the neighbors within the bandwidth of the focal feature)
	            
				if (KERNELTYPE==TRIANGULAR){
				// This is the sum of raw triangular weights per unit, used below so the normalized
				// neighbor weights add up to 1. Example: bandwidth 10 with neighbors at 4 and 8
				// gives 0.6 + 0.2 = 0.8, so the normalized weights are 0.75 and 0.25.
				for(int i=0; i< unitsInTheNeighborhood.length;i++){
					for(int j=0; j<unitsInTheNeighborhood[i].size();j++){
						double distance=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];	
						double distanceWeight=(bandwidth[i]-distance)/bandwidth[i];
						sumOfLinearWeights[i]+=distanceWeight;
					}
				}
				}
				
				//  calculate the sum of EPANECHNIKOV kernel weights i.e. 
				  // sigma_{j} [0.75 * (d_bw_i^2-d_ij^2)/d_bw_i^2] (j -> versus only the neighbors within the bandwidth of the focal feature)
				  
				else if (KERNELTYPE==EPANECHNIKOV){
		           // The raw Epanechnikov weight squares both the distance and the bandwidth.
		           // Bandwidth 10 and distance 2 give 0.75 × (100 − 4) / 100 = 0.72. The
		           // weight turns negative once the distance exceeds the bandwidth, and
		           // such negative values still enter this sum. The per-neighbor weight is clamped
		           // to 0 only after normalization.
		           for(int i=0;i<unitsInTheNeighborhood.length;i++){
		              for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
		                double distance=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];	     
		                double  distWeight=0.75*(Math.pow(bandwidth[i],2)-Math.pow(distance,2))/Math.pow(bandwidth[i],2);	
		                sumOfEPANECHWeights[i]+=distWeight;
		              }
		            }
				}
				
		      //  calculate the sum of Inverse-distance-based-weighted kernel weights i.e. 
			  // sigma_{j} [1/ d_ij] (j -> versus only the neighbors within the bandwidth of the focal feature)
		       else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED){		    
					// A neighbor at distance 0 makes its weight and this sum Infinity, so the
					// normalized weights become NaN or 0.
					for(int i=0;i<unitsInTheNeighborhood.length;i++){
						for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
						    double distance=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];
						    double  distWeight=1/distance;	
						    sumOfInverseDistance[i]+=distWeight;
						}
						}
		       }	
		       
		       //  calculate the actual and expected values for the flows to and within the neighborhood of each unit
				///////  weighted by the kernel type-specific distance-based weights
				// kj = normalized kernel weight for j(th) neighbor
				// weighted destination actual flow = sigma_{j}[kj* destination_actual_flow (j) + flow (i,j or j,i) + kj * flow (j, k or k, j)]         
						
				//  for triangular k_j = ((d_bw_i-d_ij)/d_bw_i)/sumOfLinearWeights[i]; i.e. similar (but different)  
				///// to Tobler's empirically-derived weighting function (r^d_ij)r/r-1);  

				
				 for(int i=0;i<unitsInTheNeighborhood.length;i++){
		        	  
					 weightedActualInFlowInToTheNeighborhood[i]+=getInflow(i);
		            	
					 weightedExpectedInFlowInToTheNeighborhood[i]+=getExpectationForAllInflows(i, ex);
		        	  
		        	  // A unit without a positive bandwidth gets no neighbor contributions. Its
		        	  // result rests on its own inflow and expectation, which are added before
		        	  // this check.
		        	  if (bandwidth[i] >0){
		        		   
		        	   
		        	   for(int j=0;j<unitsInTheNeighborhood[i].size();j++){ 
		        		   
		        	   	
		        	   // This placeholder is overwritten by every kernel branch that does not
		        	   // return, so it never reaches the sums.
		        	   double normalizedDistWeight=-9999999;   	
		        	   
		            	double distance=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];	
		            	double inverseDist=1/distance;	
		            
		            	
		            	if (KERNELTYPE==TRIANGULAR){
		                	
		                	normalizedDistWeight=((bandwidth[i]-distance)/bandwidth[i])/sumOfLinearWeights[i];
		                	
		                }
		                else if (KERNELTYPE==EPANECHNIKOV){
		                	

		                normalizedDistWeight=0.75*(Math.pow(bandwidth[i],2)-Math.pow(distance,2))/Math.pow(bandwidth[i],2)/sumOfEPANECHWeights[i];

		                }
		                else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED){
		              
		                	normalizedDistWeight=inverseDist/sumOfInverseDistance[i];
		                	  
		                }
		                
		                else {
				            SystemOutput.println("No kernel type selected!");
				     			   
				            return null;

						}
				            
				            // This clamps weights that are zero or negative for neighbors at or
				            // beyond the bandwidth, so far neighbors add nothing instead of
				            // subtracting.
				            if (normalizedDistWeight <=(double)0){

				            	normalizedDistWeight=0;
				            }
				            
		            	double weightedActualInflw = normalizedDistWeight*getInflow((Integer)unitsInTheNeighborhood[i].get(j));
						weightedActualInFlowInToTheNeighborhood[i] += weightedActualInflw;
						
						double weightedExpectedInflw = normalizedDistWeight*getExpectationForAllInflows((Integer)unitsInTheNeighborhood[i].get(j),ex);
						weightedExpectedInFlowInToTheNeighborhood[i] +=weightedExpectedInflw;
						
		            	
		            	// Flow from the neighbor into the focal unit is taken in full, while flow
		            	// from the focal unit to the neighbor is scaled by that neighbor's weight.
		            	// The expected term for the pair is added unweighted.
		            	destinationWeightedActualFlowsWithinNeighborhood[i] += flows[(Integer)unitsInTheNeighborhood[i].get(j)][i];
		            	
		            	destinationWeightedActualFlowsWithinNeighborhood[i] += (normalizedDistWeight*flows[i][(Integer)unitsInTheNeighborhood[i].get(j)]);
		            	
		            	destinationWeightedExpectedFlowsWithinNeighborhood[i] += ex.getBetweenUnitExpectation((Integer)unitsInTheNeighborhood[i].get(j),i);
		            	
		            	// Flows between two distinct neighbors j and k are weighted by the
		            	// destination k's distance from the focal unit.
		            	for(int k=0; k<unitsInTheNeighborhood[i].size();k++){
			            	if(j!=k){   
			            		      
			 	            double normalizedDistWeightDestination=-9999999;
			            	    		            	  
					            	double distDestination=distances[i][(Integer)unitsInTheNeighborhood[i].get(k)];
			            	    		            	    
			            	    double inverseDistD=1/distDestination;
			            	    
			 	            	if (KERNELTYPE==TRIANGULAR){
			 	                	
			 	            		normalizedDistWeightDestination=((bandwidth[i]-distDestination)/bandwidth[i])/sumOfLinearWeights[i];
			 	                	
			 	                }
			 	                else if (KERNELTYPE==EPANECHNIKOV){
			 	                		            	      
			 	                normalizedDistWeightDestination=0.75*(Math.pow(bandwidth[i],2)-Math.pow(distDestination,2))/Math.pow(bandwidth[i],2)/sumOfEPANECHWeights[i];

			 	                }
			 	                else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED){
			 	              
			 	            	  normalizedDistWeightDestination=inverseDistD/sumOfInverseDistance[i];
			 	                	  
			 	                }
			 	                
			 	                else {
			 			            SystemOutput.println("No kernel type selected!");			 			     			   
			 			            return null;

			 					}
			 		            
			 		            if (normalizedDistWeightDestination <=(double)0){

			 		            	normalizedDistWeightDestination=0;
			 		            }
			            		//// destination weighted 
								double weightedActualFlw= normalizedDistWeightDestination*flows[(Integer)unitsInTheNeighborhood[i].get(j)][(Integer)unitsInTheNeighborhood[i].get(k)];
			            	    destinationWeightedActualFlowsWithinNeighborhood[i]+=weightedActualFlw;
							 				    
			            	    double weightedExpectedFlw= normalizedDistWeightDestination*ex.getBetweenUnitExpectation((Integer)unitsInTheNeighborhood[i].get(j),(Integer)unitsInTheNeighborhood[i].get(k))/2;
			            	    
									destinationWeightedExpectedFlowsWithinNeighborhood[i]+=weightedExpectedFlw;
							
								
			            	    	}
		            	}
		            
		            	}//j
		        	   }
					   else{
		        		   
		        		   // The actual within-neighborhood total is reset to 0. The expected
		        		   // total is left unchanged, and it is still 0 because nothing was added
		        		   // to it for this unit.
		        		   destinationWeightedActualFlowsWithinNeighborhood[i]=0;
						
						destinationWeightedExpectedFlowsWithinNeighborhood[i]+=0;
		        		   
		        		   
		        	   }
					
		           }
					int n = getNumberofNodes();
					float[] weightedActualInflows = new float[n];
					float[] weightedExpectedInflows = new float[n];
					float[]smoothedWeightedChiSquareInflow = new float[n];
					
					for (int i=0; i<n; i++)
					{
						// This is the same subtraction as with the uniform kernel. The unit's own
						// inflow counts fully, while each neighbor's inflow and expectation are
						// scaled by its normalized weight.
						weightedActualInflows[i] = weightedActualInFlowInToTheNeighborhood[i] - destinationWeightedActualFlowsWithinNeighborhood[i];
						weightedExpectedInflows[i] = weightedExpectedInFlowInToTheNeighborhood[i] - destinationWeightedExpectedFlowsWithinNeighborhood[i];
						// As with the uniform kernel, an expected value of 0 gives Infinity or
						// NaN.
						smoothedWeightedChiSquareInflow[i] =(float) (Math.pow((weightedActualInflows[i] - weightedExpectedInflows[i]),2)/weightedExpectedInflows[i] );

					}
					
					
			        	  
		
		return (smoothedWeightedChiSquareInflow);
		
	}
	
	
	
	/**
	 * Returns chi-square values for outbound flows <em>minus flows between the neighboring units</em>,
	 * weighted using a uniform kernel for the smoothed network.
	 * 
	 * @param neighborhood the neighborhood information for the selected geometry
	 * 
	 */
	
	public float[] smoothChiSquareOutflowUsingUniformKernel(ArrayList<Object> neighborhood) {
		float[][] flows = getFlows();
		ex.setFlowData(flows, pop);
		float[] actualOutFlowFromTheNeighborhood  =new float[flows.length];
		float[] actualFlowsInTheNeighborhood  =new float[flows.length];
		
		float[] expectedFlowsInTheNeighborhood  = new float[flows.length];
		float[] expectedOutFlowFromTheNeighborhood  = new float[flows.length];
			
	            // get neighbors from the ArrayList
	            ArrayList[] unitsInTheNeighborhood = (ArrayList[]) neighborhood.get(0);
	           
	            for (int i=0; i<unitsInTheNeighborhood.length;i++) {
	            	
	            	 actualOutFlowFromTheNeighborhood[i] +=getOutflow(i);
	            	 
	            	 expectedOutFlowFromTheNeighborhood[i]+=getExpectationForAllOutflows(i,ex);
	            	
	            	for (int j=0; j<unitsInTheNeighborhood[i].size();j++){
	            		
	            		actualOutFlowFromTheNeighborhood[i] += (getOutflow((Integer)unitsInTheNeighborhood[i].get(j)));
						
	            		expectedOutFlowFromTheNeighborhood[i]+=getExpectationForAllOutflows((Integer)unitsInTheNeighborhood[i].get(j),ex);
			
						
						actualFlowsInTheNeighborhood[i] += flows[(Integer)unitsInTheNeighborhood[i].get(j)][i];
						actualFlowsInTheNeighborhood[i] += flows[i][(Integer)unitsInTheNeighborhood[i].get(j)];
						
						
						// Both directed flows between i and this neighbor are subtracted above, so
						// the expectation is added in full against them.
						expectedFlowsInTheNeighborhood[i] += ex.getBetweenUnitExpectation(i,(Integer)unitsInTheNeighborhood[i].get(j));
						
						for(int k=0; k<unitsInTheNeighborhood[i].size();k++){	
							if (j!=k){
					            actualFlowsInTheNeighborhood[i] += flows[(Integer)unitsInTheNeighborhood[i].get(j)][(Integer)unitsInTheNeighborhood[i].get(k)];
					            
					            expectedFlowsInTheNeighborhood[i] += ex.getBetweenUnitExpectation((Integer)unitsInTheNeighborhood[i].get(j),(Integer)unitsInTheNeighborhood[i].get(k))/2;
							}
					            
				        }
			        	
	            	}
	            }
        
	
		int n = getNumberofNodes();
		float[] weightedActualOutflows = new float[n];

		float[] weightedExpectedOutflows = new float[n];
		float[] smoothedChiSquareOutflow = new float[n];
		for (int i=0; i<n; i++)
		{
			weightedActualOutflows[i] = actualOutFlowFromTheNeighborhood[i] - actualFlowsInTheNeighborhood[i];
			
			weightedExpectedOutflows[i] = expectedOutFlowFromTheNeighborhood[i] - expectedFlowsInTheNeighborhood[i];
			
			smoothedChiSquareOutflow[i] = (float)(Math.pow((weightedActualOutflows[i] - weightedExpectedOutflows[i]),2)/weightedExpectedOutflows[i]);
		}
			
		return (smoothedChiSquareOutflow);
		
	}
	
	/**
	 * Returns chi-square values for outflows <em>minus flows between the neighboring units</em>,
	 * weighted using a distance-based kernel for the smoothed network. Supported kernel types include
	 * triangular, Epanechnikov, and inverse-distance-weighted. 
	 * 
	 * @param neighborhood the neighborhood information for the selected geometry
	 * @param KERNELTYPE the integer value for the kernel type to be used
	 * 
	 */
	
	
	public float[] smoothChiSquareOutflowUsingWeightedKernel(ArrayList<Object> neighborhood, int KERNELTYPE) { 
		float[][] flows = getFlows();
		ex.setFlowData(flows, pop);
		float[] originWeightedActualFlowsWithinNeighborhood  =new float[flows.length];
		
		float[] originWeightedExpectedFlowsWithinNeighborhood  =new float[flows.length];
		
	            // get neighbors from the ArrayList
	            ArrayList[] unitsInTheNeighborhood = (ArrayList[]) neighborhood.get(0);
	            float[] bandwidth = (float[]) neighborhood.get(2);
				  float[][] distances = (float[][]) neighborhood.get(3);
				  
				  float[] weightedActualOutFlowFromTheNeighborhood=new float[flows.length];
					float[] weightedExpectedOutFlowFromTheNeighborhood=new float[flows.length];
					
			         
		            float[] sumOfLinearWeights = new float[flows.length];
		            float[] sumOfEPANECHWeights = new float[flows.length];
					float[] sumOfInverseDistance=new float[flows.length]; 
					
	            //  calculate the sum of triangular kernel weights i.e. 
				  // sigma_{j} [(d_bw_i-d_ij)/d_bw_i] (j -> versus only the neighbors within the bandwidth of the focal feature)
	            
				if (KERNELTYPE==TRIANGULAR){
				for(int i=0; i< unitsInTheNeighborhood.length;i++){
					for(int j=0; j<unitsInTheNeighborhood[i].size();j++){
						double distance=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];	
						double distanceWeight=(bandwidth[i]-distance)/bandwidth[i];
						sumOfLinearWeights[i]+=distanceWeight;
					}
				}
				}
				
				//  calculate the sum of EPANECHNIKOV kernel weights i.e. 
				  // sigma_{j} [0.75 * (d_bw_i^2-d_ij^2)/d_bw_i^2] (j -> versus only the neighbors within the bandwidth of the focal feature)
				  
				else if (KERNELTYPE==EPANECHNIKOV){
		           for(int i=0;i<unitsInTheNeighborhood.length;i++){
		              for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
		                double distance=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];	     
		                double  distWeight=0.75*(Math.pow(bandwidth[i],2)-Math.pow(distance,2))/Math.pow(bandwidth[i],2);	
		                sumOfEPANECHWeights[i]+=distWeight;
		              }
		            }
				}
				
		      //  calculate the sum of Inverse-distance-based-weighted kernel weights i.e. 
			  // sigma_{j} [1/ d_ij] (j -> versus only the neighbors within the bandwidth of the focal feature)
		       else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED){		    
					for(int i=0;i<unitsInTheNeighborhood.length;i++){
						for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
						    double distance=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];
						    double  distWeight=1/distance;	
						    sumOfInverseDistance[i]+=distWeight;
						}
						}
		       }
		       
		       //  calculate the actual and expected values for the flows from and within the neighborhood of each unit
				///////  weighted by the kernel type-specific distance-based weights
				// kj = normalized kernel weight for j(th) neighbor
				
				 for(int i=0;i<unitsInTheNeighborhood.length;i++){
					 weightedActualOutFlowFromTheNeighborhood[i]+=getOutflow(i);
		            	
					 weightedExpectedOutFlowFromTheNeighborhood[i]+=getExpectationForAllOutflows(i, ex);
		        	  
		        	  if (bandwidth[i] >0){
		        		   
		        		  for(int j=0;j<unitsInTheNeighborhood[i].size();j++){ 
		        		   
		        		   double normalizedDistWeight=-9999999;
		        		            	
		            	double distance=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];	
		            	double inverseDist=1/distance;	
		            
		            	if (KERNELTYPE==TRIANGULAR){
		                	
		                	normalizedDistWeight=((bandwidth[i]-distance)/bandwidth[i])/sumOfLinearWeights[i];
		                	
		                }
		                else if (KERNELTYPE==EPANECHNIKOV){
		                

		                normalizedDistWeight=0.75*(Math.pow(bandwidth[i],2)-Math.pow(distance,2))/Math.pow(bandwidth[i],2)/sumOfEPANECHWeights[i];

		                }
		                else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED){
		              
		                	normalizedDistWeight=inverseDist/sumOfInverseDistance[i];
		                	  
		                }
		                
		                else {
				            SystemOutput.println("No kernel type selected!");
				     			   
				            return null;

						}
				            
				            if (normalizedDistWeight <=(double)0){

				            	normalizedDistWeight=0;
				            }
				            
		            	double weightedActualOutflw = normalizedDistWeight*getOutflow((Integer)unitsInTheNeighborhood[i].get(j));
						weightedActualOutFlowFromTheNeighborhood[i] += weightedActualOutflw;
						
						double weightedExpectedOutflw = normalizedDistWeight*getExpectationForAllOutflows((Integer)unitsInTheNeighborhood[i].get(j),ex);
						weightedExpectedOutFlowFromTheNeighborhood[i] +=weightedExpectedOutflw;
						
						// This mirrors the inflow kernel. Flow from the neighbor into the focal
						// unit is scaled by the neighbor's weight, while flow from the focal unit
						// to the neighbor is taken in full.
						originWeightedActualFlowsWithinNeighborhood[i] += (normalizedDistWeight*flows[(Integer)unitsInTheNeighborhood[i].get(j)][i]);
		            	
		            	originWeightedActualFlowsWithinNeighborhood[i] += flows[i][(Integer)unitsInTheNeighborhood[i].get(j)];
		            	
		            	originWeightedExpectedFlowsWithinNeighborhood[i] += ex.getBetweenUnitExpectation((Integer)unitsInTheNeighborhood[i].get(j),i);
		            	
		            	// Flows between distinct neighbors j and k are weighted by the origin j's
		            	// distance from the focal unit, so this weight is the same for every k.
		            	for(int k=0; k<unitsInTheNeighborhood[i].size();k++){
		            		if(j!=k){   
		            		            	   
		            	    
		            	    double normalizedDistWeightOrigin=-9999999;		            	   
		            	    double distOrigin=distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];		            	    
		            	    double inverseDistO=1/distOrigin;
		            	    
		            	    if (KERNELTYPE==TRIANGULAR){
		                    	
		                    	normalizedDistWeightOrigin=((bandwidth[i]-distOrigin)/bandwidth[i])/sumOfLinearWeights[i];
		                    	
		                    }
		                    else if (KERNELTYPE==EPANECHNIKOV){
		                    		            	      
		                    	normalizedDistWeightOrigin=0.75*(Math.pow(bandwidth[i],2)-Math.pow(distOrigin,2))/Math.pow(bandwidth[i],2)/sumOfEPANECHWeights[i];

		                    }
		                    else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED){
		                  
		                    	normalizedDistWeightOrigin=inverseDistO/sumOfInverseDistance[i];
		                    	  
		                    }
		                    
		                    else {
		    		            SystemOutput.println("No kernel type selected!");
		    		     			   
		    		            return null;

		    				}
		    		            
		    		            // Only negative weights are clamped here. A zero weight stays
		    		            // zero, so the result matches the inflow clamp.
		    		            if (normalizedDistWeightOrigin <(double)0){

		    		            	normalizedDistWeightOrigin=0;
		    		            }
		            		//// origin weighted 
		            	    double   weightedActualFlw= normalizedDistWeightOrigin*flows[(Integer)unitsInTheNeighborhood[i].get(j)][(Integer)unitsInTheNeighborhood[i].get(k)];
							 originWeightedActualFlowsWithinNeighborhood[i]+=weightedActualFlw;
			 				    
			 				double weightedExpectedFlw= normalizedDistWeightOrigin*ex.getBetweenUnitExpectation((Integer)unitsInTheNeighborhood[i].get(j),(Integer)unitsInTheNeighborhood[i].get(k))/2;
							
							originWeightedExpectedFlowsWithinNeighborhood[i]+=weightedExpectedFlw;
			            	    	}
		            	}
		            	}//j
		            	  }else{
		        		  
		        		  // With no positive bandwidth, both within-neighborhood totals are 0, so
		        		  // the unit's result uses only its own outflow and expectation.
		        		  originWeightedActualFlowsWithinNeighborhood[i]=0;	
		    		       originWeightedExpectedFlowsWithinNeighborhood[i] =0;
		        		  
		        	   }  
		            	  
		           }
		      
        	int n = getNumberofNodes();
    		float[] weightedActualOutflows = new float[n];
    		
    		float[] weightedExpectedOutflows = new float[n];
    		float[] smoothedChiSquareOutflow = new float[n];
    		for (int i=0; i<n; i++)
    		{
    			weightedActualOutflows[i] = weightedActualOutFlowFromTheNeighborhood[i] - originWeightedActualFlowsWithinNeighborhood[i];
    			
    			weightedExpectedOutflows[i] = weightedExpectedOutFlowFromTheNeighborhood[i] - originWeightedExpectedFlowsWithinNeighborhood[i];
    			
    			smoothedChiSquareOutflow[i] = (float)(Math.pow((weightedActualOutflows[i] - weightedExpectedOutflows[i]),2)/weightedExpectedOutflows[i]);
    		}
    			
        	
    		return (smoothedChiSquareOutflow);
		
	}

	/**
	 * Each undirected between-unit expectation is split evenly, taking half per partner over all
	 * other units. This must run after ex.setFlowData. Example: expectations of 10 and 6 to two
	 * partners give 5 + 3 = 8.
	 */
	private float getExpectationForAllInflows(int unitID,ExpectationSI ex){
		float expectation=0;
		float[][] flows = getFlows();
		
		for (int i=0; i<(flows.length); i++){
			if (unitID!=i){
				expectation +=(ex.getBetweenUnitExpectation(unitID,i))/2;
			}
		}

		
		return expectation;
	}
	
	/**
	 * This is the same sum as the inflow version, because the halved undirected expectation serves
	 * for either direction.
	 */
	private float getExpectationForAllOutflows(int unitID,ExpectationSI ex){
		float expectation=0;
		float[][] flows = getFlows();
		
		for (int i=0; i<(flows.length); i++){
			if (unitID!=i){
				expectation +=(ex.getBetweenUnitExpectation(unitID,i))/2;
			}
		}

		
		return expectation;
	}


	/**
	 * Each neighbor's hashCode is used as its unit index. That holds for Integer elements, since
	 * Integer.hashCode returns the value itself.
	 */
	private float getExpectationForInNeighborInflows(int unitID,ExpectationSI ex){
		float expectation=0;

		HashSet inNeighbors = getInNeighbors(unitID);
		Iterator iterator = inNeighbors.iterator();
		while (iterator.hasNext()){
			Object neigh = iterator.next();
			expectation +=(ex.getBetweenUnitExpectation(unitID,neigh.hashCode()))/2;
		}
	
		return expectation;
	}
	
	/**
	 * This is the same sum as above, taken over the out-neighbors.
	 */
	private float getExpectationForInNeighborOutflows(int unitID,ExpectationSI ex){
		float expectation=0;

		HashSet outNeighbors = getOutNeighbors(unitID);
		Iterator iterator = outNeighbors.iterator();
		while (iterator.hasNext()){
			Object neigh = iterator.next();
			expectation +=(ex.getBetweenUnitExpectation(unitID,neigh.hashCode()))/2;
		}
	
		return expectation;
	}

	/**
	 * Returns the n-vector containing population or other attribute data.
	 *
	 */
	public float[] getPopulation() {
		// The stored array itself is returned, so changes made by the caller show up in later
		// chi-square calculations.
		return this.pop;
	}

	/**
	 * Returns the population for the specified unit.
	 *
	 */
	public float getPopulation(int unitID) {
		return pop[unitID];
	}
}
