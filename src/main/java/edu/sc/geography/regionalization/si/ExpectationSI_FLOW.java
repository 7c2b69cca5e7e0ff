package edu.sc.geography.regionalization.si;

/**
 * Flow-based model (as in modularity): the flow from i to j expected from the out-flow of i and
 * the in-flow of j, O_i * D_j / T, over all cells (self flows included). The expectations add up
 * to the total flow T. Built as two-way, it gives the expectation of the pair in both directions,
 * (O_i * D_j + O_j * D_i) / T, as the node measures compare it with flows[i][j] + flows[j][i].
 */
public class ExpectationSI_FLOW extends ExpectationSI {

	private final boolean twoWay;

	public ExpectationSI_FLOW() {
		this(false);
	}

	public ExpectationSI_FLOW(boolean twoWay) {
		this.twoWay = twoWay;
	}

	public double getBetweenUnitExpectation(int i, int j) {
		if (totalFlow == 0)
			return 0;
		return (outFlows[i] * inFlows[j] + (twoWay ? outFlows[j] * inFlows[i] : 0)) / totalFlow;
	}
}
