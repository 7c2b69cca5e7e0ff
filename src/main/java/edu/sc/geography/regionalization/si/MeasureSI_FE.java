package edu.sc.geography.regionalization.si;

/**
 * Flow minus expectation, divided by the expectation's base: with ExpectationSI_NET the net flow
 * F_AB - F_BA, with ExpectationSI_FE the flow efficiency (F_AB - F_BA) / (F_AB + F_BA). Maps draw
 * the values above 0.
 */
public class MeasureSI_FE extends MeasureSI {

	protected double measure(double flow, double expected) {
		double base = ex.getDifferenceBase(flow, expected);
		if (base == 0)
			return 0;
		return (flow - expected) / base;
	}

	public String toString() {
		return "Flow minus expectation";
	}
}
