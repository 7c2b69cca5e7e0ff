package edu.sc.geography.regionalization.si;

/**
 * Flow-based model (as in modularity): the flow from i to j expected from the out-flow of i and
 * the in-flow of j, O_i * D_j / T, over all cells (self flows included). The expectations add up
 * to the total flow T.
 */
public class ExpectationSI_FLOW extends ExpectationSI {

	public double getBetweenUnitExpectation(int i, int j) {
		if (totalFlow == 0)
			return 0;
		return outFlows[i] * inFlows[j] / totalFlow;
	}
}
