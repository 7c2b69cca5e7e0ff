package edu.sc.geography.regionalization.si;

/**
 * Modularity: (actual - expected flow) / total flow. Summed over the regions of a partition,
 * the within-region values give the modularity of the partition; maps draw the values above 0.
 */
public class MeasureSI_MODULARITY extends MeasureSI {

	protected double measure(double flow, double expected) {
		if (ex.totalFlow == 0)
			return 0;
		return (flow - expected) / ex.totalFlow;
	}

	public String toString() {
		return "Modularity";
	}
}
