/*
 * Aggregates unit-to-unit flows and a per-unit attribute into regions, building one region network
 * for each regionalization level. setNetworkAndMeasures must supply the flow matrix first, because
 * getFlow, and so every flow sum, reads that field. setRegionNetwork walks each level and calls
 * getRegionFlows to add up member flows between every pair of regions. It then adds one node per
 * region carrying its attribute sum, and one weighted edge per positive flow between distinct
 * regions. The region-flow field is shared and is overwritten at each level.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.network.Network;
import edu.sc.geography.networkMeasures.NodeMeasureSI;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.util.MathUtil;

import java.util.ArrayList;

public class RegionUtilities extends NodeMeasureSI {
	private Network[] regionNetwork;
	private float[][] regionFlows;
	private float[][] flows;
	/**
	 * Rows are units and columns are regionalization levels; each cell holds the unit's region ID
	 * at that level.
	 */
	private int[][] regionalization;
	private double[] attribute;
	/**
	 * For each level, the attribute sum of every region in region index order, matching the node
	 * IDs added to regionNetwork at that level.
	 */
	private ArrayList<Double>[] regAttribute;

	public RegionUtilities(float[][] flows, double[] attribute) {
		super(flows);
		this.attribute = attribute;
	}

	public void setNetworkAndMeasures(float[][] flows) {
		this.flows = flows;
	}

	public void setRegionNetwork(int[][] regResults) {
		regionalization = regResults;
		// The level count comes from the first row, so every row is expected to have as many
		// columns, and an empty array fails here.
		int numOfRegLevels = regionalization[0].length;
		regionNetwork = new Network[numOfRegLevels];
		regAttribute = new ArrayList[numOfRegLevels];
		int num = regResults.length;
		int[] currentRegionIDs = new int[num];// one dimension
		int[] regionDataIDs = new int[num];

		for (int i = 0; i < numOfRegLevels; i++) {
			regionNetwork[i] = new Network();
			regAttribute[i] = new ArrayList<Double>();
			for (int j = 0; j < num; j++) {
				currentRegionIDs[j] = regionalization[j][i]; // Clustering results
			}
			// To create a new network for each regionalization cases
			regionFlows = this.getRegionFlows(currentRegionIDs);
			// The returned offsets are used as boundaries: region k is the slice of regionDataIDs
			// from regIdx[k] up to regIdx[k+1], so the region count is one less than the offsets'
			// length.
			int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);
			int numRegions = regIdx.length - 1;
			int[][] regions = new int[numRegions][];
			for (int k = 0; k < numRegions; k++) {
				regions[k] = new int[regIdx[k + 1] - regIdx[k]];
				System.arraycopy(regionDataIDs, regIdx[k], regions[k], 0, regions[k].length);
			}
			// Create Region Network
			// Add population and flow information
			int r = regionFlows.length;
			double pop = 0;
			for (int m = 0; m < r; m++) {
				pop = this.getRegionAttributeSum(regions[m], 0, regions[m].length);
				regAttribute[i].add(pop);
				regionNetwork[i].addNode(m);
			}
			for (int t = 0; t < r; t++) {
				for (int u = 0; u < r; u++) {
					// Diagonal self-flows and zero flows get no edge.
					if (t != u && regionFlows[t][u] > 0) {
						regionNetwork[i].addEdge(t, u, regionFlows[t][u]);
					}
				}
			}
		}

	}

	// Calculate Flows among regions according to the regionalization results.
	public float[][] getRegionFlows(int[] regResults) {
		// Stores the result in the shared field as well as returning it, so after setRegionNetwork
		// the field holds the last level's matrix.
		regionFlows = calculateRegionFlows(regResults);
		return regionFlows;
	}

	// Calculate Flows among regions according to the regionalization results.
	public float[][] calculateRegionFlows(int[] regResults) {
		int[] regionDataIDs = new int[regResults.length];
		int[] regIdx = RegUtil.parseRegionResult(regResults, regionDataIDs);
		int numRegions = regIdx.length - 1;
		int[][] regions = new int[numRegions][];
		for (int i = 0; i < numRegions; i++) {
			regions[i] = new int[regIdx[i + 1] - regIdx[i]];
			System.arraycopy(regionDataIDs, regIdx[i], regions[i], 0, regions[i].length);
		}
		float[][] regionFlows = new float[numRegions][numRegions];
		for (int a = 0; a < numRegions; a++) {
			for (int b = 0; b < numRegions; b++) {
				float flow = this.getBetweenRegionFlow(regions[a], 0, regions[a].length, regions[b], 0, regions[b].length);
				regionFlows[a][b] = flow;
			}
		}
		return regionFlows;
	}

	/**
	 * Sums flows[unitA][unitB] over every pair in the two ranges, so direction matters: A={2,5}
	 * and B={7}, with flows of 3 and 4 from units 2 and 5 to unit 7, gives 7.
	 */
	public float getBetweenRegionFlow(int[] regionA, int startIncA, int endExclA, int[] regionB, int startIncB, int endExclB) {
		float flow = 0;
		for (int a = startIncA; a < endExclA; a++) {
			int unitA = regionA[a];
			for (int b = startIncB; b < endExclB; b++) {
				int unitB = regionB[b];
				flow += this.getFlow(unitA, unitB);
			}
		}
		return flow;
	}

	@Override
	public float[][] getFlows() {
		return flows;
	}

	@Override
	public float getFlow(int unitA, int unitB) {
		return flows[unitA][unitB];
	}

	// get sum of population for the elements in a region
	public double getRegionAttributeSum(int[] region, int start, int end) {
		double attribute = 0;
		for (int a = start; a < end; a++) {
			attribute += this.getPopulation(region[a]);
		}
		return attribute;
	}

	// get mean of population for the elements in a region
	public double getRegionAttributeMean(int[] region, int start, int end) {
		double attribute = 0;
		double mean = 0;
		int count = 0;
		for (int a = start; a < end; a++) {
			attribute += this.getPopulation(region[a]);
			count++;
		}
		// An empty range leaves count at 0, so this division yields NaN rather than throwing.
		mean = attribute / count;
		return mean;
	}

	// get max of population for the elements in a region
	public double getRegionAttributeMax(int[] region, int start, int end) {
		double[] attribute = new double[end - start];
		double max = 0;
		int count = 0;
		for (int a = start; a < end; a++) {
			attribute[count++] = this.getPopulation(region[a]);
		}
		max = MathUtil.getMax(attribute);
		return max;
	}

	// get min of population for the elements in a region
	public double getRegionAttributeMin(int[] region, int start, int end) {
		double[] attribute = new double[end - start];
		double min = 0;
		int count = 0;
		for (int a = start; a < end; a++) {
			attribute[count++] = this.getPopulation(region[a]);
		}
		min = MathUtil.getMin(attribute);
		return min;
	}

	/**
	 * @return the population of every shape unit
	 */
	public double[] getPopulation() {
		return attribute;
	}

	/**
	 * @return the population for one shape unit
	 */
	public double getPopulation(int unitID) {
		return attribute[unitID];
	}

}
