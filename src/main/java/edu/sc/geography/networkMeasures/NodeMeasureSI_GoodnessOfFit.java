package edu.sc.geography.networkMeasures;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.map.MapUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SystemOutput;
import edu.sc.geography.util.findDataFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Deviation from the spatial interaction model in terms of an inner output statistical fit
 * compared with the actual out going flows.
 * This class uses ExpectationSI_FLOW class to get expectations
 * 
 * @see ExpectationSI_FLOW
 */
public class NodeMeasureSI_GoodnessOfFit extends NodeMeasureSI {

    /**
     * Kept by reference: getPopulation returns this same array, and setPopulation replaces it
     * without copying.
     */
    private float[] pop;

    /**
	 * Triangular kernel function for weighted goodness of fit
	 */
	public static final int TRIANGULAR=1;
	
	/**
	 * Epanechnikov kernel function for weighted goodness of fit
	 */
	public static final int EPANECHNIKOV=2;
	
	/**
	 * Inverse distance weighted kernel function for weighted goodness of fit
	 */
	public static final int INVERSEDISTANCEWEIGHTED=3;
	
    /**
     * Shared by the smoothing methods. Each of them reloads it with setFlowData before use, so a
     * population set through setPopulation takes effect on the next call.
     */
    private ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

    /**
     * The constructor builds a NodeMeasureSI_GoodnessOfFit
     * object for the flow table given as a parameter.
     *
     * @param flows a flow table
     * @param pop is the population array
     * 
     */
    public NodeMeasureSI_GoodnessOfFit(float[][] flows, float[] pop) {
        super(flows);
        this.pop = pop;

    }

    /**
     * Calculates the chi-square values for the inflows of each origin and returns. 
     * 
     * @return array [ ] float
     */ 
    public  float[] calculateInFlowGoodnessOfFit() {
        int n = getNumberofNodes();
        float[] goodnessOfFitInFlow = new float[n];
        float[][] flows = getFlows();
        // A local model, separate from the field of the same name that the smoothing methods
        // reuse. It is loaded with the current flows and population on every call.
        ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

        // set expectations
        ex.setFlowData(flows, pop);
                

        float[] stDevOfInFlows = new float[flows.length]; // standard deviations of the in flows

        // calculate standard deviations for each origin
        for (int i = 0; i < n; i++) 
        {
			// Holds the n-1 off-diagonal inflows of unit i. The array has flows.length slots, so
			// the last slot stays 0 and is also passed to getStdDev.
			float[] inflws = new float[flows.length];//inflows of unit i
        	int cnt=0;
        	for (int j = 0; j < n; j++) 
            {
            	if (i!=j)
            	{
            		inflws[cnt]=flows[j][i]; //inflows of unit i
            		cnt++;
            	}
            }
        	stDevOfInFlows[i]=MathUtil.getStdDev(inflws); 
        	inflws=null;
        }
        
        // calculate chi-sqr values
        for (int i = 0; i < n; i++) 
        {
        	for (int j = 0; j < n; j++) 
            {
            	if (i!=j)
            	{
	            	double actualInFlow=flows [j][i];
	            	// Half of the pair expectation is taken as the expected one-way flow. Every
	            	// expected-flow sum in this class halves it the same way, so any change here
	            	// must be kept in step with the others.
	            	double expectedInFlow=ex.getBetweenUnitExpectation(i,j)/2.0d;
	            	// Each squared residual is scaled by the unit's own inflow standard deviation.
	            	// If that deviation is 0 the terms become infinite or NaN.
	            	goodnessOfFitInFlow[i]+=Math.pow((actualInFlow-expectedInFlow)/stDevOfInFlows[i] ,2.0);
            	}
            }
        }
        return goodnessOfFitInFlow;
    } // calculateInFlowGoodnessOfFit

    /**
     * Calculates the chi-square values for the outflows of each origin and returns. 
     * 
     * @return array [ ] float
     */ 
    public  float[] calculateOutFlowGoodnessOfFit() {
        int n = getNumberofNodes();
        float[] goodnessOfFitOutFlow = new float[n];
        float[][] flows = getFlows();
        ExpectationSI_FLOW ex = new ExpectationSI_FLOW(true);

        // set expectations
        ex.setFlowData(flows, pop);
                

        float[] stDevOfOutFlows = new float[flows.length]; // standard deviations of the out flows

        // calculate standard deviations for each origin
        for (int i = 0; i < n; i++) 
        {
			// Same layout as the inflow case: n-1 outflows, with the last slot left at 0.
			float[] outflws = new float[flows.length];//outflows of unit i
        	int cnt=0;
        	for (int j = 0; j < n; j++) 
            {
            	if (i!=j)
            	{
            		outflws[cnt]=flows[i][j]; //outflows of unit i
            		cnt++;
            	}
            }
        	stDevOfOutFlows[i]=MathUtil.getStdDev(outflws); 
        	outflws=null;
        }
        
        // calculate chi-sqr values
        for (int i = 0; i < n; i++) 
        {
        	for (int j = 0; j < n; j++) 
            {
            	if (i!=j)
            	{
	            	double actualOutFlow=flows [i][j];
	            	double expectedOutFlow=ex.getBetweenUnitExpectation(i,j)/2.0d;
	            	goodnessOfFitOutFlow[i]+=Math.pow((actualOutFlow-expectedOutFlow)/stDevOfOutFlows[i] ,2.0);
            	}
            }
        }
        return goodnessOfFitOutFlow;
    }	// calculateOutFlowGoodnessOfFit

