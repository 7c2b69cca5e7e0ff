package edu.sc.geography.regionalization.si;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.Shape;

import org.junit.Test;

/**
 * Expectation models on a 3-by-3 flow matrix and measures on two regions, A = {0,1}, B = {2}.
 * Out-flows 7,7,6, in-flows 10,8,2, total 20; without self flows 5,7,6 / 8,8,2, total 18.
 */
public class SpatialInteractionTest {

	private static final float[][] F = { { 2, 4, 1 }, { 6, 0, 1 }, { 2, 4, 0 } };

	private static final float[] POP = { 1, 2, 1 };

	private static final int[] REGIONS = { 0, 0, 1 };

	private static ExpectationSI fit(ExpectationSI ex) {
		ex.setFlowData(F, POP);
		return ex;
	}

	private static float[][] measure(MeasureSI ms, ExpectationSI ex) {
		ms.setData(fit(ex));
		return ms.calculateMeasureMatrixForRegions(REGIONS);
	}

	@Test
	public void expectationModels() {
		assertEquals(6, fit(new ExpectationSI_RAW()).getBetweenUnitExpectation(1, 0), 1e-9);
		// O_1 * D_2 / T
		ExpectationSI flow = fit(new ExpectationSI_FLOW());
		assertEquals(7 * 2 / 20.0, flow.getBetweenUnitExpectation(1, 2), 1e-9);
		assertEquals(7 * 10 / 20.0, flow.getBetweenUnitExpectation(0, 0), 1e-9);
		// diagonal dropped: E_ij = O_i D_j * 18 / (18^2 - (5*8 + 7*8 + 6*2)) = O_i D_j / 12
		ExpectationSI adj = fit(new ExpectationSI_FLOW_Adjusted());
		assertEquals(7 * 2 / 12.0, adj.getBetweenUnitExpectation(1, 2), 1e-9);
		assertEquals(0, adj.getBetweenUnitExpectation(0, 0), 1e-9);
		int[] all = { 0, 1, 2 };
		assertEquals(18, adj.getWithinRegionExpectation(all, 0, 3), 1e-9);
		assertEquals(10, adj.getWithinRegionFlow(all, 0, 2), 1e-9);
		// T * P_1 * P_2 / P^2
		ExpectationSI pop = fit(new ExpectationSI_POP());
		assertEquals(20 * 2 * 1 / 16.0, pop.getBetweenUnitExpectation(1, 2), 1e-9);
		assertEquals(4, fit(new ExpectationSI_NET()).getBetweenUnitExpectation(1, 0), 1e-9);
		// centres at x = 0.5, 1.5, 3.5: sum of O_i D_j / d_ij over i != j is 439/3
		ExpectationSI grav = new ExpectationSI_GRAVITYprim();
		grav.setUnitShapes(new Shape[] { new Rectangle(0, 0, 1, 1), new Rectangle(1, 0, 1, 1),
				new Rectangle(3, 0, 1, 1) });
		fit(grav);
		assertEquals(5 * 8 / 1.0 * 18 / (439 / 3.0), grav.getBetweenUnitExpectation(0, 1), 1e-9);
		assertEquals(18, grav.getWithinRegionExpectation(all, 0, 3), 1e-9);
	}

	@Test
	public void measuresOnTwoRegions() {
		// flows by region: AA 12, AB 2, BA 6, BB 0; population expectations 11.25, 3.75, 3.75, 1.25
		ExpectationSI pop = new ExpectationSI_POP();
		MeasureSI mod = new MeasureSI_MODULARITY();
		float[][] m = measure(mod, pop);
		assertEquals(0.75 / 20, m[0][0], 1e-6);
		assertEquals(-1.75 / 20, m[0][1], 1e-6);
		assertEquals(2.25 / 20, m[1][0], 1e-6);
		assertEquals(-1.25 / 20, m[1][1], 1e-6);
		assertEquals(0.5 / 20, mod.calculateMeasureMatrixForRegionsSymmetric(REGIONS)[1][0], 1e-6);
		assertEquals(1.5 / 20, mod.calculateBetweenUnitMeasure(0, 1), 1e-9);
		assertEquals(0, mod.thresholdType);
		// additive: whole = part 1 + part 2 + both between values
		int[] o = { 0, 1, 2 };
		double parts = mod.calculateWithinRegionMeasure(o, 0, 2)
				+ mod.calculateWithinRegionMeasure(o, 2, 3)
				+ mod.calculateBetweenRegionMeasure(o, 0, 2, o, 2, 3)
				+ mod.calculateBetweenRegionMeasure(o, 2, 3, o, 0, 2);
		assertEquals(mod.calculateWithinRegionMeasure(o, 0, 3), parts, 1e-9);

		MeasureSI raw = new MeasureSI_RAW();
		m = measure(raw, new ExpectationSI_RAW());
		assertEquals(12, m[0][0], 1e-6);
		assertEquals(2, m[0][1], 1e-6);
		assertEquals(6, m[1][0], 1e-6);
		assertEquals(111, raw.thresholdType);

		// net flow and flow efficiency between the regions
		m = measure(new MeasureSI_FE(), new ExpectationSI_NET());
		assertEquals(-4, m[0][1], 1e-6);
		assertEquals(4, m[1][0], 1e-6);
		assertEquals(0, m[0][0], 1e-6);
		m = measure(new MeasureSI_FE(), new ExpectationSI_FE());
		assertEquals(-0.5, m[0][1], 1e-6);
		assertEquals(0.5, m[1][0], 1e-6);
	}
}
