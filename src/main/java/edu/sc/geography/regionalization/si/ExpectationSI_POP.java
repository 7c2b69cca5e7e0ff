package edu.sc.geography.regionalization.si;

/**
 * Population-based model: the flow from i to j expected from the populations alone,
 * P_i * P_j / P^2 scaled to the total flow T (P = total population). The expectations of all
 * cells add up to T.
 */
public class ExpectationSI_POP extends ExpectationSI {

	public double getBetweenUnitExpectation(int i, int j) {
		return totalFlow * population[i] / totalPopulation * population[j] / totalPopulation;
	}
}
