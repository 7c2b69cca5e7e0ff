package edu.sc.geography.regionalization.si;

import edu.sc.geography.regionalization.RegUtil;

/**
 * A measure of spatial interaction computed from the actual and the expected flows of an
 * ExpectationSI, between units, within a region and between regions. Region matrices are indexed
 * by region id (0 .. largest id).
 */
public abstract class MeasureSI {

	protected ExpectationSI ex;

	/**
	 * How maps pick a default flow threshold for this measure: 0 draws values above 0, 111 draws
	 * values above the mean.
	 */
	public int thresholdType = 0;

	/** true when the flows are symmetric, so each pair has one value for both directions */
	protected boolean undirected = false;

	protected boolean debug = false;

	public void setData(ExpectationSI ex) {
		this.ex = ex;
		float[][] f = ex.getActualFlows();
		undirected = true;
		for (int i = 0; i < f.length && undirected; i++)
			for (int j = i + 1; j < f.length; j++)
				if (f[i][j] != f[j][i]) {
					undirected = false;
					break;
				}
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean getUndirected() {
		return undirected;
	}

	/**
	 * False: a larger value means a stronger tie, so clustering has to turn it into a distance.
	 */
	public boolean isDissimillarityForClustering() {
		return false;
	}

	/** the measure of an (aggregated) flow given its expectation */
	protected abstract double measure(double flow, double expected);

	public float[][] getOriginalDataMatrix() {
		return ex.getActualFlows();
	}

	public double calculateBetweenUnitMeasure(int i, int j) {
		return measure(ex.getFlow(i, j), ex.getBetweenUnitExpectation(i, j));
	}

	public double calculateWithinRegionMeasure(int[] region, int start, int end) {
		return measure(ex.getWithinRegionFlow(region, start, end),
				ex.getWithinRegionExpectation(region, start, end));
	}

	/** measure of the flow from region A to region B */
	public double calculateBetweenRegionMeasure(int[] regionA, int startA, int endA,
			int[] regionB, int startB, int endB) {
		return measure(ex.getBetweenRegionFlow(regionA, startA, endA, regionB, startB, endB),
				ex.getBetweenRegionExpectation(regionA, startA, endA, regionB, startB, endB));
	}

	/** flows summed by region: [from region id][to region id] */
	public float[][] calculateFlowMatrixForRegions(int[] regionIDs) {
		double[][][] fe = aggregate(regionIDs, false);
		return toFloat(fe[0]);
	}

	/** measure of the flow from each region to each region (diagonal: within the region) */
	public float[][] calculateMeasureMatrixForRegions(int[] regionIDs) {
		double[][][] fe = aggregate(regionIDs, true);
		int r = fe[0].length;
		float[][] m = new float[r][r];
		for (int a = 0; a < r; a++)
			for (int b = 0; b < r; b++)
				m[a][b] = (float) measure(fe[0][a][b], fe[1][a][b]);
		if (debug)
			System.out.println(this + ": measure matrix of " + r + " regions");
		return m;
	}

	/** measure of the flows of both directions of each region pair, the same in [a][b] and [b][a] */
	public float[][] calculateMeasureMatrixForRegionsSymmetric(int[] regionIDs) {
		double[][][] fe = aggregate(regionIDs, true);
		int r = fe[0].length;
		float[][] m = new float[r][r];
		for (int a = 0; a < r; a++) {
			m[a][a] = (float) measure(fe[0][a][a], fe[1][a][a]);
			for (int b = a + 1; b < r; b++)
				m[a][b] = m[b][a] = (float) measure(fe[0][a][b] + fe[0][b][a], fe[1][a][b]
						+ fe[1][b][a]);
		}
		return m;
	}

	/** region-by-region sums of the flows [0] and (if asked) of the expectations [1] */
	private double[][][] aggregate(int[] regionIDs, boolean withExpectation) {
		int[] units = new int[regionIDs.length];
		int[] regIdx = RegUtil.parseRegionResult(regionIDs, units);
		int r = regIdx.length - 1;
		double[][][] fe = new double[2][r][r];
		for (int a = 0; a < r; a++)
			for (int b = 0; b < r; b++) {
				fe[0][a][b] = ex.getBetweenRegionFlow(units, regIdx[a], regIdx[a + 1], units,
						regIdx[b], regIdx[b + 1]);
				if (withExpectation)
					fe[1][a][b] = ex.getBetweenRegionExpectation(units, regIdx[a], regIdx[a + 1],
							units, regIdx[b], regIdx[b + 1]);
			}
		return fe;
	}

	private static float[][] toFloat(double[][] d) {
		float[][] f = new float[d.length][d.length];
		for (int a = 0; a < d.length; a++)
			for (int b = 0; b < d.length; b++)
				f[a][b] = (float) d[a][b];
		return f;
	}
}
