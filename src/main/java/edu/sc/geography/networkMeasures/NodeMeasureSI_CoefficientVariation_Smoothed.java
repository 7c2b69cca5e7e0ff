/*
 * Computes, for every node of a flow matrix, the coefficient of variation (standard deviation over
 * mean) of the flows on its links, either directly or after spatial kernel smoothing. Both public
 * methods pick each node's neighbor set through the inherited getNeighbors, getInNeighbors or
 * getOutNeighbors according to the UNDIRECTED_CV, INFLOW_CV or OUTFLOW_CV code, read link flows as
 * flows[from][to], and finish through getStdDev and MathUtil.getMean. smoothCoefficientVariation
 * first copies the caller's neighborhood list into instance fields and fills the weight-sum
 * arrays. It then builds, per node, a list of SubLink records in which links to kernel members are
 * replaced by those members' own links, scaled by kernel weights.
 */
package edu.sc.geography.networkMeasures;

import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.SystemOutput;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class NodeMeasureSI_CoefficientVariation_Smoothed extends NodeMeasureSI{

	public static Hashtable<String, Integer> shapeIDHash = new Hashtable<String, Integer>();
	private static int idCol = 0;
	
	/**
	 * Codes that choose which flows form each node's sample: inflow plus outflow, inflow only, or
	 * outflow only; any other value leaves the neighbor set null, and iterating it then throws a
	 * NullPointerException.
	 */
	public final static int UNDIRECTED_CV=1;
	public final static int INFLOW_CV=2;
	public final static int OUTFLOW_CV=3;

	
	//Kernels
	public static final int TRIANGULAR = 1;
	public static final int EPANECHNIKOV = 2;
	public static final int GAUSSIAN = 3;
	public static final int UNIFORM = 4;
	
	/**
	 * Caller-supplied list read by position: 0 holds the kernel members of each node, 1 the flows
	 * to and from each kernel, 2 each node's bandwidth and 3 the distance matrix, all cast without
	 * checks in smoothCoefficientVariation.
	 */
	private ArrayList<Object> neighborhood;
	private ArrayList<Integer>[] unitsInTheNeighborhood;
	private double[] flowtofromKernel;
	/**
	 * Kernel radius per center node; every distance is divided by it, so a zero entry yields
	 * infinite or NaN weights.
	 */
	private float[] bandwidth;
	private float[][] distances; // distance from kernel center to its neighbors
	private int kernelType;
	/**
	 * Per-center normalizing sums, one array per kernel type, each starting at 1 for the center
	 * plus its kernel members' weights; filled only when normalize is true.
	 */
	private float[] sumOfLinearWeights;
	private float[] sumOfEPANECHWeights;
	private float[] sumOfGaussian;
	
	
	public NodeMeasureSI_CoefficientVariation_Smoothed(float[][] flows) {
		super(flows);
	}
	
	
	/** Calculate coefficient of variation with basic flow data alone. No smoothing
	 */
	public float[] calculateCoefficientVariation(int coefficientVariationType,boolean considerAllPotentialFlows){
		int n = getNumberofNodes();
		float[][] flows = getFlows();
		float [] cv = new float[n];
		
		for(int i=0;i<n;i++){
		
			HashSet neighbors = null;
			if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.UNDIRECTED_CV){
			 neighbors = getNeighbors(i);
			}
			else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.INFLOW_CV){
				neighbors = getInNeighbors(i);
			}
			else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.OUTFLOW_CV){
				neighbors = getOutNeighbors(i);
			}
			
		    float[] flowVolume;
		    
			// With considerAllPotentialFlows the sample has flows.length-1 slots, one per other
			// node, and the slots past the real neighbors stay zero. E.g. one neighbor with flow
			// 20 among 3 nodes gives {20,0}: mean 10, stdev 10, CV 1.0, while the neighbor-only
			// sample {20} gives CV 0.
			if (considerAllPotentialFlows)
				flowVolume = new float[flows.length-1]; // array of flows associated with vertex i
			else	
			    flowVolume = new float[neighbors.size()]; // array of flows associated with vertex i
			
			int k=0;
			
			for (Iterator iter = neighbors.iterator();iter.hasNext();){
				Object neigh = iter.next();
			    // The neighbor element's hashCode() serves as its index into flows; inflow comes
			    // from the neighbor's row, outflow from i's row.
			    float inflw = flows[neigh.hashCode()][i];
				float outflw = flows[i][neigh.hashCode()];
				if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.UNDIRECTED_CV){
					flowVolume[k] = inflw + outflw;
				}
				else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.INFLOW_CV){
					flowVolume[k] = inflw;
				}
				else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.OUTFLOW_CV){
					flowVolume[k] = outflw;
				}
			    k++;
			}
			
			// for the rest of the nodes, assume that there are no flows. Therefore, consider these to be zero.
			if (considerAllPotentialFlows){
				// Java already zero-fills new arrays, so this loop only makes explicit that the
				// unfilled slots count as zero flows.
				for(;k<flowVolume.length;k++){
					flowVolume[k]=0;
			    }
			}
			double mean =  MathUtil.getMean(flowVolume);
			double stdev = getStdDev(flowVolume);
			// When every flow in the sample is zero, stdev and mean are both zero and the entry
			// becomes NaN.
			cv[i] = (float) (stdev/mean);
			flowVolume = null;
		}
		return cv;
	}
	
	/**
	 * Population standard deviation of the values, ignoring NaN entries.
	 */
	private float getStdDev(float[] values){
		// Example: {20,30} with mean 25 gives squared deviations 25+25=50; divided by count 2 this
		// is 25, and the square root is 5.
		double mean = MathUtil.getMean(values);
		double stddev=0;
		int count=0;
		
		for(int i=0;i<values.length;i++){
			if (!Double.isNaN(values[i])){
			 stddev = stddev+(values[i]-mean)*(values[i]-mean);
			 count++;
			}
		}
		// Divides by the number of non-NaN values (population form, not count-1); an empty or
		// all-NaN array gives 0/0, which is NaN.
		stddev = stddev/count;
		stddev = Math.sqrt(stddev);
	
		return (float) stddev; 
	}
	
	/**
	 * Coefficient of variation after adding kernel-weighted flows of the neighbors in each node's kernel.
	 * @param neighborhood units in the neighborhood, flows to/from kernel, bandwidths and distances
	 */
	public float[] smoothCoefficientVariation(int coefficientVariationType,boolean considerAllPotentialFlows,ArrayList<Object> neighborhood,int KERNELTYPE,boolean normalize){
		// Each call overwrites these fields with the pieces of the new neighborhood list.
		this.neighborhood = neighborhood;
		this.kernelType = KERNELTYPE;
	
		float[][] flows = getFlows();
		int n = getNumberofNodes();

		

		
			unitsInTheNeighborhood = (ArrayList[])neighborhood.get(0);
			flowtofromKernel = (double[])neighborhood.get(1);
			bandwidth = (float[])this.neighborhood.get(2);
			distances = (float[][])this.neighborhood.get(3);
			// The weight-sum arrays are allocated on every call, one slot per row of flows.
			this.sumOfLinearWeights = new float[flows.length];
			this.sumOfEPANECHWeights = new float[flows.length];
			this.sumOfGaussian = new float[flows.length];
			
			// Each normalizing sum begins at 1 to count the center node, then adds each kernel
			// member's weight. E.g. triangular with two members at half the bandwidth: 1+0.5+0.5 =
			// 2, so each member's weight later becomes 0.5/2 = 0.25. UNIFORM gets no sum because
			// its weight is never normalized.
			if (normalize){
			 if (KERNELTYPE == NodeMeasureSI_CoefficientVariation_Smoothed.TRIANGULAR){
				for(int i=0;i<unitsInTheNeighborhood.length;i++){
					sumOfLinearWeights[i] = 1;
					for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
						double distance = distances[i][(unitsInTheNeighborhood[i].get(j)).intValue()];
						// Triangular: 1 - d/h, falling linearly from 1 at the center to 0 at the
						// bandwidth; a distance beyond the bandwidth makes it negative.
						double weight = 1 - distance/bandwidth[i];
						sumOfLinearWeights[i] += weight;
					}

				}
			 }
			 if (KERNELTYPE == NodeMeasureSI_CoefficientVariation_Smoothed.EPANECHNIKOV){
				for(int i=0;i<unitsInTheNeighborhood.length;i++){
					sumOfEPANECHWeights[i] = 1;
					for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
						double distance = distances[i][(unitsInTheNeighborhood[i].get(j)).intValue()];
						// Epanechnikov: 1 - (d/h)^2; d/h = 0.5 gives 0.75.
						double weight = 1 - Math.pow(distance/bandwidth[i],2);
						sumOfEPANECHWeights[i] += weight;
					}

				}
			 }

			 if (KERNELTYPE == NodeMeasureSI_CoefficientVariation_Smoothed.GAUSSIAN){
				for(int i=0;i<unitsInTheNeighborhood.length;i++){
					sumOfGaussian[i]= 1;
					for(int j=0;j<unitsInTheNeighborhood[i].size();j++){
						double distance = distances[i][(unitsInTheNeighborhood[i].get(j)).intValue()];
						// Gaussian: exp(-(d/h)^2); d/h = 0.5 gives about 0.779, and the weight
						// never reaches zero.
						double weight = Math.exp(-Math.pow(distance/bandwidth[i],2));
						sumOfGaussian[i] += weight;
					}

				}
			 }
			}
	
			
			
		float[] coefficientVariation = new float[n];
		// subgraph[i] collects node i's smoothed links as SubLink records, at most one per
		// distinct far-end node.
		ArrayList subgraph[] = new ArrayList[n];
			float[] totalInflow = new float[n];
			float[] totalOutflow = new float[n];
			
			for(int i=0;i<n;i++){
				subgraph[i] = new ArrayList();
				float totalinFlow = 0f;
				float totaloutFlow = 0f;
				ArrayList<Integer> neighborsInKernel = unitsInTheNeighborhood[i];
				coefficientVariation[i]=0;
				
				HashSet neighbors = null;
				if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.UNDIRECTED_CV){
				 neighbors = getNeighbors(i);
				}
				else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.INFLOW_CV){
					neighbors = getInNeighbors(i);
				}
				else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.OUTFLOW_CV){
					neighbors = getOutNeighbors(i);
				}
				
				// Step 1: direct neighbors of i outside its kernel keep their raw, unweighted
				// flows; neighbors inside the kernel are skipped here and enter only through step
				// 2.
				for (Iterator iter = neighbors.iterator();iter.hasNext();){
					Object neigh = iter.next();
					boolean neighborInKernel = false;
					// First, check if this neighbor belongs to the kernel neighborhood.
		        	for(int z=0;z<neighborsInKernel.size();z++){
		        		// Compares the hashCode index with the unboxed Integer in a linear scan,
		        		// so the cost grows with kernel size.
		        		if (neigh.hashCode()==neighborsInKernel.get(z)){
		        				neighborInKernel = true;
		        				break;
		        		}
		        	}
		        	
		        	if (!neighborInKernel){
						float inflw = flows[neigh.hashCode()][i];
						float outflw = flows[i][neigh.hashCode()];
						SubLink sublink = new SubLink(neigh.hashCode(),inflw,outflw);
						subgraph[i].add(sublink);
						totalinFlow = totalinFlow + inflw;
						totaloutFlow = totaloutFlow + outflw;
		        	}
			    }
				
				// Step 2: for each kernel member a, every neighbor of a (in the same direction
				// type) that is neither a kernel member nor i adds a's flow to it, scaled by a
				// weight from the distance i to a. E.g. triangular, unnormalized, with d = 2 and h
				// = 4: weight 0.5, so a flow of 40 from a adds 20.
				for(int a=0;a<neighborsInKernel.size();a++){
					
					HashSet neighborsOfTheNeighbor = null;
					if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.UNDIRECTED_CV){
					neighborsOfTheNeighbor = getNeighbors(neighborsInKernel.get(a));
					}
					else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.INFLOW_CV){
						neighborsOfTheNeighbor = getInNeighbors(neighborsInKernel.get(a));
					}
					else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.OUTFLOW_CV){
						neighborsOfTheNeighbor = getOutNeighbors(neighborsInKernel.get(a));
					}
					
					for(Iterator iter2 = neighborsOfTheNeighbor.iterator();iter2.hasNext();){
						Object neighborOfTheNeighbor = iter2.next();
						boolean neighborOfTheNeighborInKernel = false;
						
						// First, check if this neighbor belongs to the kernel neighborhood.
			        	for(int b=0;b<neighborsInKernel.size();b++){
			        		// Far-end nodes equal to i are excluded as well, so i's flows to its
			        		// own kernel members never enter its sample.
			        		if (neighborOfTheNeighbor.hashCode()==neighborsInKernel.get(b) || neighborOfTheNeighbor.hashCode()==i){
			        				neighborOfTheNeighborInKernel = true;
			        				break;
			        		}
			        	}
			        	if (!neighborOfTheNeighborInKernel){
			        	// Not in the kernel. 
			        	double weight=-9999999;
			        	float distance = distances[i][(neighborsInKernel.get(a)).intValue()];
			        	if (KERNELTYPE == NodeMeasureSI_CoefficientVariation_Smoothed.TRIANGULAR){
			        		if (normalize){
			        			weight = (1-distance/bandwidth[i])/sumOfLinearWeights[i];
			        		}
			        		else{
			        			weight = 1-distance/bandwidth[i];
			        		}
			        	}
			        	else if (KERNELTYPE == NodeMeasureSI_CoefficientVariation_Smoothed.EPANECHNIKOV){
			        		if (normalize){
			        			weight = (1-Math.pow(distance/bandwidth[i],2))/sumOfEPANECHWeights[i];
			        		}
			        		else{
			        			weight = 1-Math.pow(distance/bandwidth[i],2);
			        		}
			        	}
			        	else if (KERNELTYPE == NodeMeasureSI_CoefficientVariation_Smoothed.GAUSSIAN){
			        		if (normalize){
			        			weight = Math.exp(-Math.pow(distance/bandwidth[i],2))/sumOfGaussian[i];
			        		}
			        		else{
			        			weight = Math.exp(-Math.pow(distance/bandwidth[i],2));
			        		}
			        	}
			        	else if (kernelType == NodeMeasureSI_CoefficientVariation_Smoothed.UNIFORM) {
			        		weight = 1;
			        	}
			        	else{
			        		SystemOutput.println("No kernel type selected!");
							return null;
			        	}
			        	// Weighted flows come from a's row and column, not i's: inflow is
			        	// neighborOfTheNeighbor to a, outflow is a to neighborOfTheNeighbor.
			        	double weightedinflw = weight*(flows[neighborOfTheNeighbor.hashCode()][neighborsInKernel.get(a)]);
			        	double weightedoutflw = weight*(flows[neighborsInKernel.get(a)][neighborOfTheNeighbor.hashCode()]);
			        	boolean sublinkExists = false;
			        	// Merges into an existing SubLink for the same far-end node, so a node
			        	// reached directly and through several kernel members ends up as one
			        	// sample entry. E.g. raw 10 plus flows of 20 from two members at weight
			        	// 0.5 each yields 10+10+10 = 30.
			        	for(int m=0;m<subgraph[i].size();m++){
			        		SubLink sublink = (SubLink)subgraph[i].get(m);
			        		if (neighborOfTheNeighbor.hashCode()==sublink.neighbor){
			        			sublink.inflow = sublink.inflow + weightedinflw;
			        			sublink.outflow = sublink.outflow + weightedoutflw;
			        			sublinkExists = true;
			        			totalinFlow = (float)(totalinFlow+weightedinflw);
			        			totaloutFlow = (float)(totaloutFlow+weightedoutflw);
			        			break;
			        		}
			        	}
			        	if (!sublinkExists){
			            SubLink sublink = new SubLink(neighborOfTheNeighbor.hashCode(),weightedinflw,weightedoutflw);
			            subgraph[i].add(sublink);
			            totalinFlow = (float)(totalinFlow+weightedinflw);
		    			totaloutFlow = (float)(totaloutFlow+weightedoutflw);
			        	}
					}
					}
					}
				
				float[] sminflows;
				float[] smoutflows;
				float[] smtotalflows;
				
				// With considerAllPotentialFlows the sample length is flows.length-1 minus the
				// kernel size (e.g. 10 nodes and a kernel of 3 give 6 slots), zero-padded past the
				// real sublinks; this requires subgraph[i] to be no longer than that.
				if (considerAllPotentialFlows){
				 sminflows = new float[flows.length-1-unitsInTheNeighborhood[i].size()]; // array of flows associated with vertex i
				 smoutflows = new float[flows.length-1-unitsInTheNeighborhood[i].size()]; // array of flows associated with vertex i
				 smtotalflows = new float[flows.length-1-unitsInTheNeighborhood[i].size()]; // array of flows associated with vertex i
				}
				else{
					sminflows = new float[subgraph[i].size()]; // array of flows associated with vertex i
					smoutflows = new float[subgraph[i].size()]; // array of flows associated with vertex i
					smtotalflows = new float[subgraph[i].size()]; // array of flows associated with vertex i
				}
				
				int k=0;

				for (k=0;k<subgraph[i].size();k++){
					SubLink sublink = (SubLink)subgraph[i].get(k);
					sminflows[k] = (float)sublink.inflow;
					smoutflows[k] = (float)sublink.outflow;
					smtotalflows[k] = (float)(sublink.inflow+sublink.outflow);
				}
				
				// for the rest of the nodes, assume that there are no flows. Therefore, consider these to be zero.
				if (considerAllPotentialFlows){
					for(;k<sminflows.length;k++){
						sminflows[k]=0;
						smoutflows[k]=0;
						smtotalflows[k]=0;
				    }
				}
				
				// All three arrays are filled, but only the one matching the CV type is used.
				float cv=0f;
				
				if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.UNDIRECTED_CV){
					cv =  getStdDev(smtotalflows)/MathUtil.getMean(smtotalflows);
				}
				else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.INFLOW_CV){
					cv =  getStdDev(sminflows)/MathUtil.getMean(sminflows);
				}
				else if (coefficientVariationType==NodeMeasureSI_CoefficientVariation_Smoothed.OUTFLOW_CV){
					cv =  getStdDev(smoutflows)/MathUtil.getMean(smoutflows);
				}
				coefficientVariation[i] = cv;
				totalInflow[i] = totalinFlow;
				totalOutflow[i] = totaloutFlow;
			}
			
			return coefficientVariation;

		}
	
	/**
	 * Mutable link record from node i to one far-end node; the flows are doubles so that weighted
	 * contributions accumulate before the float cast into the sample arrays.
	 */
	public class SubLink{ // sublink is an edge. (also think of it as origin (i) to neighbor (j) link )
		
		public int neighbor;
		public double inflow; // j to i
		public double outflow; // i to j
		
		public SubLink(int neighbor, double inflow, double outflow){
			this.neighbor = neighbor;
			this.inflow = inflow;
			this.outflow = outflow;	
		}
	}
	/**
	 * Builds a 3-node table and prints the unsmoothed inflow and outflow CVs with all potential
	 * flows counted, so each sample has two slots.
	 */
	public static void testHypoData() {
		
		float [][] flowTable = {{0,10,10},{20,0,20},{30,30,0}};
		NodeMeasureSI_CoefficientVariation_Smoothed test = new NodeMeasureSI_CoefficientVariation_Smoothed(flowTable); 
		float[] cvinflow = test.calculateCoefficientVariation(NodeMeasureSI_CoefficientVariation_Smoothed.INFLOW_CV,true);
		float[] cvoutflow = test.calculateCoefficientVariation(NodeMeasureSI_CoefficientVariation_Smoothed.OUTFLOW_CV,true);
		for(int i =0; i<cvinflow.length;i++){
			SystemOutput.println("inCV "+cvinflow[i]);
			SystemOutput.println("outCV "+cvoutflow[i]);
		}
	}
	
	public static void main(String[] args) {
		testHypoData();

	}

}
