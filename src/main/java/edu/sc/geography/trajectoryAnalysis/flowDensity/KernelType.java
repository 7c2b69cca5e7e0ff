package edu.sc.geography.trajectoryAnalysis.flowDensity;

public enum KernelType {
	Uniform,
	/**
	 * Epanechnikov kernel function
	 * K(x)=3/4*(1-x^2)
	 */
	Epanechnikow,
	/**
	 * Triangular kernel function
	 * K(x)=1-|x|
	 */
	Triangular,
	Triangular_NoOverlap,
	/**
	 * Gaussian kernel function
	 * K(x)=0.399e(-0.5(x/b)^2)
	 */
	Gaussian,
	Gaussian_NoOverlap,
	Cone,
	Multivariate_Epanechnikow
}
