package edu.sc.geography.regionalization.si;

/**
 * The raw flow, whatever the expectation; maps draw the flows above the mean.
 */
public class MeasureSI_RAW extends MeasureSI {

	public MeasureSI_RAW() {
		thresholdType = 111;
	}

	protected double measure(double flow, double expected) {
		return flow;
	}

	public String toString() {
		return "Raw flow";
	}
}
