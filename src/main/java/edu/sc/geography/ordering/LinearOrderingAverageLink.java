package edu.sc.geography.ordering;

/**
 * Orders the rows of a distance matrix by average-link hierarchical clustering (the distance of
 * two clusters is the mean distance over all pairs of their rows); otherwise as
 * LinearOrderingCompleteLinkage.
 */
public class LinearOrderingAverageLink extends LinearOrderingCompleteLinkage {

	protected double linkage(double toA, double toB, int sizeA, int sizeB) {
		return (toA * sizeA + toB * sizeB) / (sizeA + sizeB);
	}
}