    /**
     * Smooths the GoodnessOfFit Inflows values by uniform kernel function
     * @param neighborhood is the neighborhood structure
     * @return inflows smoothed values of the goodness of fit
     */    
    public  float[] smoothGoodnessOfFitInflowUsingUniformKernel(ArrayList<Object> neighborhood)
    {
    	float[][] flows = getFlows();
        ex.setFlowData(flows, pop);
        float[] actualFlowsInTheNeighborhood=new float [flows.length]; //actual flows within the neighborhood
        float[] actualInFlowInToTheNeighborhood=new float [flows.length]; //actual in come flows to the neighborhood
        float[] expectedFlowsInTheNeighborhood=new float[flows.length]; //expected flows within the neighborhood
        float[] expectedInFlowInToTheNeighborhood=new float [flows.length]; //expected in come flows to the neighborhood 
        float[] smoothedChiSquareInflow=null;
        // Slot 0 of the neighbourhood list holds, for each unit, a list of Integer indices of its
        // neighbours. The unit's own totals are added before its list is walked, so listing a unit
        // as its own neighbour would count it twice.
        ArrayList[] unitsInTheNeighborhood=(ArrayList [])neighborhood.get(0);
        for (int i=0; i<unitsInTheNeighborhood.length;i++)
        {
        	actualInFlowInToTheNeighborhood[i]=getInflow(i);
        	expectedInFlowInToTheNeighborhood[i]=getExpectationForAllInflows(i,ex);
        	for (int j=0; j<unitsInTheNeighborhood[i].size(); j++)
        	{
        		actualInFlowInToTheNeighborhood[i]+=getInflow(((Integer)unitsInTheNeighborhood[i].get(j)).intValue());
        		expectedInFlowInToTheNeighborhood[i]+=getExpectationForAllInflows(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),ex);
        		// Flows between unit i and neighbour j are added in both directions, since both
        		// are inflows to the combined area. For that reason the matching pair expectation
        		// two lines below is taken unhalved.
        		actualFlowsInTheNeighborhood[i]+=flows[((Integer)unitsInTheNeighborhood[i].get(j)).intValue()][i];
        		actualFlowsInTheNeighborhood[i]+=flows[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        		expectedFlowsInTheNeighborhood[i]+=ex.getBetweenUnitExpectation(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),i);
        		// Every ordered pair of distinct neighbours is visited, so each unordered pair is
        		// seen twice. The actual flow is taken once per direction and the pair expectation
        		// is halved each time, which adds up to one full expectation per pair.
        		for (int k=0; k<unitsInTheNeighborhood[i].size(); k++)
            	{
        			if (j!=k)
        			{
        				actualFlowsInTheNeighborhood[i]+=flows[((Integer)unitsInTheNeighborhood[i].get(j)).intValue()][((Integer)unitsInTheNeighborhood[i].get(k)).intValue()];
        				expectedFlowsInTheNeighborhood[i]+=ex.getBetweenUnitExpectation(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),((Integer)unitsInTheNeighborhood[i].get(k)).intValue())/2.0d;
        			}
            	}
        	}
        }
        
        int n = getNumberofNodes();
        float[] actualInflows=new float[n];
        float[] expectedInflows=new float[n];
        smoothedChiSquareInflow = new float[n];
        // This loop runs over getNumberofNodes(), while the totals above were filled per
        // neighbourhood entry, so the neighbourhood list needs one entry per node.
        for (int i=0; i<n; i++)
        {
        	// Subtracting every flow among the unit and its neighbours leaves only inflow from
        	// outside the neighbourhood. Example: unit 0 has inflow 10, of which 4 comes from
        	// neighbour 1. Unit 1 has inflow 7, of which 3 comes from unit 0. Internal flows total
        	// 4+3=7, so 10+7-7=10 arrives from outside.
        	actualInflows[i]=actualInFlowInToTheNeighborhood[i]-actualFlowsInTheNeighborhood[i];
        	
            expectedInflows[i]=expectedInFlowInToTheNeighborhood[i]-expectedFlowsInTheNeighborhood[i];
            
        	// Computes (actual-expected)^2/expected per unit. A zero expectation gives an infinite
        	// or NaN value and a negative one gives a negative value; there is no guard for
        	// either.
        	smoothedChiSquareInflow[i]=(float) (Math.pow((actualInflows[i]-expectedInflows[i]),2.0)/expectedInflows[i]);
        	
        }
        return smoothedChiSquareInflow;
    } // smoothGoodnessOfFitInflowUsingUniformKernel

    /**
     * Smooths the GoodnessOfFit Inflows values by weighted kernel functions  
     * @param neighborhood is the neighborhood structure
     * @param KERNELTYPE is the kernel function type
     * @return inflows smoothed values of the goodness of fit
     */    
    public  float[] smoothGoodnessOfFitInflowUsingWeightedKernel(ArrayList<Object> neighborhood, int KERNELTYPE)
    {
    	float[][] flows = getFlows();
        ex.setFlowData(flows, pop);
        float[] destinationWeightedActualFlowsWithinNeighborhood=new float[flows.length]; //actual flows within the neighborhood   
        float[] destinationWeightedExpectedFlowsWithinNeighborhood=new float[flows.length]; //expected flows within the neighborhood
        float[] smoothedWeightedGoodnessOfFitInflow=null;
        ArrayList[] unitsInTheNeighborhood=(ArrayList [])neighborhood.get(0);
        // Slot 2 of the neighbourhood list holds one bandwidth per unit. Slot 3 holds the distance
        // matrix, indexed [unit][neighbour].
        float[] bandwidth=(float [])neighborhood.get(2);
        float[][] distances=(float [][])neighborhood.get(3);
        float[] weightedActualInFlowInToTheNeighborhood=new float [flows.length]; //weighted actual inflows into the neighborhood 
        float[] weightedExpectedInFlowInToTheNeighborhood=new float [flows.length];//weighted expected inflows into the neighborhood
        float[] sumOfLinearWeights=new float[flows.length]; //sum of linear weights of each units neighbors' weights
    	float[] sumOfEPANECHWeights=new float[flows.length]; //sum of epanechnikov weights of each units neighbors' weights
    	float[] sumOfInverseDistance=new float[flows.length];//sum of inverse distance weights of each units neighbors' weights
    	if (KERNELTYPE==TRIANGULAR)
    	{
    		for (int i=0; i<unitsInTheNeighborhood.length; i++)
            {   
        	 	for (int j=0; j<unitsInTheNeighborhood[i].size();j++)
    			{
        	 		double distance=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        	 		// Triangular weight (b-d)/b. With bandwidth 10 and distance 4 it is 0.6; at
        	 		// distance 10 it is 0, and beyond that it is negative.
        	 		double distanceWeight=(bandwidth[i]-distance)/bandwidth[i];
        	 		sumOfLinearWeights[i]+=distanceWeight;
    			}
            }
    	}
    	else if (KERNELTYPE==EPANECHNIKOV)
    	{	
    		for (int i=0; i<unitsInTheNeighborhood.length; i++)
            {   
        	 	for (int j=0; j<unitsInTheNeighborhood[i].size();j++)
    			{
        	 		double distance=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        	 		// Computed as 0.75*(1-(d/b)^2). With bandwidth 10 and distance 2 this is
        	 		// 0.75*0.96=0.72. The per-neighbour weights below use the same expression and
        	 		// must stay equal to it so that they are normalised by a matching sum.
        	 		double distWeight=0.75d*(1-Math.pow(distance/bandwidth[i],2.0));
        	 		sumOfEPANECHWeights[i]+=distWeight;
    			}
            }
    	}
    	else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED)
    	{	
    		for (int i=0; i<unitsInTheNeighborhood.length; i++)
            {   
        	 	for (int j=0; j<unitsInTheNeighborhood[i].size();j++)
    			{
        	 		double distance=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        	 		// A neighbour at distance 0 gives an infinite weight and an infinite sum for
        	 		// that unit.
        	 		double distWeight=1/distance;
        	 		sumOfInverseDistance[i]+=distWeight;
    			}
            }
    	}	
    	
        for (int i=0; i<unitsInTheNeighborhood.length; i++)
        {
        	weightedActualInFlowInToTheNeighborhood[i]=getInflow(i);
        	 weightedExpectedInFlowInToTheNeighborhood[i]=getExpectationForAllInflows(i,ex);
        	 // With a bandwidth of zero or less the neighbours are skipped and the internal totals
        	 // forced to 0. The result then compares only the unit's own inflow with its own
        	 // expectation.
        	 if (bandwidth[i]>0)
        	 {
	        	 for (int j=0; j<unitsInTheNeighborhood[i].size();j++)
	    			{
		        	 	// Placeholder only. Each kernel branch overwrites it or the method
		        	 	// returns, so it never reaches the sums.
		        	 	double normalizedDistWeight=-9999999d;
		        	 	double distance=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
		        	 	double inverseDist=1/distance; // inverse distance weight
		        	 	
		        	 	// Triangle Fucntion Weights
		        	 	if (KERNELTYPE==TRIANGULAR)
		        	 		normalizedDistWeight=( (bandwidth[i]-distance)/bandwidth[i])/sumOfLinearWeights[i];
		        	 	// Epanechnikov Weights
		        	 	else if (KERNELTYPE==EPANECHNIKOV)
		        	 		normalizedDistWeight=0.75*(1-Math.pow(distance/bandwidth[i],2.0))/	sumOfEPANECHWeights[i];
		        	 	// Inverse Distance Weights
		        	 	else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED)
		        	 		normalizedDistWeight=inverseDist/sumOfInverseDistance[i];
		        	 	else
		        	 	{
		        	 		// This check sits inside the neighbour loop. An unknown KERNELTYPE is
		        	 		// reported, and null returned, only when some unit has a positive
		        	 		// bandwidth and at least one neighbour; otherwise the method returns
		        	 		// values with no neighbour terms.
		        	 		SystemOutput.println("No kernel type selected!");
		        	 		return null;
		        	 	}
		        	 
		        	 	// Negative weights are clipped so those neighbours add nothing. Triangular
		        	 	// weights for neighbours farther away than the bandwidth are one such
		        	 	// case.
		        	 	if (normalizedDistWeight<=0)
		        	 		normalizedDistWeight=0;
		        	 	double weightedActualInflw=normalizedDistWeight*getInflow(((Integer)unitsInTheNeighborhood[i].get(j)).intValue());
		        	 	weightedActualInFlowInToTheNeighborhood[i]+=weightedActualInflw;
		        	 	double weightedExpectedInflw=normalizedDistWeight*getExpectationForAllInflows(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),ex);
		        	 	weightedExpectedInFlowInToTheNeighborhood[i]+=weightedExpectedInflw;
		        	 	// Unit i's own inflow enters at full weight, so the flow from neighbour j
		        	 	// to i is subtracted unweighted. The flow from i to j is part of j's
		        	 	// weighted inflow and takes j's weight.
		        	 	destinationWeightedActualFlowsWithinNeighborhood[i]+=flows[((Integer)unitsInTheNeighborhood[i].get(j)).intValue()][i];	        	 	
		        	 	destinationWeightedActualFlowsWithinNeighborhood[i]+=normalizedDistWeight*flows[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
		        	 	destinationWeightedExpectedFlowsWithinNeighborhood[i]+=ex.getBetweenUnitExpectation(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),i);
		        	 	for (int k=0; k<unitsInTheNeighborhood[i].size(); k++)
		            	{
		        			if (j!=k)
		        			{
		        				double normalizedDistWeightDestination=-9999999d;
		        	        	// Weight of destination k, because the flow from j to k counts as
		        	        	// part of k's weighted inflow.
		        	        	double distDestination=distances[i][((Integer)unitsInTheNeighborhood[i].get(k)).intValue()];
		        	        	double inverseDistD=1/distDestination; // inverse distance weight
		        	        	
		        	        	// Triangle Fucntion Weights
		        	        	if (KERNELTYPE==TRIANGULAR)
		        	        		normalizedDistWeightDestination=( (bandwidth[i]-distDestination)/bandwidth[i])/sumOfLinearWeights[i];  
		        	        	// Epanechnikov Weights
		        	        	else if (KERNELTYPE==EPANECHNIKOV)
		        	        		normalizedDistWeightDestination=0.75*(1-Math.pow(distDestination/bandwidth[i],2.0))/	sumOfEPANECHWeights[i];
		        	        	// Inverse Distance Weights
		        	        	else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED)
		        	        		normalizedDistWeightDestination=inverseDistD/sumOfInverseDistance[i];
		        	        	else
		        	        	{
		        	 	 			SystemOutput.println("No kernel type selected!");
		        	 	 			return null;
		        	        	}            		
		                        
		        	        	if (normalizedDistWeightDestination<=0)
		        	        		normalizedDistWeightDestination=0;
		                    	double weightedActualFlw=normalizedDistWeightDestination*flows[((Integer)unitsInTheNeighborhood[i].get(j)).intValue()][((Integer)unitsInTheNeighborhood[i].get(k)).intValue()];
		                    	destinationWeightedActualFlowsWithinNeighborhood[i]+=weightedActualFlw;
		                    	double weightedExpectedFlw=normalizedDistWeightDestination*ex.getBetweenUnitExpectation(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),((Integer)unitsInTheNeighborhood[i].get(k)).intValue())/2.0d;
		                    	destinationWeightedExpectedFlowsWithinNeighborhood[i]+=weightedExpectedFlw;
		        			}
		            	}
	    		  }
	        	 }
	        	 else
	        	 {
	        		destinationWeightedActualFlowsWithinNeighborhood[i]=0;
	        		destinationWeightedExpectedFlowsWithinNeighborhood[i]=0;
	        	 }
        }
        
        int n = getNumberofNodes();
        float[] weightedActualInflows=new float[n];
        float[] weightedExpectedInflows=new float[n];
        smoothedWeightedGoodnessOfFitInflow= new float[n];
        
        for (int i=0; i<n; i++)
        {
        	weightedActualInflows[i]=weightedActualInFlowInToTheNeighborhood[i]-destinationWeightedActualFlowsWithinNeighborhood[i];
            weightedExpectedInflows[i]=weightedExpectedInFlowInToTheNeighborhood[i]-destinationWeightedExpectedFlowsWithinNeighborhood[i];
            // Squares the relative deviation (actual-expected)/expected, so this value does not
            // scale with flow size. The uniform-kernel results instead divide the squared
            // difference by the expectation once.
            smoothedWeightedGoodnessOfFitInflow[i]=(float) Math.pow(((weightedActualInflows[i]-weightedExpectedInflows[i])/weightedExpectedInflows[i]),2.0);
        }
        
        return smoothedWeightedGoodnessOfFitInflow;
    } //smoothGoodnessOfFitInflowUsingWeightedKernel
    
    /**
     * Smooths the chi-square Outflows values by uniform kernel function 
     * @param neighborhood is the neighborhood structure
     * @return outflows smoothed chi-square values
     */  
    public  float[] smoothChiSquareOutflowUsingUniformKernel(ArrayList<Object> neighborhood)
    {
    	float[][] flows = getFlows();
        ex.setFlowData(flows, pop);
        float[] actualOutFlowFromTheNeighborhood=new float [flows.length]; //actual out go flows from the neighborhood
        float[] actualFlowsInTheNeighborhood=new float [flows.length]; //actual flows within the neighborhood
        float[] expectedFlowsInTheNeighborhood=new float[flows.length]; //expected flows within the neighborhood
        float[] expectedOutFlowFromTheNeighborhood=new float [flows.length]; //expected out go flows from the neighborhood 
        float[] smoothedChiSquareOutflow=null;
        ArrayList[] unitsInTheNeighborhood=(ArrayList [])neighborhood.get(0);
        for (int i=0; i<unitsInTheNeighborhood.length;i++)
        {
        	actualOutFlowFromTheNeighborhood[i]=getOutflow(i);
        	expectedOutFlowFromTheNeighborhood[i]=getExpectationForAllOutflows(i,ex);
        	for (int j=0; j<unitsInTheNeighborhood[i].size(); j++)
        	{
        		actualOutFlowFromTheNeighborhood[i]+=getOutflow(((Integer)unitsInTheNeighborhood[i].get(j)).intValue());
        		expectedOutFlowFromTheNeighborhood[i]+=getExpectationForAllOutflows(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),ex);
        		actualFlowsInTheNeighborhood[i]+=flows[((Integer)unitsInTheNeighborhood[i].get(j)).intValue()][i];
        		actualFlowsInTheNeighborhood[i]+=flows[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        		expectedFlowsInTheNeighborhood[i]+=ex.getBetweenUnitExpectation(i,((Integer)unitsInTheNeighborhood[i].get(j)).intValue());
        		for (int k=0; k<unitsInTheNeighborhood[i].size(); k++)
            	{
        			if (j!=k)
        			{
        				actualFlowsInTheNeighborhood[i]+=flows[((Integer)unitsInTheNeighborhood[i].get(j)).intValue()][((Integer)unitsInTheNeighborhood[i].get(k)).intValue()];
        				expectedFlowsInTheNeighborhood[i]+=ex.getBetweenUnitExpectation(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),((Integer)unitsInTheNeighborhood[i].get(k)).intValue())/2.0d;
        			}
            	}
        	}
        }
        
        int n = getNumberofNodes();
        float[] weightedActualOutflows=new float[n];
        float[] weightedExpectedOutflows=new float[n];
        smoothedChiSquareOutflow= new float[n];
        
        for (int i=0; i<n; i++)
        {
        	weightedActualOutflows[i]=actualOutFlowFromTheNeighborhood[i]-actualFlowsInTheNeighborhood[i];
            weightedExpectedOutflows[i]=expectedOutFlowFromTheNeighborhood[i]-expectedFlowsInTheNeighborhood[i];
            // Same form as the uniform inflow result, with the same behaviour on a zero or
            // negative expectation.
            smoothedChiSquareOutflow[i]=(float) (Math.pow((weightedActualOutflows[i]-weightedExpectedOutflows[i]),2.0)/weightedExpectedOutflows[i]);
        }
        
        return smoothedChiSquareOutflow;
    } // smoothChiSquareOutflowUsingUniformKernel
    
    /**
     * Smooths the weighted goodness of fit Outflows values by weighted kernel functions 
     * @param neighborhood is the neighborhood structure
     * @param KERNELTYPE is the kernel function type
     * @return outflows smoothed chi-square values
     */      
    public  float[] smoothChiSquareOutflowUsingWeightedKernel(ArrayList<Object> neighborhood, int KERNELTYPE)
    {
    	float[][] flows = getFlows();
        ex.setFlowData(flows, pop);
        float[] originWeightedActualFlowsWithinNeighborhood=new float[flows.length]; //actual flows within the neighborhood   
        float[] originWeightedExpectedFlowsWithinNeighborhood=new float[flows.length]; //expected flows within the neighborhood
        float[] smoothedChiSquareOutflow=null;
        ArrayList[] unitsInTheNeighborhood=(ArrayList [])neighborhood.get(0);
        float[] bandwidth=(float [])neighborhood.get(2);
        float[][] distances=(float [][])neighborhood.get(3);
        float[] weightedActualOutFlowFromTheNeighborhood=new float [flows.length]; //weighted actual outflows from the neighborhood 
        float[] weightedExpectedOutFlowFromTheNeighborhood=new float [flows.length];//weighted expected outflows from the neighborhood
        float[] sumOfLinearWeights=new float[flows.length]; //sum of linear weights of each units neighbors' weights
    	float[] sumOfEPANECHWeights=new float[flows.length]; //sum of epanechnikov weights of each units neighbors' weights
    	float[] sumOfInverseDistance=new float[flows.length];//sum of inverse distance weights of each units neighbors' weights
    	if (KERNELTYPE==TRIANGULAR)
    	{
    		for (int i=0; i<unitsInTheNeighborhood.length; i++)
            {   
        	 	for (int j=0; j<unitsInTheNeighborhood[i].size();j++)
    			{
        	 		double distance=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        	 		double distanceWeight=(bandwidth[i]-distance)/bandwidth[i];
        	 		sumOfLinearWeights[i]+=distanceWeight;
    			}
            }
    	}
    	else if (KERNELTYPE==EPANECHNIKOV)
    	{	
    		for (int i=0; i<unitsInTheNeighborhood.length; i++)
            {   
        	 	for (int j=0; j<unitsInTheNeighborhood[i].size();j++)
    			{
        	 		double distance=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        	 		double distWeight=0.75*(1-Math.pow(distance/bandwidth[i],2));
        	 		sumOfEPANECHWeights[i]+=distWeight;
    			}
            }
    	}
    	else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED)
    	{
    		for (int i=0; i<unitsInTheNeighborhood.length; i++)
            {   
        	 	for (int j=0; j<unitsInTheNeighborhood[i].size();j++)
    			{
        	 		double distance=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        	 		double distWeight=1/distance;
        	 		sumOfInverseDistance[i]+=distWeight;
    			}
            }
    	}	
    	
        for (int i=0; i<unitsInTheNeighborhood.length; i++)
        {
        	weightedActualOutFlowFromTheNeighborhood[i]=getOutflow(i);
        	 weightedExpectedOutFlowFromTheNeighborhood[i]=getExpectationForAllOutflows(i,ex); //expected out flow from a origin
        		 // As in the inflow version, a non-positive bandwidth leaves only the unit's own
        		 // outflow and its own expectation.
        		 if (bandwidth[i]>0)
        		 {
		        	 for (int j=0; j<unitsInTheNeighborhood[i].size();j++)
		    			{
			        	 	double normalizedDistWeight=-9999999d;
			        	 	double distance=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
			        	 	double inverseDist=1/distance; // inverse distance weight
			        	 	
			        	 	// Triangle Fucntion Weights
			        	 	if (KERNELTYPE==TRIANGULAR)
			        	 		normalizedDistWeight=( (bandwidth[i]-distance)/bandwidth[i])/sumOfLinearWeights[i];
			        	 	// Epanechnikov Weights
			        	 	else if (KERNELTYPE==EPANECHNIKOV)
			        	 		normalizedDistWeight=0.75*(1-Math.pow(distance/bandwidth[i],2.0))/	sumOfEPANECHWeights[i];
			        	 	// Inverse Distance Weights
			        	 	else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED)
			        	 		normalizedDistWeight=inverseDist/sumOfInverseDistance[i];
			        	 	else
			        	 	{
			        	 		SystemOutput.println("No kernel type selected!");
			        	 		return null;
			        	 	}
			        	 
			        	 	if (normalizedDistWeight<=0)
			        	 		normalizedDistWeight=0;
        	 		        double weightedActualOutflw=normalizedDistWeight*getOutflow(((Integer)unitsInTheNeighborhood[i].get(j)).intValue());
        	 			    weightedActualOutFlowFromTheNeighborhood[i]+=weightedActualOutflw;
        	 		        double weightedExpectedOutflw=normalizedDistWeight*getExpectationForAllOutflows(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),ex);
        	 		        weightedExpectedOutFlowFromTheNeighborhood[i]+=weightedExpectedOutflw;
        	 		        // Mirror of the inflow case: unit i's outflow counts at full weight,
        	 		        // so i to j is unweighted. The flow from j to i belongs to j's
        	 		        // weighted outflow and takes j's weight.
        	 		        originWeightedActualFlowsWithinNeighborhood[i]+=normalizedDistWeight*flows[(((Integer)unitsInTheNeighborhood[i].get(j)).intValue())][i];
        	 		        originWeightedActualFlowsWithinNeighborhood[i]+=flows[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        	 		        originWeightedExpectedFlowsWithinNeighborhood[i]+=ex.getBetweenUnitExpectation(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),i);
        	 		        for (int k=0; k<unitsInTheNeighborhood[i].size(); k++)
        	 		        {
        	 		        	if(j!=k)
        	 		        	{
        	 		        		double normalizedDistWeightOrigin=-9999999d;
        	 		        		// Weight of origin j, since the flow from j to k counts as
        	 		        		// part of j's weighted outflow.
        	 		        		double distOrigin=distances[i][((Integer)unitsInTheNeighborhood[i].get(j)).intValue()];
        	 		        		double inverseDistO=1/distOrigin;
        	 		        		
        	 		        		//Triangle Function Weigths
        	 		        		if (KERNELTYPE==TRIANGULAR)
        	 		        			normalizedDistWeightOrigin=(bandwidth[i]-distOrigin)/bandwidth[i]/sumOfLinearWeights[i];
        	 		        		// Epanechnikov Weights
        	 		        		else if (KERNELTYPE==EPANECHNIKOV)
        	 		          	 		normalizedDistWeightOrigin=0.75*(1-Math.pow(distOrigin/bandwidth[i],2.0))/	sumOfEPANECHWeights[i];
        	 		          	 	// Inverse Distance Weights
        	 		          	 	else if (KERNELTYPE==INVERSEDISTANCEWEIGHTED)
        	 		          	 		normalizedDistWeightOrigin=inverseDistO/sumOfInverseDistance[i];
        	 		          	 	else
        	 		          	 	{
        	 		          	 		SystemOutput.println("No kernel type selected!");
        	 		          	 		return null;
        	 		          	 	}
        	 		        		// Same clipping as the other weights; a weight of exactly 0
        	 		        		// passes through unchanged, which has the same effect.
        	 		        		if (normalizedDistWeightOrigin<0)
        	 		        			normalizedDistWeightOrigin=0;
        	 		        		
    		        	 		    double weightedActualFlw=normalizedDistWeightOrigin*flows[((Integer)unitsInTheNeighborhood[i].get(j)).intValue()][((Integer)unitsInTheNeighborhood[i].get(k)).intValue()];
            		                originWeightedActualFlowsWithinNeighborhood[i]+=weightedActualFlw;
            		            	double weightedExpectedFlw=normalizedDistWeightOrigin*ex.getBetweenUnitExpectation(((Integer)unitsInTheNeighborhood[i].get(j)).intValue(),((Integer)unitsInTheNeighborhood[i].get(k)).intValue())/2.0d;
            		            	originWeightedExpectedFlowsWithinNeighborhood[i]+=weightedExpectedFlw;
        	 		        	}
    	        	    	}
		    			}
        		 }	
        		 else
        		 {
        			 originWeightedActualFlowsWithinNeighborhood[i]=0;
        			 originWeightedExpectedFlowsWithinNeighborhood[i]=0;
        		 }
        }
        
        int n = getNumberofNodes();
        float[] weightedActualOutflows=new float[n];
        float[] weightedExpectedOutflows=new float[n];
        smoothedChiSquareOutflow= new float[n];
        
        for (int i=0; i<n; i++)
        {
        	  weightedActualOutflows[i]=weightedActualOutFlowFromTheNeighborhood[i]-originWeightedActualFlowsWithinNeighborhood[i];
              weightedExpectedOutflows[i]=weightedExpectedOutFlowFromTheNeighborhood[i]-originWeightedExpectedFlowsWithinNeighborhood[i];
              smoothedChiSquareOutflow[i]=(float) (Math.pow((weightedActualOutflows[i]-weightedExpectedOutflows[i]),2.0)/weightedExpectedOutflows[i]);
           	
        }
        
        return smoothedChiSquareOutflow;
    } // smoothChiSquareOutflowUsingWeightedKernel
    
    /**
     * Calculates the expectation for inflow of a origin unit and returns.
     *
     * @param unitID (index of the origin unit)
     * @param ex the expectation model
     *
     * @return expectation expectation for an origin (inflow).
     */
    private float getExpectationForAllInflows(int unitID, ExpectationSI ex) 
    {
		float expectation = 0.0F;

        float[][] flows = getFlows();

        // Sums the halved pair expectation over every unit except unitID. The body is identical to
        // getExpectationForAllOutflows.
        for (int i = 0; i < flows.length; i++) 
        {
        	if (unitID!=i)
        		expectation += ex.getBetweenUnitExpectation(unitID, i) / 2.0; 
		}	

		return expectation;
    } // getExpectationForAllInflows

    
    /**
     * Calculates the expectation for outflow of a origin unit and returns.
     *
     * @param unitID (index of the origin unit)
     * @param ex the expectation model
     *
     * @return expectation expectation for an origin (outflow).
     */
    private float getExpectationForAllOutflows(int unitID, ExpectationSI ex) 
    {
		float expectation = 0.0F;

        float[][] flows = getFlows();

        for (int i = 0; i < flows.length; i++) 
        {
        	if (unitID!=i)
        		expectation += ex.getBetweenUnitExpectation(unitID, i) / 2.0; 
		}	

		return expectation;
    } // getExpectationForAllOutflows
    
    
    /**
     * Calculates the expectation for inflow of a origin unit from its in-neighbors and returns.
     *
     * @param unitID
     *            (index of the origin unit)
     * @param ex
     *            the expectation model
     *
     * @return expectation expectation for an origin (inflow).
     */
    private float getExpectationForInNeighborInflows(int unitID,
            ExpectationSI ex) {
        float expectation = 0.0F;
        HashSet inNeighbors = getInNeighbors(unitID);
        Iterator iterator = inNeighbors.iterator();
        while (iterator.hasNext()) {
        	Object neigh = iterator.next();
            // Each set element's hashCode is used as the unit index. For Integer elements hashCode
            // equals the wrapped int value, so the set must hold Integer unit indices.
            expectation += ex.getBetweenUnitExpectation(unitID, neigh.hashCode()) / 2.0;
        }

        return expectation;

    } // getExpectationForInNeighborInflows

    /**
     * Calculates the expectation for outflow of a origin unit to its out-neighbors and returns.
     *
     * @param unitID
     *            (index of the origin unit)
     * @param ex
     *            the expectation model
     *
     * @return expectation expectation for an origin (outflow).
     */
    private float getExpectationForInNeighborOutflows(int unitID,
            ExpectationSI ex) {
        float expectation = 0.0F;
        HashSet outNeighbors = getOutNeighbors(unitID);
        Iterator iterator = outNeighbors.iterator();
        while (iterator.hasNext()) {
        	Object neigh = iterator.next();
            // Same rule as the in-neighbour version: set elements stand for unit indices through
            // hashCode, which for an Integer is its int value.
            expectation += ex.getBetweenUnitExpectation(unitID, neigh.hashCode()) / 2.0;
        }

        return expectation;

    } // getExpectationForInNeighborOutflows

    /**
     * Returns the array that keeps the data of the populations of the nodes.
     *
     * @return the population array
     */
    public float[] getPopulation() {
        return pop;
    } // getPopulation

    /**
     * Sets the array that keeps the data of the populations of the nodes.
     *
     * @param population the population array
     */
    public void setPopulation(float[] population) {
        pop = population;
    } // setPopulation

    /**
     * Gets the population value on a given index.
     *
     * @param unitID
     *            (index of the origin unit)
     *
     * @return a population for an origin that has the index that is given by the
     *         parameter.
     */
    public float getPopulation(int unitID) {
        return pop[unitID];
    } // getPopulation

    public static void main(String[] args) 
    {		    	
    	//shapefile of the counties
    	ShapeFile shp=null;
    	 
    	// Paths are built with backslash separators.
    	String shapefilename=findDataFolder.find()+"\\migrationdata\\TransformedToList\\continental_cnty_simplified.shp";

        try
        {
            shp = new ShapeFile(shapefilename);
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
            // Without the shapefile no neighbourhood can be built, so main stops here.
            return;
        }
                
        File filepop = new File(findDataFolder.find()+"\\migrationdata\\continental_cnty_Population.csv");
        ReadCSVFile popCSV=new ReadCSVFile(filepop,true);
        int rCnt = popCSV.rowCount;
        float[] populationMatrix =new float[rCnt];
        for (int i=0; i<rCnt;i++)
        {
        	// Column 1 must hold whole numbers. A parse failure here is not caught and ends main.
        	populationMatrix[i]=(float) (Integer.parseInt(popCSV.values[i][1]));
        }
        
        //read flows 
        File fileFlow=new File(findDataFolder.find()+"\\migrationdata\\continental_cnty_Migrationflows.csv");
        ReadCSVFile flowCSV=new ReadCSVFile(fileFlow,true);		
        rCnt = flowCSV.rowCount;
        int cCnt=flowCSV.colCount;
        
        // Column 0 of the flow file is not copied, so file column j lands in table column j-1. The
        // table therefore has one column fewer than the file.
        float[][] flowTable=new float [rCnt][cCnt-1];
        
        for (int i=0; i<rCnt; i++)
        {
        	for (int j=1; j<cCnt; j++)
        	{
        		try
        		{
	        			// An empty cell counts as zero flow.
	        			if (flowCSV.values[i][j]==null)
	        				flowTable[i][j-1]=0;
	        			else
	        			{
	        				float weight=(float) (1.0/Integer.parseInt(flowCSV.values[i][j]));
	        				flowTable[i][j-1]=(float)Integer.parseInt(flowCSV.values[i][j]);
	        			}
        		}
        		catch(Exception ee)
        		{
        			// The row is printed 1-based. A cell that fails to parse is logged and left at
        			// 0, and reading continues.
        			System.out.println("row="+(i+1)+", col="+(j)+", value="+flowCSV.values[i][j]+","+flowCSV.values[i][j-1]);
        			ee.printStackTrace();
        		}
        	}
        }
        //create a smoothedChiSquare instance for the flow table
        NodeMeasureSI_GoodnessOfFit deneme= new NodeMeasureSI_GoodnessOfFit(flowTable,populationMatrix);
        //first neighborhood structure
        ArrayList<Object> neighborhood1000000=MapUtil.determineNeighborhoodBasedOnPopulation(shp, populationMatrix,1.0E6);
        //Inflows
        float[] inflow=deneme.smoothGoodnessOfFitInflowUsingUniformKernel(neighborhood1000000);
        String[] colnames=new String [5];
        String[] rownames =new String [rCnt];
        colnames[0]="fips";
        colnames[1]="inflow";
        colnames[2]="outflow";
        colnames[3]="weightedinflow";
        colnames[4]="weightedoutflow";
        for (int i=0; i<rownames.length; i++)
        {
        	// Row labels are the 0-based unit indices.
        	rownames[i]=""+i;
        }
        // Has one column fewer than colnames. Only column 0 is filled here; the others stay 0.
        float[][] centralityMeasures=new float [rownames.length][colnames.length-1];
        for (int j=0; j<rownames.length; j++)
		{
        	centralityMeasures[j][0]=inflow[j];
		}
      
        ReadCSVFile.writeToCSV(colnames, rownames,centralityMeasures, findDataFolder.find()+"\\smoothedChiSquare.csv");
    	
    } // main
} // end of NodeMeasureSI_GoodnessOfFit
