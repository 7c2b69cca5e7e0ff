package edu.sc.geography.regionalization.si;

/**
 * Net flow model: the flow expected from i to j is the flow coming back from j to i, so flow
 * minus expectation (MeasureSI_FE) is the net flow, F_ij - F_ji.
 */
public class ExpectationSI_NET extends ExpectationSI {

	public double getBetweenUnitExpectation(int i, int j) {
		return getFlow(j, i);
	}
}
