package edu.sc.geography.regionalization.si;

import java.awt.geom.Rectangle2D;

/**
 * Gravity model with distance decay: E_ij = k * O_i * D_j / d_ij for i != j, with d_ij the
 * distance between the centres of the unit shapes (setUnitShapes must come before setFlowData)
 * and k chosen so that the expectations add up to the total flow. Self flows are left out.
 */
public class ExpectationSI_GRAVITYprim extends ExpectationSI {

	private double[][] centres;

	private double k;

	public ExpectationSI_GRAVITYprim() {
		withSelfFlows = false;
	}

	protected void fitModel() {
		int n = flows.length;
		centres = new double[n][];
		for (int i = 0; i < n; i++) {
			Rectangle2D b = unitShapes[i].getBounds2D();
			centres[i] = new double[] { b.getCenterX(), b.getCenterY() };
		}
		k = 1;
		double sum = 0;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				sum += getBetweenUnitExpectation(i, j);
		k = sum == 0 ? 0 : totalFlow / sum;
	}

	public double getBetweenUnitExpectation(int i, int j) {
		if (i == j)
			return 0;
		double d = Math.hypot(centres[i][0] - centres[j][0], centres[i][1] - centres[j][1]);
		return k * outFlows[i] * inFlows[j] / d;
	}
}
