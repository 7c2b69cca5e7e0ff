/*
 * Lists four ways to choose a sample's kernel bandwidth.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

public enum KernelBandwidthType {
	FixRadius,
	FixNeighborNum,
	Mix,
	FixWeightedPop
}
