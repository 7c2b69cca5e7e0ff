/*
 * Names the sampling strategies that Sampler.main switches over.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity.Sampling;

public enum SamplingType {
	ClusterBased,
	DensityBased,
	RasterBased,
	OriginalPoint,
}
