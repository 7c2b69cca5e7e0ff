/*
 * Smooths a per-unit attribute by adding kernel-weighted values of each unit's neighbors, using
 * neighbor index lists, per-unit bandwidths and a distance matrix that the caller packs into one
 * list. Each unit's own value counts with weight 1, so normalizing divides by 1 plus the neighbor
 * weights.
 */
package edu.sc.geography.networkMeasures;

import edu.sc.geography.util.SystemOutput;

import java.util.ArrayList;

public class LocalWeightedAverageSmoother {

	public final static int TRIANGULAR = 1;
	public final static int EPANECHNIKOV = 2;
	public final static int GAUSSIAN = 3;

	private float[] attribute;

	public LocalWeightedAverageSmoother(float[] attribute) {
		this.attribute = attribute;
	}

	public float[] smoothVariable(ArrayList<Object> neighborhood, int KERNELTYPE,
			boolean normalize) {
		
		float[] smoothedVariable = new float[attribute.length];

		// Slot 0 holds, for each unit, a list of Integer neighbor indices; slot 2 holds the
		// bandwidths; slot 3 holds distances indexed [unit][neighbor]. Slot 1 is not read here.
		ArrayList[] unitsInTheNeighborhood = (ArrayList[]) neighborhood.get(0);
		float[] bandwidth = (float[]) neighborhood.get(2);
		float[][] distances = (float[][])neighborhood.get(3);

		float[] sumOfLinearWeights = new float[attribute.length];
		float[] sumOfEPANECHWeights = new float[attribute.length];
		float[] sumOfGaussian = new float[attribute.length];
		
		
		for (int i = 0; i < unitsInTheNeighborhood.length; i++) {
			smoothedVariable[i] = attribute[i];
			
			sumOfLinearWeights[i] = 1.0F;
			sumOfEPANECHWeights[i] = 1.0F;
			sumOfGaussian[i] = 1.0F;
			
			// A unit with a bandwidth of 0 or less keeps its own value, which normalizing divides
			// by 1.
			if (bandwidth[i] > 0) {
				for (int j = 0; j < unitsInTheNeighborhood[i].size(); j++) {
					double weight = -9999999;
									
					double distance = distances[i][(Integer)unitsInTheNeighborhood[i].get(j)];
					
					// Example, triangular, bandwidth 10, distance 5: weight 0.5. An own value of 4
					// and a neighbor value of 8 give 4 + 4 = 8, and normalizing gives 8 / 1.5 ≈
					// 5.33.
					if (KERNELTYPE == TRIANGULAR) {
						weight = (1.0 - distance / bandwidth[i]);
						sumOfLinearWeights[i] += weight;
					} else if (KERNELTYPE == EPANECHNIKOV) {
						weight = 	(1.0 - Math.pow(distance / bandwidth[i], 2));
						sumOfEPANECHWeights[i] += weight;
					} else if (KERNELTYPE == GAUSSIAN) {
						weight = Math.exp(-Math.pow(distance / bandwidth[i], 2));
						sumOfGaussian[i] += weight;
					} else {
						SystemOutput.println("No kernel type selected!");
						// An unknown kernel type discards the whole result, but only once some
						// unit with a positive bandwidth has a neighbor.
						return null;
					}
					// Triangular and Epanechnikov weights turn negative for distances beyond the
					// bandwidth; such a weight is set to 0 before it scales the neighbor's value.
					if (weight < 0) {
						SystemOutput.println("Error: Weight < 0");
						weight = 0;
					}
					double smoothedValue = attribute[(Integer)unitsInTheNeighborhood[i].get(j)]
									* weight;

					smoothedVariable[i] += smoothedValue;
				}
			}//if (bandwidth[i] > 0) NOT skiping the units whose neighbors is not found within the bandwidth.

			if (normalize) {
				if (KERNELTYPE == TRIANGULAR){
					smoothedVariable[i] = smoothedVariable[i]/sumOfLinearWeights[i];
				}
				else if (KERNELTYPE == EPANECHNIKOV){
					smoothedVariable[i] = smoothedVariable[i]/sumOfEPANECHWeights[i];
				}
				else if (KERNELTYPE == GAUSSIAN){
					smoothedVariable[i] = smoothedVariable[i]/sumOfGaussian[i];
				}
			}

		}

		return smoothedVariable;

	}

}
