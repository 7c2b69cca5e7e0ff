package edu.sc.geography.regionalization.si;

/**
 * No model: the expected flow is the actual flow, so measures of actual against expected flow
 * read the raw flows.
 */
public class ExpectationSI_RAW extends ExpectationSI {

	public double getBetweenUnitExpectation(int i, int j) {
		return getFlow(i, j);
	}
}
