package edu.sc.geography.regionalization.si;

/**
 * Flow efficiency model: as ExpectationSI_NET the flow expected from i to j is the reverse flow,
 * and MeasureSI_FE divides the net flow by the gross flow, giving the efficiency
 * (F_AB - F_BA) / (F_AB + F_BA) in -1..1.
 */
public class ExpectationSI_FE extends ExpectationSI_NET {

	double getDifferenceBase(double flow, double expected) {
		return flow + expected;
	}
}
