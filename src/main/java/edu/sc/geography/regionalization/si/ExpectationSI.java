package edu.sc.geography.regionalization.si;

import java.awt.Shape;

/**
 * Spatial interaction data (a unit-to-unit flow matrix, unit populations and unit shapes) with a
 * model of the flow expected between two units. Subclasses give the model. Regions are passed as
 * a range of an id array: units region[start] .. region[end-1]. Every region value is the sum of
 * its unit values, so within(A+B) = within(A) + within(B) + between(A,B) + between(B,A).
 */
public abstract class ExpectationSI {

	/** flows[i][j]: flow from unit i to unit j, as given */
	protected float[][] flows;

	protected float[] population;

	protected Shape[] unitShapes;

	/** false when self flows (the diagonal) are left out of the data and of the model */
	boolean withSelfFlows = true;

	/** totals over the counted flows: out-flow of each unit, in-flow of each unit, all flow */
	double[] outFlows, inFlows;

	double totalFlow;

	double totalPopulation;

	public void setUnitShapes(Shape[] shapes) {
		this.unitShapes = shapes;
	}

	/**
	 * Sets the flows and the population (which may be null for models that do not use it) and
	 * fits the model.
	 */
	public void setFlowData(float[][] flows, float[] population) {
		this.flows = flows;
		this.population = population;
		int n = flows.length;
		outFlows = new double[n];
		inFlows = new double[n];
		totalFlow = 0;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				double f = getFlow(i, j);
				outFlows[i] += f;
				inFlows[j] += f;
				totalFlow += f;
			}
		totalPopulation = 0;
		if (population != null)
			for (int i = 0; i < population.length; i++)
				totalPopulation += population[i];
		fitModel();
	}

	/** Called at the end of setFlowData, once the totals are known. */
	protected void fitModel() {
	}

	/** flow from unit i to unit j as counted (0 on the diagonal without self flows) */
	protected double getFlow(int i, int j) {
		if (i == j && !withSelfFlows)
			return 0;
		return flows[i][j];
	}

	/** expected flow from unit i to unit j */
	public abstract double getBetweenUnitExpectation(int i, int j);

	/**
	 * Divisor that MeasureSI_FE puts under (flow - expectation): 1 here, so the measure is a
	 * plain difference.
	 */
	double getDifferenceBase(double flow, double expected) {
		return 1;
	}

	public float[][] getActualFlows() {
		return flows;
	}

	public float[] getPopulation() {
		return population;
	}

	public double getRegionPopulation(int[] region, int start, int end) {
		double pop = 0;
		for (int a = start; a < end; a++)
			pop += population[region[a]];
		return pop;
	}

	/** flow among the units of a region, self flows included when counted */
	public double getWithinRegionFlow(int[] region, int start, int end) {
		return getBetweenRegionFlow(region, start, end, region, start, end);
	}

	public double getWithinRegionExpectation(int[] region, int start, int end) {
		return getBetweenRegionExpectation(region, start, end, region, start, end);
	}

	/** flow from the units of region A to the units of region B */
	public double getBetweenRegionFlow(int[] regionA, int startA, int endA, int[] regionB,
			int startB, int endB) {
		double flow = 0;
		for (int a = startA; a < endA; a++)
			for (int b = startB; b < endB; b++)
				flow += getFlow(regionA[a], regionB[b]);
		return flow;
	}

	public double getBetweenRegionExpectation(int[] regionA, int startA, int endA,
			int[] regionB, int startB, int endB) {
		double expected = 0;
		for (int a = startA; a < endA; a++)
			for (int b = startB; b < endB; b++)
				expected += getBetweenUnitExpectation(regionA[a], regionB[b]);
		return expected;
	}
}
