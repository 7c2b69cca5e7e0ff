package edu.sc.geography.regionalization.si;

/**
 * Flow-based model without self flows: the diagonal is left out of the flows and of the totals,
 * and the expectation O_i * D_j is scaled so that the expectations of all cells i != j add up to
 * the total flow T: E_ij = O_i * D_j * T / (T*T - sum_k O_k * D_k), and E_ii = 0.
 */
public class ExpectationSI_FLOW_Adjusted extends ExpectationSI {

	private double scale;

	public ExpectationSI_FLOW_Adjusted() {
		withSelfFlows = false;
	}

	protected void fitModel() {
		double diagonal = 0;
		for (int k = 0; k < outFlows.length; k++)
			diagonal += outFlows[k] * inFlows[k];
		double offDiagonal = totalFlow * totalFlow - diagonal;
		scale = offDiagonal == 0 ? 0 : totalFlow / offDiagonal;
	}

	public double getBetweenUnitExpectation(int i, int j) {
		if (i == j)
			return 0;
		return outFlows[i] * inFlows[j] * scale;
	}
}
